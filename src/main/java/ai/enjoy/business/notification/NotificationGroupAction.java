/*
 * A Gson payload whose fields are filled from the JSON keys named in the annotations. It has no
 * setters, so the values come only from parsing. Every field is a boxed type and reads null when
 * its key is missing.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the GROUP_STATUS_* notifications; type holds the status name, e.g. "GROUP_STATUS_JOIN".
 */
public class NotificationGroupAction extends NotificationContent {

    @SerializedName("groupId")
    private Long groupId;

    @SerializedName("type")
    private String type;

    @SerializedName("senderId")
    private Long senderId;

    @SerializedName("senderName")
    private String senderName;

    /**
     * The JSON key is isKebordShow while the field is kebordShow; the annotation is what links
     * them, so renaming the field alone does not break parsing.
     */
    @SerializedName("isKebordShow")
    private Boolean kebordShow;

    public Long getGroupId() {
        return groupId;
    }

    public String getType() {
        return type;
    }

    public Long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    /**
     * Returns a Boolean that is null when the key was missing, so callers check for null before
     * unboxing.
     */
    public Boolean getKebordShow() {
        return kebordShow;
    }
}
