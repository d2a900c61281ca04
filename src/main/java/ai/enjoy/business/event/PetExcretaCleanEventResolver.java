/*
 * Removes a pet's excreta from a room view when a clean event for that room arrives. The static
 * post packs the house id, room id, excreta index and type into an immutable event. handleEvent
 * requires a non-null room id, type and index, plus a room id on the view equal to the event's,
 * before checking the house. The resolver's house id is set at construction and can be replaced
 * through setHouseId.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.net.api.cultivation.PetExcretaTypeEnum;

/**
 * 清理宠物排泄物
 */
public class PetExcretaCleanEventResolver extends EventResolver<PetExcretaCleanEventResolver.PetExcretaCleanEvent> {

    /**
     * Not final, because setHouseId may replace it after construction. A null value disables the
     * house check.
     */
    private Long houseId;
    private final RoomView roomView;

    public PetExcretaCleanEventResolver(Long houseId, RoomView roomView) {
        this.houseId = houseId;
        this.roomView = roomView;
    }

    public void setHouseId(Long houseId) {
        this.houseId = houseId;
    }

    @Override
    public void handleEvent(PetExcretaCleanEvent data) {
        // A matching room is mandatory, so a view whose room id is null ignores every event. A
        // null event is also rejected here.
        if(data != null && roomView != null && data.getRoomId() != null && data.getExcretaType() != null && data.getExcretaIndex() != null &&
                roomView.getRoomId() != null && roomView.getRoomId().equals(data.getRoomId())){
            // 前提：roomId必须相同
            if(data.getHouseId() != null && houseId != null && !houseId.equals(data.getHouseId())){
                // houseId必须相同
                return;
            }
            // 应该清理
            roomView.handlePetExcretaClean(data.getExcretaType(), data.getExcretaIndex());
        }
    }

    public static void post(Long houseId, Long roomId, Integer excretaIndex, PetExcretaTypeEnum excretaType){
        EventResolver.post(new PetExcretaCleanEvent(houseId, roomId, excretaIndex, excretaType));
    }


    public static class PetExcretaCleanEvent {
        /**
         * 家id。当前家id
         */
        private final Long houseId;
        /**
         * 房间id
         */
        private final Long roomId;
        /**
         * 索引
         */
        private final Integer excretaIndex;
        /**
         * 排泄物类型
         */
        private final PetExcretaTypeEnum excretaType;

        public PetExcretaCleanEvent(Long houseId, Long roomId, Integer excretaIndex, PetExcretaTypeEnum excretaType) {
            this.houseId = houseId;
            this.roomId = roomId;
            this.excretaIndex = excretaIndex;
            this.excretaType = excretaType;
        }

        public Long getHouseId() {
            return houseId;
        }

        public Long getRoomId() {
            return roomId;
        }

        public Integer getExcretaIndex() {
            return excretaIndex;
        }

        public PetExcretaTypeEnum getExcretaType() {
            return excretaType;
        }
    }
}
