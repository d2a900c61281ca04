/*
 * Runs the private one-to-one chat panel that opens over a place view, for AI companions and for
 * real users. A chat starts with tryLaunchChat, which either focuses the companion's map cell
 * directly or first sends a reality invite. It then reaches showChatArea, which can stop at a
 * rekindle dialog or a relation-restriction sheet before showChatAreaData fills
 * PrivateChatInfoProvider, activates the base chat data, and animates the area in. Leaving goes
 * through exitChat, which chooses a path from the target user type and the two autopilot flags,
 * and ends in hideChatArea, which tears the UI down and reports onBack. Most steps share
 * privateChatInfoProvider and the inherited placeInfoProvider. The dating, rekindle and makeout
 * sub-controllers are asked first at several entry points.
 */
package ai.enjoy.business.chat.privatechat;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.adapter.ChatMessageAdapter;
import ai.enjoy.business.chat.autopilot.AutopilotController;
import ai.enjoy.business.chat.groupchat.ChatHeartbeatManager;
import ai.enjoy.business.chat.groupchat.GroupChatPollingManager;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitActivity;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitRepository;
import ai.enjoy.business.chat.privatechat.dating.DatingChatController;
import ai.enjoy.business.chat.privatechat.dating.DatingChatInfoProvider;
import ai.enjoy.business.chat.privatechat.makeout.MakeoutChatController;
import ai.enjoy.business.chat.privatechat.rekindle.RekindleFeature;
import ai.enjoy.business.chat.reality.handler.RealityInviteHandler;
import ai.enjoy.business.chat.setscene.SetSceneSessionFlags;
import ai.enjoy.business.chat.tempexit.TempExitEligibilityResolver;
import ai.enjoy.business.chat.tempexit.TempExitEvictionReason;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.vo.InteractivityMessage;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.ChatAreaAnimator;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessageListView;
import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainerContract;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonModel;
import ai.enjoy.business.chat.widget.expandablemenu.ExpandableMenu;
import ai.enjoy.business.chat.widget.outfit.ChatSocialOutfitChangeAnimationView;
import ai.enjoy.business.chat.widget.reality.RealityChatBottomCoverView;
import ai.enjoy.business.chat.widget.reality.RealityExitChatOptionsOverlay;
import ai.enjoy.business.chat.widget.restrict.RestrictBottomSheetFragment;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.chat.widget.statusdashboard.StatusDashboardView;
import ai.enjoy.business.chat.widget.story.ChatStoryListView;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.event.BarCompanionsRefreshEventResolver;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.event.ChatRealityInviteForceJoinEventResolver;
import ai.enjoy.business.event.ChatRealityLiveEventResolver;
import ai.enjoy.business.event.ChatRealitySocialLifecycleEventResolver;
import ai.enjoy.business.event.GroupChangeEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.PlaceCompanionRemoveEventResolver;
import ai.enjoy.business.event.VenuesCompanionsRefreshEventResolver;
import ai.enjoy.business.event.flutter.bizlifecycle.IntoPrivateChatEvent;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.decoration.DecorationPlaceView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.NotificationGroupBegin;
import ai.enjoy.business.notification.NotificationSocialAction;
import ai.enjoy.business.notification.NotificationSocialInvite;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.rights.widgets.CurrencyTopShowView;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.team.TeamNativeCoordinator;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.AiGeneratorOrderStatusEnum;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.cultivation.GroupApiService;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InitExchangeReqVO;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.user.AppUsageStageEnum;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.net.api.user.UpdateGroupAutopilotVO;
import ai.enjoy.net.api.user.UpdateOnlineInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.splash.chatrestore.ChatRestoreHandler;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.blur.BlurConfig;
import ai.enjoy.widgets.countdown.CountdownContainer;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.giftanim.GiftAnimationHelper;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.elvishew.xlog.XLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adds private-chat behaviour to the shared place chat base. Where a sub-controller can take over,
 * it is consulted first and the local logic runs only when it declines: datingChatController in
 * exitChat, hideChatArea and setPlaceInfoProvider, and rekindleFeature in showChatArea.
 */
public class PlacePrivateChatController extends PlaceChatBaseController {

    private static final String TAG = "PlacePrivateChatController";
    /**
     * The advanced-trait animation stays fully visible for this long. The hide task then fades it
     * over ADVANCED_TRAIT_LOTTIE_FADE_MS, so it disappears about 2300 ms after
     * showAdvancedTraitLottie runs.
     */
    private static final long ADVANCED_TRAIT_LOTTIE_SHOW_MS = 2000L;
    private static final long ADVANCED_TRAIT_LOTTIE_FADE_MS = 300L;
    /**
     * Converted to pixels on every show, so the offset follows the device density. At a density of
     * 3, 63 dp becomes 189 px of translationX.
     */
    private static final float ADVANCED_TRAIT_OFFSET_X_DP = 63f;
    /**
     * Asset name loaded into the overlay Lottie view each time playBreakUpLottie runs. The
     * inflated breakUpFullScreenLottieView is not used for it.
     */
    private static final String LOTTTIE_FILE_BREAK_UP = "annimation_break_up.json";
    /**
     * Used both as the alpha fade duration and as the delay before the makeout onFinished
     * callback, so the callback fires when the fade is expected to end rather than from an
     * animation listener.
     */
    private static final long MAKEOUT_CHAT_HIDE_DURATION_MS = 500L;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    // ================ 约会聊天相关 ================
    private final DatingChatController datingChatController = new DatingChatController(
            new PrivateDatingChatAdapter(this)
    );

    /**
     * The host gives RekindleFeature controlled access back into this controller. It reaches the
     * activity only through getActivityIfAvailable, and it can re-enter the normal show flow
     * through onRekindle.
     */
    private final RekindleFeature rekindleFeature = new RekindleFeature(new RekindleFeature.Host() {
        @Nullable
        @Override
        public Activity getActivityIfAvailable() {
            // Returns null while the activity is finishing or before init has supplied a chat
            // area. The rekindle feature then has nothing to show UI on.
            if (hostActivity == null || hostActivity.isFinishing() || chatArea == null) {
                return null;
            }
            return hostActivity;
        }

        @Override
        public void onCompanionInfoRefreshed(@NonNull UserCompanionVO updatedCompanion) {
            // Writes the refreshed companion back into the place's companion list and the map
            // cell, so later lookups by user id see the new data.
            refreshRekindleCompanionInfo(updatedCompanion);
        }

        @Override
        public void onNotNow(@NonNull UserCompanionVO companionVO) {
            // Declining to rekindle is reported as a back navigation for that user, with no group
            // id.
            if (chatAreaActionListener != null) {
                chatAreaActionListener.onBack(companionVO.getUserId(), null);
            }
        }

        @Override
        public void onRekindle(
                @NonNull UserCompanionVO companionVO,
                @Nullable InviteUserSocialVO inviteUserSocialVO,
                @Nullable FromSourceInfo fromSourceInfo
        ) {
            // Re-enters the public showChatArea rather than doShowChatArea, so the
            // relation-restriction check still applies to a rekindled companion.
            Activity activity = getActivityIfAvailable();
            if (activity == null) {
                return;
            }
            // Called only once an activity is confirmed available, because showChatArea may need
            // it for the restriction bottom sheet.
            showChatArea(activity, companionVO, inviteUserSocialVO, fromSourceInfo);
        }
    });
    /**
     * The makeout controller is given method references instead of the controller itself. Through
     * them it reads the host activity and the providers, toggles immersive mode, and asks for the
     * chat UI to fade out before makeout starts.
     */
    private final MakeoutChatController makeoutChatController = new MakeoutChatController(
            new PrivateMakeoutChatAdapter(
                    this::getHostActivity,
                    this::getChatInfoProvider,
                    this::getPlaceInfoProvider,
                    this::isMakeoutChatImmersiveModeEnabled,
                    this::setChatImmersiveModeForMakeout,
                    this::hideChatUiForMakeoutStart
            )
    );

    // ================ 私聊特定状态信息 ================
    private PrivateChatInfoProvider privateChatInfoProvider;
    /**
     * Created in init through initChatStoryHelper and set to null in dispose. Every use checks it
     * for null because callbacks can arrive after dispose.
     */
    private PlaceChatStoryHelper chatStoryHelper;
    /**
     * Registered for NotificationGroupBegin in initEventReceiver and unregistered in dispose.
     */
    private GroupChangeEventResolver groupChangeEventResolver;

    // ================ 当前活动的互动面板 ================
    protected View activeInteractivityPanel;
    // ================ 广播接收处理 ================
    private ChatRealityInviteForceJoinEventResolver inviteForceJoinEventResolver;
    /**
     * The outfit animation currently attached to the window decor view, or null. Its finish
     * listener clears this field only if the field still points at the view that finished.
     */
    private ChatSocialOutfitChangeAnimationView outfitChangeAnimationView;

    // 心跳管理器
    private ChatHeartbeatManager heartbeatManager;
    // 自动挂机功能控制器
    private AutopilotController autopilotController;
    /**
     * Bound in initView, shared with the reality controller and with autopilot, and set to null in
     * dispose. Delayed animation end actions re-check it for null.
     */
    private StatusDashboardView statusDashboard;
    /**
     * Added to chatArea in code by initCountdownContainer, not inflated from the layout.
     */
    private CountdownContainer countdownContainer;
    private RealityChatBottomCoverView realityChatBottomCoverView;

    /**
     * Looked up and set to play once in initView. The break-up animation itself plays in the
     * separately created breakUpOverlayLottieView.
     */
    private LottieAnimationView breakUpFullScreenLottieView;
    /** 分手动画（{@link #LOTTTIE_FILE_BREAK_UP}）的全屏覆盖层 */
    private FrameLayout breakUpOverlayContainer;
    /**
     * Child of breakUpOverlayContainer. Both are created together in ensureBreakUpOverlay and
     * cleared together in removeBreakUpOverlayIfNeeded.
     */
    private LottieAnimationView breakUpOverlayLottieView;
    /** 高级特质解锁动画 */
    private LottieAnimationView advancedTraitLottieView;
    /**
     * Delayed fade-out task for the advanced-trait animation. It is kept so that
     * clearAdvancedTraitLottie can cancel it before a replay or on dispose.
     */
    private Runnable hideAdvancedTraitLottieTask;

    // 长按提示气泡
    private ImageView longPressBubble;

    /**
     * Character card at the top of the chat. It is filled by refreshPersonalInfoView and also
     * animated in and out with the chat area.
     */
    private ChatCharacterCardView chatCharacterCardView;

    // 实时交友退出选项 Overlay
    @Nullable
    private RealityExitChatOptionsOverlay realityExitChatOptionsOverlay;

    /**
     * Builds a fresh private info provider. Its companion getter resolves a target user id against
     * the current place's companion list, and returns null when no place provider is set.
     */
    @Override
    protected void initChatInfoProvider() {
        privateChatInfoProvider = new PrivateChatInfoProvider();
        privateChatInfoProvider.setCompanionGetter(targetUserId -> {
            if (placeInfoProvider == null) return null;
            return ChatInfoProvider.findCompanionByUserId(placeInfoProvider.getCompanionList(), targetUserId);
        });
    }

    /**
     * Replaces the provider that getChatInfoProvider returns and that every exit, autopilot and
     * heartbeat path in this class reads.
     */
    void setPrivateChatInfoProvider(PrivateChatInfoProvider p) {
        this.privateChatInfoProvider = p;
    }

    @Nullable
    PrivateChatInfoProvider getPrivateChatInfoProvider() {
        return privateChatInfoProvider;
    }

    /**
     * 直接写入父类的 {@link #placeInfoProvider}，不经过约会聊天的包装。
     */
    void setActivePlaceInfoProvider(@Nullable PlaceInfoProvider placeInfoProvider) {
        // Unlike the public setPlaceInfoProvider below, this stores the provider exactly as given.
        super.setPlaceInfoProvider(placeInfoProvider);
    }

    private void initChatStoryHelper() {
        // Exposes this controller's views and show/hide operations to the story helper without
        // handing it the whole controller.
        chatStoryHelper = new PlaceChatStoryHelper(new PlaceChatStoryHelper.Host() {
            @NonNull
            @Override
            public Activity getHostActivity() {
                return PlacePrivateChatController.this.getHostActivity();
            }

            @Override
            public boolean isChatAreaVisible() {
                // The chat area counts as visible only when it exists and is VISIBLE. INVISIBLE
                // and GONE both count as hidden.
                return chatArea != null && chatArea.getVisibility() == View.VISIBLE;
            }

            @Nullable
            @Override
            public ChatInfoProvider getChatInfoProvider() {
                return PlacePrivateChatController.this.getChatInfoProvider();
            }

            @Nullable
            @Override
            public PlaceInfoProvider getPlaceInfoProvider() {
                return placeInfoProvider;
            }

            @NonNull
            @Override
            public ChatStoryListView getChatStoryListView() {
                return chatStoryListView;
            }

            @Override
            public void showInteractivityArea(@NonNull View view) {
                PlacePrivateChatController.this.showInteractivityArea(view);
            }

            @Override
            public void hideChatArea() {
                PlacePrivateChatController.this.hideChatArea();
            }

            @Override
            public void hideChatArea(@Nullable Runnable onFinished) {
                PlacePrivateChatController.this.hideChatArea(onFinished);
            }

            @Override
            public void hideInteractivityArea(@Nullable Runnable onFinished) {
                // The Runnable is adapted to an animator listener. If the story list is not
                // visible, hideInteractivityArea invokes the callback at once, so onFinished
                // always runs.
                PlacePrivateChatController.this.hideInteractivityArea(chatStoryListView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onFinished != null) onFinished.run();
                    }
                }, true);
            }
        });
    }

    @Override
    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        // The dating controller may substitute a different provider, and whatever it returns is
        // what the base class stores.
        super.setPlaceInfoProvider(datingChatController.onPlaceInfoProviderSet(placeInfoProvider));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The story helper sees the result first. When it reports the result as consumed, the
        // image picker is not called.
        if (chatStoryHelper != null && chatStoryHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // 图片选择结果
        if ((requestCode == 1001 || requestCode == 1002) && imagePickerHelper != null) {
            // Only these two request codes reach the image picker, and only when a picker helper
            // exists.
            imagePickerHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void init(Activity activity, RelativeLayout chatArea) {
        // The helpers that follow read view fields such as statusDashboard,
        // chatBottomButtonContainer and chatFakeInputView, so they run after super.init.
        // initStatusDashboard returns without installing a listener when the dashboard is null.
        super.init(activity, chatArea);
        initChatStoryHelper();
        initStatusDashboard(activity);
        initHeartbeatManager();
        initAutopilotController();
    }

    /**
     * 初始化心跳管理器
     */
    private void initHeartbeatManager() {
        // One manager per init. Heartbeats start and stop per chat session in activeChatAreaData
        // and deactiveChatAreaData.
        heartbeatManager = new ChatHeartbeatManager();
    }

    /**
     * 初始化自动挂机功能控制器
     */
    private void initAutopilotController() {
        // The view references are captured now, so autopilot keeps the views that existed at init.
        // The idle callbacks let it close the chat area or re-enable the fake input when social
        // idle handling fires.
        autopilotController = new AutopilotController();
        autopilotController.setBottomButtonContainer(chatBottomButtonContainer);
        autopilotController.setFakeInputView(chatFakeInputView);
        autopilotController.setStatusDashboard(statusDashboard);
        autopilotController.setSocialIdleUiCallbacks(
                this::hideChatArea,
                () -> activeFakeInput()
        );
    }

    /**
     * Binds paid-autopilot polling only when the controller and both providers exist. It is called
     * after a conversation init succeeds, by which point both providers hold the current chat's
     * data.
     */
    private void initPaidAutopilotPollingBridge() {
        if (autopilotController != null && placeInfoProvider != null && privateChatInfoProvider != null) {
            autopilotController.bindPaidAutopilot(placeInfoProvider, privateChatInfoProvider);
        }
    }

    @Override
    protected void deactiveChatMessageList() {
        // Autopilot is released before the base list deactivation, so it is no longer tied to the
        // chat list as that list is torn down.
        if (autopilotController != null) {
            autopilotController.release();
        }
        super.deactiveChatMessageList();
    }

    @Override
    protected void initView(View contentView) {
        chatMessageListView = contentView.findViewById(R.id.chat_list_view);
        maskedContainer = contentView.findViewById(R.id.mask_container);
        bindTempLeaveTipsView(contentView);
        chatCharacterCardView = contentView.findViewById(R.id.chat_user_card);
        chatBottomButtonContainer = contentView.findViewById(R.id.chat_button_container);
        chatBottomBlur = contentView.findViewById(R.id.chat_bottom_blur);
        chatFakeInputView = contentView.findViewById(R.id.chat_fake_input_area);
        chatBottomContent = contentView.findViewById(R.id.chat_bottom_content);

        ImmersiveUtil.fitSystemWindows(chatBottomContent, false, true);

        chatBottomArea = contentView.findViewById(R.id.chat_bottom_area);
        chatBottomBg = contentView.findViewById(R.id.chat_bottom_bg_view);
        chatRealInputView = contentView.findViewById(R.id.chat_real_input_area);
        chatQuickInputView = contentView.findViewById(R.id.chat_quick_input_view);

        chatTabGridView = contentView.findViewById(R.id.chat_tabgrid_view);
        chatStoryListView = contentView.findViewById(R.id.chat_story_list_view);
        statusDashboard = contentView.findViewById(R.id.status_dashboard);
        expandableMenu = contentView.findViewById(R.id.expandable_menu);
        currencyTopShowView = contentView.findViewById(R.id.currency_top_view);
        longPressBubble = contentView.findViewById(R.id.head_long_press_bubble);
        advancedTraitLottieView = contentView.findViewById(R.id.advanced_trait_lottie);
        realityChatBottomCoverView = contentView.findViewById(R.id.reality_chat_bottom_cover);
        // The advanced-trait animation loops forever once played, and stays hidden until
        // showAdvancedTraitLottie. Only the delayed hide task or clearAdvancedTraitLottie stops
        // it.
        if (advancedTraitLottieView != null) {
            advancedTraitLottieView.setRepeatCount(LottieDrawable.INFINITE);
            advancedTraitLottieView.setRepeatMode(LottieDrawable.RESTART);
            advancedTraitLottieView.setVisibility(View.GONE);
        }
        breakUpFullScreenLottieView = contentView.findViewById(R.id.break_up_fullscreen_lottie);
        if (breakUpFullScreenLottieView != null) {
            // A repeat count of 0 makes this animation play exactly once.
            breakUpFullScreenLottieView.setRepeatCount(0);
            breakUpFullScreenLottieView.setRepeatMode(LottieDrawable.RESTART);
            breakUpFullScreenLottieView.setVisibility(View.GONE);
        }
        ImmersiveUtil.fitSystemWindows(chatQuickInputView, false, true);
        // Blur settings for the bottom panel: radius 15, 3 iterations, 24 dp corners from the
        // application context, and a translucent white overlay.
        BlurConfig blurConfig = new BlurConfig.Builder().blurRadius(15)
                .cornerRadius(DensityUtil.dp2px(EnjoyApplication.getAppInstance().getApplicationContext(), 24))
                .overlayColor(50, 255, 255, 255).blurIterations(3).build();
        blurConfig.applyTo(chatBottomBlur);

        // Reads the chatArea field rather than contentView, so chatArea must already be assigned
        // when initView runs.
        initCountdownContainer(contentView.getContext(), chatArea);
    }

    @Override
    protected void initRealityController(Activity activity) {
        super.initRealityController(activity);
        // A new invite handler is made on each reality init. tryLaunchChat needs it to invite a
        // real user who is not arriving from a visit, temp-back or an accepted invite.
        realityInviteHandler = new RealityInviteHandler(activity);
        // The reality controller drives the same bottom cover and dashboard instances this class
        // hides in hideChatArea.
        realitySocialChatController.setRealityChatBottomCoverView(realityChatBottomCoverView);
        realitySocialChatController.setStatusDashboard(statusDashboard);
    }

    @Override
    protected void onGridItemGiveClicked(ChatGridItemData itemData) {
        // Only advanced prop items start the countdown. Other grid items given do nothing here.
        if (itemData instanceof ChatPropItemData && ((ChatPropItemData) itemData).isAdvanced()) {
            startCountdown();
        }
    }

    /**
     * Pins the countdown to the top-right of the chat area, 156 dp from the top and 16 dp from the
     * right edge.
     */
    private void initCountdownContainer(Context context, ViewGroup chatArea) {
        countdownContainer = new CountdownContainer(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dpToPx(156);
        lp.rightMargin = DensityUtil.dpToPx(16);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chatArea.addView(countdownContainer, lp);
    }

    private void startCountdown() {
        if (countdownContainer == null || privateChatInfoProvider == null) return;
        // Persists the start time keyed by target user before restoring. If the chat is left and
        // reopened with the same user, restoreCountDown recomputes the remaining seconds from the
        // stored time.
        BusinessDataCacheManager.getInstance().saveChatItemCountdown(privateChatInfoProvider.targetUserId(), System.currentTimeMillis());
        restoreCountDown();
    }

    private void restoreCountDown() {
        if (privateChatInfoProvider == null || countdownContainer == null) return;
        // The remaining seconds come from the cache. When the value is zero or negative the
        // container is left unchanged, not hidden.
        int remainSecons = BusinessDataCacheManager.getInstance().getChatItemCountdownSeconds(privateChatInfoProvider.targetUserId());
        if (remainSecons > 0) {
            countdownContainer.setVisibility(View.VISIBLE);
            // Existing countdowns are cleared before showCompact, so repeated calls show a single
            // countdown rather than stacking them.
            countdownContainer.clearAllCountdowns();
            countdownContainer.showCompact(remainSecons);
        }
    }

    /**
     * Only clears what is displayed. The cached start time stays, so the next restoreCountDown for
     * that user can resume it.
     */
    void cancelCountdown() {
        if (countdownContainer != null) {
            countdownContainer.clearAllCountdowns();
        }
    }

    /**
     * The immersive setting is read for the current chat info provider. The setter below writes it
     * globally, without a provider.
     */
    private boolean isMakeoutChatImmersiveModeEnabled() {
        return BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider());
    }

    private void setChatImmersiveModeForMakeout(boolean enableImmersive) {
        BusinessDataCacheManager.getInstance().setChatImmersiveMode(enableImmersive);
        // The list is updated only when both views exist. notifyDataSetChanged rebinds the visible
        // messages in the new mode.
        if (getMaskedContainer() != null && getChatMessageListView() != null) {
            setChatListImmersiveMode(enableImmersive);
            getChatMessageListView().notifyDataSetChanged();
        }
        if (getExpandableMenu() != null) {
            getExpandableMenu().setImmersiveMode(enableImmersive);
        }
    }

    /**
     * If the chat area is missing or not visible, nothing is hidden and onFinished runs at once.
     * Otherwise it hides the same overlays as hideChatArea but keeps the chat area and its data
     * active, then fades the main views.
     */
    private void hideChatUiForMakeoutStart(Runnable onFinished) {
        if (getChatArea() == null || getChatArea().getVisibility() != View.VISIBLE) {
            onFinished.run();
            return;
        }
        if (getRealitySocialChatController() != null) {
            getRealitySocialChatController().hideRealityChatBottomCover();
        }
        hideStatusDashboard();
        hideExpandableMenu();
        hideCurrencyTopView();
        cancelCountdown();
        if (getGiftAnimationHelper() != null) {
            getGiftAnimationHelper().resetHitCount();
        }
        animateMakeoutHiddenViews(onFinished);
        // Runs right after the fade starts, not when it ends.
        LiveInfoUpdater.getInstance().resetChatting();
    }

    /**
     * Each non-null view fades to alpha 0, and any fade already running on it is cancelled first.
     * onFinished runs once, posted MAKEOUT_CHAT_HIDE_DURATION_MS later. If all three views are
     * null it runs immediately.
     */
    private void animateMakeoutHiddenViews(Runnable onFinished) {
        boolean hasAnimation = false;
        for (View view : makeoutHiddenViews()) {
            if (view == null) {
                continue;
            }
            hasAnimation = true;
            view.animate().cancel();
            view.animate()
                    .alpha(0f)
                    .setDuration(MAKEOUT_CHAT_HIDE_DURATION_MS)
                    .start();
        }
        if (!hasAnimation) {
            onFinished.run();
            return;
        }
        ThreadUtil.postDelayed(onFinished, MAKEOUT_CHAT_HIDE_DURATION_MS);
    }

    /**
     * Views faded at makeout start. Null entries are skipped by animateMakeoutHiddenViews.
     */
    private View[] makeoutHiddenViews() {
        return new View[]{
                getMaskedContainer(),
                getChatBottomArea(),
                getChatCharacterCardView()
        };
    }

    /**
     * Builds the conversation-init request. As a side effect it loads the target's identity,
     * avatar, types and image style into privateChatInfoProvider and rebinds the presenter to the
     * providers.
     */
    private InitExchangeReqVO initMsgInitReqParam(Long targetUserId,
                                                  String targetUserName,
                                                  UserCompanionVO currentCompanionInfo,
                                                  Long groupId,
                                                  FromSourceInfo fromSourceInfo) {
        InitExchangeReqVO request = new InitExchangeReqVO();
        request.setCompanionUserId(targetUserId);
        request.setGroupId(groupId);
        // A source that refers to the same user overrides the invite's group and supplies
        // fromVisit. For example, an invite group of 10 with a same-user source carrying group 20
        // produces group 20. With a different user, or no source, the group stays 10.
        if (currentCompanionInfo.getUserId() != null && fromSourceInfo != null && currentCompanionInfo.getUserId().equals(fromSourceInfo.getUserId())) {
            if (fromSourceInfo.getGroupId() != null) {
                request.setGroupId(fromSourceInfo.getGroupId());
            }
            request.setFromVisit(fromSourceInfo.isFromVisit());
        }
        // Location id and type come from the current place. They are left unset when no place
        // provider exists.
        if (placeInfoProvider != null) {
            request.setUserLocationId(placeInfoProvider.getUserLocationId());
            request.setLocationType(placeInfoProvider.getLocationType());
        }
        // instanceof is false for null, so this block is skipped when no provider has been
        // created.
        if (privateChatInfoProvider instanceof PrivateChatInfoProvider) {
            privateChatInfoProvider.setTargetUserId(targetUserId);
            privateChatInfoProvider.setTargetUserName(targetUserName);
            if (currentCompanionInfo != null) {
                privateChatInfoProvider.setTargetUserAvatar(currentCompanionInfo.getAvatar());
                privateChatInfoProvider.setTargetUserType(currentCompanionInfo.getUserType());
                privateChatInfoProvider.setTargetCompanionType(currentCompanionInfo.getType());
                privateChatInfoProvider.setImageStyle(currentCompanionInfo.getImageStyle());
            }
            // Copied from the request after the override, so the provider and the request agree on
            // the group id.
            privateChatInfoProvider.setGroupId(request.getGroupId());
        }
        // The presenter is pointed at the providers again so that it reads the target fields just
        // written.
        if (getChatMessagesPresenter() != null) {
            getChatMessagesPresenter().setInfoProvider(getChatInfoProvider(), placeInfoProvider);
        }
        return request;
    }

    /**
     * Adds reality lifecycle, live, forced-invite and group-start listeners on top of the base
     * receivers, and lets the dating and makeout controllers register their own.
     */
    @Override
    protected void initEventReceiver() {
        super.initEventReceiver();
        realitySocialLifecycleEventResolver = new ChatRealitySocialLifecycleEventResolver(this);
        realitySocialLifecycleEventResolver.register(NotificationSocialAction.class);
        realitySocialLifecycleEventResolver.setRealitySocialChatController(realitySocialChatController);
        realityLiveEventResolver = new ChatRealityLiveEventResolver(this);
        realityLiveEventResolver.register(ChatRealityLiveEventResolver.ChatRealityLiveEvent.class);
        inviteForceJoinEventResolver = new ChatRealityInviteForceJoinEventResolver(PlacePrivateChatController.this);
        inviteForceJoinEventResolver.register(NotificationSocialInvite.class);
        // Constructed with the provider instance current at this moment.
        groupChangeEventResolver = new GroupChangeEventResolver(this, privateChatInfoProvider);
        groupChangeEventResolver.register(NotificationGroupBegin.class);
        datingChatController.register();
        makeoutChatController.register();
    }

    @Override
    protected void initChatView(Activity hostActivity) {
        super.initChatView(hostActivity);
        // Message taps go to the base handler. Interactivity buttons open Flutter pages chosen by
        // interactive type, and audio taps and long presses are ignored here.
        chatMessageListView.getAdapter().setOnMessageClickListener(new ChatMessageAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(ChatMessage message, View anchorView) {
                handleOnMessageClick(hostActivity, message, anchorView);
            }

            @Override
            public void onInteractivityButtonClick(InteractivityMessage message) {
                XLog.tag(TAG).d("onInteractivityButtonClick:{}", message.getInteractiveType());
                // INTERACTION_VIDEO passes the logged-in user's id as characterId. DEMAND_VIDEO,
                // ADVANCED_IMAGE, OUTFIT and GET_CUSTOM pass the message's companion id. Any other
                // type does nothing.
                if (message.getInteractiveType() == ChatInteractiveType.INTERACTION_VIDEO) {
                    //开启自定义
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", LoginManager.getInstance().getUserId());
                    RouterNav.launchFlutterActivity(hostActivity, "/flutter/profile/custom", params);
                } else if (message.getInteractiveType() == ChatInteractiveType.DEMAND_VIDEO
                        || message.getInteractiveType() == ChatInteractiveType.ADVANCED_IMAGE) {
                    //需求视频，进媒体页
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", message.getCompanionUserId());
                    RouterNav.launchFlutterActivity(hostActivity, "/flutter/profile/media", params);
                } else if (message.getInteractiveType() == ChatInteractiveType.OUTFIT) {
                    //换装，进换装页
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", message.getCompanionUserId());
                    RouterNav.launchFlutterActivity(hostActivity, "/flutter/profile/outfit", params);
                } else if (message.getInteractiveType() == ChatInteractiveType.GET_CUSTOM) {
                    // 进入定制页
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", message.getCompanionUserId());
                    RouterNav.launchFlutterActivity(hostActivity, "/flutter/profile/custom", params);
                }
            }

            @Override
            public void onAudioClick(AudioMessage audioMessage) {
            }

            @Override
            public void onMessageLongClick(ChatMessage message) {
            }
        });
    }

    @Override
    protected View getCharacterCardLayout() {
        return chatCharacterCardView;
    }

    @Override
    protected void initChatButtonContainer(Activity hostActivity) {
        if (chatBottomButtonContainer != null) {
            // Any scroll of the button row resets a row that is all in START state back to NORMAL.
            chatBottomButtonContainer.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // 检查当前所有状态
                    boolean hasStartState = IconButtonState.START.equals(chatBottomButtonContainer.getAllState());
                    // 如果是START状态，切换回NORMAL
                    if (hasStartState) {
                        chatBottomButtonContainer.updateAllStates(IconButtonState.NORMAL, true, true);
                    }
                }
            });
            chatBottomButtonContainer.setEventListener(new ChatBottomButtonContainerContract.EventListener() {
                @Override
                public void onPurchaseViewRequested(ChatInteractiveType type, int position, ChatBottomButtonModel buttonModel) {
                    // The story button opens the story series instead of the tab grid.
                    if (type == ChatInteractiveType.PLAY_STORY) {
                        if (chatStoryHelper != null) {
                            chatStoryHelper.openStorySeries(hostActivity);
                        }
                    } else {
                        // Every other type shows the tab grid panel, activates its presenter, then
                        // initializes it for the type with the button's free-try flag.
                        String title = type.getTitle(hostActivity.getBaseContext());
                        EToast.show(hostActivity, "显示" + title + "购买界面", Toast.LENGTH_SHORT);
                        showInteractivityArea(chatTabGridView);
                        if (chatTabGridView.getPresenter() != null) {
                            chatTabGridView.getPresenter().active();
                        }
                        chatTabGridView.initialize(type, placeInfoProvider, getChatInfoProvider(), buttonModel.isFreeTry());
                        // 如果是来自UGC场景，并且传过来的是礼物favour那么刚进来的时候自动切换到私人属性列表
                        if (type == ChatInteractiveType.GIFT || type == ChatInteractiveType.FOOD) {
                            // Gift and food opened in a user-customized location start on the UGC
                            // tab.
                            if (placeInfoProvider != null && LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
                                chatTabGridView.selectPrimaryTab(GridTabType.PRIMARY_UGC);
                            }
                        }
                    }
                }

                @Override
                public void onPurchaseViewClosed(ChatInteractiveType type, int position) {
                    // Closing hides whichever panel is active, then deactivates the grid presenter
                    // that was activated on request.
                    hideInteractivityArea(true);
                    if (chatTabGridView.getPresenter() != null) {
                        chatTabGridView.getPresenter().deactive();
                    }
                }

                @Override
                public void onPurchaseViewRefreshed(ChatInteractiveType type, int position, ChatBottomButtonModel buttonModel) {
                    // A refresh re-initializes the grid without re-activating its presenter, which
                    // stays active from the original request.
                    if (type == ChatInteractiveType.PLAY_STORY) {
                        if (chatStoryHelper != null) chatStoryHelper.openStorySeries(hostActivity);
                    } else {
                        EToast.show(hostActivity, "onPurchaseViewRefreshed", Toast.LENGTH_SHORT);
                        showInteractivityArea(chatTabGridView);
                        chatTabGridView.initialize(type, placeInfoProvider, getChatInfoProvider(), buttonModel.isFreeTry());
                    }
                }

                @Override
                public void onInteractionTriggered(ChatBottomButtonModel buttonModel, int position) {
                    // Null models and types are ignored. Team recruit buttons are consumed by
                    // TeamNativeCoordinator first, and the story button is handled elsewhere.
                    if (buttonModel == null || buttonModel.getType() == null) {
                        return;
                    }
                    if (TeamNativeCoordinator.handleRecruitInteraction(hostActivity, privateChatInfoProvider, buttonModel)) {
                        return;
                    }
                    if (buttonModel.getType() == ChatInteractiveType.PLAY_STORY) {
                        return;
                    }
                    // Unsupported types show the coming-soon toast, but execution continues to the
                    // interaction toast below.
                    if (!buttonModel.getType().isSupportNow()) {
                        EToast.showCustom(hostActivity, hostActivity.getString(R.string.coming_soon), Toast.LENGTH_SHORT);
                    }
                    String title = buttonModel.getType().getTitle(hostActivity.getBaseContext());
                    EToast.show(hostActivity, "执行互动: " + title, Toast.LENGTH_SHORT);
                }

                @Override
                public void onVideoInteractionRequested(ChatBottomButtonModel buttonModel, int position) {
                    // Expects a non-null button model and type. Only a toast is shown.
                    String title = buttonModel.getType().getTitle(hostActivity.getBaseContext());
                    EToast.show(hostActivity, "显示视频互动: " + title, Toast.LENGTH_SHORT);
                }

                @Override
                public void onInsufficientLove(int needAmount, int nowAmount) {
                    // 显示love不足的提示
                    EToast.show(hostActivity, "Love不足，需要" + needAmount + "，当前" + nowAmount, Toast.LENGTH_SHORT);
                    // Besides the toast, the insufficient-hearts Flutter page is opened.
                    RouterNav.launchFlutterActivity(hostActivity, "/flutter/iap/heart/insufficient", null);
                }

                @Override
                public void onOtherAutoPilotActive() {
                    // 提示对方处于自动驾驶状态
                    EToast.show(hostActivity, "对方处于自动驾驶状态", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public View getActiveInteractivityPanel() {
        return activeInteractivityPanel;
    }

    @Override
    protected void exitChat() {
        // When the dating controller handles exit, none of the branches below run.
        if (datingChatController.handleExitChat()) {
            return;
        }
        // A missing provider or a non-NORMAL target, such as an AI companion, goes through the
        // temp-exit check rather than the reality options.
        if (privateChatInfoProvider == null || !UserTypeEnum.NORMAL.equals(this.privateChatInfoProvider.targetUserType())) {
            exitNonRealPersonChat();
            return;
        }
        boolean ownAutopilot = privateChatInfoProvider.getOwnAutopilot();
        boolean otherAutopilot = privateChatInfoProvider.getOtherAutopilot();
        // Only the own-manual plus other-on case records a temp exit straight away. The broadcast
        // is sent only when both ids are known, but the exit is recorded either way.
        if (!ownAutopilot && otherAutopilot) {
            Long groupId = privateChatInfoProvider.getGroupId();
            Long targetUserId = privateChatInfoProvider.targetUserId();
            // 己方手动 + 对方挂机：广播暂退通知，并记录暂退
            if (groupId != null && targetUserId != null) {
                RealitySocialChatController.broadcastMinuteLeave(groupId, targetUserId);
            }
            recordTempExitAndHideChatArea();
            return;
        }
        if (!ownAutopilot && !otherAutopilot) {
            // 双方均未挂机：展示四按钮退出选项
            showRealityFourButtonExitOverlay();
            return;
        }
        // 己方已挂机：简易确认退出弹窗
        showRealitySimpleExitConfirmDialog();
    }

    /**
     * Nothing happens for empty paths or when the host is gone. The work is posted to the UI
     * thread and the finishing state is checked again there, since the activity may have finished
     * before the post ran.
     */
    public void playOutfitChangeAnimation(String originPath, String outfitPath) {
        if (TextUtils.isEmpty(originPath) || TextUtils.isEmpty(outfitPath)) {
            return;
        }
        if (hostActivity == null || hostActivity.isFinishing() || chatArea == null) {
            return;
        }
        hostActivity.runOnUiThread(() -> {
            if (hostActivity.isFinishing()) {
                return;
            }
            View windowRoot = hostActivity.getWindow().getDecorView();
            if (!(windowRoot instanceof ViewGroup)) {
                return;
            }
            // Only one outfit animation is kept: a previous one is released before the new view is
            // attached to the window decor.
            clearOutfitChangeAnimationView();
            ViewGroup parent = (ViewGroup) windowRoot;
            outfitChangeAnimationView = new ChatSocialOutfitChangeAnimationView(hostActivity);
            // Compares against the current field so that a finishing old view cannot clear a newer
            // animation that replaced it.
            outfitChangeAnimationView.setOnFinishedListener(view -> {
                if (outfitChangeAnimationView == view) {
                    outfitChangeAnimationView = null;
                }
            });
            parent.addView(outfitChangeAnimationView);
            int statusBarHeight = ImmersiveUtil.getStatusBarHeight(hostActivity);
            // The top margin is the status bar height plus 10 dp. For example, a 72 px status bar
            // at density 3 gives 72 + 30 = 102 px.
            int topMargin = statusBarHeight + DensityUtil.dpToPx(10f);
            outfitChangeAnimationView.beginAnimation(originPath, outfitPath, topMargin);
        });
    }

    private void clearOutfitChangeAnimationView() {
        if (outfitChangeAnimationView != null) {
            outfitChangeAnimationView.release();
            outfitChangeAnimationView = null;
        }
    }

    @Override
    public void dispose() {
        // The base is disposed first, then local views, sub-controllers and listeners.
        // statusDashboard is nulled so that pending fade end actions return early.
        super.dispose();
        statusDashboard = null;
        removeBreakUpOverlayIfNeeded();
        chatStoryHelper = null;
        activeInteractivityPanel = null;
        clearAdvancedTraitLottie();
        clearOutfitChangeAnimationView();
        datingChatController.dispose();
        makeoutChatController.dispose();
        rekindleFeature.dispose();
        if (inviteForceJoinEventResolver != null) {
            inviteForceJoinEventResolver.unregister();
        }
        if (groupChangeEventResolver != null) {
            groupChangeEventResolver.unregister();
        }
        if (heartbeatManager != null) {
            heartbeatManager.release();
            heartbeatManager = null;
        }
        // dismissSilently closes the overlay without going through its callbacks.
        if (realityExitChatOptionsOverlay != null) {
            realityExitChatOptionsOverlay.dismissSilently();
            realityExitChatOptionsOverlay = null;
        }
        if (autopilotController != null) {
            autopilotController.release();
            autopilotController = null;
        }
    }

    /**
     * Expects privateChatInfoProvider to be set. Real users leave through realityLeave without a
     * toast, which expires the live group. Other targets only close the chat area.
     */
    public void replaceChatExit() {
        if (UserTypeEnum.NORMAL.equals(this.privateChatInfoProvider.targetUserType())) {
            realityLeave(false);
            return;
        }
        hideChatArea();
    }

    // put Interactivity View to bottom
    private void showInteractivityArea(View targetArea) {
        if (targetArea == null) {
            return;
        }
        // Marks the panel active. If it is already visible the list is just scrolled; otherwise
        // temp-leave tips are suppressed, the panel is animated up, and the list scrolls when the
        // animation ends.
        Runnable showRequestedArea = () -> {
            activeInteractivityPanel = targetArea;
            if (targetArea.getVisibility() == View.VISIBLE) {
                scrollChatListToBottom();
                return;
            }
            setTempLeaveTipsInteractionSuppressed(true);
            ChatAreaAnimator.showInteractivityView(chatFakeInputView, targetArea, chatBottomBg, chatCharacterCardView, chatBottomButtonContainer, chatBottomArea, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollChatListToBottom();
                }
            });
            if (currencyTopShowView != null) {
                // 显示购币布局时，顶部筹码只显示coins
                currencyTopShowView.setShowType(CurrencyTopShowView.ShowType.COINS);
            }
        };
        // If a different panel is visible, it is hidden first and the requested one is shown from
        // the hide callback, so two panels never animate at the same time.
        View current = activeInteractivityPanel;
        if (current != null && current != targetArea && current.getVisibility() == View.VISIBLE) {
            hideInteractivityArea(current, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showRequestedArea.run();
                }
            }, true);
            return;
        }
        showRequestedArea.run();
    }

    /**
     * Fallback order: the tracked panel, then the story list if visible, then the tab grid.
     */
    private View resolveActiveInteractivityPanel() {
        if (activeInteractivityPanel != null) {
            return activeInteractivityPanel;
        }
        if (chatStoryListView != null && chatStoryListView.getVisibility() == View.VISIBLE) {
            return chatStoryListView;
        }
        return chatTabGridView;
    }

    /**
     * The tracking is cleared only if it still points at this panel, so a panel set active in the
     * meantime is kept.
     */
    private void cleanupInteractivityPanel(View panel) {
        if (activeInteractivityPanel == panel) {
            activeInteractivityPanel = null;
        }
    }

    @Override
    protected void hideInteractivityArea(boolean showChatListView) {
        // Hides whatever panel resolveActiveInteractivityPanel picks, with no follow-up callback.
        hideInteractivityArea(resolveActiveInteractivityPanel(), null, showChatListView);
    }

    private void hideInteractivityArea(View panel, @Nullable AnimatorListenerAdapter callback, boolean showChatListView) {
        // Wraps the caller's callback so that the active-panel tracking is cleared before the
        // callback runs.
        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cleanupInteractivityPanel(panel);
                if (callback != null) callback.onAnimationEnd(animation);
            }
        };
        // For a null or hidden panel the callback runs at once with a null Animator, and the
        // tracking is not touched.
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            if (callback != null) callback.onAnimationEnd(null);
            return;
        }
        // Tips are allowed again and the currency bar switches back to hearts as the panel starts
        // to hide.
        setTempLeaveTipsInteractionSuppressed(false);
        ChatAreaAnimator.hideInteractivityView(chatFakeInputView, panel, chatBottomBg, chatCharacterCardView,chatBottomButtonContainer,chatBottomArea, animatorListener, showChatListView);
        if (currencyTopShowView != null) {
            // 购币布局关闭后，currencyTopview显示type改为hearts
            currencyTopShowView.setShowType(CurrencyTopShowView.ShowType.HEARTS);
        }
    }

    private void initStatusDashboard(Activity activity) {
        if (statusDashboard == null) return;

        statusDashboard.setActionListener(new StatusDashboardView.OnActionListener() {

            @Override
            public void onChangeGroupAutopilot(boolean isOpen) {
                // Both paths need autopilot and the provider. Real users update the reality-chat
                // setting, which also needs the other side's state, the group and the session; AI
                // companions only need the session.
                if (autopilotController == null || privateChatInfoProvider == null) return;
                if (UserTypeEnum.NORMAL.equals(privateChatInfoProvider.targetUserType())) {
                    autopilotController.updateRealityChatAutopilot(hostActivity, isOpen, privateChatInfoProvider.getOtherAutopilot(), privateChatInfoProvider.getGroupId(),
                            privateChatInfoProvider.getSessionId(), new DataCallback<UpdateGroupAutopilotVO>() {
                                @Override
                                public void onSuccess(UpdateGroupAutopilotVO data) {
                                    if (privateChatInfoProvider != null) {
                                        // On success the own flag follows the toggle and paid
                                        // autopilot is set only when both sides are on. For
                                        // example, turning it on while the other side is on gives
                                        // paid true, and turning it off gives both false. Errors
                                        // leave the provider unchanged.
                                        privateChatInfoProvider.setOwnAutopilot(isOpen);
                                        privateChatInfoProvider.setOwnPaidAutopilot(isOpen && privateChatInfoProvider.getOtherAutopilot());
                                    }
                                    // Turning autopilot off is reported to the idle watcher before
                                    // the fake input is re-activated.
                                    if (!isOpen && autopilotController != null) {
                                        autopilotController.notifySocialIdleOwnAutopilotTurnedOff();
                                    }
                                    activeFakeInput();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                }
                            });
                    return;
                }
                // AI 会话：更新自动驾驶状态
                autopilotController.updateCompanionChatAutopilot(activity, isOpen,
                        privateChatInfoProvider.getSessionId(), new DataCallback<UpdateGroupAutopilotVO>() {
                            @Override
                            public void onSuccess(UpdateGroupAutopilotVO data) {
                                if (privateChatInfoProvider != null) {
                                    privateChatInfoProvider.setOwnAutopilot(isOpen);
                                    privateChatInfoProvider.setOwnPaidAutopilot(isOpen && privateChatInfoProvider.getOtherAutopilot());
                                }
                                if (!isOpen && autopilotController != null) {
                                    autopilotController.notifySocialIdleOwnAutopilotTurnedOff();
                                }
                                activeFakeInput();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                            }
                        });
            }

            @Override
            public void onMoodSelected(String newMood) {
                // The mood update goes through the reality controller with the target user and
                // group from the provider.
                if (realitySocialChatController != null && privateChatInfoProvider != null) {
                    realitySocialChatController.updateSelfMood(newMood, privateChatInfoProvider.targetUserId(), privateChatInfoProvider.getGroupId(), null);
                }
            }

            @Override
            public void onAddGroupClick() {
                // Starts a live group with the current companion. The result is delivered to
                // GroupChatInitActivity.
                startGroupConversation(activity);
            }

            @Override
            public void onClickAvatar() {
            }
        });
    }

    public void showStatusDashboard(String targetUserAvatar, String targetUserName, UserTypeEnum targetUserType) {
        if (statusDashboard == null) {
            return;
        }
        // 新用户阶段不展示
        if (BusinessDataCacheManager.getInstance().getCachedUserInfo() == null
                || BusinessDataCacheManager.getInstance().getCachedUserInfo().getAppUsageStage() == null
                || AppUsageStageEnum.NEW.equals(BusinessDataCacheManager.getInstance().getCachedUserInfo().getAppUsageStage())) {
            return;
        }
        statusDashboard.setCompanionInfo(targetUserAvatar, targetUserName, targetUserType);
        // Init mode is recomputed on every show from the current cached user and order state.
        statusDashboard.setInitMode(isStatusDashboardAtInitMode());
        statusDashboard.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 before a 500 ms fade-in, so each show fades in from transparent,
        // even if the dashboard was already visible.
        statusDashboard.setAlpha(0f);
        statusDashboard.animate().alpha(1f).setDuration(500).start();
        statusDashboard.animateToTargetSize();
    }

    /**
     * 刷新状态仪表盘数据
     */
    public void refreshStatusDashboard() {
        // Re-shows the dashboard with the identity already stored in the provider.
        if (privateChatInfoProvider == null) return;
        showStatusDashboard(
                privateChatInfoProvider.targetUserAvatar(),
                privateChatInfoProvider.targetUserName(),
                privateChatInfoProvider.targetUserType()
        );
    }

    private boolean isStatusDashboardAtInitMode() {
        // && binds tighter than ||, so this is true when (no avatar, stand not completed and the
        // UGC order not CONFIRM) or when the user is not ENGAGED or has no cached info. For
        // example, an ENGAGED user with an avatar gets false, and any non-ENGAGED user gets true.
        return TextUtils.isEmpty(LoginManager.getInstance().getAvatar())
                && (BusinessDataCacheManager.getInstance().getCachedUserInfo() == null || !BusinessDataCacheManager.getInstance().getCachedUserInfo().getStandCompleted())
                && (BusinessDataCacheManager.getInstance().getCachedUgcOrderInfo() == null || !AiGeneratorOrderStatusEnum.CONFIRM.equals(BusinessDataCacheManager.getInstance().getCachedUgcOrderInfo().getStatus()))
                || (BusinessDataCacheManager.getInstance().getCachedUserInfo() == null || !AppUsageStageEnum.ENGAGED.equals(BusinessDataCacheManager.getInstance().getCachedUserInfo().getAppUsageStage()));
    }

    /**
     * 隐藏 StatusDashboard 顶部状态栏：淡出后隐藏并关闭心情弹窗，不置空引用
     */
    public void hideStatusDashboard() {
        if (statusDashboard == null) {
            return;
        }
        // Online flags are reset and the full view collapsed before the 500 ms fade-out.
        statusDashboard.setOnline(true);
        statusDashboard.setOnlineState(true);
        statusDashboard.setShowAll(false);
        statusDashboard.animate().alpha(0f).setDuration(500).withEndAction(() -> {
            // The end action re-checks the field because dispose can null it during the fade.
            if (statusDashboard == null) return;
            statusDashboard.setVisibility(View.GONE);
            statusDashboard.dismissMoodPopup();
        }).start();
    }

    public StatusDashboardView getStatusDashboard() {
        return statusDashboard;
    }

    private void startGroupConversation(Activity activity) {
        // Needs both providers. The request names the current target as the single companion, with
        // LIVE_GROUP type and the ASSISTANT role.
        if (placeInfoProvider == null || privateChatInfoProvider == null) return;
        DataCallback<UserStartSocialInteractivityRespVO> initGroupCallback = new DataCallback<>() {
            @Override
            public void onSuccess(UserStartSocialInteractivityRespVO data) {
                // Loading is hidden on both success and error. On success the group init page gets
                // the interactivity id, group id, share content (empty when params are absent),
                // and the target's identity.
                GlobalLoadingHelper.hideLoading();
                Intent newIntent = GroupChatInitActivity.buildIntent(
                        activity,
                        data.getUserInteractivityId(),
                        data.getGroupId(),
                        data.getParams() == null ? "" : String.valueOf(data.getParams().get("shareContent")),
                        privateChatInfoProvider.targetUserAvatar(),
                        privateChatInfoProvider.targetUserName(),
                        privateChatInfoProvider.getCompanionVO() != null ? privateChatInfoProvider.getCompanionVO().getFamilyName() : null,
                        UserTypeEnum.NORMAL.equals(privateChatInfoProvider.targetUserType()),
                        privateChatInfoProvider.targetUserId(),
                        false,
                        false
                );
                // Started for a result under request code 2001.
                activity.startActivityForResult(newIntent, 2001);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                GlobalLoadingHelper.hideLoading();
            }
        };
        UserStartSocialInteractivityReqVO request = new UserStartSocialInteractivityReqVO();
        request.setUserLocationId(placeInfoProvider.getUserLocationId());
        request.setTerritory(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()));
        request.setChatRole(ChatRoleEnum.ASSISTANT);
        request.setLocationType(placeInfoProvider.getLocationType());
        request.setCompanionUserIds(List.of(this.privateChatInfoProvider.targetUserId()));
        request.setScene(placeInfoProvider.getScene());
        request.setInteractivityType(InteractivityTypeEnum.LIVE_GROUP);

        GlobalLoadingHelper.showLoading(activity);
        // The error path goes through initGroupCallback, which is passed to CommonCallback's
        // constructor; only success is forwarded explicitly here.
        RetrofitAPIManager.getInstance().provideClientApi(GroupApiService.class).initGroup(request).enqueue(new CommonCallback<BaseResponse<UserStartSocialInteractivityRespVO>, UserStartSocialInteractivityRespVO>(initGroupCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserStartSocialInteractivityRespVO>> call, Response<BaseResponse<UserStartSocialInteractivityRespVO>> response, UserStartSocialInteractivityRespVO respData) {
                initGroupCallback.onSuccess(respData);
            }
        });
    }

    public ImageView getLongPressBubble() {
        return longPressBubble;
    }

    public RealityChatBottomCoverView getRealityChatBottomCoverView() {
        return realityChatBottomCoverView;
    }

    // 长按提示气泡
    public void showLongPressBubble() {
        if (longPressBubble == null) {
            return;
        }

        // Alpha starts at 0 so each show fades in. With a 500 ms fade-in, a 1500 ms hold and a 500
        // ms fade-out, the bubble is on screen for about 2.5 s.
        longPressBubble.setVisibility(View.VISIBLE);
        longPressBubble.setAlpha(0f);

        // 淡入后延迟隐藏
        longPressBubble.animate().alpha(1f).setDuration(500).withEndAction(() -> {
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLongPressBubble();
                }
            }, 1500);
        }).start();
    }

    /**
     * 隐藏长按提示气泡
     */
    public void hideLongPressBubble() {
        if (longPressBubble == null) {
            return;
        }
        // The bubble is set to GONE only after the fade, so it does not block touches once hidden.
        longPressBubble.animate().alpha(0f).setDuration(500).withEndAction(() -> longPressBubble.setVisibility(View.GONE)).start();
    }

    /**
     * 高级特质解锁相关：展示 {@link #advancedTraitLottieView} 动画。
     * 播放 {@link #ADVANCED_TRAIT_LOTTIE_SHOW_MS} 后，在 {@link #ADVANCED_TRAIT_LOTTIE_FADE_MS} 内淡出至透明并隐藏，并重置透明度供下次播放。
     */
    public void showAdvancedTraitLottie() {
        // Runs on the main thread. clearAdvancedTraitLottie first cancels any pending hide and
        // resets the view, so a repeated call restarts the full 2000 ms display rather than ending
        // early.
        ThreadUtil.runOnMainThread(() -> {
            if (advancedTraitLottieView == null) {
                return;
            }
            clearAdvancedTraitLottie();
            advancedTraitLottieView.setTranslationX(DensityUtil.dpToPx(ADVANCED_TRAIT_OFFSET_X_DP));
            advancedTraitLottieView.setAlpha(1f);
            advancedTraitLottieView.setVisibility(View.VISIBLE);
            advancedTraitLottieView.bringToFront();
            advancedTraitLottieView.playAnimation();

            // The fade does not stop the looping animation by itself, so the end action pauses it,
            // hides the view and restores alpha.
            hideAdvancedTraitLottieTask = () -> {
                if (advancedTraitLottieView == null) {
                    return;
                }
                advancedTraitLottieView.animate()
                        .alpha(0f)
                        .setDuration(ADVANCED_TRAIT_LOTTIE_FADE_MS)
                        .withEndAction(() -> {
                            if (advancedTraitLottieView == null) {
                                return;
                            }
                            advancedTraitLottieView.pauseAnimation();
                            advancedTraitLottieView.setVisibility(View.GONE);
                            advancedTraitLottieView.setAlpha(1f);
                        })
                        .start();
            };
            ThreadUtil.postDelayed(
                    hideAdvancedTraitLottieTask,
                    ADVANCED_TRAIT_LOTTIE_SHOW_MS
            );
        });
    }

    private void clearAdvancedTraitLottie() {
        // The pending task is removed from the thread queue before the view is reset, so an old
        // task cannot fade out a newer show.
        if (hideAdvancedTraitLottieTask != null) {
            ThreadUtil.cancel(hideAdvancedTraitLottieTask);
            hideAdvancedTraitLottieTask = null;
        }
        if (advancedTraitLottieView == null) {
            return;
        }
        advancedTraitLottieView.animate().cancel();
        advancedTraitLottieView.cancelAnimation();
        advancedTraitLottieView.pauseAnimation();
        advancedTraitLottieView.setVisibility(View.GONE);
        advancedTraitLottieView.setAlpha(1f);
    }
    
    /**
     * 全屏播放分手 Lottie 动效，播放结束后隐藏覆盖层并发出分手互动事件。
     */
    public void playBreakUpLottie(Long targetUserId, Long userInteractivityId) {
        // Does nothing without a provider, since the event posted at the end needs its
        // conversation id. The overlay is created lazily and skipped if it could not be attached.
        ThreadUtil.runOnMainThread(() -> {
            if (privateChatInfoProvider == null) {
                return;
            }
            ensureBreakUpOverlay();
            if (breakUpOverlayLottieView == null || breakUpOverlayContainer == null) {
                return;
            }
            breakUpOverlayContainer.setVisibility(View.VISIBLE);
            breakUpOverlayContainer.bringToFront();
            // Any earlier playback is stopped and the asset reloaded, so each call plays the
            // animation once from the start.
            breakUpOverlayLottieView.animate().cancel();
            breakUpOverlayLottieView.cancelAnimation();
            breakUpOverlayLottieView.pauseAnimation();
            breakUpOverlayLottieView.setRepeatCount(0);
            breakUpOverlayLottieView.setRepeatMode(LottieDrawable.RESTART);
            breakUpOverlayLottieView.setAnimation(LOTTTIE_FILE_BREAK_UP);
            breakUpOverlayLottieView.playAnimation();
            // Each play adds a new listener that removes itself at the end. The finished flag
            // makes sure the BREAK_UP event is posted once even if onAnimationEnd fires twice.
            breakUpOverlayLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                private boolean finished = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (finished) {
                        return;
                    }
                    finished = true;
                    breakUpOverlayLottieView.removeAnimatorListener(this);
                    breakUpOverlayLottieView.cancelAnimation();
                    breakUpOverlayLottieView.pauseAnimation();
                    breakUpOverlayContainer.setVisibility(View.GONE);
                    // The break-up interaction is posted only after the animation ends and the
                    // overlay is hidden.
                    ChatDoInteractiveEventResolver.post(
                            ChatInteractiveType.BREAK_UP,
                            false,
                            targetUserId,
                            privateChatInfoProvider.getConversationId(),
                            userInteractivityId,
                            true,
                            false,
                            null,
                            0,
                            null
                    );
                }
            });
        });
    }

    /** 全屏白底覆盖层，挂到 content 根视图上显示 Lottie。 */
    private void ensureBreakUpOverlay() {
        // An existing overlay is reused, and nothing is built without a host activity.
        if ((breakUpOverlayContainer != null && breakUpOverlayLottieView != null) || hostActivity == null) {
            return;
        }
        View rootContent = hostActivity.findViewById(android.R.id.content);
        if (!(rootContent instanceof ViewGroup)) {
            return;
        }
        ViewGroup contentGroup = (ViewGroup) rootContent;

        breakUpOverlayContainer = new FrameLayout(hostActivity);
        breakUpOverlayContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A white, clickable full-screen container covers the screen and takes touches meant for
        // the views below while the animation plays.
        breakUpOverlayContainer.setBackgroundColor(Color.WHITE);
        breakUpOverlayContainer.setClickable(true);
        breakUpOverlayContainer.setVisibility(View.GONE);

        breakUpOverlayLottieView = new LottieAnimationView(hostActivity);
        breakUpOverlayLottieView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        breakUpOverlayLottieView.setRepeatCount(0);
        breakUpOverlayLottieView.setRepeatMode(LottieDrawable.RESTART);
        breakUpOverlayContainer.addView(breakUpOverlayLottieView);

        // Attached under android.R.id.content, not the chat area, so it covers the whole screen.
        // It stays GONE until playBreakUpLottie.
        contentGroup.addView(breakUpOverlayContainer);
    }

    private void removeBreakUpOverlayIfNeeded() {
        if (breakUpOverlayContainer == null) {
            return;
        }
        // Detached from its parent and dropped, so the next play after dispose builds a new
        // overlay.
        ViewParent parent = breakUpOverlayContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(breakUpOverlayContainer);
        }
        breakUpOverlayContainer = null;
        breakUpOverlayLottieView = null;
    }

    private void dismissRealityExitOptionsOverlayIfShowing() {
        // Used by hideChatArea so that the exit options do not outlive the chat area.
        if (realityExitChatOptionsOverlay != null && realityExitChatOptionsOverlay.isShowing()) {
            realityExitChatOptionsOverlay.dismissSilently();
        }
    }

    /** 多次调用复用同一实例 */
    private void ensureRealityExitChatOverlay() {
        // Built only with a host activity. If none exists the field stays null and the caller
        // falls back to hideChatArea.
        if (realityExitChatOptionsOverlay == null && hostActivity != null) {
            realityExitChatOptionsOverlay = new RealityExitChatOptionsOverlay(hostActivity);
        }
    }

    /** 实时交友：在 Activity 根视图上展示四按钮退出选项 Overlay。 */
    private void showRealityFourButtonExitOverlay() {
        // Each precondition that fails falls back to closing the chat area, so the user can always
        // leave.
        if (hostActivity == null || hostActivity.isFinishing() || privateChatInfoProvider == null) {
            hideChatArea();
            return;
        }
        View decor = hostActivity.findViewById(android.R.id.content);
        if (!(decor instanceof ViewGroup)) {
            hideChatArea();
            return;
        }
        ensureRealityExitChatOverlay();
        RealityExitChatOptionsOverlay overlay = realityExitChatOptionsOverlay;
        if (overlay == null) {
            hideChatArea();
            return;
        }
        overlay.show((ViewGroup) decor, new RealityExitChatOptionsOverlay.Callback() {
            @Override
            public void onHoldChat() {
                // Holding the chat matches the manual-plus-other-autopilot exit: it broadcasts a
                // minute leave when the ids are known, then records a temp exit.
                Long groupId = privateChatInfoProvider.getGroupId();
                Long targetUserId = privateChatInfoProvider.targetUserId();
                if (groupId != null && targetUserId != null) {
                    RealitySocialChatController.broadcastMinuteLeave(groupId, targetUserId);
                }
                recordTempExitAndHideChatArea();
            }

            @Override
            public void onLeaveChat() {
                hideChatArea();
            }

            @Override
            public void onTurnOnAutopilot() {
                // Autopilot is requested only when a group exists, but the chat area closes
                // immediately in either case. On success the own flag is set and paid autopilot
                // copies the other side's state.
                if (autopilotController != null && privateChatInfoProvider.getGroupId() != null) {
                    autopilotController.updateRealityChatAutopilot(
                            hostActivity,
                            true,
                            privateChatInfoProvider.getOtherAutopilot(),
                            privateChatInfoProvider.getGroupId(),
                            privateChatInfoProvider.getSessionId(),
                            new DataCallback<UpdateGroupAutopilotVO>() {
                                @Override
                                public void onSuccess(UpdateGroupAutopilotVO data) {
                                    if (privateChatInfoProvider != null) {
                                        privateChatInfoProvider.setOwnAutopilot(true);
                                        privateChatInfoProvider.setOwnPaidAutopilot(privateChatInfoProvider.getOtherAutopilot());
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                }
                            });
                }
                hideChatArea();
            }

            @Override
            public void onCancel() {
                // 仅关闭 Overlay，不关闭底部聊天
            }
        });
    }

    /** 己方已开自动驾驶：简易确认退出。 */
    private void showRealitySimpleExitConfirmDialog() {
        // Falls back to closing when there is no host or provider.
        if (hostActivity == null || privateChatInfoProvider == null) {
            hideChatArea();
            return;
        }
        TextDialog textDialog = new TextDialog();
        textDialog.setMainTitle(hostActivity.getString(R.string.sure_you_leave));
        textDialog.setPositiveButtonText(hostActivity.getString(R.string.confirm));
        textDialog.setNegativeButtonText(hostActivity.getString(R.string.cancel));
        textDialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                // The flag is read again at click time. When own autopilot is still on, confirming
                // only closes the chat area; when it is off and a group exists, a leave is
                // broadcast and the live group is expired first.
                if (!privateChatInfoProvider.getOwnAutopilot() && privateChatInfoProvider.getGroupId() != null) {
                    RealitySocialChatController.broadcastSocialUserLeave(privateChatInfoProvider.getGroupId());
                    GroupChatInitRepository.liveGroupExpire(privateChatInfoProvider.getGroupId(), null);
                }
                hideChatArea();
            }

            @Override
            public void onNegativeClick(View view) {
            }
        });
        // The tag passed to show is "dialog_simple_exit".
        textDialog.show(hostActivity, "dialog_simple_exit");
    }

    /** 非实时交友会话：满足条件时记录暂退，否则直接关闭。 */
    private void exitNonRealPersonChat() {
        // Companion chats record a temp exit only when the eligibility resolver accepts the
        // provider; otherwise they close directly.
        if (TempExitEligibilityResolver.shouldRecordCompanionTempExit(privateChatInfoProvider)) {
            recordTempExitAndHideChatArea();
            return;
        }
        hideChatArea();
    }

    /**
     * 记录暂退并关闭聊天区。
     */
    private void recordTempExitAndHideChatArea() {
        // Records before hiding, because the hide end callback shows the temp-exit pop and reports
        // onBack.
        TempExitManager.getInstance().recordTempExit(privateChatInfoProvider, placeInfoProvider);
        hideChatArea();
    }

    public void realityLeave(boolean showToast) {
        if (privateChatInfoProvider != null) {
            // Expires the live group for the current chat, collapses any open button panel, then
            // hides the chat area.
            GroupChatInitRepository.liveGroupExpire(privateChatInfoProvider.getGroupId(), null);
        }
        if (chatBottomButtonContainer != null) { // 收起当前选中的按钮面板
            chatBottomButtonContainer.collapseSelectedButton();
        }
        hideChatArea();
        if (showToast && privateChatInfoProvider != null) {
            // The toast uses whichever activity is current and names the target user.
            RightsToast.show(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                    EnjoyApplication.getAppInstance().getString(R.string.left_the_conversation, privateChatInfoProvider.targetUserName()));
        }
    }

    @Override
    public void hideChatArea() {
        // The dating controller can take over hiding, in which case none of the teardown below
        // runs.
        if (datingChatController.handleHideChatArea()) {
            return;
        }
        hideChatArea(null);
    }

    void hideChatArea(@Nullable Runnable onFinished) {
        // Overlays, dashboard, menu, currency bar and countdown are hidden straight away. The main
        // area is animated out, and its data is deactivated only when the animation ends.
        dismissRealityExitOptionsOverlayIfShowing();
        if (realitySocialChatController != null) {
            realitySocialChatController.hideRealityChatBottomCover();
        }
        hideStatusDashboard();
        hideExpandableMenu();
        hideCurrencyTopView();
        cancelCountdown();
        if (giftAnimationHelper != null) {
            giftAnimationHelper.resetHitCount();
        }
        // Music resumes and its volume fades to 0.10 after the chat, compared with the 0.05 set
        // when the chat opens.
        MusicPlayManager.getInstance().resume();
        MusicPlayManager.getInstance().changeVolumeFade(0.10f);
        ChatAreaAnimator.hideChatArea(chatBottomArea, maskedContainer, chatCharacterCardView, chatBottomBg, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                chatArea.setVisibility(View.GONE);
                if (chatBottomButtonContainer != null) {
                    chatBottomButtonContainer.setInteractionDisabled(false);
                }
                // The ids are read before deactiveChatAreaData so that onBack receives the values
                // of the chat just closed.
                final Long exitTargetUserId = privateChatInfoProvider.targetUserId();
                final Long exitGroupId = privateChatInfoProvider.getGroupId();
                deactiveChatAreaData();
                refreshPersonalInfoView(false, null);
                refreshInputArea(false);
                if (getActivePlaceView() != null) {
                    getActivePlaceView().getGuideController().onGuideExitChat();
                }
                hideTempLeaveTips();
                // 按需展示暂退 Pop
                TempExitManager.getInstance().showPopViewIfNeeded();
                if (chatAreaActionListener != null) {
                    chatAreaActionListener.onBack(exitTargetUserId, exitGroupId);
                }
                if (onFinished != null) {
                    // onFinished runs last, after onBack.
                    onFinished.run();
                }
            }
        });
        // Set synchronously, before the hide animation finishes.
        chatActivated = false;
    }


    public void tryLaunchChat(Activity activity, MapCellView mapCellView, UserCompanionVO companion, PlaceView placeView, FromSourceInfo fromSource, DataCallback<Boolean> startChatCallback) {
        // Launch is refused with a distinct error code while the focus transform animates (-30001)
        // or while the place is being decorated (-30002).
        if (placeView.isFocusTransformAnimating()) {
            if (startChatCallback != null)
                startChatCallback.onError(-30001, "FocusTransform is Animating");
            return;
        }
        if (placeView instanceof DecorationPlaceView && ((DecorationPlaceView) placeView).isInDecoration()) {
            if (startChatCallback != null)
                startChatCallback.onError(-30002, "placeView is Decoration");
            return;
        }
        // Non-NORMAL companions, such as AI ones, are focused straight away without an invite.
        if (!UserTypeEnum.NORMAL.equals(companion.getUserType())) {
            placeView.focusAndLock(mapCellView);
            if (startChatCallback != null) {
                startChatCallback.onSuccess(true);
            }
            return;
        }
        if (!UserTypeEnum.NORMAL.equals(companion.getUserType())) {
            EToast.showCustom(activity, R.string.coming_soon, Toast.LENGTH_SHORT);
            return;
        }
        // A visit or temp-back arrival clears any stored invite result. An arrival from an
        // accepted invite stores that result. Either way the cell is focused without a new
        // request.
        if (fromSource != null && (fromSource.isFromVisit() || fromSource.isFromTempBack())) {
            mapCellView.setSocialInviteResult(null);
            placeView.focusAndLock(mapCellView);
            if (startChatCallback != null) {
                startChatCallback.onSuccess(true);
            }
        } else if (fromSource != null && fromSource.isFromInvite() && fromSource.getSocialInviteResult() != null) {
            mapCellView.setSocialInviteResult(fromSource.getSocialInviteResult());
            placeView.focusAndLock(mapCellView);
            if (startChatCallback != null) {
                startChatCallback.onSuccess(true);
            }
        } else if (realityInviteHandler != null) {
            // Any other real-user launch sends an invite. The room id is passed only for house
            // places, and placeInfoProvider must be set.
            realityInviteHandler.startChatInvite(companion.getUserId(), placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId(),
                    placeInfoProvider instanceof HouseInfoProvider ? ((HouseInfoProvider) placeInfoProvider).getRoomId() : null, companion.getGivenName(), new DataCallback<>() {
                        @Override
                        public void onSuccess(InviteUserSocialVO inviteUserSocialVO) {
                            mapCellView.setSocialInviteResult(inviteUserSocialVO);
                            // If a focus transform started while the invite was pending, the
                            // result is stored but the cell is not focused and the callback is not
                            // called.
                            if (!placeView.isFocusTransformAnimating()) {
                                placeView.focusAndLock(mapCellView);
                                if (startChatCallback != null) {
                                    startChatCallback.onSuccess(true);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Empty messages and those prefixed with "ignore_tips:" are not
                            // toasted, but they are still passed to the callback.
                            if (!TextUtils.isEmpty(errorMessage) && !errorMessage.startsWith("ignore_tips:")) {
                                EToast.showCustom(activity, errorMessage, Toast.LENGTH_SHORT);
                            }
                            if (startChatCallback != null) {
                                startChatCallback.onError(errorCode, errorMessage);
                            }
                        }
                    });
        }
    }

    public void showChatArea(Activity activity, UserCompanionVO companionVO, InviteUserSocialVO inviteUserSocialVO, FromSourceInfo fromSound) {
        if (companionVO == null) {
            return;
        }
        // A shown rekindle dialog stops the flow here. The chat opens later through the host's
        // onRekindle if the user chooses to rekindle.
        if (rekindleFeature.showRekindleDialogIfNeed(companionVO, inviteUserSocialVO, fromSound)) {
            return;
        }
        if (companionVO.getRelationRestrict() != null && companionVO.getRelationRestrict()) {
            // A non-null source always replaces the invite's group, even with null. For example,
            // an invite group of 5 with a source whose group is null gives null.
            Long groupId = inviteUserSocialVO == null ? null : inviteUserSocialVO.getGroupId();
            if (fromSound != null) {
                groupId = fromSound.getGroupId();
            }
            doChatRestrict(activity, companionVO, groupId);
            return;
        }
        doShowChatArea(companionVO, inviteUserSocialVO, fromSound);
    }

    /**
     * The first companion with the same user id in the place list is replaced in place, then that
     * map cell is refreshed. Updates without a user id are ignored.
     */
    private void refreshRekindleCompanionInfo(UserCompanionVO updatedCompanion) {
        if (updatedCompanion == null || updatedCompanion.getUserId() == null) {
            return;
        }
        if (placeInfoProvider != null && placeInfoProvider.getCompanionList() != null) {
            List<UserCompanionVO> companionVOList = placeInfoProvider.getCompanionList();
            for (int i = 0; i < companionVOList.size(); i++) {
                UserCompanionVO currentCompanion = companionVOList.get(i);
                if (currentCompanion != null && updatedCompanion.getUserId().equals(currentCompanion.getUserId())) {
                    companionVOList.set(i, updatedCompanion);
                    break;
                }
            }
        }
        PlaceView placeView = getActivePlaceView();
        if (placeView != null) {
            placeView.refreshExistMapCellInfo(Collections.singletonList(updatedCompanion));
        }
    }

    private void doChatRestrict(Activity activity, UserCompanionVO agent, Long groupId) {
        // The activity must be a FragmentActivity. The mode is FLIRTATIONSHIP for that intimacy
        // step and ADVANCED otherwise, and the first business tag or an empty string is shown.
        RestrictBottomSheetFragment.show(
                (FragmentActivity) activity,
                IntimacyStepEnum.flirtationship.equals(agent.getStep()) ? RestrictBottomSheetFragment.Mode.FLIRTATIONSHIP : RestrictBottomSheetFragment.Mode.ADVANCED,
                agent.getGivenName(),
                (agent.getBizTag() != null && !agent.getBizTag().isEmpty()) ? agent.getBizTag().get(0) : "",
                agent.getCompanionUserId(),
                placeInfoProvider.getLocationType(),
                new RestrictBottomSheetFragment.OnRestrictActionListener() {
                    @Override
                    public void onBreakSuccess() {
                        // Every outcome first reports back navigation with the companion and
                        // group.
                        if (chatAreaActionListener != null) {
                            chatAreaActionListener.onBack(agent.getUserId(), groupId);
                        }
                        // Breaking removes the companion from the place, passing a room id only
                        // for houses, shows a failure notice and refreshes the home page.
                        Long roomId = placeInfoProvider instanceof HouseInfoProvider ?
                                ((HouseInfoProvider) placeInfoProvider).getRoomId() : null;
                        PlaceCompanionRemoveEventResolver.post
                                (placeInfoProvider.getUserLocationId(), roomId, agent.getCompanionUserId());
                        InAppNotificationManager.Payload payload = new InAppNotificationManager.
                                Payload(activity.getString(R.string.not_retain_memory));
                        payload.style = InAppNotificationManager.Style.FAIL;
                        InAppNotificationManager.show(payload);

                        HomepageRefreshEventResolver.postRefresh("my_place");
                    }

                    @Override
                    public void onStartOverSuccess() {
                        if (chatAreaActionListener != null) {
                            chatAreaActionListener.onBack(agent.getUserId(), groupId);
                        }

                        // Starting over refreshes the companion list for the location type:
                        // user-customized venues, bars and coffee shops, or houses. Other types
                        // refresh nothing.
                        if (LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
                            VenuesCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
                        } else if (LocationTypeEnum.Bar.equals(placeInfoProvider.getLocationType())
                                || LocationTypeEnum.CoffeeShop.equals(placeInfoProvider.getLocationType())) {
                            BarCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
                        } else if (LocationTypeEnum.MyHome.equals(placeInfoProvider.getLocationType())
                                && placeInfoProvider instanceof HouseInfoProvider) {
                            HouseCompanionsRefreshEventResolver.postRefreshExist
                                    (placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId(), ((HouseInfoProvider) placeInfoProvider).getRoomId());
                        }
                        InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(activity.getString(R.string.not_retain_memory));
                        payload.style = InAppNotificationManager.Style.FAIL;
                        InAppNotificationManager.show(payload);
                    }

                    @Override
                    public void onRetainMemorySuccess() {
                        if (chatAreaActionListener != null) {
                            chatAreaActionListener.onBack(agent.getUserId(), groupId);
                        }
                        Long roomId = placeInfoProvider instanceof HouseInfoProvider ?
                                ((HouseInfoProvider) placeInfoProvider).getRoomId() : null;
                        // Retaining memory removes the companion from the place like a break, but
                        // shows a success notice.
                        PlaceCompanionRemoveEventResolver.post
                                (placeInfoProvider.getUserLocationId(), roomId, agent.getCompanionUserId());
                        InAppNotificationManager.Payload payload = new InAppNotificationManager.
                                Payload(activity.getString(R.string.retain_memory));
                        payload.style = InAppNotificationManager.Style.SUCCESS;
                        InAppNotificationManager.show(payload);

                        HomepageRefreshEventResolver.postRefresh("my_place");
                    }

                    @Override
                    public void onRenewClick() {
                        if (chatAreaActionListener != null) {
                            chatAreaActionListener.onBack(agent.getUserId(), groupId);
                        }
                        // The subscription page opens 1000 ms after the back navigation.
                        ThreadUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RouterNav.launchFlutterActivity(activity, "/flutter/subscription", null );
                            }
                        }, 1000);
                    }

                    @Override
                    public void onNotNowClick() {
                        if (chatAreaActionListener != null) {
                            chatAreaActionListener.onBack(agent.getUserId(), groupId);
                        }
                    }
                });
    }

    private void doShowChatArea(
            UserCompanionVO companionVO,
            InviteUserSocialVO inviteUserSocialVO,
            FromSourceInfo fromSource
    ) {
        // Uses the companion's own pending interactivity id as the related id and asks for it to
        // be cleared on the companion object, so it is used for a single opening.
        showChatAreaData(
                companionVO,
                inviteUserSocialVO,
                fromSource,
                companionVO == null ? null : companionVO.getUserInteractivityId(),
                true
        );
    }

    private void showChatAreaData(
            UserCompanionVO companionVO,
            InviteUserSocialVO inviteUserSocialVO,
            FromSourceInfo fromSource,
            Long relatedUserInteractivityId,
            boolean clearCompanionUserInteractivityId
    ) {
        // Same as the full overload with no reveal callback.
        showChatAreaData(
                companionVO,
                inviteUserSocialVO,
                fromSource,
                relatedUserInteractivityId,
                clearCompanionUserInteractivityId,
                null
        );
    }

    void showChatAreaData(
            UserCompanionVO companionVO,
            InviteUserSocialVO inviteUserSocialVO,
            FromSourceInfo fromSource,
            Long relatedUserInteractivityId,
            boolean clearCompanionUserInteractivityId,
            @Nullable Runnable onReadyToReveal
    ) {
        // A null companion is logged and ignored.
        if (companionVO == null) {
            XLog.tag(TAG).e("showChatArea: UserCompanionVO is null");
            return;
        }
        if (giftAnimationHelper != null) {
            giftAnimationHelper.resetHitCount();
        }
        PlaceView placeView = getActivePlaceView();
        if (placeView != null) {
            placeView.hideAllChatBubbles();
            placeView.getGuideController().onGuideEnterChat();
        }
        // The invite's group is the default; initMsgInitReqParam may replace it with the source's
        // group for the same user.
        InitExchangeReqVO initMsgInitReqParam = initMsgInitReqParam(companionVO.getUserId(),
                companionVO.getGivenName(),
                companionVO,
                inviteUserSocialVO == null ? null : inviteUserSocialVO.getGroupId(),
                fromSource);
        // The first flag is true whenever a related interactivity id is passed, and the second
        // only when arriving from a visit.
        pendingSetSceneFlags = new SetSceneSessionFlags(
                relatedUserInteractivityId != null,
                fromSource != null && fromSource.isFromVisit()
        );
        initMsgInitReqParam.setRelatedUserInteractivityId(relatedUserInteractivityId);
        if (clearCompanionUserInteractivityId) {
            // Cleared after it has been copied into the request.
            companionVO.setUserInteractivityId(null);
        }
        // The overridden activeChatAreaData also saves the restore context, starts the heartbeat
        // and starts the idle autopilot watch.
        activeChatAreaData(initMsgInitReqParam, placeInfoProvider, getChatInfoProvider(), fromSource);
        refreshPersonalInfoView(true, companionVO);
        // 加载 Agent 补充数据（含会员等级）
        if (chatStoryHelper != null) {
            // When the companion's extra info arrives, the membership level goes to both the card
            // and the companion's map cell. The helper is checked again because dispose may have
            // nulled it by then.
            chatStoryHelper.requestCompanionExtraInfo(companionVO.getUserId(), () -> {
                if (chatStoryHelper != null) {
                    MembershipLevelVO membershipLevel = chatStoryHelper.getChatCompanionMembershipLevel();
                    chatCharacterCardView.setMembershipLevel(membershipLevel);
                    if (getActivePlaceView() != null) {
                        MapCellView targetMapCellView = getActivePlaceView().findCompanionMapCellByUserId(companionVO.getUserId());
                        if (targetMapCellView != null) {
                            targetMapCellView.setMembershipLevel(membershipLevel);
                        }
                    }
                }
            });
        }
        refreshInputArea(true);
        // Place music pauses unless chat music is on, and its volume fades to 0.05 either way.
        if (!BusinessDataCacheManager.getInstance().isChatMusicOn()) {
            MusicPlayManager.getInstance().pause();
        }
        MusicPlayManager.getInstance().changeVolumeFade(0.05f);
        chatArea.setVisibility(View.VISIBLE);
        if (realitySocialChatController != null) {
            // The reality controller may itself close the chat through this Runnable while it
            // handles the invite.
            realitySocialChatController.handleSocialInvite(inviteUserSocialVO, companionVO, fromSource, new Runnable() {
                @Override
                public void run() {
                    hideChatArea();
                }
            });
        }
        ChatAreaAnimator.showChatArea(chatBottomArea, maskedContainer, chatCharacterCardView, chatBottomBg, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
                // The bottom area becomes visible, and onReadyToReveal runs, when the show
                // animation starts rather than when it ends.
                chatBottomArea.setVisibility(View.VISIBLE);
                if (onReadyToReveal != null) {
                    onReadyToReveal.run();
                }
            }
        });
        // The dashboard is shown only when the companion's user type is known.
        if (companionVO.getUserType() != null) {
            showStatusDashboard(companionVO.getAvatar(), companionVO.getGivenName(), companionVO.getUserType());
        }
        showExpandableMenu();
        showCurrencyTopView();
        restoreCountDown();
        // 事件：进入私聊
        if (hostActivity != null && companionVO.getUserId() != null) {
            new IntoPrivateChatEvent(companionVO.getUserId(), companionVO.getUserType()).dispatch();
        }
        // 隐藏暂退 Pop；若顶替了同 Agent 的暂退会话，则广播已返回
        TempExitManager.getInstance().hidePopView();
        // If this chat replaced a temp-exited session with the same companion, a minute-back
        // broadcast goes out on the invite's group, or the source's group when the invite has
        // none.
        if (TempExitManager.getInstance().removeSession(companionVO.getCompanionUserId(), null, false,
                TempExitEvictionReason.REPLACED_BY_SAME_COMPANION)) {
            Long broadcastGroupId = inviteUserSocialVO == null ? null : inviteUserSocialVO.getGroupId();
            if (broadcastGroupId == null && fromSource != null) {
                broadcastGroupId = fromSource.getGroupId();
            }
            RealitySocialChatController.broadcastMinuteBack(broadcastGroupId);
        }
        syncTempLeaveTipsFromGlobal();
        // The invite-accept broadcast waits for the online info update to succeed. If the update
        // fails, nothing is sent.
        LiveInfoUpdater.getInstance().updateOnlineInfoRequest(new DataCallback<UpdateOnlineInfoVO>() {
            @Override
            public void onSuccess(UpdateOnlineInfoVO updateOnlineInfoVO) {
                if (realitySocialChatController != null) {
                    realitySocialChatController.sendInviteAcceptBroadcastIfNeeded(inviteUserSocialVO, fromSource);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    public RealitySocialChatController getRealitySocialChatController() {
        return realitySocialChatController;
    }

    public AutopilotController getAutopilotController() {
        return autopilotController;
    }

    @Override
    protected void activeChatAreaData(InitExchangeReqVO msgInitReqVO, PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider, FromSourceInfo fromSource) {
        super.activeChatAreaData(msgInitReqVO, placeInfoProvider, chatInfoProvider, fromSource);
        // After the base activation, the chat context is saved for restore, the heartbeat started
        // and the idle autopilot watch begun, all using the now-populated provider.
        ChatRestoreHandler.getInstance().saveLastChatContextIfNeeded(placeInfoProvider, privateChatInfoProvider);
        startHeartbeatManager();
        if (autopilotController != null) {
            autopilotController.startSocialChatIdleAutopilotWatch(hostActivity, privateChatInfoProvider);
        }
    }

    @Override
    protected void deactiveChatAreaData() {
        // Teardown runs in the reverse order of activation: idle watch, heartbeat, base data, then
        // the story helper state.
        if (autopilotController != null) {
            autopilotController.stopSocialChatIdleAutopilotWatch();
        }
        stopHeartbeatManager();
        super.deactiveChatAreaData();
        resetChatStoryHelper();
    }
    void resetChatStoryHelper() {
        if (chatStoryHelper != null) {
            chatStoryHelper.reset();
        }
    }

    /**
     * 启动心跳管理器
     */
    private void startHeartbeatManager() {
        // Needs both the manager and the provider.
        if (heartbeatManager == null || privateChatInfoProvider == null) {
            return;
        }

        // 只对真人聊天启用心跳
        if (!UserTypeEnum.NORMAL.equals(privateChatInfoProvider.targetUserType())) {
            // Stopping here ensures a heartbeat left from an earlier real-user chat does not
            // continue into an AI chat.
            heartbeatManager.stop();
            return;
        }

        // The heartbeat is keyed by the chat's group id.
        heartbeatManager.startPrivateSocialHeartbeat(privateChatInfoProvider.getGroupId());
    }

    /**
     * 停止心跳管理器
     */
    private void stopHeartbeatManager() {
        if (heartbeatManager != null) {
            heartbeatManager.stop();
        }
    }

    @Override
    protected void onDoKeyboardStateChanged(boolean isKeyboardOpen) {
        // Keyboard visibility feeds the idle autopilot watch and is broadcast with the current
        // provider.
        if (autopilotController != null) {
            autopilotController.notifySocialIdleSelfKeyboardVisible(isKeyboardOpen);
        }
        GroupChatPollingManager.sendKeyboardBroadcast(isKeyboardOpen, privateChatInfoProvider);
    }


    void refreshPersonalInfoView(boolean isOn, UserCompanionVO companionVO) {
        // When isOn is true, companionVO must be non-null. Turning it off clears the card.
        if (isOn) {
            chatCharacterCardView.fromUserCompanionVO(companionVO, null);
            chatCharacterCardView.syncAlbumBadgeStatus(companionVO.getCompanionUserId());
        } else {
            chatCharacterCardView.clear();
        }
    }

    @Override
    public ChatCharacterCardView getChatCharacterCardView() {
        return chatCharacterCardView;
    }

    @Override
    protected void onInitConversationSuccess(Long groupId, FromSourceInfo fromSourceInfo) {
        // In dating chats the provider takes the session id from the messages model once the
        // conversation is set up.
        if (DatingChatInfoProvider.isInDating(getChatInfoProvider())
                && privateChatInfoProvider != null
                && getChatMessagesPresenter() != null
                && getChatMessagesPresenter().getChatMessagesModel() != null) {
            // 同步会话返回的 sessionId
            privateChatInfoProvider.setSessionId(
                    getChatMessagesPresenter().getChatMessagesModel().getSessionId()
            );
        }
        // When the source says a visit was agreed, a success visit message is broadcast 2000 ms
        // later with the place's location details and the received location's name and image.
        if (fromSourceInfo != null && ChatInteractiveActionState.agree.equals(fromSourceInfo.getActionState())) {
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {// 延迟send接受访问的互动消息
                    RealitySocialChatController.broadcastVisitMessage(groupId, ChatInteractiveActionState.success,
                            placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId(),
                            fromSourceInfo.getReceivedLocationName(), placeInfoProvider.getLocationType(),
                            fromSourceInfo.getReceivedLocationImage());
                }
            }, 2000);
        }
        // Paid autopilot is bound once the conversation exists and the providers hold its data.
        initPaidAutopilotPollingBridge();
    }

    @Override
    protected void onInitConversationFailed(int errorCode, String message) {
        // Only error code 100056 is handled here, by showing the story in-progress dialog for the
        // target user.
        if (errorCode == 100056 && chatStoryHelper != null && privateChatInfoProvider != null) {
            chatStoryHelper.showInProgressDialog(privateChatInfoProvider.targetUserId());
        }
    }

    @Override
    public ChatInfoProvider getChatInfoProvider() {
        // The private provider is the chat info provider for everything this class and the base
        // pass around.
        return privateChatInfoProvider;
    }

    public RelativeLayout getChatArea() {
        return chatArea;
    }

    public View getChatBottomArea() {
        return chatBottomArea;
    }

    public View getChatBottomBg() {
        return chatBottomBg;
    }

    public View getMaskedContainer() {
        return maskedContainer;
    }

    @Override
    public Activity getHostActivity() {
        return hostActivity;
    }

    public GiftAnimationHelper getGiftAnimationHelper() {
        return giftAnimationHelper;
    }

    @Override
    public void deactiveChatButtonContainer(){
        super.deactiveChatButtonContainer();
    }

    @Override
    public void refreshInputArea(boolean isActive){
        super.refreshInputArea(isActive);
    }

    public ChatMessageListView getChatMessageListView() {
        return chatMessageListView;
    }

    @Override
    public void setChatListImmersiveMode(boolean enable) {
        super.setChatListImmersiveMode(enable);
    }

    @Override
    public ExpandableMenu getExpandableMenu() {
        return expandableMenu;
    }

}
