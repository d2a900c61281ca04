/*
 * Triggers a full companion refresh in a bar presenter, either for a matching location or
 * unconditionally. post builds an event from a location id and a user location id, while
 * postForceRefresh builds one with only the force flag set. handleEvent refreshes when the flag is
 * set, or when both ids equal those in the model's cached location parameter.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.bar.BarPlaceModel;
import ai.enjoy.business.bar.BarPlacePresenter;

/**
 * 描述 酒馆的伴侣有变化或者需要刷新的时候发出此事件
 *
 */
public class BarCompanionsRefreshEventResolver extends EventResolver<BarCompanionsRefreshEventResolver.BarCompanionsRefreshEvent> {
    private final BarPlacePresenter barPlacePresenter;
    private final BarPlaceModel barPlaceModel;

    public static void post(Long locationId, Long userIsocationId) {
        post(new BarCompanionsRefreshEvent(locationId, userIsocationId));
    }

    /**
     * A forced event leaves both ids null, so every listening resolver refreshes regardless of its
     * location.
     */
    public static void postForceRefresh() {
        post(new BarCompanionsRefreshEvent(true));
    }

    public BarCompanionsRefreshEventResolver(BarPlacePresenter barPlacePresenter, BarPlaceModel barPlaceModel) {
        this.barPlacePresenter = barPlacePresenter;
        this.barPlaceModel = barPlaceModel;
    }

    @Override
    public void handleEvent(BarCompanionsRefreshEvent message) {
        // The force flag is tested first; short-circuit evaluation means a forced event never
        // reaches the equals calls on its null ids.
        if (message.isForce
                || (barPlaceModel.getCachedLocationParam() != null
                && message.getLocationId().equals(barPlaceModel.getCachedLocationParam().getLocationId())
                && message.getUserLocationId().equals(barPlaceModel.getCachedLocationParam().getUserLocationId()))) {
            barPlacePresenter.refreshCompanions();
        }
    }

    public static class BarCompanionsRefreshEvent {

        private Long locationId;
        private Long userLocationId;
        /**
         * Defaults to false for events built from ids.
         */
        private boolean isForce;

        public BarCompanionsRefreshEvent(Long locationId, Long userLocationId) {
            this.locationId = locationId;
            this.userLocationId = userLocationId;
        }

        public BarCompanionsRefreshEvent(boolean isForce) {
            this.isForce = isForce;
        }

        public Long getLocationId() {
            return locationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }

        public boolean isForce() {
            return isForce;
        }
    }
}
