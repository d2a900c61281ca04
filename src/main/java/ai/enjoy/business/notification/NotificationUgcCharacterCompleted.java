/*
 * Carries the payload of a completed UGC character task, filled by Gson and read only through its
 * getters, since the class has no setters. Each field is a String that stays null when its key is
 * missing from the JSON.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of UGC_CHARACTER_COMPLETED: the banner text and what a tap on it opens.
 */
public class NotificationUgcCharacterCompleted extends NotificationContent {

    @SerializedName("body")
    private String body;

    @SerializedName("url")
    private String url;

    @SerializedName("threadId")
    private String threadId;

    @SerializedName("taskType")
    private String taskType;

    public String getBody() {
        return body;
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
}
