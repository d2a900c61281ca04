/*
 * Refreshes one pet's outfit image in a room view. post packs the house, room and pet ids with the
 * body image URL. handleEvent applies the event only when the view's room id and house id are both
 * non-null and equal to the event's, then asks the view to refresh that pet's outfit with the URL.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.room.RoomView;

public class PetRoomOutfitChangeEventResolver extends EventResolver<PetRoomOutfitChangeEventResolver.PetRoomOutfitChangeEvent> {
    private RoomView roomView;

    public static class PetRoomOutfitChangeEvent {
        private Long houseId;

        private Long roomId;

        private Long petId;

        private String bodyUrl;

        public PetRoomOutfitChangeEvent(Long houseId, Long roomId, Long petId, String bodyUrl) {
            this.houseId = houseId;
            this.roomId = roomId;
            this.petId = petId;
            this.bodyUrl = bodyUrl;
        }

        public Long getHouseId() {
            return houseId;
        }

        public Long getRoomId() {
            return roomId;
        }

        public Long getPetId() {
            return petId;
        }

        public String getBodyUrl() {
            return bodyUrl;
        }
    }

    public static void post(Long houseId, Long roomId, Long petId, String bodyUrl) {
        EventResolver.post(new PetRoomOutfitChangeEvent(houseId, roomId, petId, bodyUrl));
    }

    public PetRoomOutfitChangeEventResolver(RoomView roomView) {
        this.roomView = roomView;
    }

    @Override
    public void handleEvent(PetRoomOutfitChangeEvent event) {
        // Both ids must match, so the same room id under a different house is ignored, and a view
        // with no room or house id yet ignores every event.
        if (roomView == null || roomView.getRoomId() == null || roomView.getHouseId() == null
                || !roomView.getRoomId().equals(event.getRoomId()) || !roomView.getHouseId().equals(event.getHouseId())) {
            return;
        }
        // petId and bodyUrl are not checked here, so nulls reach refreshPetOutfit as they are.
        roomView.refreshPetOutfit(event.getPetId(), event.getBodyUrl());
    }
}
