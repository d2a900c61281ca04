/*
 * Renders a frosted-glass panel by capturing whatever the window draws behind this FrameLayout,
 * blurring it and drawing it as this view's content. A pre-draw listener runs updateBlur whenever
 * isDirty is set; attachment, size changes, refresh() and the blur setters set that flag.
 * updateBlur draws the window's root view into a downsampled bitmap aligned with this view, with
 * its own children and every view drawn after it temporarily hidden, then blurs the bitmap through
 * BlurHelper and scales it back up. onDraw paints that bitmap plus the overlay colour, and
 * dispatchDraw clips children to the same rounded path.
 */
package ai.enjoy.widgets.blur;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * @ 类说明:  毛玻璃效果视图控件
 * <p>实现类似iOS风格的毛玻璃模糊效果，可应用于其他视图之上
 * <p>特性:
 * <p>1. 支持可配置的模糊半径和性能参数
 * <p>2. 支持半透明白色叠加层
 * <p>3. 支持圆角裁剪
 */
public class FrostedGlassView extends FrameLayout {

    /**
     * 默认模糊半径，值越大模糊效果越强
     * 范围为0-25
     */
    private static final float DEFAULT_BLUR_RADIUS = 25f;

    /**
     * 降采样因子，用于性能优化
     * 值越大性能越好但精度越低
     */
    private static final float DEFAULT_DOWNSAMPLE_FACTOR = 4f;

    /**
     * 默认叠加颜色，TRANSPARENT表示无叠加层
     * 可设置为半透明白色等颜色来调整毛玻璃效果
     */
    private static final int DEFAULT_OVERLAY_COLOR = Color.TRANSPARENT;

    // 模糊半径，控制模糊效果强度
    private float blurRadius = DEFAULT_BLUR_RADIUS;

    // 降采样因子，用于性能优化
    private float downSampleFactor = DEFAULT_DOWNSAMPLE_FACTOR;

    // 叠加颜色，用于在模糊图像上添加颜色调整
    private int overlayColor = DEFAULT_OVERLAY_COLOR;

    // 模糊后的位图，用于存储处理结果
    private Bitmap blurredBitmap;

    // 用于绘制模糊位图的画布
    private Canvas blurredCanvas;

    // 画笔，用于绘制模糊位图
    private Paint paint;

    // 圆角半径，0表示直角
    private float cornerRadius = 0f;

    // 用于圆角裁剪的路径
    private Path clipPath;

    // 矩形区域，用于圆角裁剪
    private RectF rectF;

    // 模糊效果工具类实例，负责执行实际的模糊处理
    private BlurHelper blurHelper;

    // 标记模糊效果是否启用，false时直接绘制原图
    private boolean isBlurEnabled = true;

    // 临时数组，用于存储视图在屏幕上的位置坐标 [x, y]
    private int[] locationOnScreen = new int[2];

    // 标记视图是否需要重新绘制模糊效果，避免不必要的重复计算
    private boolean isDirty = true;

    // ViewTreeObserver绘制前监听器，用于触发模糊更新
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    // 标记视图是否已附加到窗口，用于生命周期管理
    private boolean isAttachedToWindow = false;

    public FrostedGlassView(Context context) {
        this(context, null);
    }

    public FrostedGlassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrostedGlassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化相关组件
     */
    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        clipPath = new Path();
        rectF = new RectF();
        // One BlurHelper per view. It also holds the iteration count and is released on detach.
        blurHelper = new BlurHelper(context);

        // 允许视图绘制自身，以便在onDraw中绘制模糊图
        setWillNotDraw(false);

        // 使用软件绘制层
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // 初始化ViewTreeObserver监听器
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            // Registered in init and again on every attach, since detach removes it. It runs before
            // every frame of the tree but only recaptures when isDirty is set and the view is
            // attached.
            @Override
            public boolean onPreDraw() {
                // 只有在视图已附加到窗口且需要重新绘制时才更新模糊
                if (isDirty && isAttachedToWindow) {
                    updateBlur();
                    // The flag is cleared even when updateBlur returned early (zero size, no root,
                    // failed allocation), so a failed capture is not retried until something marks
                    // the view dirty again.
                    isDirty = false;
                }
                // Returning true lets the current frame continue to draw.
                return true;
            }
        };

        // 使用ViewTreeObserver监听绘制事件
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pre-draw check reads this flag, so captures stop as soon as the view is detached.
        isAttachedToWindow = true;
        // Remove before adding so the listener is never registered twice.
        ViewTreeObserver attachedObserver = getViewTreeObserver();
        attachedObserver.removeOnPreDrawListener(preDrawListener);
        attachedObserver.addOnPreDrawListener(preDrawListener);
        // 设置为需要更新，在下一次绘制前更新模糊效果
        isDirty = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;

        // 移除ViewTreeObserver监听器
        if (preDrawListener != null) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            // A dead observer throws on removal, so removal is skipped once the tree that owned it
            // is gone.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
        }

        // 释放资源
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            // Nulling the field makes updateBlur allocate a fresh bitmap and canvas after a later
            // reattach.
            blurredBitmap = null;
        }

        if (blurHelper != null) {
            blurHelper.release();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-sized layouts are ignored, since neither a clip path nor a capture can be built for
        // them.
        if (w > 0 && h > 0) {
            // 尺寸改变时标记为需要更新模糊效果
            isDirty = true;
            updateClipPath();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With blur disabled, neither the captured image nor the overlay is painted, although the
        // pre-draw listener still recaptures when the view is dirty.
        if (!isBlurEnabled) {
            super.onDraw(canvas);
            return;
        }

        // The bitmap is absent before the first capture and recycled after detach or a failed
        // allocation. In those cases only the overlay is drawn.
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            // 应用圆角裁剪
            if (cornerRadius > 0) {
                canvas.save();
                canvas.clipPath(clipPath);
                canvas.drawBitmap(blurredBitmap, 0, 0, paint);
                canvas.restore();
            } else {
                canvas.drawBitmap(blurredBitmap, 0, 0, paint);
            }
        }

        // 叠加颜色
        if (overlayColor != Color.TRANSPARENT) {
            // The overlay uses the same clip as the bitmap, so the tint stays inside the rounded
            // corners.
            if (cornerRadius > 0) {
                canvas.save();
                canvas.clipPath(clipPath);
                canvas.drawColor(overlayColor);
                canvas.restore();
            } else {
                canvas.drawColor(overlayColor);
            }
        }

        // 调用父类方法继续绘制
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn here rather than in onDraw, so they need their own clip to respect
        // the rounded corners.
        if (cornerRadius > 0) {
            // 应用圆角裁剪
            canvas.save();
            canvas.clipPath(clipPath);

            super.dispatchDraw(canvas);

            canvas.restore();
        } else {
            // 不应用圆角裁剪，直接绘制
            super.dispatchDraw(canvas);
        }
    }

    /**
     * 更新圆角裁剪路径
     */
    private void updateClipPath() {
        // Without a size the path is left unchanged; onSizeChanged calls this again once the view
        // has a size.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        rectF.set(0, 0, getWidth(), getHeight());
        clipPath.reset();

        if (cornerRadius > 0) {
            // Equal x and y radii give circular corners. The plain rectangle keeps the path valid,
            // although callers clip only when the radius is positive.
            clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            clipPath.addRect(rectF, Path.Direction.CW);
        }
    }

    /**
     * 更新模糊效果
     * <p>通过隐藏自身子视图及位于自身上方的视图，然后绘制根视图到bitmap中，
     * <p>再对该bitmap进行模糊处理，实现毛玻璃效果
     */
    private void updateBlur() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // 获取Activity的根视图
        View rootView = getDecorView();

        if (rootView == null) {
            return;
        }

        // 获取自身在屏幕上的绝对位置
        getLocationOnScreen(locationOnScreen);
        int selfX = locationOnScreen[0];
        int selfY = locationOnScreen[1];

        // 获取根视图在屏幕上的绝对位置
        rootView.getLocationOnScreen(locationOnScreen);
        int rootX = locationOnScreen[0];
        int rootY = locationOnScreen[1];

        // 计算自身相对于根视图的位置
        int relativeX = selfX - rootX;
        // Example: a view at screen (100, 300) inside a root at (0, 0) gives (100, 300). Using
        // screen coordinates for both cancels any window offset.
        int relativeY = selfY - rootY;

        // 计算降采样后的尺寸
        int scaledWidth = Math.max(1, (int) (getWidth() / downSampleFactor));
        // Example: with factor 4, a 400x200 view gives 100x50. The max with 1 stops tiny views
        // from producing a zero-sized bitmap, which createBitmap rejects.
        int scaledHeight = Math.max(1, (int) (getHeight() / downSampleFactor));

        // 创建或重用bitmap（重用以避免频繁内存分配）
        if (blurredBitmap == null || blurredBitmap.getWidth() != scaledWidth || blurredBitmap.getHeight() != scaledHeight) {
            // After an upscaled capture, the field holds a full-size bitmap. So whenever the
            // factor is above 1, this branch allocates a new downsampled bitmap and canvas.
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
            try {
                blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                blurredCanvas = new Canvas(blurredBitmap);
            } catch (OutOfMemoryError e) {
                // 内存不足时的处理
                e.printStackTrace();
                // Returning here leaves the field pointing at the recycled old bitmap, so onDraw
                // shows only the overlay until a later capture succeeds.
                return;
            }
        }

        // 清除画布内容
        blurredCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 缩放画布以匹配降采样尺寸
        blurredCanvas.save();
        // Scaling before translating means the translation is in full-size pixels. Root point
        // (100, 300) lands at bitmap (0, 0), and the 400x200 region under this view fills the
        // 100x50 bitmap.
        blurredCanvas.scale(1.0f / downSampleFactor, 1.0f / downSampleFactor);

        // 移动画布以适应位置
        blurredCanvas.translate(-relativeX, -relativeY);

        // 隐藏自身子视图，避免模糊效果包含自身内容
        int childCount = getChildCount();
        // Original visibilities are saved per index, so GONE or INVISIBLE children come back
        // exactly as they were; only VISIBLE ones are changed.
        int[] childVisibilities = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            childVisibilities[i] = child.getVisibility();
            if (childVisibilities[i] == VISIBLE) {
                child.setVisibility(INVISIBLE);
            }
        }

        // 创建一个临时列表来存储需要隐藏的视图
        ArrayList<ViewVisibilityState> hiddenViews = new ArrayList<>();

        // 递归查找并隐藏位于自身上方的所有视图
        hideViewsAbove(rootView, hiddenViews);

        // 临时隐藏当前视图的绘制逻辑
        boolean originalWillNotDraw = willNotDraw();
        setWillNotDraw(true);

        // 绘制rootView到bitmap
        try {
            // Exceptions from drawing are caught so that the willNotDraw and visibility restores
            // below still run.
            rootView.draw(blurredCanvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 恢复当前视图的绘制逻辑
        setWillNotDraw(originalWillNotDraw);

        // 恢复被隐藏的视图
        for (ViewVisibilityState state : hiddenViews) {
            // Only views that were VISIBLE are in this list, so each goes back to VISIBLE.
            state.view.setVisibility(state.originalVisibility);
        }

        // 恢复当前视图的子视图
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children are matched by index, which relies on the child list not changing during
            // the capture.
            child.setVisibility(childVisibilities[i]);
        }

        // 恢复画布状态
        blurredCanvas.restore();

        // 使用BlurHelper进行模糊处理
        if (blurRadius > 0) {
            // A zero radius skips blurring, leaving just a downsampled copy of the backdrop.
            blurHelper.blur(blurredBitmap, blurRadius);
        }

        // 如果降采样因子大于1，则需要将模糊后的bitmap放大到原始尺寸
        if (downSampleFactor > 1.0f) {
            // 创建用于显示的最终bitmap（放大到原始尺寸）
            try {
                // Passing true filters the upscale. For example, the 100x50 blurred bitmap becomes
                // 400x200, so onDraw can draw it at (0, 0) at full size.
                Bitmap finalBitmap = Bitmap.createScaledBitmap(blurredBitmap, getWidth(), getHeight(), true);
                // 释放旧的blurredBitmap以节省内存
                if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                    blurredBitmap.recycle();
                }
                blurredBitmap = finalBitmap;
            } catch (OutOfMemoryError e) {
                // 内存不足时使用原模糊图
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取包含自己的顶部视图（即根视图）
     * 优先使用Activity的DecorView
     */
    private View getDecorView() {
        // Walking the context chain finds the Activity even when the view was built with a wrapped
        // context. Without an Activity or window, the view's own root is used.
        Activity activity = getActivity();
        if (activity != null && activity.getWindow() != null) {
            return activity.getWindow().getDecorView();
        }
        // 如果无法获取Activity，则回退到原始方法
        return getRootView();
    }

    /**
     * 获取上下文相关的Activity
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Unwraps one ContextWrapper layer at a time. A context that is not a wrapper ends the
            // loop and yields null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 隐藏位于自身上方的所有视图
     * 递归遍历视图树，找到在自身之后绘制（即位于自身上方）的所有视图并隐藏，
     * 这样它们就不会被捕获到模糊图里
     *
     * @param rootView 根视图
     * @param hiddenViews 存储隐藏视图状态的列表
     */
    private void hideViewsAbove(View rootView, ArrayList<ViewVisibilityState> hiddenViews) {
        // 递归遍历视图树
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            int childCount = viewGroup.getChildCount();

            // 标记是否已经遍历到自身
            boolean reachedSelf = false;

            // 遍历子视图
            for (int i = 0; i < childCount; i++) {
                // Child order is taken as drawing order. For a root with children A, B (holding
                // this view) and C, the walk recurses into A without hiding anything, descends
                // into B, and hides C with all its descendants.
                View child = viewGroup.getChildAt(i);

                // 如果是自身或包含自身的视图
                if (child == this || containsView(child, this)) {
                    reachedSelf = true;
                    // 如果是包含自身的视图，继续递归查找其子视图
                    if (child != this) {
                        // Inside the branch that holds this view, the same rule applies again,
                        // hiding later siblings at every depth.
                        hideViewsAbove(child, hiddenViews);
                    }
                } else if (reachedSelf) {
                    // 如果已经遍历到自身，且当前子视图不包含自身，
                    // 则认为它在自身上方，需要隐藏
                    hideViewAndChildren(child, hiddenViews);
                } else {
                    // 如果还未遍历到自身，继续递归查找
                    hideViewsAbove(child, hiddenViews);
                }
            }
        }
    }

    /**
     * 隐藏视图及其所有子视图
     *
     * @param view 要隐藏的视图
     * @param hiddenViews 存储隐藏视图状态的列表
     */
    private void hideViewAndChildren(View view, ArrayList<ViewVisibilityState> hiddenViews) {
        // 如果视图当前可见，则隐藏它
        if (view.getVisibility() == VISIBLE) {
            // Only VISIBLE views are recorded and changed, so views already INVISIBLE or GONE keep
            // their state and are not touched on restore.
            hiddenViews.add(new ViewVisibilityState(view, view.getVisibility()));
            view.setVisibility(INVISIBLE);
        }

        // 如果是ViewGroup，递归隐藏其子视图
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // Descendants are recorded as well, and each is restored on its own afterwards.
                hideViewAndChildren(viewGroup.getChildAt(i), hiddenViews);
            }
        }
    }

    /**
     * 检查父视图是否包含目标子视图
     *
     * @param parent 父视图
     * @param target 目标子视图
     * @return 如果父视图包含目标子视图则返回true
     */
    private boolean containsView(View parent, View target) {
        // A view counts as containing itself, which lets hideViewsAbove use one check for both
        // this view and its ancestors.
        if (parent == target) {
            return true;
        }

        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (containsView(viewGroup.getChildAt(i), target)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 用于存储视图可见性状态的内部类
     */
    private static class ViewVisibilityState {
        View view;
        int originalVisibility;

        ViewVisibilityState(View view, int originalVisibility) {
            this.view = view;
            this.originalVisibility = originalVisibility;
        }
    }

    /**
     * 手动触发模糊效果更新
     */
    public void refresh() {
        // Only flags and invalidates. The capture itself happens in the next pre-draw callback.
        isDirty = true;
        invalidate();
    }

    /**
     * 设置模糊半径
     *
     * @param blurRadius 模糊半径，值越大模糊效果越强，限制在0-25之间
     */
    public void setBlurRadius(float blurRadius) {
        // The comparison uses the raw argument, so passing 30f while 25f is stored still triggers
        // a refresh, even though the clamped value does not change.
        if (this.blurRadius != blurRadius) {
            this.blurRadius = Math.max(0f, Math.min(25f, blurRadius));
            refresh();
        }
    }

    /**
     * 获取当前模糊半径
     *
     * @return 模糊半径
     */
    public float getBlurRadius() {
        return blurRadius;
    }

    /**
     * 设置降采样因子
     *
     * @param downSampleFactor 降采样因子，值越大性能越好但精度越低，最小为1
     */
    public void setDownSampleFactor(float downSampleFactor) {
        if (this.downSampleFactor != downSampleFactor) {
            // A factor below 1 becomes 1, and exactly 1 skips the upscale step in updateBlur.
            this.downSampleFactor = Math.max(1f, downSampleFactor);
            refresh();
        }
    }

    /**
     * 获取当前降采样因子
     *
     * @return 降采样因子
     */
    public float getDownSampleFactor() {
        return downSampleFactor;
    }

    /**
     * 设置叠加颜色
     *
     * @param overlayColor 叠加颜色，ARGB格式
     */
    public void setOverlayColor(int overlayColor) {
        if (this.overlayColor != overlayColor) {
            // The overlay is painted over the existing bitmap in onDraw, so a redraw is enough
            // without a new capture.
            this.overlayColor = overlayColor;
            invalidate();
        }
    }

    /**
     * 获取当前叠加颜色
     *
     * @return 叠加颜色
     */
    public int getOverlayColor() {
        return overlayColor;
    }

    /**
     * 设置圆角半径
     *
     * @param cornerRadius 圆角半径，0表示直角
     */
    public void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius != cornerRadius) {
            // The path is rebuilt at once; if the view has no size yet, onSizeChanged builds it
            // later.
            this.cornerRadius = Math.max(0f, cornerRadius);
            updateClipPath();
            invalidate();
        }
    }

    /**
     * 获取当前圆角半径
     *
     * @return 圆角半径
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * 启用或禁用模糊效果
     *
     * @param enabled 是否启用模糊效果
     */
    public void setBlurEnabled(boolean enabled) {
        if (isBlurEnabled != enabled) {
            isBlurEnabled = enabled;
            invalidate();
        }
    }

    /**
     * 检查模糊效果是否启用
     *
     * @return 如果模糊效果启用则返回true
     */
    public boolean isBlurEnabled() {
        return isBlurEnabled;
    }

    /**
     * 设置模糊迭代次数
     *
     * @param iterations 迭代次数，值越大效果越好但性能越低
     */
    public void setBlurIterations(int iterations) {
        if (blurHelper != null) {
            // The count is passed to the helper unclamped, and refresh runs on every call, even
            // when the count is unchanged.
            blurHelper.setBlurIterations(iterations);
            refresh();
        }
    }

    /**
     * 获取当前模糊迭代次数
     *
     * @return 模糊迭代次数
     */
    public int getBlurIterations() {
        // 3 matches the Builder's default iteration count.
        return blurHelper != null ? blurHelper.getBlurIterations() : 3;
    }

    /**
     * 设置模糊效果的透明度
     *
     * @param alpha 透明度，范围0.0-1.0
     */
    public void setBlurAlpha(float alpha) {
        // This sets the View alpha, so children and the overlay fade along with the blur. Values
        // outside 0 to 1 are clamped.
        setAlpha(Math.max(0f, Math.min(1f, alpha)));
    }
}
