/*
 * Carries a social invite payload that Gson fills from the JSON keys named in each
 * @SerializedName, with a getter and a setter for every field. The setters let code adjust an
 * invite after parsing or build one without JSON, and none of them validates its value. Every
 * field is a boxed or reference type, so any key missing from the JSON stays null, and callers
 * must check for null before unboxing the Long and Boolean values.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a social invite: who invites, to which place and group. A forced liveGroup invite
 * joins at once; any other is shown as an invite overlay.
 */
public class NotificationSocialInvite extends NotificationContent {

    @SerializedName("locationId")
    private Long locationId;

    @SerializedName("locationName")
    private String locationName;

    @SerializedName("locationUrl")
    private String locationUrl;

    /**
     * Kept as a String, so any value the server sends survives parsing. An enum field would
     * instead be set to null by Gson for an unknown name.
     */
    @SerializedName("locationType")
    private String locationType;

    @SerializedName("userId")
    private Long userId;

    @SerializedName("groupId")
    private Long groupId;

    /**
     * givenName, familyName, autopilot, groupType and force are protected rather than private. A
     * subclass can therefore read and write them directly, without the accessors.
     */
    @SerializedName("givenName")
    protected String givenName;

    @SerializedName("familyName")
    protected String familyName;

    @SerializedName("avatarUrl")
    private String avatarUrl;

    @SerializedName("inviteTime")
    private Long inviteTime;

    /**
     * A Boolean with three states: true, false, or null when the key is absent. Reading it into a
     * boolean unboxes it and throws NullPointerException on null.
     */
    @SerializedName("autopilot")
    protected Boolean autopilot;

    @SerializedName("roomId")
    private Long roomId;

    @SerializedName("userLocationId")
    private Long userLocationId;

    /**
     * A plain String that is compared nowhere in this class. Deciding whether the invite is a
     * liveGroup invite is left to whoever reads it.
     */
    @SerializedName("groupType")
    protected String groupType;

    /**
     * Null when the key is absent. A check written as Boolean.TRUE.equals(getForce()) treats a
     * missing value as not forced, while unboxing getForce() directly throws NullPointerException
     * on null.
     */
    @SerializedName("force")
    protected Boolean force;

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Long getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(Long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public Boolean getAutopilot() {
        return autopilot;
    }

    public void setAutopilot(Boolean autopilot) {
        this.autopilot = autopilot;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }
}
