/*
 * Drives the "one more action" controls on chat action cards and the quick-input chip policy,
 * while leaving every state lookup and side effect to a Host and every view change to an
 * ActionCardSurface. bindActionCard is called for each card. It hides the refresh control and
 * binds the content click. It then shows the highlight and more buttons only for the last actable
 * message with a business tag, and only when the host enables message actions. The fixed heart
 * cost of one is used in three places: the quick-input policy, the cost label on the card, and the
 * balance check made when the more button is clicked.
 */
package ai.enjoy.business.chat.onemoreaction;

import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.vo.ActionMessage;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.input.ChatQuickInputView;

/**
 * 再来一次 feature 切面。
 * 不处理登录、不处理聊天主链路；
 * 只给消息流补 quick input footer、action card UI 状态与点击行为。
 */
public class OneMoreActionFeature {

    /**
     * Single heart price used by the quick-input policy, the card label and the click-time balance
     * check.
     */
    private static final int QUICK_ACTION_HEART_COST = 1;

    private final Host host;

    public OneMoreActionFeature(Host host) {
        this.host = host;
    }

    public static int quickActionHeartCost() {
        return QUICK_ACTION_HEART_COST;
    }

    public ChatQuickInputView.QuickInputPolicy quickInputPolicy() {
        return new ChatQuickInputView.QuickInputPolicy() {
            @Override
            public int getItemCount(int baseItemCount, int quickItemCount) {
                // The chip count is the smaller of the two counts, so a base of 5 with 3 quick
                // items shows 3 chips.
                int chipCount = Math.min(baseItemCount, quickItemCount);
                return chipCount;
            }

            @Override
            public int getActionHeartCost() {
                return QUICK_ACTION_HEART_COST;
            }

            @Override
            public boolean isActionItem(int position, int baseItemCount) {
                // Returns false for every position, so no quick-input position is treated as an
                // action item.
                return false;
            }
        };
    }

    public void bindActionCard(ActionMessage actionMessage, ActionCardSurface surface) {
        if (surface == null) {
            return;
        }
        // The refresh control is hidden on every bind, whatever the message is.
        surface.setRefreshVisible(false);
        // The content click is enabled only when the message is non-null and has a business tag;
        // the listener still checks for null before opening the action input.
        boolean contentClickable = actionMessage != null && actionMessage.hasActionBizTag();
        surface.bindContentClick(contentClickable, () -> {
            if (actionMessage != null) {
                host.openActionInput();
            }
        });

        // If any of the three checks fails, the side area is hidden and no highlight or more
        // listener is bound.
        boolean actionsEnabled = host.areMessageActionsEnabled() && contentClickable && host.isLastActableMessage(actionMessage);
        if (!actionsEnabled) {
            surface.setSideAreaVisible(false);
            return;
        }

        boolean highlightVisible = host.canShowActionHighlight();
        boolean moreVisible = canShowOneMoreAction(actionMessage, host.getChatInfoProvider());
        surface.setHighlightVisible(highlightVisible);
        surface.setMoreHeartCost(quickActionHeartCost());
        surface.setMoreVisible(moreVisible);
        if (highlightVisible) {
            surface.bindHighlightClick(() -> host.showHighlightComingSoon());
        }
        if (moreVisible) {
            surface.bindMoreClick(() -> requestOneMoreAction(actionMessage));
        }
        // The side area is shown when at least one of its two buttons is visible.
        surface.setSideAreaVisible(highlightVisible || moreVisible);
    }

    private void requestOneMoreAction(ActionMessage actionMessage) {
        // The balance is read at click time, not at bind time: with a cost of 1, a count of 0
        // opens the heart store instead of sending the request.
        int heartCount = host.getHeartCount();
        int heartCost = quickActionHeartCost();
        if (heartCount < heartCost) {
            host.openHeartStoreInsufficient();
            return;
        }
        host.requestOneMoreAction(actionMessage);
    }

    private boolean canShowOneMoreAction(ActionMessage actionMessage, ChatInfoProvider provider) {
        // Only the last companion candidate message can offer one more action.
        if (actionMessage == null || provider == null || !actionMessage.isLastCompanionCandidate()) {
            return false;
        }
        // Group chats need at least two companion user ids, so a group with one companion hides
        // the button; other providers show it.
        if (provider instanceof GroupChatInfoProvider) {
            GroupChatInfoProvider groupChatInfoProvider = (GroupChatInfoProvider) provider;
            return groupChatInfoProvider.getCompanionUserIds() != null
                    && groupChatInfoProvider.getCompanionUserIds().size() >= 2;
        }
        return true;
    }

    /**
     * Supplies chat state such as the heart balance and the last actable message, and carries out
     * the navigation and requests that the card's clicks trigger.
     */
    public interface Host {
        boolean areMessageActionsEnabled();

        boolean isLastActableMessage(ChatMessage message);

        boolean canShowActionHighlight();

        int getHeartCount();

        ChatInfoProvider getChatInfoProvider();

        void openActionInput();

        void showHighlightComingSoon();

        void openHeartStoreInsufficient();

        void requestOneMoreAction(ActionMessage actionMessage);
    }

    /**
     * View contract that bindActionCard fills in; its setters and click bindings are called only
     * from there.
     */
    public interface ActionCardSurface {
        void bindContentClick(boolean clickable, Runnable listener);

        void setRefreshVisible(boolean visible);

        void setSideAreaVisible(boolean visible);

        void setHighlightVisible(boolean visible);

        void setMoreHeartCost(int heartCost);

        void setMoreVisible(boolean visible);

        void bindHighlightClick(Runnable listener);

        void bindMoreClick(Runnable listener);
    }
}
