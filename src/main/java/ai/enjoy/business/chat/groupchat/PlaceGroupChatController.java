/*
 * Runs the group version of the place chat screen on top of the shared base controller. The init
 * step attaches a member avatar list and a full-screen start animation overlay, and creates the
 * polling and heartbeat managers. showChatArea stores the group in the LiveGroupChatInfoProvider,
 * then starts the message list, buttons, polling and heartbeat, reveals the chat area and queues
 * the start animation. hideChatArea undoes this once its hide animation ends. The provider is the
 * shared state that views, polling, the presenter and action-target resolution all read. Member
 * selection and notification updates write into it.
 */
package ai.enjoy.business.chat.groupchat;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.adapter.ChatMessageAdapter;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitActivity;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitRepository;
import ai.enjoy.business.chat.groupchat.widget.GroupChatAtMemberStripView;
import ai.enjoy.business.chat.groupchat.widget.GroupChatMemberAvatarListView;
import ai.enjoy.business.chat.groupchat.widget.GroupChatMemberInfoBarView;
import ai.enjoy.business.chat.tempexit.TempExitEvictionReason;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.vo.InteractivityMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.widget.ChatAreaAnimator;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;
import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainerContract;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonModel;
import ai.enjoy.business.event.ChatActionButtonRefreshEventResolver;
import ai.enjoy.business.event.ChatMessageArrivedEventResolver;
import ai.enjoy.business.event.GroupChangeEventResolver;
import ai.enjoy.business.event.GroupMemberAtChangedEventResolver;
import ai.enjoy.business.event.GroupMemberFocusChangedEventResolver;
import ai.enjoy.business.event.GroupNotificationEventResolver;
import ai.enjoy.business.notification.NotificationExpChange;
import ai.enjoy.business.notification.NotificationGroupBegin;
import ai.enjoy.business.notification.NotificationLevelUp;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.rights.widgets.CurrencyTopShowView;
import ai.enjoy.business.share.ShareController;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.interactivity.InitExchangeReqVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.blur.BlurConfig;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 地点群聊控制器
 */
public class PlaceGroupChatController extends PlaceChatBaseController {

    // ==================== Log ====================
    private static final String TAG = "PlaceGroupChatHelper";
    /**
     * Gives the base class this controller's log tag through the override. The tag text differs
     * from the class name.
     */
    @Override protected String getLogTag() { return TAG; }

    // ==================== 群聊专属 ====================
    private static final int REQUEST_CODE_GROUP_CHAT_MIDWAY = 2002;

    // ==================== 群开始动画常量（主线程延时，不用 IO）====================
    private static final long GROUP_BEGIN_LOTTIE_DELAY_MS = 500L;
    /**
     * Used only to derive the watchdog timeout below. The animation's real length comes from the
     * composition.
     */
    private static final long GROUP_BEGIN_LOTTIE_ANIM_DURATION_MS = 4000L;
    /**
     * 4000 + 1000 = 5000 ms after playback starts. If neither onAnimationEnd nor onAnimationCancel
     * has hidden the overlay by then, the watchdog forces it hidden.
     */
    private static final long GROUP_BEGIN_LOTTIE_WATCHDOG_MS = GROUP_BEGIN_LOTTIE_ANIM_DURATION_MS + 1000L;
    /**
     * Asset name that is reloaded into the overlay when it has no composition at play time.
     */
    private static final String ASSET_GROUP_BEGIN_LOTTIE = "annimation_group_begin.json";
    /**
     * Tag under which the delayed start is queued on ThreadUtil. This lets any later call cancel
     * the pending start by tag.
     */
    private static final String TAG_GROUP_BEGIN_LOTTIE_DELAY = TAG + ".group_begin_lottie";
    /**
     * Separate tag for the watchdog. It can then be cancelled or re-armed without touching the
     * delayed start.
     */
    private static final String TAG_GROUP_BEGIN_LOTTIE_WATCHDOG = TAG + ".group_begin_lottie_watchdog";

    /**
     * Shared group state: group id, interactivity id, members, moods and the selected member. It
     * is created in initChatInfoProvider and is null-checked in most places that read it.
     */
    private LiveGroupChatInfoProvider groupChatInfoProvider;

    // 群聊专属形象图（底部系统手势区延伸）
    private MapCellView focusedMemberFigureView;
    /**
     * Despite its name, this field holds the group member info bar. getChatCharacterCardView
     * unwraps the inner ChatCharacterCardView from it.
     */
    private GroupChatMemberInfoBarView chatCharacterCardView;
    /**
     * Built in code and added to the root layout at the top right. It stays GONE until
     * showMemberAvatarListView runs.
     */
    private GroupChatMemberAvatarListView memberAvatarListView;
    /**
     * Full-screen overlay for the group start animation. dispose removes it from its parent and
     * sets this field to null.
     */
    private LottieAnimationView groupBeginLottieView;
    /**
     * Kept in a field so playback and force-hide can detach it around cancelAnimation and reattach
     * it afterwards.
     */
    private AnimatorListenerAdapter groupBeginLottieAnimatorEndListener;
    // 是否跳过群开始动画
    private boolean skipGroupBeginAnimation = false;

    // 轮询管理器
    private GroupChatPollingManager pollingManager;
    // 心跳管理器
    private ChatHeartbeatManager heartbeatManager;

    // 事件解析器
    private GroupMemberFocusChangedEventResolver groupMemberFocusChangedEventResolver;
    /**
     * Registered in initEventReceiver and unregistered in dispose.
     */
    private GroupMemberAtChangedEventResolver groupMemberAtChangedEventResolver;
    /**
     * Created with the activity that ActivityLifecycleManager reports as current, not with
     * hostActivity.
     */
    private GroupNotificationEventResolver groupNotificationEventResolver;
    /**
     * Listens for NotificationGroupBegin events only.
     */
    private GroupChangeEventResolver groupChangeEventResolver;

    // ==================== Activity 回调 ====================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 图片选择回调
        if (requestCode == 1001 || requestCode == 1002) {
            // Request codes 1001 and 1002 go to the image picker helper, when one exists.
            if (imagePickerHelper != null) {
                imagePickerHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_GROUP_CHAT_MIDWAY) {
            // Result of the midway add-member page started from the avatar list. Only RESULT_OK
            // refreshes state; any other result is just logged.
            if (resultCode == Activity.RESULT_OK) {
                XLog.tag(TAG).d("onActivityResult: REQUEST_CODE_GROUP_CHAT_INIT is ok");
                if (groupChatInfoProvider != null) {
                    // The cached member list is cleared before the avatar list and the @ member
                    // strip are rebuilt, so they are not built from the list cached before members
                    // were added.
                    groupChatInfoProvider.clearCachedMemberList();
                }
                refreshMemberAvatarListView();
                chatCharacterCardView.setAtMembers(CommonUtil.mergeLists(groupChatInfoProvider.getCompanionVOList(), groupChatInfoProvider.getNormalUserVOListWithoutSelf()));
                // Clears the selection without forcing the @ strip (reset false). Interactions
                // stay disabled until a member is picked again.
                switchSelectedMember(null, false);
                chatBottomButtonContainer.setInteractionDisabled(true);
            } else {
                XLog.tag(TAG).d("onActivityResult: REQUEST_CODE_GROUP_CHAT_INIT is cancel");
            }
        }
    }

    // ==================== 生命周期 ====================

    @Override
    public void dispose() {
        // Base cleanup runs first. The group-specific managers and resolvers are then released.
        super.dispose();
        // Only in this method is the member info bar disposed here.
        chatCharacterCardView.dispose();
        // 清理刷新编辑状态监听（轮询暂停机制）
        if (getChatMessagesPresenter() instanceof ChatMessagesPresenter) {
            ((ChatMessagesPresenter) getChatMessagesPresenter()).setRefreshEditStateListener(null);
        }

        // The field is set to null after stop. The edit-state callback and the keyboard and
        // quick-input hooks check for null, so any later call to them does nothing.
        if (pollingManager != null) {
            pollingManager.stop();
            pollingManager = null;
        }

        // release is used here, while stopHeartbeatManager only calls stop when the chat area
        // closes. The field is set to null afterwards.
        if (heartbeatManager != null) {
            heartbeatManager.release();
            heartbeatManager = null;
        }

        // 释放在线成员聚焦事件解析器
        if (groupMemberFocusChangedEventResolver != null) {
            // The four resolvers registered in initEventReceiver are unregistered one by one, each
            // guarded against null.
            groupMemberFocusChangedEventResolver.unregister();
        }

        // unregister AT 成员列表变化事件解析器
        if (groupMemberAtChangedEventResolver != null) {
            groupMemberAtChangedEventResolver.unregister();
        }

        // unregister 群通知事件解析器
        if (groupNotificationEventResolver != null) {
            groupNotificationEventResolver.unregister();
        }

        // 释放群状态变化事件解析器
        if (groupChangeEventResolver != null) {
            groupChangeEventResolver.unregister();
        }

        // 清理延时 Runnable 和 Lottie 资源
        cancelGroupBeginLottie();
        // Detaches the overlay from its parent and drops the reference, so queued lambdas that
        // check for null stop early.
        removeGroupBeginLottieViewIfNeeded();
    }

    // ==================== 初始化 ====================

    @Override
    public void init(Activity activity, RelativeLayout rootLayout) {
        super.init(activity, rootLayout);

        // 初始化成员列表视图
        initMemberAvatarListView(activity, rootLayout);
        // Added after the avatar list, so the overlay sits above it in the parent. It also has its
        // own elevation and translationZ.
        initGroupBeginLottie(activity, rootLayout);

        // 初始化轮询管理器
        initPollingManager();

        // 初始化心跳管理器
        initHeartbeatManager();
    }

    /**
     * 初始化心跳管理器
     */
    private void initHeartbeatManager() {
        // Only created here. Starting happens per chat session, in startHeartbeatManager.
        heartbeatManager = new ChatHeartbeatManager();
    }

    @Override
    protected void initView(View rootView) {
        // Binds views by id from the inflated layout. chat_user_card must be a
        // GroupChatMemberInfoBarView, because the field type requires it.
        chatMessageListView = rootView.findViewById(ai.enjoy.R.id.chat_list_view);
        maskedContainer = rootView.findViewById(ai.enjoy.R.id.mask_container);
        chatCharacterCardView = rootView.findViewById(ai.enjoy.R.id.chat_user_card);
        chatBottomButtonContainer = rootView.findViewById(ai.enjoy.R.id.chat_button_container);
        chatBottomBlur = rootView.findViewById(ai.enjoy.R.id.chat_bottom_blur);
        chatFakeInputView = rootView.findViewById(ai.enjoy.R.id.chat_fake_input_area);

        chatBottomContent = rootView.findViewById(ai.enjoy.R.id.chat_bottom_content);
        ImmersiveUtil.fitSystemWindows(chatBottomContent, false, true);

        chatBottomArea = rootView.findViewById(ai.enjoy.R.id.chat_bottom_area);
        chatBottomBg = rootView.findViewById(ai.enjoy.R.id.chat_bottom_bg_view);
        chatRealInputView = rootView.findViewById(ai.enjoy.R.id.chat_real_input_area);
        chatQuickInputView = rootView.findViewById(ai.enjoy.R.id.chat_quick_input_view);
        chatTabGridView = rootView.findViewById(ai.enjoy.R.id.chat_tabgrid_view);
        expandableMenu = rootView.findViewById(ai.enjoy.R.id.expandable_menu);
        currencyTopShowView = rootView.findViewById(ai.enjoy.R.id.currency_top_view);
        ImmersiveUtil.fitSystemWindows(chatQuickInputView, false, true);

        // 群聊专属初始化
        focusedMemberFigureView = rootView.findViewById(ai.enjoy.R.id.focus_member_figure);
        // 群聊默认也是背景形象图，所以和单聊地点聊天保持一致，不需要aware blur模式
        focusedMemberFigureView.getCompanionView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 群聊默认也是背景形象图，所以和单聊地点聊天保持一致，不需要aware blur模式
        focusedMemberFigureView.getTransitionCompanionView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Puts the figure view into its group-focused display mode before any member data is set.
        focusedMemberFigureView.setGroupFocusedMode();
        // 让形象图延展到底部系统手势区（全面屏适配）
        ImmersiveUtil.fitSystemWindows(focusedMemberFigureView, false, true);

        // 初始化BlurView模糊效果
        new BlurConfig.Builder()  // 模糊半径
                .blurRadius(15f)  // 圆角半径
                .cornerRadius(DensityUtil.dp2px(EnjoyApplication.getAppInstance().getApplicationContext(), 24f))  // 叠加颜色（ARGB）
                .overlayColor(30, 255, 255, 255)  // 模糊迭代次数
                .blurIterations(3).build()
                .applyTo(chatBottomBlur);
    }

    /**
     * 初始化在线成员列表视图
     */
    private void initMemberAvatarListView(Activity activity, ViewGroup parentLayout) {
        // Starts GONE; showMemberAvatarListView refreshes it and animates it in.
        memberAvatarListView = new GroupChatMemberAvatarListView(activity);
        memberAvatarListView.setVisibility(View.GONE);
        memberAvatarListView.setInfoProvider(groupChatInfoProvider);

        // 布局参数：顶部右侧（距右 12dp，距顶 48dp）
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtil.dpToPx(86),
                DensityUtil.dpToPx(60)
        );
        // The view is 86×60 dp, pinned to the parent's top right, with 12 dp right and 48 dp top
        // margins.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.rightMargin = DensityUtil.dpToPx(12);
        layoutParams.topMargin = DensityUtil.dpToPx(48);

        parentLayout.addView(memberAvatarListView, layoutParams);

        // 设置点击事件
        memberAvatarListView.setOnMemberListClickListener(new GroupChatMemberAvatarListView.OnMemberListClickListener() {
            @Override
            public void onShareInvite(String shareLink, String groupName) {
                // Shares the group's invite link, with the group name as title, through
                // ShareController.
                ShareController.getInstance(activity).shareUrl(activity, shareLink, "", groupName, null);
            }

            @Override
            public void onMidwayAddMember(List<UserCompanionVO> companionVOList) {
                // A group id is needed to look up the cached group. Without it the tap does
                // nothing.
                if (groupChatInfoProvider == null || groupChatInfoProvider.getGroupId() == null) {
                    return;
                }
                // The add-member page is opened only when the group is in
                // BusinessDataCacheManager's cache, because its share URL comes from there.
                LiveGroupVO liveGroupVO = BusinessDataCacheManager.getInstance().getLiveGroupById(groupChatInfoProvider.getGroupId());
                if (liveGroupVO != null) {
                    String companionImg = null;
                    String companionGivenName = "";
                    String companionFamilyName = null;
                    // The first companion in the list supplies the avatar and names. With an empty
                    // or null list, image and family name stay null and given name stays empty.
                    if (companionVOList != null && !companionVOList.isEmpty()) {
                        companionImg = companionVOList.get(0).getAvatar();
                        if (companionVOList.get(0).getGivenName() != null) {
                            companionGivenName = companionVOList.get(0).getGivenName();
                        }
                        companionFamilyName = companionVOList.get(0).getFamilyName();
                    }
                    // A missing interactivity id is passed as -1L. The trailing flags are passed
                    // as literals, in the order buildIntent expects.
                    Intent intent = GroupChatInitActivity.buildIntent(
                            activity,
                            groupChatInfoProvider.getUserInteractivityId() != null ? groupChatInfoProvider.getUserInteractivityId() : -1L,
                            groupChatInfoProvider.getGroupId(),
                            liveGroupVO.getShareUrl(),
                            companionImg,
                            companionGivenName,
                            companionFamilyName,
                            false, -1L, false, true
                    );
                    // The result comes back to onActivityResult under
                    // REQUEST_CODE_GROUP_CHAT_MIDWAY, which refreshes the members.
                    safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(
                            activity,
                            intent,
                            REQUEST_CODE_GROUP_CHAT_MIDWAY
                    );
                }
            }

            // Logs the call and skips the launch when the intent is null. Otherwise it starts the
            // activity for a result with the given request code.
            void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
                if (intent == null)
                    return;
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * 获取在线成员列表视图
     */
    public GroupChatMemberAvatarListView getMemberAvatarListView() {
        return memberAvatarListView;
    }

    /**
     * 解析互动动作的目标用户：优先使用 targetUserId；
     * 否则取最近一条可回复真人消息的发送者，再找不到则从可回复真人集合中随机选择一个。
     */
    @Override
    protected Long resolveActionCompanionUserId() {
        // Without a group provider, the base class resolves the target.
        if (groupChatInfoProvider == null) {
            return super.resolveActionCompanionUserId();
        }
        // An explicit target from the provider always wins over the message-history lookup.
        Long targetUserId = groupChatInfoProvider.targetUserId();
        if (targetUserId != null) {
            return targetUserId;
        }
        return resolveLastOrRandomNormalReplyUserId();
    }

    /**
     * 优先从聊天消息中寻找最近一条由可回复真人发言的 senderId；
     * 若找不到，再从当前可回复真人集合中随机选择一个。
     */
    private Long resolveLastOrRandomNormalReplyUserId() {
        // Only non-self normal users can be chosen. With none, there is no target and null is
        // returned.
        List<UserCompanionVO> normalMembers = groupChatInfoProvider.getNormalUserVOListWithoutSelf();
        if (normalMembers == null || normalMembers.isEmpty()) {
            return null;
        }

        // The list keeps member order for the random pick, and the set gives fast sender lookup.
        // Members with a null user id are left out of both.
        List<Long> candidateUserIds = new ArrayList<>();
        Set<Long> normalUserIdSet = new HashSet<>();
        for (UserCompanionVO member : normalMembers) {
            if (member == null || member.getUserId() == null) {
                continue;
            }
            candidateUserIds.add(member.getUserId());
            normalUserIdSet.add(member.getUserId());
        }
        // Every member lacked a user id, so there is nothing to choose.
        if (candidateUserIds.isEmpty()) {
            return null;
        }

        // The presenter and model may be absent. Messages then stay null and the random pick is
        // used.
        ChatMessagesContract.Presenter messagesPresenter = getChatMessagesPresenter();
        ChatMessagesContract.Model messagesModel = messagesPresenter == null
                ? null
                : messagesPresenter.getChatMessagesModel();
        List<ChatMessage> messages = messagesModel == null
                ? null
                : messagesModel.getAllMessages();
        if (messages != null) {
            // Scans from the newest message, at the end of the list, back to the oldest. Example:
            // members 11, 22 and 33, with senders from oldest to newest "22", "abc", "7". "7" is
            // not a member and "abc" does not parse, so 22 is returned.
            for (int i = messages.size() - 1; i >= 0; i--) {
                Long senderUserId = parseUserId(messages.get(i));
                if (senderUserId != null && normalUserIdSet.contains(senderUserId)) {
                    return senderUserId;
                }
            }
        }
        // Reached only when no message in history came from a current normal member.
        return pickRandomUserId(candidateUserIds);
    }

    /**
     * Turns the string sender id into a Long. A null message, a null id or non-numeric text gives
     * null instead of throwing.
     */
    private Long parseUserId(ChatMessage message) {
        if (message == null || message.getSenderId() == null) {
            return null;
        }
        try {
            return Long.parseLong(message.getSenderId());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Long pickRandomUserId(List<Long> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return null;
        }
        // nextInt(size) returns an index in [0, size). With three candidates, each has an equal
        // chance.
        return userIds.get(ThreadLocalRandom.current().nextInt(userIds.size()));
    }

    /**
     * 显示成员列表视图
     */
    public void showMemberAvatarListView() {
        if (memberAvatarListView == null) {
            return;
        }
        // Refreshed before the show animation, so the list appears with the current members.
        memberAvatarListView.refreshFromProvider();
        memberAvatarListView.showWithAnimation();
    }

    /**
     * 隐藏成员列表视图
     */
    public void hideMemberAvatarListView() {
        if (memberAvatarListView == null) {
            return;
        }
        // Only starts the hide animation; the view's data is left as it is.
        memberAvatarListView.hideWithAnimation();
    }

    /**
     * 仅刷新成员列表数据（不影响显示状态）
     */
    public void refreshMemberAvatarListView() {
        if (memberAvatarListView == null) {
            return;
        }
        // Rebuilds the list from the provider without showing or hiding it.
        memberAvatarListView.refreshFromProvider();
    }

    /**
     * 设置是否跳过群开始动画，{@link #scheduleGroupBeginLottie} 启动前读取。
     */
    public void setSkipGroupBeginAnimation(boolean skip) {
        // Must be set before showChatArea calls scheduleGroupBeginLottie to take effect for that
        // entry.
        this.skipGroupBeginAnimation = skip;
    }

    /**
     * The overlay starts hidden, plays once, is centered to fit and has 40 dp elevation. Being
     * clickable, it consumes taps while visible, so they do not reach the chat beneath it.
     */
    private void initGroupBeginLottie(Activity activity, ViewGroup parentLayout) {
        groupBeginLottieView = new LottieAnimationView(activity);
        groupBeginLottieView.setVisibility(View.GONE);
        groupBeginLottieView.setRepeatCount(0);
        groupBeginLottieView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        groupBeginLottieView.setElevation(DensityUtil.dpToPx(40));
        groupBeginLottieView.setClickable(true);
        groupBeginLottieView.setFocusable(false);
        groupBeginLottieView.setFocusableInTouchMode(false);
        String url = "annimation_group_begin.json";

        // Starts loading the composition at init, so it is usually ready by the time the delayed
        // start runs.
        groupBeginLottieView.setAnimation(url);

        // End and cancel both go to forceHideGroupBeginLottie, so the overlay is hidden however
        // playback stops.
        AnimatorListenerAdapter animator = groupBeginLottieAnimatorEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                forceHideGroupBeginLottie("onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                forceHideGroupBeginLottie("onAnimationCancel");
            }
        };

        groupBeginLottieView.addAnimatorListener(animator);

        // Layout params are chosen to match the parent's type, so the overlay fills the whole
        // parent.
        ViewGroup.LayoutParams layoutParams = createGroupBeginLottieLayoutParams(parentLayout);
        parentLayout.addView(groupBeginLottieView, layoutParams);

    }

    /**
     * All three branches make the view fill its parent. Only a RelativeLayout also gets top and
     * start alignment rules.
     */
    private static ViewGroup.LayoutParams createGroupBeginLottieLayoutParams(ViewGroup parentLayout) {
        if (parentLayout instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            return layoutParams;
        }
        if (parentLayout instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    /**
     * 若非跳过动画：在主线程延时 {@link #GROUP_BEGIN_LOTTIE_DELAY_MS} 后播放群开始 Lottie。
     */
    private void scheduleGroupBeginLottie() {
        // Skipping, or an overlay already removed by dispose, means nothing is queued.
        if (skipGroupBeginAnimation || groupBeginLottieView == null) {
            return;
        }
        XLog.tag(TAG).d("scheduleGroupBeginLottie: delayMs=%d", GROUP_BEGIN_LOTTIE_DELAY_MS);
        // Both tags are cancelled first, so repeated entries leave at most one pending start and
        // no old watchdog.
        ThreadUtil.cancel(TAG_GROUP_BEGIN_LOTTIE_DELAY);
        ThreadUtil.cancel(TAG_GROUP_BEGIN_LOTTIE_WATCHDOG);
        // Runs GROUP_BEGIN_LOTTIE_DELAY_MS (500 ms) later. If the chat area was hidden meanwhile,
        // the start is dropped.
        ThreadUtil.postDelayed(TAG_GROUP_BEGIN_LOTTIE_DELAY, GROUP_BEGIN_LOTTIE_DELAY_MS, () -> {
            if (groupBeginLottieView == null || chatArea == null || chatArea.getVisibility() != View.VISIBLE) {
                XLog.tag(TAG).d("scheduleGroupBeginLottie: skipped, chatArea not visible");
                return;
            }
            // Clears composition listeners left from an earlier entry that never fired, so only
            // this run's listener can start playback.
            groupBeginLottieView.removeAllLottieOnCompositionLoadedListener();
            groupBeginLottieView.bringToFront();
            // translationZ of 32 dp adds to the 40 dp elevation, and bringToFront reorders it in
            // its parent, so the overlay draws above the other children.
            groupBeginLottieView.setTranslationZ(DensityUtil.dpToPx(32));
            // One-shot listener: it removes itself before starting playback, so a later
            // composition load will not replay the animation.
            LottieOnCompositionLoadedListener listener = new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    groupBeginLottieView.removeLottieOnCompositionLoadedListener(this);
                    playGroupBeginLottieWhenCompositionReady(composition);
                }
            };
            // Registered before the composition is checked. If it is already loaded, the listener
            // is removed and playback starts directly; otherwise setAnimation triggers a load and
            // the listener fires when it finishes.
            groupBeginLottieView.addLottieOnCompositionLoadedListener(listener);
            LottieComposition composition = groupBeginLottieView.getComposition();
            if (composition != null) {
                groupBeginLottieView.removeLottieOnCompositionLoadedListener(listener);
                playGroupBeginLottieWhenCompositionReady(composition);
            } else {
                groupBeginLottieView.setAnimation(ASSET_GROUP_BEGIN_LOTTIE);
            }
        });
    }

    /**
     * 群开始时，从数据层清除所有旧 NPC 的临时退出 Cell。
     */
    private void removeTempExitCells() {
        // Without a provider there are no companion ids to clear.
        if (groupChatInfoProvider == null) return;
        List<Long> oldCompanionIds = groupChatInfoProvider.getCompanionUserIds();
        if (oldCompanionIds != null) {
            // Each companion id has its session removed silently (false flag).
            // REPLACED_BY_SAME_COMPANION is given as the reason.
            for (Long oldId : oldCompanionIds) {
                // 静默移除
                TempExitManager.getInstance().removeSession(
                        oldId, null, false,
                        TempExitEvictionReason.REPLACED_BY_SAME_COMPANION);
            }
        }
    }

    /**
     * Rechecks everything after the async load, because the chat may have closed while the
     * composition was loading. The log records which condition failed.
     */
    private void playGroupBeginLottieWhenCompositionReady(LottieComposition composition) {
        if (composition == null || groupBeginLottieView == null || chatArea == null || chatArea.getVisibility() != View.VISIBLE) {
            XLog.tag(TAG).d("playGroupBeginLottie: skipped, composition=%s, chatVisible=%s",
                    composition != null,
                    chatArea != null && chatArea.getVisibility() == View.VISIBLE);
            return;
        }
        // Posted to the view's message queue, then checked once more, since visibility can change
        // before the runnable runs.
        groupBeginLottieView.post(() -> {
            if (groupBeginLottieView == null || chatArea == null || chatArea.getVisibility() != View.VISIBLE) {
                XLog.tag(TAG).d("playGroupBeginLottie: skipped in post, chatArea not visible");
                return;
            }
            // The end listener is detached around cancelAnimation. Otherwise the cancel of an
            // earlier run would call forceHideGroupBeginLottie and hide the overlay that was just
            // shown.
            if (groupBeginLottieAnimatorEndListener != null) {
                groupBeginLottieView.removeAnimatorListener(groupBeginLottieAnimatorEndListener);
            }
            groupBeginLottieView.setVisibility(View.VISIBLE);
            groupBeginLottieView.bringToFront();
            groupBeginLottieView.cancelAnimation();
            // Rewinds to the first frame so each entry plays the full animation, even after a
            // cancelled run.
            groupBeginLottieView.setProgress(0f);
            groupBeginLottieView.playAnimation();
            if (groupBeginLottieAnimatorEndListener != null) {
                // Reattached after playAnimation, so only this run's end or cancel hides the
                // overlay.
                groupBeginLottieView.addAnimatorListener(groupBeginLottieAnimatorEndListener);
            }
            XLog.tag(TAG).d("playGroupBeginLottie: started, watchdogMs=%d", GROUP_BEGIN_LOTTIE_WATCHDOG_MS);
            // Armed only once playback has actually started.
            armGroupBeginLottieWatchdog();
        });
    }

    /**
     * Any earlier watchdog is cancelled first, so only the latest playback is timed.
     */
    private void armGroupBeginLottieWatchdog() {
        ThreadUtil.cancel(TAG_GROUP_BEGIN_LOTTIE_WATCHDOG);
        // Fires 5000 ms later. It hides the overlay only if it is still visible, because
        // onAnimationEnd normally got there first.
        ThreadUtil.postDelayed(TAG_GROUP_BEGIN_LOTTIE_WATCHDOG, GROUP_BEGIN_LOTTIE_WATCHDOG_MS, () -> {
            if (groupBeginLottieView != null && groupBeginLottieView.getVisibility() == View.VISIBLE) {
                forceHideGroupBeginLottie("watchdog");
            }
        });
    }

    /**
     * Both queued tasks are cancelled even when nothing is showing. Because of that, calling this
     * also drops a pending delayed start.
     */
    private void forceHideGroupBeginLottie(String source) {
        ThreadUtil.cancel(TAG_GROUP_BEGIN_LOTTIE_DELAY);
        ThreadUtil.cancel(TAG_GROUP_BEGIN_LOTTIE_WATCHDOG);
        if (groupBeginLottieView == null || groupBeginLottieView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Reaching here from the watchdog means neither animator callback arrived, so it is logged
        // as a warning.
        if ("watchdog".equals(source)) {
            XLog.tag(TAG).w("forceHideGroupBeginLottie: reason=%s (onAnimationEnd/onAnimationCancel not received)", source);
        } else {
            XLog.tag(TAG).d("forceHideGroupBeginLottie: reason=%s", source);
        }
        // Drops pending composition listeners so a load that finishes later cannot start playback
        // after the hide.
        groupBeginLottieView.removeAllLottieOnCompositionLoadedListener();
        // The end listener is detached before cancelAnimation, so onAnimationCancel does not call
        // back into this method. It is reattached after the view is hidden, ready for the next
        // run.
        if (groupBeginLottieAnimatorEndListener != null) {
            groupBeginLottieView.removeAnimatorListener(groupBeginLottieAnimatorEndListener);
        }
        groupBeginLottieView.cancelAnimation();
        groupBeginLottieView.setVisibility(View.GONE);
        if (groupBeginLottieAnimatorEndListener != null) {
            groupBeginLottieView.addAnimatorListener(groupBeginLottieAnimatorEndListener);
        }
    }

    /**
     * 取消已排队的群开始动画并隐藏正在播放的动画
     */
    private void cancelGroupBeginLottie() {
        // Used when the chat area hides and on dispose, so a queued or running start animation
        // never outlives the chat.
        forceHideGroupBeginLottie("cancelGroupBeginLottie");
    }

    /**
     * 初始化轮询管理器
     */
    private void initPollingManager() {
        // The manager starts without data. startPollingManager attaches the message model and
        // provider each time the chat area opens.
        pollingManager = new GroupChatPollingManager();

        // 监听刷新编辑状态（轮询暂停/恢复机制）
        if (getChatMessagesPresenter() instanceof ChatMessagesPresenter) {
            ((ChatMessagesPresenter) getChatMessagesPresenter()).setRefreshEditStateListener(pause -> {
                if (pollingManager != null) {
                    pollingManager.setNoResponseTimerPaused(pause);
                }
            });
        }

        // 监听补题回调
        pollingManager.setSuggestTopicCallback(new GroupChatPollingManager.SuggestTopicCallback() {
            @Override
            public void onSuggestTopicSuccess(List<ChatMessage> messages, boolean clickContinue) {
                // An empty or null suggestion result adds nothing.
                if (messages == null || messages.isEmpty()) return;

                // Messages from a "continue" tap are posted at once, with no loading state.
                if (clickContinue) {
                    // 点击"继续"按钮触发的补题 → 消息直接插入，不加动画
                    for (ChatMessage msg : messages) {
                        ChatMessageArrivedEventResolver.post(msg);
                    }
                } else {
                    // 补题消息逐条延时插入
                    int accumDelay = 0;
                    for (ChatMessage msg : messages) {
                        // 每条消息累加 500~1000ms 随机延时
                        int randomDelay = 500 + (int) (Math.random() * 500);
                        accumDelay += randomDelay;
                        // 每条消息先设置加载动画，须在 post 之前
                        if (getChatMessagesPresenter() != null) {
                            getChatMessagesPresenter().setMessageLoading(true,
                                    MessageDirection.RECEIVED, msg.getSenderId(), msg.getSenderName());
                        }
                        ChatMessageArrivedEventResolver.post(msg, 0, accumDelay);
                    }
                }
            }

            @Override
            public void onSuggestTopicError(boolean clickContinue) {
                // Errors are only logged; no message or loading state changes.
                XLog.tag(TAG).w("suggestTopic failed, clickContinue=%b", clickContinue);
            }
        });
    }

    /**
     * 若 {@link #groupBeginLottieView} 仍挂在父布局上，从父布局移除并释放引用。
     */
    private void removeGroupBeginLottieViewIfNeeded() {
        // Does nothing once the view has been removed and the field set to null.
        if (groupBeginLottieView == null) return;
        ViewGroup parent = (ViewGroup) groupBeginLottieView.getParent();
        if (parent != null) {
            parent.removeView(groupBeginLottieView);
        }
        groupBeginLottieView = null;
    }

    // ==================== 事件解析器 ====================

    /**
     * 初始化 InitExchangeReqVO，同时设置 groupId、userLocationId、locationType
     *
     * @param groupId             群 ID
     * @param userInteractivityId 用户互动 ID
     */
    private InitExchangeReqVO initMsgInitReqParam(Long groupId, Long userInteractivityId) {
        // Also writes the group and interactivity ids into the provider and points the presenter
        // at it. showChatArea evaluates this as an argument, so it runs before activeChatAreaData
        // reads the provider.
        InitExchangeReqVO initExchangeReqVO = new InitExchangeReqVO();
        initExchangeReqVO.setGroupId(groupId);
        // 从 placeInfoProvider 获取默认的 userLocationId 和 locationType
        if (placeInfoProvider != null) {
            initExchangeReqVO.setUserLocationId(placeInfoProvider.getUserLocationId());
            initExchangeReqVO.setLocationType(placeInfoProvider.getLocationType());
        }
        // 将 groupId、userInteractivityId 设置到 groupChatInfoProvider
        if (groupChatInfoProvider != null) {
            groupChatInfoProvider.setGroupId(groupId);
            groupChatInfoProvider.setUserInteractivityId(userInteractivityId);
        }
        // 确保 presenter 使用 groupChatInfoProvider
        if (getChatMessagesPresenter() != null) {
            // Rebinds the presenter to the group provider, so message handling uses group state
            // and not a provider set earlier.
            getChatMessagesPresenter().setInfoProvider(groupChatInfoProvider, placeInfoProvider);
        }
        // 地点聊天场景，fromVisit 为 false
        initExchangeReqVO.setFromVisit(false);
        return initExchangeReqVO;
    }

    /**
     * 初始化底层 event resolvers
     */
    @Override
    protected void initEventReceiver() {
        // Base resolvers register first, then four group resolvers that dispose unregisters.
        super.initEventReceiver();
        // 在线成员聚焦事件解析器
        groupMemberFocusChangedEventResolver = new GroupMemberFocusChangedEventResolver(this);
        groupMemberFocusChangedEventResolver.register(GroupMemberFocusChangedEventResolver.GroupMemberFocusChangedEvent.class);

        groupMemberAtChangedEventResolver = new GroupMemberAtChangedEventResolver(this);
        groupMemberAtChangedEventResolver.register(GroupMemberAtChangedEventResolver.GroupMemberAtChangedEvent.class);

        // 注册群通知事件解析器
        groupNotificationEventResolver = new GroupNotificationEventResolver(ActivityLifecycleManager.getInstance().getCurrentActivity(), this);
        groupNotificationEventResolver.register(NotificationContent.class);

        // 注册群状态变化事件解析器（NotificationGroupBegin）
        groupChangeEventResolver = new GroupChangeEventResolver(this);
        groupChangeEventResolver.register(NotificationGroupBegin.class);
    }

    // ==================== 多态方法：子类覆写 ====================

    @Override
    protected void initChatInfoProvider() {
        // Replaces the base provider with the group one. The rest of the class reads it through
        // groupChatInfoProvider.
        groupChatInfoProvider = new LiveGroupChatInfoProvider();
    }

    /**
     * 群聊初始化聊天视图（覆写基类，设置消息点击回调）
     */
    @Override
    protected void initChatView(Activity activity) {
        // super runs first, so the list and adapter exist. Only message clicks are handled; audio,
        // interactivity button and long clicks do nothing.
        super.initChatView(activity);
        // 消息点击事件
        chatMessageListView.getAdapter().setOnMessageClickListener(new ChatMessageAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(ChatMessage message, View view) {
                handleOnMessageClick(activity, message, view);
            }

            @Override
            public void onAudioClick(AudioMessage audioMessage) {
            }

            @Override
            public void onInteractivityButtonClick(InteractivityMessage interactivityMessage) {
            }

            @Override
            public void onMessageLongClick(ChatMessage message) {
            }
        });
    }

    /**
     * 群聊初始化 CharacterCard（覆写基类，绑定 @ 成员选择监听）
     */
    @Override
    protected void initUserInfoCard(Activity activity) {
        // super builds the card first. A null member clears the selection, and reset stays false
        // because the strip already shows what was picked.
        super.initUserInfoCard(activity);
        // 选择 @ 成员时切换当前选中成员
        chatCharacterCardView.setOnAtMemberSelectionListener(new GroupChatAtMemberStripView.OnAtMemberSelectionListener() {
            @Override
            public void onAtMemberSelectionChanged(UserCompanionVO member) {
                switchSelectedMember(member == null ? null : member.getUserId(), false);
                // In hint mode, picking a member also closes the keyboard. It collapses the
                // expanded button, unless the interactivity panel animation is still running.
                if (chatCharacterCardView.isHintMode()) {
                    UIUtil.dismissKeyboard(chatCharacterCardView);
                    if (chatBottomButtonContainer != null
                            && !ChatAreaAnimator.isInteractivityAnimationRunning(getActiveInteractivityPanel())) {
                        chatBottomButtonContainer.collapseSelectedButton();
                    }
                }
            }
        });
    }

    /**
     * 群聊初始化按钮容器（覆写基类，添加滚动监听和 EventListener）
     */
    @Override
    protected void initChatButtonContainer(Activity activity) {
        // Does nothing when the button container is missing from the layout.
        if (chatBottomButtonContainer == null) return;

        // 滚动监听：START 态 → NORMAL
        chatBottomButtonContainer.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Any scroll while every button is in START moves them all to NORMAL.
            if (IconButtonState.START.equals(chatBottomButtonContainer.getAllState())) {
                chatBottomButtonContainer.updateAllStates(IconButtonState.NORMAL, true, true);
            }
        });

        // 按钮事件监听器
        chatBottomButtonContainer.setEventListener(new ChatBottomButtonContainerContract.EventListener() {
            @Override
            public void onPurchaseViewRequested(ChatInteractiveType type, int position,
                                                ChatBottomButtonModel model) {
                // Shows a toast, opens the interactivity area and activates the grid presenter. It
                // then loads the grid for this type, passing the model's free-try flag.
                String typeName = type.getTitle(activity.getBaseContext());
                EToast.show(activity, "显示" + typeName + "购买界面", 0);

                showInteractivityArea();
                if (chatTabGridView.getPresenter() != null) {
                    chatTabGridView.getPresenter().active();
                }
                chatTabGridView.initialize(type, placeInfoProvider, groupChatInfoProvider, model.isFreeTry());
            }

            @Override
            public void onPurchaseViewClosed(ChatInteractiveType type, int position) {
                // Hides the area with animation and deactivates the grid presenter.
                hideInteractivityArea(true);
                if (chatTabGridView.getPresenter() != null) {
                    chatTabGridView.getPresenter().deactive();
                }
            }

            @Override
            public void onPurchaseViewRefreshed(ChatInteractiveType type, int activeIndex, ChatBottomButtonModel model) {
                // Reloads the grid for the new type with the model's free-try flag, without
                // reopening the area.
                EToast.show(activity, "onPurchaseViewRefreshed", 0);
                chatTabGridView.initialize(type, placeInfoProvider, groupChatInfoProvider, model.isFreeTry());
            }

            @Override
            public void onInteractionTriggered(ChatBottomButtonModel model, int position) {
                // Types not supported yet show the coming-soon toast. The interaction toast below
                // follows either way.
                if (!model.getType().isSupportNow()){
                    EToast.showCustom(activity, activity.getString(ai.enjoy.R.string.coming_soon), 0);
                }
                String typeName = model.getType().getTitle(activity.getBaseContext());
                EToast.show(activity, "执行互动: " + typeName, 0);
            }

            @Override
            public void onVideoInteractionRequested(ChatBottomButtonModel model, int position) {
                String typeName = model.getType().getTitle(activity.getBaseContext());
                EToast.show(activity, "显示视频互动: " + typeName, 0);
            }

            @Override
            public void onInsufficientLove(int required, int current) {
                EToast.show(activity, "Love不足，需要" + required + "，当前" + current, 0);
                // Opens the insufficient-hearts page through the router after the toast.
                RouterNav.launchFlutterActivity(activity,"/flutter/iap/heart/insufficient", null);
            }

            @Override
            public void onOtherAutoPilotActive() {
                EToast.show(activity, "对方处于自动驾驶状态", 0);
            }
        });
    }

    /**
     * 群聊返回聊天互动 Grid 当前可见 panel。
     */
    @Override
    protected View getActiveInteractivityPanel() {
        // The tab grid is the panel that ChatAreaAnimator checks for a running interactivity
        // animation.
        return chatTabGridView;
    }

    /**
     * 群聊显示互动区域，使用 ChatAreaAnimator.showInteractivityView，完成后滚动到底部
     */
    private void showInteractivityArea() {
        // Animates the fake input, grid, background, card, buttons and bottom area into the
        // interactivity layout. When it ends, the message list scrolls to the bottom.
        ChatAreaAnimator.showInteractivityView(
                chatFakeInputView,
                chatTabGridView,
                chatBottomBg,
                chatCharacterCardView,
                chatBottomButtonContainer,
                chatBottomArea,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scrollChatListToBottom();
                    }
                }
        );
        // The currency bar shows coins while the interactivity area is open and hearts once it
        // closes.
        if (currencyTopShowView != null) {
            currencyTopShowView.setShowType(CurrencyTopShowView.ShowType.COINS);
        }
    }

    @Override
    protected void hideInteractivityArea(boolean animate) {
        // Reverses showInteractivityArea. The empty listener means nothing runs when it finishes,
        // and animate chooses whether it animates.
        ChatAreaAnimator.hideInteractivityView(
                chatFakeInputView,
                chatTabGridView,
                chatBottomBg,
                chatCharacterCardView,
                chatBottomButtonContainer,
                chatBottomArea,
                new AnimatorListenerAdapter() {},
                animate
        );
        if (currencyTopShowView != null) {
            currencyTopShowView.setShowType(CurrencyTopShowView.ShowType.HEARTS);
        }
    }

    // ==================== 退出群聊 ====================

    /**
     * 弹出确认框，确认后直接退出群聊
     */
    @Override
    protected void exitChat() {
        // Confirmation dialog: the positive button leaves through directlyExitChat with no
        // completion, and the negative button does nothing.
        TextDialog dialog = new TextDialog();
        dialog.setMainTitle(hostActivity.getString(ai.enjoy.R.string.sure_you_leave));
        dialog.setPositiveButtonText(hostActivity.getString(ai.enjoy.R.string.confirm));
        dialog.setNegativeButtonText(hostActivity.getString(ai.enjoy.R.string.cancel));
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                directlyExitChat(null);
            }

            @Override
            public void onNegativeClick(View view) {
            }
        });
        dialog.show(hostActivity, "group_back");
    }

    /**
     * 静默退出群聊（不回调 onBack），并通知群过期
     */
    public void silentExitChat(Runnable onComplete) {
        // Same as directlyExitChat, but passes disableCallback = true, so
        // chatAreaActionListener.onBack is not called.
        if (chatBottomButtonContainer != null) {
            chatBottomButtonContainer.collapseSelectedButton();
        }
        hideChatArea(true, onComplete);
        if (groupChatInfoProvider != null) {
            // Reports expiry with a null callback, so the result is not acted on here.
            GroupChatInitRepository.liveGroupExpire(groupChatInfoProvider.getGroupId(), null);
        }
    }

    /**
     * 直接退出群聊，并通知群过期
     */
    public void directlyExitChat(Runnable onComplete) {
        // Collapses the open button first, then hides with onBack enabled and reports the group as
        // expired.
        if (chatBottomButtonContainer != null) {
            chatBottomButtonContainer.collapseSelectedButton();
        }
        hideChatArea(false, onComplete);
        if (groupChatInfoProvider != null) {
            GroupChatInitRepository.liveGroupExpire(groupChatInfoProvider.getGroupId(), null);
        }
    }

    @Override
    protected void onDoKeyboardStateChanged(boolean keyboardVisible) {
        // Lets the polling manager react to the keyboard opening or closing.
        if (pollingManager != null) {
            pollingManager.onKeyboardStateChanged(keyboardVisible);
        }
    }

    @Override
    protected View getCharacterCardLayout() {
        return chatCharacterCardView;
    }

    @Override
    public ChatCharacterCardView getChatCharacterCardView() {
        // Returns the inner card wrapped by the member info bar.
        return chatCharacterCardView.getCharacterCardView();
    }

    // ==================== 快捷输入视图显示/隐藏（覆写以通知轮询管理器） ====================

    @Override
    public void activeQuickInput() {
        // Tells the polling manager after the base class has shown the quick input.
        super.activeQuickInput();
        // 快捷输入激活 → 通知轮询管理器
        if (pollingManager != null) {
            pollingManager.onQuickViewStateChanged(true);
        }
    }

    @Override
    protected void hideQuickInputView(Runnable onComplete) {
        // If the quick view is not showing, onComplete runs right away and polling is not told.
        // Only a real close reports false.
        if (chatQuickInputView == null || chatQuickInputView.getVisibility() != View.VISIBLE) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        // QuickView 关闭 → 通知轮询管理器
        if (pollingManager != null) {
            pollingManager.onQuickViewStateChanged(false);
        }
        super.hideQuickInputView(onComplete);
    }

    // ==================== 聊天区域显示/隐藏（覆写基类，添加轮询和心跳） ====================

    @Override
    public void hideChatArea() {
        // The no-argument form keeps the onBack callback and has no completion action.
        hideChatArea(false, null);
    }

    /**
     * Overlays and side views go first, then the hide animation. The data teardown waits for the
     * animation to end, but chatActivated is set to false at once.
     */
    public void hideChatArea(boolean disableCallback, Runnable onComplete) {
        // 隐藏群开始动画（及延时/watchdog 排队），避免与聊天区隐藏动画叠在一起
        cancelGroupBeginLottie();
        // 隐藏浮动菜单
        hideExpandableMenu();
        // 隐藏货币顶部视图
        hideCurrencyTopView();
        // 隐藏成员列表视图
        hideMemberAvatarListView();

        if (giftAnimationHelper != null) {
            giftAnimationHelper.resetHitCount();
        }

        // Music resumes and fades to 0.1 on leaving. Entering pauses it when chat music is off and
        // fades to 0.05.
        MusicPlayManager.getInstance().resume();
        MusicPlayManager.getInstance().changeVolumeFade(0.1f);

        ChatAreaAnimator.hideChatArea(chatBottomArea, maskedContainer, chatCharacterCardView, chatBottomBg, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Everything below runs only after the hide animation finishes.
                chatArea.setVisibility(View.GONE);
                // 在移除数据前记录 targetUserId 和 groupId，用于返回回调
                Long targetUserId = groupChatInfoProvider.targetUserId();
                Long groupId = groupChatInfoProvider.getGroupId();

                // 清除缓存的成员列表，下次进入时重新获取
                if (groupChatInfoProvider != null) {
                    groupChatInfoProvider.clearCachedMemberList();
                }

                // The override stops polling and the heartbeat, then runs the base teardown.
                deactiveChatAreaData();
                refreshPersonalInfoView(false, null);
                // Clears the focused member and its image, and the @ members in the line above.
                refreshFocusedMemberDisplay(false, null);
                refreshInputArea(false);

                // 通知引导控制器退出聊天
                if (getActivePlaceView() != null) {
                    getActivePlaceView().getGuideController().onGuideExitChat();
                }

                // silentExitChat passes true here, so no onBack reaches the listener.
                if (!disableCallback && chatAreaActionListener != null) {
                    chatAreaActionListener.onBack(targetUserId, groupId);
                }
                // 聊天区隐藏后按需显示临时退出弹窗
                TempExitManager.getInstance().showPopViewIfNeeded();
                if (onComplete != null) onComplete.run();
            }
        });
        // Set before the animation ends. Code that checks it treats the chat as closed while the
        // hide is still animating.
        chatActivated = false;
    }

    /**
     * 尝试进入群聊（含网络校验，校验通过后聚焦并锁定 cell）
     */
    public void tryLaunchChat(Activity activity, final MapCellView mapCellView, final UserCompanionVO companionVO,
                               final PlaceView placeView, final Long groupId, final Long actionUserId, final FromSourceInfo fromSourceInfo) {
        // Ignored while the place view's focus transform is animating.
        if (placeView.isFocusTransformAnimating()) {
            return;
        }

        // ========== 网络请求：通过 GroupChatManager 校验群有效性 ==========
        GlobalLoadingHelper.showLoading(activity, true);
        GroupChatManager.getInstance().checkGroupValid(groupId, new DataCallback<LiveGroupVO>() {
            @Override
            public void onSuccess(LiveGroupVO result) {
                GlobalLoadingHelper.hideLoading();

                // 再次校验本地缓存中是否存在该群
                LiveGroupVO latestVO = BusinessDataCacheManager.getInstance().getLiveGroupById(groupId);
                if (latestVO != null) {
                    // 校验通过 → 聚焦并锁定
                    placeView.focusAndLock(mapCellView);
                } else {
                    XLog.tag(TAG).e("tryLaunchChat: do not have matched group info, groupId=%s", String.valueOf(groupId));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                GlobalLoadingHelper.hideLoading();
                XLog.tag(TAG).e("tryLaunchChat: failed, errCode=%d, errMsg=%s", errCode, String.valueOf(errMsg));
            }
        });
    }

    /**
     * 显示群聊
     *
     * @param groupId             群 ID
     * @param userInteractivityId 用户互动 ID（为 null 时从缓存补充）
     */
    public void showChatArea(Long groupId, Long userInteractivityId, FromSourceInfo fromSourceInfo) {
        // A null group id opens nothing.
        if (groupId == null) return;
        // A missing interactivity id is taken from the cached group. It stays null if the group is
        // not cached.
        if (userInteractivityId == null) {
            LiveGroupVO liveGroupVO = BusinessDataCacheManager.getInstance().getLiveGroupById(groupId);
            if (liveGroupVO != null) {
                userInteractivityId = liveGroupVO.getUserInteractivityId();
            }
        }
        doShowChatArea(groupId, userInteractivityId, fromSourceInfo);
    }

    /**
     * 真正执行显示聊天区域（供 showChatArea 使用）
     */
    private void doShowChatArea(Long groupId, Long userInteractivityId, FromSourceInfo fromSourceInfo) {
        if (groupId == null) {
            XLog.tag(TAG).e("showChatArea: groupId is null");
            return;
        }
        if (giftAnimationHelper != null) {
            giftAnimationHelper.resetHitCount();
        }
        // 隐藏所有聊天气泡
        PlaceView activePlaceView = getActivePlaceView();
        if (activePlaceView != null) {
            activePlaceView.hideAllChatBubbles();

            // 通知引导控制器进入聊天
            activePlaceView.getGuideController().onGuideEnterChat();
        }

        // The request argument is built first. That step stores the group id in the provider, so
        // activeChatAreaData starts polling and the heartbeat with the new group.
        activeChatAreaData(initMsgInitReqParam(groupId, userInteractivityId), placeInfoProvider, groupChatInfoProvider, fromSourceInfo);

        // Merged companions followed by normal users. The first entry becomes the focused member.
        // With an empty list, neither the card nor the figure is refreshed.
        List<UserCompanionVO> companionList = CommonUtil.mergeLists(groupChatInfoProvider.getCompanionVOList(),
                groupChatInfoProvider.getNormalUserVOListWithoutSelf());
        if (!companionList.isEmpty()) {
            refreshPersonalInfoView(true, companionList.get(0));
            refreshFocusedMemberDisplay(true, companionList.get(0));
        }
        refreshInputArea(true);

        // 音乐开关 off 才暂停音乐；on 时保持播放
        if (!BusinessDataCacheManager.getInstance().isChatMusicOn()) {
            MusicPlayManager.getInstance().pause();
        }
        MusicPlayManager.getInstance().changeVolumeFade(0.05f);

        // chatArea is made visible before the show animation, and the bottom area becomes visible
        // when the animation starts.
        chatArea.setVisibility(View.VISIBLE);
        ChatAreaAnimator.showChatArea(chatBottomArea, maskedContainer, chatCharacterCardView, chatBottomBg, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
                chatBottomArea.setVisibility(View.VISIBLE);
            }
        });

        // 显示浮动菜单（在 activeChatAreaData 之后调用）
        showExpandableMenu();

        // 显示货币顶部视图（在 activeChatAreaData 之后调用）
        showCurrencyTopView();

        // 显示成员列表视图（需在 groupChatInfoProvider 就绪后调用）
        showMemberAvatarListView();

        // 群开始动画：主线程延时后再 visibility + 播放 Lottie（skipGroupBeginAnimation 时跳过）
        scheduleGroupBeginLottie();

        // 进入聊天区域后隐藏临时退出弹窗
        TempExitManager.getInstance().hidePopView();

        // 群开始时，从数据层清除所有旧 NPC 的临时退出 Cell。
        removeTempExitCells();
    }

    /**
     * 会话初始化成功后，若从邀请进入则广播入群消息。
     */
    @Override
    protected void onInitConversationSuccess(Long conversationId, FromSourceInfo fromSourceInfo) {
        // Only entries that came from an invite broadcast a join message for the new conversation.
        if (fromSourceInfo != null && fromSourceInfo.isFromInvite()) {
            RealitySocialChatController.broadcastGroupJoinMessage(conversationId);
        }
    }

    /**
     * Init failure needs no group-specific handling here.
     */
    @Override
    protected void onInitConversationFailed(int errCode, String errMsg) {
    }

    // ==================== 聊天区域数据激活/停用（覆写基类，添加轮询和心跳） ====================

    @Override
    protected void activeChatAreaData(InitExchangeReqVO initMsgReqVO, PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider, FromSourceInfo fromSourceInfo) {
        // The base body is not called. Message list and buttons are activated, then polling and
        // the heartbeat start.
        activeChatMessageList(initMsgReqVO, fromSourceInfo);
        activeChatButtonContainer(placeInfoProvider, chatInfoProvider);

        // 启动轮询
        startPollingManager();

        // 启动心跳
        startHeartbeatManager();

        // 设置 LiveInfoUpdater 群聊状态
        LiveInfoUpdater.getInstance().setChatting(true);
        if (chatInfoProvider != null) {
            LiveInfoUpdater.getInstance().setGroupId(chatInfoProvider.getGroupId());
        }
    }

    @Override
    protected void deactiveChatAreaData() {
        // 停止轮询
        stopPollingManager();

        // 停止心跳
        stopHeartbeatManager();

        // Polling and the heartbeat stop before the base teardown runs.
        super.deactiveChatAreaData();
    }

    @Override
    protected void activeChatButtonContainer(PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider) {
        // 先禁用互动按钮，选中成员后再启用
        chatBottomButtonContainer.setInteractionDisabled(true);
        super.activeChatButtonContainer(placeInfoProvider, chatInfoProvider);
    }

    private void startPollingManager() {
        // Nothing starts if dispose has already set the manager to null.
        if (pollingManager == null) {
            return;
        }

        // 绑定聊天消息数据
        if (getChatMessagesPresenter() != null && getChatMessagesPresenter().getChatMessagesModel() != null) {
            pollingManager.attach(getChatMessagesPresenter().getChatMessagesModel(), groupChatInfoProvider,
                    placeInfoProvider != null ? placeInfoProvider.getLocationType() : null);
        }

        // 启动轮询
        pollingManager.start();
    }

    private void stopPollingManager() {
        if (pollingManager != null) {
            pollingManager.stop();
        }
    }

    private void startHeartbeatManager() {
        if (heartbeatManager != null && groupChatInfoProvider != null) {
            // Uses the interactivity id that initMsgInitReqParam stored in the provider for this
            // entry.
            heartbeatManager.startGroupHeartbeat(groupChatInfoProvider.getUserInteractivityId());
        }
    }

    private void stopHeartbeatManager() {
        if (heartbeatManager != null) {
            // Only stops the heartbeat, so it can start again on the next entry. dispose calls
            // release instead.
            heartbeatManager.stop();
        }
    }

    // ==================== 个人信息视图 & 聚焦成员展示 ====================

    public void refreshPersonalInfoView(boolean needShow, UserCompanionVO userCompanionVO) {
        // needShow true rebuilds the @ member strip from the merged companions and normal users;
        // false clears it.
        if (needShow) {
            chatCharacterCardView.setAtMembers(CommonUtil.mergeLists(groupChatInfoProvider.getCompanionVOList(), groupChatInfoProvider.getNormalUserVOListWithoutSelf()));
        } else {
            chatCharacterCardView.setAtMembers(null);
        }
    }

    public void refreshFocusedMemberDisplay(boolean needShow, UserCompanionVO focusedVO) {
        // With needShow true, focusedVO must be non-null, since its user id and body are read
        // directly.
        if (needShow) {
            focusedMemberFigureView.setData(focusedVO);
            chatCharacterCardView.setFocusedMember(focusedVO, groupChatInfoProvider.getUserMood(focusedVO.getUserId()));
            XLog.tag(TAG).d("refreshFocusedMemberDisplay: url=%s", focusedVO.getBody());
            // Loads the member's body image from its full resource URL. When it arrives, it
            // becomes the companion image and the transition layer is hidden.
            Glide.with(focusedMemberFigureView.getContext())
                    .load(ResourceConfig.getInstance().getFullResourceUrl(focusedVO.getBody()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            focusedMemberFigureView.setCompanionImage(resource);
                            focusedMemberFigureView.getTransitionCompanionView().setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } else {
            // 清空数据并释放图片资源
            focusedMemberFigureView.setData(null);
            chatCharacterCardView.setFocusedMember(null, null);
            focusedMemberFigureView.setCompanionImage(null);
        }
    }

    @Override
    protected void onGridItemGiveClicked(ChatGridItemData chatGridItemData) {

    }

    /**
     * 根据通知更新 groupChatInfoProvider 中对应成员的好感度数值
     */
    public void updateCompanionInfoFromNotification(NotificationContent content) {
        // Each notification type updates only the fields it carries. Other types are ignored.
        if (groupChatInfoProvider == null) return;

        // 根据 content 类型更新 groupChatInfoProvider 中的成员信息
        if (content instanceof NotificationExpChange) {
            NotificationExpChange expChange = (NotificationExpChange) content;
            // The mood is updated even when the member cannot be found in the group.
            groupChatInfoProvider.updateUserMood(expChange.getCompanionUserId(), expChange.getCompanionMood());

            // 更新对应成员的 step 和 level 值
            UserCompanionVO companionVO = groupChatInfoProvider.getGroupUser(expChange.getCompanionUserId());
            if (companionVO != null) {
                // A step is applied only when the notification includes one.
                if (expChange.getNewStep() != null) {
                    companionVO.setStep(expChange.getNewStep());
                }
                // The level only rises, and only if a level is already known. Example: current 3
                // and new 4 gives 4; current 3 and new 2 stays 3.
                if (companionVO.getLevel() != null && expChange.getNewLevel() > companionVO.getLevel()) {
                    companionVO.setLevel(expChange.getNewLevel());
                }
                // 更新当前等级 Score 相关字段
                if (expChange.getCurrentLevelMaxScore() != null && expChange.getCurrentLevelMinScore() != null && expChange.getNewScore() != null) {
                    companionVO.setCurrentLevelScore(expChange.getNewScore());
                    companionVO.setCurrentLevelMinScore(expChange.getCurrentLevelMinScore());
                    companionVO.setCurrentLevelMaxScore(expChange.getCurrentLevelMaxScore());
                }
            }
        } else if (content instanceof NotificationStageUp) {
            NotificationStageUp stageUp = (NotificationStageUp) content;
            UserCompanionVO companionVO = groupChatInfoProvider.getGroupUser(stageUp.getCompanionUserId());
            if (companionVO != null) {
                // The step name must match an IntimacyStepEnum constant exactly. Unknown names are
                // ignored and the old step is kept.
                String stepName = stageUp.getCurrentStepName();
                if (stepName != null) {
                    try {
                        companionVO.setStep(IntimacyStepEnum.valueOf(stepName));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        } else if (content instanceof NotificationLevelUp) {
            NotificationLevelUp levelUp = (NotificationLevelUp) content;
            UserCompanionVO companionVO = groupChatInfoProvider.getGroupUser(levelUp.getCompanionUserId());
            if (companionVO != null) {
                // 更新 level
                if (levelUp.getCurrentLevel() != null) {
                    companionVO.setLevel(levelUp.getCurrentLevel());
                }
                // 更新新等级 Score 相关字段
                if (levelUp.getCurrentLevelMaxScore() != null && levelUp.getCurrentLevelMinScore() != null && levelUp.getCurrentLevelScore() != null) {
                    companionVO.setCurrentLevelScore(levelUp.getCurrentLevelScore());
                    companionVO.setCurrentLevelMinScore(levelUp.getCurrentLevelMinScore());
                    companionVO.setCurrentLevelMaxScore(levelUp.getCurrentLevelMaxScore());
                }
            }
        }
    }

    // ==================== 群聊专属方法 ====================

    /**
     * 替换 mapCellView 的图片
     * 仅当当前聚焦成员的 userId 匹配时，更新形象图片
     */
    public void changeMapCellImage(Long userId, String imageUrl, boolean isTransitionImage) {
        // Only the member currently shown in the figure view is updated. Any other user id is
        // ignored.
        MapCellView mapCellView = this.focusedMemberFigureView;
        if (mapCellView.getData() == null || mapCellView.getData().getUserId() == null
                || !mapCellView.getData().getUserId().equals(userId)) {
            return;
        }

        // 非过渡图时同步更新数据中的 body
        if (! isTransitionImage) {
            mapCellView.getData().setBody(imageUrl);
        }
        Glide.with(focusedMemberFigureView.getContext())
                .load(ResourceConfig.getInstance().getFullResourceUrl(imageUrl))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource,
                                                Transition<? super Drawable> transition) {
                        // A transition image goes on the transition layer, with a cross-fade to
                        // it. A permanent image replaces the companion image directly.
                        if (isTransitionImage) {
                            mapCellView.setTransitionCompanionImage(resource, false);
                            mapCellView.crossFadeToTransition(null);
                        } else {
                            mapCellView.setCompanionImage(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * 切换群聊当前选中成员
     * @param memberUserId 成员用户 ID
     * @param reset 是否同步 @ 成员条的选中状态
     */
    public void switchSelectedMember(Long memberUserId, boolean reset) {
        // Passes -1 as the probability for the auto-click event.
        switchSelectedMember(memberUserId, reset,-1);
    }
    /**
     * reset true pushes the selection into the @ strip, and false is used when the strip itself
     * made the change. The provider's selection is then updated and an auto-click event is posted
     * with the probability.
     */
    public void switchSelectedMember(Long memberUserId, boolean reset, int probability) {
        // 更新 provider 选中成员
        if (groupChatInfoProvider != null) {
            // reset 时同步 @ 成员条选中状态
            if (reset) {
                chatCharacterCardView.setSelectedAtUserId(memberUserId);
            }
            groupChatInfoProvider.selectMember(memberUserId);
            // 通知互动按钮刷新并自动点击
            ChatActionButtonRefreshEventResolver.postAndAutoClick(memberUserId, probability);
        }

        // The input area refresh and the button gating run even when there is no provider. A null
        // member disables interactions.
        refreshInputArea(true);
        chatBottomButtonContainer.setInteractionDisabled(memberUserId == null);
    }

    // ==================== Getter 方法 ====================

    /**
     * 获取轮询管理器
     */
    public GroupChatPollingManager getPollingManager() {
        // May be null after dispose.
        return pollingManager;
    }

    @Override
    public GroupChatInfoProvider getChatInfoProvider() {
        // Gives callers the group provider as its more specific type.
        return groupChatInfoProvider;
    }

    private void startGroupAddConversation(Activity activity) {
    }
}
