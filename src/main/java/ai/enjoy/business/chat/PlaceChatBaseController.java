/*
 * Abstract base for a chat panel shown inside a place view: it wires the message list, the bottom
 * input modes (fake bar, quick one-line replies, real text input, voice recording), the prop and
 * outfit grid, the expandable menu, the currency bar and a set of event resolvers. `init` builds
 * everything in a fixed order, and subclasses supply the views, the chat info provider and the
 * scene-specific hooks. The fake input, quick input and real input are mutually exclusive states,
 * and the `active*Input` methods switch between them. Sending goes through the list view's
 * presenter using request objects built from the place and chat providers. `activeChatAreaData`
 * and `deactiveChatAreaData` bracket one conversation session, and `dispose` releases helpers and
 * unregisters every resolver that `init` registered.
 */
package ai.enjoy.business.chat;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.adapter.ActionableMessageViewHolder;
import ai.enjoy.business.chat.adapter.ChatGridAdapter;
import ai.enjoy.business.chat.adapter.ChatMessageAdapter;
import ai.enjoy.business.chat.groupchat.LiveGroupChatInfoProvider;
import ai.enjoy.business.chat.onemoreaction.OneMoreActionFeature;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.reality.handler.RealityInviteHandler;
import ai.enjoy.business.chat.setscene.SetSceneSessionFlags;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.vo.ImageMessage;
import ai.enjoy.business.chat.vo.InteractivityMessage;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.business.chat.widget.ChatAreaAnimator;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessageListView;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;
import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainerContract;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonModel;
import ai.enjoy.business.chat.widget.choosehouse.LiveTogetherWidget;
import ai.enjoy.business.chat.widget.expandablemenu.ExpandableMenu;
import ai.enjoy.business.chat.widget.input.ChatFakeInputView;
import ai.enjoy.business.chat.widget.input.ChatQuickInputView;
import ai.enjoy.business.chat.widget.input.ChatRealInputView;
import ai.enjoy.business.chat.widget.input.ChatRecommendWordsModel;
import ai.enjoy.business.chat.widget.input.ChatVoiceRecordHelper;
import ai.enjoy.business.chat.widget.input.ChatVoiceRecordView;
import ai.enjoy.business.chat.widget.reality.ChatTempLeaveTipsView;
import ai.enjoy.business.chat.widget.story.ChatStoryListView;
import ai.enjoy.business.chat.widget.tabgrid.ChatTabGridView;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.chat.widget.tabgrid.OutfitProgressRouteHelper;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.event.ChatInteractivityVideoPlayEventResolver;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.ChatPropAnimationEventResolver;
import ai.enjoy.business.event.ChatRealityInteractiveEventResolver;
import ai.enjoy.business.event.ChatRealityLiveEventResolver;
import ai.enjoy.business.event.ChatRealitySocialLifecycleEventResolver;
import ai.enjoy.business.event.ChatRealityStatusEventResolver;
import ai.enjoy.business.event.CurrencyUpdateEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.rights.widgets.CurrencyTopShowView;
import ai.enjoy.business.shared_state.PushGuideStateStore;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.place.PlaceViewProvider;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.mgr.imagepicker.ImagePickerHelper;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.conversation.ConversationOptionsReqVO;
import ai.enjoy.net.api.conversation.ConversationReqVO;
import ai.enjoy.net.api.conversation.ConversationTypeEnum;
import ai.enjoy.net.api.cultivation.OutfitItemVO;
import ai.enjoy.net.api.interactivity.ActionReqVO;
import ai.enjoy.net.api.interactivity.InitExchangeReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.api.user.CompanionBasicInfoVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.MaskedContainer;
import ai.enjoy.widgets.blur.BlurView;
import ai.enjoy.widgets.giftanim.GiftAnimationHelper;
import ai.enjoy.widgets.giftanim.GiftAnimationView;
import ai.enjoy.widgets.twoleveltabview.GridItemData;
import ai.enjoy.widgets.videoplayer.VideoPlayerHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.king.image.imageviewer.ImageViewer;
import com.king.image.imageviewer.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 聊天控制器基类 - 负责在场所内的视图层次结构中管理特定的聊天界面控制器。
 */
public abstract class PlaceChatBaseController implements IPlaceChatController {
	/**
	 * Window after a typed (non-quick) send during which a quick send from the real input view is
	 * dropped. For example, a typed send at 1000 ms followed by a quick send at 1200 ms is ignored
	 * because 200 ≤ 250, while one at 1300 ms goes through.
	 */
	protected static final long QUICK_REPLY_SUPPRESS_WINDOW_MS = 250L;
	/**
	 * Bit flags combined in tempLeaveTipsSuppressionFlags, one per reason to hide the temp-leave
	 * tips (values 1, 2, 4 and 8). The tips are fully transparent while any bit is set.
	 */
	private static final int TEMP_LEAVE_TIPS_SUPPRESS_INTERACTION = 1;
	private static final int TEMP_LEAVE_TIPS_SUPPRESS_KEYBOARD = 1 << 1;
	private static final int TEMP_LEAVE_TIPS_SUPPRESS_QUICK_INPUT = 1 << 2;
	private static final int TEMP_LEAVE_TIPS_SUPPRESS_RECORDING = 1 << 3;

	//region 宿主与外部回调
	/**
	 * 宿主 Activity。
	 */
	protected Activity hostActivity;
	/** 占位底层 View（用于触发键盘等） */
	protected View messageListUnderlyingView;
	/** 地点信息提供者 */
	protected PlaceInfoProvider placeInfoProvider;
	/**
	 * 地点 View 提供者，用于统一提供当前展示中的场所 View。
	 */
	protected PlaceViewProvider placeViewProvider;

	/**
	 * Becomes true once activeChatMessageList has dispatched the first-page load. It is set before
	 * that load has returned.
	 */
	public boolean isChatActivated() {
		return chatActivated;
	}

	/** 聊天动作回调 */
	protected ChatAreaActionListener chatAreaActionListener;
	/**
	 * OneMoreAction 语义层 Feature。
	 */
	protected OneMoreActionFeature oneMoreActionFeature;
	//endregion
	//region Chat 整体 View
	/**
	 * 聊天区总容器
	 */
	protected RelativeLayout chatArea;
	/**
	 * 聊天列表
	 */
	protected ChatMessageListView chatMessageListView;
	/**
	 * remote story list，placed at story entry.
	 */
	protected ChatStoryListView chatStoryListView;
	/**
	 * Masked container for immersive mode
	 */
	protected MaskedContainer maskedContainer;
	//endregion
	//region 底部交互 View
	/**
	 * 底部聊天交互区域，包括底部按钮区+底部功能区
	 */
	protected FrameLayout chatBottomArea;
	/**
	 * 底部功能区域
	 */
	protected LinearLayout chatBottomContent;
	/**
	 * 底部背景视图
	 */
	protected ImageView chatBottomBg;
	/**
	 * 底部模糊视图
	 */
	protected BlurView chatBottomBlur;
	/**
	 * 聊天底部按钮容器
	 */
	protected ChatBottomButtonContainer chatBottomButtonContainer;

	/**
	 * 伪输入框视图
	 */
	protected ChatFakeInputView chatFakeInputView;

	/**
	 * 语音录制helper
	 */
	protected ChatVoiceRecordHelper chatVoiceRecordHelper;

	/**
	 * 录音浮层视图
	 */
	protected ChatVoiceRecordView recordOverlay;
	/**
	 * 联想词数据模型。
	 */
	protected ChatRecommendWordsModel recommendWordsModel;
	/**
	 * 一句话回复输入框
	 */
	protected ChatQuickInputView chatQuickInputView;

	/**
	 * Created and registered only when initVideoPlayer receives an AppCompatActivity; otherwise it
	 * stays null, which is why dispose null-checks it.
	 */
	protected ChatInteractivityVideoPlayEventResolver interactivityVideoPlayEventResolver;
	/**
	 * 聊天文字真实输入框
	 */
	protected ChatRealInputView chatRealInputView;
	/**
	 * Adapter that lets OneMoreActionFeature call back into this controller; it is created in init
	 * before any view that reads the feature is initialised.
	 */
	private OneMoreActionChatAdapter oneMoreActionAdapter;
	/**
	 * 聊天状态 Tab、特殊按钮对应的 Grid View
	 */
	protected ChatTabGridView chatTabGridView;

	protected ImagePickerHelper imagePickerHelper;
	protected VideoPlayerHelper videoPlayerHelper;
	protected CurrencyUpdateEventResolver currencyUpdateEventResolver;

	//endregion
	//region 扩展 view
	/**
	 * 送礼物动画播放 View
	 */
	protected GiftAnimationView giftAnimationView;

	protected GiftAnimationHelper giftAnimationHelper;

	/**
	 * 可展开菜单
	 */
	protected ExpandableMenu expandableMenu;
	/**
	 * 稍后回来提示视图
	 */
	protected ChatTempLeaveTipsView chatTempLeaveTipsView;
	/**
	 * OR of the TEMP_LEAVE_TIPS_SUPPRESS_* bits currently active. For example, keyboard shown plus
	 * quick input shown gives 2 | 4 = 6.
	 */
	private int tempLeaveTipsSuppressionFlags;

	protected CurrencyTopShowView currencyTopShowView;

	//endregion

	//region Reality 功能代理

	/**
	 * Reality 附近邀约解析与执行编排。
	 */
	protected RealityInviteHandler realityInviteHandler;
	/**
	 * Reality social 生命周期核心描述层。
	 */
	protected RealitySocialChatController realitySocialChatController;
	/**
	 * Reality 生命周期事件解析编排。
	 */
	protected ChatRealitySocialLifecycleEventResolver realitySocialLifecycleEventResolver;
	/**
	 * Reality live 状态缓存层。
	 */
	protected ChatRealityLiveEventResolver realityLiveEventResolver;
	/**
	 * Reality interactive 缓存层。
	 */
	protected ChatRealityInteractiveEventResolver realityInteractiveEventResolver;
	/**
	 * Reality-only 主线路由使用的 session flags。
	 */
	protected SetSceneSessionFlags pendingSetSceneFlags = SetSceneSessionFlags.none();
	// endregion
	protected long lastNonQuickSendAtMs = 0;
	/**
	 * Registered in initEventReceiver for group reality status events and unregistered in dispose.
	 */
	private ChatRealityStatusEventResolver chatRealityStatusEventResolver;
	/**
	 * 聊天是否启动状态，启动后开始加载消息列表
	 */
	protected boolean chatActivated = false;

	@Override
	public void setMessageListUnderlyingView(View view) {
		this.messageListUnderlyingView = view;
	}

	@Override
	public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
		this.placeInfoProvider = placeInfoProvider;
	}

	@Override
	public void setRecordOverlay(ChatVoiceRecordView recordOverlay) {
		this.recordOverlay = recordOverlay;
	}

	@Override
	public void setGiftAnimationView(GiftAnimationView giftAnimationView) {
		this.giftAnimationView = giftAnimationView;
	}

	@Override
	public void setChatAreaActionListener(ChatAreaActionListener listener) {
		this.chatAreaActionListener = listener;
	}

	/**
	 * Can be called before or after init. Both this setter and the end of init run
	 * applyPlaceViewProviderBindings, so the button container gets the house view whichever comes
	 * first.
	 */
	@Override
	public void setPlaceViewProvider(PlaceViewProvider placeViewProvider) {
		this.placeViewProvider = placeViewProvider;
		applyPlaceViewProviderBindings();
	}

	/**
	 * 将 provider 提供的 HouseView 同步给底部按钮容器。
	 */
	private void applyPlaceViewProviderBindings() {
		// The button container does not exist until initChatButtonContainer runs, so before init
		// this is a no-op and init repeats the binding.
		if (chatBottomButtonContainer != null) {
			chatBottomButtonContainer.setHouseView(getHouseView());
		}
	}

	/**
	 * 获取当前展示中的场所 View。
	 */
	protected PlaceView getActivePlaceView() {
		// Returns null when no provider has been set yet. getPlaceView delegates here.
		if (placeViewProvider != null) {
			return placeViewProvider.getActivePlaceView();
		}
		return null;
	}

	@Override
	public void setHandleImageMessageCallback(ChatMessagesPresenter.HandleImageMessageCallback handleImageMessageCallback) {
		this.handleImageMessageCallback = handleImageMessageCallback;
	}

	/**
	 * 图片上传发送回调 {@link #initChatInputArea}
	 */
	protected ChatMessagesPresenter.HandleImageMessageCallback handleImageMessageCallback;

	/**
	 * Clears any request the presenter still holds as pending, then asks RightsManager to refresh
	 * the currency values for the top bar.
	 */
	public void onActivityResumed() {
		if (getChatMessagesPresenter() != null) {
			getChatMessagesPresenter().clearPendingRequest();
		}
		//刷新用户货币信息
		RightsManager.getInstance().refreshCurrency(null);
	}

	/**
	 * Releases views and helpers and unregisters the resolvers created during init. The list view,
	 * the button container, the character card and the prop animation resolver are dereferenced
	 * directly, so this must only run after init has completed.
	 */
	public void dispose() {
		this.chatMessageListView.release();
		this.chatBottomButtonContainer.onDestroy();
		this.getChatCharacterCardView().dispose();
		if (this.chatVoiceRecordHelper != null) {
			this.chatVoiceRecordHelper.cleanup();
			this.chatVoiceRecordHelper = null;
		}
		if (this.giftAnimationHelper != null) {
			this.giftAnimationHelper.cleanup();
			this.giftAnimationHelper = null;
		}
		if (this.imagePickerHelper != null) {
			this.imagePickerHelper.cleanup();
			this.imagePickerHelper = null;
		}
		this.videoPlayerHelper = null;
		if (currencyTopShowView != null) {
			currencyTopShowView.animate().cancel();
		}
		this.currencyTopShowView = null;
		// 注销事件处理器
		this.propAnimationEventResolver.unregister();
		if (this.interactivityVideoPlayEventResolver != null) {
			this.interactivityVideoPlayEventResolver.unregister();
		}
		if (this.placeOperateEventResolver != null) {
			this.placeOperateEventResolver.unregister();
		}
		if (this.currencyUpdateEventResolver != null) {
			this.currencyUpdateEventResolver.unregister();
		}
		if (realitySocialLifecycleEventResolver != null) {
			realitySocialLifecycleEventResolver.unregister();
		}
		if (realityLiveEventResolver != null) {
			realityLiveEventResolver.unregister();
		}
		if (realityInteractiveEventResolver != null) {
			realityInteractiveEventResolver.unregister();
		}
		if (chatRealityStatusEventResolver != null) {
			chatRealityStatusEventResolver.unregister();
		}

	}

	//region 入口方法

	public void init(Activity activity, final RelativeLayout uiContainer) {
		// The order below matters. initView must assign the views that the later steps
		// dereference. The OneMoreAction feature must exist before initChatView and
		// initQuickInputView read it. initChatInputArea creates giftAnimationHelper, which
		// initEventReceiver passes on. initRealityController creates the controller that the
		// interactive resolver receives.
		this.chatArea = uiContainer;
		this.hostActivity = activity;
		// 初始化布局
		initView(uiContainer);
		// 回调 ChatInfoProvider 子类初始化
		initChatInfoProvider();
		// 初始化 One-More-Action 语义 feature
		this.oneMoreActionAdapter = new OneMoreActionChatAdapter(this);
		this.oneMoreActionFeature = new OneMoreActionFeature(oneMoreActionAdapter);
		// 初始化聊天列表
		initChatView(activity);
		// 初始化用户信息卡片
		initUserInfoCard(activity);
		// 初始化底部按钮
		initChatButtonContainer(activity);
		// 初始化视频播放器
		initVideoPlayer(activity);
		// 初始化底部输入区域
		initChatInputArea(activity);
		// 初始化可展开菜单
		initExpandableMenu(activity);
		// 初始化货币顶部视图
		initCurrencyTopView(activity);
		// 初始化现实圈社交编排层
		initRealityController(activity);
		// 初始化事件接收器
		initEventReceiver();
		applyPlaceViewProviderBindings();
	}

	/**
	 * 初始化底部视图。
	 * 👉【子类实现】 <br>
	 *
	 * @param uiContainer 基础容器视图。
	 */
	protected abstract void initView(View uiContainer);

	/**
	 * 初始化 InfoProvider。
	 * 👉【子类实现】 <br>
	 */
	protected abstract void initChatInfoProvider();
	//endregion

	//region 子类初始化分发

	/**
	 * 初始化聊天列表。
	 */
	protected void initChatView(Activity activity) {
		// Every view used here (list view, maskedContainer) must already have been assigned by the
		// subclass's initView; none of them is null-checked.
		this.chatMessageListView.setInterceptLongClick(false);
		this.chatMessageListView.setDismissKeyboardOnClick(true);
		this.chatMessageListView.setUnderlyingView(messageListUnderlyingView);
		this.chatMessageListView.getAdapter().setProvider(placeInfoProvider, getChatInfoProvider());
		this.chatMessageListView.getAdapter().setOneMoreActionFeature(oneMoreActionFeature);
		this.chatMessageListView.getAdapter().setOnMessageClickListener(
			new ChatMessageAdapter.OnMessageClickListener() {
				@Override
				public void onMessageClick(ChatMessage message, View view) {
					handleOnMessageClick(activity, message, view);
				}

				@Override
				public void onAudioClick(AudioMessage audioMessage) {

				}

				@Override
				public void onInteractivityButtonClick(InteractivityMessage message) {

				}

				@Override
				public void onMessageLongClick(ChatMessage message) {

				}
			});
		this.chatMessageListView.getAdapter().setOnInteractionActionListener(new ActionableMessageViewHolder.OnInteractionActionListener() {
			@Override
			public void onContinueClick(ActionableMessage service) {
				EToast.show(activity, "onContinueClick", Toast.LENGTH_SHORT);
			}

			@Override
			public void onUnlockClick(ActionableMessage service) {
				EToast.show(activity, "onUnlockClick", Toast.LENGTH_SHORT);
			}

			@Override
			public void onToAlbumClick(ActionableMessage service) {
				EToast.show(activity, "onToAlbumClick", Toast.LENGTH_SHORT);
			}
		});
		//聊天列表单击时，收起单句回复视图，或收起已选中的 chat button / 互动区域
		this.chatMessageListView.setGestureListener(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(@NonNull MotionEvent e) {
					// A tap on the list closes the quick reply sheet first. Otherwise it collapses
					// the selected bottom button, and only when nothing was collapsed does it hide
					// the interactivity area. Both of these are skipped while the interactivity
					// animation runs.
					if (isQuickInputVisible()) {
						activeFakeInput();
					} else if (chatBottomButtonContainer != null
						&& !ChatAreaAnimator.isInteractivityAnimationRunning(getActiveInteractivityPanel())) {
						if (!chatBottomButtonContainer.collapseSelectedButton()) {
							hideInteractivityArea(false);
						}
					}
					// Returning false leaves the tap unconsumed, so the list's own click handling
					// still runs.
					return false;
				}
			}
		);
		this.maskedContainer.attachToRecyclerView(chatMessageListView.getRecyclerView());
		this.maskedContainer.setAddHalfMask(true);
		// Applies the immersive mode stored for this chat so the mask, padding and load-more state
		// match the menu's initial toggle.
		setChatListImmersiveMode(BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider()));
	}

	/**
	 * Null messages and types other than AUDIO, TEXT and IMAGE are ignored.
	 */
	protected void handleOnMessageClick(Activity activity, ChatMessage message, View view) {
		// 处理消息点击，根据不同的消息类型进行不同的处理
		if (message != null) {
			switch (message.getMessageType()) {
				case AUDIO:
				case TEXT:
					// A tap on a text or audio bubble opens input only when the bottom bar is
					// showing, the fake bar is in text mode (not voice) and no interactivity
					// animation is running.
					if (chatBottomArea == null
						|| chatBottomArea.getVisibility() != View.VISIBLE
						|| chatFakeInputView == null
						|| !ChatFakeInputView.InputType.TEXT.equals(chatFakeInputView.getInputType())
						|| ChatAreaAnimator.isInteractivityAnimationRunning(getActiveInteractivityPanel())
					) {
						return;
					}
					doActiveInput();
					break;
				case IMAGE:
					ImageMessage imageMessage = (ImageMessage) message;
					// Opens the full-screen viewer with the resolved full URL plus the message
					// cache key, and passes the tapped view to start().
					ImageViewer.load(new ImageMessage.MessageImageGlideUrlWithId(ResourceConfig.getInstance().getFullResourceUrl(imageMessage.getImageUrl()), imageMessage.getCacheKey()))
						.imageLoader(new GlideImageLoader())
						.imageViewerClass(EnjoyImageViewerActivity.class)
						.theme(R.style.Theme_ImageViewer_Enjoy)
						.start(activity, view);
					break;
			}
		}
	}

	/**
	 * 初始化用户信息卡片。
	 */
	protected void initUserInfoCard(Activity activity) {
		// The returned layout is not used here.
		getCharacterCardLayout();
		ChatCharacterCardView chatCharacterCardView = getChatCharacterCardView();
		if (getChatInfoProvider() != null
			&& chatCharacterCardView != null) {
			// 设置事件监听
			ThrottleUtils.setThrottleClick(chatCharacterCardView, (v) -> {
				// A tap counts as opening the profile only when the card is visible and not fully
				// transparent. On a hidden or faded card, the same tap dismisses the keyboard and
				// collapses the selected bottom button instead.
				if (chatCharacterCardView.getVisibility() == View.VISIBLE
					&& chatCharacterCardView.getAlpha() > 0) {
					if (getChatInfoProvider() != null) {
						Map param = new HashMap();
						// companionType is added only when the provider reports one; it is passed
						// as the enum name.
						param.put("characterId", getChatInfoProvider().targetUserId());
						if (getChatInfoProvider().targetCompanionType() != null) {
							param.put("companionType", getChatInfoProvider().targetCompanionType().name());
						}
						RouterNav.launchFlutterActivity(activity, "/flutter/profile", param);
						// The album badge is cleared as soon as the profile route is launched.
						chatCharacterCardView.resetAlbumBadge();
					}
				} else {
					UIUtil.dismissKeyboard(chatCharacterCardView);
					if (chatBottomButtonContainer != null
						&& !ChatAreaAnimator.isInteractivityAnimationRunning(getActiveInteractivityPanel())) {
						chatBottomButtonContainer.collapseSelectedButton();
					}
				}
			});
			// 设置 provider
			chatCharacterCardView.setChatInfoProvider(getChatInfoProvider());
		}
	}

	/**
	 * Must return a non-null view: the input-mode switches set its visibility directly.
	 */
	protected abstract View getCharacterCardLayout();

	protected abstract View getActiveInteractivityPanel();

	protected abstract void hideInteractivityArea(boolean manually);

	protected abstract void onDoKeyboardStateChanged(boolean showKeyboard);

	/**
	 * 初始化视频播放器。
	 */
	protected void initVideoPlayer(Activity activity) {
		// Without an AppCompatActivity no player or video event resolver is created, and video
		// interactivity events are not handled for this controller.
		if (!(activity instanceof AppCompatActivity)) {
			XLog.tag(getLogTag()).e("initVideoPlayer: failed, activity is not AppCompatActivity");
			return;
		}
		this.videoPlayerHelper = new VideoPlayerHelper((AppCompatActivity) activity);
		this.videoPlayerHelper.setOnPlaybackResultListener(new VideoPlayerHelper.OnPlaybackResultListener() {
			@Override
			public void onCompleted(String videoId, Long startTime, Long endTime, String code, boolean wasPaused) {
				// Playback that ended while paused reports nothing. Otherwise, a non-null server
				// code is mapped through ChatInteractiveType.fromServerKey and posted with the
				// start and end times and the current conversation id.
				if (wasPaused) return;
				if (code != null
					&& getChatInfoProvider() != null
					&& !wasPaused) {
					ChatDoInteractiveEventResolver.post(
						ChatInteractiveType.fromServerKey(code),
						true,
						startTime,
						getChatInfoProvider().getConversationId(),
						endTime,
						true,
						false,
						null,
						0,
						null
					);
				}
			}

			@Override
			public void onSkipped(String videoId, Long startTime, Long endTime, String code, boolean wasPaused) {
				// A skip is reported in exactly the same way as a completed playback, with the
				// same arguments.
				if (wasPaused) return;
				if (code != null
					&& getChatInfoProvider() != null
					&& !wasPaused) {
					ChatDoInteractiveEventResolver.post(
						ChatInteractiveType.fromServerKey(code),
						true,
						startTime,
						getChatInfoProvider().getConversationId(),
						endTime,
						true,
						false,
						null,
						0,
						null
					);
				}
			}

			@Override
			public void onFailed(String videoId, Long startTime, Long endTime, String code, boolean wasPaused) {

			}
		});
		// The resolver receives the helper created above and listens for
		// InteractivityVideoPlayEvent until dispose unregisters it.
		this.interactivityVideoPlayEventResolver = new ChatInteractivityVideoPlayEventResolver(videoPlayerHelper, getChatInfoProvider());
		this.interactivityVideoPlayEventResolver.register(ChatInteractivityVideoPlayEventResolver.InteractivityVideoPlayEvent.class);
	}

	/**
	 * 初始化底部按钮。
	 */
	protected abstract void initChatButtonContainer(Activity activity);

	/**
	 * 初始化输入区域。
	 */
	protected void initChatInputArea(Activity activity) {
		// 初始化联想词数据模型，供单句联想与真实输入框共用
		initRecommendWordsModel();
		// The recommend-words model must exist before the quick and real input views are
		// configured, because both share the same instance.
		initFakeInputArea(activity);
		initRealInputArea();
		initQuickInputView();
		initTabGridView(activity);
	}

	/**
	 * 初始化联想词数据模型。
	 */
	protected void initRecommendWordsModel() {
		// Both chatQuickInputView and chatRealInputView are dereferenced at the end of this
		// method, so the subclass must have created them in initView.
		recommendWordsModel = new ChatRecommendWordsModel();
		// The request config is built lazily on every fetch, so it reflects the current session id
		// and place. Returning null (no presenter, model or place provider) means there is no
		// config for that fetch.
		recommendWordsModel.setRequestConfigProvider(() -> {
			ChatMessagesContract.Presenter presenter = getChatMessagesPresenter();
			if (presenter == null
				|| presenter.getChatMessagesModel() == null
				|| placeInfoProvider == null) {
				return null;
			}
			ChatMessagesContract.Model model = presenter.getChatMessagesModel();
			ConversationOptionsReqVO reqVO = new ConversationOptionsReqVO();
			reqVO.setCompanionUserId(model.getTargetUserId());
			reqVO.setConversationSessionId(model.getSessionId());
			reqVO.setLocation(placeInfoProvider.getLocationType());
			reqVO.setUserLocationId(placeInfoProvider.getUserLocationId());
			// The room id is only available from house places, so other place types send no room.
			if (placeInfoProvider instanceof HouseInfoProvider) {
				reqVO.setRoomId(((HouseInfoProvider) placeInfoProvider).getRoomId());
			}
			reqVO.setScene(placeInfoProvider.getScene());
			reqVO.setGroupId(getChatInfoProvider().getGroupId());
			return reqVO;
		});
		chatQuickInputView.setModel(recommendWordsModel);
		chatRealInputView.setRecommendWordsModel(recommendWordsModel);
	}

	/**
	 * 初始化仿输入区
	 */
	protected void initFakeInputArea(Activity activity) {
		// Created here and used by handleImageUploadSend when the camera button is pressed;
		// dispose cleans it up.
		this.imagePickerHelper = new ImagePickerHelper(activity);

		// The back button records the chat exit in PushGuideStateStore before calling exitChat.
		chatFakeInputView.setOnActionListener(new ChatFakeInputView.OnActionListener() {
			@Override
			public void onBackClick() {
				PushGuideStateStore.getInstance().markChatExited();
				exitChat();
			}

			@Override
			public void onInputClick() {
				doActiveInput();
			}

			@Override
			public void onCameraClick() {
				handleImageUploadSend(placeInfoProvider);
			}

			@Override
			public void onSceneClick() {
				EToast
					.showCustom
						(
							activity
							, R.string.coming_soon
							, Toast.LENGTH_SHORT
						);
			}

			@Override
			public void onSwitchInputType(ChatFakeInputView.InputType inputType) {

			}
		});
		// The helper drives the overlay passed in through setRecordOverlay and the fake bar's
		// voice view, so setRecordOverlay must be called before init.
		chatVoiceRecordHelper = new ChatVoiceRecordHelper(activity);
		chatVoiceRecordHelper.setRecordView(recordOverlay);
		chatVoiceRecordHelper.setVoiceInputView(chatFakeInputView.getVoiceView());
		// A finished recording is sent as a voice conversation with empty text content. While the
		// recording overlay is shown, the temp-leave tips are suppressed through the recording
		// bit.
		chatVoiceRecordHelper.setCallback(new ChatVoiceRecordHelper.RecordHelperCallback() {
			@Override
			public void onRecordFinish(String audioFilePath, int durationSeconds) {
				ConversationReqVO reqVO = initMsgSendReqParam("", ConversationTypeEnum.voice, false);
				handleAudioUploadSend(audioFilePath, durationSeconds, reqVO);
			}

			@Override
			public void onRecordCancel() {
				EToast.show(activity, "录音已取消", Toast.LENGTH_SHORT);
			}

			@Override
			public void onRecordError(String message) {
				EToast.show(activity, "录音错误: " + message, Toast.LENGTH_SHORT);
			}

			@Override
			public void onRecordTooShort() {
				EToast.showCustom(activity, R.string.chat_audio_too_short, Toast.LENGTH_SHORT);
			}

			@Override
			public void onRecordOverlayVisibilityChanged(boolean visible) {
				setTempLeaveTipsRecordingSuppressed(visible);
			}
		});
	}

	/**
	 * 仿输入框点击后激活输入：开启快捷联想时显示单句回复视图，否则显示真实输入框。
	 */
	protected void doActiveInput() {
		// When quick suggestions are enabled, the list scrolls to the bottom 300 ms later, which
		// is the length of the quick sheet's slide-in. Otherwise the real text input opens.
		if (BusinessDataCacheManager.getInstance().isChatQuickSuggestion()) {
			activeQuickInput();
			ThreadUtil.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollChatListToBottom();
				}
			}, 300);
		} else {
			activeRealInput();
		}
	}

	/**
	 * 初始化单句回复视图
	 */
	protected void initQuickInputView() {
		// The OneMoreAction policy is applied to both the quick sheet and the real input so they
		// agree on what an action entry is.
		if (chatQuickInputView == null) return;
		// 同步 One More Action 的单句回复策略
		if (oneMoreActionFeature != null) {
			ChatQuickInputView.QuickInputPolicy policy = oneMoreActionFeature.quickInputPolicy();
			chatQuickInputView.setQuickInputPolicy(policy);
			if (chatRealInputView != null) {
				chatRealInputView.setQuickInputPolicy(policy);
			}
		}
		// Every path in the listener except a failed action send returns the UI to the fake bar.
		chatQuickInputView.setActionListener(new ChatQuickInputView.OnQuickInputActionListener() {
			@Override
			public void onItemClick(String text, int position, boolean isAction) {
				if (getChatMessagesPresenter() != null) {
					if (isAction) {
						// If the action cannot be sent (no presenter or not enough hearts), the
						// method returns before the model and UI reset, so the quick sheet stays
						// open.
						if (!sendQuickInputAction(text)) {
							return;
						}
					} else {
						getChatMessagesPresenter()
							.sendChatMessage(
								initMsgSendReqParam(text, ConversationTypeEnum.text_message, true)
								, new ChatMessagesContract.OnMessagesCallback() {
									@Override
									public void onSuccess(List<ChatMessage> newMessages) {

									}

									@Override
									public void onError(int errorCode, String errorMsg) {

									}
								});
					}
					// After a send the model is put into loading state. Subclasses can opt out of
					// marking the suggestion as used through isNeedDoRecommendUsed.
					recommendWordsModel.notifyLoading();
					if (isNeedDoRecommendUsed()) {
						recommendWordsModel.recommendUsed();
					}
				}
				activeFakeInput();
			}

			@Override
			public void onWriteClick() {
				activeRealInput();
			}

			@Override
			public void onBackClick() {
				activeFakeInput();
			}

			@Override
			public void onVoiceClick() {
				// Voice toggles the fake bar's input type and then returns to the fake bar, so it
				// shows in the new mode.
				chatFakeInputView.toggleInputType();
				activeFakeInput();
			}
		});
	}

	/**
	 * One More 动作发送。
	 * <p>
	 * 爱心不足时跳转爱心不足页面，否则发送动作消息，成功后扣减并刷新爱心。<br>
	 *
	 * @param customAction 动作文本。
	 */
	private boolean sendQuickInputAction(String customAction) {
		// Returns whether the action was dispatched; the caller uses false to keep the quick sheet
		// open.
		if (getChatMessagesPresenter() == null) {
			return false;
		}
		// The heart cost comes from the real input view, where activeChatButtonContainer stored it
		// from the button presenter's cached action info.
		final int requiredHeart = chatRealInputView.getActionLoveCount();
		// The check is strict. For example, a cost of 3 with 3 hearts sends, while a cost of 3
		// with 2 hearts opens the insufficient-heart page and returns false.
		if (requiredHeart > RightsManager.getInstance().getHeartNum()) {
			if (hostActivity != null) {
				RouterNav.launchFlutterActivity(
					hostActivity,
					"/flutter/iap/heart/insufficient",
					null);
			}
			return false;
		}
		// 使用 ACTION 类型发送动作消息
		getChatMessagesPresenter().sendActionMessage(initActionMsgSendReqParam(customAction), new ChatMessagesContract.OnMessagesCallback() {
			@Override
			public void onSuccess(List<ChatMessage> newMessages) {
				// Hearts are deducted only after the server accepts the action: a local decrease
				// event is posted for the top bar, then the real balance is refreshed.
				CurrencyUpdateEventResolver.postDecreaseHeart(requiredHeart);
				RightsManager.getInstance().refreshHeart(null);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
			}
		});
		return true;
	}

	/**
	 * 初始化真实输入区。
	 */
	protected void initRealInputArea() {
		chatRealInputView.setDelegate(new ChatRealInputView.InputViewDelegate() {

			@Override
			public void onBackClick() {
				activeFakeInput();
			}

			@Override
			public void onVoiceClick() {
			}

			@Override
			public void onSendText(String text, boolean isAction, boolean isQuickSend) {
				// Typed sends record their time; quick sends within QUICK_REPLY_SUPPRESS_WINDOW_MS
				// of the last typed send are dropped before anything is sent.
				if (isQuickSend) {
					long now = SystemClock.elapsedRealtime();
					if (now - lastNonQuickSendAtMs <= QUICK_REPLY_SUPPRESS_WINDOW_MS) {
						// 非快捷发送后的短时间内，忽略快捷发送。
						return;
					}
				} else {
					lastNonQuickSendAtMs = SystemClock.elapsedRealtime();
				}
				// Plain text goes through sendChatMessage with no callback. Actions go through
				// sendActionMessage and deduct hearts on success, as in sendQuickInputAction.
				if (getChatMessagesPresenter() != null) {
					if (!isAction) {
						getChatMessagesPresenter().sendChatMessage(initMsgSendReqParam(text,
							ConversationTypeEnum.text_message, isQuickSend), null);
					} else {
						getChatMessagesPresenter().sendActionMessage(initActionMsgSendReqParam(text), new ChatMessagesContract.OnMessagesCallback() {
							@Override
							public void onSuccess(List<ChatMessage> newMessages) {
								CurrencyUpdateEventResolver.postDecreaseHeart(chatRealInputView.getActionLoveCount());
								RightsManager.getInstance().refreshHeart(null);
							}

							@Override
							public void onError(int errorCode, String errorMsg) {
							}
						});
					}
					// Quick sends mark the suggestion as used; typed sends mark typed input as
					// used.
					if (isQuickSend) {
						recommendWordsModel.recommendUsed();
					} else {
						recommendWordsModel.inputUsed();
					}
				}
				activeFakeInput();
			}

			@Override
			public void onViewHeightChanged(int totalHeight) {

			}

			@Override
			public void onKeyboardStateChanged(boolean visible, int keyboardHeight) {
				// The keyboard bit hides the temp-leave tips while the keyboard is up. Opening
				// scrolls the list after 350 ms. Closing the keyboard returns to the fake bar, and
				// the subclass is notified in both cases.
				setTempLeaveTipsKeyboardSuppressed(visible);
				if (visible) {
					ThreadUtil.postDelayed(() -> scrollChatListToBottom(), 350);
				} else {
					activeFakeInput();
				}
				onDoKeyboardStateChanged(visible);
			}
		});
	}

	/**
	 * 将聊天列表滚动到最底部。
	 */
	protected void scrollChatListToBottom() {
		// Safe to call before the list exists or while it is detached. It is also posted with
		// delays from the input transitions.
		if (chatMessageListView == null) {
			return;
		}
		RecyclerView recyclerView = chatMessageListView.getRecyclerView();
		if (recyclerView == null) {
			return;
		}
		// Scrolls to the last adapter position; for example, 10 items go to position 9, and an
		// empty list does nothing.
		int itemCount = recyclerView.getAdapter().getItemCount();
		if (itemCount > 0) {
			recyclerView.smoothScrollToPosition(itemCount - 1);
		}
	}

	/**
	 * 初始化 tab grid view
	 */
	protected void initTabGridView(Activity activity) {
		// giftAnimationHelper is created here because initEventReceiver later passes it to the
		// prop animation resolver.
		this.giftAnimationHelper = new GiftAnimationHelper(activity, giftAnimationView);
		chatTabGridView.setEventListener(new ChatTabGridView.OnEventListener() {
			@Override
			public void onPrimaryTabChanged(int position) {
				EToast.show(activity, "切换到一级标题: " + position, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSecondaryTabChanged(int primaryPosition, int secondaryPosition) {
				EToast.show(activity, "切换到二级标题: " + primaryPosition + "-" + secondaryPosition, Toast.LENGTH_SHORT);
			}

			@Override
			public void onGridItemClick(GridItemData item, int primaryPosition, int secondaryPosition, int itemPosition) {
				EToast.show(activity, "点击了Grid项: " + item.getTitle() + " (位置: " + itemPosition + ")", Toast.LENGTH_SHORT);
			}
		});
		chatTabGridView.setOnChatPropItemClickListener(new ChatGridAdapter.OnChatPropItemClickListener() {
			@Override
			public void onGiveClick(ChatGridItemData item, int primPos, int secPos, int position) {
				// Before the subclass handles the gift, every bottom button is reset to NORMAL,
				// which closes the open grid.
				if (null != chatBottomButtonContainer)
					chatBottomButtonContainer.updateAllStates(IconButtonState.NORMAL, true, false);
				onGridItemGiveClicked(item);
			}

			@Override
			public void onTipsClick(ChatGridItemData item, int position) {

			}

			@Override
			public void onAddClick(ChatGridItemData item, int position) {
				// The add button routes by sub type; prop sub types other than treat and gift do
				// nothing.
				if (item == null || item.getSubType() == null) return;
				if (getChatInfoProvider() == null) return;

				switch (item.getSubType()) {
					case PROP_TREAT: {
						// 跳转到 Internal Flutter 创建Treat界面
						RouterNav.launchFlutterActivity(activity, "/flutter/create-treat", null);
						break;
					}
					case PROP_GIFT: {
						// 跳转到 Internal Flutter 创建Gift界面
						RouterNav.launchFlutterActivity(activity, "/flutter/create-gift", null);
						break;
					}
				}
			}

			@Override
			public void onItemClick(ChatGridItemData item, int position, boolean giveButton) {

			}

			@Override
			public void onFavorClick(ChatGridItemData item, boolean favorite, int primPos, int secPos) {

			}
		});
		chatTabGridView.setOnChatOutfitItemClickListener(new ChatGridAdapter.OnChatOutfitItemClickListener() {
			@Override
			public void onChangeClick(ChatOutfitItemData data, int primPos, int secPos) {
				if (null != chatBottomButtonContainer)
					chatBottomButtonContainer.updateAllStates(IconButtonState.NORMAL, true, false);
			}

			@Override
			public void onItemClick(ChatOutfitItemData data, boolean isChangeClick) {
				// The checks run in order. Non-outfit items and change clicks are ignored.
				// Main-line outfits, the creator's own outfits and high-tier subscribers open the
				// detail page. Everyone else gets a toast with a subscription link.
				if (!GridItemData.ItemType.OUTFIT.equals(data.getType())) {
					//非服装类型
					return;
				}
				if (isChangeClick) {
					return;
				}
				//主线服装直接使用
				if (data.isMain()) {
					navToOutfitDetail(activity, data);
					return;
				}
				// Objects.equals keeps a null user id or null creator id from matching unless both
				// are null.
				Long currentUserId = LoginManager.getInstance().getUserId();
				//创建者本人的也直接使用
				if (Objects.equals(currentUserId, data.getCreateUserId())) {
					navToOutfitDetail(activity, data);
					return;
				}
				//高会员用户直接使用
				if (RightsManager.getInstance().isHighSubscription()) {
					navToOutfitDetail(activity, data);
					return;
				}
				//否则提示升级订阅
				EToast.showCustom(activity, assembleSubscribeTips(activity), Toast.LENGTH_SHORT);
			}

			@Override
			public void onFavorClick(ChatOutfitItemData data, boolean favor, int primPos, int secPos) {

			}

			@Override
			public void onAddClick(ChatGridItemData item, int position) {
				if (item == null || item.getSubType() == null) return;
				if (getChatInfoProvider() == null) return;

				switch (item.getSubType()) {
					case OUTFIT: {
						// 跳转到 Internal Flutter 创建服装界面
						CompanionRespVO companion = new CompanionRespVO();
						CompanionBasicInfoVO basicInfo = new CompanionBasicInfoVO();
						basicInfo.setAvatar(getChatInfoProvider().targetUserAvatar());
						basicInfo.setUserId(getChatInfoProvider().targetUserId());
						basicInfo.setUserType(getChatInfoProvider().targetUserType());
						companion.setCompanion(basicInfo);
						
						// The companion object is serialised to JSON and parsed back into a Map,
						// so the Flutter route receives plain map data.
						Gson gson = new Gson();
						Map map = gson.fromJson(gson.toJson(companion), Map.class);
						Map<String, Object> args = new HashMap<>();
						args.put("character", map);
						RouterNav.launchFlutterActivity(activity, "/flutter/custom-clothing", args);
						break;
					}
					case OUTFIT_PET: {
						// 跳转到 Internal Flutter 创建宠物服装界面
						CompanionRespVO companion = new CompanionRespVO();
						CompanionBasicInfoVO basicInfo = new CompanionBasicInfoVO();
						basicInfo.setAvatar(getChatInfoProvider().targetUserAvatar());
						basicInfo.setUserId(getChatInfoProvider().targetUserId());
						// Pet outfits always send the PET user type regardless of the provider,
						// and open a different route from human outfits.
						basicInfo.setUserType(UserTypeEnum.PET);
						companion.setCompanion(basicInfo);
						
						Gson gson = new Gson();
						Map map = gson.fromJson(gson.toJson(companion), Map.class);
						Map<String, Object> args = new HashMap<>();
						args.put("character", map);
						RouterNav.launchFlutterActivity(activity, "/flutter/custom-outfit", args);
						break;
					}
				}
			}
		});
	}

	/**
	 * Does nothing when the activity or data is null.
	 */
	protected void navToOutfitDetail(Activity activity, ChatOutfitItemData data) {
		if (null == activity || null == data) return;
		// Outfits that OutfitProgressRouteHelper treats as progress outfits go to its own detail
		// or progress page and skip the moment route.
		if (OutfitProgressRouteHelper.isProgressOutfit(data)) {
			OutfitProgressRouteHelper.openOutfitDetailOrProgress(activity, data);
			return;
		}
		// The moment map is always sent. It stays empty unless the server data has at least one
		// resource, in which case the first resource, the companion user id and the outfit id are
		// added.
		Map<String, Object> params = new HashMap<>();
		params.put("from", "userProfile");
		Map moment = new HashMap<>();
		if (null != data.getServerData()) {
			OutfitItemVO itemVO = data.getServerData();
			Gson gson = new Gson();
			if (null != itemVO.getResource() && !itemVO.getResource().isEmpty()) {
				Map resource = gson.fromJson(gson.toJson(itemVO.getResource().get(0)), Map.class);
				moment.put("resource", resource);
				Map companion = new HashMap<>();
				companion.put("userId", getChatInfoProvider().targetUserId());
				moment.put("companion", companion);
				moment.put("momentId", data.getOutfitId());
			}
		}
		params.put("moment", moment);
		RouterNav.launchFlutterActivity(activity, "/flutter/moments/detail", params);
	}

	/**
	 * 构建订阅用户专享服装的提示信息，其中增加到订阅页面的链接
	 *
	 * @return 订阅用户专享服装的提示信息
	 */
	protected SpannableString assembleSubscribeTips(Activity activity) {
		// Builds the toast text with the subscriber wording made clickable, underlined and white,
		// and the click opens the subscription page.
		String fullText = activity.getString(R.string.be_a_premium_tips);
		String clickText = activity.getString(R.string.subscriber);
		SpannableString spannableString = new SpannableString(fullText);
		// 查找最后一个订阅文案的位置
		int startIndex = fullText.lastIndexOf(clickText);
		// If the click text does not occur, the plain text is returned with no link. Otherwise the
		// span covers exactly the matched characters; for example, a match at index 20 with length
		// 10 spans 20 to 30.
		if (startIndex >= 0) {    //显示目标订阅链接
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					RouterNav.launchFlutterActivity(activity, "/flutter/subscription", null);
				}

				@Override
				public void updateDrawState(@NonNull TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.white));
					ds.setUnderlineText(true);
				}
			};
			spannableString.setSpan(clickableSpan, startIndex, startIndex + clickText.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
	//endregion

	//region 初始化完成 visitor

	/**
	 * 激活真实输入框区域。{@link #initChatInputArea}
	 * <p>
	 * 👉【子类也可重写】<br>
	 */
	protected void activeRealInput() {
		// When the quick sheet is up, the card and bottom bar are hidden and the real input shown
		// only after the sheet's slide-out ends.
		if (isQuickInputVisible()) {
			hideQuickInputView(() -> {
				this.getCharacterCardLayout().setVisibility(View.GONE);
				this.chatBottomArea.setVisibility(View.GONE);
				this.chatRealInputView.show();
			});
		} else {
			this.getCharacterCardLayout().setVisibility(View.GONE);
			this.chatBottomArea.setVisibility(View.GONE);
			this.chatRealInputView.show();
		}
		// The recommend-words fetch starts immediately and does not wait for the transition.
		fetchRecommendWordsIfNeeded();
	}

	/**
	 * 按最后收到的消息 id 拉取联想词。
	 */
	public void fetchRecommendWordsIfNeeded() {
		// Does nothing until the model and the presenter's messages model exist. The model decides
		// from the last received message id whether a new fetch is needed.
		if (recommendWordsModel == null) return;
		if (getChatMessagesPresenter() == null
			|| getChatMessagesPresenter().getChatMessagesModel() == null
		) return;
		Long latestMsgId = getChatMessagesPresenter().getChatMessagesModel().getLastReceivedMessageId();
		recommendWordsModel.fetchIfNeeded(latestMsgId, false);
	}

	/**
	 * 激活仿输入框区域。
	 * <p>
	 * 👉【子类也可重写】<br>
	 */
	protected void activeFakeInput() {
		// The real input hides at once. The card and bottom bar come back immediately, or after
		// the quick sheet's slide-out if it was visible.
		this.chatRealInputView.hide();
		if (isQuickInputVisible()) {
			hideQuickInputView(() -> {
				this.getCharacterCardLayout().setVisibility(View.VISIBLE);
				this.chatBottomArea.setVisibility(View.VISIBLE);
			});
		} else {
			this.getCharacterCardLayout().setVisibility(View.VISIBLE);
			this.chatBottomArea.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 激活单句回复输入视图。
	 */
	public void activeQuickInput() {
		// The quick-input suppression bit is set here and cleared only in hideQuickInputView's end
		// action.
		if (chatQuickInputView == null) return;
		setTempLeaveTipsQuickInputSuppressed(true);
		this.getCharacterCardLayout().setVisibility(View.GONE);
		this.chatBottomArea.setVisibility(View.GONE);
		this.chatRealInputView.hide();
		this.chatQuickInputView.setVisibility(View.VISIBLE);
		// Before the first layout the view's height is 0, so 345 dp is used as the off-screen
		// starting offset. The sheet then slides up to 0 over 300 ms.
		this.chatQuickInputView.setTranslationY(this.chatQuickInputView.getHeight() > 0 ?
			this.chatQuickInputView.getHeight() : DensityUtil.dp2px(this.chatQuickInputView.getContext(), 345f));
		this.chatQuickInputView.animate()
			.translationY(0)
			.setDuration(300)
			.start();
		fetchRecommendWordsIfNeeded();
	}

	/**
	 * 激活 one more action 状态，动作操作栏与真实输入框区域。
	 * <p>
	 * 👉【子类可重写】<br>
	 */
	protected void activeActionInput() {
		// The action mode is posted so it starts after the input views have been switched by
		// doActiveInput.
		doActiveInput();
		if (chatRealInputView != null) {
			chatRealInputView.post(() -> chatRealInputView.beginActionMode());
		}
	}

	public boolean isQuickInputVisible() {
		return chatQuickInputView != null && chatQuickInputView.getVisibility() == View.VISIBLE;
	}

	/**
	 * When the sheet is already gone or absent, afterHidden runs synchronously, so callers get the
	 * same effect either way.
	 */
	protected void hideQuickInputView(final Runnable afterHidden) {
		if (chatQuickInputView == null || chatQuickInputView.getVisibility() != View.VISIBLE) {
			if (afterHidden != null) {
				afterHidden.run();
			}
			return;
		}
		// Slides down by the sheet's height, or by 345 dp if it has not been measured, matching
		// activeQuickInput.
		final int translationY = this.chatQuickInputView.getHeight() > 0
			? this.chatQuickInputView.getHeight()
			: DensityUtil.dp2px(this.chatQuickInputView.getContext(), 345f);
		this.chatQuickInputView.animate()
			.translationY(translationY)
			.setDuration(300)
			.withEndAction(() -> {
				// The translation is reset after hiding so the next activeQuickInput starts from a
				// known state. The quick-input suppression bit is cleared before the caller's
				// follow-up runs.
				chatQuickInputView.setVisibility(View.GONE);
				chatQuickInputView.setTranslationY(0);
				setTempLeaveTipsQuickInputSuppressed(false);
				if (afterHidden != null) {
					afterHidden.run();
				}
			})
			.start();
	}

	/**
	 * 让具体聊天场景决定是否绑定并消费 temp leave tips。
	 * <p>
	 * 👉【子类可重写】<br>
	 */
	protected void bindTempLeaveTipsView(View uiContainer) {
		// The tips view is optional. If the layout lacks this id the field stays null, and every
		// temp-leave method returns early.
		this.chatTempLeaveTipsView = uiContainer.findViewById(R.id.chat_temp_leave_tips);
	}

	/**
	 * Making the tips visible re-applies the current suppression flags, so tips shown while the
	 * keyboard is up start transparent.
	 */
	public void showTempLeaveTips(String companionName) {
		if (chatTempLeaveTipsView == null) return;
		chatTempLeaveTipsView.setCompanionName(companionName);
		chatTempLeaveTipsView.setVisibility(View.VISIBLE);
		applyTempLeaveTipsSuppression();
	}

	public void hideTempLeaveTips() {
		if (chatTempLeaveTipsView != null) {
			chatTempLeaveTipsView.setVisibility(View.GONE);
		}
		// Clearing the tips also clears every suppression bit, including those for states such as
		// the keyboard that may still be active.
		tempLeaveTipsSuppressionFlags = 0;
	}

	protected void setTempLeaveTipsInteractionSuppressed(boolean suppressed) {
		updateTempLeaveTipsSuppression(TEMP_LEAVE_TIPS_SUPPRESS_INTERACTION, suppressed);
	}

	protected void setTempLeaveTipsKeyboardSuppressed(boolean suppressed) {
		updateTempLeaveTipsSuppression(TEMP_LEAVE_TIPS_SUPPRESS_KEYBOARD, suppressed);
	}

	protected void setTempLeaveTipsQuickInputSuppressed(boolean suppressed) {
		updateTempLeaveTipsSuppression(TEMP_LEAVE_TIPS_SUPPRESS_QUICK_INPUT, suppressed);
	}

	protected void setTempLeaveTipsRecordingSuppressed(boolean suppressed) {
		updateTempLeaveTipsSuppression(TEMP_LEAVE_TIPS_SUPPRESS_RECORDING, suppressed);
	}

	/**
	 * Sets or clears one bit and re-applies it. For example, flags 6 with the keyboard bit (2)
	 * cleared become 4, and the tips stay transparent.
	 */
	private void updateTempLeaveTipsSuppression(int flag, boolean suppressed) {
		if (suppressed) {
			tempLeaveTipsSuppressionFlags |= flag;
		} else {
			tempLeaveTipsSuppressionFlags &= ~flag;
		}
		applyTempLeaveTipsSuppression();
	}

	private void applyTempLeaveTipsSuppression() {
		if (chatTempLeaveTipsView == null || chatTempLeaveTipsView.getVisibility() != View.VISIBLE) {
			return;
		}
		// Suppression works through alpha rather than visibility, so a visible tip stays laid out
		// and reappears when all bits clear.
		chatTempLeaveTipsView.setAlpha(tempLeaveTipsSuppressionFlags == 0 ? 1f : 0f);
	}

	/**
	 * 用统一全局状态回填当前会话的 `temp leave` 展示。
	 */
	public void syncTempLeaveTipsFromGlobal() {
		if (getChatInfoProvider() == null) return;
		Long groupId = getChatInfoProvider().getGroupId();
		Long companionId = getChatInfoProvider().targetUserId();
		Long currentUserId = LoginManager.getInstance().getUserId();
		// TempExitManager resolves a companion name from the group, companion and current user; a
		// null result means no temp leave applies, and the tips are hidden.
		String companionName = TempExitManager.getInstance()
			.resolveTempLeaveCompanionName(groupId, companionId, currentUserId);
		if (companionName != null) {
			showTempLeaveTips(companionName);
		} else {
			hideTempLeaveTips();
		}
	}
	//endregion

	//region 消息同步相关

	protected void handleImageUploadSend(PlaceInfoProvider placeInfoProvider) {
		// Nothing happens when the presenter or image picker is missing. Otherwise each upload
		// stage is forwarded to the callback set through setHandleImageMessageCallback, if one has
		// been set.
		if (getChatMessagesPresenter() != null && imagePickerHelper != null) {
			getChatMessagesPresenter().handleImageUploadSend(imagePickerHelper, placeInfoProvider, new ChatMessagesPresenter.HandleImageMessageCallback() {
				@Override
				public void onStart(String messageId) {
					if (handleImageMessageCallback != null) {
						handleImageMessageCallback.onStart(messageId);
					}
				}

				@Override
				public void onSuccess(String messageId, String remoteAddress) {
					if (handleImageMessageCallback != null) {
						handleImageMessageCallback.onSuccess(messageId, remoteAddress);
					}
				}

				@Override
				public void onError(int errorCode, String messageId, String errorMsg) {
					if (handleImageMessageCallback != null) {
						handleImageMessageCallback.onError(errorCode, messageId, errorMsg);
					}
				}
			});
		}
	}

	/**
	 * Upload results go back to the voice record helper so it can update the sent audio message.
	 * After dispose nulls the helper, results are dropped.
	 */
	protected void handleAudioUploadSend(String audioPath, int duration, ConversationReqVO reqVO) {
		if (getChatMessagesPresenter() != null) {
			getChatMessagesPresenter().handleAudioUploadSend(audioPath, duration, reqVO, new ChatMessagesPresenter.HandleAudioMessageCallback() {
				@Override
				public void onSuccess(String messageId, String remoteAddress, int duration) {
					if (chatVoiceRecordHelper != null) {
						chatVoiceRecordHelper.handleAudioMessageSuccess(messageId, remoteAddress, duration);
					}
				}

				@Override
				public void onError(int errorCode, String messageId, String errorMsg) {
					if (chatVoiceRecordHelper != null) {
						chatVoiceRecordHelper.handleAudioMessageError(errorCode, messageId, errorMsg);
					}
				}
			});
		}
	}
	//endregion

	//region 可展开菜单相关

	/**
	 * 初始化可展开菜单
	 */
	protected void initExpandableMenu(Activity activity) {
		// Only configured when the subclass assigned a menu in initView. The music button shows
		// only when the cached user's music flag is Boolean true, with a null user or null flag
		// treated as false.
		if (this.expandableMenu != null) {
			// 设置初始沉浸式模式状态
			this.expandableMenu.setImmersiveMode(BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider()));
			// 设置是否显示音乐按钮
			this.expandableMenu.setShowMusic(BusinessDataCacheManager.getInstance().getCachedUserInfo() != null && BusinessDataCacheManager.getInstance().getCachedUserInfo().getMusic() != null && BusinessDataCacheManager.getInstance().getCachedUserInfo().getMusic());
			// 设置音乐全局禁用状态
			this.expandableMenu.setMusicDisabled(!BusinessDataCacheManager.getInstance().isChatMusicOn());
			// 设置事件监听器
			this.expandableMenu.setOnMenuActionListener(new ExpandableMenu.OnMenuActionListener() {
				@Override
				public void onSeeSelfClick(boolean isActive) {
					EToast.showCustom(activity, R.string.coming_soon, Toast.LENGTH_SHORT);
				}

				@Override
				public void onImmersiveModeClick(boolean isActive) {
					// 处理沉浸式模式点击
					BusinessDataCacheManager.getInstance().setChatImmersiveMode(isActive);
					setChatListImmersiveMode(isActive);
					chatMessageListView.notifyDataSetChanged();
				}

				@Override
				public void onMusicClick(boolean isActive) {
					// 处理音乐按钮点击
					BusinessDataCacheManager.getInstance().setChatMusicOn(!isActive);
					// An active toggle means music off: the negated state is stored globally and
					// playback is paused, while an inactive toggle resumes playback.
					if (isActive) {
						// 关闭音乐
						MusicPlayManager.getInstance().pause();
					} else {
						// 开启音乐
						MusicPlayManager.getInstance().resume();
					}
				}
			});
		}
	}

	/**
	 * Immersive mode removes the list's vertical padding and disables loading older pages; leaving
	 * it restores both.
	 */
	protected void setChatListImmersiveMode(boolean isActive) {
		maskedContainer.setImmersiveMode(isActive);
		chatMessageListView.setupRecyclerViewVerticalPadding(!isActive);
		if (isActive) {
			chatMessageListView.disableLoadMore();
		} else {
			chatMessageListView.enableLoadMore();
		}
	}

	@Override
	public void refreshPrimaryLatestAndDesignedByMeTabGrids(GridTabType tabType) {
		if (null != chatTabGridView)
			chatTabGridView.refreshPrimaryLatestAndDesignedByMeTabGrids(tabType);
	}
	//endregion

	//region 顶部货币栏

	protected void initCurrencyTopView(Activity activity) {
		// Each add button opens the matching purchase page (gold, heart or ore). The counts are
		// filled afterwards even if no view was assigned, which then does nothing.
		if (this.currencyTopShowView != null) {
			// 设置金币区域点击事件
			if (this.currencyTopShowView.getGoldView() != null) {
				this.currencyTopShowView.getGoldView().setOnAddClickListener(() ->
					RouterNav.launchFlutterActivity(activity, "/flutter/iap/gold", null)
				);
			}
			// 设置爱心区域点击事件
			if (this.currencyTopShowView.getLoveView() != null) {
				this.currencyTopShowView.getLoveView().setOnAddClickListener(() ->
					RouterNav.launchFlutterActivity(activity, "/flutter/iap/heart", null)
				);
			}
			// 设置矿石区域点击事件
			if (this.currencyTopShowView.getOreView() != null) {
				this.currencyTopShowView.getOreView().setOnAddClickListener(() ->
					RouterNav.launchFlutterActivity(activity, "/flutter/iap/ore", null)
				);
			}
		}
		updateCurrencyNum(0);
	}

	/**
	 * The type argument is not read: every call refreshes all three counters from RightsManager.
	 */
	protected void updateCurrencyNum(int type) {
		if (this.currencyTopShowView != null) {
			// 更新金币数量
			if (this.currencyTopShowView.getGoldView() != null) {
				this.currencyTopShowView.getGoldView().setGoldNum(RightsManager.getInstance().getCoinNum());
			}
			// 更新爱心数量
			if (this.currencyTopShowView.getLoveView() != null) {
				this.currencyTopShowView.getLoveView().setHeartNum(RightsManager.getInstance().getHeartNum());
			}
			// 更新矿石数量
			if (this.currencyTopShowView.getOreView() != null) {
				this.currencyTopShowView.getOreView().setOreNum(RightsManager.getInstance().getOreNum());
			}
		}
	}

	//endregion

	//region Reality 初始化入口

	/**
	 * 初始化现实圈社交编排层。
	 *
	 * @param activity 宿主 Activity。
	 */
	protected void initRealityController(Activity activity) {
		// A new controller is created for each init. It shares the list view, and
		// activeChatMessageList later gives it the presenter.
		this.realitySocialChatController = new RealitySocialChatController();
		this.realitySocialChatController.setChatMessageListView(chatMessageListView);
	}
	//endregion

	//region 事件接收器
	protected ChatPropAnimationEventResolver propAnimationEventResolver;
	protected ChatPlaceOperateEventResolver placeOperateEventResolver;

	/**
	 * Each resolver registered here has a matching unregister in dispose. giftAnimationHelper and
	 * realitySocialChatController must already exist, which the order in init guarantees.
	 */
	protected void initEventReceiver() {
		this.propAnimationEventResolver = new ChatPropAnimationEventResolver(giftAnimationHelper, getChatInfoProvider());
		this.propAnimationEventResolver.register(ChatPropAnimationEventResolver.PropAnimationEvent.class);
		this.placeOperateEventResolver = new ChatPlaceOperateEventResolver(this);
		this.placeOperateEventResolver.register(ChatPlaceOperateEventResolver.ChatPlaceOperateEvent.class);
		this.currencyUpdateEventResolver = new CurrencyUpdateEventResolver(new CurrencyUpdateEventResolver.Runnable() {
			@Override
			public void run(int currencyType, int amount) {
				// Types 4 and 5 animate the heart counter by the given amount without re-reading
				// the balance. Any other type, such as a gold change, refreshes all counters.
				if (4 == currencyType) {
					//爱心数量减少时需要播放爱心数量减少动画
					if (currencyTopShowView != null && currencyTopShowView.getLoveView() != null) {
						currencyTopShowView.getLoveView().animateDecrease(amount);
					}
				} else if (5 == currencyType) {
					//爱心数量增加时需要播放爱心数量增加动画
					if (currencyTopShowView != null && currencyTopShowView.getLoveView() != null) {
						currencyTopShowView.getLoveView().animateIncrease(amount);
					}
				} else {
					//其他情况需要刷新数量
					updateCurrencyNum(currencyType);
				}
			}
		});
		this.currencyUpdateEventResolver.register(CurrencyUpdateEventResolver.CurrencyUpdateEvent.class);
		//初始化 Reality interactive 缓存层。
		this.realityInteractiveEventResolver = new ChatRealityInteractiveEventResolver(this);
		// The interactive resolver receives the same controller that activeChatMessageList wires
		// to the presenter.
		this.realityInteractiveEventResolver.setRealitySocialChatController(realitySocialChatController);
		this.realityInteractiveEventResolver.register(ChatRealityInteractiveEventResolver.ChatRealityInteractiveEvent.class);
		//初始化 reality 状态事件解析 resolver。
		this.chatRealityStatusEventResolver = new ChatRealityStatusEventResolver(this);
		this.chatRealityStatusEventResolver.register(ChatRealityStatusEventResolver.GroupRealityStatusEvent.class);
	}
	//endregion

	//region 请求参数相关

	protected ConversationReqVO initMsgSendReqParam(String content, ConversationTypeEnum msgType, boolean isSuggestionOption) {
		// Returns null when either provider is missing; callers such as the voice recorder pass
		// the result on unchecked. Tutorial, paid and AI voice playback are always false here.
		if (null == placeInfoProvider || null == getChatInfoProvider()) return null;
		ConversationReqVO reqVO = new ConversationReqVO.Builder(null)
			.userLocationId(placeInfoProvider.getUserLocationId())
			.location(placeInfoProvider.getLocationType())
			.inTutorial(false)
			.paid(false)
			.type(msgType)
			.useSuggestOption(isSuggestionOption) //是否使用了推荐词
			.scene(placeInfoProvider.getScene())
			.aiVoicePlay(false)
			.groupId(getChatInfoProvider().getGroupId())
			.content(content)
			.build();
		return reqVO;
	}

	protected ActionReqVO initActionMsgSendReqParam(String customAction) {
		if (null == placeInfoProvider || null == getChatInfoProvider()) return null;
		ActionReqVO reqVO = new ActionReqVO();
		// The companion id is set only when resolved, so group chats or subclasses that return
		// null send none.
		Long actionTargetUserId = resolveActionCompanionUserId();
		if (actionTargetUserId != null) {
			reqVO.setCompanionUserId(actionTargetUserId);
		}
		reqVO.setUserLocationId(placeInfoProvider.getUserLocationId());
		reqVO.setLocationId(placeInfoProvider.getLocationId());
		reqVO.setCustomAction(customAction);
		reqVO.setScene(placeInfoProvider.getScene());
		reqVO.setGroupId(getChatInfoProvider().getGroupId());
		return reqVO;
	}

	/**
	 * 解析聊天动作接口的目标陪伴用户 id，默认取当前聊天对象。
	 */
	protected Long resolveActionCompanionUserId() {
		// Subclasses override this to direct actions at another companion; the base uses the chat
		// target.
		ChatInfoProvider provider = getChatInfoProvider();
		return provider == null ? null : provider.targetUserId();
	}
	//endregion

	//region 可展开菜单控制

	/**
	 * 显示可展开菜单
	 */
	public void showExpandableMenu() {
		// Always restarts the fade from alpha 0, even if the menu was already visible.
		if (this.expandableMenu != null) {
			this.expandableMenu.setVisibility(View.VISIBLE);
			this.expandableMenu.setAlpha(0f);
			this.expandableMenu.animate()
				.alpha(1f)
				.setDuration(500)
				.start();
		}
	}

	/**
	 * 隐藏可展开菜单
	 */
	public void hideExpandableMenu() {
		if (this.expandableMenu != null) {
			this.expandableMenu.animate()
				.alpha(0f)
				.setDuration(500)
				.withEndAction(() -> this.expandableMenu.setVisibility(View.GONE))
				.start();
		}
	}

	/**
	 * 显示顶部货币视图
	 */
	public void showCurrencyTopView() {
		CurrencyTopShowView view = this.currencyTopShowView;
		if (view == null) {
			return;
		}
		// Cancelling first keeps an unfinished hide from running its end action and setting the
		// bar to GONE after this show.
		view.animate().cancel();
		view.setShowType(CurrencyTopShowView.ShowType.HEARTS);
		view.setVisibility(View.VISIBLE);
		view.setAlpha(0f);
		view.animate()
			.alpha(1f)
			.setDuration(500)
			.start();
	}

	/**
	 * 隐藏顶部货币视图
	 */
	public void hideCurrencyTopView() {
		CurrencyTopShowView view = this.currencyTopShowView;
		if (view == null) {
			return;
		}
		// The pending animation is cancelled so a running show does not compete with this
		// fade-out.
		view.animate().cancel();
		view.animate()
			.alpha(0f)
			.setDuration(500)
			.withEndAction(() -> {
				// After dispose clears the field the check fails, so a faded view that has since
				// been released is left untouched.
				if (this.currencyTopShowView == view) {
					view.setVisibility(View.GONE);
				}
			})
			.start();
	}
	//endregion

	//region helper

	/**
	 * 激活聊天区域
	 */
	protected void activeChatAreaData(InitExchangeReqVO initReqVO
		, PlaceInfoProvider placeInfoProvider
		, ChatInfoProvider chatInfoProvider
		, FromSourceInfo fromSourceInfo
	) {
		// 激活消息列表
		activeChatMessageList(initReqVO, fromSourceInfo);
		// 激活底部按钮容器
		activeChatButtonContainer(placeInfoProvider, chatInfoProvider);

		//标记为聊天中
		LiveInfoUpdater.getInstance().setChatting(true);
		// The chatting flag is set even without a chat provider; the group id is only updated when
		// one exists.
		if (null != chatInfoProvider) {
			//聊天包含group时，更新 LiveInfoUpdater
			LiveInfoUpdater.getInstance().setGroupId(chatInfoProvider.getGroupId());
		}
	}

	/**
	 * 取消激活聊天区域
	 */
	protected void deactiveChatAreaData() {
		// 取消激活消息列表
		deactiveChatMessageList();
		// 取消激活底部按钮容器
		deactiveChatButtonContainer();
		// The provider is reset after both presenters are deactivated, and then the chatting state
		// is cleared.
		if (getChatInfoProvider() != null) {
			getChatInfoProvider().reset();
		}
		//重置聊天中状态
		LiveInfoUpdater.getInstance().resetChatting();
	}

	/**
	 * true fills in the companion name on both input bars; false clears all three input views and
	 * the shared recommend-words model.
	 */
	protected void refreshInputArea(boolean isSetUp) {
		if (isSetUp) {
			if (getChatInfoProvider() != null) {
				chatRealInputView.setCompanionName(getChatInfoProvider().targetUserName());
				chatFakeInputView.setCompanionName(getChatInfoProvider().targetUserName());
			}
		} else {
			chatFakeInputView.reset();
			chatRealInputView.reset();
			chatQuickInputView.reset();
			if (recommendWordsModel != null) {
				recommendWordsModel.reset();
			}
		}
	}

	/**
	 * 激活聊天消息列表
	 */
	protected void activeChatMessageList(InitExchangeReqVO reqVO, FromSourceInfo fromSourceInfo) {
		// Nothing is loaded, and chatActivated stays false, when the list has no presenter.
		if (getChatMessagesPresenter() != null) {
			// Only the concrete presenter accepts the pending set-scene flags and coordinator; it
			// is also handed to the reality controller so both use the same instance.
			if (getChatMessagesPresenter() instanceof ChatMessagesPresenter) {
				ChatMessagesPresenter presenter = (ChatMessagesPresenter) getChatMessagesPresenter();
				presenter.setSetSceneSessionFlags(pendingSetSceneFlags);
				presenter.bindSetSceneCoordinator(getChatInfoProvider());
				// 让具体presentation编排层拿到同一份聊天presenter抽象。
				if (realitySocialChatController != null) {
					realitySocialChatController.setChatMessagesPresenter(presenter);
				}
			}
			getChatMessagesPresenter().active();
			getChatMessagesPresenter().loadFirstPageMessages(reqVO, new ChatMessagesContract.OnMessagesCallback() {
				@Override
				public void onSuccess(List<ChatMessage> newMessages) {
					// After the first page loads, the session id from the messages model is copied
					// into the private or live group provider so later requests can read it from
					// the provider.
					if (getChatInfoProvider() != null && getChatMessagesPresenter() != null && getChatMessagesPresenter().getChatMessagesModel() != null) {
						if (getChatInfoProvider() instanceof PrivateChatInfoProvider) {
							((PrivateChatInfoProvider) getChatInfoProvider()).setSessionId(getChatMessagesPresenter().getChatMessagesModel().getSessionId());
						} else if (getChatInfoProvider() instanceof LiveGroupChatInfoProvider) {
							((LiveGroupChatInfoProvider) getChatInfoProvider()).setSessionId(getChatMessagesPresenter().getChatMessagesModel().getSessionId());
						}
					}

					// 初始化聊天成功
					onInitConversationSuccess(reqVO.getGroupId(), fromSourceInfo);
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					// 初始化聊天失败
					onInitConversationFailed(errorCode, errorMsg);
				}
			});
			// Set once the load has been dispatched, without waiting for onSuccess or onError.
			chatActivated = true;
		}
	}

	protected abstract void onInitConversationFailed(int errorCode, String errorMsg);

	protected abstract void onInitConversationSuccess(Long groupId, FromSourceInfo fromSourceInfo);

	/**
	 * 激活底部按钮容器
	 */
	protected void activeChatButtonContainer(PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider) {
		// The container presenter is activated even without providers, but its data loads only
		// when both are present.
		if (getChatBottomButtonContainerPresenter() != null) {
			getChatBottomButtonContainerPresenter().active();
			if (placeInfoProvider != null && chatInfoProvider != null) {
				getChatBottomButtonContainerPresenter().loadData(placeInfoProvider, chatInfoProvider, new DataCallback<List<ChatBottomButtonModel>>() {
					@Override
					public void onSuccess(List<ChatBottomButtonModel> models) {
						// On success the action heart cost from the cached action info is stored
						// on the real input view; this is the value sendQuickInputAction compares
						// with the balance.
						if (chatRealInputView != null && getChatBottomButtonContainerPresenter().getCachedActionInfo() != null) {
							chatRealInputView.setActionLoveCount(getChatBottomButtonContainerPresenter().getCachedActionInfo().getCostLove());
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
					}
				});
			}
		}
	}

	/**
	 * 取消激活聊天消息列表
	 */
	protected void deactiveChatMessageList() {
		// The presenter is detached from the reality controller so that controller does not keep
		// the previous session's presenter.
		if (getChatMessagesPresenter() != null) {
			getChatMessagesPresenter().deactive();
		}
		if (realitySocialChatController != null) {
			realitySocialChatController.setChatMessagesPresenter(null);
		}
		if (maskedContainer != null) {
			maskedContainer.resetCheckedInitialContentHeightFlag();
		}
	}

	/**
	 * 取消激活底部按钮容器
	 */
	protected void deactiveChatButtonContainer() {
		if (getChatBottomButtonContainerPresenter() != null) {
			getChatBottomButtonContainerPresenter().deactive();
		}
	}

	@Override
	public void showHouseChooseView(Activity activity
		, ChatInteractiveType interactiveType
		, String targetName
		, String comment
		, List<UserLocationInfoVO> mapEntityList
		, Long interactiveId) {
		// Null or empty lists, and lists where every entry fails conversion, show nothing.
		if (mapEntityList == null || mapEntityList.isEmpty()) return;
		List<LiveTogetherWidget.MapItemData> mapItemDataList = new ArrayList<>();
		for (UserLocationInfoVO vo : mapEntityList) {
			LiveTogetherWidget.MapItemData data = LiveTogetherWidget.MapItemData.convert(vo);
			if (data != null) {
				mapItemDataList.add(data);
			}
		}
		if (mapItemDataList.isEmpty()) {
			//转换后没有可用项，不显示
			return;
		}

		// The widget is added to the window's decor view so it covers the whole screen, and the
		// chat area is made INVISIBLE until it is dismissed.
		LiveTogetherWidget widget = new LiveTogetherWidget(activity);
		widget.setInteractiveType(interactiveType);
		widget.setCompanionName(targetName);
		widget.setOpeningWords(comment);
		widget.setMapItems(mapItemDataList);
		// The invite is sent only when the presenter and both providers exist, but the widget is
		// dismissed in every case.
		widget.setOnItemChosenListener((item, type) -> {
			if (chatMessageListView != null && chatMessageListView.getPresenter() != null
				&& getChatInfoProvider() != null
				&& placeInfoProvider != null) {
				chatMessageListView.getPresenter().inviteLiveTogether(
					getChatInfoProvider().targetUserId()
					, item.getUserLocationId()
					, interactiveType
					, interactiveId
				);
			}
			widget.dismiss();
		});
		// Dismissal restores the chat area that was made INVISIBLE when the widget was shown.
		widget.setOnDismissListener(() -> {
			this.chatArea.setVisibility(View.VISIBLE);
		});
		// 添加到 Activity 根视图
		((ViewGroup) activity.getWindow().getDecorView()).addView(widget,
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		widget.show();
		this.chatArea.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean isChatAreaVisible() {
		// INVISIBLE counts as not visible, so the chat area reads as hidden while the house
		// chooser is up.
		return this.chatArea.getVisibility() == View.VISIBLE;
	}
	//endregion

	//region get
	protected Activity getHostActivity() {
		return hostActivity;
	}
	//endregion

	@Override
	public PlaceView getPlaceView() {
		// Delegates to getActivePlaceView, so it is null until a place view provider is set.
		return getActivePlaceView();
	}

	@Override
	public HouseView getHouseView() {
		// Reads the house view from the provider on each call rather than caching it.
		return placeViewProvider == null ? null : placeViewProvider.getHouseView();
	}

	public ChatQuickInputView getQuickInputView() {
		return chatQuickInputView;
	}

	@Override
	public ExpandableMenu getExpandableMenu() {
		return expandableMenu;
	}

	public CurrencyTopShowView getCurrencyTopShowView() {
		return currencyTopShowView;
	}

	/**
	 * The messages presenter is owned by the list view, so this returns null until initView
	 * assigns the list.
	 */
	public ChatMessagesContract.Presenter getChatMessagesPresenter() {
		if (chatMessageListView != null) {
			return chatMessageListView.getPresenter();
		}
		return null;
	}

	public ChatBottomButtonContainerContract.Presenter getChatBottomButtonContainerPresenter() {
		if (chatBottomButtonContainer != null) {
			return chatBottomButtonContainer.getPresenter();
		}
		return null;
	}

	@Override
	public PlaceInfoProvider getPlaceInfoProvider() {
		return placeInfoProvider;
	}
	//endregion

	//region 抽象方法

	/**
	 * 退出与场景特化相关的聊天界面。
	 */
	protected abstract void exitChat();

	/**
	 * 隐藏聊天界面。
	 * <p>
	 * 👉【子类实现】<br>
	 */
	public abstract void hideChatArea();

	/**
	 * Used as the XLog tag, for example when initVideoPlayer rejects a non-AppCompat activity.
	 */
	protected abstract String getLogTag();

	/**
	 * 获取角色卡片视图。
	 * <p>
	 * 👉【子类实现】<br>
	 *
	 * @return 角色卡片视图实例。
	 */
	public abstract ChatCharacterCardView getChatCharacterCardView();

	/**
	 * 处理赠送礼物按钮点击事件。
	 * <p>
	 * 👉【子类实现】<br>
	 *
	 * @param data 礼物项数据。
	 */
	protected abstract void onGridItemGiveClicked(ChatGridItemData data);

	/**
	 * 单句回复点击后是否需要调用 recommendUsed。
	 * <p>
	 * 👉【子类可重写】<br>
	 *
	 * @return true 表示需要调用 recommendUsed。
	 */
	protected boolean isNeedDoRecommendUsed() {
		// Controls only the quick sheet's item click path; quick sends from the real input always
		// mark the suggestion as used.
		return true;
	}

	/**
	 * 获取聊天信息提供者。
	 * <p>
	 * 👉【子类实现】<br>
	 *
	 * @return 当前聊天对应的信息提供者。
	 */
	@Override
	public abstract ChatInfoProvider getChatInfoProvider();

	/**
	 * 处理 Activity 回传结果。
	 * <p>
	 * 👉【子类实现】<br>
	 *
	 * @param requestCode 请求码。
	 * @param resultCode  结果码。
	 * @param data        回传 Intent。
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Listener supplied through setChatAreaActionListener; it receives the source and target user
	 * ids on back.
	 */
	public interface ChatAreaActionListener {
		void onBack(Long sourceUserId, Long targetUserId);
	}
	//endregion
}
