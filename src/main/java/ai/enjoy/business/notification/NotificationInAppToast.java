package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Payload of a plain in-app banner, such as a finished decoration or a failed UGC task. Album and
 * image notifications are copied into one of these before their banner is shown.
 */
public class NotificationInAppToast extends NotificationContent {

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

    @SerializedName("extend")
    private Map<String, Object> extend;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public Map<String, Object> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, Object> extend) {
        this.extend = extend;
    }
}
