/*
 * Routes edits to the open chat's message list through events. The static post helpers build a
 * ChatMessageUpdateEvent holding an action code and the payload that code needs. handleEvent drops
 * any event whose conversation id differs from the ChatInfoProvider's current one, then calls the
 * matching ChatMessagesPresenter method. Events that arrive before setChatInfoProvider, or while
 * the provider reports an empty conversation id, are dropped without a log entry.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

public class ChatMessageUpdateEventResolver extends EventResolver<ChatMessageUpdateEventResolver.ChatMessageUpdateEvent> {

    private static final String TAG = "ChatMessageUpdateEventResolver";
    private final ChatMessagesContract.Model chatMessagesModel;
    private final ChatMessagesPresenter chatMessagesPresenter;
    /**
     * Set after construction; its conversation id is the filter that every event is compared
     * against.
     */
    private ChatInfoProvider chatInfoProvider;

    /**
     * Carries one list edit whose actionType decides which other fields handleEvent reads. Fields
     * that neither the chosen constructor nor a setter fills keep their defaults: null, false, or
     * -1 for subActionType.
     */
    public static class ChatMessageUpdateEvent {
        /**
         * Codes are plain ints compared one by one in handleEvent, so a code outside 1 to 8 is
         * accepted and changes nothing.
         */
        public static final int ACTION_TYPE_REMOVE_CAPTURE_MOMENT = 1;
        //根据messageUniqueId移除单条消息
        public static final int ACTION_TYPE_REMOVE_ONLY_LAST_MESSAGE = 2;
        public static final int ACTION_TYPE_REMOVE_MESSAGE = 3;
        /**
         * Code 4 reads subActionType and code 5 reads interactiveType.
         */
        public static final int ACTION_TYPE_BATCH_FINISH_ACTION_BY_SUB_ACTION = 4, ACTION_TYPE_REMOVE_ACTION_MESSAGES = 5;
        /**
         * Code 6 reads interactiveMsgContent, code 7 reads interactiveType together with outfitId,
         * and code 8 reads the loading flag plus the message user id and name.
         */
        public static final int ACTION_TYPE_ADD_SYSTEM_MESSAGE = 6;
        public static final int ACTION_TYPE_REMOVE_OUTFIT_ACTION_MESSAGE = 7;
        public static final int ACTION_TYPE_UPDATE_LOADING_MESSAGE = 8;
        private int actionType;
        private String conversationId;
        private String msgUniqueId;
        /**
         * -1 marks that no sub-action was given; only the int constructor replaces it.
         */
        private int subActionType = -1;
        private ChatInteractiveType interactiveType;
        private String interactiveMsgContent;
        private Long outfitId;
        private boolean isLoadingActivated;
        private Long messageUserId;
        private String messageUserName;

        /**
         * Each constructor takes the action code and conversation id plus at most one payload
         * field; the remaining payload is added through setters before posting.
         */
        public ChatMessageUpdateEvent(int actionType, String conversationId) {
            this.actionType = actionType;
            this.conversationId = conversationId;
        }

        public ChatMessageUpdateEvent(int actionType, String conversationId, ChatInteractiveType interactiveType) {
            this.actionType = actionType;
            this.conversationId = conversationId;
            this.interactiveType = interactiveType;
        }

        public ChatMessageUpdateEvent(int actionType, String conversationId, String msgUniqueId) {
            this.actionType = actionType;
            this.conversationId = conversationId;
            this.msgUniqueId = msgUniqueId;
        }

        public ChatMessageUpdateEvent(int actionType, String conversationId, int subActionType) {
            this.actionType = actionType;
            this.conversationId = conversationId;
            this.subActionType = subActionType;
        }

        public int getActionType() {
            return actionType;
        }

        public String getConversationId() {
            return conversationId;
        }

        public String getMsgUniqueId() {
            return msgUniqueId;
        }

        public int getSubActionType() {
            return subActionType;
        }

        public ChatInteractiveType getInteractiveType() {
            return interactiveType;
        }

        public String getInteractiveMsgContent() {
            return interactiveMsgContent;
        }

        public void setInteractiveMsgContent(String interactiveMsgContent) {
            this.interactiveMsgContent = interactiveMsgContent;
        }

        public Long getOutfitId() {
            return outfitId;
        }

        public void setOutfitId(Long outfitId) {
            this.outfitId = outfitId;
        }

        public boolean isLoadingActivated() {
            return isLoadingActivated;
        }

        public void setLoadingActivated(boolean loadingActivated) {
            isLoadingActivated = loadingActivated;
        }

        public Long getMessageUserId() {
            return messageUserId;
        }

        public void setMessageUserId(Long messageUserId) {
            this.messageUserId = messageUserId;
        }

        public String getMessageUserName() {
            return messageUserName;
        }

        public void setMessageUserName(String messageUserName) {
            this.messageUserName = messageUserName;
        }
    }

    public ChatMessageUpdateEventResolver(ChatMessagesContract.Model chatMessagesModel, ChatMessagesPresenter chatMessagesPresenter) {
        this.chatMessagesModel = chatMessagesModel;
        this.chatMessagesPresenter = chatMessagesPresenter;
    }

    public void setChatInfoProvider(ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
    }

    @Override
    public void handleEvent(ChatMessageUpdateEvent chatMessageUpdateEvent) {
        // The provider check comes first, so the equals call below never runs on a missing
        // provider or an empty conversation id.
        if (chatInfoProvider == null || TextUtils.isEmpty(chatInfoProvider.getConversationId())) return;
        // A mismatch logs both ids as a warning and drops the event, so an edit meant for another
        // conversation never touches this list.
        if (!chatInfoProvider.getConversationId().equals(chatMessageUpdateEvent.getConversationId())) {
            XLog.tag(TAG).w("onReceive: message conversationId not match, model conversationId=%s | message conversationId=%s", chatInfoProvider.getConversationId(), chatMessageUpdateEvent.getConversationId());
            return;
        }
        // Exactly one branch runs per event, because each branch compares against a distinct code.
        if (ChatMessageUpdateEvent.ACTION_TYPE_REMOVE_CAPTURE_MOMENT == chatMessageUpdateEvent.getActionType()) {
            chatMessagesPresenter.removeLatestCaptureMomentMessage();
        } else if (ChatMessageUpdateEvent.ACTION_TYPE_REMOVE_ONLY_LAST_MESSAGE == chatMessageUpdateEvent.actionType) {
            chatMessagesPresenter.removeOnlyLastMessageByUniqueId(chatMessageUpdateEvent.getMsgUniqueId());
        } else if (ChatMessageUpdateEvent.ACTION_TYPE_REMOVE_MESSAGE == chatMessageUpdateEvent.getActionType()) {
            chatMessagesPresenter.removeMessageByUniqueId(chatMessageUpdateEvent.getMsgUniqueId());
        } else if (ChatMessageUpdateEvent.ACTION_TYPE_BATCH_FINISH_ACTION_BY_SUB_ACTION == chatMessageUpdateEvent.getActionType()) {
            chatMessagesPresenter.finishActionMessagesBySubActionType(chatMessageUpdateEvent.getSubActionType());
        } else if (ChatMessageUpdateEvent.ACTION_TYPE_REMOVE_ACTION_MESSAGES == chatMessageUpdateEvent.getActionType()) {
            chatMessagesPresenter.removeActionMessageByType(chatMessageUpdateEvent.getInteractiveType());
        } else if (ChatMessageUpdateEvent.ACTION_TYPE_ADD_SYSTEM_MESSAGE == chatMessageUpdateEvent.getActionType()) {
            chatMessagesPresenter.addLocalSystemMessage(chatMessageUpdateEvent.getInteractiveMsgContent());
        } else if (ChatMessageUpdateEvent.ACTION_TYPE_REMOVE_OUTFIT_ACTION_MESSAGE == chatMessageUpdateEvent.getActionType()) {
            chatMessagesPresenter.removeOutfitActionMessageById(chatMessageUpdateEvent.getInteractiveType(), chatMessageUpdateEvent.getOutfitId());
        } else if (ChatMessageUpdateEvent.ACTION_TYPE_UPDATE_LOADING_MESSAGE == chatMessageUpdateEvent.getActionType()) {
            // The message is always marked as received. String.valueOf turns the user id into
            // text, and an id that was never set becomes the string "null".
            chatMessagesPresenter.setMessageLoading(chatMessageUpdateEvent.isLoadingActivated(), MessageDirection.RECEIVED, String.valueOf(chatMessageUpdateEvent.getMessageUserId()), chatMessageUpdateEvent.getMessageUserName());
        }
    }

    /**
     * The type of the third argument picks the constructor: a String fills msgUniqueId for code 2
     * or 3, and the int overload below fills subActionType for code 4. For example,
     * postUpdate(ACTION_TYPE_REMOVE_MESSAGE, id, "m1") leads handleEvent to call
     * removeMessageByUniqueId("m1").
     */
    public static void postUpdate(int actionType, String conversationId, String msgUniqueId) {
        post(new ChatMessageUpdateEvent(actionType, conversationId, msgUniqueId));
    }

    public static void postUpdate(int actionType, String conversationId, int subActionType) {
        post(new ChatMessageUpdateEvent(actionType, conversationId, subActionType));
    }

    public static void postRemoveActionMessages(String conversationId, ChatInteractiveType interactiveType) {
        post(new ChatMessageUpdateEvent(ChatMessageUpdateEvent.ACTION_TYPE_REMOVE_ACTION_MESSAGES, conversationId, interactiveType));
    }

    /**
     * outfitId is set after construction because no constructor takes it; handleEvent passes it
     * with the interactive type to removeOutfitActionMessageById.
     */
    public static void postRemoveOutfitActionMessage(String conversationId, ChatInteractiveType interactiveType, Long outfitId) {
        ChatMessageUpdateEvent chatMessageUpdateEvent = new ChatMessageUpdateEvent(ChatMessageUpdateEvent.ACTION_TYPE_REMOVE_OUTFIT_ACTION_MESSAGE, conversationId, interactiveType);
        chatMessageUpdateEvent.setOutfitId(outfitId);
        post(chatMessageUpdateEvent);
    }

    public static void postAddSystemMessage(String conversationId, String content) {
        ChatMessageUpdateEvent chatMessageUpdateEvent = new ChatMessageUpdateEvent(ChatMessageUpdateEvent.ACTION_TYPE_ADD_SYSTEM_MESSAGE, conversationId);
        chatMessageUpdateEvent.setInteractiveMsgContent(content);
        post(chatMessageUpdateEvent);
    }

    /**
     * Copies all three loading fields onto a code-8 event before posting; handleEvent hands them
     * to setMessageLoading.
     */
    public static void postUpdateLoadingMessage(String conversationId, boolean isLoadingActivated, Long messageUserId, String messageUserName) {
        ChatMessageUpdateEvent chatMessageUpdateEvent = new ChatMessageUpdateEvent(ChatMessageUpdateEvent.ACTION_TYPE_UPDATE_LOADING_MESSAGE, conversationId);
        chatMessageUpdateEvent.setLoadingActivated(isLoadingActivated);
        chatMessageUpdateEvent.setMessageUserId(messageUserId);
        chatMessageUpdateEvent.setMessageUserName(messageUserName);
        post(chatMessageUpdateEvent);
    }
}
