/*
 * Drives a chat page's autopilot state. It switches the user's own autopilot on or off through the
 * group-autopilot API, puts a paid switch-on behind a balance check or a purchase dialog, and
 * shows the result on the optional status dashboard, bottom buttons and fake input view. An idle
 * timer runs only for private chats with a normal user and a positive group id. When it times out,
 * it either turns on free autopilot without asking or runs a hide-chat-area callback. A polling
 * manager, bound through bindPaidAutopilot, reports the paid rounds left and triggers an automatic
 * switch-off when they run out. Every switch ends in doUpdateGroupAutopilot, which sets the view
 * flags, broadcasts for normal users and starts or stops polling.
 */
package ai.enjoy.business.chat.autopilot;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer;
import ai.enjoy.business.chat.widget.input.ChatFakeInputView;
import ai.enjoy.business.chat.widget.statusdashboard.StatusDashboardView;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.AutopilotLimitResVO;
import ai.enjoy.net.api.user.PurchaseAutopilotLimitResVO;
import ai.enjoy.net.api.user.UpdateGroupAutopilotReqVO;
import ai.enjoy.net.api.user.UpdateGroupAutopilotVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.CurrencyTextDialog;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class AutopilotController {
    /**
     * Created lazily by ensureSocialChatIdleTimerCreated and set back to null by release, so every
     * forwarding method checks for null and does nothing before the first watch or after release.
     */
    private SocialChatIdleAutopilotTimer socialChatIdleAutopilotTimer;
    /**
     * Provider captured by the latest start call. It is cleared together with the activity
     * reference by stopSocialChatIdleAutopilotWatch and is read first when the idle timeout fires.
     */
    private ChatInfoProvider idleWatchChatInfoProvider;
    /** {@link #startSocialChatIdleAutopilotWatch} 传入的 Activity，闲置超时静默开启托管时使用 */
    private WeakReference<Activity> idleWatchActivityRef;
    /** 真人闲置且未开启托管时的收起聊天区域回调 */
    private Runnable idleHideChatAreaAction;
    /** 静默开启自己托管成功后执行的回调 */
    private Runnable idleActiveFakeInputAction;
    /**
     * One instance for the controller's lifetime. It is bound in bindPaidAutopilot, started only
     * after a paid switch-on succeeds, and stopped on any switch-off request.
     */
    private final PaidAutopilotPollingManager paidAutopilotPollingManager = new PaidAutopilotPollingManager();
    private ChatFakeInputView fakeInputView;
    private ChatBottomButtonContainer bottomButtonContainer;
    /** 状态条（托管余次 / 在线 / Paid）；无该 UI 的页可不设置 */
    private StatusDashboardView statusDashboard;
    private PlaceInfoProvider placeInfoProvider;
    /**
     * Provider from bindPaidAutopilot; used for the switch-off when rounds run out, and as the
     * fallback when the idle timeout fires.
     */
    private ChatInfoProvider chatInfoProvider;
    public void setStatusDashboard(StatusDashboardView statusDashboard) {
        this.statusDashboard = statusDashboard;
    }
    public void setBottomButtonContainer(ChatBottomButtonContainer container) {
        this.bottomButtonContainer = container;
    }
    public void setFakeInputView(ChatFakeInputView fakeView) {
        this.fakeInputView = fakeView;
    }

    /**
     * idleHideChatArea runs on idle timeout when the cached user info does not have autopilot set
     * to true; idleActiveFakeInput runs only after the silent switch-on request succeeds.
     */
    public void setSocialIdleUiCallbacks(Runnable idleHideChatArea, Runnable idleActiveFakeInput) {
        this.idleHideChatAreaAction = idleHideChatArea;
        this.idleActiveFakeInputAction = idleActiveFakeInput;
    }

    /**
     * The listener is registered once with the instance, so repeated watches reuse the same timer
     * and listener.
     */
    private void ensureSocialChatIdleTimerCreated() {
        if (socialChatIdleAutopilotTimer == null) {
            socialChatIdleAutopilotTimer = new SocialChatIdleAutopilotTimer();
            socialChatIdleAutopilotTimer.setListener(this::onSocialChatIdleTimeoutForAutopilot);
        }
    }

    /** 开始闲置计时（仅真人私聊且有有效 groupId 时生效） */
    public void startSocialChatIdleAutopilotWatch(Activity activity, ChatInfoProvider chatInfoProvider) {
        // Provider and activity are stored before the checks; any failed check below calls stop,
        // which clears them again and halts the timer. Example: a private chat whose groupId is 0
        // stops the watch instead of starting it.
        ensureSocialChatIdleTimerCreated();
        idleWatchChatInfoProvider = chatInfoProvider;
        idleWatchActivityRef = activity != null ? new WeakReference<>(activity) : null;
        if (activity == null || activity.isFinishing() || chatInfoProvider == null) {
            stopSocialChatIdleAutopilotWatch();
            return;
        }
        if (!(chatInfoProvider instanceof PrivateChatInfoProvider)) {
            stopSocialChatIdleAutopilotWatch();
            return;
        }
        PrivateChatInfoProvider ppi = (PrivateChatInfoProvider) chatInfoProvider;
        if (!UserTypeEnum.NORMAL.equals(ppi.targetUserType())) {
            stopSocialChatIdleAutopilotWatch();
            return;
        }
        Long groupId = ppi.getGroupId();
        if (groupId == null || groupId <= 0) {
            stopSocialChatIdleAutopilotWatch();
            return;
        }
        // Only reached for a live activity and a private provider with a NORMAL target and groupId
        // > 0.
        socialChatIdleAutopilotTimer.start(activity, groupId);
    }

    /** 停止闲置计时并清空监听对象 */
    public void stopSocialChatIdleAutopilotWatch() {
        // Fields are cleared even when no timer exists, so a later timeout finds no activity and
        // returns early.
        if (socialChatIdleAutopilotTimer != null) {
            socialChatIdleAutopilotTimer.stop();
        }
        idleWatchChatInfoProvider = null;
        idleWatchActivityRef = null;
    }

    public void notifySocialIdleSelfKeyboardVisible(boolean visible) {
        // Forwarded as is; a no-op when no timer exists yet.
        if (socialChatIdleAutopilotTimer != null) {
            socialChatIdleAutopilotTimer.notifySelfKeyboardVisible(visible);
        }
    }

    /** 自身社交托管关闭后通知计时器 */
    public void notifySocialIdleOwnAutopilotTurnedOff() {
        if (socialChatIdleAutopilotTimer != null) {
            socialChatIdleAutopilotTimer.onOwnSocialAutopilotTurnedOff();
        }
    }

    /**
     * 重置闲置计时。
     */
    public void resetSocialChatIdleClock() {
        if (socialChatIdleAutopilotTimer != null) {
            socialChatIdleAutopilotTimer.resetIdleClock();
        }
    }

    private void onSocialChatIdleTimeoutForAutopilot() {
        // Prefers the watch provider and falls back to the one given to bindPaidAutopilot.
        ChatInfoProvider provider = idleWatchChatInfoProvider;
        if (provider == null) {
            provider = chatInfoProvider;
        }
        Activity activity = idleWatchActivityRef != null ? idleWatchActivityRef.get() : null;
        // The activity is reachable only through the weak reference, so a collected or finishing
        // activity ends the handling.
        if (!(provider instanceof PrivateChatInfoProvider) || activity == null || activity.isFinishing()) {
            return;
        }
        PrivateChatInfoProvider ppi = (PrivateChatInfoProvider) provider;
        if (!UserTypeEnum.NORMAL.equals(ppi.targetUserType())) {
            return;
        }
        // Nothing to do when either side already has autopilot on.
        if (ppi.getOwnAutopilot() || ppi.getOtherAutopilot()) {
            return;
        }
        UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        // Boolean.TRUE.equals treats a null flag as false, which leads to the hide-chat-area
        // branch.
        if (userInfo != null && Boolean.TRUE.equals(userInfo.getAutopilot())) {
            if (socialChatIdleAutopilotTimer != null) {
                // Further timeouts are suppressed while the request runs; only the error path
                // lifts this.
                socialChatIdleAutopilotTimer.setIdleTimeoutSuppressed(true);
            }
            // getOtherAutopilot was just checked to be false, so isPaid is false here. This takes
            // the free path straight to doUpdateGroupAutopilot without any payment dialog.
            updateRealityChatAutopilot(
                activity,
                true,
                ppi.getOtherAutopilot(),
                ppi.getGroupId(),
                ppi.getSessionId(),
                new DataCallback<UpdateGroupAutopilotVO>() {
                    @Override
                    public void onSuccess(UpdateGroupAutopilotVO result) {
                        // Provider flags are updated here; the view flags were already set inside
                        // doUpdateGroupAutopilot before this callback runs.
                        ppi.setOwnAutopilot(true);
                        ppi.setOwnPaidAutopilot(ppi.getOtherAutopilot());
                        Runnable act = idleActiveFakeInputAction;
                        if (act != null) {
                            act.run();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // On failure the watch returns to normal: timeouts are allowed again and
                        // the idle clock restarts.
                        if (socialChatIdleAutopilotTimer != null) {
                            socialChatIdleAutopilotTimer.setIdleTimeoutSuppressed(false);
                            socialChatIdleAutopilotTimer.resetIdleClock();
                        }
                    }
                }
            );
        } else if (idleHideChatAreaAction != null) {
            idleHideChatAreaAction.run();
        }
    }

    /**
     * Both providers are kept for later exhaustion handling. The handler sends exhaustion to an
     * automatic switch-off and each count update to the dashboard balance.
     */
    public void bindPaidAutopilot(PlaceInfoProvider placeProvider, ChatInfoProvider chatProvider) {
        this.placeInfoProvider = placeProvider;
        this.chatInfoProvider = chatProvider;
        paidAutopilotPollingManager.bind(placeProvider, chatProvider);
        paidAutopilotPollingManager.setDepletionHandler(new PaidAutopilotPollingManager.DepletionHandler() {
            @Override
            public void onPaidAutopilotRoundsExhausted() {
                handlePaidAutopilotRoundsExhausted();
            }

            @Override
            public void onCountLeft(int countLeft) {
                if (statusDashboard != null) {
                    statusDashboard.setAutopilotBalance(countLeft);
                }
            }
        });
    }

    /**
     * The timer is released and nulled so a later start creates a fresh one; the view references
     * and idle callbacks are left as they are.
     */
    public void release() {
        stopSocialChatIdleAutopilotWatch();
        if (socialChatIdleAutopilotTimer != null) {
            socialChatIdleAutopilotTimer.release();
            socialChatIdleAutopilotTimer = null;
        }
        paidAutopilotPollingManager.release();
        placeInfoProvider = null;
        chatInfoProvider = null;
    }

    /**
     * Uses the current foreground activity, not a stored one, and does nothing without an activity
     * or a bound provider.
     */
    private void handlePaidAutopilotRoundsExhausted() {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || chatInfoProvider == null) return;
        // The isPaid value passed here is ignored because isOpen is false, so both branches stop
        // polling and send a free switch-off.
        if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
            updateRealityChatAutopilot(
                activity,
                false,
                chatInfoProvider.getOtherAutopilot(),
                chatInfoProvider.getGroupId(),
                chatInfoProvider.getSessionId(),
                new DataCallback<UpdateGroupAutopilotVO>() {
                    @Override
                    public void onSuccess(UpdateGroupAutopilotVO result) {
                        // Provider flags are cleared whether the request succeeds or fails.
                        clearOwnAutopilotFlags();
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        clearOwnAutopilotFlags();
                    }
                }
            );
        } else {
            updateCompanionChatAutopilot(
                activity,
                false,
                chatInfoProvider.getSessionId(),
                new DataCallback<UpdateGroupAutopilotVO>() {
                    @Override
                    public void onSuccess(UpdateGroupAutopilotVO result) {
                        clearOwnAutopilotFlags();
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        clearOwnAutopilotFlags();
                    }
                }
            );
        }
    }

    /**
     * Touches only PrivateChatInfoProvider data; the views change only through
     * doUpdateGroupAutopilot on success.
     */
    private void clearOwnAutopilotFlags() {
        if (chatInfoProvider instanceof PrivateChatInfoProvider) {
            ((PrivateChatInfoProvider) chatInfoProvider).setOwnPaidAutopilot(false);
            ((PrivateChatInfoProvider) chatInfoProvider).setOwnAutopilot(false);
        }
    }

    private boolean canRunPaidAutopilotPolling() {
        return paidAutopilotPollingManager.canStart();
    }

    /**
     * Turning a companion chat's autopilot on always goes through the paid limit check. Turning it
     * off stops polling first, then sends a free request with no group id.
     */
    public void updateCompanionChatAutopilot(Activity activity, boolean open, String sessionId, final DataCallback<UpdateGroupAutopilotVO> callback) {
        if (!open) {
            paidAutopilotPollingManager.stop();
        }
        if (open) {
            checkPaidAutopilotLimit(activity, UserTypeEnum.COMPANION, open, null, sessionId, callback);
        } else {
            doUpdateGroupAutopilot(UserTypeEnum.COMPANION, open, false, null, sessionId, null, callback);
        }
    }

    /**
     * Only a paid switch-on runs the limit check; a free switch-on or any switch-off goes straight
     * to the request with paid=false. Example: isOpen=false with isPaid=true stops polling and
     * sends open=false, paid=false.
     */
    public void updateRealityChatAutopilot(Activity activity, boolean isOpen,  boolean isPaid, Long groupId, String sessionId, final DataCallback<UpdateGroupAutopilotVO> callback) {
        if (!isOpen) {
            paidAutopilotPollingManager.stop();
        }
        if (isPaid && isOpen) {
            checkPaidAutopilotLimit(activity, UserTypeEnum.NORMAL, isOpen, groupId, sessionId, callback);
        } else {
            doUpdateGroupAutopilot(UserTypeEnum.NORMAL, isOpen, false, groupId, sessionId, null, callback);
        }
    }

    /**
     * Common path for every switch. limitCount is the balance shown after success, and free calls
     * pass null. Loading is shown on the current foreground activity, not on an activity from the
     * caller.
     */
    private void doUpdateGroupAutopilot(UserTypeEnum userTypeEnum, boolean open, boolean paid, Long groupId, String sessionId, Integer limitCount, final DataCallback<UpdateGroupAutopilotVO> callback) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        GlobalLoadingHelper.showLoading(activity, true);
        UpdateGroupAutopilotReqVO reqVO = new UpdateGroupAutopilotReqVO();
        reqVO.setOpen(open);
        reqVO.setGroupId(groupId);
        reqVO.setSessionId(sessionId);
        reqVO.setPaid(paid);
        updateGroupAutopilotRequest(reqVO, new DataCallback<UpdateGroupAutopilotVO>() {
            @Override
            public void onSuccess(UpdateGroupAutopilotVO result) {
                GlobalLoadingHelper.hideLoading();
                if (statusDashboard != null) {
                    statusDashboard.setAutopilotBalance(limitCount);
                }
                setOwnAutopilot(open);
                // updatePolling is false, so polling is decided once below from open and paid
                // together.
                setOwnPaidAutopilot(paid, false);
                if (UserTypeEnum.NORMAL.equals(userTypeEnum)) {
                    // 真人交友聊天，广播托管状态消息
                    RealitySocialChatController.broadcastAutopilotMessage(groupId, open);
                }
                // Example: open=true, paid=true and canStart true starts polling; open=false or
                // paid=false stops it.
                if (open && paid && canRunPaidAutopilotPolling()) {
                    paidAutopilotPollingManager.start();
                } else {
                    paidAutopilotPollingManager.stop();
                }
                // The caller's callback runs last, after views, broadcast and polling are updated.
                if (callback != null) callback.onSuccess(result);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                // Loading is hidden on both outcomes, so the overlay does not stay up after a
                // reply.
                GlobalLoadingHelper.hideLoading();
                if (callback != null) callback.onError(errorCode, errorMessage);
            }
        });
    }

    private void updateGroupAutopilotRequest(UpdateGroupAutopilotReqVO updateGroupAutopilotReqVO, final DataCallback<UpdateGroupAutopilotVO> callback) {
        UserSocialApiService service = RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class);
        // onResponseDo forwards the parsed result; the same callback is also handed to
        // CommonCallback's constructor.
        service.updateGroupAutopilot(updateGroupAutopilotReqVO).enqueue(new CommonCallback<BaseResponse<UpdateGroupAutopilotVO>, UpdateGroupAutopilotVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UpdateGroupAutopilotVO>> call, Response<BaseResponse<UpdateGroupAutopilotVO>> response, UpdateGroupAutopilotVO result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * Asks the server for the paid balance left, then shows one of two dialogs; the switch itself
     * happens only after a positive click.
     */
    private void checkPaidAutopilotLimit(final Activity activity, final UserTypeEnum userTypeEnum, final boolean open, final Long groupId, final String sessionId, final DataCallback<UpdateGroupAutopilotVO> callback) {
        GlobalLoadingHelper.showLoading(activity, true);
        autopilotLimitRequest(new DataCallback<AutopilotLimitResVO>() {
            @Override
            public void onSuccess(AutopilotLimitResVO result) {
                GlobalLoadingHelper.hideLoading();
                // A null or zero amount counts as no balance and leads to the purchase dialog.
                if (result.getLimitAmount() != null && result.getLimitAmount() > 0) {
                    TextDialog paidDialog = new TextDialog();
                    paidDialog.setMainTitle(activity.getString(R.string.chat_autopilot_pay_title));
                    paidDialog.setSubText(activity.getString(R.string.chat_autopilot_pay_content_has_balance, result.getLimitAmount()));
                    paidDialog.setPositiveButtonText(activity.getString(R.string.chat_autopilot_pay_start));
                    paidDialog.setButtonClickListener(new OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view) {
                            // The existing balance becomes the count shown after switching on.
                            doUpdateGroupAutopilot(userTypeEnum, open, true, groupId, sessionId, result.getLimitAmount(), callback);
                        }
                        @Override
                        public void onNegativeClick(View view) {
                            // Cancel here reports -10002; the purchase dialog's cancel reports
                            // -10001.
                            if (callback != null) callback.onError(-10002, "Operation canceled");
                        }
                    });
                    paidDialog.show(activity, "chat_autopilot_pay_has_balance");
                } else {
                    // The companion text is the default; normal-user chats replace it.
                    String content = activity.getString(R.string.chat_autopilot_pay_content_companion_unpay);
                    if (UserTypeEnum.NORMAL.equals(userTypeEnum)) {
                        content = activity.getString(R.string.chat_autopilot_pay_content_real_user_unpay);
                    }
                    CurrencyTextDialog payDialog = new CurrencyTextDialog();
                    payDialog.setMainTitle(activity.getString(R.string.chat_autopilot_pay_title));
                    payDialog.setSubText(content);
                    payDialog.setPositiveButtonText(activity.getString(R.string.confirm));
                    payDialog.setNegativeButtonText(activity.getString(R.string.cancel));
                    payDialog.setHeartNum(12);
                    payDialog.setButtonClickListener(new OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view) {
                            purchaseAutopilotLimitRequest(new DataCallback<PurchaseAutopilotLimitResVO>() {
                                @Override
                                public void onSuccess(PurchaseAutopilotLimitResVO result) {
                                    // Currency is refreshed after a purchase, then autopilot is
                                    // switched on with the balance the purchase returned.
                                    RightsManager.getInstance().refreshCurrency(null);
                                    doUpdateGroupAutopilot(userTypeEnum, open, true, groupId, sessionId, result.getLimitAmount(), callback);
                                }
                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    // Error code 500012 also opens a Flutter route; the error is
                                    // forwarded to the caller in every case.
                                    if (errorCode == 500012) {
                                        RouterNav.launchFlutterActivity(activity, "/flutter/iap/heart/insufficient", null);
                                    }
                                    if (callback != null) callback.onError(errorCode, errorMessage);
                                }
                            });
                        }
                        @Override
                        public void onNegativeClick(View view) {
                            if (callback != null) callback.onError(-10001, "Operation canceled");
                        }
                    });
                    payDialog.show(activity, "chat_autopilot_pay_dialog");
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed limit lookup hides loading and shows the server message as a toast.
                GlobalLoadingHelper.hideLoading();
                EToast.showCustom(activity, errorMessage, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Same pattern as updateGroupAutopilotRequest, for the balance lookup.
     */
    private void autopilotLimitRequest(final DataCallback<AutopilotLimitResVO> callback) {
        UserSocialApiService service = RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class);
        service.getAutopilotLimit().enqueue(new CommonCallback<BaseResponse<AutopilotLimitResVO>, AutopilotLimitResVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<AutopilotLimitResVO>> call, Response<BaseResponse<AutopilotLimitResVO>> response, AutopilotLimitResVO result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * Same pattern, for buying more paid rounds.
     */
    private void purchaseAutopilotLimitRequest(final DataCallback<PurchaseAutopilotLimitResVO> callback) {
        UserSocialApiService service = RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class);
        service.purchaseAutopilotLimit().enqueue(new CommonCallback<BaseResponse<PurchaseAutopilotLimitResVO>, PurchaseAutopilotLimitResVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PurchaseAutopilotLimitResVO>> call, Response<BaseResponse<PurchaseAutopilotLimitResVO>> response, PurchaseAutopilotLimitResVO result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * When the other side is on autopilot, the dashboard shows it as not online and the fake input
     * allows social actions.
     */
    public void setOtherAutopilot(boolean isOtherAutopilot) {
        if (statusDashboard != null) {
            statusDashboard.setOnline(!isOtherAutopilot);
        }
        if (bottomButtonContainer != null) {
            bottomButtonContainer.setOtherAutoPilotOn(isOtherAutopilot);
        }
        if (fakeInputView != null) {
            fakeInputView.setAllowSocialAction(isOtherAutopilot);
        }
    }

    /**
     * updatePolling=true syncs polling from a known state; doUpdateGroupAutopilot passes false and
     * decides polling itself.
     */
    public void setOwnPaidAutopilot(boolean isOwnPaidAutopilot, boolean updatePolling) {
        if (statusDashboard != null) {
            statusDashboard.setPaid(isOwnPaidAutopilot);
        }
        if (updatePolling) {
            if (isOwnPaidAutopilot && canRunPaidAutopilotPolling()) {
                paidAutopilotPollingManager.start();
            } else {
                paidAutopilotPollingManager.stop();
            }
        }
    }

    /**
     * The flags are inverted: own autopilot on means dashboard online state off, bottom buttons
     * disabled and fake input interaction blocked.
     */
    public void setOwnAutopilot(boolean isOwnAutopilot) {
        if (statusDashboard != null) {
            statusDashboard.setOnlineState(!isOwnAutopilot);
        }
        if (bottomButtonContainer != null) {
            bottomButtonContainer.setInteractionDisabled(isOwnAutopilot);
        }
        if (fakeInputView != null) {
            fakeInputView.setAllowInteraction(!isOwnAutopilot);
        }
    }

}
