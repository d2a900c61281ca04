/*
 * Builds refresh events for the chat's bottom action-button bar and applies them to the button
 * presenter. The static helpers create a ChatBottomButtonListRefreshEvent and pass it to
 * EventResolver.post, and handleEvent consumes events of that type. handleEvent acts only when
 * both providers are set and the event's target user matches the chat's current target user. It
 * then takes the first matching path in this order: clear free-try display for one type, refresh
 * only the rolls-eye button, or reset all buttons to NORMAL and reload the whole list. A full
 * reload can click a button by index once the load succeeds.
 */
package ai.enjoy.business.event;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainerPresenter;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonModel;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.utils.ThreadUtil;

import java.util.List;

/**
 * 聊天底部动作按钮刷新事件解析器
 */
public class ChatActionButtonRefreshEventResolver extends EventResolver<ChatActionButtonRefreshEventResolver.ChatBottomButtonListRefreshEvent> {

    /**
     * Neither useRollsEye nor clearFreeTryType is set, so handleEvent does a full reload, and
     * autoClickButtonIndex stays -1, so nothing is clicked.
     */
    public static void post(Long targetUserId) {
        EventResolver.post(new ChatBottomButtonListRefreshEvent(targetUserId));
    }

    /**
     * 刷新按钮列表并自动点击指定按钮
     */
    public static void postAndAutoClick(Long targetUserId, int autoClickButtonIndex) {
        ChatBottomButtonListRefreshEvent event = new ChatBottomButtonListRefreshEvent(targetUserId);
        // Only a value of 0 or more triggers a click after the reload succeeds. For example, 2
        // leads to onButtonClick(2), while -1 skips the click.
        event.setAutoClickButtonIndex(autoClickButtonIndex);
        EventResolver.post(event);
    }

    /**
     * A non-null useRollsEye selects the rolls-eye-only path. Passing null here falls through to a
     * full reload instead.
     */
    public static void post(Long targetUserId, Boolean useRollsEye) {
        EventResolver.post(new ChatBottomButtonListRefreshEvent(targetUserId, useRollsEye));
    }

    public static void postFromMessage(Long targetUserId, Boolean useRollsEye) {
        ChatBottomButtonListRefreshEvent event = new ChatBottomButtonListRefreshEvent(targetUserId, useRollsEye);
        // handleEvent reads this with Boolean.TRUE.equals. Events from the other helpers leave it
        // null, which counts as false.
        event.fromNewMessage = true;
        EventResolver.post(event);
    }

    /**
     * 仅清除免费次数显示（不重新请求整个列表）
     */
    public static void postClearFreeTry(Long targetUserId, ChatInteractiveType clearFreeTryType) {
        EventResolver.post(ChatBottomButtonListRefreshEvent.clearFreeTry(targetUserId, clearFreeTryType));
    }


    /**
     * Both providers can be replaced through setters and may be null. While either is null,
     * handleEvent ignores every event.
     */
    private ChatInfoProvider chatInfoProvider;
    private PlaceInfoProvider placeInfoProvider;
    private final ChatBottomButtonContainerPresenter chatBottomButtonContainerPresenter;

    public ChatActionButtonRefreshEventResolver(ChatBottomButtonContainerPresenter chatBottomButtonContainerPresenter, ChatInfoProvider chatInfoProvider, PlaceInfoProvider placeInfoProvider) {
        this.chatBottomButtonContainerPresenter = chatBottomButtonContainerPresenter;
        this.chatInfoProvider = chatInfoProvider;
        this.placeInfoProvider = placeInfoProvider;
    }

    public void setChatInfoProvider(ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
    }

    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
    }

    @Override
    public void handleEvent(final ChatBottomButtonListRefreshEvent message) {
        // Events for another user are dropped. For example, with a current target of 42, an event
        // for 7 does nothing.
        if (chatInfoProvider != null && placeInfoProvider != null
                && chatInfoProvider.targetUserId() != null && chatInfoProvider.targetUserId().equals(message.getTargetUserId())) {
            // clearFreeTryType is checked first, so an event that carries it never reaches the
            // rolls-eye or reload branches.
            if (message.clearFreeTryType != null) {
                chatBottomButtonContainerPresenter.clearFreeTryForType(message.clearFreeTryType);
            } else if (message.useRollsEye != null) {
                chatBottomButtonContainerPresenter.refreshRollsEyeButton(message.useRollsEye, Boolean.TRUE.equals(message.fromNewMessage));
            } else {
                // All buttons are reset to NORMAL before loadData starts the reload.
                chatBottomButtonContainerPresenter.updateAllStates(IconButtonState.NORMAL, false, true);
                chatBottomButtonContainerPresenter.loadData(placeInfoProvider, chatInfoProvider, new DataCallback<List<ChatBottomButtonModel>>() {
                    @Override
                    public void onSuccess(List<ChatBottomButtonModel> data) {
                        // The index is checked only in onSuccess, so a failed load never
                        // auto-clicks.
                        if (message.getAutoClickButtonIndex() >= 0) {
                            // The click is posted to the main thread rather than run inline in the
                            // data callback.
                            ThreadUtil.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatBottomButtonContainerPresenter.onButtonClick(message.getAutoClickButtonIndex());
                                }
                            });
                        }
                    }

                    // Errors are ignored: the buttons keep the NORMAL state set before loading,
                    // and no click happens.
                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }
        }
    }

    /**
     * Only targetUserId is final. The other fields are set after construction by the helpers or
     * the factory, and their null or -1 values select the full-reload path.
     */
    public static class ChatBottomButtonListRefreshEvent {
        private final Long targetUserId;
        private Boolean useRollsEye;
        private Boolean fromNewMessage;

        /** 需要清除免费次数显示的动作类型（非 null 时仅清除该类型免费次数，不重新请求列表） */
        private ChatInteractiveType clearFreeTryType;

        /** 自动选择的按钮索引（-1 表示不自动选择） */
        private int autoClickButtonIndex = -1;

        public ChatBottomButtonListRefreshEvent(Long targetUserId) {
            this.targetUserId = targetUserId;
        }

        public ChatBottomButtonListRefreshEvent(Long targetUserId, Boolean useRollsEye) {
            this.targetUserId = targetUserId;
            this.useRollsEye = useRollsEye;
        }

        /**
         * This factory is private, so clearFreeTryType is set only through postClearFreeTry. It
         * does not set useRollsEye.
         */
        private static ChatBottomButtonListRefreshEvent clearFreeTry(Long targetUserId, ChatInteractiveType clearFreeTryType) {
            ChatBottomButtonListRefreshEvent event = new ChatBottomButtonListRefreshEvent(targetUserId);
            event.clearFreeTryType = clearFreeTryType;
            return event;
        }

        public Long getTargetUserId() {
            return targetUserId;
        }

        public int getAutoClickButtonIndex() {
            return autoClickButtonIndex;
        }

        public void setAutoClickButtonIndex(int autoClickButtonIndex) {
            this.autoClickButtonIndex = autoClickButtonIndex;
        }
    }
}
