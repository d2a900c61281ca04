/*
 * Write-only request body pairing a pet id with a room id.
 */
package ai.enjoy.net.api.cultivation;

public class PetShelterReqVO {
    private Long petId;
    private Long roomId;

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }
}
