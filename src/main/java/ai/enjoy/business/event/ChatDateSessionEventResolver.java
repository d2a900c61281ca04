/*
 * Passes date-session start and leave requests to one Listener. postStarted and postLeave build a
 * ChatDateSessionEvent tagged with an action code, and handleEvent dispatches on that code to the
 * matching Listener method. No conversation or user filtering happens here, so the listener must
 * check getConversationId or getTargetUserId itself.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;

public class ChatDateSessionEventResolver extends EventResolver<ChatDateSessionEventResolver.ChatDateSessionEvent> {
    /**
     * Action codes stay internal. Because the event constructor is private, events carry only
     * these two values.
     */
    private static final int ACTION_STARTED = 1;
    private static final int ACTION_LEAVE = 2;

    private final Listener listener;

    public static void postStarted(String conversationId, Long targetUserId, UserStartInteractivityRespVO result, int costHeart, boolean freeTry, ChatInteractiveType interactivityType) {
        // Start events always set fromBreakUp to false.
        EventResolver.post(new ChatDateSessionEvent(ACTION_STARTED, conversationId, targetUserId, result, costHeart, freeTry, false, interactivityType));
    }

    public static void postLeave(String conversationId, Long targetUserId, boolean fromBreakUp) {
        // Leave events carry no start result, a cost of 0, freeTry false and a null interactivity
        // type. Only fromBreakUp tells leave events apart.
        EventResolver.post(new ChatDateSessionEvent(ACTION_LEAVE, conversationId, targetUserId, null, 0, false, fromBreakUp, null));
    }

    public ChatDateSessionEventResolver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void handleEvent(ChatDateSessionEvent message) {
        // An event is dropped if the listener or the event is null. Any action other than the two
        // codes would also fall through silently.
        if (listener == null || message == null) return;
        if (message.action == ACTION_STARTED) {
            listener.onDateSessionStarted(message);
        } else if (message.action == ACTION_LEAVE) {
            listener.onDateSessionLeaveRequested(message);
        }
    }

    public interface Listener {
        void onDateSessionStarted(ChatDateSessionEvent event);

        void onDateSessionLeaveRequested(ChatDateSessionEvent event);
    }

    /**
     * Immutable value object. Which getters are meaningful depends on the action, because leave
     * events leave result and interactivityType null.
     */
    public static class ChatDateSessionEvent {
        private final int action;
        private final String conversationId;
        private final Long targetUserId;
        private final UserStartInteractivityRespVO result;
        private final int costHeart;
        private final boolean freeTry;
        private final boolean fromBreakUp;
        private final ChatInteractiveType interactivityType;

        private ChatDateSessionEvent(int action, String conversationId, Long targetUserId,
                                     UserStartInteractivityRespVO result, int costHeart, boolean freeTry,
                                     boolean fromBreakUp, ChatInteractiveType interactivityType) {
            this.action = action;
            this.conversationId = conversationId;
            this.targetUserId = targetUserId;
            this.result = result;
            this.costHeart = costHeart;
            this.freeTry = freeTry;
            this.fromBreakUp = fromBreakUp;
            this.interactivityType = interactivityType;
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

        public boolean isFromBreakUp() {
            return fromBreakUp;
        }

        public ChatInteractiveType getInteractivityType() {
            return interactivityType;
        }
    }
}
