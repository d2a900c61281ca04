/*
 * Notification content that several push kinds share, told apart by eventType. Gson maps by field,
 * so the fields spread between the accessors make no difference to parsing. photoNew is a
 * primitive boolean and reads false when its key is absent; every other field is a reference that
 * stays null. imageUrl, url, threadId, taskType and extend have getters only.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 新照片、亲密度升级等多种推送共用的通知内容
 */
public class NotificationAlbumUpdate extends NotificationContent {

    /**
     * 消息ID
     */
    @SerializedName("notificationId")
    private Long notificationId;
    
    /**
     * Parsed into EventType; an event string with no matching constant becomes null.
     */
    @SerializedName("eventType")
    private EventType eventType;
    
    public Long getNotificationId() {
        return notificationId;
    }
    
    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }
    
    public EventType getEventType() {
        return eventType;
    }
    
    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
    
    /**
     * 伴侣用户id
     */
    @SerializedName("companionUserId")
    private Long companionUserId;
    
    public Long getCompanionUserId() {
        return companionUserId;
    }
    
    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }
    
    public boolean isPhotoNew() {
        return photoNew;
    }
    
    public void setPhotoNew(boolean photoNew) {
        this.photoNew = photoNew;
    }
    
    /**
     * Unlike the boxed fields here, this is a primitive, so missing JSON gives false, not null. It
     * is a separate key from the PHOTO_NEW event type, and the two are read independently.
     */
    @SerializedName("photoNew")
    private boolean photoNew;
    
    @SerializedName("body")
    private String body;

    public String getBody() {
        return body;
    }

    @SerializedName("imageUrl")
    private String imageUrl;
    
    @SerializedName("url")
    private String url;
    
    @SerializedName("threadId")
    private String threadId;

    @SerializedName("taskType")
    private String taskType;

    /**
     * Gson fills an Object-typed map without type hints: numbers become Double (a JSON 5 arrives
     * as 5.0) and nested objects become maps.
     */
    @SerializedName("extend")
    private Map<String, Object> extend;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getTaskType() {
        return taskType;
    }

    public Map<String, Object> getExtend() {
        return extend;
    }
}
