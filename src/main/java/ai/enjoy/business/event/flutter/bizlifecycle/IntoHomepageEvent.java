/*
 * Stateless lifecycle step for entering the homepage, kept as one shared instance.
 */
package ai.enjoy.business.event.flutter.bizlifecycle;

public class IntoHomepageEvent implements ApplicationBizLifecycle {

    /**
     * The private constructor makes this the only instance; call instance.dispatch() to post it.
     */
    public final static IntoHomepageEvent instance = new IntoHomepageEvent();

    private IntoHomepageEvent() {
    }

    @Override
    public ApplicationBizLifecycleEnum type() {
        return ApplicationBizLifecycleEnum.IntoHomepage;
    }
}
