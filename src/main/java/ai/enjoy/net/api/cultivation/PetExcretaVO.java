/*
 * One excreta item as reported by the server: where it is (pet, house, room, index), which kind it
 * is, when it appeared and whether the viewer owns the pet. Its location and kind fields are the
 * ones PetExcretaCleanReq2VO needs to clean it.
 */
package ai.enjoy.net.api.cultivation;

public class PetExcretaVO {

    /**
     * 宠物ID
     */
    private Long petId;

    private Long roomId;

    private Long houseId;

    /**
     * Together with petId, houseId and roomId, this locates the item for the clean request.
     */
    private Integer excretaIndex;

    public Long getPetId() {
        return petId;
    }

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getHouseId() {
        return houseId;
    }

    public void setHouseId(Long houseId) {
        this.houseId = houseId;
    }

    public Integer getExcretaIndex() {
        return excretaIndex;
    }

    public void setExcretaIndex(Integer excretaIndex) {
        this.excretaIndex = excretaIndex;
    }

    /**
     * 排泄物名称
     */
    private PetExcretaEnum excretaName;

    /**
     * 排泄物类型：
     * <br>{@link PetExcretaTypeEnum}
     */
    private PetExcretaTypeEnum excretaType;

    /**
     * 生成时间
     */
    private Long generatedTime;

    /**
     * 该用户拥有该宠物
     */
    private Boolean userIsPetOwner;


    public PetExcretaEnum getExcretaName() {
        return excretaName;
    }

    public void setExcretaName(PetExcretaEnum excretaName) {
        this.excretaName = excretaName;
    }

    public PetExcretaTypeEnum getExcretaType() {
        return excretaType;
    }

    public void setExcretaType(PetExcretaTypeEnum excretaType) {
        this.excretaType = excretaType;
    }

    public Long getGeneratedTime() {
        return generatedTime;
    }

    public void setGeneratedTime(Long generatedTime) {
        this.generatedTime = generatedTime;
    }

    public Boolean getUserIsPetOwner() {
        return userIsPetOwner;
    }

    public void setUserIsPetOwner(Boolean userIsPetOwner) {
        this.userIsPetOwner = userIsPetOwner;
    }
}
