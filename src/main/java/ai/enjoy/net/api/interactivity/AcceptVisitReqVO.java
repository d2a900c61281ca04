/*
 * Carries the request body for acceptVisit in InteractivityApiService. It identifies the visiting
 * companion, the house and room, the notification being answered and the client language, and asks
 * whether dialog information should come back.
 */
package ai.enjoy.net.api.interactivity;

import java.io.Serializable;

/**
 * Every field except dialogMsg starts null until its setter runs.
 */
public class AcceptVisitReqVO implements Serializable {
    /**
     * 伴侣ID
     */
    private Long companionUserId;

    /**
     * 居家ID
     */
    private Long houseId;

    /**
     * 前端多语言
     */
    private String language;

    /**
     * 通知ID
     */
    private Long notificationId;

    /**
     * 房间ID
     */
    private Long roomId;

    /**
     * 返回弹窗信息，看前端是否自行处理
     */
    private Boolean dialogMsg = true;
    public Long getCompanionUserId() {
        return companionUserId;
    }
    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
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
    public Long getNotificationId() {
        return notificationId;
    }
    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }
    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * dialogMsg starts as true, so a caller that never calls setDialogMsg still asks for dialog
     * information. Only an explicit false, or null, replaces that default.
     */
    public Boolean getDialogMsg() {
        return dialogMsg;
    }

    public void setDialogMsg(Boolean dialogMsg) {
        this.dialogMsg = dialogMsg;
    }
}
