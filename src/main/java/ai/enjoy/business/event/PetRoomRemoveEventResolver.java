/*
 * Removes a pet from a room view and from the house's pet data. Normal events carry house, room
 * and pet ids and act only on a room view whose house and room ids both match. Forced events carry
 * only a pet id and act on any room view that receives them. In both cases the pet is removed from
 * the view first and then from the HouseInfoProvider, if the view's place info provider is one.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;

public class PetRoomRemoveEventResolver extends EventResolver<PetRoomRemoveEventResolver.PetRoomRemoveEvent> {
    public static class PetRoomRemoveEvent {
        Long houseId;
        Long roomId;
        Long petId;

        /**
         * Defaults to false; only postDelayWithForce sets it.
         */
        boolean isForce;

        public PetRoomRemoveEvent(Long houseId, Long roomId, Long petId) {
            this.houseId = houseId;
            this.roomId = roomId;
            this.petId = petId;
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

        public boolean isForce() {
            return isForce;
        }

        public void setForce(boolean force) {
            isForce = force;
        }
    }

    /**
     * Same as postDelay with zero delay.
     */
    public static void post(Long houseId, Long roomId, Long petId) {
        postDelay(houseId, roomId, petId, 0);
    }

    public static void postDelay(Long houseId, Long roomId, Long petId, long delay) {
        EventResolver.post(new PetRoomRemoveEvent(houseId, roomId, petId), 0, delay);
    }

    /**
     * House and room ids are left null because a forced event skips the house and room check in
     * handleEvent.
     */
    public static void postDelayWithForce(Long petId, long delay) {
        PetRoomRemoveEvent event = new PetRoomRemoveEvent(null, null, petId);
        event.setForce(true);
        EventResolver.post(event, 0, delay);
    }

    private RoomView roomView;

    public PetRoomRemoveEventResolver(RoomView roomView) {
        this.roomView = roomView;
    }

    @Override
    public void handleEvent(PetRoomRemoveEvent event) {
        if (roomView == null) {
            return;
        }
        // Example: a forced event for pet 9 removes it from whichever room view handles it, while
        // a normal event for house 1, room 2 is ignored by a view showing room 3.
        if (event.isForce || (roomView.getHouseId() != null && roomView.getHouseId().equals(event.getHouseId())
                && roomView.getRoomId() != null && roomView.getRoomId().equals(event.getRoomId()))) {
            roomView.removePet(event.getPetId());
            PlaceInfoProvider pip = this.roomView.getPlaceInfoProvider();
            if (pip instanceof HouseInfoProvider) {
                ((HouseInfoProvider) pip).removePetData(event.getPetId());
            }
        }
    }
}
