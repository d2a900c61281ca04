/*
 * Shows a floating action menu over a long-pressed companion cell and carries out the chosen
 * action. The static show entry first decides whether extra companion info is needed, which it is
 * only for a positive user id and a known intimacy step. If so, it fetches that info
 * asynchronously before building the popup. The menu items are fixed once in the constructor from
 * the companion's step and that info. The popup is a full-screen transparent PopupWindow over the
 * activity's decor view. An outside tap dismisses it; an item tap dismisses it and then runs the
 * item's action, which can open a Flutter route, launch an activity, send a network request or
 * post an event.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.PlaceCompanionRemoveEventResolver;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.CompanionExtraInfoVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.relation.MeetToAcquaintanceReqVO;
import ai.enjoy.net.api.relation.RelationApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.route.RouteConfig;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 聊天页长按角色后的浮层菜单。
 */
public final class ChatCompanionLongPressPopup {

    /**
     * Sizes in dp, turned into pixels with DensityUtil.dpToPx each time the content view is built.
     */
    private static final int MENU_WIDTH_DP = 150;
    private static final int ITEM_HEIGHT_DP = 44;
    private static final int MIN_MENU_HEIGHT_DP = 60;
    private static final int TIP_WIDTH_DP = 56;
    private static final int TIP_HEIGHT_DP = 13;
    private static final int TEXT_COLOR = 0xFF191919;
    /**
     * ARGB value: black at 0x33 alpha, used for the 1px lines between items.
     */
    private static final int DIVIDER_COLOR = 0x33000000;

    private final Activity activity;
    private final MapCellView mapCellView;
    private final UserCompanionVO companion;
    private final CompanionExtraInfoVO companionExtraInfo;
    private final String conversationId;
    private final String sessionId;
    private final LocationTypeEnum locationType;
    private final Long locationId;
    private final Long userLocationId;
    private final Long roomId;
    private final Runnable onInteract;
    /**
     * Built once in the constructor and never changed; when it is empty, show() returns without
     * creating a window.
     */
    private final List<MenuItem> menuItems;
    /**
     * Stays null until show() gets past its guard, which is why dismiss and the item click
     * handlers both check it for null.
     */
    private PopupWindow popupWindow;

    /**
     * companionExtraInfo may be null, either because it was never requested or because the request
     * failed; in that case no Story item is built.
     */
    private ChatCompanionLongPressPopup(Activity activity,
                                        MapCellView mapCellView,
                                        UserCompanionVO companion,
                                        CompanionExtraInfoVO companionExtraInfo,
                                        @Nullable String conversationId,
                                        @Nullable String sessionId,
                                        @Nullable LocationTypeEnum locationType,
                                        @Nullable Long locationId,
                                        @Nullable Long userLocationId,
                                        @Nullable Long roomId,
                                        @Nullable Runnable onInteract) {
        this.activity = activity;
        this.mapCellView = mapCellView;
        this.companion = companion;
        this.companionExtraInfo = companionExtraInfo;
        this.conversationId = conversationId;
        this.sessionId = sessionId;
        this.locationType = locationType;
        this.locationId = locationId;
        this.userLocationId = userLocationId;
        this.roomId = roomId;
        this.onInteract = onInteract;
        this.menuItems = buildMenuItems(companion, companionExtraInfo);
    }

    /**
     * When extra info is needed, the popup appears later, inside the network callback rather than
     * during this call. It still appears with null info if the request fails. The activity checks
     * in the instance show() cover the case where the activity finished while the request was
     * pending.
     */
    public static void show(Activity activity,
                            MapCellView mapCellView,
                            UserCompanionVO companion,
                            @Nullable String conversationId,
                            @Nullable String sessionId,
                            @Nullable LocationTypeEnum locationType,
                            @Nullable Long locationId,
                            @Nullable Long userLocationId,
                            @Nullable Long roomId,
                            @Nullable Runnable onInteract) {
        Long companionUserId = resolveTargetUserId(companion);
        if (!shouldLoadCompanionExtraInfo(companion, companionUserId)) {
            new ChatCompanionLongPressPopup(activity, mapCellView, companion, null, conversationId, sessionId, locationType, locationId, userLocationId, roomId, onInteract).show();
            return;
        }

        requestCompanionExtraInfo(companionUserId, companionExtraInfo -> new ChatCompanionLongPressPopup(activity, mapCellView, companion, companionExtraInfo, conversationId, sessionId, locationType, locationId, userLocationId, roomId, onInteract).show());
    }

    private void show() {
        // The popup is skipped for a finishing or destroyed activity, since showAtLocation needs a
        // live window token from the decor view.
        if (activity.isFinishing() || activity.isDestroyed() || menuItems.isEmpty()) {
            return;
        }

        View contentView = buildContentView();
        // The window is full-screen and focusable (the fourth argument), so the root view receives
        // taps anywhere outside the menu.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With clipping disabled, the window is not kept inside the screen bounds, so a menu
        // placed near an edge keeps its computed position.
        popupWindow.setClippingEnabled(false);
        // The window is placed at (0,0) of the decor view, so child margins can use the
        // decor-relative coordinates from resolveAnchorRect directly.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private View buildContentView() {
        int menuWidth = DensityUtil.dpToPx(MENU_WIDTH_DP);
        // Height is the item count times 44dp, with a 60dp floor. For example, 5 items give 220dp,
        // while 1 item gives 44dp and is raised to 60dp.
        int menuHeight = Math.max(DensityUtil.dpToPx(MIN_MENU_HEIGHT_DP), DensityUtil.dpToPx(menuItems.size() * ITEM_HEIGHT_DP));
        int tipWidth = DensityUtil.dpToPx(TIP_WIDTH_DP);
        int tipHeight = DensityUtil.dpToPx(TIP_HEIGHT_DP);
        View decorView = activity.getWindow().getDecorView();

        FrameLayout rootView = new FrameLayout(activity);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Any tap that reaches the root, meaning one outside the menu and the tip, closes the
        // popup.
        rootView.setOnClickListener(v -> dismiss());

        Rect mapCellRect = resolveAnchorRect(mapCellView, decorView);
        // The menu is centred horizontally on the cell, with its top one third of the way down the
        // cell. For example, a cell at left 100, top 400, 200 wide and 300 tall, with a 300px
        // menu, gives menuLeft = 200 - 150 = 50 and menuTop = 400 + 100 = 500.
        int menuLeft = mapCellRect.centerX() - menuWidth / 2;
        int menuTop = mapCellRect.top + mapCellRect.height() / 3;

        ImageView tipImageView = new ImageView(activity);
        tipImageView.setImageResource(R.drawable.long_press_tip_image);
        FrameLayout.LayoutParams tipLayoutParams = new FrameLayout.LayoutParams(tipWidth, tipHeight);
        // The tip is centred over the menu, and its bottom edge meets the menu's top. Continuing
        // the example with a 112×26px tip: leftMargin = 50 + 94 = 144 and topMargin = 500 - 26 =
        // 474.
        tipLayoutParams.leftMargin = menuLeft + (menuWidth - tipWidth) / 2;
        tipLayoutParams.topMargin = menuTop - tipHeight;
        rootView.addView(tipImageView, tipLayoutParams);

        LinearLayout menuContainer = new LinearLayout(activity);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        menuContainer.setBackgroundResource(R.drawable.bg_white_t80_round_24);
        FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(menuWidth, menuHeight);
        menuLayoutParams.leftMargin = menuLeft;
        menuLayoutParams.topMargin = menuTop;
        rootView.addView(menuContainer, menuLayoutParams);

        // These empty listeners consume taps on the tip and on the menu background, so the taps
        // never reach the root's dismiss listener.
        tipImageView.setOnClickListener(v -> {
            // noop
        });
        menuContainer.setOnClickListener(v -> {
            // consume click and keep popup visible
        });

        // Only the first item is drawn bold. A divider follows every item except the last, so n
        // items get n-1 dividers.
        for (int i = 0; i < menuItems.size(); i++) {
            menuContainer.addView(buildItemView(menuItems.get(i), i == 0));
            if (i < menuItems.size() - 1) {
                View divider = new View(activity);
                divider.setBackgroundColor(DIVIDER_COLOR);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                menuContainer.addView(divider);
            }
        }

        // The pivot is the top centre, so the menu grows out from under the tip. It starts at 20%
        // scale and fully transparent, then both the menu and the tip animate in over 250ms.
        menuContainer.setPivotX(menuWidth / 2f);
        menuContainer.setPivotY(0f);
        menuContainer.setScaleX(0.2f);
        menuContainer.setScaleY(0.2f);
        menuContainer.setAlpha(0f);
        tipImageView.setAlpha(0f);

        menuContainer.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(250).start();
        tipImageView.animate().alpha(1f).setDuration(250).start();
        return rootView;
    }

    /**
     * Each item is one fixed-height row. A tap closes the popup before running the action, so any
     * dialog or screen the action opens is not covered by the menu.
     */
    private View buildItemView(MenuItem item, boolean highlighted) {
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(ITEM_HEIGHT_DP)));
        textView.setGravity(Gravity.CENTER);
        textView.setText(item.title);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTypeface(highlighted ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            handleAction(item.action);
        });
        return textView;
    }

    /**
     * INTERACT only runs the caller's callback, and only if one was given. Every other action goes
     * to its own handler, and each of those returns early when no target user id can be resolved.
     */
    private void handleAction(Action action) {
        switch (action) {
            case INTERACT:
                if (onInteract != null) {
                    onInteract.run();
                }
                break;
            default:
                if (action == Action.VIEW_PROFILE) {
                    openProfile();
                } else if (action == Action.STORY) {
                    openStorySeries();
                } else if (action == Action.ADD) {
                    meetToAcquaintance();
                } else if (action == Action.VISIT_HOME) {
                    openCompanionHome();
                } else if (action == Action.GHOST) {
                    triggerGhost();
                }
                break;
        }
    }

    private void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The id is inserted into the route path; for example, id 42 opens "/flutter/profile/42" with
     * no extra parameters.
     */
    private void openProfile() {
        Long targetUserId = resolveTargetUserId(companion);
        if (targetUserId == null) {
            return;
        }
        RouterNav.launchFlutterActivity(activity, String.format("/flutter/profile/%s", targetUserId), new HashMap<>());
    }

    /**
     * locationId and roomId are added only when they are non-null. isChatEntry is always false on
     * this path.
     */
    private void openStorySeries() {
        Long targetUserId = resolveTargetUserId(companion);
        if (targetUserId == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mainCompanionUserId", targetUserId);
        if (locationId != null) {
            params.put("locationId", locationId);
        }
        if (roomId != null) {
            params.put("roomId", roomId);
        }
        params.put("isChatEntry", false);
        RouterNav.launchFlutterActivity(activity, "/flutter/story/series", params);
    }

    /**
     * The loading indicator is shown first and is hidden in both the error path and onResponseDo.
     * On a response, the companion object itself is moved to the acquaintance step, and the cell
     * is rebound so it shows the new step. On error, the server message is shown as a toast.
     */
    private void meetToAcquaintance() {
        Long targetUserId = resolveTargetUserId(companion);
        if (targetUserId == null) {
            return;
        }

        GlobalLoadingHelper.showLoading(activity, true);
        RetrofitAPIManager.getInstance()
                .provideClientApi(RelationApiService.class)
                .meetToAcquaintance(new MeetToAcquaintanceReqVO(targetUserId))
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(new DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        // no-op
                    }

                    @Override
                    public void onError(int code, String message) {
                        GlobalLoadingHelper.hideLoading();
                        EToast.showCustom(activity, message, Toast.LENGTH_SHORT);
                    }
                }) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean success) {
                        GlobalLoadingHelper.hideLoading();
                        companion.setStep(IntimacyStepEnum.acquaintance);
                        mapCellView.setData(companion);
                    }
                });
    }

    /**
     * The Intent serves only to build an extras Bundle carrying companionId. That Bundle is passed
     * to startActivitySingleInstance along with the chat place activity classes from RouteConfig.
     */
    private void openCompanionHome() {
        Long targetUserId = resolveTargetUserId(companion);
        if (targetUserId == null) {
            return;
        }

        Intent intent = new Intent(activity, HomePlaceActivity.class);
        intent.putExtra("companionId", targetUserId);
        ActivityLifecycleManager.getInstance()
                .startActivitySingleInstance(HomePlaceActivity.class, RouteConfig.chatPlaceActivityClasses, intent.getExtras());
    }

    /**
     * With a non-empty session id, the ghost action is handed off as an event carrying the
     * conversation id, or "" when it is empty, and no dialog is shown. Without a session, a
     * confirmation dialog tagged "chat_ghost" appears, and only its positive button sends the
     * request.
     */
    private void triggerGhost() {
        Long targetUserId = resolveTargetUserId(companion);
        if (targetUserId == null) {
            return;
        }

        if (!TextUtils.isEmpty(sessionId)) {
            ChatDoInteractiveEventResolver.post(ChatInteractiveType.GHOST, targetUserId, TextUtils.isEmpty(conversationId) ? "" : conversationId, false, 0);
            return;
        }

        TextDialog textDialog = new TextDialog();
        textDialog.setMainTitle(activity.getString(R.string.ghosting_someone));
        textDialog.setSubText(activity.getString(R.string.ghosting_someone_content));
        textDialog.setPositiveButtonText(activity.getString(R.string.confirm));
        textDialog.setNegativeButtonText(activity.getString(R.string.not_now));
        textDialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                doGhostRequest();
            }

            @Override
            public void onNegativeClick(View view) {
                // no-op
            }
        });
        textDialog.show(activity, "chat_ghost");
    }

    /**
     * This is reached only from the dialog, so sessionId here is null or empty. The method returns
     * silently, before any loading indicator, when the target id, locationType or userLocationId
     * is missing.
     */
    private void doGhostRequest() {
        Long companionUserId = resolveTargetUserId(companion);
        if (companionUserId == null || locationType == null || userLocationId == null) {
            return;
        }

        GlobalLoadingHelper.showLoading(activity, true);
        // The arguments are positional. The interactivity type comes from mapping the GHOST server
        // key, and the unused slots are passed as null or false.
        UserStartInteractivityReqVO reqVO = new UserStartInteractivityReqVO(
                companionUserId,
                InteractivityTypeEnum.Companion.fromType(ChatInteractiveType.GHOST.getServerKey()),
                ChatRoleEnum.USER,
                DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                false,
                locationType,
                sessionId,
                InteractivitySceneEnum.normal,
                null,
                false,
                null,
                null,
                null,
                userLocationId,
                locationId,
                roomId,
                null,
                null
        );

        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .sendInteractivityMessage(reqVO)
                .enqueue(new CommonCallback<BaseResponse<UserStartInteractivityRespVO>, UserStartInteractivityRespVO>(new DataCallback<UserStartInteractivityRespVO>() {
                    @Override
                    public void onSuccess(UserStartInteractivityRespVO data) {
                        // no-op
                    }

                    @Override
                    public void onError(int code, String message) {
                        GlobalLoadingHelper.hideLoading();
                        EToast.showCustom(activity, message, Toast.LENGTH_SHORT);
                    }
                }) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserStartInteractivityRespVO>> call, Response<BaseResponse<UserStartInteractivityRespVO>> respData, UserStartInteractivityRespVO data) {
                        GlobalLoadingHelper.hideLoading();
                        // After success, the companion is removed from its place through an event
                        // keyed by userLocationId, roomId and companion id. The "my_place" home
                        // feed is asked to refresh, and the finish toast is posted to the main
                        // looper 1500ms later.
                        PlaceCompanionRemoveEventResolver.post(userLocationId, roomId, companionUserId);
                        HomepageRefreshEventResolver.postRefresh("my_place");
                        new Handler(Looper.getMainLooper()).postDelayed(() -> RightsToast.show(
                                activity,
                                activity.getString(R.string.ghosting_someone_finish_toast),
                                RightsToast.DisplayMode.IN_ACTIVITY
                        ), 1500);
                    }
                });
    }

    /**
     * The set of actions a menu item can trigger; handleAction dispatches on it.
     */
    private enum Action {
        INTERACT,
        VIEW_PROFILE,
        STORY,
        ADD,
        VISIT_HOME,
        GHOST
    }

    /**
     * Receives null when the request fails, when the body is missing or unsuccessful, or when no
     * entry matches the companion.
     */
    private interface CompanionExtraInfoCallback {
        void onResult(@Nullable CompanionExtraInfoVO companionExtraInfo);
    }

    /**
     * Same as building with no extra info, so the Story item is never included.
     */
    private static List<MenuItem> buildMenuItems(UserCompanionVO companion) {
        return buildMenuItems(companion, null);
    }

    /**
     * Items are built in a fixed order. A companion at the unknown step gets Interact, View
     * Profile, Add, Visit Home and Ghost. A friend whose info allows a story gets Interact, Story,
     * View Profile, Visit Home and Ghost.
     */
    private static List<MenuItem> buildMenuItems(UserCompanionVO companion, @Nullable CompanionExtraInfoVO companionExtraInfo) {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(Action.INTERACT, "Interact"));
        if (IntimacyStepEnum.unknown.equals(companion.getStep())) {
            items.add(new MenuItem(Action.VIEW_PROFILE, "View Profile"));
            items.add(new MenuItem(Action.ADD, "Add"));
        } else {
            // Boolean.TRUE.equals treats a null flag the same as false.
            if (companionExtraInfo != null && Boolean.TRUE.equals(companionExtraInfo.getCanStartStory())) {
                items.add(new MenuItem(Action.STORY, "Story"));
            }
            items.add(new MenuItem(Action.VIEW_PROFILE, "View Profile"));
        }
        items.add(new MenuItem(Action.VISIT_HOME, "Visit Home"));
        if (shouldShowGhost(companion.getStep())) {
            items.add(new MenuItem(Action.GHOST, "Ghost"));
        }
        return items;
    }

    /**
     * Returns true only for the unknown, friend and acquaintance steps; any other step, including
     * null, gives false.
     */
    private static boolean shouldShowGhost(IntimacyStepEnum step) {
        return IntimacyStepEnum.unknown.equals(step)
                || IntimacyStepEnum.friend.equals(step)
                || IntimacyStepEnum.acquaintance.equals(step);
    }

    /**
     * userId is preferred over companionUserId; the result is null only when both are null.
     */
    @Nullable
    private static Long resolveTargetUserId(UserCompanionVO companion) {
        return companion.getUserId() != null ? companion.getUserId() : companion.getCompanionUserId();
    }

    /**
     * Extra info is fetched only when the step is not unknown, because buildMenuItems reads it
     * only in that branch. Skipping the fetch avoids a useless request before the menu appears.
     */
    private static boolean shouldLoadCompanionExtraInfo(UserCompanionVO companion, @Nullable Long companionUserId) {
        return companionUserId != null
                && companionUserId > 0
                && !IntimacyStepEnum.unknown.equals(companion.getStep());
    }

    /**
     * The id is sent as a string. Every outcome ends in exactly one callback.onResult call, with
     * null used for every failure.
     */
    private static void requestCompanionExtraInfo(Long companionUserId, CompanionExtraInfoCallback callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(UGCApiService.class)
                .listExtraInfo(String.valueOf(companionUserId))
                .enqueue(new Callback<BaseResponse<List<CompanionExtraInfoVO>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<CompanionExtraInfoVO>>> call,
                                           Response<BaseResponse<List<CompanionExtraInfoVO>>> response) {
                        BaseResponse<List<CompanionExtraInfoVO>> body = response.body();
                        if (body == null || !body.isSuccess()) {
                            callback.onResult(null);
                            return;
                        }

                        // The response list can hold several entries, so the one for this
                        // companion is chosen from it.
                        callback.onResult(findCompanionExtraInfo(body.getData(), companionUserId));
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<CompanionExtraInfoVO>>> call, Throwable t) {
                        callback.onResult(null);
                    }
                });
    }

    /**
     * Null entries are skipped and the first match is returned. companionUserId must be non-null,
     * which shouldLoadCompanionExtraInfo guarantees before any request is made.
     */
    @Nullable
    private static CompanionExtraInfoVO findCompanionExtraInfo(@Nullable List<CompanionExtraInfoVO> extraInfoList, Long companionUserId) {
        if (extraInfoList == null) {
            return null;
        }

        for (CompanionExtraInfoVO companionExtraInfo : extraInfoList) {
            if (companionExtraInfo != null && companionUserId.equals(companionExtraInfo.getCompanionUserId())) {
                return companionExtraInfo;
            }
        }
        return null;
    }

    /**
     * When the parent is a ScalableContentView that reports the child's transformed rect, that
     * rect is used, so scaling is taken into account. Otherwise the rect comes from the difference
     * between the two screen positions. For example, a target at (120,600) sized 200×300, with the
     * decor at (0,80), gives the rect (120,520,320,820).
     */
    private static Rect resolveAnchorRect(View targetView, View decorView) {
        Rect resultRect = new Rect();
        ViewParent parent = targetView.getParent();
        if (parent instanceof ScalableContentView
                && ((ScalableContentView) parent).getChildTransformedRectRelativeTo(targetView, decorView, resultRect)) {
            return resultRect;
        }

        int[] targetLocation = new int[2];
        int[] decorLocation = new int[2];
        targetView.getLocationOnScreen(targetLocation);
        decorView.getLocationOnScreen(decorLocation);
        resultRect.set(
                targetLocation[0] - decorLocation[0],
                targetLocation[1] - decorLocation[1],
                targetLocation[0] - decorLocation[0] + targetView.getWidth(),
                targetLocation[1] - decorLocation[1] + targetView.getHeight()
        );
        return resultRect;
    }

    /**
     * Pairs an action with the label shown on its row.
     */
    private static final class MenuItem {
        private final Action action;
        private final String title;

        private MenuItem(Action action, String title) {
            this.action = action;
            this.title = title;
        }
    }
}
