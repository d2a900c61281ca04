/*
 * Snapshot of one user's social state: identity, gender, group and location, two time values and
 * three switches. UpdateOnlineInfoVO returns it as globalStatus. Its groupId, locationId,
 * locationType, userLocationId, backgroundMode and isInviting fields have the same names and types
 * as in UpdateOnlineInfoReqVO, so a returned status can be compared field by field with the
 * request that was sent. Every field is a wrapper type and may be null, so unboxing one into a
 * primitive without a check throws NullPointerException.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;

import java.io.Serializable;

public class UserSocialGlobalStatusDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    /**
     * UserSocialGroupMemberDTO carries a field of the same name.
     */
    private Long sequenceNo;

    private GenderEnum gender;

    private Long groupId;

    private Long locationId;

    private LocationTypeEnum locationType;

    private Long userLocationId;

    /**
     * Unlike the fields it shares with UpdateOnlineInfoReqVO, this one is never sent in that
     * request.
     */
    private Long userLocationAreaId;

    /**
     * A Long with no unit fixed by this class; check the producer before doing time arithmetic on
     * it.
     */
    private Long onlineTime;

    private Long chattingTime;

    private Boolean backgroundMode;

    /**
     * The accessors are named getUserSocialModeOpen/setUserSocialModeOpen, without the is prefix.
     */
    private Boolean isUserSocialModeOpen;

    private Boolean isInviting;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(Long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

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

    public Long getUserLocationAreaId() {
        return userLocationAreaId;
    }

    public void setUserLocationAreaId(Long userLocationAreaId) {
        this.userLocationAreaId = userLocationAreaId;
    }

    public Long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(Long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public Long getChattingTime() {
        return chattingTime;
    }

    public void setChattingTime(Long chattingTime) {
        this.chattingTime = chattingTime;
    }

    public Boolean getBackgroundMode() {
        return backgroundMode;
    }

    public void setBackgroundMode(Boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public Boolean getUserSocialModeOpen() {
        return isUserSocialModeOpen;
    }

    public void setUserSocialModeOpen(Boolean userSocialModeOpen) {
        isUserSocialModeOpen = userSocialModeOpen;
    }

    public Boolean getInviting() {
        return isInviting;
    }

    public void setInviting(Boolean inviting) {
        isInviting = inviting;
    }
}
