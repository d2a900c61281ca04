/*
 * Runs the chat overlay that opens on a map place for a companion character, building on the
 * shared place chat controller. initView binds the views and trims the input UI, and
 * initChatInfoProvider creates the provider, whose companion lookup reads the place's current
 * companion list. tryLaunchChat checks the place view, locks focus on a map cell and reports
 * through its callback. showChatArea builds the init request, which also fills the provider's
 * target fields, activates chat data, quiets music and plays the reveal animation; hideChatArea
 * undoes this and deactivates data only when its hide animation ends. activeInteractivityPanel
 * records which bottom panel is open, so opening another one hides the current one first.
 */
package ai.enjoy.business.chat.babychat;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.adapter.ChatMessageAdapter;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.setscene.SetSceneSessionFlags;
import ai.enjoy.business.chat.tempexit.TempExitEligibilityResolver;
import ai.enjoy.business.chat.tempexit.TempExitEvictionReason;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.vo.InteractivityMessage;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.widget.ChatAreaAnimator;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainerContract;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonModel;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.event.flutter.bizlifecycle.IntoPrivateChatEvent;
import ai.enjoy.business.home.homeplace.decoration.DecorationPlaceView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.widgets.CurrencyTopShowView;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.interactivity.InitExchangeReqVO;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.net.api.user.UpdateOnlineInfoVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.blur.BlurConfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;

// 地图上的Baby对话

public class PlaceBabyChatController extends PlaceChatBaseController {

    /**
     * Tag for this class's XLog calls, also returned from getLogTag.
     */
    private static final String TAG = "PlaceBabyChatController";

    /**
     * Created in initChatInfoProvider. initMsgInitReqParam fills in its target user and group, and
     * hideChatArea's animation end reads them back; exitChat treats a null value as nothing to
     * record.
     */
    private BabyChatInfoProvider babyChatInfoProvider;

    /**
     * Character card for this scene. It is returned as the card layout and passed to every
     * ChatAreaAnimator call, so it moves together with the bottom area.
     */
    private ChatBabyCardView chatBabyCardView;
    /**
     * Hint bubble faded by showLongPressBubble and hideLongPressBubble; both return at once if the
     * layout has no such view.
     */
    private ImageView longPressBubble;

    /**
     * Panel now shown in the interactivity area, or null. It is set when a show runs, and it is
     * cleared only after that panel's hide animation ends and only if the field still points at
     * that panel.
     */
    protected View activeInteractivityPanel;


    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Only the two image picker request codes reach imagePickerHelper; any other result is
     * ignored, as is every result while the helper is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理相册图片选择结果
        if ((requestCode == 1001 ||
                requestCode == 1002) &&
                imagePickerHelper != null) {
            imagePickerHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void initView(View contentView) {
        chatMessageListView = contentView.findViewById(R.id.chat_list_view);
        maskedContainer = contentView.findViewById(R.id.mask_container);
        chatBabyCardView = contentView.findViewById(R.id.chat_user_card);
        chatBottomButtonContainer = contentView.findViewById(R.id.chat_button_container);
        chatBottomBlur = contentView.findViewById(R.id.chat_bottom_blur);
        chatFakeInputView = contentView.findViewById(R.id.chat_fake_input_area);
        chatBottomContent = contentView.findViewById(R.id.chat_bottom_content);
        ImmersiveUtil.fitSystemWindows(chatBottomContent, false, true);  // 修复底部被遮住的问题
        chatBottomArea = contentView.findViewById(R.id.chat_bottom_area);
        chatBottomBg = contentView.findViewById(R.id.chat_bottom_bg_view);
        chatRealInputView = contentView.findViewById(R.id.chat_real_input_area);
        chatQuickInputView = contentView.findViewById(R.id.chat_quick_input_view);
        chatTabGridView = contentView.findViewById(R.id.chat_tabgrid_view);
        expandableMenu = contentView.findViewById(R.id.expandable_menu);
        currencyTopShowView = contentView.findViewById(R.id.currency_top_view);
        longPressBubble = contentView.findViewById(R.id.head_long_press_bubble);
        ImmersiveUtil.fitSystemWindows(chatQuickInputView, false, true);  // 修复底部被遮住的问题
        // Frosted backdrop for the bottom input: blur radius 15 applied in three passes, corners
        // of 24dp converted to pixels, and a light overlay color.
        new BlurConfig.Builder()
                .blurRadius(15f)
                .cornerRadius(DensityUtil.dp2px(EnjoyApplication.getAppInstance().getApplicationContext(), 24f))
                .overlayColor(50, 255, 255, 255)
                .blurIterations(3)
                .build()
                .applyTo(chatBottomBlur);

        // Runs after every view is bound, because adjustUIForBaby uses chatFakeInputView,
        // chatQuickInputView, expandableMenu and chatMessageListView without null checks.
        adjustUIForBaby();
    }

    /**
     * 调整UI以适配Baby场景
     */
    private void adjustUIForBaby() {
        // 隐藏输入框中的表情和高级图片按钮
        chatFakeInputView.setRightActionButtonsVisible(false);

        // 减少快捷输入项数量
        chatQuickInputView.setMaxDisplayItemCount(5);

        // 隐藏底部输入框的额外操作按钮
        chatQuickInputView.setBottomInputActionsVisible(false);


        expandableMenu.setShowImmersiveMode(false);

        // 禁用语音自动播放
        chatMessageListView.setVoicePlaybackEnabled(false);
    }

    /**
     * Builds the exchange init request and also copies the target's identity into the provider.
     * The passed group id is replaced when fromSourceInfo names the same user as the companion.
     * For example, companion user 7 opened from a source whose user is 7 takes that source's group
     * id and fromVisit flag; a source for user 8 leaves the passed group id unchanged.
     */
    private InitExchangeReqVO initMsgInitReqParam(Long userId, String userName, UserCompanionVO userCompanionVO, Long groupId, FromSourceInfo fromSourceInfo) {
        InitExchangeReqVO reqVO = new InitExchangeReqVO();
        reqVO.setCompanionUserId(userId);
        reqVO.setGroupId(groupId);
        if (userCompanionVO.getUserId() != null && fromSourceInfo != null && userCompanionVO.getUserId().equals(fromSourceInfo.getUserId())) {
            reqVO.setGroupId(fromSourceInfo.getGroupId());
            reqVO.setFromVisit(fromSourceInfo.isFromVisit());
        }

        // Without a place provider, the location id and type stay unset in the request.
        if (placeInfoProvider != null) {
            reqVO.setUserLocationId(placeInfoProvider.getUserLocationId());
            reqVO.setLocationType(placeInfoProvider.getLocationType());
        }

        // Only a PrivateChatInfoProvider gets target fields. Profile fields are copied only when a
        // companion object is present.
        if (babyChatInfoProvider instanceof PrivateChatInfoProvider) {
            PrivateChatInfoProvider chatInfoProvider = (PrivateChatInfoProvider) babyChatInfoProvider;
            chatInfoProvider.setTargetUserId(userId);
            chatInfoProvider.setTargetUserName(userName);
            if (userCompanionVO != null) {
                chatInfoProvider.setTargetUserAvatar(userCompanionVO.getAvatar());
                chatInfoProvider.setTargetUserType(userCompanionVO.getUserType());
                chatInfoProvider.setTargetCompanionType(userCompanionVO.getType());
                chatInfoProvider.setImageStyle(userCompanionVO.getImageStyle());
            }

            // Reads the group back from the request after the possible override, so the provider
            // and the request agree.
            chatInfoProvider.setGroupId(reqVO.getGroupId());
        }

        // Rebinds the presenter to the current providers so that message handling follows the
        // newly set target.
        if (getChatMessagesPresenter() != null) {
            getChatMessagesPresenter().setInfoProvider(getChatInfoProvider(), placeInfoProvider);
        }

        return reqVO;
    }

    @Override
    protected void initChatInfoProvider() {
        babyChatInfoProvider = new BabyChatInfoProvider();
        // The lookup runs each time it is called, against whatever companion list the place
        // provider holds then. It returns null when there is no place provider.
        babyChatInfoProvider.setCompanionGetter(companionId -> {
            if (placeInfoProvider == null) {
                return null;
            }
            return ChatInfoProvider.findCompanionByUserId(placeInfoProvider.getCompanionList(), companionId);
        });
    }

    @Override
    protected void initChatView(Activity activity) {
        super.initChatView(activity);
        // 设置消息适配器的点击回调处理
        chatMessageListView.getAdapter().setOnMessageClickListener(new ChatMessageAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(ChatMessage message, View view) {
                handleOnMessageClick(activity, message, view);
            }

            @Override
            public void onInteractivityButtonClick(InteractivityMessage message) {
                // Each supported interactive type opens a Flutter profile route. INTERACTION_VIDEO
                // passes the logged-in user's id as characterId, the other types pass the
                // message's companion user id, and types not listed do nothing.
                XLog.tag(TAG).d("onInteractivityButtonClick:{}", message.getInteractiveType());
                if (message.getInteractiveType() == ChatInteractiveType.INTERACTION_VIDEO) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", LoginManager.getInstance().getUserId());
                    RouterNav.launchFlutterActivity(activity, "/flutter/profile/custom", params);
                } else if (message.getInteractiveType() == ChatInteractiveType.DEMAND_VIDEO || message.getInteractiveType() == ChatInteractiveType.ADVANCED_IMAGE) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", message.getCompanionUserId());
                    RouterNav.launchFlutterActivity(activity, "/flutter/profile/media", params);
                } else if (message.getInteractiveType() == ChatInteractiveType.OUTFIT) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", message.getCompanionUserId());
                    RouterNav.launchFlutterActivity(activity, "/flutter/profile/outfit", params);
                } else if (message.getInteractiveType() == ChatInteractiveType.GET_CUSTOM) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", message.getCompanionUserId());
                    RouterNav.launchFlutterActivity(activity, "/flutter/profile/custom", params);
                }
            }

            // Audio taps and long presses have no effect in this scene.
            @Override
            public void onAudioClick(AudioMessage message) {
            }

            @Override
            public void onMessageLongClick(ChatMessage message) {
            }
        });
    }

    @Override
    protected View getCharacterCardLayout() {
        return chatBabyCardView;
    }

    @Override
    protected void onDoKeyboardStateChanged(boolean visible) {
        // Baby场景下键盘状态变化的处理
        // 暂时不需要特殊处理，保留此方法为扩展点
    }

    @Override
    protected void initChatButtonContainer(Activity activity) {
        // 初始化按钮容器的滚动监听
        if (chatBottomButtonContainer != null) {
            chatBottomButtonContainer.setOnScrollChangeListener(
                    new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Only the START state is promoted, to NORMAL with animation and
                            // flash. Once the state has left START, later scroll events change
                            // nothing.
                            if (IconButtonState.START.equals(chatBottomButtonContainer.getAllState())) {
                                chatBottomButtonContainer.updateAllStates(
                                        IconButtonState.NORMAL,
                                        true, // 播放动画
                                        true  // 带闪光
                                );
                            }
                        }
                    }
            );

            // 设置按钮点击等事件监听
            chatBottomButtonContainer.setEventListener(new ChatBottomButtonContainerContract.EventListener() {
                @Override
                public void onPurchaseViewRequested(ChatInteractiveType type, int buttonIndex, ChatBottomButtonModel model) {
                    // Opens the tab grid as the purchase panel and activates its presenter before
                    // the grid is initialized.
                    String title = type.getTitle(activity.getBaseContext());
                    EToast.show(activity, "显示" + title + "购买界面", Toast.LENGTH_SHORT);
                    showInteractivityArea(chatTabGridView);
                    if (chatTabGridView.getPresenter() != null) {
                        chatTabGridView.getPresenter().active();
                    }
                    // 初始化TabGrid
                    if (ChatInteractiveType.OUTFIT.equals(type)) {
                        // OUTFIT becomes BABY_OUTFIT before initialize, so both the grid and the
                        // GIFT check below see the remapped type.
                        type = ChatInteractiveType.BABY_OUTFIT;
                    }
                    // todo 在TabGrid中会对类型进行判断，是否底部显示充值框，请求底部button接口要刷新，更新数量和右上角显示
                    chatTabGridView.initialize(type, placeInfoProvider, getChatInfoProvider(), model.isFreeTry());
                    // Runs after initialize: for GIFT inside a UserCustomize location, the UGC
                    // primary tab is selected.
                    if (type == ChatInteractiveType.GIFT && placeInfoProvider != null
                            && LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
                        // PlaceBabyChat 入口点击礼物的场景下，用户如果进入个性化场景，需要默认选中我的私藏Tab
                        chatTabGridView.selectPrimaryTab(GridTabType.PRIMARY_UGC);
                    }
                }

                @Override
                public void onPurchaseViewClosed(ChatInteractiveType type, int buttonIndex) {
                    // Hides whichever panel resolveActiveInteractivityPanel picks, then
                    // deactivates the grid presenter.
                    hideInteractivityArea(true);
                    if (chatTabGridView.getPresenter() != null) {
                        chatTabGridView.getPresenter().deactive();
                    }
                }

                @Override
                public void onPurchaseViewRefreshed(ChatInteractiveType type, int buttonIndex, ChatBottomButtonModel model) {
                    EToast.show(activity, "onPurchaseViewRefreshed", Toast.LENGTH_SHORT);
                    showInteractivityArea(chatTabGridView);
                    // 重新初始化TabGrid
                    chatTabGridView.initialize(type, placeInfoProvider, getChatInfoProvider(), model.isFreeTry());
                }

                @Override
                public void onInteractionTriggered(ChatBottomButtonModel model, int buttonIndex) {
                    // 执行用户选择的互动
                    if (model != null && model.getType() != null) {
                        // An unsupported type gets an extra coming-soon toast; the interaction
                        // toast below is shown in both cases.
                        if (!model.getType().isSupportNow()) {
                            EToast.showCustom(activity, activity.getString(R.string.coming_soon), Toast.LENGTH_SHORT);
                        }
                        String title = model.getType().getTitle(activity.getBaseContext());
                        EToast.show(activity, "执行互动: " + title, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onVideoInteractionRequested(ChatBottomButtonModel model, int buttonIndex) {
                    // 显示视频互动
                    String title = model.getType().getTitle(activity.getBaseContext());
                    EToast.show(activity, "显示视频互动: " + title, Toast.LENGTH_SHORT);
                }

                @Override
                public void onInsufficientLove(int required, int current) {
                    // Love不足
                    EToast.show(activity, "Love不足，需要" + required + "，当前" + current, Toast.LENGTH_SHORT);
                    // After showing the required and current amounts, opens the
                    // insufficient-hearts Flutter page with no parameters.
                    RouterNav.launchFlutterActivity(activity, "/flutter/iap/heart/insufficient", null);
                }

                @Override
                public void onOtherAutoPilotActive() {
                    EToast.show(activity, "对方处于自动驾驶状态", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public View getActiveInteractivityPanel() {
        return activeInteractivityPanel;
    }

    @Override
    public void exitChat() {
        // Both paths end in hideChatArea. A temp-exit session is recorded first only when the
        // resolver accepts the provider's current state.
        if (babyChatInfoProvider == null) {
            hideChatArea();
            return;
        }
        if (TempExitEligibilityResolver.shouldRecordBabyTempExit(babyChatInfoProvider)) {
            recordTempExitAndHideChatArea();
            return;
        }
        hideChatArea();
    }

    private void recordTempExitAndHideChatArea() {
        // Recorded before the hide animation starts, while the provider still holds the chat being
        // left.
        TempExitManager.getInstance().recordTempExit(babyChatInfoProvider, placeInfoProvider);
        hideChatArea();
    }

    /**
     * A null panel is ignored. If a different panel is visible, it is hidden first and the
     * requested one is shown from that hide's end callback, so two panels never animate in
     * together. Asking again for the panel already visible only scrolls the list to the bottom.
     */
    private void showInteractivityArea(View contentView) {
        if (contentView == null) {
            return;
        }
        Runnable showRequestedPanel = () -> {
            // Assigned before the visibility check, so a panel that is already visible still
            // becomes the tracked one.
            activeInteractivityPanel = contentView;
            if (contentView.getVisibility() == View.VISIBLE) {
                scrollChatListToBottom();
                return;
            }
            // Temp-leave tips stay suppressed while a panel is open; hideInteractivityArea turns
            // them back on.
            setTempLeaveTipsInteractionSuppressed(true);
            ChatAreaAnimator.showInteractivityView(
                    chatFakeInputView, contentView, chatBottomBg, chatBabyCardView,
                    chatBottomButtonContainer, chatBottomArea, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            scrollChatListToBottom();
                        }
                    }
            );
            if (currencyTopShowView != null) {
                // The top currency view shows coins while a panel is open; the hide path switches
                // it back to hearts.
                currencyTopShowView.setShowType(CurrencyTopShowView.ShowType.COINS);
            }
        };

        if (activeInteractivityPanel != null
                && activeInteractivityPanel != contentView
                && activeInteractivityPanel.getVisibility() == View.VISIBLE) {
            hideInteractivityArea(activeInteractivityPanel, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showRequestedPanel.run();
                }
            }, true);
            return;
        }

        showRequestedPanel.run();
    }

    /**
     * Picks what to hide: the tracked panel first, then the story list if it is visible, otherwise
     * the tab grid. A hide therefore still works when no show has set the field.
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
     * Matches by identity. In the hide callback this runs before the chained listener, so a panel
     * that the listener then shows is assigned afterwards and is not cleared.
     */
    private void cleanupInteractivityPanel(View panel) {
        if (activeInteractivityPanel == panel) {
            activeInteractivityPanel = null;
        }
    }

    @Override
    protected void hideInteractivityArea(boolean showTopArea) {
        View panel = resolveActiveInteractivityPanel();
        hideInteractivityArea(panel, null, showTopArea);
    }

    private void hideInteractivityArea(View panel, AnimatorListenerAdapter listener, boolean showTopArea) {
        // The animation, the tip suppression reset and the switch to hearts happen only when the
        // panel is visible. For a null or hidden panel the listener is called at once with a null
        // animation, so callers chained on it still go ahead.
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            setTempLeaveTipsInteractionSuppressed(false);
            ChatAreaAnimator.hideInteractivityView(
                    chatFakeInputView, panel, chatBottomBg, chatBabyCardView,
                    chatBottomButtonContainer, chatBottomArea, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            cleanupInteractivityPanel(panel);
                            if (listener != null) {
                                listener.onAnimationEnd(animation);
                            }
                        }
                    }, showTopArea);
            if (currencyTopShowView != null) {
                currencyTopShowView.setShowType(CurrencyTopShowView.ShowType.HEARTS);
            }
        } else {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    @Override
    public void hideChatArea() {
        hideChatArea(null);
    }

    /**
     * Visual teardown and music changes start at once, and chatActivated is set false right after
     * the animation starts. Data deactivation, listener callbacks and afterHideChatArea wait for
     * the animation's end.
     */
    void hideChatArea(Runnable afterHideChatArea) {
        if (realitySocialChatController != null) {
            realitySocialChatController.hideRealityChatBottomCover();
        }

        hideExpandableMenu();
        hideCurrencyTopView();

        if (giftAnimationHelper != null) {
            giftAnimationHelper.resetHitCount();
        }

        // 需要动画执行完再进行resume？
        MusicPlayManager.getInstance().resume();

        // 关闭聊天时音量快速恢复到正常水平
        MusicPlayManager.getInstance().changeVolumeFade(0.1f);

        // 恢复聊天区上方的按钮布局（使用统一的动画工具类）
        ChatAreaAnimator.hideChatArea(chatBottomArea, maskedContainer, chatBabyCardView, chatBottomBg, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The whole chat area is hidden only after the animation, so the exit transition
                // stays visible while it plays.
                chatArea.setVisibility(View.GONE);
                if (chatBottomButtonContainer != null) {
                    chatBottomButtonContainer.setInteractionDisabled(false);
                }
                // Read before deactiveChatAreaData runs, so onBack receives the ids held when the
                // chat was closed.
                Long userId = babyChatInfoProvider.targetUserId();
                Long groupId = babyChatInfoProvider.getGroupId();
                deactiveChatAreaData();

                refreshPersonalInfoView(false, null);
                refreshInputArea(false);
                if (getActivePlaceView() != null) {
                    getActivePlaceView().getGuideController().onGuideExitChat();
                }
                hideTempLeaveTips();
                // The temp-exit pop view may reappear here; showChatAreaData hides it when a chat
                // opens.
                TempExitManager.getInstance().showPopViewIfNeeded();
                if (chatAreaActionListener != null) {
                    chatAreaActionListener.onBack(userId, groupId);
                }
                // Runs last, after the back listener.
                if (afterHideChatArea != null) {
                    afterHideChatArea.run();
                }
            }
        });

        chatActivated = false;
    }

    /**
     * Rejects with -30001 while the focus transform is animating and with -30002 while a
     * decoration view is in decoration mode. Normal-type users get a coming-soon toast and the
     * callback is never invoked. Otherwise focus is locked on the cell before success is reported.
     * The callback may be null.
     */
    public void tryLaunchChat(Activity activity, MapCellView mapCell, UserCompanionVO userCompanion, PlaceView placeView, FromSourceInfo fromSourceInfo, DataCallback<Boolean> callback) {
        if (placeView.isFocusTransformAnimating()) {
            if (callback != null)
                callback.onError(-30001, "FocusTransform is Animating");
            return;
        }

        if (placeView instanceof DecorationPlaceView && ((DecorationPlaceView) placeView).isInDecoration()) {
            if (callback != null)
                callback.onError(-30002, "placeView is Decoration");
            return;
        }

        if (UserTypeEnum.NORMAL.equals(userCompanion.getUserType())) {
            // TODO 普通用户使用Baby聚合聊天调用逻辑 适配普通用户八宫格
            EToast.showCustom(activity, R.string.coming_soon, Toast.LENGTH_SHORT);
            return;
        }

        // 锁定镜头：水平居中并缩放到胶囊根节点中心位置
        placeView.focusAndLock(mapCell);
        if (callback != null)
            callback.onSuccess(true);
    }

    public void showChatArea(Activity activity, UserCompanionVO userCompanionVO, InviteUserSocialVO socialInviteResult, FromSourceInfo fromSourceInfo) {
        // A null companion is ignored with no log.
        if (userCompanionVO == null) {
            return;
        }
        doShowChatArea(userCompanionVO, socialInviteResult, fromSourceInfo);
    }

    private void doShowChatArea(UserCompanionVO userCompanionVO, InviteUserSocialVO socialInviteResult, FromSourceInfo fromSourceInfo) {
        // Passes the companion's stored interactivity id and asks for it to be reset, so the id is
        // used for this opening only.
        showChatAreaData(userCompanionVO, socialInviteResult, fromSourceInfo, userCompanionVO == null ? null : userCompanionVO.getUserInteractivityId(), true);
    }

    private void showChatAreaData(UserCompanionVO userCompanionVO, InviteUserSocialVO socialInviteResult, FromSourceInfo fromSourceInfo, Long interactivityId, boolean resetInteractivityStoryId) {
        showChatAreaData(userCompanionVO, socialInviteResult, fromSourceInfo, interactivityId, resetInteractivityStoryId, null);
    }

    /**
     * Order matters. The provider is filled by initMsgInitReqParam before activeChatAreaData
     * receives it. Views and music are updated before the reveal animation. Temp-exit cleanup and
     * the online info refresh follow.
     */
    void showChatAreaData(UserCompanionVO userCompanionVO, InviteUserSocialVO socialInviteResult, FromSourceInfo fromSourceInfo, Long interactivityId, boolean resetInteractivityStoryId, Runnable beforeRevealAnimation) {
        if (userCompanionVO == null) {
            XLog.tag(TAG).e("showChatArea: UserCompanionVO is null");
            return;
        }

        if (giftAnimationHelper != null) {
            giftAnimationHelper.resetHitCount();
        }

        PlaceView placeView = getActivePlaceView();
        if (placeView != null) placeView.hideAllChatBubbles();
        if (placeView != null) placeView.getGuideController().onGuideEnterChat();

        InitExchangeReqVO reqVO = initMsgInitReqParam(userCompanionVO.getUserId(), userCompanionVO.getGivenName(), userCompanionVO, socialInviteResult == null ? null : socialInviteResult.getGroupId(), fromSourceInfo);
        // Flags for this session: the first is true when an interactivity id was given, the second
        // when the source is a visit. For example, interactivity id 42 from a non-visit source
        // gives (true, false).
        pendingSetSceneFlags = new SetSceneSessionFlags(
                interactivityId != null,
                fromSourceInfo != null && fromSourceInfo.isFromVisit()
        );
        // The id goes into the request before the companion's own field is cleared, so the reset
        // does not lose it.
        reqVO.setRelatedUserInteractivityId(interactivityId);
        if (resetInteractivityStoryId) {
            userCompanionVO.setUserInteractivityId(null);
        }
        activeChatAreaData(reqVO, placeInfoProvider, getChatInfoProvider(), fromSourceInfo);

        refreshPersonalInfoView(true, userCompanionVO);
        refreshInputArea(true);

        // Music pauses only when chat music is off; the volume fades to 0.05 in either case.
        if (!BusinessDataCacheManager.getInstance().isChatMusicOn()) {
            // 需要动画执行完再进行pause？
            MusicPlayManager.getInstance().pause();
        }
        MusicPlayManager.getInstance().changeVolumeFade(0.05f);

        // The chat area becomes visible before the animation. The bottom area becomes visible at
        // animation start, which is also when beforeRevealAnimation runs.
        chatArea.setVisibility(View.VISIBLE);

        // 显示聊天区的同时，隐藏聊天区上方的按钮布局
        // 使用统一的进入动画（包括双分区动画）
        ChatAreaAnimator.showChatArea(chatBottomArea, maskedContainer, chatBabyCardView, chatBottomBg, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);

                chatBottomArea.setVisibility(View.VISIBLE);
                if (beforeRevealAnimation != null) {
                    beforeRevealAnimation.run();
                }
            }
        });

        // 显示底部输入区上方的菜单
        showExpandableMenu();

        // 显示金币和爱心显示
        showCurrencyTopView();

        // 响应进入私聊事件
        if (hostActivity != null && userCompanionVO.getUserId() != null) {
            new IntoPrivateChatEvent(userCompanionVO.getUserId(), userCompanionVO.getUserType()).dispatch();
        }

        TempExitManager.getInstance().hidePopView();
        // Reopening this companion removes any temp-exit session held for it, marked as replaced
        // by the same companion.
        TempExitManager.getInstance().removeSession(
                userCompanionVO.getUserId(),
                null,
                false,
                TempExitEvictionReason.REPLACED_BY_SAME_COMPANION
        );

        // todo 是否需要刷新？
        LiveInfoUpdater.getInstance().updateOnlineInfoRequest(new DataCallback<UpdateOnlineInfoVO>() {
            @Override
            public void onSuccess(UpdateOnlineInfoVO data) {
                if (realitySocialChatController != null) {
                    realitySocialChatController.sendInviteAcceptBroadcastIfNeeded(socialInviteResult, fromSourceInfo);
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
            }
        });
    }

    /**
     * With refresh true, the companion must be non-null because its companion user id is read
     * directly; callers on the show path have already checked it. With false, the card is cleared.
     */
    void refreshPersonalInfoView(boolean refresh, UserCompanionVO userCompanionVO) {
        if (refresh) {
            chatBabyCardView.fromUserCompanionVO(userCompanionVO, null); // todo 更新id

            chatBabyCardView.syncAlbumBadgeStatus(userCompanionVO.getCompanionUserId());
        } else {
            chatBabyCardView.clear();
        }
    }

    @Override
    protected void doActiveInput() {
        activeQuickInput();
        // Quick input is activated first; the scroll waits 300 ms.
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollChatListToBottom();
            }
        }, 300);
    }

    @Override
    protected void onGridItemGiveClicked(ChatGridItemData itemData) {
        // TODO: Baby场景下送礼成功后的回调处理（发送礼物消息气泡）
        // 需要：1.实现发送礼物消息气泡样式替换 2.实现底部提示（连点）
    }

    @Override
    protected void onInitConversationSuccess(Long ruid, FromSourceInfo fromSourceInfo) {
    }

    @Override
    protected void onInitConversationFailed(int code, String errorMessage) {
    }

    /**
     * Fades in from alpha 0 over 500 ms, stays 1500 ms and then fades out over 500 ms, about 2.5 s
     * in total. Each call restarts from fully transparent.
     */
    public void showLongPressBubble() {
        if (longPressBubble == null) return;
        // 先显示（从透明到完全显示，持续500毫秒）
        longPressBubble.setVisibility(View.VISIBLE);
        longPressBubble.setAlpha(0f);
        longPressBubble.animate()
                .alpha(1f)
                .setDuration(500)
                .withEndAction(() ->
                        // 显示1.5秒后自动隐藏
                        ThreadUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLongPressBubble();
                            }
                        }, 1500)
                )
                .start();
    }

    public void hideLongPressBubble() {
        if (longPressBubble == null) return;
        // 隐藏动画（从完全显示到透明，持续500毫秒）
        longPressBubble.animate()
                .alpha(0f)
                .setDuration(500)
                .withEndAction(() -> longPressBubble.setVisibility(View.GONE))
                .start();
    }

    @Override
    protected boolean isNeedDoRecommendUsed() {
        return false;
    }

    @Override
    public void fetchRecommendWordsIfNeeded() {
        // Does nothing unless the recommend model, the presenter and its messages model all exist.
        // The last received message id is passed to fetchIfNeeded as the id to exclude.
        if (recommendWordsModel == null
                || getChatMessagesPresenter() == null
                || getChatMessagesPresenter().getChatMessagesModel() == null) {
            return;
        }
        Long excludeMessageId = getChatMessagesPresenter().getChatMessagesModel().getLastReceivedMessageId();
        recommendWordsModel.fetchIfNeeded(excludeMessageId, true);
    }

    @Override
    public ChatCharacterCardView getChatCharacterCardView() {
        return chatBabyCardView;
    }

    /**
     * Narrows the return type to BabyChatInfoProvider. It is null until initChatInfoProvider has
     * run.
     */
    @Override
    public BabyChatInfoProvider getChatInfoProvider() {
        return babyChatInfoProvider;
    }
}
