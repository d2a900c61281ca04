/*
 * Holds the payload of a general interaction notification: notification, companion, group,
 * interaction and location ids, an interaction name and type, a chat role, several Boolean flags,
 * a count, location details and a nested params model. Every field is a reference type, so each
 * can be null when its key is absent, and the accessors store and return values without checks. It
 * shares most fields with NotificationMakeoutData but adds groupId, stepMatch and the location
 * fields. It also types chatRole as ChatRoleEnum and start as Boolean, and reads params from the
 * JSON key customParams.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.conversation.ChatRoleEnum;

import com.google.gson.annotations.SerializedName;

public class NotificationNormalData extends NotificationContent {

    @SerializedName("notificationId")
    private Long notificationId;
    /**
     * isIconic keeps its is-prefixed name, so the accessors are getIsIconic and setIsIconic. The
     * JSON key comes from the annotation.
     */
    @SerializedName("isIconic")
    private Boolean isIconic;
    @SerializedName("interactivityName")
    private String interactivityName;
    @SerializedName("interactivityType")
    private String interactivityType;
    /**
     * A role name that matches no ChatRoleEnum constant deserializes to null under Gson.
     */
    @SerializedName("chatRole")
    private ChatRoleEnum chatRole;
    /**
     * stepMatch, loverCost and start are Boolean wrappers with three states. Test them with
     * Boolean.TRUE.equals(...) rather than unboxing, which throws NullPointerException on null.
     */
    @SerializedName("stepMatch")
    private Boolean stepMatch;
    @SerializedName("companionUserId")
    private Long companionUserId;
    @SerializedName("groupId")
    private Long groupId;
    @SerializedName("loverCost")
    private Boolean loverCost;
    @SerializedName("start")
    private Boolean start;
    @SerializedName("loverCount")
    private Integer loverCount; //爱意
    @SerializedName("userInteractivityId")
    private Long userInteractivityId;
    @SerializedName("interactivityId")
    private Long interactivityId;
    /**
     * location is a free-form string carried alongside the structured locationId, locationName and
     * locationUrl, and nothing keeps it consistent with them.
     */
    @SerializedName("location")
    private String location;
    @SerializedName("locationId")
    private Long locationId;    //地点ID
    @SerializedName("locationName")
    private String locationName; //地点名称
    @SerializedName("locationUrl")
    private String locationUrl; //地点图片url
    /**
     * userLocationId is stored independently of locationId, and either one may be null.
     */
    @SerializedName("userLocationId")
    private Long userLocationId;
    // 对应 JSON 中的 customParams 字段
    @SerializedName("customParams")
    private NormalParamsModel params;

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public Boolean getIsIconic() {
        return isIconic;
    }

    public void setIsIconic(Boolean isIconic) {
        this.isIconic = isIconic;
    }

    public String getInteractivityName() {
        return interactivityName;
    }

    public void setInteractivityName(String interactivityName) {
        this.interactivityName = interactivityName;
    }

    public String getInteractivityType() {
        return interactivityType;
    }

    public void setInteractivityType(String interactivityType) {
        this.interactivityType = interactivityType;
    }

    public ChatRoleEnum getChatRole() {
        return chatRole;
    }

    public void setChatRole(ChatRoleEnum chatRole) {
        this.chatRole = chatRole;
    }

    public Boolean getStepMatch() {
        return stepMatch;
    }

    public void setStepMatch(Boolean stepMatch) {
        this.stepMatch = stepMatch;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Integer getLoverCount() {
        return loverCount;
    }

    public void setLoverCount(Integer loverCount) {
        this.loverCount = loverCount;
    }

    public Boolean getLoverCost() {
        return loverCost;
    }

    public void setLoverCost(Boolean loverCost) {
        this.loverCost = loverCost;
    }

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Boolean getStart() {
        return start;
    }

    public void setStart(Boolean start) {
        this.start = start;
    }

    public Long getInteractivityId() {
        return interactivityId;
    }

    public void setInteractivityId(Long interactivityId) {
        this.interactivityId = interactivityId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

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

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    /**
     * Returns the model read from the JSON key customParams, not params. Renaming this accessor or
     * the field leaves that key unchanged, but editing the annotation changes it.
     */
    public NormalParamsModel getParams() {
        return params;
    }

    public void setParams(NormalParamsModel params) {
        this.params = params;
    }
}
