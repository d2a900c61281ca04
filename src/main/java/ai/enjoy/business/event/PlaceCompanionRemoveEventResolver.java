/*
 * Removes a companion user from a place. post packs the user location id, room id and user id. The
 * resolver is built either for a PlaceView or for a HouseView, each with an IPlaceModel.
 * handleEvent first requires the model's entry location id to be non-null and equal to the
 * event's. It then drops the companion from the model's cache and removes the user's map cell from
 * the place view or, for a house, from its currently selected room view.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.ugc.place.base.IPlaceModel;
import ai.enjoy.business.ugc.place.base.PlaceView;

import java.util.Objects;

public class PlaceCompanionRemoveEventResolver extends EventResolver<PlaceCompanionRemoveEventResolver.PlaceCompanionRemoveEvent> {
    public static class PlaceCompanionRemoveEvent {
        private Long userLocationId;

        private Long roomId;

        private Long userId;

        public PlaceCompanionRemoveEvent(Long userLocationId, Long roomId, Long userId) {
            this.userLocationId = userLocationId;
            this.roomId = roomId;
            this.userId = userId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }

        public Long getRoomId() {
            return roomId;
        }

        public Long getUserId() {
            return userId;
        }
    }

    public static void post(Long userLocationId, Long roomId, Long userId) {
        EventResolver.post(new PlaceCompanionRemoveEvent(userLocationId, roomId, userId));
    }

    /**
     * Final and shared by both constructors; while it is null every event is ignored.
     */
    private final IPlaceModel placeModel;

    /**
     * Only one of placeView and houseView is set, depending on which constructor was used.
     */
    private PlaceView placeView;

    private HouseView houseView;

    public PlaceCompanionRemoveEventResolver(PlaceView placeView, IPlaceModel placeModel) {
        this.placeView = placeView;
        this.placeModel = placeModel;
    }

    public PlaceCompanionRemoveEventResolver(HouseView houseView, IPlaceModel placeModel) {
        this.houseView = houseView;
        this.placeModel = placeModel;
    }

    @Override
    public void handleEvent(PlaceCompanionRemoveEvent event) {
        if (placeModel == null || placeModel.getUserEntryLocationRepoVO() == null
                || placeModel.getUserEntryLocationRepoVO().getUserLocationId() == null
                || !Objects.equals(placeModel.getUserEntryLocationRepoVO().getUserLocationId(), event.getUserLocationId())) {
            return;
        }
        // The cache is updated before the view, and is updated even when no view is present.
        placeModel.removeCompanionFromCache(event.getUserId(), event.getRoomId());
        if (placeView != null) {
            placeView.removeCompanionMapCell(event.getUserId());
        } else if (houseView != null) {
            // Only the selected room is touched; a companion cell shown in another room view of
            // the house stays.
            RoomView roomView = houseView.getSelectedRoomView();
            if (roomView != null) {
                roomView.removeCompanionMapCell(event.getUserId());
            }
        }
    }
}
