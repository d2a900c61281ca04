/*
 * Holds the payload of an interaction notification: ids for the notification, companion, user
 * interaction and interaction, a name and type, a chat role, isIconic, loverCost and start flags,
 * a count and a params model. Fields map by @SerializedName to same-named keys, and the accessors
 * pass values through unchanged. Its fields closely mirror NotificationNormalData. Here chatRole
 * uses MessageRule instead of ChatRoleEnum, start is a primitive boolean, and params is read from
 * the key params rather than customParams.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

public class NotificationMakeoutData  extends NotificationContent {

    @SerializedName("notificationId")
    private Long notificationId;
    @SerializedName("isIconic")
    private Boolean isIconic;
    @SerializedName("interactivityName")
    private String interactivityName;
    @SerializedName("interactivityType")
    private String interactivityType;
    @SerializedName("chatRole")
    private MessageRule chatRole;
    @SerializedName("companionUserId")
    private Long companionUserId;
    @SerializedName("loverCost")
    private Boolean loverCost;
    /**
     * Primitive boolean, so a missing or null start key reads as false. NotificationNormalData
     * keeps start as a Boolean that can be null.
     */
    @SerializedName("start")
    private boolean start;
    @SerializedName("loverCount")
    private Integer loverCount; //爱意
    @SerializedName("userInteractivityId")
    private Long userInteractivityId;
    @SerializedName("interactivityId")
    private Long interactivityId;
    /**
     * The MakeoutDataModel is built from the nested params object and is null when that key is
     * absent.
     */
    @SerializedName("params")
    private MakeoutDataModel params;

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public Boolean getIsIconic() {
        return isIconic;
    }

    /**
     * The parameter is named iconic, so the plain assignment targets the field without this.
     * Renaming the parameter to isIconic would make this line assign the parameter to itself.
     */
    public void setIsIconic(Boolean iconic) {
        isIconic = iconic;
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

    public MessageRule getChatRole() {
        return chatRole;
    }

    public void setChatRole(MessageRule chatRole) {
        this.chatRole = chatRole;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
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

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public Long getInteractivityId() {
        return interactivityId;
    }

    public void setInteractivityId(Long interactivityId) {
        this.interactivityId = interactivityId;
    }

    public MakeoutDataModel getParams() {
        return params;
    }

    public void setParams(MakeoutDataModel params) {
        this.params = params;
    }
}
