/*
 * Hosts native popups on a transparent, full-screen activity so that Flutter routes and native
 * callers can raise them without a visible page behind. The static launch methods turn either a
 * route's "data" map or typed arguments into an Intent that carries a business type and its
 * extras. onCreate then sets up the window, builds the loading dialog and calls parseIntent, which
 * dispatches to one handler per type. Most handlers wire the dismissal or completion of their
 * dialog, sheet or overlay to finish(), so closing the popup also closes the activity. The adopt
 * and bring-home types share one house-choosing sheet, and the fields their handlers set decide
 * which request its confirm button sends. Stage-up popups are shown directly on the caller and
 * never start this activity.
 */
package ai.enjoy.pages;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.babychat.SingleParentHelper;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.PetRoomAddInOrUpdateEventResolver;
import ai.enjoy.business.event.flutter.UserSocialChangedEvent;
import ai.enjoy.business.home.homepage.widgets.edithome.EditHouseDialog;
import ai.enjoy.business.home.homepage.widgets.edithome.NameRoomsDialog;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.adopt.PetAdoptModel;
import ai.enjoy.business.home.homeplace.pet.relocate.ListMyHomeAdapter;
import ai.enjoy.business.home.homeplace.pet.widgets.PetInteractModel;
import ai.enjoy.business.home.homeplace.petnewnaming.PetNewAndNameView;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.profile.widget.steppopup.StageUpDialogView;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.business.ugc.place.widgets.UserSocialAlertDialog;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.BabyBringHomeReqVO;
import ai.enjoy.net.api.cultivation.PetBuyReqVO;
import ai.enjoy.net.api.cultivation.PetUpdateReqVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.homepage.HomeInfoEditDTO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.pages.presenters.homepage.HomepageModel;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 程序内部使用的透明 Activity，用于 native 弹窗场景。
 */
public class PopupTransparentActivity extends BaseActivity {

    public static final String TAG = "PopupTransparentActivity";

    /**
     * Extra keys written by the static launchers and read back by the handlers. The route-based
     * launchers look up the same names in the route's "data" map, so a Flutter caller must use
     * these exact keys.
     */
    public static final String INTENT_PARAM_KEY_BUSINESS_TYPE = "businessType";
    public static final String INTENT_PARAM_KEY_FEATURE_TYPE = "featureType";
    public static final String INTENT_PARAM_KEY_ONLY_SHOW = "onlyShow";
    public static final String INTENT_PARAM_KEY_REASON = "reason";
    public static final String INTENT_PARAM_KEY_BIZ_ID = "bizId";
    public static final String INTENT_PARAM_KEY_ITEM_GOODS_ID = "itemGoodsId";
    public static final String INTENT_PARAM_KEY_ITEM_ID = "itemId";
    public static final String INTENT_PARAM_KEY_AI_LOG_ID = "aiLogId";
    public static final String INTENT_PARAM_KEY_COMPANION_USER_ID = "companionUserId";
    public static final String INTENT_PARAM_KEY_INVENTORY_TIPS_SHOW = "inventoryTipsShow";
    public static final String INTENT_PARAM_KEY_PRICE_TEXT = "priceText";
    public static final String INTENT_PARAM_KEY_STEP_UP_DATA = "stepUpData";
    public static final String INTENT_PARAM_KEY_USER_LOCATION_ID = "userLocationId";
    /**
     * 个人设置-三步弹窗
     */
    public static final String INTENT_PARAM_BUSINESS_TYPE_STEP_POPUP = "stepPopup";

    /**
     * 展示阶段提升弹窗
     */
    public static void launchStepPopup(Activity context, NotificationStageUp pushData) {
        // The popup is shown straight on the given activity; this overload never starts
        // PopupTransparentActivity, and parseIntent has no branch for the step-popup type.
        StageUpDialogView.show(context, pushData, false);
    }

    public static void launchStepPopup(Activity context,FlutterBoostRouteOptions options) {
        if (options != null && options.arguments() != null) {
            try {
                // The route payload sits under "data" as a loosely typed map. Serializing it to
                // JSON and parsing it back with the shared Gson instance maps it onto
                // NotificationStageUp. A payload that Gson cannot map throws into the catch below
                // and is only logged.
                Map<String, Object> map = (Map) options.arguments().get("data");
                Gson gson = RetrofitAPIManager.getInstance().createGson();
                String json = gson.toJson(map);
                NotificationStageUp pushData = gson.fromJson(json, NotificationStageUp.class);
                launchStepPopup(context, pushData);
            } catch (Exception e) {
                XLog.tag(TAG).e("launchStepPopup: ",e);
            }
        }
    }

    /**
     * 我的形象优化完成弹窗。
     */
    public static final String INTENT_PARAM_BUSINESS_TYPE_MY_AVATAR = "myAvatar";

    /**
     * handleMyAvatar reads these extras back. A negative or absent id makes it return false, so
     * onCreate finishes the activity at once.
     */
    public static void launchMyAvatarFinalize(Activity context, Long bizId, String featureType) {
        Intent intent = new Intent(context, PopupTransparentActivity.class);
        intent.putExtra(INTENT_PARAM_KEY_BUSINESS_TYPE, INTENT_PARAM_BUSINESS_TYPE_MY_AVATAR);
        intent.putExtra(INTENT_PARAM_KEY_BIZ_ID, bizId);
        intent.putExtra(INTENT_PARAM_KEY_FEATURE_TYPE, featureType);
        context.startActivity(intent);
    }

    public static void launchMyAvatarFinalize(Activity context, FlutterBoostRouteOptions options) {
        try {
            // -1 means "no id". Only an Integer or a Long in the map replaces it: {"bizId": 12} as
            // an Integer becomes 12L and launches, while a String "12" leaves -1 and nothing
            // starts. If "data" is missing, map.get throws a NullPointerException, which the catch
            // logs.
            long bizId = -1L;
            String featureType = null;
            if (options != null && options.arguments() != null) {
                Map<String, Object> map = (Map) options.arguments().get("data");
                Object objBizId = map.get(INTENT_PARAM_KEY_BIZ_ID);
                if (objBizId instanceof Integer) {
                    bizId = ((Integer) objBizId).longValue();
                } else if (objBizId instanceof Long) {
                    bizId = (long) objBizId;
                }
                // Zero counts as a valid id; only negative values skip the launch.
                if (bizId >= 0) {
                    // A missing featureType stays null here; handleMyAvatar later substitutes the
                    // companionAvatar default.
                    featureType = (String) map.get(INTENT_PARAM_KEY_FEATURE_TYPE);
                    launchMyAvatarFinalize(context, bizId, featureType);
                }
            }
        } catch (Exception e) {
            XLog.tag("PopupTransparentActivity").e("launchMyAvatarFinalize: ", e);
        }
    }

    public static final String INTENT_PARAM_BUSINESS_TYPE_HOME_BRIEF = "homeBrief";

    /**
     * 家的简报（编辑房屋信息）。
     */
    public static void launchHomeBriefDialog(Activity context, Long userLocationId) {
        Intent intent = new Intent(context, PopupTransparentActivity.class);
        intent.putExtra(INTENT_PARAM_KEY_BUSINESS_TYPE, INTENT_PARAM_BUSINESS_TYPE_HOME_BRIEF);
        intent.putExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, userLocationId);
        context.startActivity(intent);
    }

    public static void launchHomeBriefDialog(Activity context, FlutterBoostRouteOptions options) {
        try {
            // Same decoding as launchMyAvatarFinalize: only an Integer or Long value replaces the
            // -1 marker, and any negative result launches nothing.
            long userLocationId = -1L;
            if (options != null && options.arguments() != null) {
                Map<String, Object> map = (Map) options.arguments().get("data");
                Object objLocationId = map.get(INTENT_PARAM_KEY_USER_LOCATION_ID);
                if (objLocationId instanceof Integer) {
                    userLocationId = ((Integer) objLocationId).longValue();
                } else if (objLocationId instanceof Long) {
                    userLocationId = (long) objLocationId;
                }
                if (userLocationId >= 0) {
                    launchHomeBriefDialog(context, userLocationId);
                }
            }
        } catch (Exception e) {
            XLog.tag("PopupTransparentActivity").e("launchHomeBriefDialog: ", e);
        }
    }

    /**
     * 用户社交权限提醒弹窗。
     */
    public static final String INTENT_PARAM_BUSINESS_TYPE_USER_SOCIAL_ALERT = "userSocialAlert";

    /**
     * 单亲模式弹窗
     */
    public static final String INTENT_PARAM_BUSINESS_TYPE_SINGLE_PARENT_DIALOG = "singleParentDialog";


    /**
     * 用户社交权限提醒弹窗。
     */
    public static void launchUserSocialAlertDialog(Activity context, FlutterBoostRouteOptions options) {
        try {
            boolean onlyShow = false;
            String reason = null;
            if (options != null && options.arguments() != null) {
                Map<String, Object> map = (Map) options.arguments().get("data");
                // The boolean lookup runs before the null check on map, while reason is read only
                // from a non-null map. Once arguments exist, the launch goes ahead with whatever
                // defaults remain.
                onlyShow = CommonUtil.obtainBoolean(map, INTENT_PARAM_KEY_ONLY_SHOW, false);
                if (map != null) {
                    reason = CommonUtil.obtainString(map, INTENT_PARAM_KEY_REASON);
                }
                launchUserSocialAlertDialog(context, onlyShow, reason);
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("launchUserSocialAlertDialog: ", e);
        }
    }

    /**
     * 用户社交权限类型选择弹窗
     */
    public static void launchUserSocialAlertDialog(Activity context, boolean onlyShow, String reason) {
        if (context != null && !context.isFinishing()) {
            Intent intent = new Intent(context, PopupTransparentActivity.class);
            intent.putExtra(INTENT_PARAM_KEY_BUSINESS_TYPE, INTENT_PARAM_BUSINESS_TYPE_USER_SOCIAL_ALERT);
            intent.putExtra(INTENT_PARAM_KEY_ONLY_SHOW, onlyShow);
            // reason is added only when it is non-null. Otherwise handleUserSocialAlert gets null
            // from getStringExtra and builds the dialog with no reason enum.
            if (reason != null) {
                intent.putExtra(INTENT_PARAM_KEY_REASON, reason);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 单亲模式弹窗
     */
    public static void launchSingleParentDialog(Activity context, FlutterBoostRouteOptions options) {
        try {
            boolean inventoryTipsShow = false;
            String priceText = null;
            if (options != null && options.arguments() != null) {
                Map<String, Object> map = (Map) options.arguments().get("data");
                // Same pattern as the social alert: the flag has a false default and the price
                // text is read only from a non-null map.
                inventoryTipsShow = CommonUtil.obtainBoolean(map, INTENT_PARAM_KEY_INVENTORY_TIPS_SHOW, false);
                if (map != null) {
                    priceText = CommonUtil.obtainString(map, INTENT_PARAM_KEY_PRICE_TEXT);
                }
                launchSingleParentDialog(context, inventoryTipsShow, priceText);
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("launchSingleParentDialog: ", e);
        }
    }

    /**
     * 单亲模式弹窗
     */
    public static void launchSingleParentDialog(Activity context, boolean inventoryTipsShow, String priceText) {
        if (context != null && !context.isFinishing()) {
            Intent intent = new Intent(context, PopupTransparentActivity.class);
            intent.putExtra(INTENT_PARAM_KEY_BUSINESS_TYPE, INTENT_PARAM_BUSINESS_TYPE_SINGLE_PARENT_DIALOG);
            intent.putExtra(INTENT_PARAM_KEY_INVENTORY_TIPS_SHOW, inventoryTipsShow);
            // An empty or null price text is left out of the Intent entirely rather than stored as
            // an empty extra.
            if (!TextUtils.isEmpty(priceText)) {
                intent.putExtra(INTENT_PARAM_KEY_PRICE_TEXT, priceText);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Tag used both to show the social alert dialog and to look it up again in
     * findUserSocialAlertDialog, so a second request reuses the existing dialog instead of
     * stacking another.
     */
    private static final String TAG_USER_SOCIAL_ALERT_DIALOG = "userSocialAlertDialog";

    public static final String INTENT_PARAM_BUSINESS_TYPE_PET_ADOPT = "petAdopt";
    public static final String INTENT_PARAM_BUSINESS_TYPE_BABY_BRING_HOME = "babyBringHome";
    /**
     * Sole content view. Dialogs and the bottom sheet are separate windows; only PetNewAndNameView
     * is added inside it.
     */
    private FrameLayout containerView;
    /**
     * Both built lazily on the first showHouseChooseSheet call and reused on later calls.
     */
    private ListMyHomeAdapter houseChooseAdapter;
    private BottomSheetDialog houseChooseDialog;
    /**
     * Set by handlePetAdopt and read when the sheet's confirm button is pressed; it stays null in
     * the bring-home flow.
     */
    private Integer adoptItemsGoodsId;
    /**
     * These two ids are set only by handleBabyBring after validation, and doBringHomeBaby checks
     * them again before sending.
     */
    private Long babyBringHomeAiLogId;
    private Long babyBringHomeCompanionUserId;
    /**
     * When true, the confirm button calls doBringHomeBaby and adoptItemsGoodsId is ignored;
     * otherwise it falls back to doBuyPet.
     */
    private boolean isBabyBringHomeFlow;
    /**
     * Created on the first successful adoption, added to containerView and reused afterwards.
     */
    private PetNewAndNameView petNewAndNameView;
    private GlobalLoadingDialog loadingDialog;
    /**
     * 选择房子弹窗关闭时是否结束 Activity。
     */
    private boolean finishOnHouseChooseDismiss = true;
    public static void launchAdoptDialog(Activity context, FlutterBoostRouteOptions options) {
        try {
            if (options != null && options.arguments() != null) {
                Map<String, Object> map = (Map) options.arguments().get("data");
                if (map != null) {
                    // The goods id defaults to -1 and must be positive to launch. The item id
                    // defaults to 0 and is forwarded even when it is 0.
                    int itemGoodsId = CommonUtil.obtainInt(map, INTENT_PARAM_KEY_ITEM_GOODS_ID, -1);
                    int itemId = CommonUtil.obtainInt(map, INTENT_PARAM_KEY_ITEM_ID, 0);
                    if (itemGoodsId > 0) {
                        launchAdoptDialog(context, itemGoodsId, itemId);
                    }
                }
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("launchAdoptDialog: ", e);
        }
    }

    public static void launchAdoptDialog(Activity context, int itemGoodsId, int itemId) {
        if (context != null && !context.isFinishing()) {
            Intent intent = new Intent(context, PopupTransparentActivity.class);
            intent.putExtra(INTENT_PARAM_KEY_BUSINESS_TYPE, INTENT_PARAM_BUSINESS_TYPE_PET_ADOPT);
            intent.putExtra(INTENT_PARAM_KEY_ITEM_GOODS_ID, itemGoodsId);
            intent.putExtra(INTENT_PARAM_KEY_ITEM_ID, itemId);
            context.startActivity(intent);
        }
    }

    public static void launchBabyBringHomeDialog(Activity context, FlutterBoostRouteOptions options) {
        try {
            if (options != null && options.arguments() != null) {
                Map<String, Object> map = (Map) options.arguments().get("data");
                if (map != null) {
                    Long aiLogId = CommonUtil.obtainLong(map, INTENT_PARAM_KEY_AI_LOG_ID);
                    Long companionUserId = CommonUtil.obtainLong(map, INTENT_PARAM_KEY_COMPANION_USER_ID);
                    // Both ids must be present and positive. For example, aiLogId 0 or a missing
                    // companionUserId means nothing is launched.
                    if (aiLogId != null && aiLogId > 0 && companionUserId != null && companionUserId > 0) {
                        launchBabyBringHomeDialog(context, aiLogId, companionUserId);
                    }
                }
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("launchBabyBringHomeDialog: ", e);
        }
    }

    public static void launchBabyBringHomeDialog(Activity context, long aiLogId, long companionUserId) {
        if (context != null && !context.isFinishing()) {
            Intent intent = new Intent(context, PopupTransparentActivity.class);
            intent.putExtra(INTENT_PARAM_KEY_BUSINESS_TYPE, INTENT_PARAM_BUSINESS_TYPE_BABY_BRING_HOME);
            intent.putExtra(INTENT_PARAM_KEY_AI_LOG_ID, aiLogId);
            intent.putExtra(INTENT_PARAM_KEY_COMPANION_USER_ID, companionUserId);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTransparentWindow();
        // 消耗系统返回事件。
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 不做处理，返回键不关闭当前页面。
            }
        });

        // The full-screen root is clickable, so a tap on any area not covered by a popup window
        // reaches it.
        containerView = new FrameLayout(this);
        containerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        containerView.setClickable(true);
        containerView.setOnClickListener(v -> finish()); // 点击空白区域退出透明 Activity
        setContentView(containerView);

        // 需在分发业务前创建，业务处理中会立即展示 Loading。
        loadingDialog =new GlobalLoadingDialog(this);

        // false finishes the activity immediately. true only means a handler took over; several
        // handlers wait on a network request before anything becomes visible.
        if (!parseIntent()) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // The shared loading dialog is dismissed before destruction so that its window does not
        // outlive the activity's window.
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 展示全局 Loading。
     */
    private void showLoading() {
        // One GlobalLoadingDialog instance serves every request in this activity; show and dismiss
        // simply toggle it.
        if (loadingDialog!=null){
            loadingDialog.show();
        }
    }

    /**
     * 隐藏全局 Loading。
     */
    private void hideLoading() {
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }

    }



    /**
     * 根据 Intent 参数分发到不同业务场景。
     *
     * @return true 表示已正确解析并转发到具体业务组件。
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // A missing or unknown businessType matches no branch and falls through to return true.
        // The activity then stays open with its empty container until a tap on it finishes it.
        String businessType = intent.getStringExtra(INTENT_PARAM_KEY_BUSINESS_TYPE);

        if (INTENT_PARAM_BUSINESS_TYPE_MY_AVATAR.equals(businessType)) {
            return handleMyAvatar(intent);
        } else if (INTENT_PARAM_BUSINESS_TYPE_HOME_BRIEF.equals(businessType)) {
            return handleHomeBriefDialog(intent);
        } else if (INTENT_PARAM_BUSINESS_TYPE_PET_ADOPT.equals(businessType)) {
            return handlePetAdopt(intent);
        } else if (INTENT_PARAM_BUSINESS_TYPE_BABY_BRING_HOME.equals(businessType)) {
            return handleBabyBring(intent);
        }  else if (INTENT_PARAM_BUSINESS_TYPE_USER_SOCIAL_ALERT.equals(businessType)) {
            return handleUserSocialAlert(intent);
        }  else if (INTENT_PARAM_BUSINESS_TYPE_SINGLE_PARENT_DIALOG.equals(businessType)) {
            return handleSingleParentDialog(intent);
        }

        return true;
    }
    /**
     * 用户社交权限选择弹窗
     */
    private boolean handleUserSocialAlert(Intent intent) {
        // If no dialog fragment can be committed (finishing, destroyed or state saved), returning
        // false makes onCreate finish.
        if (!canShowFragmentDialog()) {
            return false;
        }
        String reason = null;
        boolean onlyShow = false;
        onlyShow = intent.getBooleanExtra(INTENT_PARAM_KEY_ONLY_SHOW, false);
        reason = intent.getStringExtra(INTENT_PARAM_KEY_REASON);
        UserSocialInviteReasonEnum userSocialInviteReasonEnum = null;
        try {
            // valueOf throws IllegalArgumentException for a name that is not a constant. The catch
            // then leaves the enum null, so a reason such as "unknown" produces a dialog with no
            // reason. An empty reason skips parsing entirely.
            if (!TextUtils.isEmpty(reason)) {
                userSocialInviteReasonEnum = UserSocialInviteReasonEnum.valueOf(reason);
            }
        } catch (Exception e) {
            XLog.tag(TAG).d("handleUserSocialAlert: UserSocialInviteReasonEnum parse error, reason=%s", String.valueOf(reason));
        }
        // A dialog already registered under the tag, for example one restored by the
        // FragmentManager, is reused. Rebinding below points its callbacks at this activity
        // instance, and the isAdded check prevents showing it a second time.
        UserSocialAlertDialog dialog = findUserSocialAlertDialog();
        if (dialog == null) {
            dialog = new UserSocialAlertDialog(onlyShow, userSocialInviteReasonEnum);
        }
        bindUserSocialAlertDialog(dialog);
        if (!dialog.isAdded()) {
            dialog.show(this, TAG_USER_SOCIAL_ALERT_DIALOG);
        }
        return true;
    }

    /**
     * 查找用户社交权限选择弹窗实例。
     */
    private UserSocialAlertDialog findUserSocialAlertDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_USER_SOCIAL_ALERT_DIALOG);
        if (fragment instanceof UserSocialAlertDialog) {
            return (UserSocialAlertDialog) fragment;
        }
        return null;
    }

    /**
     * 绑定用户社交权限选择弹窗回调，保证点击外部空白处等 dismiss 情况都能销毁外层 Activity。
     */
    private void bindUserSocialAlertDialog(UserSocialAlertDialog dialog) {
        // Each toggle is forwarded to Flutter as a UserSocialChangedEvent. The second argument
        // names which switch changed, so both switches share one event type.
        dialog.setOnSocialSwitchChangedListener(new UserSocialAlertDialog.OnSocialSwitchChangedListener() {
            @Override
            public void onSocialSwitchChanged(boolean checked) {
                MessageDispatcher.getInstance()
                        .postFlutterMessage(new UserSocialChangedEvent(checked, "userSocial"));
            }

            @Override
            public void onSeeOtherUsersSwitchChanged(boolean checked) {
                MessageDispatcher.getInstance()
                        .postFlutterMessage(new UserSocialChangedEvent(checked, "seeOtherUsers"));
            }
        });
        // Any dismissal of the dialog, whichever way it happens, finishes the activity.
        dialog.setOnDismissCallback(this::finish);
    }

    private boolean handleSingleParentDialog(Intent intent) {
        boolean inventoryTipsShow = false;
        String priceText = null;
        inventoryTipsShow=intent.getBooleanExtra(INTENT_PARAM_KEY_INVENTORY_TIPS_SHOW, false);
        priceText=intent.getStringExtra(INTENT_PARAM_KEY_PRICE_TEXT);
        // This handler always returns true, so onCreate never finishes for this type.
        SingleParentHelper.singleParentOnlyChoose(this);
        return true;
    }

    /**
     * 我的形象优化弹窗。
     */
    private boolean handleMyAvatar(Intent intent) {
        // -1 is the default when the extra is absent; any negative id returns false and the
        // activity finishes.
        long bizId = intent.getLongExtra(INTENT_PARAM_KEY_BIZ_ID, -1L);
        if (bizId < 0) {
            return false;
        }

        String featureType = intent.getStringExtra(INTENT_PARAM_KEY_FEATURE_TYPE);
        // Without a featureType, the companionAvatar constant's name is used, for example when a
        // route omits the key.
        if (TextUtils.isEmpty(featureType)) {
            featureType = AiGeneraterFeatureTypeEnum.companionAvatar.name();
        }

        // The null second argument is passed as is. The dismiss callback closes this activity
        // along with the dialog.
        FinalizeMineAvatarDialog.show(this,null, bizId, featureType, new FinalizeMineAvatarDialog.OnDismissCallback() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        return true;
    }

    /**
     * 家简报弹窗：根据 userLocationId 请求房屋信息，然后展示编辑弹窗。
     */
    private boolean handleHomeBriefDialog(Intent intent) {
        long userLocationId = intent.getLongExtra(INTENT_PARAM_KEY_USER_LOCATION_ID, -1L);
        if (userLocationId < 0) {
            return false;
        }

        // Loading is shown before the request, and both callbacks hide it first. The method
        // returns true at once: the edit dialog appears only in onSuccess, and onError finishes
        // the activity. The same model is handed on so that edits from the dialog go through it.
        showLoading();
        HomepageModel model = new HomepageModel();
        model.houseDetail2(userLocationId, new DataCallback<HouseDetailVO2>() {
            @Override
            public void onSuccess(HouseDetailVO2 data) {
                hideLoading();
                showEditHouseDialog(data, model);
            }

            @Override
            public void onError(int code, String errorMessage) {
                hideLoading();
                XLog.tag(TAG).e("handleHomeBriefDialog: errorMessage=%s", errorMessage == null ? "" : errorMessage);
                finish();
            }
        });
        return true;
    }

    /**
     * 领养宠物：校验商品参数后拉取我家房屋。
     */
    private boolean handlePetAdopt(Intent intent) {
        // The intent is checked for null here even though parseIntent already did so. Any goods id
        // of 0 or below returns false.
        int itemGoodsId = -1;
        if (intent != null) {
            itemGoodsId = intent.getIntExtra(INTENT_PARAM_KEY_ITEM_GOODS_ID, -1);
        }
        if (itemGoodsId <= 0) {
            return false;
        }
        // The goods id is stored so that the confirm button, pressed later, can pass it to
        // doBuyPet.
        adoptItemsGoodsId = itemGoodsId;
        showLoading();
        PetInteractModel model = new PetInteractModel();
        // On success the house list goes to handleMyHomeResult. On error a non-empty message is
        // toasted and the activity finishes.
        model.listMyHome(new DataCallback<List<HouseDetailVO2>>() {
            @Override
            public void onSuccess(List<HouseDetailVO2> data) {
                hideLoading();
                handleMyHomeResult(data);
            }

            @Override
            public void onError(int code, String errorMessage) {
                hideLoading();
                if (!TextUtils.isEmpty(errorMessage)) {
                    EToast.showCustom(PopupTransparentActivity.this, errorMessage, Toast.LENGTH_SHORT);
                }
                finish();
            }
        });
        return true;
    }

    /**
     * 娃娃带回家：校验 AI 日志与陪伴用户参数后，拉取我家房屋。
     */
    private boolean handleBabyBring(Intent intent) {
        long aiLogId = -1L;
        long companionUserId = -1L;
        if (intent != null) {
            aiLogId = intent.getLongExtra(INTENT_PARAM_KEY_AI_LOG_ID, -1L);
        }
        if (intent != null) {
            companionUserId = intent.getLongExtra(INTENT_PARAM_KEY_COMPANION_USER_ID, -1L);
        }
        if (aiLogId <= 0 || companionUserId <= 0) {
            return false;
        }
        // The flag and ids are set before the request so that the sheet's confirm button, built
        // later, knows to call doBringHomeBaby.
        isBabyBringHomeFlow = true;
        babyBringHomeAiLogId = aiLogId;
        babyBringHomeCompanionUserId = companionUserId;
        showLoading();
        PetInteractModel model = new PetInteractModel();
        // Uses the same callbacks as handlePetAdopt; both flows then share handleMyHomeResult and
        // the house sheet.
        model.listMyHome(new DataCallback<List<HouseDetailVO2>>() {
            @Override
            public void onSuccess(List<HouseDetailVO2> data) {
                hideLoading();
                handleMyHomeResult(data);
            }

            @Override
            public void onError(int code, String errorMessage) {
                hideLoading();
                if (!TextUtils.isEmpty(errorMessage)) {
                    EToast.showCustom(PopupTransparentActivity.this, errorMessage, Toast.LENGTH_SHORT);
                }
                finish();
            }
        });
        return true;
    }

    /**
     * 统一处理家列表：已满时提示不能领养，否则弹出房子选择界面。
     */
    private void handleMyHomeResult(List<HouseDetailVO2> list) {
        // A null, empty or completely full list reuses the 400025 branch of showAdoptErrorDialog
        // (buy a new house or cancel). For example, homes A full and B with capacity 4 and
        // quantity 4 lead to that dialog instead of the sheet.
        if (list == null || list.isEmpty() || areAllHomesFull(list)) {
            showAdoptErrorDialog(400025, null);
            return;
        }
        showHouseChooseSheet(list);
    }

    /**
     * 判断是否所有房产都满员。
     */
    private boolean areAllHomesFull(List<HouseDetailVO2> list) {
        // An empty list counts as all full. The loop returns false at the first home that still
        // has room.
        if (list == null || list.isEmpty()) {
            return true;
        }
        for (HouseDetailVO2 home : list) {
            if (!isPetCapacityFull(home)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断当前房子容量是否已满。
     */
    private boolean isPetCapacityFull(HouseDetailVO2 home) {
        // A null entry counts as full, so a list made only of nulls also ends at the 400025
        // dialog.
        if (home == null) {
            return true;
        }
        // The server flag wins when it is present, even if the counts disagree. Without the flag,
        // the counts decide: capacity 3 and quantity 3 is full, quantity 2 is not, and either
        // count being null means not full.
        if (home.getPetCapacityIsFull() != null) {
            return Boolean.TRUE.equals(home.getPetCapacityIsFull());
        }
        Integer capacity = home.getPetCapacity();
        Integer petQuantity = home.getPetQuantity();
        return capacity != null && petQuantity != null && petQuantity >= capacity;
    }

    /**
     * 显示底部房子选择弹窗。
     */
    private void showHouseChooseSheet(List<HouseDetailVO2> list) {
        // The house list arrives asynchronously, so the activity may already be finishing by then.
        if (isFinishing()) {
            return;
        }
        // The sheet is built once. Later calls skip this block and only reset selection and data
        // below.
        if (houseChooseDialog == null) {
            houseChooseDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
            houseChooseDialog.setContentView(R.layout.layout_house_choose_sheet);
            // Every dismissal finishes the activity unless a successful request first cleared
            // finishOnHouseChooseDismiss.
            houseChooseDialog.setOnDismissListener(dialog -> {
                if (finishOnHouseChooseDismiss) {
                    finish();
                }
            });
            IconFontView dismissButton = houseChooseDialog.findViewById(R.id.sheet_dismiss_button);
            if (dismissButton != null) {
                dismissButton.setOnClickListener(v -> houseChooseDialog.dismiss());
            }
            EnjoyButton selectHouseButton = houseChooseDialog.findViewById(R.id.select_house_btn);
            RecyclerView recyclerView = houseChooseDialog.findViewById(R.id.house_select_list);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
            // The lambda reads the houseChooseAdapter field when a row is clicked, which happens
            // after this assignment completes, so it sees the adapter. The button is enabled only
            // while the adapter reports a selected house.
            houseChooseAdapter = new ListMyHomeAdapter(new ArrayList<>(), (data, position) -> updateConfirmEnabled(selectHouseButton, houseChooseAdapter != null && houseChooseAdapter.getSelectedData() != null));
            if (recyclerView != null) {
                recyclerView.setAdapter(houseChooseAdapter);
            }
            // The button starts disabled and greyed until a row is chosen.
            updateConfirmEnabled(selectHouseButton, false);
            if (selectHouseButton != null) {
                // Nothing happens unless a house with a positive id is selected. The bring-home
                // flag is checked first; otherwise adoption needs a positive goods id, and if
                // neither applies the click does nothing.
                selectHouseButton.setOnClickListener(v -> {
                    HouseDetailVO2 selectedHome = houseChooseAdapter != null ? houseChooseAdapter.getSelectedData() : null;
                    if (selectedHome != null) {
                        Long houseId = selectedHome.getHouseId();
                        if (houseId != null && houseId > 0) {
                            if (isBabyBringHomeFlow) {
                                doBringHomeBaby(houseId);
                            } else if (adoptItemsGoodsId != null && adoptItemsGoodsId > 0) {
                                doBuyPet(houseId, adoptItemsGoodsId);
                            }
                        }
                    }
                });
            }
            // This is the id of Material's internal bottom-sheet container. Forcing STATE_EXPANDED
            // opens the sheet at full height instead of its peek height.
            View bottomSheet = houseChooseDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
        // Each item's select flag is cleared before the list is handed over, so no stale selection
        // from earlier data shows up as chosen.
        if (houseChooseAdapter != null) {
            for (HouseDetailVO2 item : list) {
                if (item != null) {
                    item.setSelect(false);
                }
            }
            houseChooseAdapter.setData(list);
        }
        houseChooseDialog.show();
    }

    /**
     * 调用娃娃带回家接口。
     */
    private void doBringHomeBaby(long houseId) {
        // These guards repeat the checks in handleBabyBring and return silently, without loading,
        // if either id is missing or not positive.
        if (babyBringHomeAiLogId == null || babyBringHomeAiLogId <= 0) {
            return;
        }
        if (babyBringHomeCompanionUserId == null || babyBringHomeCompanionUserId <= 0) {
            return;
        }
        showLoading();
        BabyBringHomeReqVO req = new BabyBringHomeReqVO();
        req.setAiLogId(babyBringHomeAiLogId);
        req.setCompanionUserId(babyBringHomeCompanionUserId);
        req.setHouseId(houseId);
        PetAdoptModel model = new PetAdoptModel();
        model.bringHome(req, new DataCallback<PetVO>() {
            @Override
            public void onSuccess(PetVO data) {
                hideLoading();
                // Clearing the flag before dismissing keeps the sheet's dismiss listener from
                // finishing. navigateHomeAfterBabyBringHome then closes the activity itself.
                finishOnHouseChooseDismiss = false;
                if (houseChooseDialog != null) {
                    houseChooseDialog.dismiss();
                }
                navigateHomeAfterBabyBringHome(houseId, data);
                HomepageRefreshEventResolver.postRefresh("my_place");
            }

            @Override
            public void onError(int code, String errorMessage) {
                hideLoading();
                // On failure the sheet stays open underneath the error popup, and that popup's
                // buttons or default branch finish the activity.
                showAdoptErrorDialog(code, errorMessage);
            }
        });
    }

    /**
     * 娃娃带回家成功后进入原生家页面。
     */
    private void navigateHomeAfterBabyBringHome(long houseId, PetVO pet) {
        // A pet returned without a user type is marked BABY before it reaches the home page.
        // roomId is null when there is no pet.
        if (pet != null && pet.getUserType() == null) {
            pet.setUserType(UserTypeEnum.BABY);
        }
        // finish() only schedules the close, so this activity can still start HomePlaceActivity on
        // the next line.
        finish();
        HomePlaceActivity.launchAfterBabyBringHome(this, houseId, pet != null ? pet.getRoomId() : null, pet);
    }

    /**
     * 调用领养接口，并在成功后刷新首页。
     */
    private void doBuyPet(long houseId, int goodsId) {
        showLoading();
        PetBuyReqVO req = new PetBuyReqVO();
        req.setHouseId(houseId);
        // The int goods id is widened to long for the request.
        req.setItemsGoodsId((long) goodsId);
        PetAdoptModel model = new PetAdoptModel();
        model.buyPet(req, new DataCallback<PetVO>() {
            @Override
            public void onSuccess(PetVO data) {
                hideLoading();
                // The flag is cleared so that dismissing the sheet leaves the activity alive to
                // host the naming overlay.
                finishOnHouseChooseDismiss = false;
                if (houseChooseDialog != null) {
                    houseChooseDialog.dismiss();
                }
                showPetNamingView(data, houseId);
                HomepageRefreshEventResolver.postRefresh("my_place");
            }

            @Override
            public void onError(int code, String errorMessage) {
                hideLoading();
                showAdoptErrorDialog(code, errorMessage);
            }
        });
    }

    /**
     * 显示领养后的宠物命名界面。
     */
    private void showPetNamingView(PetVO pet, long houseId) {
        // With no pet returned there is nothing to name, so the activity closes.
        if (pet == null) {
            finish();
            return;
        }
        if (petNewAndNameView == null) {
            petNewAndNameView = new PetNewAndNameView(this);
            petNewAndNameView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            containerView.addView(petNewAndNameView);
        }
        // The provider reports houseId as both the house id and the user location id, 0 for room
        // and location ids, MyHome as the location type and the normal scene. The companion and
        // pet-list methods return null or false, so the naming view gets no companion data from
        // here.
        petNewAndNameView.setHouseInfoProvider(new HouseInfoProvider() {
            @Override
            public Long getRoomId() {
                return 0L;
            }

            @Override
            public Long getHouseId() {
                return houseId;
            }

            @Override
            public Long getLocationId() {
                return 0L;
            }

            @Override
            public Long getUserLocationId() {
                return houseId;
            }

            @Override
            public LocationTypeEnum getLocationType() {
                return LocationTypeEnum.MyHome;
            }

            @Override
            public InteractivitySceneEnum getScene() {
                return InteractivitySceneEnum.normal;
            }

            @Override
            public boolean addPetData(PetVO pet) {
                return false;
            }

            @Override
            public List<UserCompanionVO> getCompanionList() {
                return null;
            }

            @Override
            public List<Long> getCompanionUserIds() {
                return null;
            }

            @Override
            public PetVO removePetData(Long petLocationId) {
                return null;
            }
        });
        petNewAndNameView.setOnActionButtonClickListener(new PetNewAndNameView.OnActionButtonClickListener() {
            @Override
            public void onNameYourPetClick(PetVO pet) {
                // Tapping name-your-pet posts a room add/update event for this pet and house.
                PetRoomAddInOrUpdateEventResolver.post(pet, houseId);
            }

            @Override
            public void onConfirmClick(Long petLocationId, String petName, PetVO pet) {
                // petLocationId is sent as the pet id together with the new name.
                PetUpdateReqVO req = new PetUpdateReqVO();
                req.setPetId(petLocationId);
                req.setGivenName(petName);
                PetAdoptModel model = new PetAdoptModel();
                model.updatePet(req, new DataCallback<PetVO>() {
                    @Override
                    public void onSuccess(PetVO data) {
                        // Only after a successful update is the local pet renamed, the overlay
                        // hidden and the activity finished. On error the message is toasted and
                        // the overlay stays open for another try.
                        if (pet != null) {
                            pet.setGivenName(petName);
                        }
                        petNewAndNameView.hide();
                        finish();
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        EToast.showCustom(PopupTransparentActivity.this, errorMessage, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        // The pet is set before show() so that the view displays this pet.
        petNewAndNameView.setPet(pet);
        petNewAndNameView.show();
    }

    /**
     * 更新确认按钮状态。
     */
    private void updateConfirmEnabled(EnjoyButton button, boolean enabled) {
        if (button == null) {
            return;
        }
        // When disabled, the button shows the select prompt at half opacity; when enabled, it
        // shows the confirm text at full opacity.
        button.setText(enabled ? getString(R.string.home_choose_confirm) : getString(R.string.home_choose_select));
        button.setEnabled(enabled);
        button.setClickable(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * 根据错误码展示错误提示弹窗。
     */
    private void showAdoptErrorDialog(int code, String errorMessage) {
        // Every branch ends the activity: the three dialogs finish on either button, and the
        // default branch finishes at once. Codes come from server errors or, for 400025, from
        // handleMyHomeResult.
        switch (code) {
            // Both codes share one dialog, shown under the tag "error:400019".
            case 400019:
            case 400026:
                TextDialog errorDialog = new TextDialog();
                errorDialog.setMainTitle("Very Regrettable");
                errorDialog.setSubText("Pet count exceeds limit. There are currently no plot remaining for a new house. We will develop new land as soon as possible.");
                errorDialog.setPositiveButtonText("Okay");
                errorDialog.setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        finish();
                    }

                    @Override
                    public void onNegativeClick(View view) {
                        finish();
                    }
                });
                errorDialog.show(this, "error:400019");
                break;
            // The text suggests trying another house, but both buttons still finish the activity,
            // and the sheet closes with it.
            case 400024:
                TextDialog exceededDialog = new TextDialog();
                exceededDialog.setMainTitle("Pet count exceeds limit");
                exceededDialog.setSubText("This house doesn't have space available for adopting pets. Please try another house.");
                exceededDialog.setPositiveButtonText("Okay");
                exceededDialog.setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        finish();
                    }

                    @Override
                    public void onNegativeClick(View view) {
                        finish();
                    }
                });
                exceededDialog.show(this, "error:400024");
                break;
            case 400025:
                TextDialog newHouseDialog = new TextDialog();
                newHouseDialog.setMainTitle("Pet count exceeds limit");
                newHouseDialog.setSubText("This house doesn’t have space available for adopting pets.");
                newHouseDialog.setPositiveButtonText("Buy a new house");
                newHouseDialog.setNegativeButtonText("Cancel");
                newHouseDialog.setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        // The positive button opens the Flutter add-home route before this
                        // activity closes.
                        RouterNav.launchFlutterActivity(PopupTransparentActivity.this,"/flutter/add/home",null);
                        finish();
                    }

                    @Override
                    public void onNegativeClick(View view) {
                        finish();
                    }
                });
                newHouseDialog.show(this, "error:400025");
                break;
            default:
                // For any other code a non-empty message is toasted, and the activity finishes
                // without waiting for a tap.
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
        }
    }

    /**
     * 显示编辑房屋信息对话框。
     */
    private void showEditHouseDialog(HouseDetailVO2 houseDetail, HomepageModel model) {
        // The house detail arrives asynchronously, so the host may no longer be able to commit a
        // dialog. In that case the activity logs and closes.
        if (!canShowFragmentDialog()) {
            XLog.tag(TAG).w("showEditHouseDialog: skip invalid host, finishing=%s, destroyed=%s",
                    isFinishing(), isDestroyed());
            finish();
            return;
        }
        EditHouseDialog dialog = new EditHouseDialog(houseDetail);
        dialog.setOnEditHomeListener(new EditHouseDialog.OnEditHomeListener() {
            @Override
            public void onEditHome(String newName, boolean isDefault) {
                HomeInfoEditDTO editDTO = new HomeInfoEditDTO();
                // The house id is sent as the user location id of the edit request.
                editDTO.setUserLocationId(houseDetail.getHouseId());
                editDTO.setName(newName);
                editDTO.setMainHome(isDefault);
                model.editHomeInfo(editDTO, new DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // true updates the dialog's shown name and default flag and refreshes the
                        // homepage. false toasts a failure and leaves the dialog's old values in
                        // place.
                        if (data) {
                            dialog.updateHouseInfo(newName, isDefault);
                            HomepageRefreshEventResolver.postRefresh("my_place");
                        } else {
                            EToast.showCustom(PopupTransparentActivity.this, "update house failed", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        EToast.showCustom(PopupTransparentActivity.this, errorMessage, Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onUpsizeClick() {
                // The upsize button opens a Flutter route while the edit dialog stays open.
                RouterNav.launchFlutterActivity(PopupTransparentActivity.this, "/flutter/create-home", null);
            }

            @Override
            public void onNameRoomsClick(List<RoomItemVO> roomList, Long houseId) {
                // An empty or null room list only toasts a message; no naming dialog is opened.
                if (roomList == null || roomList.isEmpty()) {
                    EToast.showCustom(PopupTransparentActivity.this, getString(R.string.name_rooms_empty), Toast.LENGTH_SHORT);
                    return;
                }
                // Confirming in NameRoomsDialog sends all updated rooms in one batch call. Only a
                // TRUE result pushes the new names back into the edit dialog and refreshes the
                // homepage.
                NameRoomsDialog nameRoomsDialog = new NameRoomsDialog(roomList);
                nameRoomsDialog.setOnConfirmListener(updatedRooms ->
                        model.batchUpdateRoom(houseId, updatedRooms, new DataCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                if (Boolean.TRUE.equals(data)) {
                                    dialog.applyUpdatedRoomNames(updatedRooms);
                                    EToast.showCustom(PopupTransparentActivity.this,
                                            getString(R.string.name_rooms_update_done), Toast.LENGTH_SHORT);
                                    HomepageRefreshEventResolver.postRefresh("my_place");
                                } else {
                                    EToast.showCustom(PopupTransparentActivity.this, "update failed", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onError(int code, String errorMessage) {
                                EToast.showCustom(PopupTransparentActivity.this, errorMessage, Toast.LENGTH_SHORT);
                            }
                        }));
                // The edit dialog, not this activity, is passed as the host for the naming dialog.
                nameRoomsDialog.show(dialog, "nameRooms");
            }

            @Override
            public void onMoveHomeClick(HouseDetailVO2 houseDetail) {
                // 此场景只做编辑弹窗，不触发搬家流程
            }
        });
        // Closing the edit dialog in any way finishes the transparent activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show(this, "editHouse");
    }

    /**
     * Returns false when the activity is finishing or destroyed, or when its FragmentManager is
     * destroyed or has already saved state. Committing a dialog fragment after state is saved
     * throws IllegalStateException, so callers check this first.
     */
    private boolean canShowFragmentDialog() {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        return !fragmentManager.isDestroyed() && !fragmentManager.isStateSaved();
    }

    /**
     * 将 Activity 窗口配置为完全透明。
     */
    private void setupTransparentWindow() {
        Window window = getWindow();
        // 背景透明，状态栏透明并由窗口绘制系统栏背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is not, hence this pair of flag changes.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // With decor fitting turned off and short-edge cutout mode applied, the container extends
        // under the system bars and into the cutout area. A tap anywhere on screen can therefore
        // reach it.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        ImmersiveUtil.applyLayoutInDisplayCutoutShortEdges(window);
        // 关闭透明 Activity 自身入场/退场动画。
        window.setWindowAnimations(0);
    }
}
