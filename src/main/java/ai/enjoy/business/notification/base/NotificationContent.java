/*
 * Abstract base for notification payloads that holds a base notification id and a
 * NotificationType, with the type settable either directly or from its wire string.
 */
package ai.enjoy.business.notification.base;

public abstract class NotificationContent {
    private Long baseNotificationId;
    private NotificationType notificationType;

    public Long getBaseNotificationId() {
        return baseNotificationId;
    }

    public void setBaseNotificationId(Long baseNotificationId) {
        this.baseNotificationId = baseNotificationId;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }


    // string convert to NotificationType
    public void setNotificationTypeFromString(String notificationType) {
        // Resolves through NotificationType.fromValue, so a null or unmatched string stores
        // UNKNOWN instead of null and never throws.
        this.notificationType = NotificationType.fromValue(notificationType);
    }
}
