/*
 * Hosts the home-place screen. It builds the house view, top float bar, operation area, chat and
 * pet-interaction areas and a countdown overlay, and wires them together through two shared
 * anonymous providers (place info and UI status) that read live state from the house presenter and
 * chat helper at call time. The static launch methods pack entry parameters into Intent extras.
 * onCreate parses them, trying ARouter-injected fields first and then Intent extras, creates the
 * views in a fixed order, and resolves the entry house id before loading data; that resolution may
 * need a network lookup by companion user id. View-contract callbacks such as switchEntryRoom then
 * drive room selection and one-shot follow-ups like baby naming and carrying a pet home.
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
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.PetNewNamingShowEventResolver;
import ai.enjoy.business.event.PlaceCountdownEventResolver;
import ai.enjoy.business.event.PlaceNotificationEventResolver;
import ai.enjoy.business.game.Match3Launcher;
import ai.enjoy.business.guide.tutorial.TutorialHelper;
import ai.enjoy.business.home.carrypet.CarryPetAndroidHost;
import ai.enjoy.business.home.carrypet.CarryPetFeature;
import ai.enjoy.business.home.floatbar.FloatBarView;
import ai.enjoy.business.home.homeplace.HouseContract;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.home.homeplace.RoomViewAdapter;
import ai.enjoy.business.home.homeplace.decoration.DecorationOptView;
import ai.enjoy.business.home.homeplace.pet.PlacePetHelper;
import ai.enjoy.business.home.homeplace.pet.widgets.PetInteractView;
import ai.enjoy.business.home.homeplace.room.RoomTabData;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.place.PlaceCompanionStoryHelper;
import ai.enjoy.business.ugc.place.PlaceOperationView;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.place.PlaceViewProvider;
import ai.enjoy.business.ugc.place.music.MusicScene;
import ai.enjoy.business.ugc.place.music.PlaySceneProvider;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.location.HouseDetailVO;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.net.api.user.UserBasicInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.presenters.PlaceUIStatusProvider;
import ai.enjoy.pages.presenters.homeplace.HomePlacePageContract;
import ai.enjoy.pages.presenters.homeplace.HomePlacePagePresenter;
import ai.enjoy.pages.route.RouteConfig;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.countdown.CountdownContainer;
import ai.enjoy.widgets.giftanim.GiftAnimationView;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elvishew.xlog.XLog;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 首页场景 Activity
 */
public class HomePlaceActivity extends BaseActivity implements HomePlacePageContract.View, Match3Launcher.Match3UiHost, IChatLauncher {
    // 日志标识
    private final static String TAG = "HomePlaceActivity";

    // Intent参数键名常量
    public static final String INTENT_PARAM_KEY_USER_LOCATION_ID = "userLocationId";  // 住宿/位置ID
    /**
     * Read by parseIntent with LocationTypeEnum.valueOf, where a missing or unknown name falls
     * back to MyHome. None of the launch methods in this class write this key.
     */
    public static final String INTENT_PARAM_KEY_LOCATION_TYPE = "locationType";       // 位置类型（MyHome等）
    public static final String INTENT_PARAM_KEY_COMPANION_USER_IDS = "companionUserIds";  // 同行用户ID列表
    public static final String INTENT_PARAM_KEY_CHAT_USER_IDS = "chatUserIds";        // 聊天用户ID列表
    /**
     * Only the Flutter launch path writes this key. parseIntent keeps it only when positive, and a
     * positive value with no location id makes onCreate look up that user's house before loading.
     */
    public static final String INTENT_PARAM_KEY_COMPANION_USER_ID = "companionId";    // companion user id（用于解析其住宿）
    /**
     * Stored as a long. parseIntent defaults it to -1, and switchEntryRoom switches only for
     * values above zero, so the 0L written by the short launch overload means no switch.
     */
    public static final String INTENT_PARAM_KEY_ROOM_ID = "roomId";                   // 房间ID
    /**
     * parseIntent turns non-positive values into null. A non-null pet id makes the first focused
     * pet open its outfit sheet.
     */
    public static final String INTENT_PARAM_KEY_PET_ID = "petId";                     // 宠物ID
    /**
     * Only appears in the Flutter route data. The Flutter launch folds it into a FromSourceInfo
     * stored under the fromVisit key, and parseIntent never reads this key directly.
     */
    public static final String INTENT_PARAM_KEY_COMPANION_TYPE = "companionType";     // 陪伴类型（CompanionTypeEnum 名称字符串，在 Java 侧封装为 FromSourceInfo）
    /**
     * Read back with getSerializableExtra. Anything that is not a FromSourceInfo, including null,
     * leaves fromSourceInfo null.
     */
    public static final String INTENT_PARAM_KEY_FROM_VISIT = "fromVisit";             // 来源信息（FromSourceInfo）
    /**
     * Baby 接回家后待命名宠物的 JSON 字符串。
     */
    public static final String INTENT_PARAM_KEY_PENDING_BABY_NAMING_PET_JSON = "pendingBabyNamingPetJson";

    // 布局与视图：容器 + 主花园描述 + 加载
    private RelativeLayout chatArea;             // 私聊区域容器
    private RelativeLayout groupChatArea;        // 群聊区域容器
    private RelativeLayout babyChatArea;         // Baby 私聊区域容器
    private FloatBarView floatBarView;           // 顶部浮动bar
    private PlaceOperationView placeOperationView;
    private PetInteractView petInteractView;     // 宠物交互区域
    private HouseView houseView;                 // 花园与房间承载视图
    private GlobalLoadingDialog loadingDialog;
    private GiftAnimationView giftAnimationView; // 礼物动画视图

    /**
     * Created and attached in initView, then detached and nulled in onDestroy.
     * continueAfterEntryResolved checks for null, so a house lookup finishing after destruction
     * does not start loading.
     */
    private HomePlacePageContract.Presenter presenter;

    /**
     * Cleared by the delayed outfit-sheet runnable in onFocusAnimationEnd, so the outfit sheet
     * opens for the first focused pet only.
     */
    private Long petId;                          // 入场指定的宠物ID

    // CountdownContainer 相关
    private CountdownContainer countdownContainer;   // 倒计时容器
    private PlaceCountdownEventResolver countdownEventResolver;  // 倒计时事件注册器
    private PlaceNotificationEventResolver notificationEventResolver; // 通知事件注册器
    private FromSourceInfo fromSourceInfo;       // 来源信息（从进入参数获取）
    private List<Long> chatUserIds;              // 跟哪些 Companion 聊天（从进入参数获取）
    private PlaceChatHelper placeChatHelper;     // 聊天领域协调器
    private PlacePetHelper placePetHelper;       // 宠物交互领域协调器
    /**
     * Handed to carryPetFeature.backHomeIfNeeded each time switchEntryRoom runs.
     */
    private final HomePlaceCarryPetAdapter carryPetAdapter = new HomePlaceCarryPetAdapter();
    private CarryPetFeature carryPetFeature;
    private ChatVoiceRecordView recordOverlay;   // 语音录制悬浮层

    // DecorationOptView 装修操作视图
    private DecorationOptView decorationOptView; // 装修操作区域

    // 访问/页面入参
    String userLocationId;                       // 来自ARouter的用户住宿位置ID（框架自动注入）
    /**
     * Holds the entry location for the whole page. It is set by parseARouteParams or parseIntent
     * and may be filled in later by resolveEntryUserLocationIdAndContinue. It then goes to
     * presenter.loadHomeInfo and is read by the Match3 auto-launch, baby naming, getPlayScene and
     * the companion-list getter of the info provider.
     */
    private UserEntryLocationReqVO entryReqParam; // 页面入参对象（含位置、同行用户等）
    private Long entryRoomId;                    // 入场房间ID
    /**
     * Also read by resolveOtherHomeOwnerUserType to mark the visited home's owner as a companion.
     */
    private Long routeCompanionUserId;           // flutter 传来的陪伴用户ID（用于查找其住宿）
    String playGame;                             // 是否自动进入三消（ARouter注入）
    /**
     * One-shot flag: tryAutoLaunchMatch3 clears it before scheduling the launch, so Match3
     * auto-opens at most once per activity instance.
     */
    private boolean shouldAutoPlayGame;          // 页面入场后是否自动拉起三消
    private HouseInfoProvider placeInfoProvider;
    private PlaceUIStatusProvider placeUIStatusProvider;
    /**
     * Consumed and set to null by schedulePendingBabyNaming, which runs from switchEntryRoom.
     */
    private PetVO pendingBabyNamingPet;          // Baby 接回家后待命名的宠物（houseView 就绪后再触发展示）
    /**
     * Guard shared by onMatch3WillOpen and onMatch3DidClose, so repeated open or close notices
     * hide or restore the UI only once.
     */
    private boolean match3OverlayActive = false; // 三消覆盖层是否打开
    /**
     * Set by the tutorial-complete callback. onResume checks and clears it, starting the guide
     * adopt flow on the first resume afterwards.
     */
    private boolean isLaunchingGuideOneTimeOffer = false;


    /**
     * Registered in onCreate before the float bar is built, because initFloatBar hands it to
     * FloatBarView. The Activity Result API requires registration before the activity reaches the
     * started state.
     */
    private ActivityResultLauncher<Intent> flutterPageLauncher;


    /**
     * 启动方法1, 通过经典Activity方法启动
     * @param context 上下文
     * @param userLocationId 用户住宿位置ID
     * @param companionUserIds 协同用户ID列表
     * @param chatUserIds 聊天用户ID列表
     * @param tranSharedView 共享元素转场视图，为空时不使用转场动画
     */
    public static void launch(Activity context, Long userLocationId, List<Long> companionUserIds, List<Long> chatUserIds, View tranSharedView) {
        // Delegates with roomId 0L and a null pet and source. The 0 room id reaches the extras but
        // fails the positive check in switchEntryRoom, so the page opens on its default room.
        launch(context, userLocationId, 0L, null, companionUserIds, chatUserIds, null, tranSharedView);
    }

    /**
     * Used after a baby pet is brought home. The pet is serialized to JSON with Gson under the
     * pending-naming key, and parseIntent restores it so the naming prompt can be posted after
     * switchEntryRoom. The context is only null-checked; the start goes through
     * startActivitySingleInstance with the extras alone.
     */
    public static void launchAfterBabyBringHome(Activity context, long userLocationId, Long roomId, PetVO pet) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HomePlaceActivity.class);
        intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, userLocationId);
        // A null or non-positive room id is left out, so parseIntent sees its -1 default and no
        // room switch happens.
        if (roomId != null && roomId > 0) {
            intent.putExtra(INTENT_PARAM_KEY_ROOM_ID, roomId);
        }
        if (pet != null) {
            intent.putExtra(INTENT_PARAM_KEY_PENDING_BABY_NAMING_PET_JSON, new com.google.gson.Gson().toJson(pet));
        }
        ActivityLifecycleManager.getInstance().startActivitySingleInstance(
                HomePlaceActivity.class,
                RouteConfig.chatPlaceActivityClasses,
                intent.getExtras()
        );
    }

    /**
     * Packs location, room, pet, source and the two user id lists into an Intent. With no shared
     * view it starts through startActivitySingleInstance; with one, it starts through a scene
     * transition from the calling activity.
     */
    public static void launch(Activity context, Long userLocationId, Long roomId, Long petId, List<Long> companionUserIds, List<Long> chatUserIds, FromSourceInfo fromVisit, View tranSharedView) {
        Intent intent = new Intent(context, HomePlaceActivity.class);
        if (userLocationId != null) {
            // This literal equals INTENT_PARAM_KEY_USER_LOCATION_ID, the key parseIntent reads.
            intent.putExtra("userLocationId", userLocationId);
        }

        // 入场可指定房间/宠物
        if(roomId != null) {
            intent.putExtra(INTENT_PARAM_KEY_ROOM_ID, roomId);
        }
        if(petId != null) {
            intent.putExtra(INTENT_PARAM_KEY_PET_ID, petId);
        }

        // Written even when null. parseIntent's instanceof check turns an absent or null value
        // into a null fromSourceInfo.
        intent.putExtra(INTENT_PARAM_KEY_FROM_VISIT, fromVisit);

        if (companionUserIds != null && !companionUserIds.isEmpty()) {
            // Lists are flattened to primitive long arrays because parseIntent reads them with
            // getLongArrayExtra. Empty lists are skipped, and parseIntent reads a missing array
            // back as an empty list.
            intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS, companionUserIds.stream().mapToLong(Long::longValue).toArray());
        }

        if (chatUserIds != null && !chatUserIds.isEmpty()) {
            intent.putExtra(INTENT_PARAM_KEY_CHAT_USER_IDS, chatUserIds.stream().mapToLong(Long::longValue).toArray());
        }

        // Without a shared view only the extras are forwarded, so the caller's context plays no
        // part here. startActivitySingleInstance receives the chat-place activity classes listed
        // in RouteConfig.
        if (tranSharedView == null) {
            ActivityLifecycleManager.getInstance().startActivitySingleInstance(HomePlaceActivity.class, RouteConfig.chatPlaceActivityClasses, intent.getExtras());

        } else {
            // The shared element is matched by the transition name taken from the string resource,
            // so the destination layout needs a view with the same transition name. onCreate
            // requests FEATURE_CONTENT_TRANSITIONS for this path.
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context,
                    tranSharedView,
                    context.getString(R.string.transition_view_name_homepage) /*要共享的元素*/
            );
            safedk_ActivityCompat_startActivity_4450f51bccbf2c71b6a91ac1db15407d(context, intent, optionsCompat.toBundle());
        }
    }

    /**
     * Entry point for Flutter routes. Values arrive inside the "data" map, and numbers may be
     * boxed as Integer or Long, so each field accepts both and drops any other type. Any exception
     * is logged and nothing is started; this includes a missing data map or a value that is not a
     * map.
     */
    public static void launch(Activity context, FlutterBoostRouteOptions arguments) {
        if (arguments == null || arguments.arguments() == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, HomePlaceActivity.class);
            // flutter发过来的参数位于 "data" 字段
            Map<String, Object> data = (Map<String, Object>) arguments.arguments().get("data");
            
            // 支持Integer和Long类型的userLocationId
            Object userLocationIdObj = data.get(INTENT_PARAM_KEY_USER_LOCATION_ID);
            // Example: {"userLocationId": 12} arriving as Integer 12 is stored as long 12L, while
            // the String "12" matches neither branch and is dropped.
            if (userLocationIdObj instanceof Integer) {
                intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, ((Integer) userLocationIdObj).longValue());
            } else if (userLocationIdObj instanceof Long) {
                intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, (Long) userLocationIdObj);
            }

            Object companionIdObj = data.get(INTENT_PARAM_KEY_COMPANION_USER_ID);
            Long companionUserId = null;
            if (companionIdObj instanceof Integer) {
                companionUserId = ((Integer) companionIdObj).longValue();
                // The value is also kept in a local, because resolveFromSourceUserId falls back to
                // it when no chat user ids are given.
                intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_ID, companionUserId);
            } else if (companionIdObj instanceof Long) {
                companionUserId = (Long) companionIdObj;
                intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_ID, companionUserId);
            }
            
            // 支持roomId参数
            Object roomIdObj = data.get(INTENT_PARAM_KEY_ROOM_ID);
            if (roomIdObj instanceof Integer) {
                intent.putExtra(INTENT_PARAM_KEY_ROOM_ID, ((Integer) roomIdObj).longValue());
            } else if (roomIdObj instanceof Long) {
                intent.putExtra(INTENT_PARAM_KEY_ROOM_ID, (Long) roomIdObj);
            }
            
            // 支持petId参数
            Object petIdObj = data.get(INTENT_PARAM_KEY_PET_ID);
            if (petIdObj instanceof Integer) {
                intent.putExtra(INTENT_PARAM_KEY_PET_ID, ((Integer) petIdObj).longValue());
            } else if (petIdObj instanceof Long) {
                intent.putExtra(INTENT_PARAM_KEY_PET_ID, (Long) petIdObj);
            }
            
            // 支持List<Integer>或List<Long>类型
            Object companionUserIdsObj = data.get(INTENT_PARAM_KEY_COMPANION_USER_IDS);
            // Example: [3, 5L, "x"] becomes [3, 5]. Unlike the chat ids, this array is written
            // even when the result is empty.
            if (companionUserIdsObj instanceof List) {
                List<Long> userIds = new ArrayList<>();
                for (Object obj : (List<?>) companionUserIdsObj) {
                    if (obj instanceof Integer) {
                        userIds.add(((Integer) obj).longValue());
                    } else if (obj instanceof Long) {
                        userIds.add((Long) obj);
                    }
                }
                intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS, userIds.stream().mapToLong(Long::longValue).toArray());
            }
            
            // 支持chatUserIds参数
            List<Long> chatUserIds = new ArrayList<>();
            // The chatUserIds list above is created unconditionally, so resolveFromSourceUserId
            // always receives a non-null list. It reaches the extras only when at least one id
            // survives.
            Object chatUserIdsObj = data.get(INTENT_PARAM_KEY_CHAT_USER_IDS);
            if (chatUserIdsObj instanceof List) {
                for (Object obj : (List<?>) chatUserIdsObj) {
                    if (obj instanceof Integer) {
                        chatUserIds.add(((Integer) obj).longValue());
                    } else if (obj instanceof Long) {
                        chatUserIds.add((Long) obj);
                    }
                }
                if (!chatUserIds.isEmpty()) {
                    intent.putExtra(INTENT_PARAM_KEY_CHAT_USER_IDS, chatUserIds.stream().mapToLong(Long::longValue).toArray());
                }
            }
            
            // 构建入场 fromSourceInfo
            FromSourceInfo fromSourceInfo = buildFromSourceInfo(
                resolveFromSourceUserId(chatUserIds, companionUserId),
                data.get(INTENT_PARAM_KEY_COMPANION_TYPE)
            );
            // Source info exists only when both a user id and a valid companion type name were
            // found; otherwise the fromVisit key is left unset.
            if (fromSourceInfo != null) {
                intent.putExtra(INTENT_PARAM_KEY_FROM_VISIT, fromSourceInfo);
            }

            ActivityLifecycleManager.getInstance().startActivitySingleInstance(HomePlaceActivity.class, RouteConfig.chatPlaceActivityClasses, intent.getExtras());

        } catch (Exception e) {
            XLog.tag(TAG).e("launch: ", e);
        }

    }

    /**
     * The first chat user id wins over companionId. Example: chatUserIds [42, 7] with companionId
     * 9 returns 42. An empty list with companionId 9 returns 9, and both absent returns null.
     */
    private static Long resolveFromSourceUserId(List<Long> chatUserIds, Long companionUserId) {
        if (chatUserIds != null && !chatUserIds.isEmpty()) {
            return chatUserIds.get(0);
        }
        return companionUserId;
    }

    /**
     * Returns null for a null user id, a non-string or empty type, or a name that
     * CompanionTypeEnum.valueOf rejects (logged as a warning). Otherwise it returns a NORMAL
     * source with the third constructor flag true and the parsed companion type set.
     */
    private static FromSourceInfo buildFromSourceInfo(Long companionUserId, Object companionTypeObj) {
        if (companionUserId == null || !(companionTypeObj instanceof String)) {
            return null;
        }
        String companionTypeRawValue = (String) companionTypeObj;
        if (TextUtils.isEmpty(companionTypeRawValue)) {
            return null;
        }

        FromSourceInfo fromSourceInfo = new FromSourceInfo(companionUserId, FromSourceInfo.SourceType.NORMAL, true);
        try {
            fromSourceInfo.setCompanionTypeEnum(CompanionTypeEnum.valueOf(companionTypeRawValue));
            return fromSourceInfo;
        } catch (Exception ignored) {
            XLog.tag(TAG).w("buildFromSourceInfo: invalid companionType=%s", companionTypeRawValue);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call precedes
        // setContentView. It enables the scene transition used by the shared-view launch.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        // 解析参数：优先 ARouter 注入，其次 Intent；失败直接结束
        if (!(parseARouteParams() || parseIntent())) {
            // Reached only when both parsers fail. Because of the short-circuit, a usable ARouter
            // userLocationId means parseIntent never runs, and the room, pet, chat-user, source
            // and pending-baby fields keep their defaults. Finishing here happens before any view
            // or helper exists.
            finish();
            return;
        }

        // 页面内容 + 视图与数据初始化
        setContentView(R.layout.activity_home_place);
        // Order matters. initView creates the presenter and finds the views. Both providers must
        // exist before initHouseView hands them on. The result launcher must exist before
        // initFloatBar passes it to the float bar. The chat and pet helpers read the
        // fromSourceInfo parsed above.
        initView();
        initInfoProvider();
        initHouseView();  // 初始化HouseView
        initFlutterPageLauncher();

        // 顶部浮动栏 / 底部操作区 / 聊天区 / 宠物交互区 / 倒计时容器
        initFloatBar(this);
        initOperationArea();
        initChatArea();
        initPetInteractArea();
        initCountdownContainer();  // 初始化倒计时容器

        // 解析入口住宿 ID；必要时通过好友住宿接口补全，再继续后续初始化
        resolveEntryUserLocationIdAndContinue();

        // 拦截系统返回，不做任何处理
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // An enabled callback with an empty body consumes every system back press, so back
            // never leaves this page through the dispatcher.
            @Override
            public void handleOnBackPressed() {

            }
        });
        // Called after parsing, so getPlayScene can read entryReqParam when it builds the music
        // scene.
        notifyPlaySceneReady(); // 通知PlaySceneProvider
    }

    private void initFlutterPageLauncher() {
        // Each Flutter page result is passed to the float bar. A result whose PAGE_NAME is the
        // family page also refreshes the operation area's family red dot, and a null result skips
        // the page-name check.
        flutterPageLauncher = registerForActivityResult(
                new StartFlutterPageForResult(),
                resultData -> {
                    XLog.tag(TAG).d("StartFlutterPageForResult: %s", resultData);
                    if (floatBarView != null) {
                        floatBarView.onFlutterActivityResult(resultData);
                    }
                    Object pageName = resultData == null ? null : resultData.get("PAGE_NAME");
                    if ("/flutter/my-family".equals(pageName) && placeOperationView != null) {
                        placeOperationView.refreshFamilyRedPointIfVisible();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlaceCompanionStoryHelper.onHostResumed(this);
        Match3Launcher.onHostResumed(this);
        if (placeOperationView != null) {
            // Clearing the flag first makes the guide adopt flow start on one resume only. The
            // family red dot and the selected room's rare-reward states are refreshed on every
            // resume.
            if (isLaunchingGuideOneTimeOffer) {
                isLaunchingGuideOneTimeOffer = false;
                placeOperationView.startGuideAdoptFlow(null);
            }
            placeOperationView.refreshFamilyRedPointIfVisible();
        }
        if (placeChatHelper != null) {
            placeChatHelper.onActivityResumed();
        }
        if (houseView != null) {
            houseView.refreshSelectedRoomRareRewardStates();
        }
    }

    @Override
    public void onMatch3WillOpen() {
        // Returns early when already open, so a second open notice does not hide views again.
        // INVISIBLE rather than GONE keeps their layout space, so restoring them does not shift
        // the scene.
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
        if (countdownContainer != null) {
            countdownContainer.setVisibility(View.INVISIBLE);
        }
        // The companion layer and the room tab bar are touched only when a room is selected;
        // without one they stay as they were.
        if (houseView != null && houseView.getSelectedRoomView() != null) {
            houseView.getSelectedRoomView().setCompanionLayerVisibility(View.INVISIBLE);
            houseView.roomTabBarVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMatch3DidClose() {
        // Mirrors onMatch3WillOpen: it does nothing unless an open was recorded, then makes each
        // hidden part visible again.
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
        if (countdownContainer != null) {
            countdownContainer.setVisibility(View.VISIBLE);
        }
        if (houseView != null && houseView.getSelectedRoomView() != null) {
            houseView.getSelectedRoomView().setCompanionLayerVisibility(View.VISIBLE);
            houseView.roomTabBarVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and nulled first, so continueAfterEntryResolved does nothing
        // if a house lookup returns during or after teardown. Each part is released only when its
        // field was set, which matters when onCreate finished early.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // 释放 HouseView
        if (houseView != null) {
            houseView.dispose();
        }
        // 释放顶部浮层
        if (floatBarView != null) {
            floatBarView.destroy();
        }
        // 释放聊天资源
        if (placeChatHelper != null) {
            placeChatHelper.dispose();
        }
        if (petInteractView != null) {
            petInteractView.dispose();
        }
        if (placePetHelper != null) {
            placePetHelper.dispose();
        }
        // 释放 CountdownContainer 相关
        if (countdownContainer != null) {
            // The countdowns are cleared and the resolver unregistered, so countdown events posted
            // later no longer reach this container.
            countdownContainer.clearAllCountdowns();
        }
        if (countdownEventResolver != null) {
            countdownEventResolver.unregister();
        }
        // 释放 PlaceOperationView
        if (placeOperationView != null) {
            placeOperationView.dispose();
        }
        // 释放 PlaceNotificationEventResolver
        if (notificationEventResolver != null) {
            notificationEventResolver.unregister();
        }
        // 释放 DecorationOptView 资源
        if (decorationOptView != null) {
            decorationOptView.dispose();
        }
        super.onDestroy();
    }

    /**
     * 初始化DecorationOptView
     * 装修操作区域，根据装修模式切换操作区与浮动栏的显隐
     * 将DecorationOptView动态添加到HouseView的同一个父容器中
     */
    private void initDecorationOptView() {
        // 将DecorationOptView动态添加到HouseView的父容器
        if (houseView != null) {
            // The options view is added as a full-size sibling of the house view in the same
            // parent. Without a parent nothing is created and decorationOptView stays null, which
            // onDestroy tolerates.
            ViewGroup parentGroup = (ViewGroup) houseView.getParent();
            if (parentGroup != null) {
                  decorationOptView = new DecorationOptView(this);
                
                // 添加到父容器，使用match_parent铺满
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                );
                parentGroup.addView(decorationOptView, layoutParams);
                
                // 初始化DecorationOptView
                decorationOptView.init(houseView, this);
                
                // 设置HouseInfoProvider到Presenter
                if (decorationOptView.getPresenter() != null) {
                    // The decoration presenter receives the shared place info provider, so it
                    // reads location and room ids from the same place as the rest of the page.
                    decorationOptView.getPresenter().setHouseInfoProvider(placeInfoProvider);
                }
                // 设置DecorationOptView到HouseView
                houseView.setDecorationOptView(decorationOptView);
                
                // 设置装饰模式UI显隐监听
                decorationOptView.setOnDecorationModeUiListener(isDecorMode -> {
                    // Entering decoration mode hides the float bar and operation area and pauses
                    // the operation view's dialog task queue, so queued dialogs wait during
                    // decoration. Leaving the mode restores both.
                    if (isDecorMode) {
                        hideOptAndFloat();
                        placeOperationView.suspendDialogTaskQueue();
                    } else {
                        showOptAndFloat();
                        placeOperationView.resumeDialogTaskQueue();
                    }
                });
            }
        }
    }

    /**
     * 初始化通知接收器
     * 使用 PlaceNotificationEventResolver 统一处理通知事件
     */
    private void initNotificationReceiver() {
        // Without a house presenter no resolver is created, so notificationEventResolver stays
        // null and onDestroy skips the unregister.
        if (getHousePresenter() == null) {
            return;
        }
        
        notificationEventResolver = new PlaceNotificationEventResolver(
                this,
                houseView,
                getHousePresenter().getHouseModel(),
                placeInfoProvider
        );
        // The resolver is registered for NotificationContent events and is given the house view,
        // house model and place info provider to act on.
        notificationEventResolver.register(NotificationContent.class);
    }

    /**
     * 解析入参 Intent
     * 容错原则：未传住宿ID且无 companionId 时，使用主空间ID
     * @return 是否成功
     */
    private boolean parseIntent() {
        if (getIntent() == null) {
            EToast.show(this, "params is null", Toast.LENGTH_SHORT);
            return false;
        }

        // 解析房间/宠物入参
        entryRoomId = getIntent().getLongExtra(INTENT_PARAM_KEY_ROOM_ID, -1L);

        // The entry room stays at -1 when absent, and only positive values trigger a switch in
        // switchEntryRoom. Non-positive pet ids are normalized to null, the value that
        // initHouseView and the focus handler treat as no pet.
        petId = getIntent().getLongExtra(INTENT_PARAM_KEY_PET_ID, -1L);
        if (petId <= 0) {
            petId = null;
        }

        entryReqParam = new UserEntryLocationReqVO();

        // 用 companionId 表示陪伴者 userId，用于解析其住宿
        long routeCompanionUserIdExtra = getIntent().getLongExtra(INTENT_PARAM_KEY_COMPANION_USER_ID, -1L);
        // Non-positive companion ids are treated as absent.
        routeCompanionUserId = routeCompanionUserIdExtra > 0 ? routeCompanionUserIdExtra : null;

        // 住宿ID：未传且无 companionId 时回退到主空间；仅有 companionId 时，稍后经 houseDetailByUserId 解析其住宿
        long userLocationIdExtra = getIntent().getLongExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, -1);
        // Traced cases: with no location and no companion, the main house id is used. With no
        // location and companion 9, the location stays unset for a later lookup of user 9's house.
        // A given location is used as is. Parsing fails only when there is no location, no
        // companion, and the main house id is itself -1.
        if (userLocationIdExtra == -1 && routeCompanionUserId == null) {
            userLocationIdExtra = BusinessDataCacheManager.getInstance().getMainHouseId();
        }
        if (userLocationIdExtra != -1) {
            entryReqParam.setUserLocationId(userLocationIdExtra);
        } else if (routeCompanionUserId == null) {
            EToast.show(this, "userLocationId is null", Toast.LENGTH_SHORT);
            return false;
        }

        // 位置类型
        String locationTypeStr = getIntent().getStringExtra(INTENT_PARAM_KEY_LOCATION_TYPE);
        // valueOf(null) throws NullPointerException and an unknown name throws
        // IllegalArgumentException; both fall back to MyHome.
        try {
            entryReqParam.setLocationType(LocationTypeEnum.valueOf(locationTypeStr));
        } catch (Exception ignored) {
            entryReqParam.setLocationType(LocationTypeEnum.MyHome);
        }

        // 同行用户
        long[] companionUserIdsArray = getIntent().getLongArrayExtra(INTENT_PARAM_KEY_COMPANION_USER_IDS);
        // A missing or empty array leaves this empty list, so entryReqParam always carries a
        // non-null companion list on this path.
        List<Long> companionUserIds = new ArrayList<>();
        if (companionUserIdsArray != null && companionUserIdsArray.length > 0) {
            companionUserIds = Arrays.stream(companionUserIdsArray).boxed().collect(Collectors.toList());
        }
        entryReqParam.setCompanionUserIds(companionUserIds);

        // 来源信息 fromSourceInfo
        Serializable fromVisit = getIntent().getSerializableExtra(INTENT_PARAM_KEY_FROM_VISIT);
        if (fromVisit instanceof FromSourceInfo) {
            fromSourceInfo = (FromSourceInfo) fromVisit;
        }

        long[] chatUserIdsArray = getIntent().getLongArrayExtra(INTENT_PARAM_KEY_CHAT_USER_IDS);
        chatUserIds = new ArrayList<>();
        if (chatUserIdsArray != null && chatUserIdsArray.length > 0) {
            chatUserIds = Arrays.stream(chatUserIdsArray).boxed().collect(Collectors.toList());
        }

        // Accepts either a boolean extra or a string extra. The string counts as true only for
        // "true" in any letter case, and a missing string gives false.
        shouldAutoPlayGame = getIntent().getBooleanExtra("playGame", false);
        if (!shouldAutoPlayGame) {
            String playGameExtra = getIntent().getStringExtra("playGame");
            shouldAutoPlayGame = Boolean.parseBoolean(playGameExtra);
        }
        String pendingPetJson = getIntent().getStringExtra(INTENT_PARAM_KEY_PENDING_BABY_NAMING_PET_JSON);
        // Malformed JSON is logged and leaves pendingBabyNamingPet null, so no naming prompt is
        // shown.
        if (!TextUtils.isEmpty(pendingPetJson)) {
            try {
                pendingBabyNamingPet = new com.google.gson.Gson().fromJson(
                        pendingPetJson,
                        PetVO.class
                );
            } catch (Exception e) {
                XLog.tag(TAG).e("parse pending baby naming pet: ", e);
            }
        }

        return true;
    }

    /**
     * 兼容 ARouter 传递的入参
     * @return 是否成功
     */
    private boolean parseARouteParams() {
        // ARouter字段注入
        ARouter.getInstance().inject(this);
        // Runs after ARouter.inject has filled the injected fields. An empty userLocationId sends
        // onCreate on to parseIntent.
        if (TextUtils.isEmpty(userLocationId)) {
            XLog.tag(TAG).d("parseARouteParams: no ARouter userLocationId, using Intent extras");
            return false;
        }
        // On this path the location type is fixed to MyHome and no companion or chat ids are set.
        // A non-numeric id throws NumberFormatException, which is logged. onCreate then falls back
        // to parseIntent, which replaces entryReqParam with a fresh object.
        if (entryReqParam == null) {
            entryReqParam = new UserEntryLocationReqVO();
        }
        try {
            entryReqParam.setUserLocationId(Long.parseLong(userLocationId));
            entryReqParam.setLocationType(LocationTypeEnum.MyHome);
            shouldAutoPlayGame = Boolean.parseBoolean(playGame);
        } catch (Exception e) {
            XLog.tag(TAG).e("parseARouteParams: ", e);
            return false;
        }
        return true;
    }

    private void tryAutoLaunchMatch3() {
        if (!shouldAutoPlayGame) {
            return;
        }
        shouldAutoPlayGame = false;

        // The 500 ms delay is posted on placeOperationView. The runnable checks isFinishing, so a
        // page closed in the meantime does not open Match3. A null entryReqParam falls back to a
        // null location and MyHome.
        placeOperationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Long userLocationId = entryReqParam != null ? entryReqParam.getUserLocationId() : null;
                LocationTypeEnum locationType = entryReqParam != null ? entryReqParam.getLocationType() : LocationTypeEnum.MyHome;
                Match3Launcher.launch(HomePlaceActivity.this, userLocationId, locationType);
            }
        }, 500);
    }

    /**
     * 初始化基础视图（容器与区域）
     */
    private void initView() {
        // presenter初始化
        presenter = new HomePlacePagePresenter();
        presenter.attachView(this);

        houseView = findViewById(R.id.homeplace_view);  // 重点：初始化HouseView
        loadingDialog = new GlobalLoadingDialog(this);
        placeOperationView = findViewById(R.id.main_opt_area);
        ImmersiveUtil.fitSystemWindows(placeOperationView, true, true);
        chatArea = findViewById(R.id.chat_area);
        ImmersiveUtil.fitSystemWindows(chatArea, true, false);
        groupChatArea = findViewById(R.id.group_chat_area);
        ImmersiveUtil.fitSystemWindows(groupChatArea, true, false);
        babyChatArea = findViewById(R.id.baby_chat_area);
        ImmersiveUtil.fitSystemWindows(babyChatArea, true, false);
        recordOverlay = findViewById(R.id.record_overlay);
        giftAnimationView = findViewById(R.id.gift_anim_view);
        petInteractView = findViewById(R.id.pet_interact_area);
        ImmersiveUtil.fitSystemWindows(petInteractView, false, true);
    }


    /**
     * 初始化页面信息提供者，用于向子 View 提供本次房间/同行/交互场景信息
     */
    private void initInfoProvider() {
        // Every getter reads through the house presenter at call time rather than caching, so
        // callers see whatever the house model holds now. Missing data yields 0L for ids and null
        // for the type and owner.
        placeInfoProvider = new HouseInfoProvider() {

            @Override
            public Long getLocationId() {
                if (getHousePresenter() != null && getHousePresenter().getHouseModel() != null && getHousePresenter().getHouseModel().getCachedHouseDetail() != null) {
                    return getHousePresenter().getHouseModel().getCachedHouseDetail().getLocationId();
                }
                return 0L;
            }

            @Override
            public Long getUserLocationId() {
                if (getHousePresenter() != null && getHousePresenter().getHouseModel() != null && getHousePresenter().getHouseModel().getCachedLocationParam() != null) {
                    return getHousePresenter().getHouseModel().getCachedLocationParam().getUserLocationId();
                }
                return 0L;
            }

            @Override
            public LocationTypeEnum getLocationType() {
                if (getHousePresenter() != null && getHousePresenter().getHouseModel() != null && getHousePresenter().getHouseModel().getCachedHouseDetail() != null) {
                    return getHousePresenter().getHouseModel().getCachedHouseDetail().getLocationType();
                }
                return null;
            }

            // Returns the companion ids requested at entry. getCompanionList below returns the
            // companions actually loaded by the house presenter.
            @Override
            public List<Long> getCompanionUserIds() {
                // 返回当前入场期望的同行用户 ID 列表
                return entryReqParam.getCompanionUserIds();
            }

            @Override
            public List<UserCompanionVO> getCompanionList() {
                // 返回当前UI已加载的同行用户列表
                if (getHousePresenter() != null && getHousePresenter().getCachedCompanionList() != null) {
                    return getHousePresenter().getCachedCompanionList();
                }
                return Collections.emptyList();
            }

            // Always the normal scene on the home page.
            @Override
            public InteractivitySceneEnum getScene() {
                return InteractivitySceneEnum.normal;
            }

            @Override
            public Long getRoomId() {
                if (houseView != null && houseView.getSelectedRoomView() != null) {
                    return houseView.getSelectedRoomView().getRoomId();
                }
                return 0L;
            }

            // Returns the same value as getUserLocationId.
            @Override
            public Long getHouseId() {
                return getUserLocationId();
            }

            // Adding and removing pets only touch the house model's cache. They report false or
            // null when no model exists.
            @Override
            public boolean addPetData(PetVO newPet) {
                if (getHousePresenter() != null && getHousePresenter().getHouseModel() != null) {
                    return getHousePresenter().getHouseModel().addPetDataToCache(newPet);
                }
                return false;
            }

            @Override
            public PetVO removePetData(Long petId) {
                if (getHousePresenter() != null && getHousePresenter().getHouseModel() != null) {
                    return getHousePresenter().getHouseModel().removePetDataFromCache(petId);
                }
                return null;
            }

            @Override
            public UserBasicInfoVO getOwnerUserInfo() {
                if (getHousePresenter() != null && getHousePresenter().getHouseModel() != null && getHousePresenter().getHouseModel().getCachedHouseDetail() != null) {
                    return getHousePresenter().getHouseModel().getCachedHouseDetail().getOwnerUserInfo();
                }
                return null;
            }
        };

        LiveInfoUpdater.getInstance().setPlaceInfo(placeInfoProvider);

        // 初始化UI状态提供者

        placeUIStatusProvider = new PlaceUIStatusProvider() {

            @Override
            public boolean isInteractionBusy() {
                // 邀请层可见或聊天区域可见时，视为交互忙碌
                return ((placeOperationView != null && placeOperationView.isInviteSheetVisible())
                        || (placeChatHelper != null && placeChatHelper.isChatAreaVisible()));
            }

            @Override
            public SocialInChatType inChatType() {
                // Private chat is checked before group chat, so if the helper reports both,
                // PRIVATE_CHAT wins.
                if (placeChatHelper != null && placeChatHelper.isInPrivateChat()) {
                    return SocialInChatType.PRIVATE_CHAT;
                } else if (placeChatHelper != null && placeChatHelper.isInGroupChat()) {
                    return SocialInChatType.GROUP_CHAT;
                }
                return SocialInChatType.NONE;
            }

            @Override
            public boolean isRoomCompanionFull() {
                // Both room checks answer false when no house presenter exists yet, so early
                // callers are never blocked by them.
                return getHousePresenter() != null && getHousePresenter().isRoomCompanionFull();
            }

            @Override
            public boolean isCompanionAlreadyExist(Long companionUserId) {
                return getHousePresenter() != null && getHousePresenter().isCompanionAlreadyExist(companionUserId);
            }

        };
    }

    /**
     * 初始化HouseView及其回调
     */
    private void initHouseView() {
        // 使用PlaceUIStatusProvider设置HouseView
        houseView.setPlaceUIStatusProvider(placeUIStatusProvider);
        // 设置入场参数中的interactPetId给presenter
        if (houseView.getPresenter() != null) {
            // The entry pet id goes to the house presenter before data loads; null means no pet is
            // singled out.
            houseView.getPresenter().setInteractPetId(petId);
        }
        
        // 设置PlaceInfoProvider
        houseView.setPlaceInfoProvider(placeInfoProvider);
        
        // 注册MapCellView的子元素点击/长按监听
        houseView.setRoomCellClickListener(new RoomViewAdapter.OnRoomCellClickListener() {
            @Override
            public void onChildViewClick(MapCellView.ChildViewType childViewType, View view, MapCellView mapCellView, RoomTabData roomTabData) {
                // A click needs a chat helper and a cell with data. The private chat opens against
                // the currently selected room.
                if (placeChatHelper == null) return;
                if (mapCellView == null || mapCellView.getData() == null) return;
                placeChatHelper.tryLaunchPrivateChat(HomePlaceActivity.this, mapCellView, mapCellView.getData(), houseView.getSelectedRoomView());
            }

            @Override
            public void onChildViewLongClick(MapCellView.ChildViewType childViewType, View view, MapCellView mapCellView, RoomTabData roomTabData) {

                // Uses the cell found as the view's parent, not the mapCellView argument. In chat,
                // a long press on the header with a conversation id posts the bubble event and a
                // LONG_PRESS_HEAD interaction, and other in-chat long presses do nothing. Outside
                // chat, a NORMAL user gets nothing, while any other user type gets the popup,
                // whose action opens a private chat in the selected room.
                if (view.getParent() instanceof MapCellView) {
                    MapCellView currUserMapCellView = (MapCellView) view.getParent();
                    UserCompanionVO userCompanionVO = currUserMapCellView.getData();
                    if (userCompanionVO == null) {
                        return;
                    }
                    // Conversation and session ids are null whenever the chat helper or its info
                    // provider is missing.
                    String conversationId = placeChatHelper != null && placeChatHelper.getChatInfoProvider() != null ? placeChatHelper.getChatInfoProvider().getConversationId() : null;
                    String sessionId = placeChatHelper != null && placeChatHelper.getChatInfoProvider() != null ? placeChatHelper.getChatInfoProvider().getSessionId() : null;
                    boolean isInChat = placeChatHelper != null && placeChatHelper.isChatAreaVisible();

                    // 非聊天中且非普通用户：弹出长按菜单；聊天中长按头像：触发长按互动
                    if (isInChat || UserTypeEnum.NORMAL.equals(userCompanionVO.getUserType())) {
                        if (MapCellView.ChildViewType.HEADER_INTERACTIVE_VIEW.equals(childViewType) && isInChat && !TextUtils.isEmpty(conversationId)) {

                            // 1. 通知聊天场景显示长按气泡
                            ChatPlaceOperateEventResolver.post("show_long_press_bubble", null);

                            // 2. 发送长按头像互动
                            ChatDoInteractiveEventResolver.post(ChatInteractiveType.LONG_PRESS_HEAD, userCompanionVO.getCompanionUserId(), conversationId, false, 0);
                        }

                    } else {
                        ChatCompanionLongPressPopup.show(
                                HomePlaceActivity.this,
                                currUserMapCellView,
                                userCompanionVO,
                                conversationId,
                                sessionId,
                                placeInfoProvider != null ? placeInfoProvider.getLocationType() : null,
                                placeInfoProvider != null ? placeInfoProvider.getLocationId() : null,
                                placeInfoProvider != null ? placeInfoProvider.getUserLocationId() : null,
                                placeInfoProvider != null ? placeInfoProvider.getRoomId() : null,
                                () -> {
                                    RoomView selectedRoomView = houseView.getSelectedRoomView();
                                    if (selectedRoomView != null && placeChatHelper != null) {
                                        placeChatHelper.tryLaunchPrivateChat(HomePlaceActivity.this, currUserMapCellView, userCompanionVO, selectedRoomView);
                                    }
                                }
                        );
                    }
                }

            }
        });

        // The story entry receives the location id and the selected room id, each null when
        // unavailable.
        houseView.setOnStoryContinueClickListener((cellView, bubbleVO, companionUserVO) -> {
            RoomView selectedRoomView = houseView.getSelectedRoomView();
            PlaceCompanionStoryHelper.openStoryEntry(
                    this,
                    companionUserVO,
                    placeInfoProvider != null ? placeInfoProvider.getLocationId() : null,
                    selectedRoomView != null ? selectedRoomView.getRoomId() : null
            );
        });

        // 注册房间聚焦动画监听
        houseView.setRoomFocusAnimationListener(new RoomViewAdapter.OnRoomFocusAnimationListener() {
            // Returning true while a chat area is visible stops a new focus from starting on top
            // of an open chat.
            @Override
            public boolean onFocusInterceptStart() {
                // 聊天区域可见时拦截聚焦
                return placeChatHelper != null && placeChatHelper.isChatAreaVisible();
            }

            @Override
            public void onFocusAnimationStart(View currItemBaseUserView, RoomTabData roomStatusVo) {
                // Clears the scene for a one-on-one view. The float bar and operation area are
                // hidden. For a companion cell, its head tags are hidden, its front body image is
                // shown, and the other companions and all babies are hidden. Dialogs are then
                // paused and the temp-exit popup hidden. The chat back handler reverses these
                // steps.
                hideOptAndFloat();

                if (currItemBaseUserView instanceof MapCellView) {
                    MapCellView mapCellView = (MapCellView) currItemBaseUserView;
                    
                    // 隐藏当前mapcell的头部标签，切换到正面视图
                    mapCellView.hideCompanionHeadTagsForChat();

                    UserCompanionVO companionVO = mapCellView.getData();
                    if (companionVO != null && companionVO.getUserId() != null) {
                        houseView.switchMapCellToFrontBodyImage(companionVO.getUserId());
                    }

                    // 隐藏其他陪伴
                    houseView.hideOtherCompanions(mapCellView); // 排除当前正在聊天的陪伴
                    houseView.hideOtherBabies(null); // Baby 也退场
                }

                placeOperationView.suspendDialogTaskQueue();  // 暂停 dialogTaskQueue

                TempExitManager.getInstance().hidePopView();
            }

            @Override
            public void onFocusAnimationEnd(View currItemBaseUserView, RoomTabData roomStatusVo) {
                // Companion cells open the chat area with the invite info carried by the cell, pet
                // cells open pet interaction, and any other view is only logged.
                if (currItemBaseUserView instanceof MapCellView) {
                    MapCellView mapCellView = (MapCellView) currItemBaseUserView;
                    UserCompanionVO currCompanionUserInfo = mapCellView.getData();
                    // 获取邀请用户社交信息，用于初始化聊天信息
                    InviteUserSocialVO socialInviteResult = mapCellView.getSocialInviteResult();

                    if (placeChatHelper != null) {
                        placeChatHelper.showChatAreaInCase(HomePlaceActivity.this, currCompanionUserInfo, socialInviteResult);
                    }
                } else if (currItemBaseUserView instanceof PetCellView) {
                    // 聚焦完成后展示宠物交互界面；若有入场指定的petId，打开外套弹框
                    PetVO currPetInfo = ((PetCellView) currItemBaseUserView).getData();
                    if (placePetHelper != null) {
                        // Ownership comes from the cached house detail's canPetRelocate flag. Any
                        // missing link, or a null flag, counts as not owner.
                        boolean isOwner = getHousePresenter() != null
                                && getHousePresenter().getHouseModel() != null
                                && getHousePresenter().getHouseModel().getCachedHouseDetail() != null
                                && getHousePresenter().getHouseModel().getCachedHouseDetail().getCanPetRelocate() != null
                                ? getHousePresenter().getHouseModel().getCachedHouseDetail().getCanPetRelocate() : false;
                        placePetHelper.showPetInteractView(HomePlaceActivity.this, currPetInfo, currItemBaseUserView, isOwner);
                    }
                    
                    // With an entry pet id, the outfit sheet opens 500 ms later, after the
                    // interaction view expands. The runnable rechecks both fields and clears
                    // petId, so later pet focuses skip the sheet.
                    if(petInteractView != null && petId != null) {
                        // 延时等待交互视图展开
                        ThreadUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 打开Outfit底部弹框
                                if(petInteractView != null && petId != null) {
                                    petInteractView.showOutfitBottomSheet();
                                    petId = null;
                                }
                            }
                        }, 500);
                    }
                } else {
                    XLog.tag(TAG).e("onFocusAnimationEnd: current view is not a valid View type");
                }
            }
        });

        // 初始化DecorationOptView，并设置到HouseView
        initDecorationOptView();
    }

    /**
     * 初始化顶部浮动栏
     * @param context activity context
     */
    private void initFloatBar(Context context) {
         // The float bar becomes a child of placeOperationView, pinned to its top at full width.
         // It needs flutterPageLauncher, which initFlutterPageLauncher creates earlier in
         // onCreate.
         floatBarView = new FloatBarView(context);
        floatBarView.setActivityResultLauncher(flutterPageLauncher);
        // 放置到operationView的顶部
        RelativeLayout.LayoutParams floatBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        floatBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        placeOperationView.addView(floatBarView, floatBarLayoutParams);
    }

    /**
     * 初始化操作区域
     */
    private void initOperationArea() {
        // The operation area receives a home-type view provider and both shared providers before
        // updateUI lays it out for PlaceTypeEnum.HOME.
        placeOperationView.setPlaceViewProvider(PlaceViewProvider.forHome(houseView));
        placeOperationView.setPlaceInfoProvider(placeInfoProvider);
        placeOperationView.setPlaceUIStatusProvider(placeUIStatusProvider);
        placeOperationView.updateUI(PlaceTypeEnum.HOME);
        placeOperationView.optAreaVisibility(View.VISIBLE);  // 确保初始显示
    }

    /**
     * 初始化聊天区域
     */
    private void initChatArea() {
        // All helper setters run before init(this, chatArea, groupChatArea); only the view
        // provider is set after init.
        placeChatHelper = new PlaceChatHelper();

        if (houseView != null) {
            houseView.setPlaceChatHelper(placeChatHelper);
        }

        // 设置入场时的 fromSourceInfo，用于私聊场景判断来源
        placeChatHelper.setEntryInfo(fromSourceInfo);

        // 设置消息列表所在的垫底视图
        placeChatHelper.setMessageListUnderlyingView(houseView);

        // 注册PlaceInfoProvider，提供上下文信息
        placeChatHelper.setPlaceInfoProvider(placeInfoProvider);
        
        // 配置语音录制悬浮层
        placeChatHelper.setRecordOverlay(recordOverlay);
        
        // 配置礼物动画视图
        placeChatHelper.setGiftAnimationView(giftAnimationView);

        // 配置聊天区域操作监听器 —— 点"返回"时恢复 HouseView 状态
        placeChatHelper.setChatAreaActionListener(new PlaceChatBaseController.ChatAreaActionListener() {
            @Override
            public void onBack(Long companionUserId, Long conversationId) {
                // Going back from chat reverses the focus-start steps. It restores the cell image,
                // tab bar, float bar and operation area, the other companions with their tags, and
                // the babies. The dialog queue resumes only after 2000 ms, companions refresh
                // after a 500 ms delay, and any chat the house view held back resumes.
                houseView.restoreMapCellDefaultImage(companionUserId);
                houseView.roomTabBarVisibility(View.VISIBLE); // 恢复 Tab 切换栏
                houseView.unlockAndReturn();
                showOptAndFloat();                         // 显示居住场景信息区域
                houseView.showOtherCompanions();             // 显示其他Companion
                houseView.showCompanionTagViews();
                houseView.showOtherBabies();                 // 恢复 Baby（与 hideOtherBabies(null) 对称）

                placeOperationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        placeOperationView.resumeDialogTaskQueue();  // 恢复 dialogTaskQueue
                    }
                }, 2000);

                // 延迟 500ms 刷新房间陪伴
                HouseCompanionsRefreshEventResolver.postRefreshToNew(placeInfoProvider.getLocationId(),
                        placeInfoProvider.getUserLocationId(),
                        placeInfoProvider.getRoomId(),
                        500);
                houseView.resumePendingChat();
            }
        });

        // 配置图片消息处理回调
        placeChatHelper.setHandleImageMessageCallback(new ChatMessagesPresenter.HandleImageMessageCallback() {
            // The loading dialog covers image message handling, and both success and error dismiss
            // it.
            @Override
            public void onStart(String messageId) {
                showLoading();
            }

            @Override
            public void onSuccess(String messageId, String imagePath) {
                hideLoading();
            }

            @Override
            public void onError(int code, String data, String errorMessage) {
                hideLoading();
            }
        });

        // 初始化聊天区域
        placeChatHelper.init(this, chatArea, groupChatArea);
        placeChatHelper.setPlaceViewProvider(PlaceViewProvider.forHome(houseView));
    }

    /**
     * 初始化宠物交互区域
     */
    private void initPetInteractArea() {
        // Pet setup mirrors chat setup. The carry-pet feature is attached before init, and init
        // also receives babyChatArea as the container for baby private chats.
        placePetHelper = new PlacePetHelper();

        // 设置 HouseView 引用
        if (houseView != null) {
            houseView.setPlacePetHelper(placePetHelper);
        }

        // 设置入场时的 fromSourceInfo
        placePetHelper.setEntryInfo(fromSourceInfo);

        carryPetFeature = new CarryPetFeature(new CarryPetAndroidHost(this));
        placePetHelper.setCarryPetFeature(carryPetFeature);

        // 初始化宠物交互区域，传入 babyChatArea 容器供 Baby 私聊挂载
        placePetHelper.init(this, petInteractView, babyChatArea, placeInfoProvider);
        placePetHelper.setPlaceViewProvider(PlaceViewProvider.forHome(houseView));

        placePetHelper.setPetInteractAreaActionListener(new PlacePetHelper.PetInteractAreaActionListener() {
            @Override
            public void onBack() {
                // Unlike the chat back handler, this path does not restore babies or companion tag
                // views; instead it refreshes the pet view locally.
                houseView.roomTabBarVisibility(View.VISIBLE);
                houseView.unlockAndReturn();
                showOptAndFloat();
                houseView.showOtherCompanions(); // 退场后恢复房间内其他 Companion
                placeOperationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        placeOperationView.resumeDialogTaskQueue();  // 恢复 dialogTaskQueue
                    }
                }, 2000);
                houseView.refreshPetViewLocal();

                // 延迟 500ms 刷新房间陪伴
                HouseCompanionsRefreshEventResolver.postRefreshToNew(placeInfoProvider.getLocationId(),
                        placeInfoProvider.getUserLocationId(),
                        placeInfoProvider.getRoomId(),
                        500);
                houseView.resumePendingChat();
            }
        });
    }

    /**
     * 初始化CountdownContainer，作为独立浮层挂载到 android.R.id.content，
     * 宽高自适应内容，位于右上角
     */
    private void initCountdownContainer() {
        // 1. 创建独立的CountdownContainer视图
        countdownContainer = new CountdownContainer(this);
        
        // 2. 挂载到窗口内容根布局（android.R.id.content）
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // 定位到右上角
        containerLayoutParams.topMargin = DensityUtil.dpToPx(156f);
        containerLayoutParams.rightMargin = DensityUtil.dpToPx(16f);
        containerLayoutParams.gravity = Gravity.TOP | Gravity.END;
        
        // The container goes onto android.R.id.content, above the activity layout. It is sized to
        // its content and placed 156 dp from the top and 16 dp from the end edge.
        ViewGroup contentView = findViewById(android.R.id.content);
        contentView.addView(countdownContainer, containerLayoutParams);
        
        // 3. 注册Resolver
        countdownEventResolver = new PlaceCountdownEventResolver(countdownContainer);
        // The resolver feeds CountdownEvent posts into this container until onDestroy unregisters
        // it.
        countdownEventResolver.register(PlaceCountdownEventResolver.CountdownEvent.class);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 调用API获取主空间信息（传入placeInfoProvider和chatUserIds）
        presenter.loadHomeInfo(entryReqParam, placeInfoProvider, chatUserIds);
    }

    /**
     * 解析入口 userLocationId；若仅携带 companionId，则通过 houseDetailByUserId 补找其住宿后再继续初始化。
     */
    private void resolveEntryUserLocationIdAndContinue() {
        // Three outcomes are possible. A known location id continues at once. Otherwise a positive
        // companion id triggers houseDetailByUserId under a loading dialog, and continuation waits
        // for the reply. With neither, the page shows a toast and finishes. The continuation loads
        // data, registers the notification resolver and schedules Match3.
        if (entryReqParam != null && entryReqParam.getUserLocationId() != null) {
            continueAfterEntryResolved();
            return;
        }
        if (routeCompanionUserId != null && routeCompanionUserId > 0) {
            showLoading();
            loadHomeDetailByUserId(routeCompanionUserId, new DataCallback<HouseDetailVO2>() {
                @Override
                public void onSuccess(HouseDetailVO2 data) {
                    hideLoading();
                    Long houseId = data.getHouseId();
                    // Example: only companionId 9 was passed and the lookup returns house id 55,
                    // so the location becomes 55 and loading continues. A null or 0 house id
                    // finishes the page instead.
                    if (houseId == null || houseId <= 0) {
                        EToast.show(HomePlaceActivity.this, "houseId is null", Toast.LENGTH_SHORT);
                        finish();
                        return;
                    }
                    entryReqParam.setUserLocationId(houseId);
                    continueAfterEntryResolved();
                }

                @Override
                public void onError(int code, String err) {
                    hideLoading();
                    EToast.show(HomePlaceActivity.this, err, Toast.LENGTH_SHORT);
                    finish();
                }
            });
            return;
        }
        EToast.show(this, "userLocationId is null", Toast.LENGTH_SHORT);
        finish();
    }

    private void continueAfterEntryResolved() {
        // A null presenter means onDestroy has already run, so nothing loads.
        if (presenter == null) {
            return;
        }
        initData();
        initNotificationReceiver();
        tryAutoLaunchMatch3();
    }

    private void loadHomeDetailByUserId(long userId, DataCallback<HouseDetailVO2> callback) {
        // The request is enqueued through Retrofit. CommonCallback is also given the caller's
        // callback, while this override passes the unwrapped payload to onSuccess.
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .houseDetailByUserId(userId)
                .enqueue(new CommonCallback<BaseResponse<HouseDetailVO2>, HouseDetailVO2>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<HouseDetailVO2>> call, Response<BaseResponse<HouseDetailVO2>> rsp, HouseDetailVO2 apiRes) {
                        if (callback != null) {
                            callback.onSuccess(apiRes);
                        }
                    }
                });
    }

    @Override
    public void showTutorialCompleteDialog() {
        // The completion callback only sets a flag; the guide adopt flow itself starts in the next
        // onResume.
        TutorialHelper.tutorialCompleteFlow(this, null,
                () -> isLaunchingGuideOneTimeOffer = true);
    }

    /**
     * 切换到入场指定的房间，并处理待命名宠物与携带宠物回家
     */
    @Override
    public void switchEntryRoom() {
        // 若有入场指定的roomId，切换到该房间
        if(houseView != null && entryRoomId != null && entryRoomId != 0 && entryRoomId > 0L) {
            houseView.switchRoom(entryRoomId);
        }
        // Runs whether or not a room switch happened. The switch above needs an entry room id
        // above zero, so both the -1 default and 0 skip it.
        schedulePendingBabyNaming();
        requestCarryPetBackHomeIfNeeded();
    }

    private void schedulePendingBabyNaming() {
        if (pendingBabyNamingPet == null) {
            return;
        }
        // The field is cleared before the checks, so the prompt is attempted once. It is posted
        // 1500 ms later and dropped if the page is finishing or has no positive house id.
        PetVO pet = pendingBabyNamingPet;
        pendingBabyNamingPet = null;
        Long houseId = entryReqParam != null ? entryReqParam.getUserLocationId() : null;
        if (houseId == null || houseId <= 0) {
            return;
        }
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                PetNewNamingShowEventResolver.post(pet, houseId);
            }
        }, 1500);
    }

    /**
     * Both loading methods are no-ops until initView creates the dialog.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The operation area is set to GONE here, unlike the Match3 overlay, which uses INVISIBLE.
     */
    private void hideOptAndFloat() {
        floatBarView.hide(true);
        placeOperationView.optAreaVisibility(View.GONE);
    }

    private void showOptAndFloat() {
        floatBarView.show(true);
        placeOperationView.optAreaVisibility(View.VISIBLE);
    }

    @Override
    public PlaceOperationView getPlaceOperationView() {
        return placeOperationView;
    }

    @Override
    public void updateMyHomeFloatCard(String houseName, String houseImg, int typeToCount) {
        if (placeOperationView != null) {
            placeOperationView.updateMyHomeFloatCard(houseName, houseImg, typeToCount);
        }
    }

    @Override
    public void updateOtherHomeFloatCard(String houseName, String userName, Long userId, int houseStatusType, Boolean isMyHomeMessage, boolean isInCompanion, boolean isNewNotice, UserTypeEnum userType, MembershipLevelVO membershipLevel) {
        if (placeOperationView != null) {
            UserTypeEnum resolvedUserType = resolveOtherHomeOwnerUserType(userId, userType);
            placeOperationView.updateOtherHomeFloatCard(houseName, userName, userId, houseStatusType, isMyHomeMessage, isInCompanion, isNewNotice, resolvedUserType, membershipLevel);
        }
    }

    /**
     * 若 owner 即路由传入的陪伴用户（companionId），则将 userType 纠正为 COMPANION；否则沿用传入值。
     */
    private UserTypeEnum resolveOtherHomeOwnerUserType(Long ownerUserId, UserTypeEnum fallbackType) {
        // Example: a page opened with companionId 9 turns an owner 9 into COMPANION, while an
        // owner 10 keeps the passed type.
        if (routeCompanionUserId != null && ownerUserId != null && routeCompanionUserId.equals(ownerUserId)) {
            return UserTypeEnum.COMPANION;
        }
        return fallbackType;
    }

    @Override
    public void adjustOwnerLayout(boolean isOwnerSpace) {
        if (placeOperationView != null) {
            // When the space is not the owner's, the bottom action buttons are removed from layout
            // entirely. The pet interaction view is also told whether the viewer owns the space.
            placeOperationView.bottomActionButtonVisibility(isOwnerSpace ? View.VISIBLE : View.GONE);
        }
        if (petInteractView != null) {
            petInteractView.setIsOwner(isOwnerSpace);
        }
    }

    private void requestCarryPetBackHomeIfNeeded() {
        if (carryPetFeature == null || getHousePresenter() == null || getHousePresenter().getHouseModel() == null) {
            return;
        }
        // The cached house detail may still be null here; it is passed on as is, together with the
        // carry-pet adapter.
        carryPetFeature.backHomeIfNeeded(getHousePresenter().getHouseModel().getCachedHouseDetail(), carryPetAdapter);
    }

    @Override
    public HouseContract.Presenter getHousePresenter() {
        // Null until initView finds houseView, which is why most callers check it first.
        return houseView != null ? houseView.getPresenter() : null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded only to the chat helper.
        if (placeChatHelper != null) {
            placeChatHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the static PermissionHelper after the platform call.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean tryTrackingCompanion(Long locationId, Long userLocationId, Long roomId, List<Long> placeUserIdList, Long companionUserId, boolean tryLaunchPrivateChat, FromSourceInfo fromSourceInfo) {
        // Tracking is accepted only for this page's location: both ids must equal the provider's
        // values, so while no house detail is cached (location id 0L) any real location id is
        // refused. Once accepted, the method returns true before anything is loaded, and any chat
        // opens at least 500 ms later.
        if (placeInfoProvider == null || companionUserId == null) {
            return false;
        }
        // locationId / userLocationId 须与当前页一致
        if (locationId == null || !locationId.equals(placeInfoProvider.getLocationId())) {
            return false;
        }
        if (userLocationId == null || !userLocationId.equals(placeInfoProvider.getUserLocationId())) {
            return false;
        }

        // roomId 有效时先切换房间
        if (houseView != null && roomId != null && roomId != 0 && roomId > 0L) {
            houseView.switchRoom(roomId);
        }

        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // 1) 陪伴已在当前房间：按需直接进入聊天；
                // 2) 否则按 fromSourceInfo 是否为 Baby 场景加载宠物或陪伴，成功后按需进入聊天。
                if (placeUIStatusProvider != null && placeUIStatusProvider.isCompanionAlreadyExist(companionUserId)) {
                    if (tryLaunchPrivateChat && houseView != null) {
                        houseView.startChatConversation(companionUserId, fromSourceInfo);
                    }
                    return;
                }

                if (getHousePresenter() == null) {
                    return;
                }

                // 区分 Companion 与 Baby：Baby 场景加载宠物信息，否则加载陪伴
                if (PetBabyUiHelper.isBabyType(fromSourceInfo)) {
                    getHousePresenter().listPetsInfo(roomId, placeUserIdList == null ? List.of(companionUserId) : placeUserIdList, new DataCallback<List<PetVO>>() {
                        @Override
                        public void onSuccess(List<PetVO> petInfoList) {
                            if (tryLaunchPrivateChat && houseView != null) {
                                houseView.startChatConversation(companionUserId, fromSourceInfo);
                            }
                        }
                        @Override
                        public void onError(int errCode, String errMsg) {
                            XLog.tag(TAG).e("tryLaunchPrivateChat: listPetsInfo failed; %s", errMsg);
                        }
                    });
                    return;
                }
                getHousePresenter().loadCompanions(roomId, placeUserIdList == null ? List.of(companionUserId) : placeUserIdList, new DataCallback<List<UserCompanionVO>>() {
                    @Override
                    public void onSuccess(List<UserCompanionVO> companions) {
                        if (tryLaunchPrivateChat && houseView != null) {
                            houseView.startChatConversation(companionUserId, fromSourceInfo);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        XLog.tag(TAG).e("tryLaunchPrivateChat: loadCompanions failed; %s", errMsg);
                    }
                });
            }
        }, 500);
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

    /**
     * 获取房间场景标识（PlaySceneProvider 协议）
     */
    @Override
    public String getPlaySceneIdentifier() {
        // The scene identifier is the base activity's identifier.
        return super.getIdentifier();
    }

    /**
     * 获取当前场景的音乐配置
     */
    @Override
    public PlaySceneProvider.PlaySceneInfo getPlayScene() {

        /**
         * 根据当前UI所在的主空间的住宿的装饰风格获取对应的音乐
         */
        MusicScene musicScene = new MusicScene("Basic");
        // Music falls back to the "Basic" style unless the cached house detail for the entry
        // location has a non-empty decoration style.
        if (entryReqParam != null && entryReqParam.getUserLocationId() != null) {
            HouseDetailVO houseDetailVO = BusinessDataCacheManager.getInstance().getHouseDetail(entryReqParam.getUserLocationId());
            if (houseDetailVO != null  && !TextUtils.isEmpty(houseDetailVO.getDecorateStyle())){
                musicScene = new MusicScene(houseDetailVO.getDecorateStyle());
            }
        }

        return new PlaySceneProvider.PlaySceneInfo(
                MusicScene.HOME,
                musicScene
        );
    }

    @Override
    public boolean canResumeMusic() {
        // While chat is visible, the chat music setting decides. Otherwise the user's music flag
        // decides, and the answer is false when no user info is cached.
        if (placeChatHelper != null && placeChatHelper.isChatAreaVisible()) {
            return BusinessDataCacheManager.getInstance().isChatMusicOn();
        } else {
            return BusinessDataCacheManager.getInstance().getCachedUserInfo() != null &&
                    BusinessDataCacheManager.getInstance().getCachedUserInfo().getMusic();
        }
    }

    /**
     * Logs the call through Logger, returns without starting anything when the intent is null, and
     * otherwise starts the activity through ActivityCompat with the given options bundle.
     */
    public static void safedk_ActivityCompat_startActivity_4450f51bccbf2c71b6a91ac1db15407d(Context p0, Intent p1, Bundle p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/core/app/ActivityCompat;->startActivity(Landroid/content/Context;Landroid/content/Intent;Landroid/os/Bundle;)V");
        if (p1 == null) {
            return;
        }
        ActivityCompat.startActivity(p0, p1, p2);
    }

    @Override
    public boolean manualStart() {
        return true;
    }

}
