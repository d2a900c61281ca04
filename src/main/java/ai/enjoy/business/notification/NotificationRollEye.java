package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.conversation.ConversationRespVO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of the interactivity message notifications: the conversation messages that arrived.
 */
public class NotificationRollEye extends NotificationContent {

    @SerializedName("messages")
    private List<ConversationRespVO> messages;

    public List<ConversationRespVO> getMessages() {
        return messages;
    }
}
