/*
 * Carries the data for rejecting a visit: a companion user id, a room id, a notification id and a
 * dialogMsg flag, as a Serializable bean with no logic.
 */
package ai.enjoy.net.api.interactivity;

import java.io.Serializable;

public class RejectVisitVO implements Serializable {
    private Long companionUserId;
    private Long roomId;
    // Interactivity 消息id
    private Long notificationId;
    // 默认为true
    private Boolean dialogMsg =true;


    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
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

    /**
     * Returns true for an instance made with the default constructor and never set, because of the
     * field initializer; calling setDialogMsg(null) leaves it null.
     */
    public Boolean getDialogMsg() {
        return dialogMsg;
    }

    public void setDialogMsg(Boolean dialogMsg) {
        this.dialogMsg = dialogMsg;
    }
}
