/*
 * Write-only request body naming a pet together with a house and a room id; any field left unset
 * stays null.
 */
package ai.enjoy.net.api.cultivation;

public class PetFeedReq2VO {
    private Long petId;
    private Long houseId;
    private Long roomId;

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public void setHouseId(Long houseId) {
        this.houseId = houseId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }
}
