/*
 * Request body for PetApiService.changePetHouse, moving a pet from one house to another within a
 * room context.
 */
package ai.enjoy.net.api.cultivation;

public class PetChangeHouseVO {
    private Long petId;
    /**
     * Sent together with newHouseId, so both the current and the target house must be known before
     * the call.
     */
    private Long oldHouseId;
    private Long newHouseId;
    private Long roomId;

    public Long getPetId() {
        return petId;
    }

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public Long getOldHouseId() {
        return oldHouseId;
    }

    public void setOldHouseId(Long oldHouseId) {
        this.oldHouseId = oldHouseId;
    }

    public Long getNewHouseId() {
        return newHouseId;
    }

    public void setNewHouseId(Long newHouseId) {
        this.newHouseId = newHouseId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }
}
