/*
 * Carries the payload of a social lifecycle notification, filled by Gson from the JSON keys named
 * in each @SerializedName. The class has no setters, so its values come only from deserialization
 * and are read through the getters. Every field is boxed or a reference, so a key missing from the
 * JSON leaves it null.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.common.RelationLineEnum;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the social lifecycle notifications (accept, reject, leave, minute leave and back).
 * socialMessageType holds the NotificationType name; acceptId is the accepting user's id as text.
 */
public class NotificationSocialAction extends NotificationContent {

    @SerializedName("socialMessageType")
    private String socialMessageType;

    @SerializedName("groupId")
    private Long groupId;

    @SerializedName("senderId")
    private Long senderId;

    @SerializedName("senderName")
    private String senderName;

    @SerializedName("acceptId")
    private String acceptId;

    /**
     * Gson matches the JSON text to a RelationLineEnum constant; a value that names no constant
     * leaves this field null rather than failing the parse.
     */
    @SerializedName("relationLine")
    private RelationLineEnum relationLine;

    /**
     * Boxed, so an absent key gives null, and unboxing that null into a long throws
     * NullPointerException.
     */
    @SerializedName("tempLeaveSec")
    private Long tempLeaveSec;

    public String getSocialMessageType() {
        return socialMessageType;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getAcceptId() {
        return acceptId;
    }

    public RelationLineEnum getRelationLine() {
        return relationLine;
    }

    public Long getTempLeaveSec() {
        return tempLeaveSec;
    }
}
