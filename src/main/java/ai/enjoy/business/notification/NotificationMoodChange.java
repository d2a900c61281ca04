package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the mood notifications: the new mood of a user in a group conversation.
 */
public class NotificationMoodChange extends NotificationContent {

    @SerializedName("mood")
    private String mood;

    @SerializedName("userId")
    private Long userId;

    @SerializedName("groupId")
    private Long groupId;

    public String getMood() {
        return mood;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getGroupId() {
        return groupId;
    }
}
