/*
 * Request body for PetApiService.cleanExcreta, naming one excreta item by pet, house, room, kind
 * and index. Its fields match those of PetExcretaVO, so an item received from the server can be
 * copied across field by field.
 */
package ai.enjoy.net.api.cultivation;

public class PetExcretaCleanReq2VO {

    private Long petId;

    /**
     * Holds an enum constant despite the field name, so it goes over the wire as that constant and
     * not as free text.
     */
    private PetExcretaEnum excretaName;

    /**
     * Goes with excretaName to pick a single item when a pet has more than one; the index base is
     * not defined here.
     */
    private Integer excretaIndex;

    private Long houseId;

    private Long roomId;

    public Long getPetId() {
        return petId;
    }

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public PetExcretaEnum getExcretaName() {
        return excretaName;
    }

    public void setExcretaName(PetExcretaEnum excretaName) {
        this.excretaName = excretaName;
    }

    public Integer getExcretaIndex() {
        return excretaIndex;
    }

    public void setExcretaIndex(Integer excretaIndex) {
        this.excretaIndex = excretaIndex;
    }

    public Long getHouseId() {
        return houseId;
    }

    public void setHouseId(Long houseId) {
        this.houseId = houseId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }
}
