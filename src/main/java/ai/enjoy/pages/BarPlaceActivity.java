/*
 * Hosts the night-bar place screen, which can be opened from native code, from a Flutter route or
 * through ARouter. It turns the launch data into a UserEntryLocationReqVO, then builds the
 * scalable map view, the operation area, the float bar and the chat helper, which all read place
 * state through one shared PlaceInfoProvider. onCreate tries ARouter parameters first and falls
 * back to plain intent extras; it finishes at once when neither yields a location. Companion taps
 * and focus animations lead through tryLaunchChat into the helper's private or group chat.
 * Overlays such as the match-3 game, the tutorial reward and queued dialogs are coordinated by
 * hiding and restoring the operation area and the float bar.
 */
package ai.enjoy.pages;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.StartFlutterPageForResult;
import ai.enjoy.business.bar.BarPlaceContract;
import ai.enjoy.business.bar.BarPlaceView;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.IChatLauncher;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.chat.reality.invite.enums.SocialInChatType;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatCompanionLongPressPopup;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;
import ai.enjoy.business.chat.widget.input.ChatVoiceRecordView;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.PlaceNotificationEventResolver;
import ai.enjoy.business.game.Match3Launcher;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.tutorial.TutorialHelper;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.home.floatbar.FloatBarView;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.review.AppPreferCoordinator;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.place.PlaceCompanionStoryHelper;
import ai.enjoy.business.ugc.place.PlaceOperationView;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.place.PlaceViewProvider;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.music.MusicScene;
import ai.enjoy.business.ugc.place.music.PlaySceneProvider;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.location.DecorateItemVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.pages.presenters.PlaceUIStatusProvider;
import ai.enjoy.pages.presenters.barplace.BarPlacePageContract;
import ai.enjoy.pages.presenters.barplace.BarPlacePagePresenter;
import ai.enjoy.pages.route.RouteConfig;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.giftanim.GiftAnimationView;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elvishew.xlog.XLog;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 夜店的activity
 */
public class BarPlaceActivity extends BaseActivity implements BarPlacePageContract.View, Match3Launcher.Match3UiHost, IChatLauncher {
    private static final String TAG = "BarPlaceActivity";


    /**
     * 入场请求参数
     */
    public static final String INTENT_PARAM_KEY_USER_LOCATION_ID = "userLocationId";
    public static final String INTENT_PARAM_KEY_LOCATION_ID = "locationId";
    public static final String INTENT_PARAM_KEY_LOCATION_TYPE = "locationType";
    /**
     * The companion and chat user id lists travel as long[] extras: both launch methods unbox a
     * List<Long> into an array, and parseIntent boxes it back into a list.
     */
    public static final String INTENT_PARAM_KEY_COMPANION_USER_IDS = "companionUserIds";


    public static final String INTENT_PARAM_KEY_CHAT_USER_IDS = "chatUserIds";

    /**
     * Key of a Serializable FromSourceInfo extra; parseIntent keeps the value only if it really is
     * a FromSourceInfo.
     */
    public static final String INTENT_PARAM_KEY_FROM_VISIT = "fromVisit";

    /**
     * Page-level presenter created in initView. It is distinct from the BarPlaceContract presenter
     * that getBarPlacePresenter obtains from barPlaceView.
     */
    private BarPlacePageContract.Presenter presenter;
    private BarPlaceView barPlaceView;
    private PlaceOperationView placeOperationView;

    private RelativeLayout chatArea;
    private RelativeLayout groupChatArea;

    /**
     * 悬浮栏
     */
    private FloatBarView floatBarView;

    /**
     * 入场参数
     */
    private UserEntryLocationReqVO entryReqParam;

    /**
     * 指定对话用户ID列表
     */
    private List<Long> chatUserIds;

    /**
     * Created in initChatArea, so it is null before then and after an early finish; that is why
     * most callers null-check it.
     */
    private PlaceChatHelper placeChatHelper;

    private GiftAnimationView giftAnimationView;

    private ChatVoiceRecordView recordOverlay;

    /**
     * Holds the entry source only between parseIntent and initChatArea, which hands it to
     * placeChatHelper and then clears it.
     */
    private FromSourceInfo fromSourceInfo;

    /**
     * Single place-info source shared by the map, the operation area, the chat helper, the
     * notification resolver and LiveInfoUpdater. Its getters read the BarPlace model again on
     * every call.
     */
    private PlaceInfoProvider placeInfoProvider;

    private PlaceUIStatusProvider placeUIStatusProvider;

    private GlobalLoadingDialog loadingDialog;

    private PlaceNotificationEventResolver notificationEventResolver;

    /**
     * Registered in initFlutterPageLauncher before initFloatBar runs, because initFloatBar passes
     * this launcher to the float bar.
     */
    private ActivityResultLauncher<Intent> flutterPageLauncher;

    /**
     * ARouter.inject fills these strings from intent extras; they are read only when isFromARouter
     * is true.
     */
    @Autowired(name = INTENT_PARAM_KEY_LOCATION_TYPE)
    String locationType;

    @Autowired(name = INTENT_PARAM_KEY_USER_LOCATION_ID)
    String userLocationId;

    @Autowired(name = "companionId")
    String companionId;

    @Autowired(name = "companionStatus")
    String companionStatus;

    @Autowired(name = "playGame")
    String playGame;

    /**
     * Set by injection from the _from_arouter extra. When it is false, parseARouteParams gives up
     * and parseIntent handles the launch.
     */
    boolean isFromARouter = false;

    /**
     * 进入Activity后，需要自动启动一次三消游戏
     */
    private boolean shouldAutoPlayGame;

    /**
     * Guards onMatch3WillOpen and onMatch3DidClose, so repeated calls of either one hide or
     * restore the views only once per open/close pair.
     */
    private boolean match3OverlayActive = false;

    /**
     * Both ids are optional, but parseIntent later needs one of them or a cached bar location.
     * Null or empty lists are left out instead of being sent as empty arrays. Without a shared
     * view, the page opens through ActivityLifecycleManager with only the extras, tied to the
     * chat-place activity class list. With a shared view, a scene transition animates it under the
     * homepage transition name.
     */
    public static void launch(Activity activity, Long locationId, Long userLocationId, LocationTypeEnum locationType, List<Long> companionUserIds, List<Long> chatUserIds, FromSourceInfo fromSourceInfo, View sharedView) {
        Intent intent = new Intent(activity, BarPlaceActivity.class);
        if (locationId != null) {
            intent.putExtra(INTENT_PARAM_KEY_LOCATION_ID, locationId);
        }
        if (userLocationId != null) {
            intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, userLocationId);
        }
        if (locationType != null) {
            intent.putExtra(INTENT_PARAM_KEY_LOCATION_TYPE, locationType.name());
        }

        if (companionUserIds != null && !companionUserIds.isEmpty()) {
            intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS, companionUserIds.stream().mapToLong(l -> l).toArray());
        }

        if (chatUserIds != null && !chatUserIds.isEmpty()) {
            intent.putExtra(INTENT_PARAM_KEY_CHAT_USER_IDS, chatUserIds.stream().mapToLong(l -> l).toArray());
        }

        // Written even when null; parseIntent then finds no FromSourceInfo and leaves its field
        // null.
        intent.putExtra(INTENT_PARAM_KEY_FROM_VISIT, fromSourceInfo);

        if (sharedView == null) {
            ActivityLifecycleManager.getInstance().startActivitySingleInstance(BarPlaceActivity.class,
                    RouteConfig.chatPlaceActivityClasses, intent.getExtras());
        } else {
            ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    sharedView, activity.getString(R.string.transition_view_name_homepage)).toBundle());
        }
    }

    /**
     * Converts a Flutter route's arguments, nested under the data key, into the same extras as the
     * native launch; FromSourceInfo is not carried on this path. Any failure, such as a missing
     * data map, is logged and the page is not opened.
     */
    public static void launch(Activity activity, FlutterBoostRouteOptions options) {
        if (null == options || null == options.arguments()) {
            return;
        }
        try {
            Intent intent = new Intent(activity, BarPlaceActivity.class);
            Map<String, Object> dataMap = (Map<String, Object>) options.arguments().get("data");

            Object locationId = dataMap.get(INTENT_PARAM_KEY_LOCATION_ID);
            // Numbers may arrive boxed as Integer or as Long. Both are stored as long because
            // parseIntent reads them with getLongExtra, which would return its default for an int
            // extra.
            if (locationId instanceof Integer) {
                intent.putExtra(INTENT_PARAM_KEY_LOCATION_ID, ((Integer) locationId).longValue());
            } else if (locationId instanceof Long) {
                intent.putExtra(INTENT_PARAM_KEY_LOCATION_ID, (Long) locationId);
            }

            Object userLocationId = dataMap.get(INTENT_PARAM_KEY_USER_LOCATION_ID);
            if (userLocationId instanceof Integer) {
                intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, ((Integer) userLocationId).longValue());
            } else if (userLocationId instanceof Long) {
                intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, (Long) userLocationId);
            }

            Object locType = dataMap.get(INTENT_PARAM_KEY_LOCATION_TYPE);
            if (locType instanceof String) {
                // Empty type strings are dropped, so parseIntent falls back to the cached type or
                // to Bar.
                if (!TextUtils.isEmpty((String) locType)) {
                    intent.putExtra(INTENT_PARAM_KEY_LOCATION_TYPE, (String) locType);
                }
            }

            Object usersObj = dataMap.get(INTENT_PARAM_KEY_COMPANION_USER_IDS);
            if (usersObj instanceof java.util.List) {
                List<Long> userIds = new java.util.ArrayList<>();
                // Elements that are neither Integer nor Long are skipped. A list with no usable
                // ids still produces an empty long[] extra, which parseIntent treats the same as
                // no list.
                for (Object userId : (java.util.List<?>) usersObj) {
                    if (userId instanceof Integer) {
                        userIds.add(Long.valueOf((Integer) userId));
                    } else if (userId instanceof Long) {
                        userIds.add((Long) userId);
                    }
                }
                intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS, userIds.stream().mapToLong(l -> l).toArray());
            }

            Object chatUserIdsObj = dataMap.get(INTENT_PARAM_KEY_CHAT_USER_IDS);
            if (chatUserIdsObj instanceof java.util.List) {
                List<Long> chatUserIds = new java.util.ArrayList<>();
                for (Object chatUserId : (java.util.List<?>) chatUserIdsObj) {
                    if (chatUserId instanceof Integer) {
                        chatUserIds.add(Long.valueOf((Integer) chatUserId));
                    } else if (chatUserId instanceof Long) {
                        chatUserIds.add((Long) chatUserId);
                    }
                }
                intent.putExtra(INTENT_PARAM_KEY_CHAT_USER_IDS, chatUserIds.stream().mapToLong(l -> l).toArray());
            }

            // This path has no shared-view transition; the page always opens through the
            // single-instance launcher.
            ActivityLifecycleManager.getInstance().startActivitySingleInstance(BarPlaceActivity.class, RouteConfig.chatPlaceActivityClasses, intent.getExtras());
        } catch (Exception e) {
            XLog.tag("BarPlaceActivity").e("launch: ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启用Activity的转场动画.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        // Short-circuit: parseIntent runs only when the launch was not marked by ARouter or its
        // parameters failed to parse. If both fail, the page closes before any view is built, and
        // every view field stays null for onDestroy.
        boolean paramOk = parseARouteParams() || parseIntent(savedInstanceState);
        if (!paramOk) {
            finish();
            return;
        }

        setBackPressDisabled();

        // The order of these steps matters. The info providers must exist before the views that
        // receive them. initView creates the presenter and the operation view that initBarPlace
        // uses. The result launcher is registered before the float bar takes it. The float bar
        // must exist before initOperationArea calls showOptAndFloat.
        setContentView(R.layout.activity_bar_place);
        initInfoProvider();
        initView();
        initBarPlace();
        initFlutterPageLauncher();
        initFloatBar(this);
        initOperationArea();
        initChatArea();
        initGuideTutorial();
        initNotificationReceiver();

        // Runs last because it posts on placeOperationView and reads the entry parameters parsed
        // above.
        tryAutoLaunchMatch3();
    }

    private void initFlutterPageLauncher() {
        // registerForActivityResult has to be called before the activity is started, which is why
        // it is done in onCreate. Results are forwarded to the float bar when the bar exists.
        flutterPageLauncher = this.registerForActivityResult(new StartFlutterPageForResult(), result -> {
            XLog.tag(TAG).d("StartFlutterPageForResult: %s", result);
            if (floatBarView != null) {
                floatBarView.onFlutterActivityResult(result);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复人物故事
        PlaceCompanionStoryHelper.onHostResumed(this);
        Match3Launcher.onHostResumed(this);
        if (placeChatHelper != null) {
            placeChatHelper.onActivityResumed();
        }

        // 如果当前是和自己创建的伴侣单聊时，通知好评协调器
        if (isSelfCreatedCompanionChat()) {
            // isSelfCreatedCompanionChat looks only at the first requested chat user and checks it
            // against the loaded companions.
            AppPreferCoordinator.onChatPageResumed(BarPlaceActivity.this, "chat_resume");
        }
    }

    @Override
    public void onMatch3WillOpen() {
        // A second open without a close does nothing. INVISIBLE rather than GONE keeps the views'
        // layout space while the game overlay is shown.
        if (match3OverlayActive) return;
        match3OverlayActive = true;
        if (placeOperationView != null) {
            placeOperationView.optAreaVisibility(View.INVISIBLE);
        }
        if (floatBarView != null) {
            floatBarView.hide(true);
        }
        if (barPlaceView != null) {
            barPlaceView.setCompanionLayerVisibility(View.INVISIBLE);  // 隐藏2D人物层
        }
    }

    @Override
    public void onMatch3DidClose() {
        // Restores only views that a matching onMatch3WillOpen hid.
        if (!match3OverlayActive) return;
        match3OverlayActive = false;
        if (placeOperationView != null) {
            placeOperationView.optAreaVisibility(View.VISIBLE);
        }
        if (floatBarView != null) {
            floatBarView.show(true);
        }
        if (barPlaceView != null) {
            barPlaceView.setCompanionLayerVisibility(View.VISIBLE);  // 2D 人物层还原
        }
    }

    @Override
    protected void onDestroy() {
        // Every release is null-checked because onCreate may have finished early, before any view
        // or helper was created. The presenter is detached first and then cleared, so later
        // callbacks see null.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        if (barPlaceView != null) {
            barPlaceView.dispose();
        }
        if (floatBarView != null) {
            floatBarView.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (placeChatHelper != null) {
            placeChatHelper.dispose();
        }
        if (placeOperationView != null) {
            placeOperationView.dispose();
        }
        if (notificationEventResolver != null) {
            notificationEventResolver.unregister();
        }

        // Called no matter how far onCreate got.
        AppPreferCoordinator.onChatPageDestroyed(this);

        super.onDestroy();
    }

    /**
     * Builds entryReqParam from plain extras, using -1 as the marker for a missing id. The cached
     * bar location is consulted only when both ids are missing. Example: an intent with only
     * locationId 5 sets locationId 5, leaves userLocationId unset and never reads the cache.
     * Returns false only for a null intent, or when neither the intent nor the cache gives an id.
     */
    private boolean parseIntent(Bundle savedInstanceState) {
        if (getIntent() == null) {
            EToast.show(this, "params is null", 0);
            return false;
        }
        entryReqParam = new UserEntryLocationReqVO();

        long intentUserLocationId = getIntent().getLongExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, -1L);
        long intentLocationId = getIntent().getLongExtra(INTENT_PARAM_KEY_LOCATION_ID, -1L);
        // 未传入时使用缓存的夜店位置
        if (intentUserLocationId == -1L && intentLocationId == -1L) {
            intentUserLocationId = BusinessDataCacheManager.getInstance().getBarUserLocationId();
            intentLocationId = BusinessDataCacheManager.getInstance().getBarLocationId();
        }
        if (intentUserLocationId == -1L && intentLocationId == -1L) {
            EToast.show(this, "locationId and userLocationId can not be all to null", 0);
            return false;
        }
        if (intentUserLocationId != -1L) entryReqParam.setUserLocationId(intentUserLocationId);
        if (intentLocationId != -1L) entryReqParam.setLocationId(intentLocationId);

        // valueOf throws for a null or unknown name. A missing or bad type therefore falls into
        // the catch and becomes the cached type, or Bar when nothing is cached.
        String cachedLocationType = getIntent().getStringExtra(INTENT_PARAM_KEY_LOCATION_TYPE);
        try {
            entryReqParam.setLocationType(LocationTypeEnum.valueOf(cachedLocationType));
        } catch (Exception e) {
            // 如果位置类型无效，则使用缓存的类型，没有缓存时默认为夜店
            if (BusinessDataCacheManager.getInstance().getBarLocationType() == null) {
                entryReqParam.setLocationType(LocationTypeEnum.Bar);
            } else {
                entryReqParam.setLocationType(BusinessDataCacheManager.getInstance().getBarLocationType());
            }
        }

        long[] longArrayExtra = getIntent().getLongArrayExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS);
        // Both id lists end up non-null; they are empty when the extra is absent or empty.
        List<Long> companionUserIds = new ArrayList<>();
        if (longArrayExtra != null && longArrayExtra.length > 0) {
            companionUserIds = Arrays.stream(longArrayExtra).boxed().collect(java.util.stream.Collectors.toList());
        }
        entryReqParam.setCompanionUserIds(companionUserIds);

        final long[] chatUserIdsLongArray = getIntent().getLongArrayExtra(INTENT_PARAM_KEY_CHAT_USER_IDS);
        this.chatUserIds = new ArrayList<>();
        if (chatUserIdsLongArray != null && chatUserIdsLongArray.length > 0) {
            this.chatUserIds = Arrays.stream(chatUserIdsLongArray).boxed().collect(java.util.stream.Collectors.toList());
        }

        Serializable fromVisitSerializable = getIntent().getSerializableExtra(INTENT_PARAM_KEY_FROM_VISIT);
        if (fromVisitSerializable instanceof FromSourceInfo) {
            this.fromSourceInfo = (FromSourceInfo) fromVisitSerializable;
        }
        // playGame is accepted either as a boolean extra or as a string. Boolean.parseBoolean
        // counts only a case-insensitive "true", and a null string counts as false.
        shouldAutoPlayGame = getIntent().getBooleanExtra("playGame", false);
        if (!shouldAutoPlayGame) {
            shouldAutoPlayGame = Boolean.parseBoolean(getIntent().getStringExtra("playGame"));
        }

        return true;
    }

    /**
     * Returns false when the launch was not marked by ARouter or when any step throws, for example
     * on a non-numeric userLocationId or an unknown locationType name. onCreate then falls back to
     * parseIntent.
     */
    private boolean parseARouteParams() {
        try {
            ARouter.getInstance().inject(this);
            if (!isFromARouter) {
                return false;
            }
            if (entryReqParam == null) {
                entryReqParam = new UserEntryLocationReqVO();
            }
            // With no userLocationId, the cached bar user location is used; only in this case is
            // the cached locationId also set.
            if (TextUtils.isEmpty(userLocationId)) {
                userLocationId = BusinessDataCacheManager.getInstance().getBarUserLocationId().toString();
                entryReqParam.setLocationId(BusinessDataCacheManager.getInstance().getBarLocationId());
            }
            entryReqParam.setUserLocationId(Long.parseLong(userLocationId));

            // Unlike parseIntent, there is no Bar default here: an empty type takes the cached
            // value as it is.
            if (!TextUtils.isEmpty(locationType)) {
                LocationTypeEnum locationType1 = LocationTypeEnum.valueOf(locationType);
                entryReqParam.setLocationType(locationType1);
            } else {
                entryReqParam.setLocationType(BusinessDataCacheManager.getInstance().getBarLocationType());
            }
            shouldAutoPlayGame = Boolean.parseBoolean(playGame);
            // An OFFLINE companion only triggers a notice. Returning true still opens the page,
            // but without the requested companion or chat user being set.
            if (("OFFLINE").equals(companionStatus)) {
                EToast.showCustom(this, "This UGC content is no longer accessible.", 1);
                return true;
            }
            // The companion becomes the only entry in the request's companion ids and is appended
            // to chatUserIds. startChatConversation later uses the first element of chatUserIds.
            if (!TextUtils.isEmpty(companionId)) {
                Long user = Long.parseLong(companionId);
                entryReqParam.setCompanionUserIds(new ArrayList<Long>() {{
                    add(user);
                }});
                if (chatUserIds == null) {
                    chatUserIds = new ArrayList<>();

                }
                chatUserIds.add(user);
            }
            return true;

        } catch (Exception e) {
            XLog.tag(TAG).e("parseARouteParams: ", e);
            return false;
        }
    }

    /**
     * One-shot: the flag is cleared first, so a later call does nothing. The launch is posted 500
     * ms later on placeOperationView's queue and is dropped if the activity is finishing by then.
     * Without entry parameters, it passes a null user location and the Bar type.
     */
    private void tryAutoLaunchMatch3() {
        if (!shouldAutoPlayGame) return;
        shouldAutoPlayGame = false;

        placeOperationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                Long userLocationId = null;
                if (entryReqParam != null) {
                    userLocationId = entryReqParam.getUserLocationId();
                }
                LocationTypeEnum currentLocType = entryReqParam != null ? entryReqParam.getLocationType() : LocationTypeEnum.Bar;
                Match3Launcher.launch(BarPlaceActivity.this, userLocationId, currentLocType);
            }
        }, 500L);
    }


    /**
     * The place provider answers from the BarPlace model's cached location on each call, so its
     * values change once the model has loaded. Before that, the ids read 0 and the type reads
     * null. Companion ids come from the entry request rather than from the model.
     */
    private void initInfoProvider() {
        placeInfoProvider = new PlaceInfoProvider() {
            @Override
            public Long getLocationId() {
                return getBarPlacePresenter() != null && getBarPlacePresenter().getBarPlaceModel() != null && getBarPlacePresenter().getBarPlaceModel().getCachedLocationParam() != null ? getBarPlacePresenter().getBarPlaceModel().getCachedLocationParam().getLocationId() : 0L;
            }

            @Override
            public Long getUserLocationId() {
                return getBarPlacePresenter() != null && getBarPlacePresenter().getBarPlaceModel() != null && getBarPlacePresenter().getBarPlaceModel().getCachedLocationParam() != null ? getBarPlacePresenter().getBarPlaceModel().getCachedLocationParam().getUserLocationId() : 0L;
            }

            @Override
            public LocationTypeEnum getLocationType() {
                return getBarPlacePresenter() != null && getBarPlacePresenter().getBarPlaceModel() != null && getBarPlacePresenter().getBarPlaceModel().getCachedLocationParam() != null ? getBarPlacePresenter().getBarPlaceModel().getCachedLocationParam().getLocationType() : null;
            }

            @Override
            public List<Long> getCompanionUserIds() {
                return entryReqParam.getCompanionUserIds();
            }

            @Override
            public List<UserCompanionVO> getCompanionList() {
                return getBarPlacePresenter() != null && getBarPlacePresenter().getBarPlaceModel() != null && getBarPlacePresenter().getBarPlaceModel().getCachedCompanionList() != null ? getBarPlacePresenter().getBarPlaceModel().getCachedCompanionList() : Collections.emptyList();
            }

            @Override
            public InteractivitySceneEnum getScene() {
                return InteractivitySceneEnum.normal;
            }

            @Override
            public List<ResourceContentOptimizeDTO> getResources() {
                // Returns the cached decoration for the current location type as a one-element
                // resource list, or otherwise the interface's default resources.
                DecorateItemVO decorateItemVO = BusinessDataCacheManager.getInstance().getDecorateStyle(getLocationType());
                if (decorateItemVO != null && decorateItemVO.getResource() != null) {
                    return List.of(decorateItemVO.getResource());
                } else {
                    return PlaceInfoProvider.super.getResources();
                }
            }
        };
        // Registers the same provider with LiveInfoUpdater, so it also answers from this page's
        // state.
        LiveInfoUpdater.getInstance().setPlaceInfo(placeInfoProvider);

        placeUIStatusProvider = new PlaceUIStatusProvider() {

            // Busy while the invite sheet or a chat area is visible; both objects are null-checked
            // because they are created later than this provider.
            @Override
            public boolean isInteractionBusy() {
                return (placeOperationView != null && placeOperationView.isInviteSheetVisible()) ||
                        (placeChatHelper != null && placeChatHelper.isChatAreaVisible());
            }

            @Override
            public SocialInChatType inChatType() {
                // Private chat wins when both checks are true; the result is NONE when the helper
                // is missing.
                return (placeChatHelper != null && placeChatHelper.isInPrivateChat()) ?
                        SocialInChatType.PRIVATE_CHAT :
                        placeChatHelper != null && placeChatHelper.isInGroupChat() ?
                                SocialInChatType.GROUP_CHAT : SocialInChatType.NONE;
            }

            @Override
            public boolean isCompanionAlreadyExist(Long companionUserId) {
                return getBarPlacePresenter() != null && getBarPlacePresenter().getBarPlaceModel() != null && getBarPlacePresenter().getBarPlaceModel().isCompanionExist(companionUserId);
            }

            @Override
            public boolean isRoomCompanionFull() {
                // This page never reports its room as full.
                return false;
            }
        };
    }


    /**
     * Creates the page presenter and attaches this view, so that initBarPlace can ask it to enter
     * the bar.
     */
    private void initView() {
        presenter = new BarPlacePagePresenter();
        presenter.attachView(this);
        loadingDialog = new GlobalLoadingDialog(this);
        placeOperationView = findViewById(R.id.main_opt_area);
        ImmersiveUtil.fitSystemWindows(placeOperationView, true, true);

        chatArea = findViewById(R.id.chat_area);
        ImmersiveUtil.fitSystemWindows(chatArea, true, false);

        groupChatArea = findViewById(R.id.group_chat_area);
        ImmersiveUtil.fitSystemWindows(groupChatArea, true, false);

        recordOverlay = findViewById(R.id.record_overlay);
        giftAnimationView = findViewById(R.id.gift_anim_view);
    }

    /**
     * The map content is 1059 x 771.5 dp, converted to pixels, and can be zoomed between 1.2x and
     * 2.5x. The map presenter's place type comes from the parsed location type and is set before
     * the page presenter's barEntryAndInit call.
     */
    private void initBarPlace() {
        barPlaceView = findViewById(R.id.bar_place_container);
        if (placeOperationView != null) placeOperationView.setPlaceViewProvider(PlaceViewProvider.fixed(barPlaceView));
        barPlaceView.setBackgroundScaleType(ScalableContentView.ScaleType.CENTER_CROP);
        if (getBarPlacePresenter() != null && entryReqParam != null) {
            getBarPlacePresenter().setPlaceType(PlaceTypeEnum.fromServerType(entryReqParam.getLocationType()));
        }
        barPlaceView.setContentSize(DensityUtil.dpToPx(this, 1059f), DensityUtil.dpToPx(this, 771.5f));

        barPlaceView.setMaxScale(2.5f);
        barPlaceView.setMinScale(1.2f);
        if (presenter != null) {
            presenter.barEntryAndInit(entryReqParam);
        }

        barPlaceView.setPlaceInfoProvider(placeInfoProvider);
        barPlaceView.setOnCompanionViewClickListener(new PlaceView.OnCompanionViewClickListener() {
            @Override
            public void onCompanionViewClick(MapCellView.ChildViewType childViewType, View companionView, MapCellView cellView) {
                // A tap on a companion goes through tryLaunchChat, which picks private or group
                // chat from the helper's entry info.
                tryLaunchChat(cellView);
            }

            @Override
            public void onCompanionViewLongClick(MapCellView.ChildViewType clickedViewType, View companionView, MapCellView cellView) {
                if (companionView.getParent() instanceof MapCellView) {
                    MapCellView parentContainer = (MapCellView) companionView.getParent();
                    UserCompanionVO companionVO = parentContainer.getData();
                    if (companionVO == null) {
                        return;
                    }

                    String currentConversationId = placeChatHelper.getChatInfoProvider() == null ? null : placeChatHelper.getChatInfoProvider().getConversationId();
                    boolean isPrivateOrGroupChatting = placeChatHelper != null && placeChatHelper.isChatAreaVisible();

                    // Outside a chat, a long press on a companion whose user type is not NORMAL
                    // opens the popup, and the popup's action launches a private chat with that
                    // companion. Inside a chat, only a long press on the head view with a known
                    // conversation posts the bubble event and the long-press interaction event.
                    // Any other case does nothing.
                    if (!isPrivateOrGroupChatting && !UserTypeEnum.NORMAL.equals(companionVO.getUserType())) {
                        // 显示长按弹窗
                        ChatCompanionLongPressPopup.show(BarPlaceActivity.this,
                                parentContainer, companionVO,
                                null, null,
                                placeInfoProvider != null ? placeInfoProvider.getLocationType() : null,
                                placeInfoProvider != null ? placeInfoProvider.getLocationId() : null,
                                placeInfoProvider != null ? placeInfoProvider.getUserLocationId() : null,
                                null, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (placeChatHelper != null && barPlaceView != null) {
                                            placeChatHelper.tryLaunchPrivateChat(BarPlaceActivity.this, parentContainer, companionVO, barPlaceView);
                                        }
                                    }
                                });
                    }
                    // 聊天中长按头像，发送长按互动事件
                    else if (MapCellView.ChildViewType.HEADER_INTERACTIVE_VIEW.equals(clickedViewType) && isPrivateOrGroupChatting && !TextUtils.isEmpty(currentConversationId)) {
                        ChatPlaceOperateEventResolver.post("show_long_press_bubble", null);
                        ChatDoInteractiveEventResolver.post(ChatInteractiveType.LONG_PRESS_HEAD, companionVO.getCompanionUserId(), currentConversationId, false, 0);
                    }
                }

            }
        });
        barPlaceView.setOnStoryContinueClickListener((view, linkUrl, storyVO) -> {
            PlaceCompanionStoryHelper.openStoryEntry(this, storyVO, placeInfoProvider != null ? placeInfoProvider.getLocationId() : null, null);
        });

        barPlaceView.setOnFocusAnimationListener(new ScalableContentView.OnFocusAnimationListener() {
            // Returning true cancels the camera move, so the view stays fixed while a chat area is
            // shown.
            @Override
            public boolean onFocusInterceptStart() {
                // true 拦截，不执行滚动动画
                // 聊天区域显示时，禁移镜头
                if (placeChatHelper != null && placeChatHelper.isChatAreaVisible()) {
                    return true;
                }
                return false;
            }

            @Override
            public void onFocusAnimationStart(View focusedView) {
                // Prepares the screen for a chat. It hides the operation area and the float bar,
                // turns the focused companion to its front image, hides the other companions,
                // pauses queued dialogs and hides the temporary-exit popup. onBack in initChatArea
                // undoes these steps.
                hideOptAndFloat();

                if (focusedView instanceof MapCellView) {
                    MapCellView mapCell = (MapCellView) focusedView;
                    mapCell.hideCompanionHeadTagsForChat();
                    final UserCompanionVO companionVO = mapCell.getData();
                    if (companionVO != null && companionVO.getUserId() != null) {
                        // 切换为正面图片
                        barPlaceView.switchMapCellToFrontBodyImage(companionVO.getUserId());
                    }
                    // 隐藏其它伴侣 mapCell 视图
                    barPlaceView.hideOtherCompanionMapCells(mapCell);
                }
                // 暂停弹窗任务队列
                placeOperationView.suspendDialogTaskQueue();
                TempExitManager.getInstance().hidePopView();
            }

            @Override
            public void onFocusAnimationEnd(View focusedView) {
                if (focusedView instanceof MapCellView) {
                    MapCellView mapCell = (MapCellView) focusedView;
                    mapCell.hideChatBubble();
                    mapCell.hideCompanionHeadTagsForChat();
                    final UserCompanionVO companionVO = mapCell.getData();
                    final InviteUserSocialVO inChatSocialResult = mapCell.getSocialInviteResult();
                    // 显示和该伴侣的聊天区域
                    if (placeChatHelper != null) {
                        // The chat area opens only after the camera has finished moving, using any
                        // social invite result stored on the cell.
                        placeChatHelper.showChatAreaInCase(BarPlaceActivity.this, companionVO, inChatSocialResult);
                    }

                    // 如果当前处于新手引导的三选一步骤,则领取奖励,然后展示引导完成对话框
                    if (GuideStepEnum.TUTORIAL_TRIPLE_CHOICE.equals(GuideManager.getInstance().getGuideStep()) && presenter != null) {
                        // During the tutorial's triple-choice step, reaching a companion claims
                        // the tutorial reward. On success, the completion dialog's callback moves
                        // the guide to ENDING; on failure, the error message is shown.
                        presenter.batchClaimTutorialReward(new DataCallback<RightsQuantityDTO>() {
                            @Override
                            public void onSuccess(RightsQuantityDTO data) {
                                TutorialHelper.showTutorialCompleteDialog(BarPlaceActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        GuideManager.getInstance().setGuideStep(GuideStepEnum.ENDING);
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String message) {
                                EToast.showCustom(BarPlaceActivity.this, message, 0);
                            }
                        });
                    }
                } else {
                    XLog.tag(TAG).e("onFocusAnimationEnd: current view is not a MapCellView");
                }
            }
        });
    }

    /**
     * Adds the bar as a full-width child pinned to the top of placeOperationView;
     * flutterPageLauncher must already be registered at this point.
     */
    private void initFloatBar(Context context) {
        this.floatBarView = new FloatBarView(context);
        this.floatBarView.setActivityResultLauncher(this.flutterPageLauncher);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.placeOperationView.addView(floatBarView, layoutParams);
    }

    private void initOperationArea() {
        placeOperationView.setPlaceInfoProvider(placeInfoProvider);
        placeOperationView.setPlaceUIStatusProvider(placeUIStatusProvider);
        // showOptAndFloat dereferences floatBarView, so initFloatBar must run before this.
        placeOperationView.updateUI(PlaceTypeEnum.NIGHT_BAR);
        showOptAndFloat();
    }

    private void initChatArea() {
        placeChatHelper = new PlaceChatHelper();
        if (barPlaceView != null) barPlaceView.attachChatHelper(placeChatHelper);
        // The entry source moves into the helper, and the activity's copy is cleared; later reads
        // go through placeChatHelper.getEntryInfo.
        placeChatHelper.setEntryInfo(this.fromSourceInfo);
        this.fromSourceInfo = null;
        placeChatHelper.setMessageListUnderlyingView(barPlaceView);
        placeChatHelper.setPlaceInfoProvider(placeInfoProvider);
        placeChatHelper.setRecordOverlay(recordOverlay);
        placeChatHelper.setGiftAnimationView(giftAnimationView);
        placeChatHelper.setChatAreaActionListener(new PlaceChatBaseController.ChatAreaActionListener() {
            // Undoes onFocusAnimationStart in order: the original image, the camera unlock, the
            // controls, then the other companions and their tags. Queued dialogs resume only 2000
            // ms later.
            @Override
            public void onBack(Long currentChatUserId, Long currentGroupChatId) {
                // 恢复伴侣原始图片
                barPlaceView.restoreMapCellDefaultImage(currentChatUserId);
                // 解除锁定并返回
                barPlaceView.unlockAndReturn();
                // 显示底部的button操作区
                showOptAndFloat();
                // 显示其它伴侣mapCell 视图
                barPlaceView.showOtherCompanionMapCells();
                // 显示伴侣标签视图
                barPlaceView.showCompanionTagViews();
                // 2s后，恢复弹窗任务队列
                placeOperationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        placeOperationView.resumeDialogTaskQueue();
                    }
                }, 2000L);


            }
        });
        placeChatHelper.setHandleImageMessageCallback(new ChatMessagesPresenter.HandleImageMessageCallback() {
            @Override
            public void onStart(String imageId) {
                // The shared loading dialog stays up while an image message is handled, until it
                // succeeds or fails.
                showLoading();
            }

            @Override
            public void onSuccess(String imageId, String localFileUri) {
                hideLoading();
            }

            @Override
            public void onError(int code, String imageId, String message) {
                hideLoading();
            }
        });
        // init runs after the setters above and receives the private and group chat containers;
        // the place view provider is attached afterwards.
        placeChatHelper.init(this, chatArea, groupChatArea);
        placeChatHelper.setPlaceViewProvider(PlaceViewProvider.fixed(barPlaceView));
    }


    /**
     * 新手引导初始化
     */
    private void initGuideTutorial() {
        // The overlay container is set before the guide is set up.
        barPlaceView.getGuideController().setGuideOverlayContainer(placeOperationView);
        barPlaceView.getGuideController().setupCafeGuide();
    }

    private void initNotificationReceiver() {
        // Skipped when barPlaceView has no presenter. Otherwise the resolver listens for
        // NotificationContent until onDestroy unregisters it.
        if (getBarPlacePresenter() == null) return;
        notificationEventResolver = new PlaceNotificationEventResolver(this, barPlaceView, getBarPlacePresenter().getBarPlaceModel(), placeInfoProvider);
        notificationEventResolver.register(NotificationContent.class);
    }

    /**
     * True only when the first requested chat user is a loaded companion whose creator flag is
     * TRUE; any missing piece gives false.
     */
    private boolean isSelfCreatedCompanionChat() {
        if (chatUserIds == null || chatUserIds.isEmpty() || getBarPlacePresenter() == null || getBarPlacePresenter().getBarPlaceModel() == null) {
            return false;
        }
        Long userId = chatUserIds.get(0);
        if (userId == null) {
            return false;
        }
        UserCompanionVO companionVO = getBarPlacePresenter().getBarPlaceModel().getUserCompanionVO(userId);
        return companionVO != null && Boolean.TRUE.equals(companionVO.getUserIsCreator());
    }

    @Override
    public void startChatConversation() {
        // Opens a chat with the first requested chat user, reusing the source info already held by
        // the chat helper. Nothing happens when no chat user was requested.
        if (chatUserIds != null && !chatUserIds.isEmpty()) {
            Long chatUserId = chatUserIds.get(0);
            startChatConversation(chatUserId, placeChatHelper == null ? null : placeChatHelper.getEntryInfo());
        }
    }

    /**
     * Moves the camera to the companion's cell and then launches the chat. The entry info is set
     * on the helper before tryLaunchChat, because that method reads it to choose between group and
     * private chat. If the companion is not on the map, a toast is shown and the method stops.
     */
    private void startChatConversation(Long userId, FromSourceInfo fromSourceInfo) {
        if (barPlaceView == null || userId == null) {
            return;
        }

        XLog.tag(TAG).d("startChatConversation: step 1");

        // 根据伴侣id，找到指定的MapCellView
        MapCellView targetMapCellView = barPlaceView.findCompanionMapCellByUserId(userId);
        if (targetMapCellView == null) {
            EToast.showCustom(this, "The user is not valid to chat", 0);
            XLog.tag(TAG).d("startChatConversation: user is not valid to chat, userId=%s", String.valueOf(userId));
            return;
        }

        if (fromSourceInfo != null) {
            XLog.tag(TAG).d("startChatConversation: step 2");
            // 将来源信息中的邀请结果设置给指定的伴侣
            targetMapCellView.setSocialInviteResult(fromSourceInfo.getSocialInviteResult());
        }
        // 移动镜头定位到指定的MapCellView
        barPlaceView.moveTo(targetMapCellView, false);

        if (placeChatHelper != null) {
            placeChatHelper.setEntryInfo(fromSourceInfo);
        }

        XLog.tag(TAG).d("startChatConversation: step 3");
        tryLaunchChat(targetMapCellView);
    }

    private void tryLaunchChat(MapCellView targetMapCellView) {
        XLog.tag(TAG).d("tryLaunchChat: start");
        if (placeChatHelper != null && targetMapCellView != null && targetMapCellView.getData() != null) {
            XLog.tag(TAG).d("tryLaunchChat: step 1");
            FromSourceInfo entryInfo = placeChatHelper.getEntryInfo();
            // Group chat only when entry info exists and is not private; a null entry info means
            // private chat.
            if (entryInfo != null && !entryInfo.isPrivateChat()) {
                XLog.tag(TAG).d("tryLaunchChat: tryLaunchGroupChat");
                placeChatHelper.tryLaunchGroupChat(this, targetMapCellView, targetMapCellView.getData(), barPlaceView);
            } else {
                XLog.tag(TAG).d("tryLaunchChat: tryLaunchPrivateChat");
                placeChatHelper.tryLaunchPrivateChat(this, targetMapCellView, targetMapCellView.getData(), barPlaceView);
            }
        }
    }

    @Override
    public PlaceOperationView getPlaceOperationView() {
        return placeOperationView;
    }

    @Override
    public void hideOptAndFloat() {
        // Uses GONE here, unlike the INVISIBLE used for the match-3 overlay; both views must
        // already exist.
        floatBarView.hide(true);
        placeOperationView.optAreaVisibility(View.GONE);
    }

    @Override
    public void showOptAndFloat() {
        floatBarView.show(true);
        placeOperationView.optAreaVisibility(View.VISIBLE);
    }

    @Override
    public void showTutorialCompleteDialog() {
        // 弹出对话框
        TutorialHelper.tutorialCompleteFlow(this, null, null);
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (placeChatHelper != null) {
            placeChatHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * {@link BarPlacePageContract.View} override methods
     **/
    @Override
    public BarPlaceContract.Presenter getBarPlacePresenter() {
        // Returns barPlaceView's own presenter, not the page presenter; the result is null before
        // initBarPlace.
        return barPlaceView != null ? barPlaceView.getPresenter() : null;
    }

    /**
     * {@link IChatLauncher}
     *
     * @param locationId                场所id
     * @param userLocationId            用户场所id
     * @param relatedId                 此处未使用
     * @param companionUserIds          需要加载的伴侣id列表，可选
     * @param companionUserId           伴侣id
     * @param needImmediatelyLaunchChat 是否需要立即进入聊天
     * @param optionalRecommendScene    来源信息，可选
     * @return 当 locationId 与 userLocationId 都与当前场所不匹配时，返回false
     */
    @Override
    public boolean tryTrackingCompanion(Long locationId, Long userLocationId, Long relatedId,
                                        List<Long> companionUserIds, Long companionUserId,
                                        boolean needImmediatelyLaunchChat,
                                        FromSourceInfo optionalRecommendScene) {
        // Rejects the call unless a companion is given and at least one of the two location ids
        // matches this place. Example: with this place at locationId 10 and userLocationId 20, the
        // pairs (10, null) and (null, 20) pass, while (11, 21) returns false.
        if (placeInfoProvider == null || companionUserId == null || ((locationId == null || !locationId.equals(placeInfoProvider.getLocationId())) && (userLocationId == null || !userLocationId.equals(placeInfoProvider.getUserLocationId())))) {
            return false;
        }

        // A companion already on the map can be chatted with at once. Otherwise the companions are
        // loaded first, using the given list or only this companion's id.
        if (placeUIStatusProvider != null && placeUIStatusProvider.isCompanionAlreadyExist(companionUserId)) {
            XLog.tag(TAG).d("tryTrackingCompanion: CompanionAlreadyExist");
            if (needImmediatelyLaunchChat) {
                XLog.tag(TAG).d("tryTrackingCompanion: startChatConversation");
                startChatConversation(companionUserId, optionalRecommendScene);
            }
        } else if (getBarPlacePresenter() != null) {
            showLoading();
            getBarPlacePresenter().loadCompanions(placeInfoProvider.getUserLocationId(), null, null,
                    companionUserIds == null ? String.valueOf(companionUserId) : CommonUtil.joinLongList(companionUserIds), new DataCallback<List<UserCompanionVO>>() {
                        @Override
                        public void onSuccess(List<UserCompanionVO> data) {
                            hideLoading();
                            if (needImmediatelyLaunchChat) {
                                // The chat starts 1000 ms later on the main thread. If the
                                // companion's cell is still not found then, startChatConversation
                                // shows a toast and stops.
                                ThreadUtil.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startChatConversation(companionUserId, optionalRecommendScene);
                                    }
                                }, 1000L);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            hideLoading();
                            XLog.tag(TAG).e("tryLaunchPrivateChat: loadCompanions failed; %s", message);
                        }
                    });
        }
        // True means the place matched, even when no presenter was available to load the
        // companion.
        return true;
    }

    @Override
    public PlaceUIStatusProvider getPlaceUIStatusProvider() {
        return placeUIStatusProvider;
    }

    @Override
    public PlaceChatHelper getPlaceChatHelper() {
        return placeChatHelper;
    }

    @Override
    public String getPlaySceneIdentifier() {
        return super.getIdentifier();
    }

    @Override
    public PlaySceneProvider.PlaySceneInfo getPlayScene() {
        return new PlaySceneProvider.PlaySceneInfo(MusicScene.BAR, MusicScene.MAIN);
    }

    /**
     * While a chat area is shown, the chat music switch decides. Otherwise the user's music
     * setting decides, and the result is false when no user info is cached.
     */
    @Override
    public boolean canResumeMusic() {
        // 聊天区域显示时，按聊天音乐开关
        if (placeChatHelper != null && placeChatHelper.isChatAreaVisible()) {
            return BusinessDataCacheManager.getInstance().isChatMusicOn();
        }
        return BusinessDataCacheManager.getInstance().getCachedUserInfo() != null && BusinessDataCacheManager.getInstance().getCachedUserInfo().getMusic();
    }
}
