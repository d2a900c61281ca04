/*
 * Re-runs a relationship interactivity that the user started earlier, once its stage is unlocked.
 * The chat screen stores the pending request and the conversation id through the setters. When an
 * unlock event arrives for the same companion and the same interactivity type, and that type is
 * one of the listed relationship milestones, handleEvent posts a ChatDoInteractiveEventResolver
 * request built from the stored request. Nothing is retried if the request was not set before the
 * event arrives.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;

public class ChatUnlockStageEventResolver extends EventResolver<ChatUnlockStageEventResolver.UnlockStageEvent> {



    /**
     * 待重试的互动请求缓存
     */
    private UserStartInteractivityReqVO pendingRetryRequest;


    /**
     * 会话ID
     */
    private String conversationId;

    public static void post(Long companionUserId, InteractivityTypeEnum interactivityType) {
        EventResolver.post(new UnlockStageEvent(companionUserId, interactivityType));
    }


    public void setPendingRetryRequest(UserStartInteractivityReqVO pendingRetryRequest) {
        this.pendingRetryRequest = pendingRetryRequest;
    }


    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void handleEvent(UnlockStageEvent event) {

        // Example: with a pending request for companion 10 and FIRST_KISS, an event (10,
        // FIRST_KISS) passes, while (10, LONG_HUG) or (11, FIRST_KISS) does nothing.
        if (pendingRetryRequest!=null && event.getCompanionUserId() != null
                && event.getCompanionUserId().equals(pendingRetryRequest.getCompanionUserId())
                && pendingRetryRequest.getInteractivityType().equals(event.getInteractivityType())){
            // Of the matching events, only these nine types trigger a retry; any other matching
            // type is ignored.
            if (InteractivityTypeEnum.FIRST_KISS.equals(event.getInteractivityType())
                    ||InteractivityTypeEnum.LONG_HUG.equals(event.getInteractivityType())
                    ||InteractivityTypeEnum.CROSS_LINE.equals(event.getInteractivityType())
                    ||InteractivityTypeEnum.GO_STEADY.equals(event.getInteractivityType())
                    ||InteractivityTypeEnum.PINKY_PACT.equals(event.getInteractivityType())
                    ||InteractivityTypeEnum.MOVE_IN.equals(event.getInteractivityType())
                    ||InteractivityTypeEnum.Marry.equals(event.getInteractivityType())
                    ||InteractivityTypeEnum.TAKE_VOW.equals(event.getInteractivityType())
                    ||InteractivityTypeEnum.Everbind.equals(event.getInteractivityType())){

                // The stored request's server type key is mapped back to a chat interactive type.
                // true and 0 are passed as fixed arguments, while the free-try and romance-line
                // flags are copied from the stored request.
                ChatDoInteractiveEventResolver.postWithRelationLine(ChatInteractiveType
                                .fromServerKey(pendingRetryRequest.getInteractivityType().getType()),
                        pendingRetryRequest.getCompanionUserId(),
                        conversationId,
                        true,
                        pendingRetryRequest.getFreeTry(),
                        0,
                        pendingRetryRequest.isRomanceLine());
            }
        }
    }

    /**
     * Payload whose two fields are compared one by one against the pending request.
     */
    public static class UnlockStageEvent {

        private final Long companionUserId;

        private final InteractivityTypeEnum interactivityType;

        public UnlockStageEvent(Long companionUserId, InteractivityTypeEnum interactivityType) {
            this.companionUserId = companionUserId;
            this.interactivityType = interactivityType;
        }

        public Long getCompanionUserId() {
            return companionUserId;
        }

        public InteractivityTypeEnum getInteractivityType() {
            return interactivityType;
        }
    }
}
