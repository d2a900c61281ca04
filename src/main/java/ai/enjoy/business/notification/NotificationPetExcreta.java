/*
 * Holds data about one pet excreta item: pet, room and house ids, an index, a name and a type
 * taken from two enums, a generation time as a Long and a Boolean for whether the user owns the
 * pet. It has only pass-through getters and setters, and no field is annotated with
 * @SerializedName.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.cultivation.PetExcretaEnum;
import ai.enjoy.net.api.cultivation.PetExcretaTypeEnum;

public class NotificationPetExcreta extends NotificationContent {

    /**
     * Under Gson's default naming, the JSON keys are exactly these field names, so renaming a
     * field changes the expected key.
     */
    private Long petId;
    private Long roomId;
    private Long houseId;
    /**
     * The index is stored as given, with no range check, and is null when absent.
     */
    private Integer excretaIndex;
    /**
     * excretaName and excretaType are separate enums set independently. Nothing here checks that a
     * name fits its type, and Gson maps an unknown constant to null.
     */
    private PetExcretaEnum excretaName;
    private PetExcretaTypeEnum excretaType;
    private Long generatedTime; // 类型为时间戳
    /**
     * Boxed Boolean that is null when absent, so ownership checks should not unbox it directly.
     */
    private Boolean userIsPetOwner;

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
