/*
 * Read-only notification with a Long id, a type string and a parameter map whose keys depend on
 * that type.
 */
package ai.enjoy.net.api.notification;

import java.util.Map;

/**
 * A stored notification; params hold its type's own fields.
 */
public class NotificationDTO {
    private Long notificationId;
    private String notificationType;
    /**
     * Values are untyped Objects, so type-check each one before casting.
     */
    private Map<String,Object> params;

    public Long getNotificationId() {
        return notificationId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public Map<String,Object> getParams() {
        return params;
    }
}
