/*
 * Lays out companion map cells at slot positions supplied by subclasses, keeps them in
 * companionMapCellViews, and drives their images, chat bubble, tags and extra info. Cells are
 * built by buildCompanionMapCell and placed by addMapCellWithIndex, reached through the add, set,
 * update and refresh entry points. After each batch change, coalesced main-thread tasks fire
 * network requests, and sequence counters drop stale responses. Horizontal scroll end schedules a
 * delayed search for the cell nearest the horizontal centre to show its bubble. The guide
 * controller's chat enter and exit toggle bubble detection and tag suppression. Every update path
 * checks isViewDestroyed or canUpdateHostView, and dispose sets the flag and cancels pending
 * tasks.
 */
package ai.enjoy.business.ugc.place.base;

import ai.enjoy.business.ugc.place.CompanionExtraInfoManager;
import ai.enjoy.business.ugc.place.CompanionProfileDisplayHelper;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.CompanionTagVO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.CompanionExtraInfoVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.SnapshottableScalableContentView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 地点视图基类
 *
 */
public abstract class PlaceView extends SnapshottableScalableContentView {

    private static final String TAG = "PlaceView";

    /**
     * 是否已销毁（销毁后跳过全部 View 更新）
     */
    protected boolean isViewDestroyed = false;

    /**
     * 是否开启聊天气泡检测
     *
     * 开启后，PlaceView 会在滚动停止 2 秒后自动查找屏幕中最靠近水平中心的角色，并触发气泡显示。
     * 默认关闭。
     */
    protected boolean chatBubbleDetect = false;

    /**
     * 是否已显示聊天气泡
     */
    private boolean isChatBubbleShowed = false;
    /**
     * Bubble-detect state saved when the guide enters chat, restored and reset to null on exit;
     * null means nothing is saved.
     */
    private Boolean cachedChatBubbleDetectEnabledInChat;
    /**
     * While true, tag views stay hidden and tag requests are neither scheduled nor shown by
     * showCompanionTagViews.
     */
    private boolean suppressCompanionTagsInChat = false;
    private PlaceViewGuideController guideController;

    protected PlaceInfoProvider placeInfoProvider;

    /**
     * 角色地点的地图单元
     */
    protected List<MapCellView> companionMapCellViews = new ArrayList<>();

    /**
     * 显示气泡的 Handler
     */
    private final Handler showBubbleHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending delayed bubble search. It is kept so a new scroll start or end, hideAllChatBubbles
     * or dispose can cancel it.
     */
    private Runnable showBubbleRunnable;
    /**
     * Pending story extra-info refresh, also posted on showBubbleHandler, so repeated schedules in
     * one main-loop turn collapse into a single request.
     */
    private Runnable refreshStoryExtraInfoRunnable;
    /**
     * Raised for each story extra-info request. A callback whose captured token differs from the
     * current value belongs to an older request and is ignored.
     */
    private int storyExtraInfoRequestToken = 0;
    /**
     * Same stale-response guard for tag requests. Each request captures ++companionTagRequestSeq,
     * so only the newest response is applied.
     */
    private long companionTagRequestSeq = 0;
    /**
     * Held as a single final instance so removeCallbacks can find and drop an earlier post of the
     * same runnable before reposting.
     */
    private final Runnable requestCompanionTagsRunnable = this::requestCompanionTagsForLoadedCells;
    private long companionExtraInfoRequestSeq = 0;
    private final Runnable requestCompanionExtraInfoRunnable = this::requestCompanionExtraInfoForLoadedCells;

    /**
     * 角色信息视图点击监听器
     */
    private OnCompanionViewClickListener companionClickListener;
    private MapCellView.OnStoryContinueClickListener storyContinueClickListener;

    /**
     * Every constructor delegates to init after the superclass constructor, so the guide
     * controller and scroll listener always exist before the view is used.
     */
    public PlaceView(Context context) {
        super(context);
        init(context);
    }

    public PlaceView(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public PlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 获取模拟角色位置
     */
    protected abstract ScalableContentView.LayoutParams getCompanionPositionByIndex(int index);

    /**
     * Subclasses return true to enable tag requests. With the default false,
     * scheduleCompanionTagRequest and requestCompanionTagsForLoadedCells return at once.
     */
    protected boolean shouldHandleCompanionTags() {
        return false;
    }

    /**
     * 设置角色信息视图点击监听器
     */
    public void setOnCompanionViewClickListener(OnCompanionViewClickListener companionClickListener) {
        this.companionClickListener = companionClickListener;
    }

    /**
     * The listener is stored as well as applied to the current cells, so buildCompanionMapCell
     * gives it to cells created later.
     */
    public void setOnStoryContinueClickListener(MapCellView.OnStoryContinueClickListener listener) {
        this.storyContinueClickListener = listener;
        if (companionMapCellViews != null) {
            for (MapCellView mapCellView : companionMapCellViews) {
                if (mapCellView != null) {
                    mapCellView.setOnStoryContinueClickListener(listener);
                }
            }
        }
    }

    public PlaceViewGuideController getGuideController() {
        return guideController;
    }

    /**
     * 获取角色地点的地图单元列表
     */
    public List<MapCellView> getCompanionMapCellViews() {
        return companionMapCellViews;
    }

    /**
     * 设置地点数据提供者
     */
    public void setPlaceInfoProvider(PlaceInfoProvider provider) {
        this.placeInfoProvider = provider;
    }

    /**
     * 获取地点数据提供者
     */
    public PlaceInfoProvider getPlaceInfoProvider() {
        return placeInfoProvider;
    }

    public boolean isChatBubbleDetectEnabled() {
        return chatBubbleDetect;
    }

    /**
     * Disabling also cancels any pending bubble search and hides bubbles already shown. Enabling
     * only takes effect at the next scroll end.
     */
    public void setChatBubbleDetectEnabled(boolean enabled) {
        this.chatBubbleDetect = enabled;
        if (!enabled) {
            hideAllChatBubbles();
        }
    }

    /**
     * Turning suppression on hides current tags and drops a pending tag request. Turning it off
     * shows nothing by itself; showCompanionTagViews has to be called.
     */
    public void setSuppressCompanionTagsInChat(boolean suppress) {
        this.suppressCompanionTagsInChat = suppress;
        if (suppress) {
            hideCompanionTagViews();
            removeCallbacks(requestCompanionTagsRunnable);
        }
    }

    public boolean isSuppressCompanionTagsInChat() {
        return suppressCompanionTagsInChat;
    }

    public void hideCompanionTagViews() {
        if (companionMapCellViews == null) {
            return;
        }
        for (MapCellView companionMapCellView : companionMapCellViews) {
            if (companionMapCellView != null) {
                companionMapCellView.hideCompanionHeadTagsForChat();
            }
        }
    }

    /**
     * Runs from each constructor. It resets the destroyed flag, sets a focus margin of 30 dp on
     * the first axis, and wires the guide controller and the scroll listener.
     */
    protected void init(Context context) {
        isViewDestroyed = false;

        setFocusMargin(DensityUtil.dpToPx(30f), 0);

        // 初始化引导管理器
        guideController = new PlaceViewGuideController(getContext()) {
            // On entering chat, the current detect flag is cached before it is forced off, because
            // setChatBubbleDetectEnabled(false) overwrites chatBubbleDetect.
            @Override
            public void onGuideEnterChat() {
                super.onGuideEnterChat();
                cachedChatBubbleDetectEnabledInChat = isChatBubbleDetectEnabled();
                setChatBubbleDetectEnabled(false);
                setSuppressCompanionTagsInChat(true);
            }

            // On exit, tags are unsuppressed, and the cached detect flag is restored only if one
            // was saved. The cache is then cleared to null.
            @Override
            public void onGuideExitChat() {
                super.onGuideExitChat();
                setSuppressCompanionTagsInChat(false);
                if (cachedChatBubbleDetectEnabledInChat != null) {
                    setChatBubbleDetectEnabled(cachedChatBubbleDetectEnabledInChat);
                    cachedChatBubbleDetectEnabledInChat = null;
                }
            }
        };

        // 设置滚动停止监听器，滚动结束 2s 后展示焦点气泡，滚动过程中当前气泡不会被隐藏
        setOnHorizontalScrollEndListener(new OnHorizontalScrollEndListener() {
            // Scroll start cancels only the pending search. A bubble already on screen stays
            // visible during the scroll.
            @Override
            public void onHorizontalScrollStart(float translateX) {
                // 滚动开始时只取消待显示的气泡，保留当前已显示的气泡
                if (showBubbleRunnable != null) {
                    showBubbleHandler.removeCallbacks(showBubbleRunnable);
                }
            }

            // Each scroll end replaces any pending search, so only the last end in a burst of
            // scrolls triggers a search, 2000 ms later. The guide callback runs even when
            // detection is off.
            @Override
            public void onHorizontalScrollEnd(float finalTranslateX) {
                if (chatBubbleDetect) {
                    XLog.tag(TAG).d("onHorizontalScrollEnd: finalTranslateX=%f", finalTranslateX);
                    // 取消之前的延迟任务
                    if (showBubbleRunnable != null) {
                        showBubbleHandler.removeCallbacks(showBubbleRunnable);
                    }

                    // 创建新的延迟任务，2s 后执行
                    showBubbleRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showClosestChatBubble();
                        }
                    };

                    // The delay is in milliseconds: showClosestChatBubble runs two seconds after
                    // the last scroll end, unless a new scroll starts first.
                    showBubbleHandler.postDelayed(showBubbleRunnable, 2000);
                }

                if (guideController != null) {
                    guideController.onScrollEnd();
                }
            }
        });
    }

    /**
     * 检查是否可以更新宿主视图（Activity 未结束且 View 未销毁）
     */
    private boolean canUpdateHostView() {
        if (isViewDestroyed) return false;
        Activity activity = UIUtil.getActivity(getContext());
        // A context that resolves to no Activity counts as updatable. Only a finishing or
        // destroyed Activity, or this view being disposed, blocks updates.
        return activity == null || (!activity.isFinishing() && !activity.isDestroyed());
    }

    /**
     * View 是否已手动销毁。
     */
    public boolean isDisposed() {
        return isViewDestroyed;
    }

    /**
     * 手动销毁 View 及其所有子 View，停止所有异步任务，适用于 Activity 销毁时调用。
     */
    protected void dispose() {
        // Idempotent: the second call returns at once. Setting the flag first makes in-flight
        // network and image callbacks, which check it, drop their results.
        if (isViewDestroyed) return;
        isViewDestroyed = true;

        if (showBubbleRunnable != null) {
            showBubbleHandler.removeCallbacks(showBubbleRunnable);
            showBubbleRunnable = null;
        }

        if (refreshStoryExtraInfoRunnable != null) {
            showBubbleHandler.removeCallbacks(refreshStoryExtraInfoRunnable);
            refreshStoryExtraInfoRunnable = null;
        }

        if (guideController != null) {
            guideController.dispose();
        }

        removeCallbacks(requestCompanionTagsRunnable);
        // Both the tracking list and the child views are cleared, so later lookups by id or index
        // find nothing.
        companionMapCellViews.clear();
        removeAllViews();
    }

    /**
     * 隐藏所有聊天气泡
     */
    public void hideAllChatBubbles() {
        // 取消延迟显示任务
        if (showBubbleRunnable != null) {
            showBubbleHandler.removeCallbacks(showBubbleRunnable);
            showBubbleRunnable = null;
        }

        // 隐藏所有 MapCellView 的气泡
        if (companionMapCellViews != null) {
            for (MapCellView mapCellView : companionMapCellViews) {
                if (mapCellView != null) {
                    mapCellView.hideChatBubble();
                }
            }
        }
    }

    /**
     * 显示距离屏幕中心最近的聊天气泡
     */
    private void showClosestChatBubble() {
        if (isViewDestroyed) return;
        // Runs from the delayed task, so the view may have been disposed or emptied since the task
        // was posted.
        if (companionMapCellViews.isEmpty()) {
            return;
        }

        // 获取屏幕尺寸和中心点
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        // A zero size means the view is not laid out yet, and no centre can be computed.
        if (screenWidth == 0 || screenHeight == 0) {
            XLog.tag(TAG).w("showClosestChatBubble: screen size is 0");
            return;
        }

        // Horizontal centre relative to this view. It is shifted by the view's screen left below,
        // so it can be compared with the cells' screen rectangles.
        float screenCenterX = screenWidth / 2f;


        MapCellView closestMapCellView = null;
        float minDistance = Float.MAX_VALUE;

        // 遍历所有 MapCellView，找到边界内离中心最近的
        for ( MapCellView mapCellView : companionMapCellViews) {
            if (mapCellView == null || mapCellView.getVisibility() != View.VISIBLE) {
                continue;
            }

            // 获取当前 child 的边界（考虑到缩放和平移后的实际位置，依赖 PlaceView 自身的屏幕位置）
            Rect screenRect = new Rect();
            // The cell's rectangle after this view's scale and translation, in screen coordinates.
            // Cells whose rectangle cannot be computed are skipped.
            boolean hasRect = getChildTransformedScreenRect(
                    mapCellView, screenRect);
            if (!hasRect) {
                XLog.tag(TAG).w("showClosestChatBubble: failed to get screen rect for view");
                continue;
            }

            // 获取 MapCellView 在屏幕中的位置
            float viewCenterX = screenRect.centerX();
            float viewCenterY = screenRect.centerY();
            int[] screenLocation = new int[2];
            // Reads this PlaceView's own screen position once per cell. The visible range is the
            // view's screen bounds, and a cell counts only if its rectangle centre lies inside
            // them.
            getLocationOnScreen(screenLocation);
            int screenLeft = screenLocation[0];
            int screenTop = screenLocation[1];
            int screenRight = screenLeft + screenWidth;
            int screenBottom = screenTop + screenHeight;

            // 检查 View 中心点是否在可见范围内
            if (viewCenterX >= screenLeft && viewCenterX <= screenRight &&
                viewCenterY >= screenTop && viewCenterY <= screenBottom) {

                // 计算 View 中心到屏幕中心的距离
                float screenCenterXJustify = screenLeft + screenCenterX;
                // Only horizontal distance is used. Example: view at screen left 0 and width 1080
                // gives a centre of 540; cell centres at 500 and 700 give 40 and 160, so the first
                // cell wins.
                float distance = Math.abs(viewCenterX - screenCenterXJustify);
                XLog.tag(TAG).d("showClosestChatBubble: view center=(%f,%f), screen center=%f, distance=%f",
                        viewCenterX, viewCenterY, screenCenterXJustify, distance);

                // Strict less-than keeps the earlier cell in list order when two distances tie.
                if (distance < minDistance) {
                    minDistance = distance;
                    closestMapCellView = mapCellView;
                }
            } else {
                XLog.tag(TAG).d("showClosestChatBubble: view center not in screen, center=(%f,%f), screen=(%d,%d,%d,%d)",
                        viewCenterX, viewCenterY, screenLeft, screenTop, screenRight, screenBottom);
            }
        }

        // 显示最近角色的聊天气泡
        if (closestMapCellView != null) {
            XLog.tag(TAG).d("showClosestChatBubble: showing bubble for closest view");

            doShowChatBubble(closestMapCellView);
        } else {
            XLog.tag(TAG).d("showClosestChatBubble: no view in screen");
        }
    }

    private void doShowChatBubble(MapCellView mapCellView) {
        if (mapCellView == null) return;
        if (isChatBubbleShowed) return; // 避免重复显示
        if (mapCellView.getData() == null) return;
        if (UserTypeEnum.NORMAL.equals(mapCellView.getData().getUserType())) return;
        // 只对尚无亲密度阶段的角色显示
        if (mapCellView.getData().getStep() != null && !IntimacyStepEnum.unknown.equals(mapCellView.getData().getStep())) return;

        // The flag only turns true when showChatBubble reports success, and no code here resets
        // it. After one successful show, later searches show nothing; a failed show allows another
        // try.
        isChatBubbleShowed = mapCellView.showChatBubble(true);
    }

    /**
     * 根据数据构建单个角色的地图单元（加载头像、设置点击监听）。
     * 返回 null 表示数据为空或 View 已销毁。
     */
    @Nullable
    protected MapCellView buildCompanionMapCell(UserCompanionVO data) {
        if (data == null) {
            return null;
        }
        if (!canUpdateHostView()) {
            return null;
        }

        Context context = getContext();

        MapCellView mapCellView = new MapCellView(context);
        mapCellView.setData(data);
        // 图片异步加载，完成后回调显示
        loadMapCellCompanionImage(mapCellView, null);
        // Tap and long-press on any child of the cell are forwarded with the cell itself. A tap
        // also notifies the guide controller first.
        mapCellView.setOnChildViewClickListener(new MapCellView.OnChildViewClickListener() {

            @Override
            public void onChildViewClick(MapCellView.ChildViewType child, View view) {
                if (guideController != null) {
                    guideController.onCompanionClicked();
                }
                if (companionClickListener != null) {
                    companionClickListener.onCompanionViewClick(child, view, mapCellView);
                }
            }

            @Override
            public void onChildViewLongClick(MapCellView.ChildViewType child, View view) {
                if (companionClickListener != null) {
                    companionClickListener.onCompanionViewLongClick(child, view, mapCellView);
                }
            }
        });
        // Uses the listener stored at build time. Cells built before
        // setOnStoryContinueClickListener get the new one through that setter's loop.
        mapCellView.setOnStoryContinueClickListener(storyContinueClickListener);
        return mapCellView;
    }

    /**
     * 将已构建的 mapCellView 按位置索引添加到视图中。
     * 内部完成 positionId、originalFrame、size 设置，追加到集合，并添加到视图。
     */
    public void addMapCellWithIndex(@NonNull MapCellView mapCellView, int index) {
        if (!canUpdateHostView()) {
            return;
        }
        int idx = index;
        // 获取当前位置对应的位置信息
        ScalableContentView.LayoutParams params = getCompanionPositionByIndex(idx);
        // A null slot from the subclass means the index has no position. The cell is then neither
        // tracked nor added, which callers detect through the unchanged list size.
        if (params == null) {
            return;
        }

        mapCellView.setPositionId(idx);
        // 位置信息取一半后按 dp 换算为像素
        int w = DensityUtil.dp2px(getContext(), (params.width / 2f));
        int h = DensityUtil.dp2px(getContext(), (params.height / 2f));
        int x = DensityUtil.dp2px(getContext(), (params.x / 2f));
        int y = DensityUtil.dp2px(getContext(), (params.y / 2f));
        // Unlike the size, the original frame receives the raw, unhalved slot x and width.
        mapCellView.setOriginalFrame(params.x, params.width);
        mapCellView.setSize(w, h);

        // 保持集合
        this.companionMapCellViews.add(mapCellView);

        // 添加到场景视图
        addChildView(mapCellView, x, y, w, h);
    }

    /**
     * Returns the lowest slot number no tracked cell occupies. Example: cells at slots 0, 1 and 3
     * give 2; an empty list gives 0.
     */
    protected int nextFreeCompanionSlot() {
        Set<Integer> usedSlots = new HashSet<>();
        for (MapCellView cell : companionMapCellViews) {
            usedSlots.add(cell.getPositionId());
        }
        int slot = 0;
        while (usedSlots.contains(slot)) {
            slot++;
        }
        return slot;
    }

    /**
     * 在当前场景的指定用户位置添加角色和地点信息。
     *
     * @param companionVOS 角色数据信息列表（索引与位置一一对应）
     */
    public void addCompanionMapCell(List<UserCompanionVO> companionVOS) {
        if (!canUpdateHostView()) {
            return;
        }
        // A null list becomes an empty one, so the posted task always has a list. The caller's
        // list is used by reference, not copied.
        List<UserCompanionVO> cells = companionVOS == null ? Collections.emptyList() : companionVOS;
        // Work is deferred to the next main-loop turn and checked again there, since the view may
        // be disposed or its Activity finished before the post runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (!canUpdateHostView()) {
                    return;
                }
                addCompanionMapCellInternal(cells);
            }
        });
    }

    private void addCompanionMapCellInternal(List<UserCompanionVO> companionVOS) {
        // 添加角色信息
        if (companionVOS == null || companionVOS.isEmpty()) {
            return;
        }

        // The list index is the slot index. A null entry or a failed build leaves its slot empty,
        // and later entries keep their own slots.
        for (int i = 0; i < companionVOS.size(); i++) {
            int idx = i;
            UserCompanionVO companionVO = companionVOS.get(idx);
            MapCellView mapCellView = buildCompanionMapCell(companionVO);
            if (mapCellView != null) {
                addMapCellWithIndex(mapCellView, idx);
            }
        }
        // One batch of follow-up requests runs after all cells are added, instead of one per cell.
        scheduleCompanionTagRequest();
        scheduleCompanionExtraInfoRequest();
        scheduleCompanionStoryExtraInfoRefresh();
    }

    /**
     * 添加单个角色地图单元，追加到下一个位置。
     *
     * @return 新增 MapCellView 在列表中的索引，失败返回 -1
     */
    public int addCompanionMapCell(UserCompanionVO companionVO) {
        // Unlike the list overload, this adds synchronously. The cell exists, or -1 is returned,
        // before the method returns.
        if (!canUpdateHostView()) {
            return -1;
        }
        MapCellView mapCellView = buildCompanionMapCell(companionVO);
        if (mapCellView != null) {
            // The new cell takes the lowest free layout slot, and its list index is
            // size - 1 after the add.
            int sizeBefore = companionMapCellViews.size();
            // A missing position for the chosen slot makes addMapCellWithIndex return without
            // adding, so an unchanged size is the only failure signal.
            addMapCellWithIndex(mapCellView, nextFreeCompanionSlot());
            if (companionMapCellViews.size() == sizeBefore) {
                return -1;
            }
            scheduleCompanionExtraInfoRequest();
            scheduleCompanionStoryExtraInfoRefresh();
            return companionMapCellViews.size() - 1;
        }
        return -1;
    }

    /**
     * 删除指定角色 id 对应的地图单元。
     *
     * @return 被删除的 MapCellView，未找到返回 null
     */
    @Nullable
    public MapCellView removeCompanionMapCell(Long companionId) {
        // Walks backward, so the match nearest the end of the list is removed first, and removing
        // by index does not shift entries still to be visited.
        for (int i = companionMapCellViews.size() - 1; i >= 0; i--) {
            MapCellView mapCellView = companionMapCellViews.get(i);
            // Matching here uses getCompanionUserId. The find methods and the update paths match
            // on getUserId.
            if (mapCellView.getData() != null && mapCellView.getData().getCompanionUserId() != null && mapCellView.getData().getCompanionUserId().equals(companionId)) {
                removeView(mapCellView);
                MapCellView removedMapCellView = companionMapCellViews.remove(i);
                scheduleCompanionStoryExtraInfoRefresh();
                return removedMapCellView;
            }
        }

        return null;
    }

    /**
     * 在当前场景的指定用户位置添加角色和地点信息。
     *
     * @param companionVOS 角色数据信息列表（索引与位置一一对应）
     */
    public void setCompanionMapCell(List<UserCompanionVO> companionVOS) {
        if (!canUpdateHostView()) {
            return;
        }
        // The list is copied before the main-thread hop, so later changes by the caller do not
        // affect the cells that are rebuilt.
        List<UserCompanionVO> cells = companionVOS != null ? new ArrayList<>(companionVOS) : Collections.emptyList();

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!canUpdateHostView()) {
                    return;
                }
                // Removal and rebuild run in the same main-thread task, so no frame shows the old
                // and new cells mixed.
                removeAllCompanionMapCells();
                addCompanionMapCellInternal(cells);
            }
        });
    }

    /**
     * 移除当前场景的所有角色地图单元视图。
     */
    public void removeAllCompanionMapCells() {
        if (companionMapCellViews == null || companionMapCellViews.isEmpty()) {
            return;
        }

        // Each cell's extra info is unbound before it leaves the list and the view hierarchy.
        // Going backward keeps the remaining indices valid during removal.
        for (int i = companionMapCellViews.size() - 1; i >= 0; i--) {
            MapCellView mapCellView = companionMapCellViews.get(i);
            mapCellView.bindCompanionExtraInfo(null);
            companionMapCellViews.remove(i);
            removeView(mapCellView);
        }
    }

    /**
     * 查找指定角色 id 对应的 MapCellView 索引。
     *
     * @param userId 角色用户 Id
     * @return 匹配的索引，未找到返回 -1
     */
    public int findCompanionMapCellIndex(Long userId) {
        if (companionMapCellViews == null) {
            return -1;
        }

        // Returns the first index whose data has a non-null userId equal to the argument. A null
        // argument never matches, because equals(null) is false.
        for (int i = 0; i < companionMapCellViews.size(); i++) {
            MapCellView mapCellView = companionMapCellViews.get(i);
            if (mapCellView != null && mapCellView.getData() != null && mapCellView.getData().getUserId() != null && mapCellView.getData().getUserId().equals(userId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 查找指定 id 对应的 MapCellView。
     *
     * @param userId 角色用户 Id
     * @return 匹配的 MapCellView，未找到返回 null
     */
    public MapCellView findCompanionMapCellByUserId(Long userId) {
        if (companionMapCellViews == null) {
            return null;
        }

        for (int i = 0; i < companionMapCellViews.size(); i++) {
            MapCellView mapCellView = companionMapCellViews.get(i);
            if (mapCellView != null && mapCellView.getData() != null && mapCellView.getData().getUserId() != null && mapCellView.getData().getUserId().equals(userId)) {
                return mapCellView;
            }
        }

        return null;
    }

    public MapCellView findCompanionMapCellByIndex(int index) {
        // Out-of-range indices, negative ones included, give null instead of throwing, so the move
        // and focus helpers do nothing for them.
        if (index < 0 || companionMapCellViews.size() <= index) {
            return null;
        }

        return companionMapCellViews.get(index);
    }

    /**
     * 移动到指定索引的地图角色视图
     */
    public void moveToMapCellByIndex(int idx) {
        MapCellView mapCellView = findCompanionMapCellByIndex(idx);
        if (mapCellView != null) {
            moveTo(mapCellView, false);
        }
    }



    public void focusAndLockMapCellByIndex(int idx) {
        MapCellView mapCellView = findCompanionMapCellByIndex(idx);
        if (mapCellView != null) {
            focusAndLock(mapCellView);
        }
    }

    /**
     * 更新角色地图单元，新角色优先填入被移除角色的位置。
     *
     * @param companionVOS 角色数据信息列表（索引与位置一一对应）
     */
    public void updateCompanionMapCell(List<UserCompanionVO> companionVOS) {
        // A null list leaves everything as is. An empty list, once cells exist, matches nothing
        // and so removes every cell.
        if (companionVOS == null) {
            return;
        }
        // 如果为空，则直接插入新角色元素
        if (this.companionMapCellViews.isEmpty()) {
            // With no cells yet, this is a plain batch add through the posted path, so cells
            // appear on a later main-loop turn.
            addCompanionMapCell(companionVOS);
            return;
        }

        // Snapshot of the full new list, taken before companionVOS is pruned. It is used below to
        // decide which existing cells survive.
        List<UserCompanionVO> rawRemovedCompanionMapCells = new ArrayList<>(companionVOS);

        // 去除已经存在的角色元素
        for (int i = companionVOS.size() - 1; i >= 0; i--) {

            boolean exist = false;
            UserCompanionVO userCompanionVOTemp = companionVOS.get(i);
            for (MapCellView mapCellView : this.companionMapCellViews) {
                if (userCompanionVOTemp != null
                        && userCompanionVOTemp.getUserId() != null
                        && mapCellView != null
                        && mapCellView.getData() != null
                        && userCompanionVOTemp.getUserId().equals(mapCellView.getData().getUserId())
                ) {
                    exist = true;
                    break;
                }
            }

            if (exist) {
                // Entries already shown are removed from the caller's list itself. The argument
                // must therefore be mutable, and the caller sees it shrink to only the new
                // companions.
                companionVOS.remove(i);
            }
        }

        // Freed layout slots are collected while walking the list from the end, so they follow
        // reverse list order. When list order matches slot order, new companions fill the highest
        // freed slot first: if cells at 1 and 3 are removed, the list is [3, 1] and the first new
        // companion goes to position 3.
        List<Integer> removedCompanionMapCellIndexes = new ArrayList<>();

        // 删除不存在的角色元素
        for (int i = companionMapCellViews.size() - 1; i >= 0; i--) {
            boolean exist = false;
            MapCellView mapCellView = companionMapCellViews.get(i);

            for (UserCompanionVO vo : rawRemovedCompanionMapCells) {
                if (vo != null
                        && vo.getUserId() != null
                        && mapCellView != null
                        && mapCellView.getData() != null
                        && vo.getUserId().equals(mapCellView.getData().getUserId())
                ) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                // The cell's recorded layout slot, not its list index, is reused for the
                // replacement cell, because list order can differ from slot order after updates.
                companionMapCellViews.remove(i);
                removeView(mapCellView);

                // Example: cells at slots 1 and 3 are dropped. The list becomes [3, 1], so the
                // first new companion takes slot 3 and the second takes slot 1.
                removedCompanionMapCellIndexes.add(mapCellView.getPositionId());
            }
        }

        // 将新元素插入到已经删除的元素的位置
        for (int i = 0; i < companionVOS.size(); i++) {
            if (i < removedCompanionMapCellIndexes.size()) {
                MapCellView mapCellView = buildCompanionMapCell(companionVOS.get(i));
                if (mapCellView != null) {
                    // If the slot has no position or the build fails, that companion is dropped.
                    // It does not fall back to another slot.
                    addMapCellWithIndex(mapCellView, removedCompanionMapCellIndexes.get(i));
                }
            } else {
                // New companions beyond the number of freed slots are added at the lowest
                // free position.
                addCompanionMapCell(companionVOS.get(i));
            }
        }

        // Only the story refresh is scheduled here. Tag and extra-info requests come from the
        // addCompanionMapCell calls, or not at all when every new companion reused a freed slot.
        scheduleCompanionStoryExtraInfoRefresh();
    }

    /**
     * 更换地图角色视图。
     *
     * @param companionVOS 角色数据信息列表（索引与位置一一对应）
     * @return 新的空出的角色列表
     */
    public List<UserCompanionVO> updateToNewMapCells(List<UserCompanionVO> companionVOS) {
        // The result lists the data of current cells whose userId is absent from the new list.
        // Cells with null data or a null userId are always included, possibly as null entries.
        List<UserCompanionVO> oldCompanionVOS = new ArrayList<>();
        if (isViewDestroyed) {
            return oldCompanionVOS;
        }

        // 取老数据和新数据的差集
        if (companionMapCellViews != null) {
            for (MapCellView mapCellView : companionMapCellViews) {
                UserCompanionVO vo = mapCellView.getData();
                boolean existNew = false;

                if (companionVOS != null && !companionVOS.isEmpty()) {
                    for (UserCompanionVO companionVO : companionVOS) {
                        if (vo != null && vo.getUserId() != null && companionVO != null
                                && vo.getUserId().equals(companionVO.getUserId())) {
                            existNew = true;
                            break;
                        }
                    }
                }

                if (!existNew) {
                    // 添加到空出角色列表
                    oldCompanionVOS.add(vo);
                }
            }
        }

        // Old cells are removed at once, but the new ones are added through the posted path. The
        // view is empty until that post runs.
        removeAllCompanionMapCells();

        addCompanionMapCell(companionVOS);

        return oldCompanionVOS;
    }

    public void refreshExistMapCellInfo(List<UserCompanionVO> sourceCompanionVOS) {
        if (!canUpdateHostView()) {
            return;
        }
        // 用新数据刷新已存在的地图单元
        for (UserCompanionVO companionVO : sourceCompanionVOS) {
            // Matching is by userId, and only the first matching cell is updated for each incoming
            // entry. The source list and its entries must be non-null.
            for (MapCellView mapCellView : companionMapCellViews) {
                if (mapCellView.getData() != null
                        && mapCellView.getData().getUserId() != null
                        && mapCellView.getData().getUserId().equals(companionVO.getUserId())
                ) {
                    // Both URLs are resolved under the cell's current display mode, and before
                    // setData replaces the old data, so the comparison sees old against new.
                    final String oldUrl = CompanionProfileDisplayHelper.resolveDisplayUrl(
                            mapCellView.getProfileDisplayHelper().getDisplayMode(),
                            mapCellView.getData());
                    final String newUrl = CompanionProfileDisplayHelper.resolveDisplayUrl(
                            mapCellView.getProfileDisplayHelper().getDisplayMode(),
                            companionVO);
                    mapCellView.setData(companionVO);

                    // isUrlEquals is false when the resolved URL is null, so null URLs always
                    // reload. An unchanged URL keeps the current image and only swaps the data.
                    if (!isUrlEquals(oldUrl, newUrl)) {
                        // After the new image is set, the cell cross-fades back to the companion
                        // image.
                        loadMapCellCompanionImage(mapCellView, () -> mapCellView.crossFadeToCompanion(null, true));
                    }
                    break;
                }
            }
        }

        scheduleCompanionTagRequest();
        scheduleCompanionExtraInfoRequest();
        scheduleCompanionStoryExtraInfoRefresh();
    }

    public void cleanAndAddMapCellInfo(List<UserCompanionVO> companionVOS) {
        removeAllCompanionMapCells();
        addCompanionMapCell(companionVOS);

        scheduleCompanionExtraInfoRequest();
    }

    private void scheduleCompanionStoryExtraInfoRefresh() {
        if (isViewDestroyed) {
            return;
        }

        if (refreshStoryExtraInfoRunnable != null) {
            showBubbleHandler.removeCallbacks(refreshStoryExtraInfoRunnable);
        }

        // Posting on the main-looper handler defers the request. Several schedules in one turn
        // replace each other, leaving one request that sees the final cell list.
        refreshStoryExtraInfoRunnable = this::requestCompanionStoryExtraInfo;
        showBubbleHandler.post(refreshStoryExtraInfoRunnable);
    }

    private void requestCompanionStoryExtraInfo() {
        if (isViewDestroyed) {
            return;
        }

        List<Long> companionUserIdList = new ArrayList<>();
        if (companionMapCellViews != null) {
            for (MapCellView mapCellView : companionMapCellViews) {
                if (mapCellView == null) {
                    continue;
                }

                Long companionUserId = resolveStoryCompanionId(mapCellView.getData());
                // Only positive ids are sent. Cells that resolve to null or a value of 0 or less
                // get no extra info.
                if (companionUserId != null && companionUserId > 0) {
                    companionUserIdList.add(companionUserId);
                }
            }
        }

        // With no ids, the null list makes applyCompanionStoryExtraInfo clear the binding on every
        // cell, without a network call.
        if (companionUserIdList.isEmpty()) {
            applyCompanionStoryExtraInfo(null);
            return;
        }

        // The token is captured before enqueuing. A newer request raises the field, and this
        // callback's token check then fails.
        final int requestToken = ++storyExtraInfoRequestToken;

        RetrofitAPIManager.getInstance()
                .provideClientApi(UGCApiService.class)
                .listExtraInfo(TextUtils.join(",", companionUserIdList))
                .enqueue(new Callback<BaseResponse<List<CompanionExtraInfoVO>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<CompanionExtraInfoVO>>> call, Response<BaseResponse<List<CompanionExtraInfoVO>>> response) {
                        // Responses are dropped after dispose or when a newer request exists, so
                        // an older request finishing late cannot overwrite newer data.
                        if (isViewDestroyed || requestToken != storyExtraInfoRequestToken) {
                            return;
                        }

                        BaseResponse<List<CompanionExtraInfoVO>> body = response.body();
                        // A failed or empty response leaves the current bindings in place and only
                        // logs. Clearing happens only on the empty-id path.
                        if (body == null || !body.isSuccess()) {
                            XLog.tag(TAG).w("requestCompanionStoryExtraInfo failed: %s",
                                    body == null ? "empty response" : body.getMessage());
                            return;
                        }

                        applyCompanionStoryExtraInfo(body.getData());
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<CompanionExtraInfoVO>>> call, Throwable t) {
                        if (isViewDestroyed || requestToken != storyExtraInfoRequestToken) {
                            return;
                        }

                        XLog.tag(TAG).w("requestCompanionStoryExtraInfo error: %s", t.getMessage());
                    }
                });
    }

    private void applyCompanionStoryExtraInfo(List<CompanionExtraInfoVO> extraInfoList) {
        // Indexed by companion user id. Null items and items without an id are skipped, and a
        // duplicate id keeps the last item in the response.
        Map<Long, CompanionExtraInfoVO> extraInfoMap = new HashMap<>();
        if (extraInfoList != null) {
            for (CompanionExtraInfoVO item : extraInfoList) {
                if (item != null && item.getCompanionUserId() != null) {
                    extraInfoMap.put(item.getCompanionUserId(), item);
                }
            }
        }

        if (companionMapCellViews == null) {
            return;
        }

        for (MapCellView mapCellView : companionMapCellViews) {
            if (mapCellView == null) {
                continue;
            }

            Long companionUserId = resolveStoryCompanionId(mapCellView.getData());
            CompanionExtraInfoVO item = companionUserId == null
                    ? null
                    : extraInfoMap.get(companionUserId);
            // Every cell is rebound. A cell whose id is absent from the response gets null, which
            // clears any earlier binding.
            mapCellView.bindCompanionExtraInfo(item);
        }
    }

    /**
     * Prefers userId and falls back to companionUserId only when userId is null. The request and
     * the apply step both use this, so the ids agree.
     */
    private Long resolveStoryCompanionId(UserCompanionVO companionVO) {
        if (companionVO == null) {
            return null;
        }

        if (companionVO.getUserId() != null) {
            return companionVO.getUserId();
        }

        return companionVO.getCompanionUserId();
    }

    private boolean isUrlEquals(String url, String otherUrl) {
        String fullUrl1 = ResourceConfig.getInstance().getFullResourceUrl(url);
        String fullUrl2 = ResourceConfig.getInstance().getFullResourceUrl(otherUrl);
        // Both URLs pass through the same resolver before comparing. A null first result counts as
        // different, even when both results are null.
        return fullUrl1 != null && fullUrl1.equals(fullUrl2);
    }

    /**
     * 切换指定角色 id 对应的 MapCellView 中角色的图片
     */
    public void changeMapCellImage(Long userId, String bodyImageUrl, boolean isTransitionImage) {
        if (!canUpdateHostView()) {
            return;
        }
        // 查找指定 id 的角色
        for (MapCellView mapCellView : companionMapCellViews) {
            if (mapCellView.getData() != null && mapCellView.getData().getUserId() != null && mapCellView.getData().getUserId().equals(userId)) {
                // For a permanent change, the new body URL is written into the cell's data, so
                // later data-driven reloads use it. A transition image leaves the data untouched.
                if (!isTransitionImage) {
                    mapCellView.getData().setBody(bodyImageUrl);
                }
                // Only the first cell with a matching userId is updated. The load is asynchronous,
                // and its result is dropped if the host can no longer be updated.
                Glide.with(getContext())
                        .load(ResourceConfig.getInstance().getFullResourceUrl(bodyImageUrl))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                if (!canUpdateHostView()) {
                                    return;
                                }
                                // A transition image is set on the cell's transition layer, then
                                // cross-faded in. Otherwise the image replaces the companion image
                                // directly.
                                if (isTransitionImage) {
                                    mapCellView.setTransitionCompanionImage(drawable, false);
                                    mapCellView.crossFadeToTransition(null);
                                } else {
                                    mapCellView.setCompanionImage(drawable);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {

                            }
                        });
                break;
            }
        }
    }

    /**
     * 切换指定角色 id 对应的 MapCellView 为正面全身图
     */
    public void switchMapCellToFrontBodyImage(Long userId) {
        // Null, zero and negative ids are logged and rejected before any cell lookup.
        if (userId == null || userId <= 0) {
            XLog.tag(TAG).e("switchMapCellToFrontBodyImage: invalid userId, %d", userId);
            return;
        }

        if (!canUpdateHostView()) {
            return;
        }
        // 查找指定 id 的角色
        for (MapCellView mapCellView : companionMapCellViews) {
            if (mapCellView.getData() != null && mapCellView.getData().getUserId() != null && mapCellView.getData().getUserId().equals(userId)) {
                mapCellView.getProfileDisplayHelper()
                        .setDisplayMode(CompanionProfileDisplayHelper.DisplayMode.FRONT_BODY);
                // The display mode is set first, so the load resolves the front-body URL. The
                // dependent layout refresh runs after the image is set.
                loadMapCellCompanionImage(mapCellView, mapCellView::refreshProfileDependentLayout);
                break;
            }
        }
    }

    /**
     * 恢复指定角色 id 对应的 MapCellView 为普通状态
     */
    public void restoreMapCellDefaultImage(Long userId) {

        if (userId == null || userId <= 0) {
            XLog.tag(TAG).e("restoreMapCellDefaultImage: invalid userId, %d", userId);
            return;
        }

        if (!canUpdateHostView()) {
            return;
        }

        // 查找指定 id 的角色
        for (MapCellView mapCellView : companionMapCellViews) {
            if (mapCellView.getData() != null && mapCellView.getData().getUserId() != null && mapCellView.getData().getUserId().equals(userId)) {
                // The mode is set back to VENUE_PROFILE before loading, so the URL resolved inside
                // the deferred load is the venue-profile one.
                mapCellView.getProfileDisplayHelper()
                        .setDisplayMode(CompanionProfileDisplayHelper.DisplayMode.VENUE_PROFILE);
                Runnable loadDefaultImage = () -> loadMapCellCompanionImage(mapCellView, mapCellView::refreshProfileDependentLayout);
                // When a transition image is visible, the default image loads only after the
                // cross-fade back to the companion layer. Otherwise it loads at once.
                if (mapCellView.hasVisibleTransitionImage()) {
                    mapCellView.crossFadeToCompanion(loadDefaultImage, true);
                } else {
                    loadDefaultImage.run();
                }
                break;
            }
        }
    }

    /**
     * onComplete runs at once when there is no data, the host cannot be updated, or the URL is
     * empty. After a started load, it runs only when the image arrives while the host is still
     * updatable.
     */
    protected void loadMapCellCompanionImage(@NonNull MapCellView mapCellView,
                                             @Nullable Runnable onComplete) {
        UserCompanionVO companionVO = mapCellView.getData();
        if (companionVO == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        if (!canUpdateHostView()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        // The URL depends on the cell's current display mode, so callers set the mode before
        // calling this.
        String url = mapCellView.getProfileDisplayHelper().resolveDisplayUrl(companionVO);
        if (!TextUtils.isEmpty(url)) {
            // Only onResourceReady is overridden on the CustomTarget, so a failed load neither
            // sets an image nor runs onComplete.
            Glide.with(getContext())
                    .load(ResourceConfig.getInstance().getFullResourceUrl(url))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable,
                                                    @Nullable Transition<? super Drawable> transition) {
                            // The image may arrive after dispose or Activity teardown. In that
                            // case neither the image nor onComplete is applied.
                            if (!canUpdateHostView()) return;
                            mapCellView.setCompanionImage(drawable);
                            if (onComplete != null) {
                                onComplete.run();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * 隐藏其他角色图片
     */
    public void hideOtherCompanionMapCells(MapCellView closeMapCell) {
        if (companionMapCellViews == null) {
            return;
        }

        for (MapCellView mapCellView : companionMapCellViews) {
            // Matched by equals. The kept cell has clicks re-enabled and is skipped; every other
            // cell loses clicks and is hidden.
            if (mapCellView.equals(closeMapCell)) {
                mapCellView.setClickEventEnabled(true);
                continue;
            } else {
                mapCellView.setClickEventEnabled(false);
            }
            mapCellView.hide();
        }
    }

    /**
     * 显示其他角色图片
     */
    public void showOtherCompanionMapCells() {
        // Reverses hideOtherCompanionMapCells for all cells, re-enabling clicks and showing each
        // one.
        if (companionMapCellViews == null) {
            return;
        }

        for (MapCellView mapCellView : companionMapCellViews) {
            mapCellView.setClickEventEnabled(true);
            mapCellView.show();
        }
    }

    public void showCompanionTagViews() {
        // While suppressed for chat, this neither shows tags nor schedules a request. The next
        // call after unsuppressing does both.
        if (suppressCompanionTagsInChat) {
            return;
        }
        if (companionMapCellViews != null) {
            for (MapCellView mapCellView : companionMapCellViews) {
                mapCellView.showCompanionHeadTagsAfterChat();
            }
        }
        scheduleCompanionTagRequest();
    }

    private void scheduleCompanionTagRequest() {
        if (!shouldHandleCompanionTags() || suppressCompanionTagsInChat) {
            return;
        }
        // Removing before posting keeps at most one pending tag request, which reads the cell list
        // when it runs.
        removeCallbacks(requestCompanionTagsRunnable);
        post(requestCompanionTagsRunnable);
    }

    private void scheduleCompanionExtraInfoRequest() {
        if (isViewDestroyed || companionMapCellViews == null || companionMapCellViews.isEmpty()) {
            return;
        }
        // Same coalescing as the tag request. Nothing is scheduled while the list is empty.
        removeCallbacks(requestCompanionExtraInfoRunnable);
        post(requestCompanionExtraInfoRunnable);
    }

    private void requestCompanionExtraInfoForLoadedCells() {
        if (isViewDestroyed || companionMapCellViews == null || companionMapCellViews.isEmpty()) {
            return;
        }

        // The set removes duplicate user ids before the request. Cells with null data or a null
        // userId are left out.
        Set<Long> userIds = new HashSet<>();
        for (MapCellView view : companionMapCellViews) {
            UserCompanionVO vo = view.getData();
            if (vo != null && vo.getUserId() != null) {
                userIds.add(vo.getUserId());
            }
        }

        if (userIds.isEmpty()) {
            return;
        }

        // Same stale-response guard as the tag request, with its own counter, so the two request
        // kinds do not cancel each other.
        final long requestSeq = ++companionExtraInfoRequestSeq;
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .listExtraInfo(new ArrayList<>(userIds))
                .enqueue(new Callback<BaseResponse<List<ai.enjoy.net.api.companion.CompanionExtraInfoVO>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<ai.enjoy.net.api.companion.CompanionExtraInfoVO>>> call,
                                           Response<BaseResponse<List<ai.enjoy.net.api.companion.CompanionExtraInfoVO>>> response) {
                        if (isViewDestroyed || requestSeq != companionExtraInfoRequestSeq) {
                            return;
                        }

                        if (response.body() == null || !response.body().isSuccess() || response.body().getData() == null) {
                            return;
                        }

                        // The result is handed to the shared CompanionExtraInfoManager instance,
                        // not bound to cells here. This is a separate CompanionExtraInfoVO type
                        // from the story extra info above.
                        CompanionExtraInfoManager.getInstance().update(response.body().getData());
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<ai.enjoy.net.api.companion.CompanionExtraInfoVO>>> call,
                                          Throwable t) {
                        // 请求失败，静默处理
                    }
                });
    }

    private void requestCompanionTagsForLoadedCells() {
        if (!shouldHandleCompanionTags() || isViewDestroyed) {
            return;
        }
        if (companionMapCellViews == null || companionMapCellViews.isEmpty()) {
            return;
        }

        Set<Long> userIdsToRequest = new HashSet<>();
        for (MapCellView mapCellView : companionMapCellViews) {
            UserCompanionVO companionVO = mapCellView.getData();
            if (companionVO == null || companionVO.getUserId() == null) {
                continue;
            }

            IntimacyStepEnum step = companionVO.getStep();
            // Only cells whose step equals unknown are requested. A null step fails this equals
            // and is skipped, unlike doShowChatBubble, which accepts a null step.
            if (!IntimacyStepEnum.unknown.equals(step)) {
                continue;
            }

            userIdsToRequest.add(companionVO.getUserId());
        }

        if (userIdsToRequest.isEmpty()) {
            return;
        }

        // The captured sequence number lets the callback ignore responses from older tag requests,
        // and all responses after dispose.
        final long requestSeq = ++companionTagRequestSeq;
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .listTag(new ArrayList<>(userIdsToRequest))
                .enqueue(new Callback<BaseResponse<List<CompanionTagVO>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<CompanionTagVO>>> call,
                                           Response<BaseResponse<List<CompanionTagVO>>> response) {
                        if (isViewDestroyed || requestSeq != companionTagRequestSeq) {
                            return;
                        }
                        if (response.body() == null || !response.body().isSuccess() || response.body().getData() == null) {
                            return;
                        }

                        Map<Long, CompanionTagVO> tagMap = new HashMap<>();
                        // Keyed by userId, so a duplicate id in the response keeps the last item.
                        for (CompanionTagVO item : response.body().getData()) {
                            tagMap.put(item.getUserId(), item);
                        }

                        for (MapCellView mapCellView : companionMapCellViews) {
                            UserCompanionVO companionVO = mapCellView.getData();
                            if (companionVO == null || companionVO.getUserId() == null) {
                                continue;
                            }
                            CompanionTagVO tagVO = tagMap.get(companionVO.getUserId());
                            // Cells with no entry in the response keep whatever tags they already
                            // had. Tags are only set, never cleared, here.
                            if (tagVO != null) {
                                mapCellView.setCompanionTags(tagVO);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<CompanionTagVO>>> call, Throwable t) {
                    }
                });
    }

    /**
     * 设置角色图层透明度。
     *
     * @param alpha [0.0, 1.0] 透明度值
     */
    public void setCompanionLayerAlpha(float alpha) {
        // Applied to each cell separately, not to a shared layer. Cells added later start with
        // their own alpha.
        if (companionMapCellViews != null) {
            for (MapCellView companionMapCellView : companionMapCellViews) {
                if (companionMapCellView != null) {
                    companionMapCellView.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * 设置角色图层可见性。
     *
     * @param visibility {@link View#VISIBLE} 或 {@link View#GONE}
     */
    public void setCompanionLayerVisibility(int visibility) {
        // Like alpha, this is per cell, so cells added afterwards use their own default
        // visibility.
        if (companionMapCellViews != null) {
            for (MapCellView companionMapCellView : companionMapCellViews) {
                if (companionMapCellView != null) {
                    companionMapCellView.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * 处理场景背景的透明图层
     */
    public void processBgImage(Context context, Drawable sourceDrawable) {
        // A null source shows a toast and starts no background work.
        if (sourceDrawable == null) {
            EToast.show(context, "请先加载背景图片", Toast.LENGTH_SHORT);
            return;
        }
        // processDrawable runs on a new plain thread, so implementations run off the main thread
        // and must not touch views.
        new Thread(() -> {
            Drawable processBgDrawable = processDrawable(context, sourceDrawable);
            // The result is posted back to the main thread. The background is set on success, and
            // a failure toast is shown when processDrawable returns null.
            PlaceView.this.post(() -> {
                if (processBgDrawable != null) {
                    setBackgroundImage(processBgDrawable);
                } else {
                    EToast.show(context, "处理背景失败", Toast.LENGTH_SHORT);
                }
            });
        }).start();
    }

    /**
     * 处理指定 Drawable，返回处理后的背景，失败返回 null
     */
    protected abstract Drawable processDrawable(Context context, Drawable sourceDrawable);

    /**
     * 对 PlaceView 的 MapCellView 的操作监听器
     */
    public interface OnCompanionViewClickListener {
        /**
         * 当点击 MapCell 中的 View 时，会回调此方法。
         * @param viewType 点击控件所在的组件类型
         * @param view 点击的 View
         * @param mapCell 被操作地图角色单元
         */
        void onCompanionViewClick(MapCellView.ChildViewType viewType, View view, MapCellView mapCell);

        /**
         * 当长按 MapCell 中的 View 时，会回调此方法。
         * @param viewType 长按控件所在的组件类型
         * @param view 长按的 View
         * @param mapCell 被操作地图角色单元
         */
        void onCompanionViewLongClick(MapCellView.ChildViewType viewType, View view, MapCellView mapCell);
    }
}
