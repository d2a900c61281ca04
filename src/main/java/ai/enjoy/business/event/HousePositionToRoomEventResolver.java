/*
 * Switches the house view to a given room when the event names the house currently cached by the
 * view's presenter model. post sends the event with a delay of 0 through postDelay, which forwards
 * the delay to the base post. handleEvent compares the house ids and then calls switchRoom.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.HouseView;

/**
 * 房间在指定房间中定位
 */
public class HousePositionToRoomEventResolver extends EventResolver<HousePositionToRoomEventResolver.HousePositionToRoomEvent> {

    private HouseView houseView;

    public HousePositionToRoomEventResolver(HouseView houseView) {
        this.houseView = houseView;
    }

    @Override
    public void handleEvent(HousePositionToRoomEvent data) {
        // Each link from the view down to the cached house detail must exist, and the event's
        // house id must equal the cached one; otherwise the event is ignored.
        if(houseView != null && houseView.getPresenter() != null && houseView.getPresenter().getHouseModel() != null && houseView.getPresenter().getHouseModel().getCachedHouseDetail() != null && data.houseId.equals(houseView.getPresenter().getHouseModel().getCachedHouseDetail().getHouseId())){
            // The room id is forwarded unchecked, so switchRoom alone decides what happens with an
            // unknown or null room.
            houseView.switchRoom(data.getRoomId());
        }
    }

    public static void post(Long houseId, Long roomId){
        postDelay(houseId, roomId, 0);
    }

    public static void postDelay(Long houseId, Long roomId, long delay){
        post(new HousePositionToRoomEvent(houseId, roomId), 0, delay);
    }

    public static class HousePositionToRoomEvent{
        /**
         * 房产id
         */
        private Long houseId;
        /**
         * 房间id
         */
        private Long roomId;

        public HousePositionToRoomEvent(Long houseId, Long roomId) {
            this.houseId = houseId;
            this.roomId = roomId;
        }

        public Long getHouseId() {
            return houseId;
        }

        public Long getRoomId() {
            return roomId;
        }
    }
}
