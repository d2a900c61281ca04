/*
 * Request body describing where the client is and what it is doing, for an online-status update.
 * Every field is a nullable wrapper, so an unset value stays null rather than defaulting to 0 or
 * false. The location fields have the same names and types as in UserSocialGlobalStatusDTO.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.LocationTypeEnum;

import java.io.Serializable;

public class UpdateOnlineInfoReqVO implements Serializable {

    /**
     * Fixed at 1L so Java serialization keeps accepting older serialized instances after fields
     * are added.
     */
    private static final long serialVersionUID = 1L;

    private Long groupId;
    private Long locationId;
    private LocationTypeEnum locationType;
    private Long userLocationId;
    private Long roomId;
    private Boolean isChatting;
    private Boolean backgroundMode;
    private Boolean isInviting;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    /**
     * The accessors drop the is prefix (getChatting/setChatting, and getInviting/setInviting
     * below). Tools that derive names from JavaBeans accessors therefore see chatting, while
     * field-based tools see isChatting.
     */
    public Boolean getChatting() {
        return isChatting;
    }

    public void setChatting(Boolean chatting) {
        isChatting = chatting;
    }

    public Boolean getBackgroundMode() {
        return backgroundMode;
    }

    public void setBackgroundMode(Boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public Boolean getInviting() {
        return isInviting;
    }

    public void setInviting(Boolean inviting) {
        isInviting = inviting;
    }
}
