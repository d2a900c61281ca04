/*
 * Refreshes a FloatBarView when a bar refresh event arrives. postRefresh stamps the event with the
 * logged-in user id at posting time. handleEvent refreshes the view whenever it is non-null.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.floatbar.FloatBarView;
import ai.enjoy.business.login.LoginManager;

public class FloatBarRefreshEventResolver extends EventResolver<FloatBarRefreshEventResolver.BarRefreshEvent> {


    private final FloatBarView floatBarView;

    public static void postRefresh() {
        post(new BarRefreshEvent(LoginManager.getInstance().getUserId()));
    }

    public FloatBarRefreshEventResolver(FloatBarView floatBarView) {
        this.floatBarView = floatBarView;
    }

    @Override
    public void handleEvent(BarRefreshEvent event) {
        if (floatBarView != null) {
            floatBarView.refresh();
        }
    }

    public static class BarRefreshEvent{


        /**
         * Taken from LoginManager when postRefresh builds the event.
         */
        private Long userId;

        public BarRefreshEvent(Long userId) {
            this.userId = userId;
        }

        public Long getUserId() {
            return userId;
        }
    }
}
