/*
 * Shows a full-screen transparent popup holding a card list of the user's places, so the user can
 * invite the companion to one. The constructor inflates the views and adapter. The caller then
 * sets the ids, mode and listeners, calls show to pin the card above an anchor, and calls loadData
 * to fetch, group, filter and sort the list and resize the card. A tap on an item goes by its
 * effective type. It ends in a social invite, or passes an opening-hours check, an entry request
 * or an optional pay-and-start executor before the visit listener gets the place. isSocial,
 * companionUserId and currentUserLocationId are read when data arrives and on each tap, so set
 * them before loadData.
 */
package ai.enjoy.business.chat.widget.visitbubble;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserLocationListFilterEnum;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoMapVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 邀请访问气泡视图。
 *
 * <p>基于 PopupWindow + RecyclerView 的独立组件：
 * - 自己负责布局 Inflate。
 * - 自己负责 Adapter 和 LayoutManager 的初始化及数据刷新。
 * - 默认不进行网络请求，由外部调用 loadData() 主动触发。
 */
public class BubbleVisitView {

    /**
     * 弹窗在水平方向上的位置（左、中、右）。
     */
    public enum Position {
        /**
         * show maps LEFT to start gravity with a 17dp left margin and RIGHT to end gravity with a
         * 17dp right margin. CENTER is centered horizontally with no side margins.
         */
        LEFT, CENTER, RIGHT
    }

    /**
     * 业务层处理"访问"动作的回调接口
     */
    public interface OnVisitActionListener {
        /**
         * Called by doCallInviteVisitAndFinish after the popup is dismissed, only outside social
         * mode, and only once the pay-and-start executor succeeds when one is set.
         */
        void onVisitAction(UserLocationBasicInfoVO data);
    }

    /**
     * 社交模式下选中地点后的回调
     */
    public interface OnSocialInviteListener {
        /**
         * Fired only in social mode, after dismiss. Standard items reach it only when they have a
         * userLocationId; UserCustomize items reach it whether or not they have one.
         */
        void onSocialInvite(UserLocationBasicInfoVO data);
    }

    /**
     * 添加新地点时的回调接口
     */
    public interface OnAddPlaceListener {
        /**
         * Receives the companionUserId in effect at tap time. It is reachable only outside social
         * mode, because the Add row is appended only when isSocial is false.
         */
        void onAddPlace(long companionUserId);
    }

    /**
     * 注入支付/开始流程的执行器，由外部负责具体处理并回传结果。
     */
    public interface PayAndStartExecutor {
        /**
         * The implementation must always invoke the callback, because the loading indicator shown
         * before the call is hidden only there. Success dismisses the popup and notifies the visit
         * listener; error leaves the popup open.
         */
        void doPayAndStart(UserLocationBasicInfoVO data, Long companionUserId, DataCallback<UserStartInteractivityRespVO> callback);
    }

    private final Activity activity;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private BubbleVisitAdapter adapter;
    /**
     * Positioned child inside the full-screen content view. show mutates its layout params for
     * alignment and bottom margin, and updatePopupHeight mutates them for height.
     */
    private androidx.cardview.widget.CardView cardView;

    // ---- 外部状态与配置参数 ----
    private long companionUserId;
    /**
     * Null when initPopup runs inside the constructor, so the setter is what pushes a later value
     * into the adapter.
     */
    private Long currentRoomId;
    /**
     * Compared in shouldFilter while data is populated; while it is null, no item is filtered out.
     */
    private Long currentUserLocationId;
    private long relationId;
    private boolean isSocial; // true: 社交邀请模式; false: 普通访问流程

    // ---- 回调句柄 ----
    private OnVisitActionListener onVisitActionListener;
    private OnSocialInviteListener onSocialInviteListener;
    private OnAddPlaceListener onAddPlaceListener;
    private PayAndStartExecutor payAndStartExecutor;

    /**
     * Card height is ITEM_HEIGHT_DP * count + VERTICAL_PADDING_DP, capped at MAX_HEIGHT_DP. For
     * example, 3 rows give 142dp, while 9 rows give 412dp and are capped to 402dp.
     */
    private static final int ITEM_HEIGHT_DP = 45;
    private static final int VERTICAL_PADDING_DP = 7;
    private static final int MAX_HEIGHT_DP = 402;
    private static final int BUBBLE_WIDTH_DP = 218;

    /**
     * Views and adapter are built at once, so every setter and show can rely on cardView and
     * adapter being non-null.
     */
    public BubbleVisitView(Activity activity) {
        this.activity = activity;
        initPopup();
    }

    /**
     * 设置访问对象的 userId
     */
    public void setCompanionUserId(long companionUserId) {
        this.companionUserId = companionUserId;
    }

    /**
     * 设置 relationId
     */
    public void setRelationId(long relationId) {
        this.relationId = relationId;
    }

    /**
     * 设置是否是 social 场景（选中地点后只回调 OnSocialInviteListener）
     */
    public void setSocial(boolean social) {
        isSocial = social;
    }

    /**
     * 设置当前所在的 RoomId，并同步给 adapter
     */
    public void setCurrentRoomId(Long currentRoomId) {
        this.currentRoomId = currentRoomId;
        if (adapter != null) {
            adapter.setCurrentRoomId(currentRoomId);
        }
    }

    /**
     * 设置当前用户所在的真实 UserLocationId
     */
    public void setCurrentUserLocationId(Long id) {
        this.currentUserLocationId = id;
    }

    /**
     * 注册真正执行发起访问动作后的回调处理
     */
    public void setOnVisitActionListener(OnVisitActionListener listener) {
        this.onVisitActionListener = listener;
    }

    /**
     * 注册执行社交模式邀请流程的回调处理
     */
    public void setOnSocialInviteListener(OnSocialInviteListener listener) {
        this.onSocialInviteListener = listener;
    }

    /**
     * 注册请求添加新地点时的回调处理
     */
    public void setOnAddPlaceListener(OnAddPlaceListener listener) {
        this.onAddPlaceListener = listener;
    }

    /**
     * 注册支付/开聊流程执行器
     */
    public void setPayAndStartExecutor(PayAndStartExecutor executor) {
        this.payAndStartExecutor = executor;
    }

    /**
     * 显示气泡面板（默认不带任何偏移量）
     *
     * @param anchor   气泡底部的停靠参照物
     * @param position 水平方向位置选择（左、中、右）
     */
    public void show(View anchor, Position position) {
        show(anchor, position, 0);
    }

    /**
     * 在特定的 anchor View 指定对齐方式，展示一个气泡选项。
     * 通过 CardView 的 FrameLayout.LayoutParams 设置水平对齐以及底部偏移。
     *
     * @param anchor     气泡底部的停靠参照物
     * @param position   水平方向位置选择（左、中、右）
     * @param offsetY    向上的垂直额外偏移量(px)
     */
    public void show(View anchor, Position position, int offsetY) {
        // Returns before touching the window of an activity that is finishing or destroyed, since
        // showing a popup on such a window would fail.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        // One side margin shared by LEFT (left margin) and RIGHT (right margin).
        int leftMarginPx = DensityUtil.dpToPx(17f);

        int bottomMargin = offsetY;
        
        if (anchor != null) {
            // 获取 anchor 的 Y 坐标（从屏幕顶部开始）
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // The bottom margin lifts the card's bottom edge to 8dp above the anchor's top. For
            // example, with a 2400px screen, anchor top at 1800px and 8dp = 24px, the margin
            // becomes offsetY + 624.
            int anchorTopY = location[1];
            // 获取屏幕总高度
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            // bottomMargin = 屏幕高度 - anchor顶部Y
            // 也就是 bubble_cardView 底部距离屏幕底部的距离
            bottomMargin += (screenHeight - anchorTopY + DensityUtil.dpToPx(8f)); // 额外加一点间距
        }

        // 配置针对每个 position 的 layout params
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        // A negative offsetY could push the total below zero, so it is clamped to 0.
        params.bottomMargin = Math.max(bottomMargin, 0); // 安全保护
        
        // 重置默认参数
        params.leftMargin = 0;
        params.rightMargin = 0;
        
        switch (position) {
            case LEFT:
                params.leftMargin = leftMarginPx;
                params.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case RIGHT:
                params.rightMargin = leftMarginPx;
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case CENTER:
            default:
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
        }

        cardView.setLayoutParams(params);
        
        // The anchor only supplies the window token; with no anchor the decor view is used.
        // Because the popup is full screen at (0,0) with NO_GRAVITY, the card's place comes
        // entirely from its gravity and margins.
        View layoutAnchor = anchor != null ? anchor : activity.getWindow().getDecorView();
        // 直接显示 popup，不自动 loadData
        popupWindow.showAtLocation(layoutAnchor, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 隐藏气泡面板
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 当前气泡是否可见
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 发起网络请求加载地点列表数据
     */
    public void loadData() {
        // The loading indicator is hidden in both onError and onResponseDo, so every finished
        // request clears it.
        GlobalLoadingHelper.showLoading(activity, true);
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .listMyLocationBaseInfo2(UserLocationListFilterEnum.FOR_INVITE, companionUserId)
                .enqueue(new CommonCallback<BaseResponse<UserLocationBasicInfoMapVO>, UserLocationBasicInfoMapVO>(
                        new DataCallback<UserLocationBasicInfoMapVO>() {
                            @Override
                            public void onSuccess(UserLocationBasicInfoMapVO result) {
                                // 由 onResponseDo 处理
                            }

                            @Override
                            public void onError(int code, String message) {
                                GlobalLoadingHelper.hideLoading();
                                EToast.showCustom(activity, message, 0);
                            }
                        }) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserLocationBasicInfoMapVO>> call, Response<BaseResponse<UserLocationBasicInfoMapVO>> response, UserLocationBasicInfoMapVO data) {
                        GlobalLoadingHelper.hideLoading();
                        populateData(data);
                    }
                });
    }

    // ---- 视图相关的初始化逻辑 ----
    private void initPopup() {
        // Inflated with no parent, so the popup size is given explicitly below rather than taken
        // from the root's XML params.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_bubble_visit, null, false);

        cardView = contentView.findViewById(R.id.bubble_card);
        recyclerView = contentView.findViewById(R.id.bubble_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new BubbleVisitAdapter();
        // currentRoomId is still null at this point because this runs from the constructor.
        adapter.setCurrentRoomId(currentRoomId);
        adapter.setOnItemClickListener(this::onItemClicked);
        recyclerView.setAdapter(adapter);

        // 宽高设置为 match_parent，CardView 在其中自行定位。
        popupWindow = new PopupWindow(
                contentView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                true
        );
        // 透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // 点击空白区域关闭
        ThrottleUtils.setThrottleClick(contentView, v -> {
            dismiss();
        });
    }

    // ---- 数据分组与列表过滤 ----
    private void populateData(UserLocationBasicInfoMapVO mapVO) {
        // The response comes in three groups, read here as system, creator and other lists; any of
        // them may be null.
        List<UserLocationBasicInfoVO> requestData = mapVO.getSystem();
        List<UserLocationBasicInfoVO> requestData2 = mapVO.getCreator();
        List<UserLocationBasicInfoVO> requestData3 = mapVO.getOther();

        List<UserLocationBasicInfoVO> data = new ArrayList<>();
        
        // ["System", ["Creator", [...]], "Other"] strategy
        if (requestData2 != null && !requestData2.isEmpty()) {
            if (requestData != null) {
                data.addAll(requestData);
            }
            
            // The synthetic entry has no userLocationId, so the override in the loop below tags it
            // "Suggested".
            UserLocationBasicInfoVO suggestedLocation = new UserLocationBasicInfoVO();
            suggestedLocation.setName("Suggested");
            suggestedLocation.setSubLocation(requestData2);
            data.add(suggestedLocation);

            if (requestData3 != null) {
                data.addAll(requestData3);
            }
        } else {
            if (requestData != null) {
                data.addAll(requestData);
            }
            if (requestData3 != null) {
                data.addAll(requestData3);
            }
        }

        List<BubbleVisitItemModel> modelList = new ArrayList<>();
        for (UserLocationBasicInfoVO item : data) {
            if (shouldFilter(item)) continue;

            BubbleVisitItemModel model = new BubbleVisitItemModel(item);
            // Any item with sub-locations and no userLocationId is typed "Suggested", not only the
            // synthetic one. Such rows do nothing when tapped.
            if (item.getSubLocation() != null && !item.getSubLocation().isEmpty() && item.getUserLocationId() == null) {
                model.setOverrideLocationType("Suggested");
            }
            modelList.add(model);
        }

        // 排序：Add/Suggested 项置后，其余按名称字典序（忽略大小写）。
        Collections.sort(modelList, new Comparator<BubbleVisitItemModel>() {
            @Override
            public int compare(BubbleVisitItemModel a, BubbleVisitItemModel b) {
                if (a == b) return 0;
                if (a == null) return 1;
                if (b == null) return -1;

                String typeA = a.getEffectiveLocationType();
                String typeB = b.getEffectiveLocationType();

                boolean isSpecialA = "Suggested".equals(typeA) || "Add".equals(typeA);
                boolean isSpecialB = "Suggested".equals(typeB) || "Add".equals(typeB);

                if (isSpecialA != isSpecialB) {
                    return isSpecialA ? 1 : -1; // 非 Add/Suggested 键置前面
                }

                String nameA = a.getData() != null ? a.getData().getName() : null;
                String nameB = b.getData() != null ? b.getData().getName() : null;
                nameA = nameA == null ? "" : nameA;
                nameB = nameB == null ? "" : nameB;

                return nameA.trim().compareToIgnoreCase(nameB.trim());
            }
        });

        // 条件性追加下方的 + Somewhere else
        if (!isSocial) {
            UserLocationBasicInfoVO addLocation = new UserLocationBasicInfoVO();
            addLocation.setName("+ Somewhere else");
            BubbleVisitItemModel addItem = new BubbleVisitItemModel(addLocation);
            addItem.setOverrideLocationType("Add");
            modelList.add(addItem);
        }

        cardView.setVisibility(View.VISIBLE);
        adapter.setData(modelList);
        
        // cardView 高度随 item 数量变化，重新计算
        updatePopupHeight(modelList.size());
    }

    /**
     * Hides the item that matches the current user location when it has at most one room (roomInfo
     * null or size 1 or less). For example, with current id 5, item 5 with one room is hidden, but
     * with three rooms it is kept. Items without an id are never hidden.
     */
    private boolean shouldFilter(UserLocationBasicInfoVO data) {
        if (currentUserLocationId == null) return false;
        if (data.getUserLocationId() == null) return false;

        if (data.getUserLocationId().equals(currentUserLocationId)) {
            List<RoomItemVO> roomInfo = data.getRoomInfo();
            if (roomInfo == null || roomInfo.size() <= 1) {
                return true;
            }
        }
        return false;
    }

    private void updatePopupHeight(int count) {
        int calculatedH = ITEM_HEIGHT_DP * count + VERTICAL_PADDING_DP;
        int h = Math.min(calculatedH, MAX_HEIGHT_DP);
        int hInPx = DensityUtil.dpToPx(h);
        
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        params.height = hInPx;
        cardView.setLayoutParams(params);
    }

    // ---- 列表项点击分发 ----
    private void onItemClicked(BubbleVisitItemModel item, int position) {
        // Items with no effective type ignore the tap.
        String type = item.getEffectiveLocationType();
        if (type == null) return;

        // MyHome, Bar and CoffeeShop take the same path as the default branch. A Suggested row has
        // no action here.
        switch (type) {
            case "MyHome":
            case "Bar":
            case "CoffeeShop":
                handleStandardLocation(item);
                break;

            case "UserCustomize":
                handleUserCustomize(item, position);
                break;

            case "Add":
                handleAdd();
                break;

            case "Suggested":
                break;

            default:
                handleStandardLocation(item);
                break;
        }
    }

    /**
     * Items without a userLocationId are ignored silently. Social mode returns before the
     * opening-hours check, so the hours rule applies only to the visit flow.
     */
    private void handleStandardLocation(BubbleVisitItemModel item) {
        UserLocationBasicInfoVO data = item.getData();
        if (data.getUserLocationId() != null) {
            if (isSocial) {
                dismiss();
                if (onSocialInviteListener != null) {
                    onSocialInviteListener.onSocialInvite(data);
                }
                return;
            }

            // 核心检查：当前是否在营业时间中
            boolean canContinue = checkOpeningHours(item.getEffectiveLocationType());
            if (!canContinue) {
                return;
            }

            callInviteVisitAndFinish(data);
        }
    }

    /**
     * Social mode invites even when the item has no userLocationId. The visit flow first needs an
     * id, and asks the server for one when it is missing.
     */
    private void handleUserCustomize(BubbleVisitItemModel item, int position) {
        UserLocationBasicInfoVO data = item.getData();
        if (isSocial) {
            dismiss();
            if (onSocialInviteListener != null) {
                onSocialInviteListener.onSocialInvite(data);
            }
        } else {
            // 如果用户地址ID不为null，可以直接执行邀请。
            if (data.getUserLocationId() != null) {
                callInviteVisitAndFinish(data);
                return;
            }

            // 无 userLocationId 时先向后台申请进入该地点
            Long locationId = data.getLocationId();
            // When locationId is also null, nothing happens and the popup stays open.
            if (locationId != null) {
                GlobalLoadingHelper.showLoading(activity, true);
                UserEntryLocationReqVO reqVO = new UserEntryLocationReqVO();
                reqVO.setLocationType(LocationTypeEnum.UserCustomize);
                reqVO.setLocationId(locationId);

                RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                        .entry(reqVO)
                        .enqueue(new CommonCallback<BaseResponse<UserEntryLocationRepoVO>, UserEntryLocationRepoVO>(
                                new DataCallback<UserEntryLocationRepoVO>() {
                                    @Override
                                    public void onSuccess(UserEntryLocationRepoVO result) {

                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        GlobalLoadingHelper.hideLoading();
                                        EToast.showCustom(activity, message, 0);
                                    }
                                }) {
                            @Override
                            public void onResponseDo(Call<BaseResponse<UserEntryLocationRepoVO>> call, Response<BaseResponse<UserEntryLocationRepoVO>> response, UserEntryLocationRepoVO responseData) {
                                GlobalLoadingHelper.hideLoading();
                                // When the response carries no userLocationId, the loading
                                // indicator is hidden and nothing else happens.
                                if (responseData.getUserLocationId() != null) {
                                    // 回写 userLocationId 后继续邀请流程
                                    data.setUserLocationId(responseData.getUserLocationId());
                                    // The id is also written to the adapter's row at the tapped
                                    // position, so a second tap goes straight to the invite. The
                                    // bounds check covers the list having been replaced by a
                                    // shorter one while the request was in flight.
                                    if (position < adapter.getItems().size()) {
                                        adapter.getItems().get(position).getData().setUserLocationId(responseData.getUserLocationId());
                                    }
                                    callInviteVisitAndFinish(data);
                                }
                            }
                        });
            }
        }
    }

    private void handleAdd() {
        if (!isSocial) {
            dismiss();
            if (onAddPlaceListener != null) {
                onAddPlaceListener.onAddPlace(companionUserId);
            }
        }
    }

    // ---- 检测营业时间（白天/夜晚）限制 ----
    private boolean checkOpeningHours(String locationType) {
        // CoffeeShop and Beach pass only in daytime, while Bar and Wellness pass only outside
        // daytime; every other type passes. Each rejection shows a toast and keeps the popup open.
        if (LocationTypeEnum.CoffeeShop.name().equals(locationType) && !isDayTime()) {
            EToast.showCustom(activity, "Cafe is currently closed", 0);
            return false;
        }
        if (LocationTypeEnum.Bar.name().equals(locationType) && isDayTime()) {
            EToast.showCustom(activity, "Bar is currently closed", 0);
            return false;
        }
        if (LocationTypeEnum.Beach.name().equals(locationType) && !isDayTime()) {
            EToast.showCustom(activity, "Beach is currently closed", 0);
            return false;
        }
        if (LocationTypeEnum.Wellness.name().equals(locationType) && isDayTime()) {
            EToast.showCustom(activity, "Wellness is currently closed", 0);
            return false;
        }
        return true;
    }

    private boolean isDayTime() {
        // With no cached user info this returns false, so the check treats it as night: cafes and
        // beaches are closed and bars are open.
        return BusinessDataCacheManager.getInstance().getCachedUserInfo() != null &&
                BusinessDataCacheManager.getInstance().getCachedUserInfo().getDayTime();
    }

    // ---- 最终流程回调 ----
    private void callInviteVisitAndFinish(final UserLocationBasicInfoVO locationVO) {
        // 设置了执行器时先交由外部执行支付/开始流程，成功后再结束
        if (payAndStartExecutor != null) {
            // The loading indicator shown here is hidden only by the executor's callback.
            GlobalLoadingHelper.showLoading(activity);
            payAndStartExecutor.doPayAndStart(locationVO, companionUserId, new DataCallback<UserStartInteractivityRespVO>() {
                @Override
                public void onSuccess(UserStartInteractivityRespVO result) {
                    GlobalLoadingHelper.hideLoading();
                    doCallInviteVisitAndFinish(locationVO);
                }

                @Override
                public void onError(int code, String message) {
                    GlobalLoadingHelper.hideLoading();
                    // 出错时保留弹窗
                }
            });
        } else {
            doCallInviteVisitAndFinish(locationVO);
        }
    }

    /**
     * The popup is dismissed first and then the listener gets the location. With no listener, the
     * tap only closes the bubble.
     */
    private void doCallInviteVisitAndFinish(UserLocationBasicInfoVO locationVO) {
        dismiss();
        if (onVisitActionListener != null) {
            onVisitActionListener.onVisitAction(locationVO);
        }
    }
}
