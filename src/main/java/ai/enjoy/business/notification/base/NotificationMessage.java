package ai.enjoy.business.notification.base;

/**
 * The envelope of one realtime notification. NotificationTypeMapper fills it field by field and
 * reads params into the class its NotificationType names, or leaves them as raw JSON.
 */
public class NotificationMessage<T> {
    /**
     * The status a notification has while it waits to be handled on the device.
     */
    private static final String STATUS_WAITING = "waiting";

    private Long addTime;
    private String channel;
    private Long notificationId;
    private NotificationType notificationType;
    private Boolean rewind;
    private String status;
    private String template;
    private Long userId;
    private T params;

    /**
     * Only a waiting notification is handled; "failed" and any other status are not.
     */
    public boolean isProcessable() {
        return STATUS_WAITING.equalsIgnoreCase(status);
    }

    public void setNotificationTypeFromString(String notificationType) {
        this.notificationType = NotificationType.fromValue(notificationType);
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public void setRewind(Boolean rewind) {
        this.rewind = rewind;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }
}
