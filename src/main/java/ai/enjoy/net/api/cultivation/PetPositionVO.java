/*
 * Pair of house and room ids locating a pet. The fields have package access, so same-package code
 * can read them without the getters.
 */
package ai.enjoy.net.api.cultivation;

public class PetPositionVO {

    Long petHouseId;
    Long petRoomId;

    public Long getPetHouseId() {
        return petHouseId;
    }

    public void setPetHouseId(Long petHouseId) {
        this.petHouseId = petHouseId;
    }

    public Long getPetRoomId() {
        return petRoomId;
    }

    public void setPetRoomId(Long petRoomId) {
        this.petRoomId = petRoomId;
    }
}
