/*
 * Passes the start of a makeout session to one Listener. postStarted is the only way to build the
 * event because its constructor is private, and handleEvent forwards every non-null event
 * unchanged. There is no filtering by conversation or target user, so the listener must compare
 * getConversationId or getTargetUserId itself.
 */
package ai.enjoy.business.event;

import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;

public class ChatMakeoutSessionEventResolver extends EventResolver<ChatMakeoutSessionEventResolver.ChatMakeoutSessionEvent> {
    private final Listener listener;

    public static void postStarted(String conversationId, Long targetUserId, UserStartInteractivityRespVO result, int costHeart, boolean freeTry) {
        EventResolver.post(new ChatMakeoutSessionEvent(conversationId, targetUserId, result, costHeart, freeTry));
    }

    public ChatMakeoutSessionEventResolver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void handleEvent(ChatMakeoutSessionEvent message) {
        // The event is dropped only if the listener or the event is null.
        if (listener != null && message != null) {
            listener.onMakeoutSessionStarted(message);
        }
    }

    public interface Listener {
        void onMakeoutSessionStarted(ChatMakeoutSessionEvent event);
    }

    /**
     * Immutable payload. costHeart and freeTry are stored as given, with no check that they agree.
     */
    public static class ChatMakeoutSessionEvent {
        private final String conversationId;
        private final Long targetUserId;
        private final UserStartInteractivityRespVO result;
        private final int costHeart;
        private final boolean freeTry;

        private ChatMakeoutSessionEvent(String conversationId, Long targetUserId, UserStartInteractivityRespVO result, int costHeart, boolean freeTry) {
            this.conversationId = conversationId;
            this.targetUserId = targetUserId;
            this.result = result;
            this.costHeart = costHeart;
            this.freeTry = freeTry;
        }

        public String getConversationId() {
            return conversationId;
        }

        public Long getTargetUserId() {
            return targetUserId;
        }

        public UserStartInteractivityRespVO getResult() {
            return result;
        }

        public int getCostHeart() {
            return costHeart;
        }

        public boolean isFreeTry() {
            return freeTry;
        }
    }
}
