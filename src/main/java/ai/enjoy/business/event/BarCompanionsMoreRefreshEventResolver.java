/*
 * Asks the bar presenter to refresh the extra companion list when the event targets the location
 * the model has cached. The static post takes the location id, the user location id and the
 * more-user flag, and passes them to the event constructor with the flag moved to the front.
 * handleEvent compares both ids with the model's cached location parameter and, only on a full
 * match, forwards the user location id and the flag to refreshMoreCompanions.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.bar.BarPlaceModel;
import ai.enjoy.business.bar.BarPlacePresenter;

/**
 * 描述 新加入的成员
 *
 */
public class BarCompanionsMoreRefreshEventResolver extends EventResolver<BarCompanionsMoreRefreshEventResolver.BarCompanionsMoreRefreshEvent> {
    private final BarPlacePresenter barPlacePresenter;
    private final BarPlaceModel barPlaceModel;

    /**
     * The parameter order here differs from the constructor's: the flag comes last here and first
     * there.
     */
    public static void post(Long locationId, Long userIsocationId,Boolean moreUser) {
        post(new BarCompanionsMoreRefreshEvent(moreUser,locationId, userIsocationId));
    }

    public BarCompanionsMoreRefreshEventResolver(BarPlacePresenter barPlacePresenter, BarPlaceModel barPlaceModel) {
        this.barPlacePresenter = barPlacePresenter;
        this.barPlaceModel = barPlaceModel;
    }

    @Override
    public void handleEvent(BarCompanionsMoreRefreshEvent message) {
        // Nothing is refreshed until the model has a cached location parameter, and both ids must
        // equal the ones in it.
        if (barPlaceModel.getCachedLocationParam() != null
                && message.getLocationId().equals(barPlaceModel.getCachedLocationParam().getLocationId())
                && message.getUserLocationId().equals(barPlaceModel.getCachedLocationParam().getUserLocationId())) {
            barPlacePresenter.refreshMoreCompanions(message.getUserLocationId(),message.getMoreUser());
        }
    }

    public static class BarCompanionsMoreRefreshEvent {

        private final Long locationId;
        private final Long userLocationId;
        /**
         * The boxed Boolean reaches the presenter unchanged, including when it is null.
         */
        private Boolean isMoreUser;

        public BarCompanionsMoreRefreshEvent(Boolean isMoreUser,Long locationId, Long userLocationId) {
            this.isMoreUser = isMoreUser;
            this.locationId = locationId;
            this.userLocationId = userLocationId;
        }

        public Boolean getMoreUser() {
            return isMoreUser;
        }

        public Long getLocationId() {
            return locationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }
    }
}
