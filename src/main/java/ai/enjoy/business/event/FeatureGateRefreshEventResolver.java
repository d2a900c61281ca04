/*
 * Relays a payload-less feature-gate refresh event to the callback given at construction. A null
 * callback turns the event into a no-op.
 */
package ai.enjoy.business.event;

public class FeatureGateRefreshEventResolver extends EventResolver<FeatureGateRefreshEventResolver.FeatureGateRefreshEvent> {

    public static void postRefresh() {
        post(new FeatureGateRefreshEvent());
    }

    private Runnable runnable;

    public FeatureGateRefreshEventResolver(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void handleEvent(FeatureGateRefreshEvent event) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Shadows java.lang.Runnable within this class; run takes no arguments.
     */
    public interface Runnable{

        void run();
    }


    public static class FeatureGateRefreshEvent {
    }

}
