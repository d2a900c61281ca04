/*
 * Content of an interaction push: a notification id, the interaction's name, type, iconic flag and
 * two ids, and the message's chat role. It also carries the companion user, a lover count, a cost
 * flag and nested DatingDataModel params. Every field is boxed or a reference, so anything absent
 * from the JSON stays null. The nested params can hold null lists of their own, so reading them
 * needs checks at both levels.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

public class NotificationDatingData extends NotificationContent {
    
    /**
     * 消息ID
     */
    @SerializedName("notificationId")
    private Long notificationId;
    
    /**
     * A boxed flag; a missing key gives null.
     */
    @SerializedName("isIconic")
    private Boolean isIconic;
    /**
     * 互动名称
     */
    @SerializedName("interactivityName")
    private String interactivityName;
    
    /**
     * 互动类型
     */
    @SerializedName("interactivityType")
    private String interactivityType;
    
    /**
     * 消息角色
     */
    @SerializedName("chatRole")
    private MessageRule chatRole;
    
    /**
     * 伴侣用户id
     */
    @SerializedName("companionUserId")
    private Long companionUserId;
    
    /**
     * 当前解锁与用户伴侣数量
     */
    @SerializedName("loverCount")
    private Integer loverCount;
    
    /**
     * 扣除爱情点
     */
    @SerializedName("loverCost")
    private Boolean loverCost;
    
    /**
     * userInteractivityId and interactivityId are separate Long keys; compare either one with
     * equals.
     */
    @SerializedName("userInteractivityId")
    private Long userInteractivityId;
    
    @SerializedName("interactivityId")
    private Long interactivityId;
    
    /**
     * 互动参数
     */
    @SerializedName("params")
    private DatingDataModel params;
    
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
    
    /**
     * Parsed into MessageRule; a role string with no matching constant becomes null.
     */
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
    
    /**
     * A Boolean flag rather than an amount; null when the key is omitted.
     */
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
    
    public Long getInteractivityId() {
        return interactivityId;
    }
    
    public void setInteractivityId(Long interactivityId) {
        this.interactivityId = interactivityId;
    }
    
    /**
     * Gson builds the nested DatingDataModel from the "params" object; it is null if that object
     * is missing.
     */
    public DatingDataModel getParams() {
        return params;
    }
    
    public void setParams(DatingDataModel params) {
        this.params = params;
    }
}
