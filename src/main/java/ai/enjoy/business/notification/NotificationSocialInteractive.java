/*
 * Holds the payload of one social-interaction notification as a flat set of nullable fields. Gson
 * fills the fields from the JSON keys named in each @SerializedName, and callers read them back
 * through plain getters and setters. No logic is added on top of NotificationContent. Every field
 * is a boxed or reference type, so any key missing from the JSON leaves that field null. Nothing
 * in the class links socialInteractiveType to which other fields are present, so each reader
 * decides which subset to trust.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.cultivation.OutfitItemVO;

import com.google.gson.annotations.SerializedName;

public class NotificationSocialInteractive extends NotificationContent {

    /**
     * Kept as a raw String rather than a typed constant, so any value in the JSON is accepted
     * unchanged and readers must compare it as text.
     */
    @SerializedName("socialInteractiveType")
    private String socialInteractiveType;

    @SerializedName("giftPath")
    private String giftPath;

    /**
     * Boxed Long: an absent userId stays null, and unboxing it to a long would throw
     * NullPointerException.
     */
    @SerializedName("userId")
    private Long userId;

    @SerializedName("userType")
    private String userType;

    @SerializedName("userName")
    private String userName;

    /**
     * Integer rather than int, so a missing count reads as null instead of 0; arithmetic on it
     * must handle the null first.
     */
    @SerializedName("hitCount")
    private Integer hitCount;

    /**
     * Gson builds a nested OutfitItemVO from the JSON object under this key; a missing key or a
     * JSON null leaves the field null.
     */
    @SerializedName("changeOutfit")
    private OutfitItemVO changeOutfit;

    @SerializedName("companionImage")
    private String companionImage;

    /**
     * Gson takes the key from the annotation, not the field name, so renaming invietActionState in
     * Java is harmless, but editing the annotation string changes which JSON key is read.
     */
    @SerializedName("invietActionState")
    private String invietActionState;

    /**
     * Declared here while its accessors sit further down; Gson binds through the field itself, so
     * the names and placement of getIsOpen and setIsOpen do not affect the wire format.
     */
    @SerializedName("isOpen")
    private Boolean isOpen;

    @SerializedName("locationId")
    private Long locationId;

    @SerializedName("location")
    private String location;

    @SerializedName("locationName")
    private String locationName;

    @SerializedName("userLocationId")
    private Long userLocationId;

    @SerializedName("venuesImage")
    private String venuesImage;

    /**
     * As with invietActionState, the annotation string is what must match the JSON key, so
     * shwoContent must stay spelled exactly as the sender writes it.
     */
    @SerializedName("shwoContent")
    private String shwoContent;

    @SerializedName("interactivityId")
    private Long interactivityId;

    @SerializedName("userInteractivityId")
    private Long userInteractivityId;

    @SerializedName("receiveUserId")
    private Long receiveUserId;

    @SerializedName("receiveUserName")
    private String receiveUserName;

    @SerializedName("groupId")
    private Long groupId;

    @SerializedName("giftName")
    private String giftName;

    @SerializedName("videoActionType")
    private String videoActionType;

    /**
     * Three states: true, false, or null when the key is absent; a null-safe test such as
     * Boolean.TRUE.equals(getIsPaid()) avoids an unboxing failure.
     */
    @SerializedName("isPaid")
    private Boolean isPaid;

    public String getSocialInteractiveType() {
        return socialInteractiveType;
    }

    public void setSocialInteractiveType(String socialInteractiveType) {
        this.socialInteractiveType = socialInteractiveType;
    }

    public String getGiftPath() {
        return giftPath;
    }

    public void setGiftPath(String giftPath) {
        this.giftPath = giftPath;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getHitCount() {
        return hitCount;
    }

    public void setHitCount(Integer hitCount) {
        this.hitCount = hitCount;
    }

    public OutfitItemVO getChangeOutfit() {
        return changeOutfit;
    }

    public void setChangeOutfit(OutfitItemVO changeOutfit) {
        this.changeOutfit = changeOutfit;
    }

    public String getCompanionImage() {
        return companionImage;
    }

    public void setCompanionImage(String companionImage) {
        this.companionImage = companionImage;
    }

    public String getInvietActionState() {
        return invietActionState;
    }

    public void setInvietActionState(String invietActionState) {
        this.invietActionState = invietActionState;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public String getVenuesImage() {
        return venuesImage;
    }

    public void setVenuesImage(String venuesImage) {
        this.venuesImage = venuesImage;
    }

    public String getShwoContent() {
        return shwoContent;
    }

    public void setShwoContent(String shwoContent) {
        this.shwoContent = shwoContent;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    /**
     * The parameter is named open, so the unqualified isOpen on the left can only be the field.
     */
    public void setIsOpen(Boolean open) {
        isOpen = open;
    }

    public Long getInteractivityId() {
        return interactivityId;
    }

    public void setInteractivityId(Long interactivityId) {
        this.interactivityId = interactivityId;
    }

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(Long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveUserName() {
        return receiveUserName;
    }

    public void setReceiveUserName(String receiveUserName) {
        this.receiveUserName = receiveUserName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getVideoActionType() {
        return videoActionType;
    }

    public void setVideoActionType(String videoActionType) {
        this.videoActionType = videoActionType;
    }

    public Boolean getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(Boolean isPaid) {
        this.isPaid = isPaid;
    }
}
