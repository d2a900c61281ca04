/*
 * Handles chat messages arriving for the conversation that is open. A matching message is appended
 * to the presenter. That triggers a bottom-button refresh flagged as coming from a new message,
 * and may set the sender as the focused group member. Actionable capture-moment messages are added
 * only when they are single-chat, and they replace the latest capture-moment message. Messages for
 * any other conversation are logged and discarded.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

public class ChatMessageArrivedEventResolver extends EventResolver<ChatMessage> {
    private static final String TAG = "ChatMessageArrivedEventResolver";
    private final ChatMessagesContract.Model chatMessagesModel;
    private final ChatMessagesPresenter chatMessagesPresenter;
    /**
     * Not set by the constructor. Until setChatInfoProvider is called, every message is dropped.
     */
    private ChatInfoProvider chatInfoProvider;

    public ChatMessageArrivedEventResolver(ChatMessagesContract.Model chatMessagesModel, ChatMessagesPresenter chatMessagesPresenter) {
        this.chatMessagesModel = chatMessagesModel;
        this.chatMessagesPresenter = chatMessagesPresenter;
    }

    public void setChatInfoProvider(ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
    }

    @Override
    public void handleEvent(ChatMessage message) {
        // With no open conversation, messages are dropped silently, unlike the logged mismatch
        // case below.
        if (chatInfoProvider == null || TextUtils.isEmpty(chatInfoProvider.getConversationId())) {
            return;
        }

        if (chatInfoProvider.getConversationId().equals(message.getConversationId())) {
            // The cast runs only for ACTIONABLE messages, because of short-circuit evaluation.
            // Every other message type is always added.
            if (!MessageType.ACTIONABLE.equals(message.getMessageType()) || handleCaptureMomentMessage((ActionableMessage) message)) {
                // Loading is turned off before the message is inserted.
                chatMessagesPresenter.setMessageLoading(false, null);
                chatMessagesPresenter.addMessage(message);
                // The refresh uses the model's target user and rolls-eye flag, not fields from the
                // message.
                ChatActionButtonRefreshEventResolver.postFromMessage(chatMessagesModel.getTargetUserId(), chatMessagesModel.checkUseRollsEye());
                handleGroupFocusedMember(message);
            }
        } else {
            XLog.tag(TAG).w("onReceive: message conversationId not match, model conversationId=%s | message conversationId=%s", chatInfoProvider.getConversationId(), message.getConversationId());
        }
    }

    /**
     * Returns true, meaning the message should be added, for any non-capture-moment type. For a
     * capture moment, it returns true only when the params mark a single chat, after removing the
     * latest capture-moment message.
     */
    private boolean handleCaptureMomentMessage(ActionableMessage message) {
        boolean isAction = false;

        if (ChatInteractiveType.CAPTURE_MOMENT.equals(message.interactivityType)) {
            if (message != null && message.params != null && message.params.getSingleChat()) {
                isAction = true;
                chatMessagesPresenter.removeLatestCaptureMomentMessage();
            } else {
                XLog.tag(TAG).d("handleCaptureMomentMessage: message is not single chat or params is null");
            }
        } else {
            isAction = true;
        }

        return isAction;
    }

    /**
     * 处理群聊：收到文本、语音或图片消息时，将发送者设为焦点成员
     */
    private void handleGroupFocusedMember(ChatMessage message) {
        if (MessageDirection.RECEIVED.equals(message.getDirection())
                && (MessageType.AUDIO.equals(message.getMessageType())
                || MessageType.TEXT.equals(message.getMessageType())
                || MessageType.IMAGE.equals(message.getMessageType()))) {
            // getSenderId must hold a decimal number. Long.parseLong throws NumberFormatException
            // for null or non-numeric text.
            GroupMemberFocusChangedEventResolver.post(message.getConversationId(), Long.parseLong(message.getSenderId()));
        }
    }
}
