/*
 * Refreshes the background image of a bar place when its style changes. postRefresh posts an event
 * naming a user location id. handleEvent asks the view's presenter to refresh only when the place
 * model's current user location id is non-null and equal to that id.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.bar.BarPlaceContract;
import ai.enjoy.business.ugc.place.base.IPlaceModel;

import java.util.Objects;

public class BarStyleChangedEventResolver extends EventResolver<BarStyleChangedEventResolver.BarStyleChangedEvent> {
    private BarPlaceContract.View barPlaceView;
    private IPlaceModel placeModel;

    public static void postRefresh(Long userLocationId) {
        post(new BarStyleChangedEvent(userLocationId));
    }

    public BarStyleChangedEventResolver(BarPlaceContract.View barPlaceView, IPlaceModel placeModel) {
        this.barPlaceView = barPlaceView;
        this.placeModel = placeModel;
    }

    @Override
    public void handleEvent(BarStyleChangedEvent message) {
        // Each link in the chain is null-checked before it is used, so a missing view, model or
        // location record drops the event instead of throwing.
        if (barPlaceView != null
                && placeModel != null
                && placeModel.getUserEntryLocationRepoVO() != null
                && placeModel.getUserEntryLocationRepoVO().getUserLocationId() != null
                && Objects.equals(placeModel.getUserEntryLocationRepoVO().getUserLocationId(), message.getUserLocationId())
        ) {
            // Without a presenter, a matching event is dropped.
            if (barPlaceView.getPresenter() != null) {
                barPlaceView.getPresenter().refreshBackgroundImage();
            }
        }
    }

    public static class BarStyleChangedEvent {
        private Long userLocationId;

        public BarStyleChangedEvent(Long userLocationId) {
            this.userLocationId = userLocationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }
    }
}
