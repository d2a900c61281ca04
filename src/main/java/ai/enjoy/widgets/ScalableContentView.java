/*
 * Lays out child views at fixed content coordinates and draws them, along with an optional
 * background bitmap and edge-fade overlay, through a single scale-plus-translate matrix. Users can
 * pan horizontally with one finger, with inertial fling, and zoom with a two-finger pinch.
 * Gestures, fling frames, value animations and the public move, scale, focus and reset methods all
 * write currentScale, currentTranslateX and currentTranslateY, then call updateMatrix.
 * updateMatrix rebuilds transformMatrix for drawing and inverseMatrix for mapping touch points
 * back into content coordinates. dispatchTouchEvent serves overflow-area children first, then
 * routes events to the pinch and drag handlers or forwards inverse-mapped events to children.
 * Focus methods save the pre-focus transform and may lift maxScale until returnToPreFocusPosition,
 * reset or clearSavedState restores it.
 */
package ai.enjoy.widgets;

import ai.enjoy.business.home.homeplace.decoration.HomeWallpaperQuality;
import ai.enjoy.utils.DrawableProcessUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.elvishew.xlog.XLog;

/**
 * 可缩放内容视图容器
 * 整合手势处理、变换和边界约束逻辑
 */
public class ScalableContentView extends ViewGroup {

    /** 可缩放画布客户端日志统一使用的 XLog tag。 */
    private static final String TAG = "ScalableContentView";

    /** 手指抬起时启动 fling 所需的最小水平速度（像素/秒）。 */
    private static final int START_FLING_VELOCITY_PX_PER_SEC = 1000;

    /**
     * 全局开关：是否输出 ScalableContentView touch 链路详细日志。
     * 默认关闭，调试时可按需打开。
     */
    private static boolean verboseTouchLogEnabled = false;
    /**
     * This flag is static, so it applies to every instance in the process. Only
     * updateTransformHardwareLayer reads it, so an existing view picks up a change at its next
     * drag, scale or fling transition.
     */
    private static boolean transformHardwareLayerEnabled = false;

    /**
     * 开启/关闭 ScalableContentView touch 详细日志。
     */
    public static void setVerboseTouchLogEnabled(boolean enabled) {
        verboseTouchLogEnabled = enabled;
    }

    /**
     * 返回当前是否开启了 ScalableContentView touch 详细日志。
     */
    public static boolean isVerboseTouchLogEnabled() {
        return verboseTouchLogEnabled;
    }

    /**
     * 开启/关闭拖拽/缩放/fling 时的硬件层。
     */
    public static void setTransformHardwareLayerEnabled(boolean enabled) {
        // Turning the flag off does not drop a layer a view already holds; that layer is removed
        // at the view's next call to updateTransformHardwareLayer or when the view is detached.
        transformHardwareLayerEnabled = enabled;
    }

    /**
     * 是否启用拖拽/缩放/fling 时的硬件层；默认关闭。
     */
    public static boolean isTransformHardwareLayerEnabled() {
        return transformHardwareLayerEnabled;
    }


    /**
     * 按开关输出 verbose 级别 touch 日志。
     */
    private static void logTouchD(String message, Object... args) {
        // Callers still build the argument array and box any primitives before this check runs;
        // only the XLog call itself is skipped while the flag is off.
        if (verboseTouchLogEnabled) {
            XLog.tag(TAG).d(message, args);
        }
    }

    /**
     * 按开关输出 warning 级别 touch 日志。
     */
    private static void logTouchW(String message, Object... args) {
        if (verboseTouchLogEnabled) {
            XLog.tag(TAG).w(message, args);
        }
    }
    /**
     * A content point (x, y) is drawn at (x * currentScale + currentTranslateX, y * currentScale +
     * currentTranslateY) in view pixels. Whoever writes these fields must then call updateMatrix,
     * because drawing and touch mapping read the matrices, not the fields.
     */
    protected float currentScale = 1.0f;
    protected float currentTranslateX = 0.0f;
    protected float currentTranslateY = 0.0f;
    /**
     * Records whether this class itself set LAYER_TYPE_HARDWARE, so that it only clears a layer
     * type it installed.
     */
    private boolean transformHardwareLayerActive = false;
    // 可滚动内容尺寸
    private int contentWidth = 0;
    /**
     * Both content sizes are in unscaled content units. While either is zero, constrainBounds,
     * startFling, initial centering and background drawing all return without doing anything.
     */
    private int contentHeight = 0;
    // 缩放范围
    private float minScale = 1.0f;
    /**
     * maxScale changes outside its setter as well: computeMinScale raises it to at least minScale,
     * focus methods lift it temporarily, and zoomOutAlignCenter overrides it only for the length
     * of one call.
     */
    private float maxScale = 3.0f;
    // 变换矩阵（组合矩阵：scale + translate）
    private Matrix transformMatrix = new Matrix();
    /**
     * Kept as the inverse of transformMatrix by updateMatrix. dispatchTouchEvent,
     * handleOversizeClipViewTouch and cancelChildViewTouch use it to turn view pixels into content
     * coordinates.
     */
    private Matrix inverseMatrix = new Matrix();
    // 背景图片
    private Bitmap backgroundBitmap;
    private Paint backgroundPaint;
    /**
     * Destination rectangle of the background bitmap in content coordinates. It is recomputed
     * lazily only while backgroundDestRectDirty is set.
     */
    private RectF backgroundRect = new RectF();
    private ScaleType backgroundScaleType = ScaleType.FIT_WIDTH;
    private boolean contentEdgeFadeEnabled;
    private int contentEdgeTopColor;
    private int contentEdgeBottomColor;
    /**
     * These stops are passed unchanged to DrawableProcessUtil.createEdgeFadeLinearGradient
     * whenever the shader is rebuilt.
     */
    private float[] contentEdgeGradientPositions = DrawableProcessUtil.GRADIENT_POSITIONS_HOME;
    private Paint contentEdgeFadePaint;
    // ===== fling 打底运动 =====
    private final Choreographer choreographer = Choreographer.getInstance();
    /**
     * The callback is stored once so that the same instance can be both posted and removed from
     * the Choreographer. A new method reference on each post would not match in
     * removeFrameCallback.
     */
    private final Choreographer.FrameCallback flingFrameCallback = this::onFlingFrame;
    /**
     * Every background setter and content-size change sets this flag. drawBackgroundWithScaleType
     * recomputes backgroundRect on the next draw and then clears it.
     */
    private boolean backgroundDestRectDirty = true;
    private float flingVelocityPxPerSec;
    /**
     * A value of zero means no fling frame has arrived yet. The first onFlingFrame call only
     * stores its timestamp here instead of moving the content.
     */
    private long lastFlingFrameTimeNs;
    private boolean isFling = false;
    // 当前 ValueAnimator 引用（用于 transform 动画取消等）
    private ValueAnimator currentAnimator;
    // ===== 目标元素动画回调 =====
    // 在 focusAnimationListener 基础上额外携带本次动画目标 child，方便业务层直接操作目标 view。
    private OnFocusAnimationListener focusAnimationListener;
    // ===== 水平滚动开始/结束回调 =====
    // 在水平拖拽或 fling 整段结束时回调，避免每帧滚动调用。
    private OnHorizontalScrollEndListener horizontalScrollEndListener;
    // ===== 手势状态 =====
    private ScaleGestureDetector scaleGestureDetector;
    // 缩放手势状态
    private boolean isScaling = false;
    // 拖拽状态
    private boolean isDragging = false;
    /**
     * These three fields hold a fallback velocity estimate taken from the last two drag MOVE
     * events. readTouchVelocityX uses it only when the VelocityTracker reports a smaller
     * magnitude.
     */
    private long lastMoveTime = 0;
    private float lastMoveX = 0;
    private float velocityX = 0;
    private VelocityTracker velocityTracker;
    /**
     * The platform touch slop is used only while the view is locked. The unlocked drag test in
     * onInterceptTouchEvent uses a fixed 5 px threshold instead.
     */
    private int touchSlop;
    /**
     * Fraction of fling velocity lost per 60 fps frame. onFlingFrame raises (1 - friction) to a
     * power scaled by frame time.
     */
    private float scrollFriction;
    /**
     * A fling ends in onFlingFrame once its decayed speed falls below this platform minimum, in
     * pixels per second.
     */
    private int minFlingVelocityPxPerSec;
    /**
     * False until initializeCenterPosition has placed the content. A content-size change and
     * reset() set it back to false so that the next init centers again.
     */
    private boolean isInitialized = false;
    // ===== 边界状态 =====
    private boolean isAtLeftEdge = false;
    /**
     * constrainBounds updates both flags with a 1 px tolerance, and sets both to true when the
     * scaled content is no wider than the view. The touch code reads them to decide whether a
     * horizontal swipe should go to the parent.
     */
    private boolean isAtRightEdge = false;
    // ===== 锁定与聚焦状态 =====
    private boolean isLocked = false;
    private float lastTouchX = 0;
    /**
     * Raw screen coordinates are used, so finger deltas do not depend on the matrix this view
     * applies to its own content.
     */
    private float lastTouchY = 0;
    // 缩放手势使用的垂直焦点。
    private float scaleFocusY = 0f;
    // 缩放开始时记录的平移位置。
    private float scaleStartTranslateY = 0f;
    /**
     * Chosen on ACTION_DOWN and kept until UP or CANCEL, so every later event of that gesture goes
     * to the same overflow child.
     */
    private IOversizeClipView touchTargetOversizeCell = null;
    private int focusTopMargin = 0;
    /**
     * Both margins are in pixels, clamped to zero or more by setFocusMargin, and read only by
     * focusOnChild.
     */
    private int focusBottomMargin = 0;
    private View focusedChild = null;
    /**
     * Together with the three saved transform fields below, this records the transform captured by
     * the last focus call. returnToPreFocusPosition animates back to it and, when done, leaves it
     * in place for later calls.
     */
    private boolean hasSavedState = false;
    private float savedScale = 1.0f;
    private float savedTranslateX = 0.0f;
    private float savedTranslateY = 0.0f;
    private float savedMaxScaleBeforeFocus = 1.0f;
    /**
     * These two fields hold the maxScale value from before any focus lift. Only the first lift
     * records it, so a chain of focus calls still restores the original limit.
     */
    private boolean hasSavedMaxScaleBeforeFocus = false;
    /**
     * Focus methods set this just before calling animateTransform, which reads it once at start.
     * It tells that animation to report start and end to focusAnimationListener.
     */
    protected boolean isFocusAnimation = false;
    /**
     * True only while a focus animation runs. onLayout skips constrainBounds during that time so
     * layout passes do not fight the per-frame translate.
     */
    private boolean focusTransformAnimating = false;
    private boolean suppressLayoutBoundsReconstraint = false;
    // transform 动画自然结束后执行一次的回调
    private Runnable transformAnimationEndRunnable;
    /**
     * Makes sure onHorizontalScrollStart fires once per drag-plus-fling sequence. It is cleared on
     * DOWN, on CANCEL, on UP when no fling follows, and in endFling.
     */
    private boolean horizontalScrollStartNotified = false;

    /**
     * All three constructors go through init, so gesture and paint setup is the same whether the
     * view is built in code or inflated.
     */
    public ScalableContentView(Context context) {
        super(context);
        init(context);
    }

    public ScalableContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScalableContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the paint, caches the scroll constants, and creates the pinch detector whose
     * callbacks write the transform fields directly.
     */
    private void init(Context context) {
        // 允许 ViewGroup 绘制自己和子 View
        setWillNotDraw(false);

        // 初始化背景图片画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This is only a starting value; drawBackgroundWithScaleType sets the filter flag again
        // from HomeWallpaperQuality before each bitmap draw.
        backgroundPaint.setFilterBitmap(true);

        // 缓存滚动惯性参数，避免在 fling 期间重复进入 ViewConfiguration.get()。
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        scrollFriction = ViewConfiguration.getScrollFriction();
        minFlingVelocityPxPerSec = configuration.getScaledMinimumFlingVelocity();

        // The listener below handles two-finger zoom. Returning false from onScaleBegin while
        // locked makes the detector ignore that pinch.
        scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        if (isLocked) {
                            return false;
                        }
                        // Setting isScaling sends every later event straight to onTouchEvent in
                        // dispatchTouchEvent, and it makes the next fling frame end the fling.
                        isScaling = true;
                        updateTransformHardwareLayer();
                        // 缩放手势开始时立即停止本轮 fling，避免两套位移逻辑同时更新 translate。
                        stopFling();
                        // 这里固定以视图垂直中心作为缩放焦点，保持缩放前的视觉连续性。
                        scaleFocusY = getHeight() / 2f;
                        scaleStartTranslateY = currentTranslateY;
                        if (getParent() != null) {
                            // The parent must not steal the sequence halfway through a pinch;
                            // onScaleEnd gives interception back.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // Children that were receiving the first finger get a CANCEL, so they do
                        // not treat the pinch as a tap or a drag.
                        cancelChildViewTouch();
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (isLocked) {
                            return false;
                        }
                        try {
                            float scaleFactor = detector.getScaleFactor();
                            float newScale = currentScale * scaleFactor;
                            // The new scale is clamped before the translation is derived from it.
                            // For example, current 2 times factor 1.8 gives 3.6, which becomes 3
                            // when maxScale is 3.
                            newScale = Math.max(minScale, Math.min(maxScale, newScale));

                            // 连续追踪双指中心点
                            // 手指中心点在现有放大内容中的相对位置
                            // currentTranslateX 是内容左边在 View 中的位置
                            // 内容中的相对位置 = (手指位置 - 内容左边位置) / 当前scale
                            // 缩放后位置 = 手指位置 - (相对位置 * 新scale)
                            // 简化：newTranslateX = focusX - (scaleFactor * (focusX - currentTranslateX))

                            // 缩放因子的变化量（相对于当前scale）
                            float scaleRatio = newScale / currentScale;
                            // 缩放焦点整体随新比例平移，保证双指缩放时画面围绕手指中点联动。
                            float newTranslateX =
                                    detector.getFocusX() - (detector.getFocusX() - currentTranslateX) * scaleRatio;
                            // Vertically, the fixed scaleFocusY replaces the detector's focus
                            // point, using the same keep-the-point-still formula. Example: height
                            // 1000 gives focus 500; with translateY -100 and scale 1 going to 1.5,
                            // the content point under the focus is 600, so translateY becomes 500
                            // - 600 * 1.5 = -400.
                            float newTranslateY =
                                    scaleFocusY - (scaleFocusY-currentTranslateY) / currentScale * newScale ;
                            currentScale = newScale;
                            currentTranslateX = newTranslateX;
                            currentTranslateY = newTranslateY;
                            // Raising the dirty flag makes the next draw recompute the background
                            // rectangle.
                            backgroundDestRectDirty = true;

                            // Bounds are clamped before the matrix is rebuilt, so the drawn frame
                            // and the inverse touch mapping both use the clamped values.
                            constrainBounds();
                            updateMatrix();
                            invalidateTransform();
                            return true;
                        } catch (Exception e) {
                            // Returning false tells ScaleGestureDetector the event was not
                            // handled, so it keeps accumulating span change until a later onScale
                            // succeeds.
                            XLog.tag(TAG).e("onScale error: " + e.getMessage(), e);
                            return false;
                        }
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // Ending the pinch drops any transform layer, draws the final frame right
                        // away instead of on the next vsync, and lets the parent intercept again.
                        isScaling = false;
                        updateTransformHardwareLayer();
                        invalidateTransformNow();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                });
        // Turning off quick scale means double-tap-and-drag does not zoom; only a real two-finger
        // pinch reaches the listener.
        scaleGestureDetector.setQuickScaleEnabled(false);
    }

    /**
     * 设置可滚动内容区域的总尺寸
     */
    public void setContentSize(int width, int height) {
        // 防止重复设置相同的尺寸导致内容跳动
        boolean sizeChanged = (contentWidth != width || contentHeight != height);

        // Sizes are stored before the shader rebuild because updateContentEdgeFadeShader reads
        // contentHeight to span its gradient.
        contentWidth = width;
        contentHeight = height;
        if (contentEdgeFadeEnabled) {
            updateContentEdgeFadeShader();
        }

        // 只有当尺寸真正变化时才重置
        if (sizeChanged) {
            // A real size change discards the old translation. Clearing isInitialized lets the
            // block below, or onSizeChanged if the view has not been measured yet, place the
            // content again.
            logTouchD("setContentSize: size changed to %dx%d, resetting position", width, height);
            isInitialized = false; // 重置标记，重新初始化
            currentTranslateX = 0.0f;
            currentTranslateY = 0.0f;
            backgroundDestRectDirty = true;
        }

        // Centering here needs a laid-out view. With zero width or height, the call waits for
        // onSizeChanged to do the same setup.
        if (!isInitialized && getWidth() > 0 && getHeight() > 0) {
            // 初始化内容区域位置
            initializeCenterPosition();
            updateMatrix();
            invalidate();
        }
        // requestLayout makes onLayout run computeMinScale and constrainBounds against the new
        // content size.
        requestLayout();
    }

    /**
     * 设置最大缩放比例
     */
    public void setMaxScale(float maxScale) {
        // The value is stored as is; the current scale is not re-clamped here. A focus lift in
        // progress replaces it with the pre-focus value when the lift is restored.
        this.maxScale = maxScale;
    }

    /**
     * 设置最小缩放比例
     */
    public void setMinScale(float minScale) {
        // computeMinScale overwrites this value on every changed layout where both the view and
        // the content sizes are known.
        this.minScale = minScale;
    }

    /**
     * 设置背景图片
     * @param drawable 背景图片
     */
    public void setBackgroundImage(Drawable drawable) {
        backgroundDestRectDirty = true;
        // A null drawable clears the background, and onDraw then skips both the bitmap and the
        // edge fade.
        if (drawable == null) {
            backgroundBitmap = null;
            invalidate();
            return;
        }
        if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.drawable.BitmapDrawable bitmapDrawable =
                    (android.graphics.drawable.BitmapDrawable) drawable;
            // A BitmapDrawable's own bitmap is kept by reference instead of being drawn into a new
            // buffer.
            if (bitmapDrawable.getBitmap() != null) {
                backgroundBitmap = bitmapDrawable.getBitmap();
                invalidate();
                return;
            }
        }
        // 获取Drawable的固有尺寸（intrinsic width/height）
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // 如果Drawable有固有尺寸，按固有尺寸绘制；否则使用contentSize作为参考
        if (drawableWidth > 0 && drawableHeight > 0) {
            // 使用Drawable的固有尺寸
            Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            drawable.draw(canvas);
            backgroundBitmap = bitmap;
        } else if (contentWidth > 0 && contentHeight > 0) {
            // Drawable没有固有尺寸，使用contentSize作为参考
            drawableWidth = contentWidth;
            drawableHeight = contentHeight;
            Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            drawable.draw(canvas);
            backgroundBitmap = bitmap;
        } else {
            // 都没有，使用默认转换
            backgroundBitmap = DrawableProcessUtil.drawableToBitmap(drawable);
        }
        invalidate();
    }

    /**
     * 设置背景图片
     */
    public void setBackgroundImage(Bitmap bitmap) {
        backgroundDestRectDirty = true;
        // The caller's bitmap is kept by reference; passing null turns the background off.
        backgroundBitmap = bitmap;
        invalidate();
    }

    /**
     * 设置背景图片和缩放类型
     */
    public void setBackgroundImage(Bitmap bitmap, ScaleType scaleType) {
        backgroundDestRectDirty = true;
        backgroundBitmap = bitmap;
        // A null scale type falls back to FIT_WIDTH, so backgroundScaleType is never null for the
        // switch in computeBackgroundDestRect.
        backgroundScaleType = scaleType != null ? scaleType : ScaleType.FIT_WIDTH;
        invalidate();
    }

    /**
     * 设置背景图片缩放类型
     */
    public void setBackgroundScaleType(ScaleType scaleType) {
        backgroundDestRectDirty = true;
        backgroundScaleType = scaleType != null ? scaleType : ScaleType.FIT_WIDTH;
        invalidate();
    }

    /**
     * 为可缩放内容区背景启用边缘渐变遮罩。
     * 遮罩跟随 {@link #setContentSize} 的尺寸，随缩放/平移一起绘制在 onDraw。
     *
     * @param topColor     顶边遮罩颜色
     * @param bottomColor  底边遮罩颜色
     * @param gradientPositions 渐变停点
     */
    public void setContentBackgroundEdgeFade(int topColor, int bottomColor, float[] gradientPositions) {
        // The shader can only be built once the content size is known. If it is still zero, the
        // call to updateContentEdgeFadeShader does nothing and setContentSize builds the shader
        // later.
        contentEdgeFadeEnabled = true;
        contentEdgeTopColor = topColor;
        contentEdgeBottomColor = bottomColor;
        // The stop array is stored by reference, so later changes to it by the caller appear at
        // the next shader rebuild.
        contentEdgeGradientPositions = gradientPositions;
        updateContentEdgeFadeShader();
        invalidate();
    }

    /**
     * 移除可缩放内容区背景的边缘渐变遮罩。
     */
    public void clearContentBackgroundEdgeFade() {
        contentEdgeFadeEnabled = false;
        // Setting the paint to null makes drawContentBackgroundEdgeFade return early even if the
        // flag were turned on again without a rebuild.
        contentEdgeFadePaint = null;
        invalidate();
    }

    /**
     * Builds a vertical gradient from y = 0 to contentHeight in content coordinates. Because
     * onDraw paints it inside the transformed canvas, the fade scales and moves with the content.
     * It returns without building anything while the fade is off or the content size is unknown.
     */
    private void updateContentEdgeFadeShader() {
        if (!contentEdgeFadeEnabled || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        if (contentEdgeFadePaint == null) {
            contentEdgeFadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // 使用 contentWidth x contentHeight 的 0,0 画布坐标系。
        LinearGradient gradient = DrawableProcessUtil.createEdgeFadeLinearGradient(
                0f,
                contentHeight,
                contentEdgeTopColor,
                contentEdgeBottomColor,
                contentEdgeGradientPositions);
        contentEdgeFadePaint.setShader(gradient);
    }

    /**
     * 在内容区平移/缩放坐标系（0,0 原点）内绘制背景渐变遮罩。
     */
    protected void drawContentBackgroundEdgeFade(Canvas canvas) {
        // The fade is drawn only on top of a background bitmap; with no bitmap, nothing is drawn
        // even when the fade is configured.
        if (backgroundBitmap == null || !contentEdgeFadeEnabled
                || contentEdgeFadePaint == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        canvas.drawRect(0f, 0f, contentWidth, contentHeight, contentEdgeFadePaint);
    }

    /**
     * 获取背景图片缩放类型
     */
    public ScaleType getBackgroundScaleType() {
        return backgroundScaleType;
    }

    /**
     * x and y are the child's top-left corner in content coordinates. The two size parameters are
     * the child's own pixel size and hide the content-size fields inside this method.
     */
    public void addChildView(View childView, int x, int y, int contentWidth, int contentHeight) {
        LayoutParams lp = new LayoutParams(contentWidth, contentHeight);
        lp.x = x;
        lp.y = y;
        logTouchD(
                "addChildView: childView:%s x=%d,y=%d,size=%dx%d",
                childView.getClass().getSimpleName().toString(),
                x, y,
                contentWidth,
                contentHeight
        );
        addView(childView, lp);
    }

    /**
     * 平移到指定位置
     */
    public void moveTo(float x, float y, boolean animated) {
        // The animated branch passes the raw target to animateTransform, which interpolates
        // without calling constrainBounds; only the immediate branch clamps the result.
        if (animated) {
            animateTransform(currentScale, x, y);
        } else {
            currentTranslateX = x;
            currentTranslateY = y;
            constrainBounds();
            updateMatrix();
            invalidate();
        }
    }

    /**
     * 平移到指定的View，使其水平居中显示，左右留下相等的空白
     */
    public void moveTo(View childView, boolean animated) {
        // The child must be a direct child of this view, and the view must be laid out, because
        // the offset depends on getWidth.
        if (childView == null || childView.getParent() != this) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        LayoutParams lp = (LayoutParams) childView.getLayoutParams();
        int childX = lp.x;

        // 缩放后宽度
        float scaledWidth = lp.width * currentScale;

        // 水平居中 => 左右间距相等
        float offsetX = (getWidth() - scaledWidth) / 2 + -childX * currentScale;
        moveTo(offsetX, currentTranslateY, animated);
    }

    /**
     * 设置矩阵为指定缩放比例
     */
    public void scaleTo(final float scale, boolean animated) {
        // The view center stays fixed while the scale changes. Example: width 1000, translateX 0,
        // scale 1 going to 2. The content point under x = 500 is 500, so translateX becomes 500 -
        // 1000 = -500.
        final float clampedScale = Math.max(minScale, Math.min(maxScale, scale));
        if (animated) {
            float focusX = getWidth() / 2f;
            float focusY = getHeight() / 2f;
            // This is the same center-preserving formula with the intermediate focal point folded
            // in. The animation then interpolates toward it without clamping.
            float newTranslateX = focusX - (focusX - currentTranslateX) / currentScale * clampedScale;
            float newTranslateY = focusY - (focusY - currentTranslateY) / currentScale * clampedScale;
            animateTransform(clampedScale, newTranslateX, newTranslateY);
        } else {
            float focusX = getWidth() / 2f;
            float focusY = getHeight() / 2f;
            float focalPointPixelsX = (focusX - currentTranslateX) / currentScale;
            float focalPointPixelsY = (focusY - currentTranslateY) / currentScale;
            currentScale = clampedScale;
            currentTranslateX = focusX - focalPointPixelsX * currentScale;
            currentTranslateY = focusY - focalPointPixelsY * currentScale;
            constrainBounds();
            updateMatrix();
            invalidate();
        }
    }

    /**
     * 单独设置垂直偏移
     */
    public void moveVertical(float y, boolean animated) {
        // Only the vertical offset changes. The immediate path still clamps, so a value outside
        // the content range is pulled back into it or re-centered.
        if (animated) {
            animateTransform(currentScale, currentTranslateX, y);
        } else {
            currentTranslateY = y;
            constrainBounds();
            updateMatrix();
            invalidate();
        }
    }

    /**
     * 当前是否处于聚焦相关的 scale/translate 动画中。
     * 业务层可用该状态决定是否临时忽略外层矩阵同步，避免动画每帧读到半成品矩阵造成抖动。
     */
    public boolean isFocusTransformAnimating() {
        return focusTransformAnimating;
    }

    /**
     * 聚焦到指定内容区域（带距离四周一定间距），居中显示
     * 使用场景：子元素放大后的完整显示，或者恢复显示之前的缩放状态
     * @param contentRect 要聚焦的内容区域矩形
     * @param marginLeft 左边边距（像素）
     * @param marginTop 上边边距（像素）
     * @param marginRight 右边边距（像素）
     * @param marginBottom 下边边距（像素）
     * @param defaultScale 默认缩放比例
     * @param animated 是否动画过渡
     */
    protected void zoomOutAlignCenter(RectF contentRect, float marginLeft, float marginTop, float marginRight, float marginBottom,
                                      float defaultScale, boolean animated) {
        // Uses contentRect both for fitting and for centering, and runs the non-decoration branch.
        zoomOutAlignCenter(contentRect, null, marginLeft, marginTop, marginRight, marginBottom,
                defaultScale, animated, false);
    }

    /**
     * 聚焦到指定内容区域（带距离四周一定间距），居中显示。
     *
     * @param contentRect 最终完整装饰可见范围，用于裁剪边界、居中和缩放限位。
     * @param focusBoundsRect 装饰拖拽用的聚焦边框范围，若为 null 则退回 contentRect。
     * @param marginLeft 可见区域左侧留白
     * @param marginTop 可见区域顶部留白
     * @param marginRight 可见区域右侧留白
     * @param marginBottom 可见区域底部留白
     * @param defaultScale 子卡片默认缩放基准
     * @param animated 是否动画过渡
     * @param decorationFocus 是否为装饰针对的显示逻辑
     */
    protected void zoomOutAlignCenter(RectF contentRect, RectF focusBoundsRect,
                                      float marginLeft, float marginTop, float marginRight, float marginBottom,
                                      float defaultScale, boolean animated, boolean decorationFocus) {
        // The start values are read only by the DecorationFocus log below.
        float startScale = currentScale;
        float startX = currentTranslateX;
        float startY = currentTranslateY;

        // Invalid sizes return before maxScale or minScale are touched, so nothing needs restoring
        // on this path.
        if (getWidth() <= 0 || getHeight() <= 0 || contentRect.width() <= 0 || contentRect.height() <= 0) {
            if (decorationFocus) {
                XLog.tag("DecorationFocus").w(
                        "zoomOutAlignCenter abort invalid size view=%dx%d content=%s",
                        getWidth(),
                        getHeight(),
                        contentRect);
            }
            return;
        }
        // The limits are saved here and put back before every later return, so the temporary
        // maxScale and minScale set below affect only the target computed in this call.
        float originalMaxScale = maxScale;
        float originalMinScale = minScale;
        if (decorationFocus) {
            // For decoration focus, the cap is defaultScale times the multiplier (1.5 by default),
            // but no higher than the configured maximum. Example: default 2 and max 3 give min(3,
            // 3) = 3.
            maxScale = Math.min(originalMaxScale, defaultScale * getDecorationMaxScaleMultiplier());
        } else {
            maxScale = defaultScale;
        }

        // This is the visible area left after the four margins. When it is empty, the method
        // restores maxScale and gives up.
        float viewWidth = getWidth() - marginLeft - marginRight;
        float viewHeight = getHeight() - marginTop - marginBottom;
        if (viewWidth <= 0 || viewHeight <= 0) {
            maxScale = originalMaxScale;
            if (decorationFocus) {
                XLog.tag("DecorationFocus").w(
                        "zoomOutAlignCenter abort visible<=0 visible=%fx%f inset=(%f,%f,%f,%f)",
                        viewWidth,
                        viewHeight,
                        marginLeft,
                        marginTop,
                        marginRight,
                        marginBottom);
            }
            return;
        }

        float targetScale = 0f;
        float targetX = 0f;
        float targetY = 0f;

        RectF scaleSourceRect = focusBoundsRect != null ? focusBoundsRect : contentRect;
        RectF frameRect = new RectF(scaleSourceRect);
        float rw = viewWidth / frameRect.width();
        float rh = viewHeight / frameRect.height();
        // fitScale is the largest scale at which the source rectangle still fits the visible area.
        // Example: visible 1000x1600 and rectangle 500x400 give rw 2, rh 4, so fitScale is 2.
        float fitScale = Math.min(rw, rh);
        // When the rectangle cannot fit at defaultScale, minScale may drop to fitScale. Otherwise
        // the frame grows by fitScale / defaultScale so that it fills the area at defaultScale:
        // with fit 2 and default 1, the 500x400 frame becomes 1000x800 and fitScale becomes 1.
        if (fitScale < defaultScale) {
            // 内容完整缩放
            this.minScale = Math.min(minScale, fitScale);
        } else {
            // 按 defaultScale 扩大 frameRect
            float overflowW = frameRect.width() * fitScale / defaultScale;
            float overflowH = frameRect.height() * fitScale / defaultScale;
            frameRect.set(
                    frameRect.centerX() - overflowW / 2,
                    frameRect.centerY() - overflowH / 2,
                    frameRect.centerX() + overflowW / 2,
                    frameRect.centerY() + overflowH / 2
            );
            fitScale = defaultScale;
        }
        // With rw > rh, height is the limit: the top and bottom margins are added in content units
        // (margin / fitScale), then the frame is widened to the view's aspect ratio about its left
        // side. Otherwise the left and right margins are added, and the height grows to the aspect
        // ratio with the top raised by an extra (marginTop - marginBottom) / (2 * fitScale).
        if (rw > rh) {
            // 以高为基准
            // 再以宽为基准，修正到和view相同的长宽比，相当于默认，宽可以超出范围。
            frameRect.top -= marginTop / fitScale;
            frameRect.bottom += marginBottom / fitScale;
            float neededWidth = frameRect.height() / getHeight() * getWidth();
            float overflowW = (neededWidth - frameRect.width()) / 2;
            frameRect.left -= overflowW;
            frameRect.right = frameRect.left + neededWidth;
        } else {
            // 以宽为基准
            // 再以高为基准，修正到和view相同的长宽比，相当于默认，高可以超出范围。
            frameRect.left -= marginLeft / fitScale;
            frameRect.right += marginRight / fitScale;
            float neededHeight = frameRect.width() / getWidth() * getHeight();
            float overflowH = (neededHeight - frameRect.height() + marginTop / fitScale - marginBottom / fitScale) / 2;
            frameRect.top -= overflowH;
            frameRect.bottom = frameRect.top + neededHeight;
        }

        if (decorationFocus) {
            // Decoration focus ignores the normalized frame. It fits a rectangle that is
            // contentRect shrunk about its center (ratio 0.5 by default) into the visible area,
            // capped by the decoration maxScale. Example: a 400x300 rect shrinks to 200x150;
            // visible 1000x1600 gives min(5, 10.67) = 5, which a cap of 3 lowers to 3.
            RectF focusBoundsInContentCoords = shrinkRectAroundCenter(contentRect, getDecorationFocusBoundsRatio());
            float fitScaleToRect = Math.min(maxScale, Math.min(
                    viewWidth / focusBoundsInContentCoords.width(),
                    viewHeight / focusBoundsInContentCoords.height()));
            targetScale = fitScaleToRect;
            minScale = Math.min(originalMinScale, targetScale);
        } else {
            // scale2 is the scale at which the aspect-normalized frame fills the whole view. The
            // target is scale2 limited to at most defaultScale and at least minScale, which may
            // already have been lowered to fitScale above.
            float scale2 = Math.min(getWidth() / frameRect.width(), getHeight() / frameRect.height());
            // frameRect是宽高比标准化后的矩形。
            if (fitScale < defaultScale) {
                // 内容完整缩放
                targetScale = Math.max(minScale, Math.min(scale2, defaultScale));
            } else {
                targetScale = Math.max(minScale, Math.min(defaultScale, scale2));
            }
        }
        // Whatever the scale, the center of contentRect is placed at the center of the visible
        // area. Example: margin left 0, visible width 1000, center x 300, scale 2 give targetX =
        // 500 - 600 = -100.
        targetX = marginLeft + viewWidth / 2 - contentRect.centerX() * targetScale;
        targetY = marginTop + viewHeight / 2 - contentRect.centerY() * targetScale;
        if (decorationFocus) {
            XLog.tag("DecorationFocus").d(
                    "zoomOutAlignCenter view=%dx%d content=%s focusBounds=%s scaleSource=%s frame=%s fitScale=%.3f defaultScale=%.3f decorationMaxScale=%.3f scaleToFit=%.3f targetScale=%.3f visible=%.0fx%.0f inset=(%d,%d,%d,%d) from=(scale=%.3f,x=%.1f,y=%.1f) to=(x=%.1f,y=%.1f) delta=(ds=%.3f,dx=%.1f,dy=%.1f) contentCenterOnScreen=(%.1f,%.1f) visibleCenterOnScreen=(%.1f,%.1f) animated=%s",
                    getWidth(),
                    getHeight(),
                    contentRect,
                    shrinkRectAroundCenter(contentRect, getDecorationFocusBoundsRatio()),
                    scaleSourceRect,
                    frameRect,
                    fitScale,
                    defaultScale,
                    maxScale,
                    Math.min(viewWidth / shrinkRectAroundCenter(contentRect, getDecorationFocusBoundsRatio()).width(),
                            viewHeight / shrinkRectAroundCenter(contentRect, getDecorationFocusBoundsRatio()).height()),
                    targetScale,
                    viewWidth,
                    viewHeight,
                    (int) marginLeft,
                    (int) marginTop,
                    (int) marginRight,
                    (int) marginBottom,
                    startScale,
                    startX,
                    startY,
                    targetX,
                    targetY,
                    targetScale - startScale,
                    targetX - startX,
                    targetY - startY,
                    contentRect.centerX() * targetScale + targetX,
                    contentRect.centerY() * targetScale + targetY,
                    marginLeft + viewWidth / 2,
                    marginTop + viewHeight / 2,
                    animated);
        }
        // animateTransform reads this flag at start to decide whether to notify the focus
        // listener. The immediate branch clears it straight away and, unlike the other focus
        // methods, does not call constrainBounds.
        this.isFocusAnimation = animated;

        if (animated) {
            animateTransform(targetScale, targetX, targetY);
        } else {
            this.currentScale = targetScale;
            this.currentTranslateX = targetX;
            this.currentTranslateY = targetY;
            updateMatrix();
            invalidate();
            this.isFocusAnimation = false;
        }
        // The restore runs as soon as an animation has started; the animator only interpolates
        // fixed targets and never reads maxScale or minScale.
        this.maxScale = originalMaxScale;
        this.minScale = originalMinScale;
    }

    /**
     * 以 rect 正中心为中心点，将边长缩小到原来的 ratio 倍（ratio 限制在 0.2~1），作为装饰选框/聚焦目标。
     */
    private static RectF shrinkRectAroundCenter(RectF rect, float ratio) {
        // Example: ratio 0.5 on a 400x300 rect centered at (200, 150) gives a 200x150 rect from
        // (100, 75) to (300, 225). Ratios outside 0.2 to 1 are clamped first.
        float clamped = Math.max(0.2f, Math.min(1f, ratio));
        float newWidth = rect.width() * clamped;
        float newHeight = rect.height() * clamped;
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        return new RectF(
                centerX - newWidth / 2,
                centerY - newHeight / 2,
                centerX + newWidth / 2,
                centerY + newHeight / 2);
    }

    /**
     * 当前 view 坐标下，内容坐标系中的可见范围
     *
     * @return 可见内容矩形（内容坐标系）
     */
    protected RectF getVisibleContentRect() {
        // Inverts the transform for the view's four edges. Example: translate (-500, -200), scale
        // 2 and view 1000x800 give left 250, top 100, right 750, bottom 500. Before layout it
        // returns an empty rect at the origin.
        RectF rotatedVisible = new RectF();

        if (getWidth() > 0 && getHeight() > 0 && currentScale > 0) {
            // view 坐标 -> content 坐标
            rotatedVisible.left = -currentTranslateX / currentScale;
            rotatedVisible.top = -currentTranslateY / currentScale;
            rotatedVisible.right = rotatedVisible.left + getWidth() / currentScale;
            rotatedVisible.bottom = rotatedVisible.top + getHeight() / currentScale;
        }
        return rotatedVisible;
    }

    /**
     * 动画变换到目标矩阵
     */
    protected void animateTransform(float targetScale, float targetTranslateX, float targetTranslateY) {
        animateTransform(targetScale, targetTranslateX, targetTranslateY, null);
    }

    /**
     * 动画变换到目标矩阵，并在 transform 动画自然结束后执行一次回调。
     * 动画被取消时回调不会执行。
     */
    protected void animateTransform(
        final float targetScale,
        final float targetTranslateX,
        final float targetTranslateY,
        final Runnable transformEndRunnable
    ) {
        // The focus flag and target child are copied at start, so the listeners report the
        // animation that was started, even if the fields change before the callbacks run.
        final boolean isFocus = isFocusAnimation;
        final View animatingChild = focusedChild;
        // Cancel runs while currentAnimator still points at the old animator, so the old cancel
        // listener clears the old end runnable before the new one is stored below. Storing the
        // runnable first would let that listener throw it away.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
        transformAnimationEndRunnable = transformEndRunnable;

        final float startScale = currentScale;
        final float startX = currentTranslateX;
        final float startY = currentTranslateY;

        // The animator drives a 0-to-1 fraction over 300 ms with deceleration. Each frame mixes
        // start and target linearly by that fraction: at 0.5, a scale going from 1 to 3 reads 2.
        currentAnimator = ValueAnimator.ofFloat(0f, 1f);
        currentAnimator.setDuration(300);
        currentAnimator.setInterpolator(new DecelerateInterpolator());
        // 仅聚焦类动画（isFocusAnimation 为 true）标记 focusTransformAnimating。
        if (isFocus) {
            focusTransformAnimating = true;
        }

        currentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                currentScale = startScale + (targetScale - startScale) * fraction;
                currentTranslateX = startX + (targetTranslateX - startX) * fraction;
                currentTranslateY = startY + (targetTranslateY - startY) * fraction;
                updateMatrix();
                invalidateTransform();
            }
        });

        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animator) {
                if (isFocus && focusAnimationListener != null && animatingChild != null) {
                    focusAnimationListener.onFocusAnimationStart(animatingChild);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // A superseded animator's late callbacks return here, so only the animation
                // currently in charge finishes the transform or runs the end runnable.
                if (animator != currentAnimator) {
                    return;
                }
                // The last frame is drawn with invalidate right away rather than waiting for the
                // next vsync post.
                updateMatrix();
                invalidateTransformNow();
                if (isFocus) {
                    XLog.tag("DecorationFocus").d(
                            "focusTransform end scale=%.3f translate=(%.1f,%.1f)",
                            currentScale,
                            currentTranslateX,
                            currentTranslateY);
                }
                // 只有 focus 类动画才分发 onFocusAnimationEnd。
                if (isFocus && focusAnimationListener != null && animatingChild != null) {
                    focusAnimationListener.onFocusAnimationEnd(animatingChild);
                }
                if (isFocus) {
                    focusTransformAnimating = false;
                }
                // isFocusAnimation is cleared after any animation ends, focus or not, so a later
                // plain animation does not report to the focus listener.
                isFocusAnimation = false;
                runTransformAnimationEndRunnable();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (animator != currentAnimator) {
                    return;
                }
                if (isFocus) {
                    focusTransformAnimating = false;
                }
                isFocusAnimation = false;
                // A cancelled transform drops its end runnable, so that work runs only when the
                // animation completes on its own.
                transformAnimationEndRunnable = null;
            }
        });

        currentAnimator.start();
    }

    /**
     * The field is cleared before the runnable runs, so a runnable that starts another animation
     * with its own end runnable does not have that one wiped afterwards.
     */
    private void runTransformAnimationEndRunnable() {
        Runnable endRunnable = transformAnimationEndRunnable;
        transformAnimationEndRunnable = null;
        if (endRunnable != null) {
            endRunnable.run();
        }
    }

    /**
     * 设置为 true 时，onLayout 在尺寸变化后不再调用 constrainBounds 重新约束当前变换，
     * 直到再次设置为 false。
     */
    protected void setSuppressLayoutBoundsReconstraint(boolean suppress) {
        // The flag is only read in onLayout; it stays in effect until it is set to false again.
        suppressLayoutBoundsReconstraint = suppress;
    }

    /**
     * 初始化居中位置
     */
    private void initializeCenterPosition() {
        // Content is centered vertically at the current scale. Example: view height 800 and
        // content 600 at scale 1 give translateY 100; content 1000 gives -100.
        if (contentWidth == 0 || contentHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scaledWidth = contentWidth * currentScale;
        float scaledHeight = contentHeight * currentScale;

        // 垂直居中放置，水平偏移由 initTranslateX 决定
        currentTranslateX = initTranslateX(getWidth(), contentWidth, scaledWidth);
        currentTranslateY = (getHeight() - scaledHeight) / 2f;
        isInitialized = true;
    }

    /**
     * 初始水平偏移，默认为 0，子类可重写
     */
    protected float initTranslateX(float viewportWidth, float contentWidth, float scaledContentWidth) {
        // Subclasses return the starting horizontal offset; the value is used as is, without going
        // through constrainBounds.
        return 0f;
    }

    /**
     * 计算最小缩放比例（内容至少填满容器）
     */
    protected void computeMinScale() {
        // minScale becomes the smaller scale at which the content covers the view in both
        // directions. Example: view 1080x1920 and content 3000x1600 give max(0.36, 1.2) = 1.2, and
        // maxScale is raised to at least 1.2.
        if (contentWidth <= 0 || contentHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float scaleX = (float) getWidth() / contentWidth;
        float scaleY = (float) getHeight() / contentHeight;
        // 保持长宽比，取较大值
        minScale = Math.max(scaleX, scaleY);
        maxScale = Math.max(maxScale, minScale);
    }



    /**
     * 约束边界，防止内容滑出容器
     * 左右两边完全对称，无差别处理
     */
    protected void constrainBounds() {
        // With an unknown content size the translation is left untouched, and the edge flags keep
        // their previous values.
        if (contentWidth == 0 || contentHeight == 0) {
            return;
        }

        float scaledWidth = contentWidth * currentScale;
        float scaledHeight = contentHeight * currentScale;

        // 水平边界
        float minX = getWidth() - scaledWidth;
        // Allowed horizontal range is [view width - scaled width, 0]. Example: view 1000 and
        // content 1500 at scale 1 give [-500, 0], and -499.5 already counts as the right edge
        // because of the 1 px tolerance.
        float maxX = 0;

        if (scaledWidth > getWidth()) {
            // 内容比容器宽，不能完全显示
            // 约束到 [minX, maxX] 范围内
            currentTranslateX = Math.max(minX, Math.min(maxX, currentTranslateX));

            // 更新边界状态
            isAtLeftEdge = currentTranslateX >= maxX - 1f;
            isAtRightEdge = currentTranslateX <= minX + 1f;
        } else {
            // 内容比容器窄，居中显示
            currentTranslateX = (getWidth() - scaledWidth) / 2f;
            isAtLeftEdge = true;
            isAtRightEdge = true;
        }

        // 垂直边界
        float minY = getHeight() - scaledHeight;
        float maxY = 0;

        // Vertical bounds follow the same clamp-or-center rule but set no edge flags, since only
        // horizontal dragging is supported.
        if (scaledHeight > getHeight()) {
            currentTranslateY = Math.max(minY, Math.min(maxY, currentTranslateY));
        } else {
            currentTranslateY = (getHeight() - scaledHeight) / 2f;
        }
    }

    /**
     * 更新变换矩阵（统一使用Matrix，简单稳定）
     */
    protected void updateMatrix() {
        transformMatrix.reset();
        // Scale comes before translate, so the matrix maps a content point p to p * scale +
        // translate. If the scale is zero, Matrix.invert fails and inverseMatrix keeps its old
        // value.
        transformMatrix.postScale(currentScale, currentScale);
        transformMatrix.postTranslate(currentTranslateX, currentTranslateY);
        transformMatrix.invert(inverseMatrix);
    }

    /**
     * 下一帧再刷新当前 transform。
     * 手势拖动、惯性滚动以及 ValueAnimator 的 scale/translate 动画都会频繁触发这里，
     * 与垂直同步对齐可以减少同帧重复刷新。
     */
    private void invalidateTransform() {
        // Posting the redraw for the next animation frame merges several updates within one frame
        // into a single draw.
        postInvalidateOnAnimation();
    }

    /**
     * 某些生命周期边界需要立刻同步结果，例如手势结束、动画结束，避免最后一帧状态悬而未出。
     */
    private void invalidateTransformNow() {
        invalidate();
    }

    /**
     * Fling is horizontal only. A positive velocity moves the content right, since translateX
     * grows, and narrow content cannot fling at all.
     */
    private void startFling(float velocityX) {
        if (contentWidth == 0 || contentHeight == 0) {
            return;
        }

        float scaledWidth = contentWidth * currentScale;
        float minX = getWidth() - scaledWidth;
        float maxX = 0;

        if (scaledWidth <= getWidth()) {
            return;
        }

        // 检查是否已在边缘且继续向边缘外 fling
        boolean atRightEdge = currentTranslateX <= minX + 50f;
        boolean atLeftEdge = currentTranslateX >= maxX - 50f;
        boolean flingToRight = velocityX < 0;
        boolean flingToLeft = velocityX > 0;
        if ((atRightEdge && flingToRight) || (atLeftEdge && flingToLeft)) {
            return;
        }

        // 距边界 5px 以内不启动惯性
        if (currentTranslateX <= minX + 5 || currentTranslateX >= maxX - 5) {
            return;
        }

        // Any fling still running is stopped before the new velocity and time base are written.
        stopFling();
        // fling 开始前先广播一次水平滚动开始，业务层可据此进入遮罩态。
        if (!horizontalScrollStartNotified && horizontalScrollEndListener != null) {
            horizontalScrollStartNotified = true;
            horizontalScrollEndListener.onHorizontalScrollStart(currentTranslateX);
        }
        // fling 滑动过程中阻止父级接管事件，确保区域能继续滑动到边界。
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        isFling = true;
        flingVelocityPxPerSec = velocityX;
        // Resetting the time base means the first frame callback only records a timestamp.
        lastFlingFrameTimeNs = 0L;
        updateTransformHardwareLayer();
        // 首帧只建立时间基准，下一帧再真正累计位移。
        choreographer.postFrameCallback(flingFrameCallback);
        invalidateTransform();
    }

    private void onFlingFrame(long frameTimeNanos) {
        // A drag or pinch that starts mid-fling ends it here, and endFling reports the scroll end.
        if (!isFling || isDragging || isScaling) {
            endFling();
            return;
        }
        if (lastFlingFrameTimeNs == 0L) {
            // The first frame has no previous time to measure from, so it only stores the time
            // base and re-posts itself.
            lastFlingFrameTimeNs = frameTimeNanos;
            invalidateTransform();
            choreographer.postFrameCallback(flingFrameCallback);
            return;
        }
        float dtSec = (frameTimeNanos - lastFlingFrameTimeNs) / 1_000_000_000f;
        lastFlingFrameTimeNs = frameTimeNanos;
        // Frame gaps of zero or more than 50 ms are treated as one 60 fps frame. A 100 ms stall
        // then moves the content by one normal step instead of a big jump; a 33 ms frame at 30 fps
        // is kept as is.
        if (dtSec <= 0f || dtSec > 0.05f) {
            dtSec = 1f / 60f;
        }
        float prevX = currentTranslateX;
        // Example: 3000 px/s over 1/60 s moves the content 50 px before constrainBounds clamps it.
        float deltaX = flingVelocityPxPerSec * dtSec;
        currentTranslateX += deltaX;
        constrainBounds();
        // 惯性被边界吸收时结束；只在本帧真正推进且速度仍有效时继续。
        boolean hitBoundary = Math.abs(currentTranslateX - prevX) < Math.abs(deltaX) * 0.25f
                && Math.abs(deltaX) > 0.5f;

        // 按帧时长换算到 60 FPS 的摩擦衰减。
        float friction = (float) Math.pow(1.0 - scrollFriction, dtSec * 60.0);
        flingVelocityPxPerSec *= friction;
        // The fling ends at an edge or once its speed drops below the platform minimum fling
        // speed.
        if (hitBoundary || Math.abs(flingVelocityPxPerSec) < minFlingVelocityPxPerSec) {
            endFling();
            return;
        }
        updateMatrix();
        invalidateTransform();
        choreographer.postFrameCallback(flingFrameCallback);
    }

    /**
     * stopFling only stops the motion; it fires no callback and does not change the parent's
     * interception. endFling adds those steps. Both return immediately when no fling is running.
     */
    private void stopFling() {
        if (!isFling) {
            return;
        }
        isFling = false;
        flingVelocityPxPerSec = 0f;
        lastFlingFrameTimeNs = 0L;
        choreographer.removeFrameCallback(flingFrameCallback);
        updateTransformHardwareLayer();
    }

    private void endFling() {
        if (!isFling) {
            return;
        }
        stopFling();
        horizontalScrollStartNotified = false;
        // fling 结束时释放父级拦截权。
        if (getParent() != null && !isDragging && !isScaling) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (horizontalScrollEndListener != null) {
            horizontalScrollEndListener.onHorizontalScrollEnd(currentTranslateX);
        }
        invalidateTransformNow();
    }

    private void updateTransformHardwareLayer() {
        // A layer is wanted only while the transform changes every frame. With the static switch
        // off, or no hardware acceleration, any layer this view set is removed.
        boolean needLayer = isDragging || isScaling || isFling;
        if (!transformHardwareLayerEnabled || !isHardwareAccelerated()) {
            if (transformHardwareLayerActive) {
                setLayerType(LAYER_TYPE_NONE, null);
                transformHardwareLayerActive = false;
            }
            return;
        }
        if (needLayer && !transformHardwareLayerActive) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
            transformHardwareLayerActive = true;
        } else if (!needLayer && transformHardwareLayerActive) {
            setLayerType(LAYER_TYPE_NONE, null);
            transformHardwareLayerActive = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the frame callbacks, recycles the velocity tracker, and removes any
        // layer this view set.
        stopFling();
        resetTouchVelocity();
        if (transformHardwareLayerActive) {
            setLayerType(LAYER_TYPE_NONE, null);
            transformHardwareLayerActive = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 拦截触摸事件（用于拖拽）
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Called directly from dispatchTouchEvent to decide whether this view takes the event
        // itself instead of forwarding it to children.
        try {
            final int action = event.getActionMasked();
            final int pointerCount = event.getPointerCount();

            // With two or more fingers, the pinch always wins: any drag state is cleared, children
            // get a CANCEL, and the event is claimed.
            if (pointerCount > 1) {
                isDragging = false;
                updateTransformHardwareLayer();
                cancelChildViewTouch();
                scaleGestureDetector.onTouchEvent(event);
                return true;
            }

            // The detector also receives single-finger events, so it sees the DOWN it needs before
            // a second finger arrives.
            scaleGestureDetector.onTouchEvent(event);

            // While locked, a move is claimed only when it passes the touch slop and is more
            // horizontal than vertical. Example: slop 24, dx 30, dy 10 claims it. onTouchEvent
            // then consumes the events without moving the content.
            if (isLocked) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 再次点击锁定卡片时要立刻停掉上一轮 fling，避免根据旧的 velocity 继续位移。
                        stopFling();
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        isDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        final float rawX = event.getRawX();
                        final float rawY = event.getRawY();
                        final float deltaX = Math.abs(rawX - lastTouchX);
                        final float deltaY = Math.abs(rawY - lastTouchY);
                        // touchSlop指的是可以识别为移动事件的最小移动距离，否则忽略。
                        if (deltaX > touchSlop && deltaX > deltaY) {
                            isDragging = true;
                            updateTransformHardwareLayer();
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isDragging = false;
                        updateTransformHardwareLayer();
                        break;
                }
                return false;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    stopFling();
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    isDragging = false;
                    horizontalScrollStartNotified = false;
                    // 能否接管 DOWN 由 dispatchTouchEvent 的边界判断决定，这里不提前放弃序列。
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (!isDragging) {
                        // 检测拖拽
                        final float rawX = event.getRawX();
                        final float rawY = event.getRawY();
                        final float deltaX = Math.abs(rawX - lastTouchX);
                        final float deltaY = Math.abs(rawY - lastTouchY);

                        // 降低拖拽识别阈值，更容易识别水平拖拽
                        logTouchD("onInterceptTouchEvent MOVE: deltaX=%f|deltaY=%f|minThreshold=5",
                                deltaX, deltaY);

                        // Unlocked, a fixed 5 px threshold applies, with horizontal movement
                        // required to beat vertical. Example: dx 8 and dy 3 qualifies, while dx 8
                        // and dy 9 is left to children.
                        if (deltaX > 5 && deltaX > deltaY) {
                            float dx = rawX - lastTouchX;

                            // 检查方向是否指向外部，如果是的那就不需要在本View内使用了。
                            boolean scrollingOutBoundary = (dx > 0 && isAtLeftEdge) ||  // 向右滑动到左边界
                                    (dx < 0 && isAtRightEdge);  // 向左滑动到右边界
                            logTouchD(
                                    "onInterceptTouchEvent MOVE: dx=%f|isAtLeft=%b|isAtRight=%b|scrollingOut=%b",
                                    dx, this.isAtLeftEdge, this.isAtRightEdge, scrollingOutBoundary);
                            if (scrollingOutBoundary) {
                                // 已经到边界且继续往外滑，不拦截，让父容器滑动
                                if (getParent() != null) {
                                    logTouchD("onInterceptTouchEvent: release requestDisallow=false");
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                }
                                logTouchD("onInterceptTouchEvent: \u274c scrolling out, NOT intercept");
                                return false;
                            }

                            // 开始拖拽时取消子View的触摸事件，避免子View与容器拖拽冲突
                            cancelChildViewTouch();

                            isDragging = true;
                            updateTransformHardwareLayer();

                            // 通知水平滚动开始
                            if (!horizontalScrollStartNotified && horizontalScrollEndListener != null) {
                                horizontalScrollStartNotified = true;
                                horizontalScrollEndListener.onHorizontalScrollStart(currentTranslateX);
                            }

                            stopFling();
                            logTouchD("onInterceptTouchEvent: \u2705 START DRAGGING (cancelled child touch) \u2705");

                            // Resetting the reference point here means the first drag step in
                            // onTouchEvent is measured from where the drag was detected, not from
                            // the DOWN position.
                            lastTouchX = rawX;
                            lastTouchY = rawY;
                            return true;
                        }
                    }
                    break;
                }
                //只有在返回true！！之后才会进入onTouchEvent中 处理，如果返回false ！！就直接dispatch到子节点了。
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The end of a gesture clears drag state and any layer; fling start-up and the
                    // scroll-end callback happen in onTouchEvent.
                    isDragging = false;
                    updateTransformHardwareLayer();
                    horizontalScrollStartNotified = false;
                    break;
            }

            // 返回是否拦截了事件
            return isDragging;
        } catch (Exception e) {
            // On error, the event is left to children and drag state is cleared, so the next DOWN
            // starts fresh.
            XLog.tag(TAG).e("onInterceptTouchEvent error: " + e.getMessage(), e);
            isDragging = false;
            return false;
        }
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        logTouchD("onTouchEvent: action=%d|pointerCount=%d|isDragging=%b|isScaling=%b|isLocked=%b",
                event.getActionMasked(),
                event.getPointerCount(),
                isDragging,
                isScaling,
                isLocked);

        final int action = event.getActionMasked();

        // Locked mode consumes multi-finger events without scaling them, because onScaleBegin
        // refuses. One-finger events are consumed only while a drag was claimed, and the content
        // stays where it is.
        if (isLocked) {
            switch (event.getPointerCount()) {
                default:
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
                        isScaling = false;
                    }
                    return true;
                case 1:
                    if (!isDragging) {
                        return false;
                    }
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        isDragging = false;
                    }
                    return true;
            }
        }

        boolean handled = false;

        // 多指或缩放进行中时交给缩放手势处理
        if (event.getPointerCount() > 1 || isScaling) {
            // Pinch events go only to the detector. isScaling is cleared on UP or CANCEL in case
            // onScaleEnd was never delivered.
            handled = scaleGestureDetector.onTouchEvent(event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                isScaling = false;
            }
        }

        // 处理拖拽（单指滚动）
        if (event.getPointerCount() == 1 && !isScaling) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // A fresh gesture stops any fling, starts a new velocity track, and seeds the
                    // fallback estimate with this position and time.
                    stopFling();
                    resetTouchVelocity();
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    lastMoveX = lastTouchX;
                    lastMoveTime = event.getEventTime();
                    trackTouchVelocity(event);
                    isDragging = false;
                    horizontalScrollStartNotified = false;
                    handled = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float dx = rawX - lastTouchX;
                    logTouchD("onTouchEvent MOVE: isDragging=%b|dx=%f|currentTranslateX=%f",
                            isDragging, dx, this.currentTranslateX);

                    // The content follows the finger one to one in screen pixels, whatever the
                    // scale. A 20 px finger move shifts translateX by 20 before clamping.
                    if (isDragging) {
                        stopFling();
                        trackTouchVelocity(event);
                        long eventTime = event.getEventTime();
                        long deltaTime = eventTime - lastMoveTime;
                        if (deltaTime > 0) {
                            float deltaX = rawX - lastMoveX;

                            // 计算速度（像素/秒）
                            velocityX = (deltaX / deltaTime) * 1000; // 像素/秒
                        }
                        lastMoveX = rawX;
                        lastMoveTime = eventTime;
                        float oldTranslateX = currentTranslateX;

                        // 水平滚动
                        currentTranslateX += dx;
                        constrainBounds();
                        logTouchD("onTouchEvent MOVE: scrolling from %f to %f", oldTranslateX, currentTranslateX);

                        updateMatrix();
                        invalidateTransform();
                        handled = true;
                    }

                    // The reference point moves on every MOVE, even before dragging starts, so
                    // each dx covers one event step only.
                    lastTouchX = rawX;
                    lastTouchY = rawY;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    boolean wasDragging = isDragging;
                    float releaseVelocityX = readTouchVelocityX();
                    resetTouchVelocity();
                    // 检查是否需要启动 fling
                    if (isDragging && Math.abs(releaseVelocityX) >= START_FLING_VELOCITY_PX_PER_SEC) {
                        startFling(releaseVelocityX);
                    } else {
                        if (wasDragging && horizontalScrollEndListener != null) {
                            horizontalScrollEndListener.onHorizontalScrollEnd(currentTranslateX);
                        }
                        if (wasDragging) {
                            invalidateTransformNow();
                        }
                    }
                    isDragging = false;
                    updateTransformHardwareLayer();
                    // While a fling is running, the started flag stays set, so the fling does not
                    // announce a second start.
                    if (!isFling) {
                        horizontalScrollStartNotified = false;
                    }
                    handled = true;
                    break;
                }

                // A cancelled gesture drops fling, velocity and drag state without firing the
                // scroll-end callback.
                case MotionEvent.ACTION_CANCEL: {
                    stopFling();
                    resetTouchVelocity();
                    isDragging = false;
                    updateTransformHardwareLayer();
                    horizontalScrollStartNotified = false;
                    handled = true;
                    break;
                }
            }
        }

        // Anything not handled above falls back to the default View touch handling.
        return handled || super.onTouchEvent(event);
    }

    /**
     * The tracker is obtained lazily on the first DOWN or drag MOVE and released in
     * resetTouchVelocity.
     */
    private void trackTouchVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void resetTouchVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // The fallback estimate is cleared together with the tracker, so a new gesture does not
        // inherit the old velocity.
        velocityX = 0f;
    }

    /**
     * 读取手指抬起时的最终水平速度。
     *
     * <p>优先使用系统速度跟踪结果，只有跟踪器没有给出更大速度时才保留自定义估算。</p>
     */
    private float readTouchVelocityX() {
        if (velocityTracker == null) {
            return velocityX;
        }
        // Example: tracker -2400 and estimate -1800 give -2400. Magnitudes are compared, and the
        // sign of the chosen value is kept.
        velocityTracker.computeCurrentVelocity(1000);
        float trackedXVelocity = velocityTracker.getXVelocity();
        // pixels per second
        return Math.abs(trackedXVelocity) > Math.abs(velocityX) ? trackedXVelocity : velocityX;
    }

    /**
     * 重写computeScroll以防止系统滚动逻辑干扰拖拽和缩放
     */
    @Override
    public void computeScroll() {
        // 在拖拽或缩放期间，停止 fling 并跳过系统滚动逻辑
        if (isDragging || isScaling) {
            // computeScroll runs during drawing, so any fling still running while a drag or pinch
            // is under way is stopped without an end callback.
            stopFling();
            horizontalScrollStartNotified = false;
            return;
        }

        // 其余情况保留ViewGroup默认行为
        super.computeScroll();
    }

    /**
     * Subclass hook that sets how much of contentRect decoration focus tries to fit;
     * shrinkRectAroundCenter clamps the value to 0.2 through 1.
     */
    protected float getDecorationFocusBoundsRatio() {
        return 0.5f;
    }

    /**
     * Subclass hook; zoomOutAlignCenter multiplies defaultScale by it to cap the decoration zoom.
     */
    protected float getDecorationMaxScaleMultiplier() {
        return 1.5f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This completes the initial centering that setContentSize had to defer because the view
        // had no size yet.
        if (!isInitialized && w > 0 && h > 0 && contentWidth > 0 && contentHeight > 0) {
            initializeCenterPosition();
            updateMatrix();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view takes the spec sizes whatever the spec mode, so it fills whatever its parent
        // offers.
        setMeasuredDimension(width, height);
        // 测量所有子View按自身固定 LayoutParams 宽高测量
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child is measured exactly at its LayoutParams size, so children need explicit
            // pixel sizes.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 子View按 LayoutParams 的固定位置布局
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Children sit at their content coordinates; placement on screen comes only from the
            // matrix applied in dispatchDraw.
            child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        }

        // The minimum scale and bounds are refreshed only when this view's own frame changed.
        if (changed) {
            // 重新计算最小缩放比例
            computeMinScale();
            // 重新约束边界；被抑制或 focus 动画进行中时跳过，由动画逐帧写 translate。
            if (!suppressLayoutBoundsReconstraint && !focusTransformAnimating) {
                constrainBounds();
            }
            updateMatrix();
            logTouchD("onLayout: updated bounds, isAtLeft=%b|isAtRight=%b|translateX=%f", this.isAtLeftEdge, this.isAtRightEdge, this.currentTranslateX);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a bitmap or content size, neither the background nor the edge fade is drawn.
        if (backgroundBitmap == null || contentWidth <=0 || contentHeight <=0) {
            return;
        }
        canvas.save();
        // The background and fade use the same matrix as the children, so they stay aligned with
        // them at any pan or zoom.
        canvas.concat(transformMatrix);
        drawBackgroundWithScaleType(canvas);
        drawContentBackgroundEdgeFade(canvas);
        canvas.restore();
    }

    protected void computeBackgroundDestRect() {
        if (backgroundBitmap == null || contentWidth <= 0 || contentHeight <= 0) {
            backgroundRect.setEmpty();
            return;
        }
        float bgWidth = backgroundBitmap.getWidth();
        float bgHeight = backgroundBitmap.getHeight();
        if (bgWidth <= 0 || bgHeight <= 0) {
            backgroundRect.setEmpty();
            return;
        }

        // Example with content 2000x800 and bitmap 1000x600. FIT_WIDTH uses scale 2, giving rect
        // (0, -200, 2000, 1000). CENTER_CROP also picks max(2, 1.33) = 2, the same rect.
        // CENTER_INSIDE picks min(2, 1.33) then caps at 1, giving (500, 100, 1500, 700).
        switch (backgroundScaleType) {
            case FIT_WIDTH: {
                // FIT_WIDTH：即使图片小也拉伸，保证宽度填满（高度按比例缩放，多余部分裁剪）
                float scale = contentWidth / bgWidth;
                float scaledWidth = contentWidth;
                float scaledHeight = bgHeight * scale;
                // 居中裁剪：垂直方向居中，多余部分被裁剪
                float offsetY = (contentHeight - scaledHeight) / 2f;
                backgroundRect.set(0, offsetY, scaledWidth, offsetY + scaledHeight);
                break;
            }

            case FIT_HEIGHT: {
                // FIT_HEIGHT：即使图片小也拉伸，保证高度填满（宽度按比例缩放，多余部分裁剪）
                float scale = contentHeight / bgHeight;
                float scaledHeight = contentHeight;
                float scaledWidth = bgWidth * scale;
                // 居中裁剪：水平方向居中，多余部分被裁剪
                float offsetX = (contentWidth - scaledWidth) / 2f;
                backgroundRect.set(offsetX, 0, offsetX + scaledWidth, scaledHeight);
                break;
            }

            case FIT_XY: {
                // FIT_XY：拉伸填满，不保持宽高比，始终拉伸
                backgroundRect.set(0, 0, contentWidth, contentHeight);
                break;
            }

            case CENTER_CROP: {
                // CENTER_CROP：裁剪填充，保持宽高比，居中裁剪
                // 必须至少有一边达到 contentSize
                float scale = Math.max(contentWidth / bgWidth, contentHeight / bgHeight);
                float scaledWidth = bgWidth * scale;
                float scaledHeight = bgHeight * scale;
                // 居中裁剪，多余部分被裁剪
                float offsetX = (contentWidth - scaledWidth) / 2f;
                float offsetY = (contentHeight - scaledHeight) / 2f;
                backgroundRect.set(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);
                break;
            }

            case CENTER_INSIDE: {
                // CENTER_INSIDE：居中显示，保持宽高比，不裁剪
                // 图片小时不拉伸（scale不超过1.0），图片大时缩小显示
                // 计算宽度和高度可以达到的最大值（不超过contentSize），同时保持宽高比
                float scaleX = contentWidth / bgWidth;
                float scaleY = contentHeight / bgHeight;
                // 取较小的缩放比例，确保完整显示且不超出contentSize
                float scale = Math.min(scaleX, scaleY);
                // 如果图片小于contentSize，不拉伸（scale不应该超过1.0）
                scale = Math.min(scale, 1.0f);
                // 按缩放后的尺寸绘制，居中显示
                float scaledWidth = bgWidth * scale;
                float scaledHeight = bgHeight * scale;
                // 居中显示
                float offsetX = (contentWidth - scaledWidth) / 2f;
                float offsetY = (contentHeight - scaledHeight) / 2f;
                backgroundRect.set(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);
                break;
            }

            default:
                // Unknown types stretch to the full content area, the same as FIT_XY.
                backgroundRect.set(0, 0, contentWidth, contentHeight);
                break;
        }
    }

    protected void drawBackgroundWithScaleType(Canvas canvas) {
        // The rectangle is computed at most once per change, not on every frame of a pan or zoom.
        if (backgroundDestRectDirty) {
            computeBackgroundDestRect();
            backgroundDestRectDirty = false;
        }
        // 如果背景区域为空，不绘制
        if (backgroundRect.isEmpty()) {
            return;
        }

        // The filter setting is read from HomeWallpaperQuality on each draw, so a change takes
        // effect at the next redraw.
        backgroundPaint.setFilterBitmap(HomeWallpaperQuality.backgroundBitmapFilterOnDraw);
        // 绘制背景图片
        canvas.drawBitmap(backgroundBitmap, null, backgroundRect, backgroundPaint);
    }

    protected int getScalableContentWidth() {
        return contentWidth;
    }

    protected int getScalableContentHeight() {
        return contentHeight;
    }

    protected Bitmap getScalableBackgroundBitmap() {
        return backgroundBitmap;
    }

    /** 背景图绘制使用的目标矩形（内容坐标系）。 */
    protected RectF getBackgroundDestRect() {
        // Returns the internal RectF itself, so a caller that changes it alters what is drawn
        // until the next recompute.
        return backgroundRect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 应用变换矩阵，所有子View都会应用这个变换
        canvas.save();
        // Every child is drawn through the content matrix, so a child laid out at (x, y) appears
        // at (x * scale + translateX, y * scale + translateY).
        canvas.concat(transformMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();

        // 超出裁剪区域的子View优先消费触摸事件
        if (handleOversizeClipViewTouch(event)) {
            return true;
        }
        if (!isLocked && event.getPointerCount() == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // A DOWN with one finger cannot belong to a pinch, so a leftover isScaling
                    // flag is cleared before it blocks dragging.
                    if (isScaling) {
                        logTouchW("dispatchTouchEvent DOWN: isScaling was stuck, resetting");
                        isScaling = false;
                    }
                    if (isFling) {
                        logTouchD("dispatchTouchEvent DOWN: stopping fling");
                        // Touching during a fling stops it and fires the scroll-end callback.
                        endFling();
                    }
                    if (contentWidth > 0 && contentHeight > 0 && getWidth() > 0) {
                        float scaled = contentWidth * currentScale;
                        float minX = getWidth() - scaled;
                        if (scaled > getWidth()) {
                            // Content more than 10 px outside its range is snapped back to the
                            // nearest edge. Example: scaled width 1500 and view 1000 give minX
                            // -500; translateX 30 snaps to 0, and -520 snaps to -500.
                            if (currentTranslateX > 10f) {
                                logTouchD("dispatchTouchEvent DOWN: reset from %f to left edge %f", this.currentTranslateX, 0f);
                                currentTranslateX = 0f;
                                updateMatrix();
                            } else if (currentTranslateX < minX - 10f) {
                                logTouchD("dispatchTouchEvent DOWN: reset from %f to right edge %f", this.currentTranslateX, minX);
                                currentTranslateX = minX;
                                updateMatrix();
                            }
                        }
                    }
                    // constrainBounds runs after the snap so that the edge flags used just below
                    // reflect the snapped position.
                    constrainBounds();
                    logTouchD("dispatchTouchEvent DOWN: updated bounds");
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    int contentW = contentWidth;
                    if (contentW > 0 && contentHeight > 0) {
                        float scaledW = contentW * currentScale;
                        boolean canScroll = scaledW > getWidth();
                        logTouchD(
                                "dispatchTouchEvent DOWN: contentW=%d|scale=%f|scaledW=%f|viewW=%d|canScroll=%b|isAtLeft=%b|isAtRight=%b",
                                contentW, currentScale, scaledW, getWidth(), canScroll, isAtLeftEdge, isAtRightEdge
                        );
                        boolean disallow;
                        // The parent may intercept only when nothing can scroll, that is, narrow
                        // content or content at both edges. Otherwise it is blocked until a move
                        // toward an edge gives control back.
                        if (!canScroll) {
                            logTouchD("dispatchTouchEvent DOWN: cannot scroll, allow parent");
                            disallow = false;
                        } else {
                            if (isAtLeftEdge && isAtRightEdge) {
                                disallow = false;
                                logTouchD("dispatchTouchEvent DOWN: at both edges, allow parent");

                            } else {
                                disallow = true;
                                logTouchD("dispatchTouchEvent DOWN: can scroll, disallow parent");
                            }
                        }
                        logTouchD("dispatchTouchEvent DOWN: requestDisallow=%b", disallow);
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(disallow);
                        }
                    } else {
                        logTouchD("dispatchTouchEvent DOWN: contentWidth or height is 0");
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float rawX = event.getRawX();
                    float dx = Math.abs(rawX - lastTouchX);
                    logTouchD("dispatchTouchEvent MOVE: deltaX=%f|isDragging=%b|isAtLeft=%b|isAtRight=%b",
                            dx, isDragging, isAtLeftEdge, isAtRightEdge);
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Posting delays the check until after this event finishes, so a fling started
                    // by this UP keeps the parent blocked.
                    post(() -> {
                        if (!isFling && !isDragging && !isScaling && getParent() != null) {
                            logTouchD("ACTION_UP/CANCEL: requestDisallow=false");
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    });
                    break;
                }
            }
        }

        if (event.getPointerCount() > 1) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                cancelChildViewTouch();
            }
            // Multi-finger events always keep the parent out, since the pinch belongs to this
            // view.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // During a pinch, events go straight to onTouchEvent and children do not receive them.
        if (event.getPointerCount() > 1 || isScaling) {
            try {
                return onTouchEvent(event);
            } catch (Exception e) {
                XLog.tag(TAG).e("dispatchTouchEvent: onTouchEvent error in scaling: " + e.getMessage(), e);
                return false;
            }
        }

        // Once dragging, events skip the intercept check and children, and go directly to the pan
        // handler.
        if (isDragging) {
            try {
                return onTouchEvent(event);
            } catch (Exception e) {
                XLog.tag(TAG).e("dispatchTouchEvent: onTouchEvent error in dragging: " + e.getMessage(), e);
                isDragging = false;
                return false;
            }
        }

        boolean shouldIntercept;
        try {
            shouldIntercept = onInterceptTouchEvent(event);

            logTouchD("dispatchTouchEvent: onInterceptTouchEvent returned %b", shouldIntercept);
        } catch (Exception e) {
            XLog.tag(TAG).e("dispatchTouchEvent: onInterceptTouchEvent error: " + e.getMessage(), e);
            return false;
        }

        if (shouldIntercept) {
            logTouchD("dispatchTouchEvent: we intercept, calling onTouchEvent");
            try {
                return onTouchEvent(event);
            } catch (Exception e) {
                XLog.tag(TAG).e("dispatchTouchEvent: onTouchEvent error after intercept: " + e.getMessage(), e);
                isDragging = false;
                return false;
            }
        }

        // Events not claimed here reach children with their location mapped into content
        // coordinates. Example: scale 2 and translate (-500, 0) send a touch at (300, 100) to
        // (400, 50).
        try {
            MotionEvent transformedEvent = MotionEvent.obtain(event);
            float[] pts = new float[]{event.getX(), event.getY()};
            inverseMatrix.mapPoints(pts);
            transformedEvent.setLocation(pts[0], pts[1]);
            logTouchD("dispatchTouchEvent: calling super.dispatchTouchEvent, action=%d", event.getActionMasked());
            boolean result = super.dispatchTouchEvent(transformedEvent);
            // The copied event is recycled after dispatch, and the caller's event is left
            // untouched.
            transformedEvent.recycle();
            logTouchD("dispatchTouchEvent: super.dispatchTouchEvent returned %b", result);
            return result;
        } catch (Exception e) {
            XLog.tag(TAG).e("dispatchTouchEvent: super.dispatchTouchEvent error: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 处理 IOversizeClipView 超出区域的触摸
     * 使用类成员变量锁定当前处理的 touchTargetOversizeCell，确保整个事件序列都转发给同一个 oversize view
     *
     * @param event 触摸事件
     * @return 如果处理了 IOversizeClipView 则返回其处理结果
     */
    private boolean handleOversizeClipViewTouch(MotionEvent event) {
        try {
            final int action = event.getActionMasked();

            // 将屏幕坐标转换为 content 坐标系
            float[] pts = new float[]{event.getX(), event.getY()};
            // The hit test runs in content coordinates, the same system in which the children are
            // laid out.
            inverseMatrix.mapPoints(pts);
            float contentX = pts[0];
            float contentY = pts[1];

            // ACTION_DOWN: 查找并锁定目标 oversize view
            if (action == MotionEvent.ACTION_DOWN) {
                touchTargetOversizeCell = null; // 重置锁定标志
                int childCount = getChildCount();
                // Children are scanned from last to first, so the one drawn on top is found first;
                // invisible children are skipped.
                for (int i = childCount - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (child instanceof IOversizeClipView) {
                        if (child.getVisibility() != VISIBLE) {
                            continue;
                        }
                        IOversizeClipView oversizeCell = (IOversizeClipView) child;
                        if (oversizeCell.isPointInOverflowArea(contentX, contentY)) {
                            touchTargetOversizeCell = oversizeCell;

                            // 禁止父容器拦截事件，确保整个事件序列都能传递到这个 oversize view
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                logTouchD("handleOversizeCellViewTouch DOWN: requestDisallowInterceptTouchEvent(true)");
                            }

                            logTouchD("handleOversizeCellViewTouch DOWN: locked target oversize view at (%f, %f)", contentX, contentY);
                            break;
                        }
                    }
                }
            }

            // ACTION_DOWN 之后的所有事件（MOVE, UP, CANCEL）都转发给锁定的 oversize view
            if (touchTargetOversizeCell != null) {
                // Content coordinates minus the child's left and top give child-local coordinates.
                // Example: content (400, 50) with a child at left 350, top 0 gives (50, 50).
                float oversizeViewX = contentX - touchTargetOversizeCell.getLeft();
                float oversizeViewY = contentY - touchTargetOversizeCell.getTop();

                // 创建转换后的事件
                MotionEvent transformedEvent = MotionEvent.obtain(event);
                transformedEvent.setLocation(oversizeViewX, oversizeViewY);

                boolean handled = touchTargetOversizeCell.dispatchTouchEvent(transformedEvent);
                transformedEvent.recycle();

                logTouchD("handleOversizeCellViewTouch %s: forwarded to oversize view, handled=%b", actionToString(action), handled);

                // ACTION_UP 或 CANCEL 时，清除锁定标志并恢复父容器拦截能力
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    logTouchD("handleOversizeCellViewTouch %s: clearing target lock", actionToString(action));
                    touchTargetOversizeCell = null;

                    // 恢复父容器拦截能力
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        logTouchD("handleOversizeCellViewTouch %s: requestDisallowInterceptTouchEvent(false)", actionToString(action));
                    }
                }

                return handled;
            }

            // Returning false lets dispatchTouchEvent continue with its normal pan, pinch and
            // child handling.
            return false;
        } catch (Exception e) {
            XLog.tag(TAG).e("handleOversizeCellViewTouch error: " + e.getMessage(), e);
            touchTargetOversizeCell = null; // 出错时清除锁定标志

            // 恢复父容器拦截能力
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            return false;
        }
    }

    /**
     * 将触摸动作转换为字符串（用于日志）
     */
    private String actionToString(int action) {
        // Covers only the four actions logged here; others are shown as their number.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return "DOWN";
            case MotionEvent.ACTION_MOVE:
                return "MOVE";
            case MotionEvent.ACTION_UP:
                return "UP";
            case MotionEvent.ACTION_CANCEL:
                return "CANCEL";
            default:
                return "ACTION_" + action;
        }
    }

    /**
     * 取消子View的触摸事件
     * 当ScalableContentView开始拖拽或缩放时，取消子View继续处理触摸事件
     */
    private void cancelChildViewTouch() {
        // 创建取消触摸事件，在经过父view的矩阵变换后发送到子View
        long now = SystemClock.uptimeMillis();
        // A synthetic CANCEL at the view origin, mapped into content coordinates, is sent through
        // ViewGroup's own dispatch so that it reaches the children rather than this class's touch
        // routing.
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);

        // 经过inverseMatrix变换
         MotionEvent transformedCancelEvent = MotionEvent.obtain(cancelEvent);
         float[] pts = new float[]{0, 0};
         inverseMatrix.mapPoints(pts);
         transformedCancelEvent.setLocation(pts[0], pts[1]);

        // 发送经过变换的CANCEL事件给子View
         super.dispatchTouchEvent(transformedCancelEvent);
         transformedCancelEvent.recycle();
        cancelEvent.recycle();
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public float getCurrentTranslateX() {
        return currentTranslateX;
    }

    public float getCurrentTranslateY() {
        return currentTranslateY;
    }

    /**
     * 计算子View经过当前缩放/平移后在屏幕上的矩形
     * @param childView 本容器的子View
     * @param outRect 输出的屏幕矩形
     * @return 是否计算成功
     */
    public boolean getChildTransformedScreenRect(View childView, Rect outRect) {
        // The rect comes from the child's LayoutParams rather than its live layout, plus this
        // view's screen position.
        if (childView == null || childView.getParent() != this || outRect == null) {
            logTouchW("getChildTransformedScreenRect: invalid parameters");
            return false;
        }
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        if (!(params instanceof LayoutParams)) {
            logTouchW("getChildTransformedScreenRect: child's LayoutParams is not ScalableContentView.LayoutParams");
            return false;
        }
        LayoutParams lp = (LayoutParams) params;
        int childX = lp.x;
        int childY = lp.y;
        int childWidth = lp.width;
        int childHeight = lp.height;
        float scale = currentScale;
        // Example: LayoutParams (100, 50, 200x100), scale 2, translate (-50, 10), view at screen
        // (0, 300) give left 150, top 410, right 550, bottom 610. The int casts drop fractions.
        float transformedX = childX * scale + currentTranslateX;
        float transformedY = childY * scale + currentTranslateY;
        int[] location = new int[2];
        getLocationOnScreen(location);
        outRect.left = (int) (location[0] + transformedX);
        outRect.top = (int) (location[1] + transformedY);
        outRect.right = (int) (outRect.left + childWidth * scale);
        outRect.bottom = (int) (outRect.top + childHeight * scale);
        logTouchD("getChildTransformedScreenRect: child=%s, original(%d,%d,%dx%d) scale=%f translate=(%f,%f) -> screen(%d,%d,%dx%d)",
                childView.getClass().getSimpleName(),
                childX, childY, childWidth, childHeight,
                currentScale,
                currentTranslateX, currentTranslateY,
                outRect.left, outRect.top, outRect.width(), outRect.height());
        return true;
    }

    /**
     * 计算子View经过当前缩放/平移后相对于 referenceView 的矩形
     * @param childView 本容器的子View
     * @param referenceView 参照View
     * @param outRect 输出的相对矩形
     * @return 是否计算成功
     */
    public boolean getChildTransformedRectRelativeTo(View childView, View referenceView, Rect outRect) {
        if (referenceView == null) {
            logTouchW("getChildTransformedRectRelativeTo: referenceView is null");
            return false;
        }
        Rect screenRect = new Rect();
        if (!getChildTransformedScreenRect(childView, screenRect)) {
            return false;
        }
        int[] referenceLocation = new int[2];
        referenceView.getLocationOnScreen(referenceLocation);
        // The screen rect is shifted by the reference view's screen origin; any of the same checks
        // failing returns false and leaves outRect unchanged.
        outRect.left = screenRect.left - referenceLocation[0];
        outRect.top = screenRect.top - referenceLocation[1];
        outRect.right = screenRect.right - referenceLocation[0];
        outRect.bottom = screenRect.bottom - referenceLocation[1];
        logTouchD("getChildTransformedRectRelativeTo: relative to %s -> (%d,%d,%dx%d)",
                referenceView.getClass().getSimpleName(),
                outRect.left, outRect.top, outRect.width(), outRect.height());
        return true;
    }

    /**
     * Besides the size, each child stores x and y, its top-left corner in content coordinates,
     * which onLayout and the focus methods read.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x = 0;
        public int y = 0;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Params built from XML or converted from other params start at x = 0, y = 0.
         */
        public LayoutParams(android.content.Context c, android.util.AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int x, int y, int width, int height) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }

    /**
     * 重置到初始状态
     */
    public void reset(boolean animated) {
        // 清除聚焦引用和状态
        isInitialized = false;
        // Resetting drops the focus target and the saved state, and puts back any lifted maxScale
        // before moving.
        focusedChild = null;
        hasSavedState = false;
        restoreMaxScaleAfterFocus();
        // 计算初始居中的 translateY
        float targetTranslateY = 0f;
        if (getWidth() > 0 && getHeight() > 0 && contentWidth > 0 && contentHeight > 0) {
            // The animated target centers the content at scale 1: height 800 and content 600 give
            // 100. isInitialized is set at once, while the animation is still running.
            targetTranslateY = (getHeight() - contentHeight) / 2f;
        }
        if (animated) {
            // 使用 animateTransform 进行动画（300ms）
            animateTransform(1f, 0f, targetTranslateY);
            isInitialized = true;
        } else {
            currentScale = 1f;
            currentTranslateX = 0f;
            currentTranslateY = 0f;
            // 如果尺寸已经准备好，立即初始化居中位置
            if (getWidth() > 0 && getHeight() > 0 && contentWidth > 0 && contentHeight > 0) {
                // The immediate path re-centers through initializeCenterPosition when sizes are
                // known; otherwise it only clamps.
                initializeCenterPosition();
            } else {
                constrainBounds();
            }

            updateMatrix();
            invalidate();
        }
    }

    /**
     * 设置聚焦时的顶部和底部边距（像素）
     * 这些边距用于在 focusOnChild 时计算目标区域的可用高度
     * @param topMargin 顶部边距（像素）
     * @param bottomMargin 底部边距（像素）
     */
    public void setFocusMargin(int topMargin, int bottomMargin) {
        // Negative margins are treated as zero.
        this.focusTopMargin = Math.max(0, topMargin);
        this.focusBottomMargin = Math.max(0, bottomMargin);
    }

    /**
     * 聚焦到指定子元素（考虑顶部和底部边距）
     * 如果 isAnimation=true，播放动画
     * 如果 isAnimation=false，瞬间到达目标位置
     * 保存当前状态以便后续恢复
     * @return 无法聚焦时返回 false
     * @param childView 要聚焦的子元素
     * @param isAnimation 是否播放动画
     */
    public boolean focusOnChild(View childView, boolean isAnimation) {
        // A listener that returns true from onFocusInterceptStart cancels the focus before any
        // state is saved.
        if (focusAnimationListener != null && focusAnimationListener.onFocusInterceptStart()) {
            return false;
        }
        if (childView == null || childView.getParent() != this || getWidth() == 0 || getHeight() == 0) {
            return false;
        }

        // 保存当前状态
        savedScale = currentScale;
        savedTranslateX = currentTranslateX;
        savedTranslateY = currentTranslateY;
        hasSavedState = true;
        focusedChild = childView;

        LayoutParams lp = (LayoutParams) childView.getLayoutParams();
        int childX = lp.x;
        int childY = lp.y;
        int childWidth = lp.width;
        int childHeight = lp.height;

        int availableHeight = getHeight() - focusTopMargin - focusBottomMargin;
        if (availableHeight <= 0 || childHeight <= 0) {
            return false;
        }

        // 按可用高度适配缩放
        float scale = (float) availableHeight / childHeight;
        scale = Math.max(minScale, scale);
        // 聚焦需要的缩放可能超过常规 maxScale，这里临时放开上限，恢复时再还原。
        temporarilyLiftMaxScaleForFocus(scale);

        // The child's top lands at focusTopMargin, and the child is centered horizontally.
        float translateY = focusTopMargin - childY * scale;

        // 计算 translateX，使缩放后的元素水平居中
        // 缩放后内容宽度应该是 childWidth * scale
        // 容器宽度是 getWidth()
        // 使缩放后的内容水平居中：(getWidth() - childWidth * scale) / 2 - childX * scale
        float scaledChildWidth = childWidth * scale;
        float translateX = (getWidth() - scaledChildWidth) / 2f - childX * scale;

        isFocusAnimation = isAnimation;
        if (isAnimation) {
            animateTransform(scale, translateX, translateY);
        } else {
            currentScale = scale;
            currentTranslateX = translateX;
            currentTranslateY = translateY;
            // The immediate path clamps to content bounds, which can move a child near the content
            // edge away from the computed framing. The listener then gets start and end back to
            // back.
            constrainBounds();
            updateMatrix();
            invalidate();
            if (focusAnimationListener != null && childView != null) {
                focusAnimationListener.onFocusAnimationStart(childView);
                focusAnimationListener.onFocusAnimationEnd(childView);
            }
        }
        return true;
    }

    /**
     * 聚焦到指定子元素（考虑顶部和底部边距），播放动画
     * 保存当前状态以便后续恢复
     * @param childView 要聚焦的子元素
     */
    public void focusOnChild(View childView) {
        focusOnChild(childView,  true);
    }

    /**
     * 聚焦到指定子元素的底部（考虑距离底部和左右的边距）
     * 缩放时以子元素底部边缘吸附到目标区域底部为锚点
     * 如果 isAnimation=true，播放动画
     * 如果 isAnimation=false，瞬间到达目标位置
     * 保存当前状态以便后续恢复
     * @param childView 要聚焦的子元素
     * @param marginLeft 左侧边距（dp）
     * @param marginRight 右侧边距（dp）
     * @param marginBottom 底部边距（dp）
     * @param isAnimation 是否播放动画
     */
    public void focusOnChildBottom(View childView, int marginLeft, int marginRight, int marginBottom, boolean isAnimation) {
        if (childView == null || childView.getParent() != this || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // 保存当前状态
        savedScale = currentScale;
        savedTranslateX = currentTranslateX;
        savedTranslateY = currentTranslateY;
        hasSavedState = true;
        focusedChild = childView;

        // 将 dp 转换为 px
        float density = getContext().getResources().getDisplayMetrics().density;
        int marginLeftPx = (int) (marginLeft * density);
        int marginRightPx = (int) (marginRight * density);
        int marginBottomPx = (int) (marginBottom * density);

        LayoutParams lp = (LayoutParams) childView.getLayoutParams();
        int childX = lp.x;
        int childY = lp.y;
        int childWidth = lp.width;
        int childHeight = lp.height;

        // 计算可用区域（考虑左右和底部边距）
        int availableWidth = getWidth() - marginLeftPx - marginRightPx;
        int availableHeight = getHeight() - marginBottomPx;

        if (availableWidth <= 0 || availableHeight <= 0 || childWidth <= 0 || childHeight <= 0) {
            return;
        }

        // 计算为了同时满足左右和底部边距而需要的缩放比例
        // 通过宽度和高度分别计算需要的缩放比例，取较小值以满足所有边距要求
        float scaleByWidth = (float) availableWidth / childWidth;
        float scaleByHeight = (float) availableHeight / childHeight;
        float targetScale = Math.min(scaleByWidth, scaleByHeight);
        
        // 确保缩放比例在允许范围内
        targetScale = Math.max(minScale, Math.min(maxScale, targetScale));

        // 计算缩放后的子元素尺寸
        float scaledChildWidth = childWidth * targetScale;
        float scaledChildHeight = childHeight * targetScale;

        // 计算平移 X，使子元素水平居中，并满足左右边距要求
        // 可用区域的中心在 marginLeftPx + availableWidth/2
        // 缩放后子元素的中心应该在这个位置
        float targetCenterX = marginLeftPx + availableWidth / 2f;
        float translateX = targetCenterX - (childX + childWidth / 2f) * targetScale;

        // 计算平移 Y，使子元素底部滑到目标区域底部
        // 目标：缩放后子元素的底部 = 可用区域的底部
        // 可用区域的底部 = getHeight() - marginBottomPx
        // 原子元素底部 = childY + childHeight
        // 缩放后子元素底部 = translateY + (childY + childHeight) * targetScale
        // 要求：translateY + (childY + childHeight) * targetScale = getHeight() - marginBottomPx
        // 因此：translateY = getHeight() - marginBottomPx - (childY + childHeight) * targetScale
        float translateY = getHeight() - marginBottomPx - scaledChildHeight - childY * targetScale;

        // 调试信息
        logTouchD("focusOnChildBottom: child(%d,%d,%dx%d) scale=%f margins(L=%d,R=%d,B=%d) available(%dx%d) scaled(%fx%f) target(%f,%f)",
                childX, childY, childWidth, childHeight,
                targetScale,
                marginLeftPx, marginRightPx, marginBottomPx,
                availableWidth, availableHeight,
                scaledChildWidth, scaledChildHeight,
                translateX, translateY);

        isFocusAnimation = isAnimation;
        if (isAnimation) {
            animateTransform(targetScale, translateX, translateY);
        } else {
            currentScale = targetScale;
            currentTranslateX = translateX;
            currentTranslateY = translateY;
            updateMatrix();
            invalidate();
            if (focusAnimationListener != null && childView != null) {
                focusAnimationListener.onFocusAnimationStart(childView);
                focusAnimationListener.onFocusAnimationEnd(childView);
            }
        }
    }

    /**
     * 聚焦到指定子元素的底部（考虑距离底部和左右的边距），播放动画
     * 缩放时以子元素底部边缘吸附到目标区域底部为锚点
     * 保存当前状态以便后续恢复
     * @param childView 要聚焦的子元素
     * @param marginLeft 左侧边距（dp）
     * @param marginRight 右侧边距（dp）
     * @param marginBottom 底部边距（dp）
     */
    public void focusOnChildBottom(View childView, int marginLeft, int marginRight, int marginBottom) {
        focusOnChildBottom(childView, marginLeft, marginRight, marginBottom, true);
    }

    /**
     * 聚焦到指定子元素的顶部（考虑距离顶部和左右的边距）
     *
     * @param childView 要聚焦的子元素
     * @param marginLeft 左侧边距（dp）
     * @param marginRight 右侧边距（dp）
     * @param marginTop 顶部边距（dp）
     * @param isAnimation 是否播放动画
     */
    public void focusOnChildTop(View childView, int marginLeft, int marginRight, int marginTop, boolean isAnimation) {
        if (childView == null || childView.getParent() != this || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // 保存当前状态
        savedScale = currentScale;
        savedTranslateX = currentTranslateX;
        savedTranslateY = currentTranslateY;
        hasSavedState = true;
        focusedChild = childView;

        // 将 dp 转换为 px
        float density = getContext().getResources().getDisplayMetrics().density;
        int marginLeftPx = (int) (marginLeft * density);
        int marginRightPx = (int) (marginRight * density);
        int marginTopPx = (int) (marginTop * density);

        LayoutParams lp = (LayoutParams) childView.getLayoutParams();
        int childX = lp.x;
        int childY = lp.y;
        int childWidth = lp.width;
        int childHeight = lp.height;

        // 计算可用区域（考虑左右和顶部边距）
        int availableWidth = getWidth() - marginLeftPx - marginRightPx;
        int availableHeight = getHeight() - marginTopPx;

        if (availableWidth <= 0 || availableHeight <= 0 || childWidth <= 0 || childHeight <= 0) {
            return;
        }

        // 计算为了同时满足左右和顶部边距而需要的缩放比例
        // 通过宽度和高度分别计算需要的缩放比例，取较小值以满足所有边距要求
        float scaleByWidth = (float) availableWidth / childWidth;
        float scaleByHeight = (float) availableHeight / childHeight;
        float targetScale = Math.min(scaleByWidth, scaleByHeight);

        // 不低于最小缩放比例，并临时放开最大缩放上限
        targetScale = Math.max(minScale, targetScale);
        // The scale uses the smaller of the width and height fits and may exceed maxScale, which
        // is lifted to match.
        temporarilyLiftMaxScaleForFocus(targetScale);

        // 计算缩放后的子元素尺寸
        float scaledChildWidth = childWidth * targetScale;
        float scaledChildHeight = childHeight * targetScale;

        // 计算平移 X，使子元素水平居中，并满足左右边距要求
        float targetCenterX = marginLeftPx + availableWidth / 2f;
        float translateX = targetCenterX - (childX + childWidth / 2f) * targetScale;

        // 计算平移 Y，使子元素顶部滑到目标区域顶部
        // 目标：缩放后子元素的顶部 = marginTop
        // 原子元素顶部 = childY
        // 缩放后子元素顶部 = translateY + childY * targetScale
        // 要求：translateY + childY * targetScale = marginTopPx
        // 因此：translateY = marginTopPx - childY * targetScale
        float translateY = marginTopPx - childY * targetScale;

        // 调试信息
        logTouchD("focusOnChildTop: child(%d,%d,%dx%d) scale=%f margins(L=%d,R=%d,T=%d) available(%dx%d) scaled(%fx%f) target(%f,%f)",
                childX, childY, childWidth, childHeight,
                targetScale,
                marginLeftPx, marginRightPx, marginTopPx,
                availableWidth, availableHeight,
                scaledChildWidth, scaledChildHeight,
                translateX, translateY);

        isFocusAnimation = isAnimation;
        if (isAnimation) {
            animateTransform(targetScale, translateX, translateY);
        } else {
            currentScale = targetScale;
            currentTranslateX = translateX;
            currentTranslateY = translateY;
            updateMatrix();
            invalidate();
            if (focusAnimationListener != null && childView != null) {
                focusAnimationListener.onFocusAnimationStart(childView);
                focusAnimationListener.onFocusAnimationEnd(childView);
            }
        }
    }

    /**
     * 聚焦到指定子元素的顶部（考虑距离顶部和左右的边距）
     *
     * @param childView 要聚焦的子元素
     * @param marginLeft 左侧边距（dp）
     * @param marginRight 右侧边距（dp）
     * @param marginTop 顶部边距（dp）
     */
    public void focusOnChildTop(View childView, int marginLeft, int marginRight, int marginTop) {
        focusOnChildTop(childView, marginLeft, marginRight, marginTop, true);
    }

    /**
     * 锁定当前状态，禁止手势操作，并取消正在进行的动画
     */
    public void lock() {
        lock(true);
    }

    /** 锁定View，但不取消当前正在进行的 transform 动画。 */
    protected void lockKeepingAnimation() {
        lock(false);
    }

    /** 锁定View；cancelAnimation 为 true 时取消当前正在进行的 transform 动画。 */
    protected void lock(boolean cancelAnimation) {
        // endFling reports the scroll end before the lock takes effect, and the drag and pinch
        // flags are cleared so later events take the locked paths.
        isLocked = true;
        endFling();
        if (cancelAnimation && currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
        isDragging = false;
        isScaling = false;
    }

    /**
     * 解锁，整个view恢复正常
     */
    public void unlock() {
        // Unlocking keeps the saved state and any lifted maxScale, so returnToPreFocusPosition can
        // still restore both.
        isLocked = false;
        focusedChild = null;
        // 状态已保存，不需要清除
    }

    /** 解锁View；clearSavedState 为 true 时清除保存的状态 */
    public void unlock(boolean clearSavedState) {
        isLocked = false;
        focusedChild = null;
        if (clearSavedState) {
            hasSavedState = false;
        }
    }

    /**
     * 检查是否处于锁定状态
     */
    public boolean isLocked() {
        return isLocked;
    }

    /**
     * 获取当前聚焦的子元素
     * 在调用聚焦方法后为非空值，在解锁、重置或返回聚焦前位置后为空
     */
    @Override
    public View getFocusedChild() {
        return focusedChild;
    }

    /**
     * 聚焦并锁定（组合方法）
     * 内部自动调用 focusOnChild，成功后调用 lock
     * @param childView 要聚焦的子元素
     * @param isAnimation 是否播放动画
     */
    public void focusAndLock(View childView, boolean isAnimation) {
        if (focusOnChild(childView, isAnimation)) {
            // lock(false) leaves the focus animation started by focusOnChild running.
            lock(false);
        }
    }

    /**
     * 聚焦并锁定（组合方法，默认播放动画）
     * 内部自动调用 focusOnChild，然后调用 lock
     * @param childView 要聚焦的子元素
     */
    public void focusAndLock(View childView) {
        focusAndLock(childView, true);
    }

    /**
     * 聚焦子元素底部并锁定（组合方法）
     * 内部自动调用 focusOnChildBottom，然后调用 lock
     * @param childView 要聚焦的子元素
     * @param marginBottom 底部边距（dp）
     */
    public void focusBottomAndLock(View childView, int marginBottom) {
        // The side margins are fixed at 100 dp, and the lock keeps the animation started by
        // focusOnChildBottom running.
        focusOnChildBottom(childView, 100, 100, marginBottom, true);
        lock(false);
    }

    /**
     * 聚焦子元素顶部并锁定（组合方法）
     * 内部自动调用 focusOnChildTop，然后调用 lock
     * @param childView 要聚焦的子元素
     * @param marginLeft 左侧边距（dp）
     * @param marginRight 右侧边距（dp）
     * @param marginTop 顶部边距（dp）
     */
    public void focusTopAndLock(View childView, int marginLeft, int marginRight, int marginTop) {
        focusOnChildTop(childView, marginLeft, marginRight, marginTop, true);
        lock(false);
    }

    /**
     * 解锁并重置（组合方法）
     * 内部自动调用 unlock，然后调用 reset
     * @param resetPosition 是否重置位置
     * @param animated 是否播放动画（仅在 resetPosition=true 时有效）
     */
    public void unlockAndReset(boolean resetPosition, boolean animated) {
        unlock();
        if (resetPosition) {
            reset(animated);
        }
    }

    /**
     * 返回到聚焦前保存的缩放状态
     * 内部实现：检查 hasSavedState，恢复 maxScale，使用保存的状态进行缩放动画（300ms）或直接设置，
     * 然后清除 focusedChild 引用。
     * @param animated 是否播放动画（false 时瞬间恢复）
     * @return 是否成功恢复状态
     */
    public boolean returnToPreFocusPosition(boolean animated) {
        if (!hasSavedState) {
            return false;
        }
        // maxScale is restored before the move, so later pinches are limited again.
        restoreMaxScaleAfterFocus();

        if (animated) {
            // 使用 animateTransform 进行平滑的缩放动画（300ms）
            animateTransform(savedScale, savedTranslateX, savedTranslateY);
        } else {
            // 不播放动画，直接设置目标值
            currentScale = savedScale;
            currentTranslateX = savedTranslateX;
            currentTranslateY = savedTranslateY;
            constrainBounds();
            updateMatrix();
            invalidate();
        }

        focusedChild = null;

        // 注意：状态保持，可以多次调用 unlockAndReturn
        return true;
    }

    /**
     * 返回到之前的缩放状态（默认播放动画）
     * @return 是否成功恢复状态
     */
    public boolean returnToPreFocusPosition() {
        return returnToPreFocusPosition(true);
    }

    /**
     * 解锁并返回（组合方法）
     * 内部实现：
     * 调用 unlock(false) 解锁但保留保存的状态
     * 调用 returnToPreFocusPosition 执行缩放动画
     * @param animated 是否播放动画
     * @return 是否成功恢复状态
     */
    public boolean unlockAndReturn(boolean animated) {
        unlock(false);
        return returnToPreFocusPosition(animated);
    }

    /**
     * 解锁并返回（组合方法，默认播放动画）
     * @return 是否成功恢复状态
     */
    public boolean unlockAndReturn() {
        return unlockAndReturn(true);
    }

    /**
     * 检查是否有保存的状态
     */
    public boolean hasSavedState() {
        return hasSavedState;
    }

    /**
     * 清除保存的状态
     */
    public void clearSavedState() {
        hasSavedState = false;
        // Clearing the saved state also ends any maxScale lift.
        restoreMaxScaleAfterFocus();
    }

    /**
     * 聚焦需要超过常规 maxScale 的倍率时，临时放开 maxScale，
     * 避免 onScale 把 scale 压回上限。在 returnToPreFocusPosition / reset / clearSavedState 时恢复原值。
     */
    private void temporarilyLiftMaxScaleForFocus(float requiredScale) {
        // Only the first lift records the original value. Example: max 3, a focus needing 4 lifts
        // it to 4, a second needing 5 lifts it to 5, and restoring gives 3.
        if (!hasSavedMaxScaleBeforeFocus) {
            savedMaxScaleBeforeFocus = maxScale;
            hasSavedMaxScaleBeforeFocus = true;
        }
        maxScale = Math.max(maxScale, requiredScale);
    }

    private void restoreMaxScaleAfterFocus() {
        if (hasSavedMaxScaleBeforeFocus) {
            maxScale = savedMaxScaleBeforeFocus;
            hasSavedMaxScaleBeforeFocus = false;
        }
    }

    /**
     * 设置 focus 动画监听器；主要用于需要感知目标 child 的业务层。
     */
    public void setOnFocusAnimationListener(OnFocusAnimationListener listener) {
        this.focusAnimationListener = listener;
    }

    /**
     * 设置水平滚动开始/结束监听器，仅用于业务层消费滚动收敛结果，避免每帧回调。
     */
    public void setOnHorizontalScrollEndListener(OnHorizontalScrollEndListener listener) {
        this.horizontalScrollEndListener = listener;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass; other types are converted through
        // generateLayoutParams, which copies the width and height and leaves x and y at 0.
        return p instanceof LayoutParams;
    }

    /**
     * 默认使用 WRAP_CONTENT 宽高
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(android.util.AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Read only by computeBackgroundDestRect; the default branch there handles any other case like
     * FIT_XY.
     */
    public enum ScaleType {
        /**
         * FIT_WIDTH：即使图片小也拉伸，保证宽度填满（高度按比例缩放，多余部分裁剪）
         */
        FIT_WIDTH,

        /**
         * FIT_HEIGHT：即使图片小也拉伸，保证高度填满（宽度按比例缩放，多余部分裁剪）
         */
        FIT_HEIGHT,

        /**
         * CENTER_CROP：裁剪填充，保持宽高比，居中裁剪
         * 必须至少有一边达到 contentSize
         */
        CENTER_CROP,

        /**
         * CENTER_INSIDE：居中显示，保持宽高比，不裁剪
         * 图片小时不拉伸，图片大时缩小显示
         * 确保宽度和高度都不超过 contentSize
         */
        CENTER_INSIDE,

        /**
         * FIT_XY：拉伸填满，不保持宽高比
         */
        FIT_XY
    }

    /**
     * 组合矩阵变换动画监听器
     */
    public interface OnFocusAnimationListener {
        /**
         * Start and end are called for focus animations and, back to back, for immediate focus
         * moves, with the child that was focused.
         */
        void onFocusAnimationStart(View target);
        void onFocusAnimationEnd(View target);

        /**
         * Returning true makes focusOnChild give up before it saves any state.
         */
        default boolean onFocusInterceptStart() {
            return false;
        }
    }

    /**
     * 水平滚动开始/结束监听器
     */
    public interface OnHorizontalScrollEndListener {
        /**
         * Start fires once when a drag or fling begins. End fires on release without a fling or
         * when a fling ends, and receives the translateX at that moment.
         */
        void onHorizontalScrollStart(float translateX);
        void onHorizontalScrollEnd(float translateX);
    }
}
