/*
 * Hosts a zoomable venue screen where companion map cells are shown, tapped, long-pressed and
 * focused into private or group chat, with an operation area, a float bar, a spot switch bar and a
 * welcome overlay layered on top. Static launch methods pack location ids, companion ids, chat
 * ids, source info and a tutorial flag into extras. onCreate parses these into entryReqParam and
 * then wires views, providers, the chat helper and controllers in a fixed order. Two presenters
 * are involved: the page presenter created here, and the venues presenter owned by venuesView,
 * whose model caches the venue detail and companion list that many getters read. Activity state
 * such as isVenuesShow, match3OverlayActive and the entry ids is shared with the sub-location
 * controller through a Host adapter.
 */
package ai.enjoy.pages;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.StartFlutterPageForResult;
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
import ai.enjoy.business.guide.tutorial.TutorialHelper;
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
import ai.enjoy.business.ugc.venues.VenuesContract;
import ai.enjoy.business.ugc.venues.VenuesSpotSwitchBarView;
import ai.enjoy.business.ugc.venues.VenuesSubLocationController;
import ai.enjoy.business.ugc.venues.VenuesView;
import ai.enjoy.business.ugc.venues.VenuesWelcomeView;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO2;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.pages.presenters.PlaceUIStatusProvider;
import ai.enjoy.pages.presenters.venues.VenuesPageContract;
import ai.enjoy.pages.presenters.venues.VenuesPagePresenter;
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
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
* Venues Activity to display Venues Page
*/
public class VenuesActivity extends BaseActivity implements VenuesPageContract.View,
        Match3Launcher.Match3UiHost, IChatLauncher {

    private static final String TAG = "VenuesActivity";
    /**
     * Intent extra keys. The companion and chat ids travel as long arrays, the two location ids as
     * longs, fromVisit as a Serializable FromSourceInfo and isTutorial as a boolean.
     */
    public static final String INTENT_PARAM_KEY_COMPANION_USER_IDS = "companionUserIds";
    public static final String INTENT_PARAM_KEY_CHAT_USER_IDS = "chatUserIds";
    public static final String INTENT_PARAM_KEY_FROM_VISIT = "fromVisit";
    public static final String INTENT_PARAM_KEY_LOCATION_ID = "locationId";
    public static final String INTENT_PARAM_KEY_USER_LOCATION_ID = "userLocationId";
    /**
     * parseIntent reads this as an enum constant name. None of the launch methods above set it, so
     * unless the intent carries it, the type falls back to UserCustomize.
     */
    public static final String INTENT_PARAM_KEY_LOCATION_TYPE = "locationType";
    public static final String INTENT_PARAM_KEY_IS_TUTORIAL = "isTutorial";

    /**
     * Entry point for a non-tutorial entry with no source info and no transition view, which ends
     * on the single-instance start path.
     */
    public static void launch(Activity context, Long locationId, Long userLocationId, List<Long> companionUserIds, List<Long> chatUserIds) {
        launch(context, locationId, userLocationId, companionUserIds, chatUserIds, false);
    }

    /**
     * Passes a null source and a null animation view, so this also always takes the
     * single-instance path.
     */
    public static void launch(Activity context,
                              Long locationId, Long userLocationId,
                              List<Long> companionUserIds, List<Long> chatUserIds, boolean isTutorial) {
        launch(context, locationId, userLocationId, companionUserIds, chatUserIds, null, isTutorial, null);
    }

    /**
     * Null ids and null or empty id lists are left out of the extras, and parseIntent then reads
     * them as -1 or as empty lists. fromSourceInfo and isTutorial are always written, including
     * when the source is null.
     */
    public static void launch(
            Activity context,
            Long locationId, Long userLocationId,
            List<Long> companionUserIds, List<Long> chatUserIds,
            FromSourceInfo fromSourceInfo, boolean isTutorial, View animationView) {
        Intent intent = new Intent(context, VenuesActivity.class);
        if(locationId != null)
            intent.putExtra(INTENT_PARAM_KEY_LOCATION_ID, locationId);
        if(userLocationId != null)
            intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, userLocationId);
        if(companionUserIds != null && !companionUserIds.isEmpty())
            intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS, companionUserIds.stream().mapToLong(Long::longValue).toArray());
        if(chatUserIds != null && !chatUserIds.isEmpty())
            intent.putExtra(INTENT_PARAM_KEY_CHAT_USER_IDS, chatUserIds.stream().mapToLong(Long::longValue).toArray());

        intent.putExtra(INTENT_PARAM_KEY_FROM_VISIT, fromSourceInfo);
        intent.putExtra(INTENT_PARAM_KEY_IS_TUTORIAL, isTutorial);

        // Without a transition view, the start goes through ActivityLifecycleManager's
        // single-instance helper, which receives only the extras bundle. With a view, a
        // shared-element scene transition named by transition_view_name_homepage is started
        // directly from the caller, which is why onCreate requests FEATURE_ACTIVITY_TRANSITIONS.
        if(animationView == null) {
            ActivityLifecycleManager.getInstance().startActivitySingleInstance(VenuesActivity.class,
                    RouteConfig.chatPlaceActivityClasses, intent.getExtras());

        }else {
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context,
                    animationView, context.getString(R.string.transition_view_name_homepage));
            ActivityCompat.startActivity(context, intent, compat.toBundle());
        }
    }
    /**
     * Route entry from Flutter: ids are read from the "data" map inside the route arguments.
     * fromVisit and isTutorial are not read here, so the activity receives null and false. Any
     * exception while reading is logged and no activity is started.
     */
    public static void launch(Activity context, FlutterBoostRouteOptions options) {
        if(options == null || options.arguments() == null) return;
        try {
            Intent intent = new Intent(context, VenuesActivity.class);

            // An unchecked cast. If "data" is missing or is not a map, the following get or the
            // cast throws, and the catch below handles it.
            Map<String, Object> args = (Map<String, Object>) options.arguments().get("data");
            // 处理locationId (Integer转Long)
            Object locationIdObj = args.get(INTENT_PARAM_KEY_LOCATION_ID);
            // Numbers decoded from Flutter may arrive as Integer or Long, so both are widened to a
            // long extra. Any other type leaves the extra unset.
            if (locationIdObj instanceof Integer) {
                intent.putExtra(INTENT_PARAM_KEY_LOCATION_ID, ((Integer) locationIdObj).longValue());
            } else if (locationIdObj instanceof Long) {
                intent.putExtra(INTENT_PARAM_KEY_LOCATION_ID, (Long) locationIdObj);
            }

            // 处理userLocationId (Integer转Long)
            Object userLocationIdObj = args.get(INTENT_PARAM_KEY_USER_LOCATION_ID);
            if (userLocationIdObj instanceof Integer) {
                intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, ((Integer) userLocationIdObj).longValue());
            } else if (userLocationIdObj instanceof Long) {
                intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, (Long) userLocationIdObj);
            }

            // 处理companionUserIds (List<Integer>转long[])
            Object companionIdsObj = args.get(INTENT_PARAM_KEY_COMPANION_USER_IDS);
            // Each element is widened the same way, and elements of other types are dropped, so
            // [3, 5000000000L, "x"] becomes long[]{3, 5000000000}. Unlike the list launch above,
            // an empty result still puts an empty array; parseIntent treats that the same as no
            // extra.
            if (companionIdsObj instanceof List) {
                List<?> companionIdsList = (List<?>) companionIdsObj;
                List<Long> longList = new ArrayList<>();

                for (Object id : companionIdsList) {
                    if (id instanceof Integer) {
                        longList.add(((Integer) id).longValue());
                    } else if (id instanceof Long) {
                        longList.add((Long) id);
                    }
                }

                // 转换为long[]数组
                intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS, longList.stream().mapToLong(Long::longValue).toArray());
            }

            // 处理chatUserIds (与companionUserIds逻辑相同)
            Object chatIdsObj = args.get(INTENT_PARAM_KEY_CHAT_USER_IDS);
            if (chatIdsObj instanceof List) {
                List<?> chatIdsList = (List<?>) chatIdsObj;
                List<Long> longList = new ArrayList<>();

                for (Object id : chatIdsList) {
                    if (id instanceof Integer) {
                        longList.add(((Integer) id).longValue());
                    } else if (id instanceof Long) {
                        longList.add((Long) id);
                    }
                }

                intent.putExtra(INTENT_PARAM_KEY_CHAT_USER_IDS, longList.stream().mapToLong(Long::longValue).toArray());
            }

            // Route launches use the same single-instance start as the no-transition path, so they
            // never get a shared-element transition.
            ActivityLifecycleManager.getInstance().startActivitySingleInstance(VenuesActivity.class,
                    RouteConfig.chatPlaceActivityClasses, intent.getExtras());
        } catch (Exception e) {
            XLog.tag(TAG).e("launch: ", e);
        }
    }
    
    /**
     * Owns the venues presenter that getVenuesPresenter returns; that presenter is unavailable
     * until initVenues finds this view.
     */
    private VenuesView venuesView;
    /**
     * The page presenter, created in initView and detached and nulled in onDestroy. It is separate
     * from the venues presenter held by venuesView.
     */
    private VenuesPageContract.Presenter presenter;
    private GlobalLoadingDialog loadingDialog;
    private PlaceChatHelper placeChatHelper;
    private PlaceOperationView placeOperationView;
    private VenuesSpotSwitchBarView spotSwitchBarView;
    private VenuesSubLocationController subLocationController;
    private PlaceInfoProvider placeInfoProvider;
    private PlaceUIStatusProvider placeUIStatusProvider;
    private VenuesWelcomeView welcomeView;
    private RelativeLayout chatArea, groupChatArea;
    private ChatVoiceRecordView recordOverlay;
    private GiftAnimationView giftAnimationView;
    private FloatBarView floatBarView;
    /**
     * launcher for flutter pages opened for result
     */
    private ActivityResultLauncher<Intent> flutterPageLauncher;
    /**
     * parameter from intent to render UI
     */
    private UserEntryLocationReqVO entryReqParam;
    /**
     * Becomes true only when the welcome overlay's continue action fires. isVenuesShow() and the
     * sub-location Host both report it.
     */
    private boolean isVenuesShow = false;
    /**
     * Guards the match-3 hide and show pair, so repeated open or close callbacks take effect only
     * once.
     */
    private boolean match3OverlayActive = false;
    private FromSourceInfo fromSourceInfo;
    /**
     * Set from the intent only. It gates showTutorialCompleteDialog and is reported through
     * isInTutorial.
     */
    private boolean isTutorial;
    /**
     * Chat target ids from the intent. Only the first element is ever used, by
     * startChatConversation and isSelfCreatedCompanionChat, and clearSelectedCompanionState
     * empties the list.
     */
    private List<Long> chatUserIds;
    /**
     * Kept so onDestroy can unregister it. It stays null when no venues presenter existed at
     * setup.
     */
    private PlaceNotificationEventResolver notificationEventResolver;
    
    @Override

    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);   
        // Window features must be requested before content is added, so this precedes
        // setContentView. It enables the scene transition used when launch receives an animation
        // view.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        // Parsing fails when the intent is null or when neither location id was passed. The
        // activity then finishes before any layout or listener exists, and the null checks in
        // onDestroy skip the teardown of objects that were never created.
        if(!parseIntent(savedInstanceState)){
            finish();
            return;
        }
        setContentView(R.layout.activity_veneus);
        // Order matters here. The info provider must exist before initVenues hands it to
        // venuesView. initView creates the page presenter that initVenues uses to start loading.
        // The result launcher must be registered before the activity starts and before the float
        // bar and sub-location controller receive it. The sub-location controller must exist
        // before initNotificationReceiver registers its refresh events.
        initInfoProvider();
        initView();
        initVenues();
        initFlutterPageLauncher();
        initFloatBar(this);
        initOperationArea();
        initSubLocationController();
        initChatArea();
        initNotificationReceiver();
        // Registered as enabled with an empty body, so the system back action is consumed and does
        // not finish this activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
        // Runs after all wiring, by which point entryReqParam and placeChatHelper, which the
        // play-scene overrides at the end of the class read, are set.
        notifyPlaySceneReady();
    }

    private void initFlutterPageLauncher(){
        // The same launcher is handed to the float bar and the sub-location controller. Every
        // result is logged and forwarded only to floatBarView, and is dropped if that view is
        // null.
        flutterPageLauncher = registerForActivityResult(new StartFlutterPageForResult(), m3Result -> {
            XLog.tag(TAG).d("StartFlutterPageForResult: %s", m3Result);
            if(floatBarView != null){
                floatBarView.onFlutterActivityResult(m3Result);
            }
        });
    }

    private void initNotificationReceiver() {
        // The resolver needs the venues model from venuesView's presenter. If that presenter is
        // null, no resolver is created and the sub-location refresh events are not registered
        // either.
        if(getVenuesPresenter() != null){
            notificationEventResolver = new PlaceNotificationEventResolver(
                    this, venuesView, getVenuesPresenter().getVenuesModel(), placeInfoProvider);
            notificationEventResolver.register(NotificationContent.class);
            if(subLocationController != null){
                subLocationController.registerRefreshEvents();
            }
        }
    }

    /**
     * Builds entryReqParam from the extras, using -1 as the "absent" sentinel for both ids. For
     * example, an intent carrying only userLocationId 12 yields a request with userLocationId 12,
     * no locationId, type UserCustomize and an empty companion list.
     */
    private boolean parseIntent(Bundle savedInstanceState){
        if(getIntent() == null) {
            EToast.show(this, "params is null", Toast.LENGTH_SHORT);
            return false;
        }
        entryReqParam = new UserEntryLocationReqVO();

        long userLocationId = getIntent().getLongExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, -1);
        long locationId = getIntent().getLongExtra(INTENT_PARAM_KEY_LOCATION_ID, -1);
        // A real id of -1 cannot be told apart from a missing one, so passing -1 for both ids is
        // rejected the same way as passing nothing.
        if(userLocationId == -1 && locationId == -1){
            EToast.show(this, "locationId and userLocationId can not be all to null", Toast.LENGTH_SHORT);
            return false;
        }
        if(userLocationId != -1)
            entryReqParam.setUserLocationId(userLocationId);

        if(locationId != -1)
            entryReqParam.setLocationId(locationId);
        String locationType = getIntent().getStringExtra(INTENT_PARAM_KEY_LOCATION_TYPE);
        // getStringExtra returns null when the extra is absent, and valueOf then throws; an
        // unknown name throws as well. Both cases fall back to UserCustomize.
        try {
            entryReqParam.setLocationType(LocationTypeEnum.valueOf(locationType));
        } catch (Exception e){
            entryReqParam.setLocationType(LocationTypeEnum.UserCustomize);
        }

        // The companion list is always set on the request, as an empty list when the extra is
        // missing or empty.
        long[] companionUserIds = getIntent().getLongArrayExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS);
        List<Long> temList = new ArrayList<>();
        if(companionUserIds != null && companionUserIds.length > 0){
            temList = Arrays.stream(companionUserIds).boxed().collect(Collectors.toList());
        }
        entryReqParam.setCompanionUserIds(temList);

        // Chat ids are kept outside the request, because they select whom to open chat with rather
        // than which venue to load.
        long[] chatUserArrays = getIntent().getLongArrayExtra(INTENT_PARAM_KEY_CHAT_USER_IDS);
        chatUserIds = new ArrayList<>();
        if(chatUserArrays != null && chatUserArrays.length > 0){
            chatUserIds = Arrays.stream(chatUserArrays).boxed().collect(Collectors.toList());
        }

        // A missing or wrongly typed extra leaves fromSourceInfo null. tryLaunchChat later treats
        // null entry info as a private chat.
        Serializable serializable = getIntent().getSerializableExtra(INTENT_PARAM_KEY_FROM_VISIT);
        if(serializable instanceof FromSourceInfo){
            fromSourceInfo = (FromSourceInfo)serializable;
        }
        isTutorial = getIntent().getBooleanExtra(INTENT_PARAM_KEY_IS_TUTORIAL, false);
        return true;
    }

    private void initInfoProvider() {
        // Location getters read the venues model's cached detail and return 0L (or null for the
        // type) until that detail is cached. They do not fall back to the intent ids the way
        // getCurrentLocationId does.
        placeInfoProvider = new PlaceInfoProvider() {
            @Override
            public Long getLocationId() {
                if(getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null && getVenuesPresenter().getVenuesModel().getCachedVenuesDetail() != null) {
                    return getVenuesPresenter().getVenuesModel().getCachedVenuesDetail().getLocationId();
                }
                return 0L;
            }

            @Override
            public Long getUserLocationId() {
                if(getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null && getVenuesPresenter().getVenuesModel().getCachedVenuesDetail() != null) {
                    return getVenuesPresenter().getVenuesModel().getCachedVenuesDetail().getUserLocationId();
                }
                return 0L;
            }

            @Override
            public LocationTypeEnum getLocationType() {
                if(getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null && getVenuesPresenter().getVenuesModel().getCachedVenuesDetail() != null) {
                    return getVenuesPresenter().getVenuesModel().getCachedVenuesDetail().getLocationType();
                }
                return null;
            }

            // Read from entryReqParam rather than the model, so the clearing done by
            // clearSelectedCompanionState and updateCurrentEntry is visible here.
            @Override
            public List<Long> getCompanionUserIds() {
                return entryReqParam.getCompanionUserIds();
            }

            @Override
            public List<UserCompanionVO> getCompanionList() {
                if(getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null && getVenuesPresenter().getVenuesModel().getCachedCompanionList() != null) {
                    return getVenuesPresenter().getVenuesModel().getCachedCompanionList();
                }
                return Collections.emptyList();
            }

            @Override
            public InteractivitySceneEnum getScene() {
                // Venues always report the normal interactivity scene.
                return InteractivitySceneEnum.normal;
            }

            @Override
            public List<ResourceContentOptimizeDTO> getResources() {
                if(getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null && getVenuesPresenter().getVenuesModel().getCachedVenuesDetail() != null) {
                    return getVenuesPresenter().getVenuesModel().getCachedVenuesDetail().getResource();
                }
                // When no detail is cached, the interface's default resource list is returned.
                return PlaceInfoProvider.super.getResources();
            }
        };
        // Publishes this provider to the LiveInfoUpdater singleton so live status updates carry
        // the current place.
        LiveInfoUpdater.getInstance().setPlaceInfo(placeInfoProvider);
        placeUIStatusProvider = new PlaceUIStatusProvider() {
            @Override
            public boolean isInteractionBusy() {
                // Interaction counts as busy while either the invite sheet or the chat area is
                // visible; with neither helper created, it reports false.
                return (placeOperationView != null && placeOperationView.isInviteSheetVisible()) ||
                        (placeChatHelper != null && placeChatHelper.isChatAreaVisible());
            }

            @Override
            public boolean isRoomCompanionFull() {
                // A venue never reports its room as full: this returns false unconditionally.
                return false;
            }

            @Override
            public SocialInChatType inChatType() {
                // Private chat is checked first, so if the helper reports both modes, PRIVATE_CHAT
                // wins.
                if(placeChatHelper != null && placeChatHelper.isInPrivateChat())
                    return SocialInChatType.PRIVATE_CHAT;
                if(placeChatHelper != null && placeChatHelper.isInGroupChat())
                    return SocialInChatType.GROUP_CHAT;
                return SocialInChatType.NONE;
            }

            @Override
            public boolean isCompanionAlreadyExist(Long companionUserId) {
                // Reports false when the venues presenter or its model is missing, which callers
                // such as tryTrackingCompanion read as "not on the map".
                return getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null && getVenuesPresenter().getVenuesModel().isCompanionExist(companionUserId);
            }
        };
    }

    private void initView() {
        // The page presenter must be attached before initVenues calls loadVenuesInfo on it.
        presenter = new VenuesPagePresenter();
        presenter.attachView(this);
        loadingDialog = new GlobalLoadingDialog(this);

        placeOperationView = findViewById(R.id.main_opt_area);
        ImmersiveUtil.fitSystemWindows(placeOperationView, true, true);
        spotSwitchBarView = findViewById(R.id.venues_spot_switch_bar);

        chatArea = findViewById(R.id.chat_area);
        ImmersiveUtil.fitSystemWindows(chatArea, true , false);
        groupChatArea = findViewById(R.id.group_chat_area);
        ImmersiveUtil.fitSystemWindows(groupChatArea, true , false);
        welcomeView = findViewById(R.id.welcome_area);
        recordOverlay = findViewById(R.id.record_overlay);
        giftAnimationView = findViewById(R.id.gift_anim_view);
        // Continue hides the overlay, resumes the dialog queue suspended in initOperationArea,
        // notifies the page presenter, and marks the venues as shown for the isVenuesShow checks.
        welcomeView.setOnActionListener(new VenuesWelcomeView.OnActionListener() {
            @Override
            public void onContinueClick() {
                welcomeView.hideContent();
                if(placeOperationView != null){
                    placeOperationView.resumeDialogTaskQueue();
                }
                if(presenter != null){
                    presenter.handleWelcomeContinue();
                }
                isVenuesShow = true;
            }
        });
    }

    private void initVenues() {
        venuesView = findViewById(R.id.venues_container);
        if(placeOperationView != null) {
            // The same venuesView instance becomes the fixed place view for the operation area
            // here and for the chat helper in initChatArea.
            placeOperationView.setPlaceViewProvider(PlaceViewProvider.fixed(venuesView));
        }
        venuesView.setBackgroundScaleType(ScalableContentView.ScaleType.CENTER_CROP);
        venuesView.setBackgroundImage(ContextCompat.getDrawable(this, R.drawable.venues_display_default));
        // Content is 1024 by 850 dp converted to pixels, shown over a center-cropped default
        // background, with zoom capped at 2.5 times.
        venuesView.setContentSize(DensityUtil.dpToPx(this, 1024), DensityUtil.dpToPx(this, 850));
        venuesView.setMaxScale(2.5f);
        venuesView.setPlaceInfoProvider(placeInfoProvider);

        if(presenter != null) {
            // Loading starts with the parsed request. Results come back through the View contract
            // methods such as updateOperationAreaInfo and addVenuesMapCell.
            presenter.loadVenuesInfo(entryReqParam);
        }
        venuesView.setOnCompanionViewClickListener(new PlaceView.OnCompanionViewClickListener() {
            @Override
            public void onCompanionViewClick(MapCellView.ChildViewType type, View v, MapCellView selectedView) {
                // A tap always opens private chat, whatever the entry info says. Only
                // startChatConversation chooses between group and private chat.
                if(placeChatHelper != null && selectedView != null && selectedView.getData() != null) {
                    placeChatHelper.tryLaunchPrivateChat(VenuesActivity.this, selectedView, selectedView.getData(), venuesView);
                }
            }

            @Override
            public void onCompanionViewLongClick(MapCellView.ChildViewType type, View v, MapCellView parentView) {
                // The cell is taken from the pressed view's direct parent, not from the parentView
                // argument. Presses whose parent is not a MapCellView are ignored.
                if (!(v.getParent() instanceof MapCellView)) return;

                MapCellView mapCellView = (MapCellView) v.getParent();
                UserCompanionVO data = mapCellView.getData();
                if (data == null) return;

                String sessionId = null;
                // Both ids come from the chat info provider and are null when the helper or
                // provider is missing. The popup receives them even when they are null.
                String conversationId = placeChatHelper != null &&
                        placeChatHelper.getChatInfoProvider() != null
                        ? placeChatHelper.getChatInfoProvider().getConversationId() : null;
                sessionId = placeChatHelper != null
                        && placeChatHelper.getChatInfoProvider() != null
                        ? placeChatHelper.getChatInfoProvider().getSessionId() : null;
                boolean chatVisible = placeChatHelper != null && placeChatHelper.isChatAreaVisible();
                // Two cases are handled. With chat hidden and a companion whose type is not
                // NORMAL, the popup opens, and its action starts private chat with this cell. With
                // chat visible, on the header interactive view and with a conversation id, a
                // long-press bubble and a LONG_PRESS_HEAD event are posted. Every other
                // combination, such as a NORMAL user pressed while chat is hidden, does nothing.
                if (!chatVisible && !UserTypeEnum.NORMAL.equals(data.getUserType())) {
                    ChatCompanionLongPressPopup.show(VenuesActivity.this, mapCellView, data, conversationId, sessionId,
                            placeInfoProvider != null ? placeInfoProvider.getLocationType() : null,
                            placeInfoProvider != null ? placeInfoProvider.getLocationId() : null,
                            placeInfoProvider != null ? placeInfoProvider.getUserLocationId() : null, null,
                            () -> {
                                if (placeChatHelper != null && venuesView != null) {
                                    placeChatHelper.tryLaunchPrivateChat(VenuesActivity.this, mapCellView, data, venuesView);
                                }
                            });
                } else if (MapCellView.ChildViewType.HEADER_INTERACTIVE_VIEW.equals(type) &&
                        chatVisible && !TextUtils.isEmpty(conversationId)) {
                    ChatPlaceOperateEventResolver.post("show_long_press_bubble", null);
                    ChatDoInteractiveEventResolver.post(
                            ChatInteractiveType.LONG_PRESS_HEAD,
                            data.getCompanionUserId(),
                            conversationId,
                            false, 0);
                }
            }
        });
        // The story entry gets the cached location id, which is 0L before the venue detail
        // arrives.
        venuesView.setOnStoryContinueClickListener((companionView, companionStoryVO, companionContentVo) ->
                PlaceCompanionStoryHelper.openStoryEntry(
                        this,
                        companionContentVo,
                        placeInfoProvider != null ? placeInfoProvider.getLocationId() : null,
                        null));
        venuesView.setOnFocusAnimationListener(new ScalableContentView.OnFocusAnimationListener() {
            @Override
            public boolean onFocusInterceptStart() {
                // Returns true while the chat area is visible; venuesView's focus handling
                // receives this value.
                return placeChatHelper != null && placeChatHelper.isChatAreaVisible();
            }

            @Override
            public void onFocusAnimationStart(View v) {
                // Starting focus hides the chrome, then on a cell hides its head tags, swaps that
                // companion to its front body image and hides the other cells, in that order.
                hideOptAndFloat();
                if(v instanceof MapCellView) {
                    MapCellView selectedMapCell = (MapCellView)v;
                    selectedMapCell.hideCompanionHeadTagsForChat();
                    UserCompanionVO selectedData = selectedMapCell.getData();
                    if(selectedData != null && selectedData.getUserId() != null){
                        venuesView.switchMapCellToFrontBodyImage(selectedData.getUserId());
                    }
                    venuesView.hideOtherCompanionMapCells(selectedMapCell); //after calling `switchMapCellToFrontBodyImage`
                }

                // Dialog tasks are held while a companion is focused and chatting. The chat back
                // listener resumes them two seconds after leaving.
                placeOperationView.suspendDialogTaskQueue();
                TempExitManager.getInstance().hidePopView();
            }

            @Override
            public void onFocusAnimationEnd(View v) {
                // Once the zoom-in ends, the chat helper gets the cell's companion data and its
                // social invite result to show the chat area. A non-cell view is only logged.
                if(v instanceof MapCellView){
                    MapCellView selectedView = (MapCellView)v;
                    UserCompanionVO data = selectedView.getData();
                    InviteUserSocialVO socialInviteResult = selectedView.getSocialInviteResult();
                    if(placeChatHelper != null){
                        placeChatHelper.showChatAreaInCase(VenuesActivity.this, data, socialInviteResult);
                    }
                }
                else{
                    XLog.tag(TAG).e("onFocusAnimationEnd: current view is not a MapCellView");
                }
            }
        });
    }
    
    private void initFloatBar(Context context){
        // The float bar is created in code and placed at the top of the operation view, full width
        // with wrapped height. It needs flutterPageLauncher and placeOperationView to be set
        // already.
        floatBarView = new FloatBarView(context);
        floatBarView.setActivityResultLauncher(flutterPageLauncher);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        placeOperationView.addView(floatBarView, layoutParam);
    }

    private void initOperationArea() {
        placeOperationView.setPlaceInfoProvider(placeInfoProvider);
        placeOperationView.setPlaceUIStatusProvider(placeUIStatusProvider);
        placeOperationView.updateUI(PlaceTypeEnum.VENUES);
        // The dialog queue starts suspended. Only the welcome continue action or returning from
        // chat resumes it.
        placeOperationView.suspendDialogTaskQueue();
    }

    private void initSubLocationController() {
        // The controller gets the switch bar, the operation view, a Host adapter forwarding to
        // private methods of this activity, and the shared result launcher. Through the Host it
        // reads the current ids and visibility flags, and drives entry updates, cell re-rendering
        // and loading.
        subLocationController = new VenuesSubLocationController(
                this,
                spotSwitchBarView,
                placeOperationView,
                new VenuesSubLocationController.Host() {
                    @Override
                    public VenuesContract.Presenter getVenuesPresenter() {
                        // This is the venues presenter from venuesView; the page presenter is
                        // exposed separately by getVenuesPagePresenter.
                        return VenuesActivity.this.getVenuesPresenter();
                    }

                    @Override
                    public VenuesPageContract.Presenter getVenuesPagePresenter() {
                        return presenter;
                    }

                    @Override
                    public Long getCurrentLocationId() {
                        return VenuesActivity.this.getCurrentLocationId();
                    }

                    @Override
                    public Long getCurrentUserLocationId() {
                        return VenuesActivity.this.getCurrentUserLocationId();
                    }

                    @Override
                    public boolean isVenuesContentVisible() {
                        return VenuesActivity.this.isVenuesContentVisible();
                    }

                    @Override
                    public boolean isVenuesOverlayActive() {
                        return VenuesActivity.this.isVenuesOverlayActive();
                    }

                    @Override
                    public void clearSelectedCompanionState() {
                        VenuesActivity.this.clearSelectedCompanionState();
                    }

                    @Override
                    public void updateCurrentEntry(Long locationId, Long userLocationId) {
                        VenuesActivity.this.updateCurrentEntry(locationId, userLocationId);
                    }

                    @Override
                    public void renderVenueInfo(UserLocationInfoVO2 info) {
                        VenuesActivity.this.renderVenueInfo(info);
                    }

                    @Override
                    public void removeCompanionCells() {
                        VenuesActivity.this.removeCompanionCells();
                    }

                    @Override
                    public void renderCachedCompanionCells() {
                        VenuesActivity.this.renderCachedCompanionCells();
                    }

                    @Override
                    public void showLoading() {
                        VenuesActivity.this.showLoading();
                    }

                    @Override
                    public void hideLoading() {
                        VenuesActivity.this.hideLoading();
                    }
                },
                flutterPageLauncher
        );
    }

    private void initChatArea(){
        placeChatHelper = new PlaceChatHelper();
        if (venuesView != null) {
            venuesView.attachChatHelper(placeChatHelper);
        }
        // Everything is configured before init, which receives the private and group chat
        // containers; the place view provider is set only after init.
        placeChatHelper.setEntryInfo(fromSourceInfo);
        placeChatHelper.setMessageListUnderlyingView(venuesView);
        placeChatHelper.setPlaceInfoProvider(placeInfoProvider);
        placeChatHelper.setRecordOverlay(recordOverlay);
        placeChatHelper.setGiftAnimationView(giftAnimationView);
        placeChatHelper.setChatAreaActionListener(new PlaceChatBaseController.ChatAreaActionListener() {
            @Override
            public void onBack(Long userId, Long locationId) {
                // Leaving chat reverses the focus steps: the companion's default image is
                // restored, the view is unlocked, the chrome, other cells and tags are shown
                // again, and the dialog queue resumes 2000 ms later.
                venuesView.restoreMapCellDefaultImage(userId);
                venuesView.unlockAndReturn();
                showOptAndFloat();
                venuesView.showOtherCompanionMapCells();
                venuesView.showCompanionTagViews();
                placeOperationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        placeOperationView.resumeDialogTaskQueue();
                    }
                }, 2000);
            }
        });
        // Image message sends show the global loading dialog from start until success or error.
        placeChatHelper.setHandleImageMessageCallback(new ChatMessagesPresenter.HandleImageMessageCallback() {
            @Override
            public void onStart(String message) {
                showLoading();
            }

            @Override
            public void onSuccess(String imageUrl, String localPath) {
                hideLoading();
            }

            @Override
            public void onError(int errorCode, String errorMessage, String localPath) {
                hideLoading();
            }
        });
        placeChatHelper.init(this, chatArea, groupChatArea);
        placeChatHelper.setPlaceViewProvider(PlaceViewProvider.fixed(venuesView));
    }

    /**
     * GONE is used for chat focus, whereas the match-3 hide uses INVISIBLE. floatBarView and
     * placeOperationView are used without checks here, so this must only run after initFloatBar.
     */
    @Override   public void hideOptAndFloat(){
        floatBarView.hide(true);
        placeOperationView.optAreaVisibility(View.GONE);
        if (subLocationController != null) {
            subLocationController.hideSwitch(View.GONE);
        }
    }
    @Override   public void showOptAndFloat(){
        floatBarView.show(true);
        placeOperationView.optAreaVisibility(View.VISIBLE);
        if (subLocationController != null) {
            // Showing rebinds the switch through the controller, rather than only restoring its
            // visibility.
            subLocationController.bindSwitch();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The story helper and the match-3 launcher are told about the resume first, then the chat
        // helper. The app-prefer coordinator is notified only for self-created companion chats,
        // and the float bar's membership level is refreshed last.
        PlaceCompanionStoryHelper.onHostResumed(this);
        Match3Launcher.onHostResumed(this);
        if (placeChatHelper != null) {
            placeChatHelper.onActivityResumed();
        }
        if (isSelfCreatedCompanionChat()) {
            AppPreferCoordinator.onChatPageResumed(this, "chat_resume");
        }
        if(floatBarView != null){
            floatBarView.refreshMembershipLevel();
        }
    }

    @Override
    public void onMatch3WillOpen() {
        // The INVISIBLE hiding keeps the layout space while the match-3 overlay is up, including
        // the companion layer. The guard makes a second open call a no-op.
        if (match3OverlayActive) {
            return;
        }
        match3OverlayActive = true;
        if (placeOperationView != null) {
            placeOperationView.optAreaVisibility(View.INVISIBLE);
        }
        if (floatBarView != null) {
            floatBarView.hide(true);
        }
        if (subLocationController != null) {
            subLocationController.hideSwitch(View.INVISIBLE);
        }
        if (venuesView != null) {
            venuesView.setCompanionLayerVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMatch3DidClose() {
        // Undoes onMatch3WillOpen only if it took effect. The switch is rebound rather than merely
        // shown.
        if (!match3OverlayActive) {
            return;
        }
        match3OverlayActive = false;
        if (placeOperationView != null) {
            placeOperationView.optAreaVisibility(View.VISIBLE);
        }
        if (floatBarView != null) {
            floatBarView.show(true);
        }
        if (subLocationController != null) {
            subLocationController.bindSwitch();
        }
        if (venuesView != null) {
            venuesView.setCompanionLayerVisibility(View.VISIBLE);
        }
    }

    @Override    protected void onDestroy(){
        // The page presenter is detached first, then views, the chat helper, the resolver and the
        // controller are disposed. The app-prefer coordinator is notified even when onCreate
        // finished early, and super runs last.
        if(presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        if(venuesView != null)
            venuesView.dispose();
        if(floatBarView != null){
            floatBarView.destroy();
        }
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        if(placeChatHelper != null){
            placeChatHelper.dispose();
        }
        if(placeOperationView != null){
            placeOperationView.dispose();
        }
        if(notificationEventResolver != null){
            notificationEventResolver.unregister();
        }
        if (subLocationController != null) {
            subLocationController.dispose();
        }
        AppPreferCoordinator.onChatPageDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void updateOperationAreaInfo(UserLocationInfoVO2 venueInfo) {
        // Renders the venue, then refreshes related locations for its location id, or for null
        // when the venue info is null.
        renderVenueInfo(venueInfo);
        if (subLocationController != null) {
            subLocationController.refreshRelatedLocations(venueInfo == null ? null : venueInfo.getLocationId());
        }
    }

    private void renderVenueInfo(UserLocationInfoVO2 venueInfo) {
        if(placeOperationView != null){
            placeOperationView.updateOperationAreaInfo(this, venueInfo);
        }
    }

    private void clearSelectedCompanionState() {
        // Forgets the selected targets. After this, startChatConversation() does nothing and
        // getCompanionUserIds returns an empty list.
        chatUserIds = new ArrayList<>();
        if (entryReqParam != null) {
            entryReqParam.setCompanionUserIds(new ArrayList<>());
        }
    }

    /**
     * Points the activity at another location, resetting the type to UserCustomize and clearing
     * the companions. It also updates venuesView and the model's cached location parameter, whose
     * constructor takes userLocationId before locationId.
     */
    private void updateCurrentEntry(Long locationId, Long userLocationId) {
        if (entryReqParam == null) {
            entryReqParam = new UserEntryLocationReqVO();
        }
        entryReqParam.setLocationType(LocationTypeEnum.UserCustomize);
        entryReqParam.setLocationId(locationId);
        entryReqParam.setUserLocationId(userLocationId);
        entryReqParam.setCompanionUserIds(new ArrayList<>());

        if (venuesView != null) {
            venuesView.setPlaceInfo(userLocationId);
        }
        if (getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null) {
            getVenuesPresenter().getVenuesModel().updateCachedLocationParam(
                    new UserEntryLocationRepoVO(userLocationId, locationId, LocationTypeEnum.UserCustomize));
        }
    }

    private void removeCompanionCells() {
        if (venuesView != null) {
            venuesView.removeAllCompanionMapCells();
        }
    }

    /**
     * All cells are removed before the model's cached companion list is added, so a redraw never
     * stacks cells on top of old ones.
     */
    private void renderCachedCompanionCells() {
        if (venuesView == null || getVenuesPresenter() == null || getVenuesPresenter().getVenuesModel() == null) return;
        venuesView.removeAllCompanionMapCells();
        venuesView.addMapCell(getVenuesPresenter().getVenuesModel().getCachedCompanionList());
    }

    /**
     * Prefers the cached venue detail, then the request built from the intent or from
     * updateCurrentEntry, and returns null when neither exists, unlike the 0L returned by
     * placeInfoProvider.
     */
    private Long getCurrentLocationId() {
        if (getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null
                && getVenuesPresenter().getVenuesModel().getCachedVenuesDetail() != null) {
            return getVenuesPresenter().getVenuesModel().getCachedVenuesDetail().getLocationId();
        }
        return entryReqParam == null ? null : entryReqParam.getLocationId();
    }

    private Long getCurrentUserLocationId() {
        if (getVenuesPresenter() != null && getVenuesPresenter().getVenuesModel() != null
                && getVenuesPresenter().getVenuesModel().getCachedVenuesDetail() != null) {
            return getVenuesPresenter().getVenuesModel().getCachedVenuesDetail().getUserLocationId();
        }
        return entryReqParam == null ? null : entryReqParam.getUserLocationId();
    }

    private boolean isVenuesContentVisible() {
        return isVenuesShow;
    }

    private boolean isVenuesOverlayActive() {
        return match3OverlayActive;
    }

    /**
     * Adds cells without a null check, so venuesView must already be set by initVenues.
     */
    @Override   public void addVenuesMapCell(List<UserCompanionVO> companionList){
        venuesView.addMapCell(companionList);
    }

    @Override
    public PlaceOperationView getPlaceOperationView() {
        return placeOperationView;
    }

    private boolean isSelfCreatedCompanionChat() {
        // Returns false when there are no chat ids, no model, a null first id, or no companion for
        // that id. Boolean.TRUE.equals treats a null creator flag as false.
        if (chatUserIds == null || chatUserIds.isEmpty() || getVenuesPresenter() == null
                || getVenuesPresenter().getVenuesModel() == null) {
            return false;
        }
        Long firstUserId = chatUserIds.get(0);
        if (firstUserId == null) {
            return false;
        }
        UserCompanionVO userCompanionVO = getVenuesPresenter().getVenuesModel().getUserCompanionVO(firstUserId);
        return userCompanionVO != null && Boolean.TRUE.equals(userCompanionVO.getUserIsCreator());
    }

    @Override
    public void startChatConversation() {
        // Only the first chat id is used: with chatUserIds [9, 4], chat opens with companion 9,
        // using the helper's current entry info.
        if(chatUserIds != null && !chatUserIds.isEmpty()){
            Long userId = chatUserIds.get(0);
            FromSourceInfo entryFrom = placeChatHelper == null ? null : placeChatHelper.getEntryInfo();
            startChatConversation(userId, entryFrom);
        }
    }

    private void startChatConversation(Long userId, FromSourceInfo fromSource){
        if(venuesView == null || userId == null){
            return;
        }
        // The companion must already have a cell on the map; otherwise a toast is shown and the
        // attempt is logged.
        MapCellView mapCellView = venuesView.findCompanionMapCellByUserId(userId);
        if(mapCellView == null){
            EToast.showCustom(this, "The user is not valid to chat", Toast.LENGTH_SHORT);
            XLog.tag(TAG).d("startChatConversation: user is not valid to chat, userId=%s", String.valueOf(userId));
            return;
        }
        venuesView.moveTo(mapCellView, false);
        if(placeChatHelper != null){
            // The entry info is replaced even when fromSource is null, which then makes
            // tryLaunchChat choose private chat.
            placeChatHelper.setEntryInfo(fromSource);
        }
        tryLaunchChat(mapCellView);
    }

    private void tryLaunchChat(MapCellView selectedCell){
        if(placeChatHelper == null || selectedCell == null || selectedCell.getData() == null){
            return;
        }
        FromSourceInfo fromSourceInfo = placeChatHelper.getEntryInfo();
        // Group chat is chosen only when entry info exists and is not private; no entry info means
        // private chat.
        if(fromSourceInfo != null && !fromSourceInfo.isPrivateChat()){
            placeChatHelper.tryLaunchGroupChat(this, selectedCell, selectedCell.getData(), venuesView);
        } else {
            placeChatHelper.tryLaunchPrivateChat(this, selectedCell, selectedCell.getData(), venuesView);
        }
    }

    @Override   public void removeAllViews(){
        venuesView.removeAllCompanionMapCells();
    }
    @Override   public boolean isVenuesShow(){
            return isVenuesShow;
        }
    @Override   public void showWelcomeContent(String title, String description){
        // Posted to the UI thread so callers on other threads can use it; it is skipped once the
        // activity is destroyed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyed()) {
                    welcomeView.setTitle(title);
                    welcomeView.setDescription(description);
                    welcomeView.showContent();
                }
            }
        });
    }
    @Override public boolean isInTutorial() {
        return isTutorial;
    }

    @Override
    public void showTutorialCompleteDialog() {
        // Outside a tutorial entry this is a no-op.
        if(!isTutorial){
            return;
        }
        TutorialHelper.tutorialCompleteFlow(this, null, null);
    }
    
    @Override   public void showLoading(){
        if(loadingDialog != null)
            loadingDialog.show();
    } 
    @Override   public void hideLoading(){
        if(loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Classic activity results are forwarded to the chat helper; Flutter page results arrive
        // through flutterPageLauncher instead.
        if(placeChatHelper != null) placeChatHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are also handed to PermissionHelper after the default handling.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public VenuesContract.Presenter getVenuesPresenter() {
        // Null before initVenues runs, or when onCreate finished early, so callers throughout this
        // class check for it.
        if(venuesView != null) {
            return venuesView.getPresenter();
        }
        return null;
    }

    @Override
    public boolean tryTrackingCompanion(Long locationId, Long userLocationId,
                                    Long conversationId, List<Long> socialUserIds,
                                    Long companionUserId, boolean autoLaunchConversation,
                                    FromSourceInfo fromSourceInfo ) {
        // Accepts only a companion for the location shown now. The companion is chatted with right
        // away if it is already on the map; otherwise companions are reloaded and the map redrawn.
        if(placeInfoProvider == null || companionUserId == null) return false;
        // Compared against placeInfoProvider, which returns 0L until the venue detail is cached,
        // so a request for location 42 returns false until then.
        if(locationId == null || !locationId.equals(placeInfoProvider.getLocationId())){
            return false;
        }
        // The companion already has a cell: true is returned at once, and chat starts only if
        // autoLaunchConversation is set.
        if(placeUIStatusProvider != null && placeUIStatusProvider.isCompanionAlreadyExist(companionUserId)){
            if(autoLaunchConversation){
                startChatConversation(companionUserId, fromSourceInfo);
            }
            return true;
        }
        if(getVenuesPresenter() != null){
            showLoading();
            // The id query is the companion id alone when socialUserIds is null, for example 7
            // becomes "7". Otherwise it is the joined social ids, and the companion id is not
            // added to them.
            getVenuesPresenter().loadCompanions(placeInfoProvider.getUserLocationId(),
                    null, null,
                    socialUserIds == null ? String.valueOf(companionUserId) : CommonUtil.joinLongList(socialUserIds),
                    new DataCallback<List<UserCompanionVO>>() {
                        @Override
                        public void onSuccess(List<UserCompanionVO> data) {
                            hideLoading();
                            // The success path ignores the returned list and redraws from the
                            // model's cached companion list.
                            if(venuesView == null || getVenuesPresenter() == null ||
                                    getVenuesPresenter().getVenuesModel() == null) return;
                            venuesView.removeAllCompanionMapCells();
                            List<UserCompanionVO> cachedCompanionList =
                                    getVenuesPresenter().getVenuesModel().getCachedCompanionList();
                            venuesView.addMapCell(cachedCompanionList);
                            if(autoLaunchConversation){
                                // The chat starts 1000 ms later on the main thread, after the
                                // cells have been re-added, and fails with a toast if the
                                // companion's cell is still missing.
                                ThreadUtil.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startChatConversation(companionUserId, fromSourceInfo);
                                    }
                                }, 1000);
                            }
                        }

                        @Override
                        public void onError(int code, String errorMsg) {
                            hideLoading();
                            XLog.tag(TAG).e("tryLaunchPrivateChat: loadCompanions failed; %s", errorMsg);
                        }
                    });
        }
        // Returns true whenever the location matches and a companion id was given, even if the
        // load later fails or no venues presenter existed to start it.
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
        return getIdentifier();
    }

    @Override
    public PlaySceneProvider.PlaySceneInfo getPlayScene() {
        // Venues use the custom and main music scenes.
        return new PlaySceneProvider.PlaySceneInfo(MusicScene.CUSTOMIZE, MusicScene.MAIN);
    }

    @Override
    public Long getPlaceId() {
        // Taken from the request, so it is null for entries made by userLocationId only, and it
        // changes when updateCurrentEntry switches locations.
        return entryReqParam == null ? null : entryReqParam.getLocationId();
    }

    @Override
    public boolean manualStart() {
        return true;
    }

    @Override
    public float getPlayDelay() {
        return 1f;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public boolean canResumeMusic() {
        // While the chat area is visible, the chat music setting decides. Otherwise the cached
        // user's music flag decides, and no cached user means false.
        if(placeChatHelper != null && placeChatHelper.isChatAreaVisible()){
            return BusinessDataCacheManager.getInstance().isChatMusicOn();
        }
        return BusinessDataCacheManager.getInstance().getCachedUserInfo() != null &&
                BusinessDataCacheManager.getInstance().getCachedUserInfo().getMusic();
    }
}
