/*
 * Adapts PlacePrivateChatController to the DatingChatSurface interface used by the dating flow.
 * Most methods forward straight to the controller; the added logic is the animated hiding and
 * restoring of chat views. hideChatUiForDateStart overlays, animates the chat area away and then
 * tears down chat state; the leave-dialog pair fades the masked container, bottom area and
 * character card to alpha 0 and back to 1; hideChatArea puts their alpha back to 1 once the
 * controller has hidden the chat. Views are fetched from the controller on every call rather than
 * cached, so the controller is the only shared state.
 */
package ai.enjoy.business.chat.privatechat;

import ai.enjoy.business.chat.privatechat.dating.DatingChatSurface;
import ai.enjoy.business.chat.widget.ChatAreaAnimator;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;
import ai.enjoy.business.event.ChatMessageNotificationEventResolver;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.ThreadUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

class PrivateDatingChatAdapter implements DatingChatSurface {

    /**
     * Used both as the fade duration and as the delay before the completion runs, which keeps the
     * two aligned.
     */
    private static final long IOS_CHAT_HIDE_DURATION_MS = 500L;

    private final PlacePrivateChatController controller;

    PrivateDatingChatAdapter(PlacePrivateChatController controller) {
        this.controller = controller;
    }

    @Override
    public Activity getActivity() {
        return controller.getHostActivity();
    }

    @Override
    public RelativeLayout getChatArea() {
        return controller.getChatArea();
    }

    @Override
    public ChatInfoProvider getChatInfoProvider() {
        return controller.getChatInfoProvider();
    }

    @Override
    public PrivateChatInfoProvider getPrivateChatInfoProvider() {
        return controller.getPrivateChatInfoProvider();
    }

    @Override
    public void setPrivateChatInfoProvider(PrivateChatInfoProvider chatInfoProvider) {
        controller.setPrivateChatInfoProvider(chatInfoProvider);
    }

    @Override
    public PlaceInfoProvider getCurrentPlaceInfoProvider() {
        return controller.getPlaceInfoProvider();
    }

    @Override
    public void setActivePlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        controller.setActivePlaceInfoProvider(placeInfoProvider);
    }

    @Override
    public void setNotificationMessageHandler(ChatMessageNotificationEventResolver.NotificationMessageHandler handler) {
        ChatMessagesContract.Presenter presenter = controller.getChatMessagesPresenter();
        // The handler is only forwarded to a ChatMessagesPresenter; any other presenter, or none,
        // makes this call a no-op.
        if (presenter instanceof ChatMessagesPresenter) {
            ((ChatMessagesPresenter) presenter).setNotificationMessageHandler(handler);
        }
    }

    @Override
    public void hideChatUiForDateStart(Runnable completion) {
        // When the views are missing or the chat area is not visible, nothing is animated and
        // completion runs at once; completion is invoked without a null check, so it must be
        // non-null.
        if (controller.getChatArea() == null || controller.getChatBottomArea() == null || controller.getChatArea().getVisibility() != View.VISIBLE) {
            completion.run();
            return;
        }
        // Overlays, menus and the countdown are hidden or cancelled before the hide animation
        // starts.
        if (controller.getRealitySocialChatController() != null) {
            controller.getRealitySocialChatController().hideRealityChatBottomCover();
        }
        controller.hideStatusDashboard();
        controller.hideExpandableMenu();
        controller.hideCurrencyTopView();
        controller.cancelCountdown();
        if (controller.getGiftAnimationHelper() != null) {
            controller.getGiftAnimationHelper().resetHitCount();
        }
        ChatAreaAnimator.hideChatArea(controller.getChatBottomArea(), controller.getMaskedContainer(), controller.getChatCharacterCardView(), controller.getChatBottomBg(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The area is set GONE only after the animation ends, then lists, buttons, story
                // state and the chatting status are reset; completion runs last so the caller sees
                // fully torn-down UI.
                controller.getChatArea().setVisibility(View.GONE);
                controller.deactiveChatMessageList();
                controller.deactiveChatButtonContainer();
                controller.resetChatStoryHelper();
                LiveInfoUpdater.getInstance().resetChatting();
                controller.refreshPersonalInfoView(false, null);
                controller.refreshInputArea(false);
                completion.run();
            }
        });
    }

    @Override
    public void showDateChatArea(UserCompanionVO userCompanionVO, Long groupId, Runnable onDateChatAreaReady) {
        // The controller receives onDateChatAreaReady and decides when to run it.
        controller.showChatAreaData(userCompanionVO, null, null, groupId, false, onDateChatAreaReady);
    }

    @Override
    public void hideDateChatUiForLeaveDialog(Runnable completion) {
        // Only the chat area is checked here; the individual views are null-checked inside the
        // fade helper.
        if (controller.getChatArea() == null || controller.getChatArea().getVisibility() != View.VISIBLE) {
            completion.run();
            return;
        }
        // Fade out the chat UI; completion runs once the fade has finished.
        animateDateLeaveDialogViews(0f, completion);
    }

    @Override
    public void showDateChatUiAfterLeaveCancel() {
        if (controller.getChatArea() == null) {
            return;
        }
        // Fades back to fully opaque with no completion to wait for.
        animateDateLeaveDialogViews(1f, null);
    }

    @Override
    public void hideChatArea(Runnable afterHidden) {
        controller.hideChatArea(() -> {
            // Restores alpha after the controller hides the chat, so views faded by the leave
            // dialog are opaque when shown again.
            resetDateLeaveDialogViewsAlpha();
            if (afterHidden != null) {
                afterHidden.run();
            }
        });
    }

    /**
     * Each view's running animation is cancelled first so a fade-in and fade-out cannot fight.
     * Completion is posted after the same duration rather than tied to an animator listener; with
     * all three views hiding, each goes to 0 over 500 ms and completion runs about 500 ms later.
     * If every view is null, completion runs immediately; a null completion is simply skipped.
     */
    private void animateDateLeaveDialogViews(float alpha, Runnable completion) {
        View[] views = dateLeaveDialogViews();
        boolean hasView = false;
        for (View view : views) {
            if (view == null) {
                continue;
            }
            hasView = true;
            view.animate().cancel();
            view.animate().alpha(alpha).setDuration(IOS_CHAT_HIDE_DURATION_MS).start();
        }
        if (completion == null) {
            return;
        }
        if (!hasView) {
            completion.run();
            return;
        }
        ThreadUtil.postDelayed(completion, IOS_CHAT_HIDE_DURATION_MS);
    }

    private void resetDateLeaveDialogViewsAlpha() {
        for (View view : dateLeaveDialogViews()) {
            if (view == null) {
                continue;
            }
            // Cancelling first stops an in-flight fade from overwriting the alpha of 1 set next.
            view.animate().cancel();
            view.setAlpha(1f);
        }
    }

    private View[] dateLeaveDialogViews() {
        // A new array each call reflects the controller's current views; any entry may be null.
        return new View[]{
                controller.getMaskedContainer(),
                controller.getChatBottomArea(),
                controller.getChatCharacterCardView()
        };
    }
}
