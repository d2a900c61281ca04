/*
 * Holds the payload of an image-related notification: a companion user id, a file model,
 * expression and motion strings, an interactivity type, a flag, a group id, text and URL strings,
 * a thread id, a task type and an open map of extra values. Every field maps through
 * @SerializedName to a same-named key. The first seven fields have getters and setters. The last
 * six have only getters, so they receive values only through reflection-based deserialization.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class NotificationImage extends NotificationContent {

    @SerializedName("companionUserId")
    private Long companionUserId;
    @SerializedName("file")
    private ImagefileModel file ;
    @SerializedName("expression")
    private String expression;
    @SerializedName("motion")
    private String motion;
    @SerializedName("interactivityType")
    private String interactivityType;
    /**
     * Boxed Boolean, so it has three states: true, false, or null when the key is absent. Unboxing
     * it directly in a condition throws NullPointerException on null.
     */
    @SerializedName("changeMyExpression")
    private Boolean changeMyExpression;
    @SerializedName("groupId")
    private Long groupId;
    @SerializedName("body")
    private String body;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("threadId")
    private String threadId;
    @SerializedName("taskType")
    private String taskType;
    /**
     * Gson stores untyped values in this map as JSON-shaped Java objects: numbers become Double
     * (so 3 reads back as 3.0), nested objects become maps and arrays become lists. Cast them
     * accordingly.
     */
    @SerializedName("extend")
    private Map<String,Object> extend;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public ImagefileModel getFile() {
        return file;
    }

    public void setFile(ImagefileModel file) {
        this.file = file;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getMotion() {
        return motion;
    }

    public void setMotion(String motion) {
        this.motion = motion;
    }

    public String getInteractivityType() {
        return interactivityType;
    }

    public void setInteractivityType(String interactivityType) {
        this.interactivityType = interactivityType;
    }

    public Boolean getChangeMyExpression() {
        return changeMyExpression;
    }

    public void setChangeMyExpression(Boolean changeMyExpression) {
        this.changeMyExpression = changeMyExpression;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getBody() {
        return body;
    }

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
