/*
 * Refreshes the family red point on the home header. The static post sends an event with no
 * payload. The handler passes the header view it was built with to FamilyRedPointHelper.refresh
 * without checking it for null.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.floatcard.FamilyRedPointHelper;
import ai.enjoy.business.home.homeplace.floatcard.MyHomeHeaderView;

public class FamilyRedPointRefreshEventResolver extends EventResolver<FamilyRedPointRefreshEventResolver.FamilyRedPointRefreshEvent> {

    private final MyHomeHeaderView myHomeHeaderView;

    public static void post() {
        EventResolver.post(new FamilyRedPointRefreshEvent());
    }

    public FamilyRedPointRefreshEventResolver(MyHomeHeaderView myHomeHeaderView) {
        this.myHomeHeaderView = myHomeHeaderView;
    }

    @Override
    public void handleEvent(FamilyRedPointRefreshEvent event) {
        FamilyRedPointHelper.refresh(myHomeHeaderView);
    }

    /**
     * The event class itself is the only information carried.
     */
    public static class FamilyRedPointRefreshEvent {
    }
}
