/*
 * Runs the shared decoration (edit) mode of a scalable place view. showDecoration waits for a
 * laid-out size, then locks the view and snapshots its scale and translation. It switches every
 * furniture cell to decoration UI, lays a translucent mask over the content, and zooms so the cell
 * closest to the visible center sits inside computed safe-area insets. hideDecoration removes the
 * mask, animates back to the snapshot, clears the focus highlight and restores the cells. Insets
 * come from the view size, system bar heights and the bottom panel height of an enclosing
 * HouseView. Subclasses fill furnitureViews and react through onDecorateStarted and
 * onDecorateEnded.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.business.event.DecorationPlaceViewEventResolver;
import ai.enjoy.business.home.homeplace.HomeRoomZOrder;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.home.homeplace.room.RoomType;
import ai.enjoy.business.home.homeplace.widgets.FurnitureCellView;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.ScalableContentView;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 装修/编辑模式的公共能力层。
 */
public abstract class DecorationPlaceView extends PlaceView {
    /**
     * Log tag shared by every decoration log in this class, including the deferral and focus
     * traces.
     */
    private static final String TAG = "DecorationFocus";
    /**
     * Handed to the base class through getDecorationFocusBoundsRatio; the multiplier below goes
     * through getDecorationMaxScaleMultiplier.
     */
    private static final float DECORATION_FOCUS_BOUNDS_RATIO = 0.48f;
    private static final float DECORATION_MAX_SCALE_MULTIPLIER = 1.5f;
    // 装修态遮罩颜色（ARGB 0x99D9D9D9）。
    private static final int DECORATION_DIM_MASK_COLOR = 0x99D9D9D9;
    // 顶部额外高度 36dp。
    private static final int DECORATION_TOP_EXTRA_DP = 36;
    // 底部面板额外高度 32dp。
    private static final int DECORATION_BOTTOM_EXTRA_DP = 32;
    // 缩放基线的底部标准高度 353dp。
    private static final float DECORATION_IOS_BOTTOM_STANDARD = 353f;
    // 家具中心相对内容中心的最大偏移。
    private static final float MAX_LEFT_OFFSET = 1200f;
    /**
     * These limits are in content coordinates, the same space as a furniture cell's layout x/y, so
     * they apply before any zoom.
     */
    private static final float MAX_RIGHT_OFFSET = 1200f;
    private static final float MAX_TOP_OFFSET = 800f;
    private static final float MAX_BOTTOM_OFFSET = 800f;

    /**
     * Pixel margins in view space that are passed as left, top, right and bottom to
     * zoomOutAlignCenter.
     */
    protected static final class DecorationInsets {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        DecorationInsets(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Called last in showDecoration and hideDecoration, after the subclass hook for the same
     * transition.
     */
    public interface OnDecorationModeListener {
        void onDecorationModeStarted(DecorationPlaceView view);
        void onDecorationModeEnded(DecorationPlaceView view);
    }

    /**
     * Filled by subclasses. Its order breaks ties in the nearest, first, last and position
     * lookups, because each of them keeps the earliest match.
     */
    protected final List<FurnitureCellView> furnitureViews = new ArrayList<>();
    /**
     * Created in initRegister and released and nulled in dispose.
     */
    protected DecorationPlaceViewEventResolver decorationPlaceViewEventResolver;
    private OnDecorationModeListener decorationModeListener;
    /**
     * Becomes true only at the end of a completed showDecoration. It blocks a second entry and
     * makes hideDecoration a no-op outside the mode.
     */
    private boolean isInDecoration;

    /**
     * Snapshot of the transform before decoration. preDecorationScale is also the base scale for
     * zooming and for the boundary-skip rule.
     */
    private float preDecorationScale = 1.0f;
    private float preDecorationTranslateX = 0f;
    private float preDecorationTranslateY = 0f;
    /**
     * Makes the restore one-shot; it is cleared as soon as a restore starts.
     */
    private boolean hasPreDecorationTransform = false;
    private int decorationBottomPanelHeightPx = 0;
    /**
     * Cell currently raised above the mask; null when nothing is focused.
     */
    private FurnitureCellView focusedFurnitureView;
    /**
     * Created lazily and kept for reuse across sessions, even after it is removed from the view.
     */
    private View decorationDimMaskView;

    public DecorationPlaceView(Context context) {
        super(context);
        isInDecoration = false;
    }

    public DecorationPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isInDecoration = false;
    }

    public DecorationPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isInDecoration = false;
    }

    /**
     * Only one listener is held. A new call replaces it, and null stops notifications.
     */
    public void setOnDecorationModeListener(OnDecorationModeListener listener) {
        this.decorationModeListener = listener;
    }

    protected void notifyDecorationModeStarted() {
        if (decorationModeListener != null) {
            decorationModeListener.onDecorationModeStarted(this);
        }
    }

    protected void notifyDecorationModeEnded() {
        if (decorationModeListener != null) {
            decorationModeListener.onDecorationModeEnded(this);
        }
    }

    public boolean isInDecoration() {
        return isInDecoration;
    }

    /**
     * 初始化装修事件通道：子类公共生命周期接线。
     */
    public void initRegister() {
        // Drops the previous registration first, so repeated calls never leave two live resolvers.
        if (this.decorationPlaceViewEventResolver != null) {
            this.decorationPlaceViewEventResolver.unregister();
        }
        this.decorationPlaceViewEventResolver = new DecorationPlaceViewEventResolver(this);
        this.decorationPlaceViewEventResolver.register(DecorationPlaceViewEventResolver.DecorationPlaceViewEvent.class);
    }

    @Override
    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        super.setPlaceInfoProvider(placeInfoProvider);
        // The provider is forwarded only if a resolver already exists, so initRegister must run
        // before this call. A later initRegister builds a fresh resolver that has not been given
        // the provider.
        if (placeInfoProvider instanceof HouseInfoProvider && decorationPlaceViewEventResolver != null) {
            decorationPlaceViewEventResolver.setHouseInfoProvider((HouseInfoProvider) placeInfoProvider);
        }
    }

    @Override
    protected void dispose() {
        // Guarded by the base flag so a repeated dispose does not unregister or remove the mask
        // twice.
        if (isViewDestroyed) return;

        if (decorationPlaceViewEventResolver != null) {
            decorationPlaceViewEventResolver.unregister();
            decorationPlaceViewEventResolver = null;
        }
        // The mask is removed before the base teardown runs.
        detachDecorationDimMask();
        super.dispose();
    }

    /**
     * 进入装修态，执行通用派发：
     * 1. 互斥锁定
     * 2. 全量家具进入装修 UI
     * 3. 可选最近家具居中
     */
    public void showDecoration() {
        // Re-entry guard: while in the mode, a second call changes nothing.
        if (isInDecoration) {
            XLog.tag(TAG).d("showDecoration skip already in decoration");
            return;
        }
        // Insets and the focus search need a real size. The call reposts itself each time it runs
        // while width or height is zero, and stops once layout has happened.
        if (getWidth() <= 0 || getHeight() <= 0) {
            XLog.tag(TAG).d("showDecoration defer layout w=%d h=%d", getWidth(), getHeight());
            post(this::showDecoration);
            return;
        }
        XLog.tag(TAG).d(
                "showDecoration start roomId=%s furnitureCount=%d view=%dx%d scale=%.3f translate=(%.1f,%.1f)",
                getDecorationRoomId(),
                furnitureViews.size(),
                getWidth(),
                getHeight(),
                getCurrentScale(),
                getCurrentTranslateX(),
                getCurrentTranslateY()
        );
        // 装修态锁定前记录缩放快照，便于退出装修时精确还原
        setSuppressLayoutBoundsReconstraint(true);
        // The layout-bounds guard set just above stays on for the whole session. It is cleared
        // only by restorePreDecorationTransform, when the exit animation ends.
        lock();
        // Taken before any zoom, so the snapshot holds the pre-edit transform that hideDecoration
        // returns to.
        savePreDecorationTransform();
        updateFurnitureViewState(true);
        // The mask must exist before focusing, so the layer refresh in
        // setFocusedFurnitureHighlight can order the mask and the focused cell.
        attachDecorationDimMask();
        FurnitureCellView nearestFurniture = findNearestFurnitureInVisibleArea();
        if (nearestFurniture != null) {
            XLog.tag(TAG).d(
                    "showDecoration focus furniture position=%s | categoryName=%s",
                    nearestFurniture.getPositionData() != null ? nearestFurniture.getPositionData().getPosition() : null,
                    nearestFurniture.getPositionData() != null ? nearestFurniture.getPositionData().getCategoryName() : null
            );
            focusFurnitureForDecoration(nearestFurniture);
        } else {
            XLog.tag(TAG).w("showDecoration no furniture, apply visible-area transform");
            // No furniture at all: the visible content area is framed instead.
            applyDecorationSceneTransform(null);
        }
        // Set only after the setup above, so while focusing the flag still reads false.
        isInDecoration = true;

        // The subclass hook runs before the external listener is told.
        onDecorateStarted();
        notifyDecorationModeStarted();
    }

    /**
     * 退出装修态，执行公共恢复：
     * 1. 还原进入装修前的缩放
     * 2. 家具 UI 恢复
     * 3. 解锁互斥
     */
    public void hideDecoration() {
        if (!isInDecoration) {
            return;
        }
        XLog.tag(TAG).d("hideDecoration");
        // Cleared first so that clearFocusedFurnitureHighlight redraws the focused cell in
        // non-decoration UI.
        isInDecoration = false;
        detachDecorationDimMask();
        // 退出装修态应回到进入编辑前缩放，而非软件最小缩放
        restorePreDecorationTransform(true);
        clearFocusedFurnitureHighlight();
        unlock(true);
        // After the highlight is cleared, every cell, including the one that was focused, goes
        // back to normal UI.
        updateFurnitureViewState(false);

        onDecorateEnded();
        notifyDecorationModeEnded();
    }

    protected abstract void onDecorateStarted();

    protected abstract void onDecorateEnded();

    /**
     * 当前装修房间信息由子类提供，基类默认返回 null。
     */
    public Long getDecorationRoomId() {
        return null;
    }

    protected RoomType getDecorationRoomType() {
        return null;
    }

    /**
     * Walks up the ancestors and stops at the first parent that is not a View. It returns null
     * when no HouseView encloses this view.
     */
    protected HouseView findHouseView() {
        ViewParent parent = getParent();
        while (parent instanceof View) {
            if (parent instanceof HouseView) {
                return (HouseView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * 解析下半屏装修面板高度，统一给“内容可视区域”计算底部安全区。
     */
    protected int resolveDecorationBottomPanelHeight() {
        HouseView houseView = findHouseView();
        // The height reported by the HouseView's decoration panel wins when it is positive. Zero
        // or less falls through to the half-screen fallback.
        if (houseView != null && houseView.getDecorationOptView() != null) {
            int panelHeightPx = houseView.getDecorationOptView().getDecorationBottomPanelHeightPx();
            decorationBottomPanelHeightPx = panelHeightPx;
            if (panelHeightPx > 0) {
                return panelHeightPx;
            }
        }
        // 兜底：下半屏面板高度 = 屏高 / 2，再叠加装修底部额外高度 32dp。
        int panelHeightPx = getContext().getResources().getDisplayMetrics().heightPixels / 2 + ai.enjoy.utils.DensityUtil.dpToPx(getContext(), DECORATION_BOTTOM_EXTRA_DP);
        decorationBottomPanelHeightPx = panelHeightPx;
        return panelHeightPx;
    }

    /**
     * 装修态安全区：
     * left/right = 视图宽度 1/4（宽度不足时收窄）；
     * top = 状态栏 + 36dp + 视图宽度 1/4；
     * bottom = max(底部基线, 面板重叠) + 视图宽度 1/4（高度不足时收窄）。
     */
    protected DecorationInsets buildDecorationInsets() {
        // Clamped to 1 so the divisions below stay defined; showDecoration already defers until
        // the view has a size.
        int viewWidth = Math.max(getWidth(), 1);
        int viewHeight = Math.max(getHeight(), 1);
        int topMargin = viewWidth / 4;
        int sideMargin = viewWidth / 4;
        // Example: width 1080 gives a margin of 270. With a 72px status bar and 36dp as 108px, the
        // top inset is 72 + 108 + 270 = 450.
        int topInset = resolveStatusBarInset() + ai.enjoy.utils.DensityUtil.dpToPx(getContext(), DECORATION_TOP_EXTRA_DP) + topMargin;
        int iosBaseBottomPx = resolveIosDecorationZoomBottomBasePx();
        int roomBottomOverlapPx = resolveRoomBottomPanelOverlapPx();
        // The larger of the baseline and the real panel overlap wins, plus the same width/4
        // margin. Example: baseline 1059 and overlap 300 give 1059 + 270 = 1329.
        int bottomInset = Math.max(iosBaseBottomPx, roomBottomOverlapPx) + topMargin;
        // Keeps at least 120dp between the top and bottom insets. Example: height 1800 with 120dp
        // as 360px gives a cap of 1800 - 450 - 360 = 990.
        int maxBottomInset = Math.max(0, viewHeight - topInset - ai.enjoy.utils.DensityUtil.dpToPx(getContext(), 120f));
        if (bottomInset > maxBottomInset) {
            // The inset shrinks to the cap but never below panel overlap plus margin. With the
            // numbers above it becomes max(300 + 270, 990) = 990. When the overlap term is larger,
            // it can still exceed the cap.
            bottomInset = Math.max(roomBottomOverlapPx + topMargin, maxBottomInset);
        }
        // Leaves at least 120dp of width. Example: width 600 gives a margin of 150, and 600 - 360
        // = 240 < 300, so each side becomes 120.
        int maxSideGap = Math.max(0, viewWidth - ai.enjoy.utils.DensityUtil.dpToPx(getContext(), 120f));
        if (sideMargin * 2 > maxSideGap) {
            sideMargin = maxSideGap / 2;
        }
        return new DecorationInsets(sideMargin, topInset, sideMargin, bottomInset);
    }

    /**
     * 缩放基线下边距：standardBottom(353dp) + 导航栏高度。
     */
    protected int resolveIosDecorationZoomBottomBasePx() {
        int iosBaseDp = ai.enjoy.utils.DensityUtil.dpToPx(getContext(), DECORATION_IOS_BOTTOM_STANDARD);
        Activity activity = UIUtil.getActivity(getContext());
        // The navigation bar adds nothing when the context has no Activity.
        int navInsetPx = activity != null ? ai.enjoy.utils.ImmersiveUtil.getNavigationBarHeight(activity) : 0;
        return iosBaseDp + navInsetPx;
    }

    /**
     * 底部面板与根容器可视区的重叠高度。
     */
    protected int resolveRoomBottomPanelOverlapPx() {
        // The panel height is resolved again on every call.
        int panelHeightPx = resolveDecorationBottomPanelHeight();
        int[] location = new int[2];
        getLocationOnScreen(location);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The panel is assumed to sit at the screen bottom. Example: screen 2400 and panel 1296
        // put its top at 1104. A view from y = 0 with height 2400 then overlaps by 2400 - 1104 =
        // 1296. A view ending above 1104 gives 0.
        int panelTop = screenHeight - panelHeightPx;
        int rootBottom = location[1] + getHeight();
        return Math.max(0, rootBottom - panelTop);
    }

    private int resolveStatusBarInset() {
        Activity activity = UIUtil.getActivity(getContext());
        if (activity != null) {
            return ai.enjoy.utils.ImmersiveUtil.getStatusBarHeight(activity);
        }
        // Fallback of 24dp when no Activity can be found.
        return ai.enjoy.utils.DensityUtil.dpToPx(getContext(), 24f);
    }

    private void savePreDecorationTransform() {
        preDecorationScale = getCurrentScale();
        preDecorationTranslateX = getCurrentTranslateX();
        preDecorationTranslateY = getCurrentTranslateY();
        hasPreDecorationTransform = true;
    }

    private void restorePreDecorationTransform(boolean useAnimation) {
        // Without a snapshot there is nothing to return to, but the layout guard still has to be
        // lifted.
        if (!hasPreDecorationTransform) {
            clearDecorationLayoutGuard();
            return;
        }

        // Tells the base class whether the transform change below is animated.
        isFocusAnimation = useAnimation;
        if (useAnimation) {
            // The guard is lifted only when the animation ends, so bounds are not re-constrained
            // mid-animation.
            animateTransform(
                    preDecorationScale,
                    preDecorationTranslateX,
                    preDecorationTranslateY,
                    this::clearDecorationLayoutGuard
            );
        } else {
            // The immediate path writes the base transform fields directly, then constrains,
            // rebuilds the matrix and redraws before lifting the guard.
            currentScale = preDecorationScale;
            currentTranslateX = preDecorationTranslateX;
            currentTranslateY = preDecorationTranslateY;
            constrainBounds();
            updateMatrix();
            invalidate();
            clearDecorationLayoutGuard();
        }
        // The snapshot is consumed at once, even while an animation is still running.
        hasPreDecorationTransform = false;
    }

    private void clearDecorationLayoutGuard() {
        setSuppressLayoutBoundsReconstraint(false);
    }

    /**
     * 进入装修态时以“基准缩放倍率”统一处理。
     * 有可还原家具时执行裁剪规则；无家具时以可见区域走 zoomOutAlignCenter 兜底。
     */
    private void applyDecorationSceneTransform(FurnitureCellView nearestFurniture) {
        DecorationInsets insets = buildDecorationInsets();
        XLog.tag(TAG).d(
                "applyDecorationSceneTransform hasFurniture=%s insets=(%d,%d,%d,%d) iosBottom=%d panelOverlap=%d defaultScale=%.3f",
                nearestFurniture != null,
                insets.left,
                insets.top,
                insets.right,
                insets.bottom,
                resolveIosDecorationZoomBottomBasePx(),
                resolveRoomBottomPanelOverlapPx(),
                preDecorationScale
        );
        if (nearestFurniture != null) {
            // 无论是否超出包络矩形，都不改变 itemData 的真实 x/y。
            RectF targetRect = getFurnitureContentRect(nearestFurniture);
            // The clamp works on a copy, so targetRect stays the raw frame. Both are passed on,
            // and the log labels the clamped one as the scale source.
            RectF clampedRect = constrainFurnitureFrameForDecoration(new RectF(targetRect), nearestFurniture);
            if (logDecorationFocus()) {
                RectF visibleRect = getVisibleContentRect();
                XLog.tag(TAG).d(
                        "focus furniture content=%s scaleSource=%s skipBoundary=%s visibleCenter=(%.1f,%.1f)",
                        targetRect,
                        clampedRect,
                        shouldSkipFurnitureBoundaryConstraint(nearestFurniture),
                        visibleRect.centerX(),
                        visibleRect.centerY()
                );
            }
            zoomOutAlignCenter(
                    targetRect,
                    clampedRect,
                    insets.left,
                    insets.top,
                    insets.right,
                    insets.bottom,
                    preDecorationScale,
                    true,
                    true
            );
            return;
        }
        // Falls back to the whole content rect when the visible rect is empty. If the content size
        // is unknown too, the empty rect is used unchanged.
        RectF visibleContentRect = getVisibleContentRect();
        if (visibleContentRect.width() <= 0 || visibleContentRect.height() <= 0) {
            int contentWidth = getScalableContentWidth();
            int contentHeight = getScalableContentHeight();
            if (contentWidth > 0 && contentHeight > 0) {
                visibleContentRect.set(0f, 0f, contentWidth, contentHeight);
            }
        }
        zoomOutAlignCenter(
                visibleContentRect,
                null,
                insets.left,
                insets.top,
                insets.right,
                insets.bottom,
                preDecorationScale,
                true,
                true
        );
    }

    /**
     * Refocuses a cell by its position data; an unknown position does nothing. It does not check
     * isInDecoration.
     */
    public void focusFurnitureByPosition(int position) {
        FurnitureCellView targetFurniture = findFurnitureByPosition(position);
        if (targetFurniture != null) {
            focusFurnitureForDecoration(targetFurniture);
        }
    }

    public FurnitureCellView findFurnitureByPosition(int position) {
        for (FurnitureCellView furnitureView : furnitureViews) {
            // Cells without position data are skipped, and the first match in list order wins.
            if (furnitureView.getPositionData() != null && furnitureView.getPositionData().getPosition() == position) {
                return furnitureView;
            }
        }
        return null;
    }

    private void focusFurnitureForDecoration(FurnitureCellView targetFurniture) {
        // Highlighting comes first, so Z-order and mask layering are set before the zoom starts.
        setFocusedFurnitureHighlight(targetFurniture);
        applyDecorationSceneTransform(targetFurniture);
    }

    private RectF getFurnitureContentRect(FurnitureCellView furnitureView) {
        // Assumes the cell is laid out with ScalableContentView.LayoutParams; x, y, width and
        // height are content coordinates.
        ScalableContentView.LayoutParams layoutParams = (ScalableContentView.LayoutParams) furnitureView.getLayoutParams();
        return new RectF(
                layoutParams.x,
                layoutParams.y,
                layoutParams.x + layoutParams.width,
                layoutParams.y + layoutParams.height
        );
    }

    private boolean shouldSkipFurnitureBoundaryConstraint(FurnitureCellView furnitureView) {
        // At a pre-edit scale of 0.5 or less every cell is clamped. Above that, the leftmost and
        // rightmost cells by center X keep their raw frame.
        if (preDecorationScale <= 0.5f) {
            return false;
        }
        return furnitureView == findHorizontallyFirstFurniture() || furnitureView == findHorizontallyLastFurniture();
    }

    private FurnitureCellView findHorizontallyFirstFurniture() {
        FurnitureCellView firstFurniture = null;
        float minCenterX = Float.MAX_VALUE;
        for (FurnitureCellView furnitureView : furnitureViews) {
            RectF contentRect = getFurnitureContentRect(furnitureView);
            float centerX = contentRect.centerX();
            // The strict comparison keeps the earliest cell when centers tie; the mirror search
            // below does the same.
            if (centerX < minCenterX) {
                minCenterX = centerX;
                firstFurniture = furnitureView;
            }
        }
        return firstFurniture;
    }

    private FurnitureCellView findHorizontallyLastFurniture() {
        FurnitureCellView lastFurniture = null;
        float maxCenterX = Float.MIN_VALUE;
        for (FurnitureCellView furnitureView : furnitureViews) {
            RectF contentRect = getFurnitureContentRect(furnitureView);
            float centerX = contentRect.centerX();
            if (centerX > maxCenterX) {
                maxCenterX = centerX;
                lastFurniture = furnitureView;
            }
        }
        return lastFurniture;
    }

    /**
     * 按内容中心与最大偏移裁剪目标家具中心；
     * 规则只修正中心，不改 itemData。
     */
    private RectF constrainFurnitureFrameForDecoration(RectF targetRect, FurnitureCellView targetFurniture) {
        // Returns the same rect without a copy when nothing is to be changed.
        if (furnitureViews.isEmpty()) {
            return targetRect;
        }
        if (shouldSkipFurnitureBoundaryConstraint(targetFurniture)) {
            return targetRect;
        }
        // 这里使用房间内容宽高的一半作为内容中心。
        // 若尚未拿到布局尺寸，直接跳过该修正。
        int contentWidth = getScalableContentWidth();
        int contentHeight = getScalableContentHeight();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return targetRect;
        }
        // rightLeft and rightTop hold the content center used as the origin for the offset limits.
        float rightLeft = contentWidth / 2f;
        float rightTop = contentHeight / 2f;
        float targetCenterX = targetRect.centerX();
        float targetCenterY = targetRect.centerY();
        RectF resolvedRect = new RectF(targetRect);

        // X 轴修正：目标家具中心偏移超出 [-1200, 1200]，则直接落到边界。
        if (targetCenterX - rightLeft > MAX_RIGHT_OFFSET) {
            float nextRight = MAX_RIGHT_OFFSET + rightLeft;
            resolvedRect.offset(nextRight - targetCenterX, 0f);
        } else if (targetCenterX - rightLeft < -MAX_LEFT_OFFSET) {
            float nextRight = rightLeft - MAX_LEFT_OFFSET;
            resolvedRect.offset(nextRight - targetCenterX, 0f);
        }

        // Y 轴修正：目标家具中心偏移超出 [-800, 800]，则直接落到边界。
        if (targetCenterY - rightTop > MAX_BOTTOM_OFFSET) {
            float nextBottom = MAX_BOTTOM_OFFSET + rightTop;
            resolvedRect.offset(0f, nextBottom - targetCenterY);
        } else if (targetCenterY - rightTop < -MAX_TOP_OFFSET) {
            float nextTop = rightTop - MAX_TOP_OFFSET;
            resolvedRect.offset(0f, nextTop - targetCenterY);
        }
        return resolvedRect;
    }

    protected FurnitureCellView findNearestFurnitureInVisibleArea() {
        if (furnitureViews.isEmpty()) {
            return null;
        }
        RectF visibleContentRect = getVisibleContentRect();
        // Only horizontal distance ranks the candidates; vertical position is ignored.
        float centerX = visibleContentRect.centerX();

        List<FurnitureCellView> visibleCandidates = new ArrayList<>();
        for (FurnitureCellView furnitureView : furnitureViews) {
            // Candidates must be VISIBLE and overlap the visible content rect.
            if (furnitureView.getVisibility() == View.VISIBLE && RectF.intersects(visibleContentRect, getFurnitureContentRect(furnitureView))) {
                visibleCandidates.add(furnitureView);
            }
        }
        if (visibleCandidates.isEmpty()) {
            // If none overlap, every cell is ranked, hidden ones included, so the result is null
            // only for an empty list.
            visibleCandidates.addAll(furnitureViews);
        }
        // List.sort is stable, so equal distances keep list order.
        visibleCandidates.sort(Comparator.comparingDouble(
                furnitureView -> Math.abs(getFurnitureContentRect(furnitureView).centerX() - centerX)
        ));
        return visibleCandidates.get(0);
    }

    private void setFocusedFurnitureHighlight(FurnitureCellView targetFurniture) {
        // The previous cell's Z, preview data and UI are restored before the new one is raised.
        clearFocusedFurnitureHighlight();
        focusedFurnitureView = targetFurniture;
        if (focusedFurnitureView != null) {
            HomeRoomZOrder.boostToFocusZ(focusedFurnitureView);
        }
        refreshDecorationDimMaskLayer();
    }

    private void attachDecorationDimMask() {
        int contentWidth = getScalableContentWidth();
        int contentHeight = getScalableContentHeight();
        // Without a content size no mask is added, and showDecoration does not retry for this
        // session.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        if (decorationDimMaskView == null) {
            decorationDimMaskView = new View(getContext());
            decorationDimMaskView.setBackgroundColor(DECORATION_DIM_MASK_COLOR);
            decorationDimMaskView.setClickable(false);
            decorationDimMaskView.setFocusable(false);
        }
        // A reused mask that was removed is re-added over the full content. One still attached is
        // only resized to the current content size.
        if (decorationDimMaskView.getParent() != this) {
            addChildView(decorationDimMaskView, 0, 0, contentWidth, contentHeight);
        } else {
            ScalableContentView.LayoutParams layoutParams = (ScalableContentView.LayoutParams) decorationDimMaskView.getLayoutParams();
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = contentWidth;
            layoutParams.height = contentHeight;
            decorationDimMaskView.setLayoutParams(layoutParams);
        }
        decorationDimMaskView.setVisibility(View.VISIBLE);
        refreshDecorationDimMaskLayer();
    }

    private void refreshDecorationDimMaskLayer() {
        // The mask's Z is applied first and the focused cell's boost after it, every time either
        // changes.
        if (decorationDimMaskView != null && decorationDimMaskView.getParent() == this) {
            HomeRoomZOrder.applyDecorationDimMaskZ(decorationDimMaskView);
        }
        if (focusedFurnitureView != null) {
            HomeRoomZOrder.boostToFocusZ(focusedFurnitureView);
        }
    }

    private void detachDecorationDimMask() {
        if (decorationDimMaskView != null && decorationDimMaskView.getParent() == this) {
            // Only detached; the view object is kept for the next attach.
            removeView(decorationDimMaskView);
        }
    }

    private void clearFocusedFurnitureHighlight() {
        if (focusedFurnitureView != null) {
            // Restores the cell's Z from its position data and drops any preview data. It then
            // redraws in the current mode, which is non-decoration during hideDecoration.
            HomeRoomZOrder.restoreFurnitureZ(focusedFurnitureView, focusedFurnitureView.getPositionData());
            focusedFurnitureView.setPreviewItemData(null);
            focusedFurnitureView.updateUI(getContext(), isInDecoration);
            focusedFurnitureView = null;
        }
    }

    private void updateFurnitureViewState(boolean shouldShowDecorationUI) {
        for (FurnitureCellView furnitureView : furnitureViews) {
            // Every cell is redrawn, whether visible or not.
            furnitureView.updateUI(getContext(), shouldShowDecorationUI);
        }
    }

    @Override
    protected float getDecorationFocusBoundsRatio() {
        return DECORATION_FOCUS_BOUNDS_RATIO;
    }

    @Override
    protected float getDecorationMaxScaleMultiplier() {
        return DECORATION_MAX_SCALE_MULTIPLIER;
    }

    public FurnitureCellView getFocusedFurnitureView() {
        return focusedFurnitureView;
    }

    /**
     * 装修聚焦日志开关，默认开启以便排查。
     */
    protected boolean logDecorationFocus() {
        // Always true here. Subclasses can override it to silence the extra focus log in
        // applyDecorationSceneTransform; the other logs are not gated.
        return true;
    }
}
