/*
 * Shows a house-build success dialog when a matching interactivity event arrives while a request
 * is pending. A caller first stores the pending interactive type, interactivity id and params with
 * setPendingRequestParams. handleEvent fires the dialog only if the event's type is one of four
 * values and both the pending type and id are set. Handling an event does not clear the pending
 * values, so another matching event shows the dialog again unless cleanPendingRequestParams is
 * called.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;

import java.util.Map;

public class ChatLiveTogetherHouseBuildEventResolver extends EventResolver<ChatLiveTogetherHouseBuildEventResolver.LiveTogetherHouseBuildEvent> {
    public static void post(Long companionUserId, InteractivityTypeEnum interactivityType) {
        EventResolver.post(new LiveTogetherHouseBuildEvent(companionUserId, interactivityType));
    }

    /**
     * The three pending fields are shared state between setPendingRequestParams,
     * cleanPendingRequestParams and handleEvent. Only type and id gate the dialog, and params may
     * be null.
     */
    private ChatInteractiveType pendingInteractiveType;
    private Long pendingUserInteractivityId;
    private Map<String, Object> pendingParams;
    private ChatMessagesContract.Presenter chatMessagePresenter;

    public ChatLiveTogetherHouseBuildEventResolver(ChatMessagesContract.Presenter chatMessagePresenter) {
        this.chatMessagePresenter = chatMessagePresenter;
    }

    public void setPendingRequestParams(ChatInteractiveType pendingInteractiveType, Long pendingUserInteractivityId, Map<String, Object> pendingParams) {
        this.pendingInteractiveType = pendingInteractiveType;
        this.pendingUserInteractivityId = pendingUserInteractivityId;
        this.pendingParams = pendingParams;
    }

    /**
     * After this call, handleEvent ignores all events until new pending params are set.
     */
    public void cleanPendingRequestParams() {
        pendingInteractiveType = null;
        pendingUserInteractivityId = null;
        pendingParams = null;
    }

    @Override
    public void handleEvent(final LiveTogetherHouseBuildEvent message) {
        // The event must be MOVE_IN, Marry, TAKE_VOW or Everbind, and both a pending type and id
        // must be present. For example, a MOVE_IN event with no pending id does nothing.
        if ((InteractivityTypeEnum.MOVE_IN.equals(message.getInteractivityType()) || InteractivityTypeEnum.Marry.equals(message.getInteractivityType()) || InteractivityTypeEnum.TAKE_VOW.equals(message.getInteractivityType()) || InteractivityTypeEnum.Everbind.equals(message.getInteractivityType()))
                && pendingInteractiveType != null && pendingUserInteractivityId != null) {
            // The dialog uses the stored pending values, not the event's companionUserId or type.
            chatMessagePresenter.showHouseBuildSuccessDialog(pendingInteractiveType, pendingUserInteractivityId, pendingParams);
        }
    }

    public static class LiveTogetherHouseBuildEvent {
        private final Long companionUserId;
        private final InteractivityTypeEnum interactivityType;

        public LiveTogetherHouseBuildEvent(Long companionUserId, InteractivityTypeEnum interactivityType) {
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
