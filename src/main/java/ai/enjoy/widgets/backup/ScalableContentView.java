/*
 * Lays out child views at fixed positions in unscaled content coordinates, then draws them and an
 * optional background bitmap through one Matrix built from a uniform scale and an X/Y translation.
 * Single-pointer touches reach children after being mapped through the inverse matrix. Horizontal
 * drags pan X with an OverScroller fling, and two-finger pinches change the scale. Programmatic
 * moves, scales, resets and child focusing either jump or run a 300 ms ValueAnimator. Code that
 * changes currentScale, currentTranslateX or currentTranslateY then calls updateMatrix, usually
 * after constrainBounds, so drawing and hit-testing share one transform. Locking makes drags and
 * pinches be consumed without moving the content, while taps still reach children.
 */
package ai.enjoy.widgets.backup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * 缩放滚动内容视图
 * 使用 Matrix 变换实现缩放与平移
 * 支持子视图布局，子视图坐标为内容坐标
 */
public class ScalableContentView extends ViewGroup {

    /** 背景图片缩放类型 */
    public enum ScaleType {
        /** 适配宽度：图片宽度等于内容视图宽度，高度等比例缩放 */
        FIT_WIDTH,
        /** 适配高度：图片高度等于内容视图高度，宽度等比例缩放 */
        FIT_HEIGHT,
        /** 裁剪居中：保持长宽比填充，超出部分裁剪 */
        CENTER_CROP,
        /** 完整显示：保持长宽比完整显示，可能有留白 */
        CENTER_INSIDE,
        /** 拉伸填充：不保持长宽比，填满整个视图 */
        FIT_XY
    }

    /** 内容尺寸（用于背景绘制和坐标变换） */
    private int contentWidth = 0;
    /**
     * While either size is 0, constrainBounds, initializeCenterPosition and startFling return
     * early and onDraw skips the background.
     */
    private int contentHeight = 0;

    /** 当前缩放级别 */
    private float currentScale = 1.2f;

    /** 当前 X 轴偏移 */
    private float currentTranslateX = 0f;

    /** 当前 Y 轴偏移 */
    private float currentTranslateY = 0f;

    /** 最小缩放级别 */
    private float minScale = 1.2f;

    /** 最大缩放级别 */
    private float maxScale = 3f;

    /** 变换矩阵：内容坐标 -> 显示坐标 */
    private Matrix transformMatrix = new Matrix();

    /** 逆变换矩阵：显示坐标 -> 内容坐标 */
    private Matrix inverseMatrix = new Matrix();

    /** 背景画笔 */
    private Paint backgroundPaint;

    /** 背景图片 */
    private Bitmap backgroundBitmap;

    /** 背景绘制矩形（预分配，避免绘制时频繁创建） */
    private RectF backgroundRect = new RectF();

    /** 背景图片缩放类型 */
    private ScaleType backgroundScaleType = ScaleType.FIT_WIDTH;

    /** 缩放检测器 */
    private ScaleGestureDetector scaleGestureDetector;

    /** 缩放焦点 Y 坐标 */
    private float scaleFocusY = 0f;

    /** 缩放开始时的 Y 偏移 */
    private float scaleStartTranslateY = 0f;

    /** 是否正在缩放 */
    private boolean isScaling = false;

    /** Fling 滚动（单指惯性滑动） */
    private OverScroller scroller;

    /** 是否正在惯性滑动 */
    private boolean isFling = false;

    /** 触摸滑动阈值 */
    private int touchSlop;

    /** 上一次触摸 X 坐标 */
    private float lastTouchX = 0f;

    /** 上一次触摸 Y 坐标 */
    private float lastTouchY = 0f;

    /** 是否正在拖动 */
    private boolean isDragging = false;

    /** 上一次移动时间 */
    private long lastMoveTime = 0;

    /** 上一次移动 X 坐标 */
    private float lastMoveX = 0f;

    /** 速度 X（像素/秒） */
    private float velocityX = 0f;

    /** 是否已初始化中心位置 */
    private boolean isInitialized = false;

    /** 是否被锁定（锁定后不响应滑动和缩放，但仍响应点击） */
    private boolean isLocked = false;

    /** 聚焦区域顶部边距（像素，非缩放坐标），预留 Status Bar / Dashboard Header 等 */
    private int focusTopMargin = 0;

    /** 聚焦区域底部边距（像素，非缩放坐标），预留 Dock 区域等 */
    private int focusBottomMargin = 0;

    /** 当前聚焦的子视图 */
    private View focusedChild = null;

    /** 是否有保存的原始状态（用于返回） */
    private boolean hasSavedState = false;

    /** 保存的原始缩放级别 */
    private float savedScale = 1f;
    /**
     * Together with savedScale, these hold the transform captured by focusOnChild, which
     * returnToPreFocusPosition restores while hasSavedState is true.
     */
    private float savedTranslateX = 0f;
    private float savedTranslateY = 0f;

    /**
     * focusOnChild sets this just before it starts an animation, so animateTransform tags that
     * animator as a focus animation and fires the listener. The animator's end callback clears it
     * again.
     */
    private boolean isFocusAnimation = false;

    /** 当前动画 */
    private ValueAnimator currentAnimator;

    /** 聚焦动画生命周期监听器 */
    private OnFocusAnimationListener focusAnimationListener;

    /**
     * 聚焦动画生命周期回调接口
     */
    public interface OnFocusAnimationListener {
        /**
         * 聚焦动画开始时回调
         * @param child 正在聚焦的子视图
         */
        void onFocusAnimationStart(View child);

        /**
         * 聚焦动画结束时回调
         * @param child 已完成聚焦的子视图
         */
        void onFocusAnimationEnd(View child);
    }

    /**
     * All three constructors call init, so setup placed there applies however the view is created
     * or inflated.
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

    private void init(Context context) {
        // A ViewGroup skips onDraw by default, and onDraw is where the background bitmap is
        // painted.
        setWillNotDraw(false);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setFilterBitmap(true);

        // The scaled touch slop is the distance a finger must move before a horizontal drag
        // starts, in both onInterceptTouchEvent and onTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);

        // 缩放检测器
        scaleGestureDetector = new ScaleGestureDetector(context,
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Returning false while locked makes the detector ignore this gesture, so
                    // onScale is not called for it.
                    if (isLocked) return false;
                    isScaling = true;
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                        isFling = false;
                    }
                    // The Y focus is pinned to the vertical centre of the view, while X follows
                    // the fingers' focus point in onScale.
                    scaleFocusY = getHeight() / 2f;
                    scaleStartTranslateY = currentTranslateY;
                    // Clears any pressed state on children, so a tap that turns into a pinch does
                    // not later fire as a click.
                    cancelChildViewTouch();
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (isLocked) return false;
                    // The scale is clamped first and the factor actually applied is derived
                    // afterwards. At scale 2.8 with maxScale 3 and a raw factor of 1.2, newScale
                    // becomes 3 and scaleFactor is 3/2.8 ≈ 1.071, so the pan below matches the
                    // clamped scale.
                    float newScale = currentScale * detector.getScaleFactor();
                    newScale = Math.max(minScale, Math.min(maxScale, newScale));
                    float scaleFactor = newScale / currentScale;

                    // 以 ScaleGestureDetector 的缩放焦点为中心计算 X 偏移
                    // getFocusX() 在多指模式下等于多指中点 X
                    float focusX = detector.getFocusX();
                    // Keeps the content point under focusX fixed on screen. With focusX 500,
                    // translateX -100 and a factor of 1.5, that point sat 600 px right of the
                    // content origin and now sits 900 px right, so translateX becomes 500 - 900 =
                    // -400.
                    float newTranslateX = focusX - (focusX - currentTranslateX) * scaleFactor;

                    // Y 轴以缩放焦点（视图垂直中心）为中心缩放
                    float newTranslateY = scaleFocusY - (scaleFocusY - currentTranslateY) / currentScale * newScale;

                    currentScale = newScale;
                    currentTranslateX = newTranslateX;
                    currentTranslateY = newTranslateY;

                    // 缩放过程中实时约束边界，确保 X/Y 方向都不越界
                    constrainBounds();
                    updateMatrix();
                    invalidate();
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // Clearing this lets onTouchEvent and computeScroll resume single-finger
                    // dragging and flinging.
                    isScaling = false;
                }
            });
    }

    /**
     * 设置内容尺寸
     */
    public void setContentSize(int width, int height) {
        this.contentWidth = width;
        this.contentHeight = height;

        // Initial centring needs both view and content sizes. Whichever of setContentSize and
        // onSizeChanged sees both first does it, and isInitialized keeps it from running again.
        if (!isInitialized && getWidth() > 0 && getHeight() > 0) {
            initializeCenterPosition();
            updateMatrix();
            invalidate();
        }
        requestLayout();
    }

    /**
     * The current scale is left unchanged. The new limit takes effect on the next pinch, scaleTo
     * or focusOnChild, each of which clamps to it.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * 设置背景图片
     */
    public void setBackgroundImage(Drawable drawable) {
        // A BitmapDrawable supplies its bitmap directly. Any other drawable is rendered once into
        // a new ARGB_8888 bitmap at its intrinsic size. A drawable without a positive intrinsic
        // size, or null, leaves the previous background in place.
        if (drawable instanceof BitmapDrawable) {
            backgroundBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                backgroundBitmap = bitmap;
            }
        }
        invalidate();
    }

    public void setBackgroundImage(Bitmap bitmap) {
        // The scale type is kept. Passing null makes onDraw skip the background.
        this.backgroundBitmap = bitmap;
        invalidate();
    }

    /**
     * 设置内容背景图片并指定缩放类型
     * @param bitmap 背景图片
     * @param scaleType 缩放类型
     */
    public void setBackgroundImage(Bitmap bitmap, ScaleType scaleType) {
        this.backgroundBitmap = bitmap;
        // A null scale type falls back to FIT_WIDTH, so drawBackgroundWithScaleType always has a
        // case to draw.
        this.backgroundScaleType = scaleType != null ? scaleType : ScaleType.FIT_WIDTH;
        invalidate();
    }

    /**
     * 设置背景图片缩放类型
     * @param scaleType 缩放类型
     */
    public void setBackgroundScaleType(ScaleType scaleType) {
        this.backgroundScaleType = scaleType != null ? scaleType : ScaleType.FIT_WIDTH;
        invalidate();
    }

    /**
     * 获取背景图片缩放类型
     * @return 当前缩放类型
     */
    public ScaleType getBackgroundScaleType() {
        return backgroundScaleType;
    }

    /**
     * 添加子视图
     * @param child 子视图
     * @param x 内容 X 坐标
     * @param y 内容 Y 坐标
     * @param width 宽度
     * @param height 高度
     */
    public void addChildView(View child, int x, int y, int width, int height) {
        // Position and size are unscaled content pixels. onMeasure measures the child at exactly
        // width×height, onLayout places it at (x, y), and the matrix applied in dispatchDraw
        // scales it on screen, so width and height should be real pixel sizes.
        LayoutParams params = new LayoutParams(width, height);
        params.x = x;
        params.y = y;
        addView(child, params);
    }

    /**
     * 设置位置
     */
    public void moveTo(float translateX, float translateY, boolean animate) {
        // The animated path interpolates straight to the given values without passing them through
        // constrainBounds. The immediate path clamps them.
        if (animate) {
            animateTransform(currentScale, translateX, translateY);
        } else {
            currentTranslateX = translateX;
            currentTranslateY = translateY;
            constrainBounds();
            updateMatrix();
            invalidate();
        }
    }

    /**
     * 设置缩放（以视图中心为缩放中心）
     */
    public void scaleTo(float scale, boolean animate) {
        // Both paths use this clamped value.
        scale = Math.max(minScale, Math.min(maxScale, scale));

        if (animate) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Finds the content point currently at the view centre and chooses the translation
            // that keeps it there. With centre X 540, translateX -60 and scale 1.2, content X is
            // 500. At scale 2, translateX becomes 540 - 1000 = -460.
            float contentX = (cx - currentTranslateX) / currentScale;
            float contentY = (cy - currentTranslateY) / currentScale;

            float newTranslateX = cx - contentX * scale;
            float newTranslateY = cy - contentY * scale;

            animateTransform(scale, newTranslateX, newTranslateY);
        } else {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float contentX = (cx - currentTranslateX) / currentScale;
            float contentY = (cy - currentTranslateY) / currentScale;

            currentScale = scale;
            currentTranslateX = cx - contentX * scale;
            currentTranslateY = cy - contentY * scale;

            // Clamping may shift the centre point when the new scale would expose an edge.
            constrainBounds();
            updateMatrix();
            invalidate();
        }
    }

    /**
     * 上下移动（保持 X 不变）
     */
    public void moveVertical(float translateY, boolean animate) {
        // Only Y is changed here, but constrainBounds re-centres Y whenever the scaled content is
        // no taller than the view, so the given value holds only when the content overflows
        // vertically.
        if (animate) {
            animateTransform(currentScale, currentTranslateX, translateY);
        } else {
            currentTranslateY = translateY;
            constrainBounds();
            updateMatrix();
            invalidate();
        }
    }

    /**
     * 动画变换
     */
    private void animateTransform(float targetScale, float targetX, float targetY) {
        // Cancelling a running animator invokes its onAnimationEnd listener, so that animator's
        // end callback runs before this one starts. That callback clears isFocusAnimation, so the
        // flag is read first.
        final boolean isFocus = isFocusAnimation;
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }

        // The start values come from the live state. An animation started over a running one
        // begins wherever the cancelled one stopped.
        final float startScale = currentScale;
        final float startX = currentTranslateX;
        final float startY = currentTranslateY;
        // The child is captured now. A later unlock or focus change does not alter which
        // child this animation reports in its callbacks.
        final View animatingChild = focusedChild;

        // Animates progress from 0 to 1 over 300 ms with deceleration, and linearly interpolates
        // scale and both translations from it. For a start scale of 1.2 and a target of 3,
        // progress 0.5 gives scale 2.1.
        currentAnimator = ValueAnimator.ofFloat(0f, 1f);
        currentAnimator.setDuration(300);
        currentAnimator.setInterpolator(new DecelerateInterpolator());
        currentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Frames are not passed through constrainBounds, so the targets alone decide where
                // the content ends up.
                currentScale = startScale + (targetScale - startScale) * progress;
                currentTranslateX = startX + (targetX - startX) * progress;
                currentTranslateY = startY + (targetY - startY) * progress;
                updateMatrix();
                invalidate();
            }
        });
        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 触发聚焦动画开始回调
                if (isFocus && focusAnimationListener != null && animatingChild != null) {
                    focusAnimationListener.onFocusAnimationStart(animatingChild);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 确保动画结束后最终状态正确应用
                updateMatrix();
                invalidate();
                // 触发聚焦动画结束回调
                if (isFocus && focusAnimationListener != null && animatingChild != null) {
                    focusAnimationListener.onFocusAnimationEnd(animatingChild);
                }
                isFocusAnimation = false;
            }
        });
        currentAnimator.start();
    }

    /**
     * 初始化中心位置
     */
    private void initializeCenterPosition() {
        // Keeps the current scale, pins the content's left edge to X 0 and centres it vertically.
        // A view 2000 px tall with content 1000 px tall at scale 1.2 gives scaledHeight 1200 and
        // translateY 400. Only the fields are written, so callers run updateMatrix afterwards.
        if (contentWidth == 0 || contentHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        float scaledHeight = contentHeight * currentScale;
        currentTranslateX = 0;
        currentTranslateY = (getHeight() - scaledHeight) / 2f;
        isInitialized = true;
    }

    /**
     * 约束边界（X、Y 轴都限制在边界内）
     *
     * 约束规则：
     * - 如果内容尺寸 > 容器尺寸：限制在 [containerSize - scaledSize, 0] 之间
     * - 如果内容尺寸 <= 容器尺寸：居中显示
     */
    private void constrainBounds() {
        // With no content size there is nothing to clamp against, and the translation is left as
        // it is.
        if (contentWidth == 0 || contentHeight == 0) {
            return;
        }

        float scaledWidth = contentWidth * currentScale;
        float scaledHeight = contentHeight * currentScale;

        // X 轴约束
        float minTranslateX = getWidth() - scaledWidth;  // 左边界（负值），表示向左滑动的最大量
        float maxTranslateX = 0;  // 右边界（0），表示不能超过原始位置

        if (scaledWidth > getWidth()) {
            // 内容宽度大于容器宽度，限制在 [minTranslateX, maxTranslateX]
            currentTranslateX = Math.max(minTranslateX, Math.min(maxTranslateX, currentTranslateX));
        } else {
            // 内容宽度小于等于容器宽度，居中显示
            currentTranslateX = (getWidth() - scaledWidth) / 2f;
        }

        // Y 轴约束
        if (scaledHeight > getHeight()) {
            // 内容高度大于容器高度，限制在 [getHeight() - scaledHeight, 0]
            float maxTranslateY = 0;
            float minTranslateY = getHeight() - scaledHeight;
            currentTranslateY = Math.max(minTranslateY, Math.min(maxTranslateY, currentTranslateY));
        } else {
            // Centring can give a positive translateY, leaving empty bands above and below the
            // content.
            currentTranslateY = (getHeight() - scaledHeight) / 2f;
        }
    }

    /**
     * 更新变换矩阵
     */
    private void updateMatrix() {
        // Scale is applied first and translation after, so screen = content × scale + translate.
        // Content point (100, 50) at scale 2 with translation (-40, 10) maps to (160, 110).
        transformMatrix.reset();
        transformMatrix.postScale(currentScale, currentScale);
        transformMatrix.postTranslate(currentTranslateX, currentTranslateY);
        // The inverse is recomputed with every update, so dispatchTouchEvent and
        // cancelChildViewTouch always map touches through the transform currently drawn.
        transformMatrix.invert(inverseMatrix);
    }

    // ==================== 触摸事件处理 ====================

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();

        // 多指触摸：取消子视图触摸并处理缩放
        if (pointerCount > 1) {
            // 重置拖动状态（多指时不进行单指拖动）
            isDragging = false;

            // 取消子视图的 pressed 状态，让缩放优先
            cancelChildViewTouch();

            // 处理缩放
            scaleGestureDetector.onTouchEvent(event);

            // 多指触摸时返回 true，让我们的 onTouchEvent 进一步处理缩放
            return true;
        }

        // 让 ScaleGestureDetector 处理触摸事件
        scaleGestureDetector.onTouchEvent(event);

        // 单指触摸：根据锁定状态决定是否拦截
        if (isLocked) {
            // 锁定状态：只在明显的拖动时拦截，其他情况让子视图接收点击事件
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                        isFling = false;
                    }
                    // Raw screen coordinates are used because the event reaching here has been
                    // mapped into content coordinates, which shift as the content pans or scales.
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    isDragging = false;
                    // 不拦截 ACTION_DOWN，让子视图有机会处理点击
                    return false;

                case MotionEvent.ACTION_MOVE:
                    float moveDeltaX = Math.abs(event.getRawX() - lastTouchX);
                    float moveDeltaY = Math.abs(event.getRawY() - lastTouchY);
                    // 仅在明显的水平拖动时拦截（不支持垂直滑动）
                    if (moveDeltaX > touchSlop && moveDeltaX > moveDeltaY) {
                        isDragging = true;
                        return true;
                    }
                    // 其他移动不拦截
                    return false;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    return false;

                default:
                    return false;
            }
        }

        // 未锁定状态：处理拖动拦截
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    isFling = false;
                }
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    float deltaX = Math.abs(event.getRawX() - lastTouchX);
                    float deltaY = Math.abs(event.getRawY() - lastTouchY);

                    // With a slop of 8 px, a move of 12 px right and 5 px down starts a drag,
                    // while 12 px right and 20 px down does not.
                    if (deltaX > touchSlop && deltaX > deltaY) {
                        isDragging = true;
                        // Restarting the reference point here keeps the first pan step in
                        // onTouchEvent from jumping by the slop distance already travelled.
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }

        // Once a drag has begun, every later event of the gesture is intercepted until up or
        // cancel.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Locked events are consumed for multi-pointer gestures and drags already under way, but
        // nothing moves. Other events return false so they are not treated as handled here.
        if (isLocked) {
            // 锁定状态：只处理已开始的拖动，不进行滑动和缩放
            int lockedPointerCount = event.getPointerCount();

            // 多指触摸时消费事件
            if (lockedPointerCount > 1) {
                int action = event.getActionMasked();
                // 多指抬起后重置状态
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ||
                    action == MotionEvent.ACTION_POINTER_UP) {
                    // A pinch that began before locking may have left isScaling set. Clearing it
                    // on release lets single-finger handling resume after unlocking.
                    isScaling = false;
                }
                return true;  // 消费事件
            }

            // 单指拖动：消费事件，抬起或取消时结束拖动
            if (isDragging) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    isDragging = false;
                }
                return true;
            }

            // 其他情况不消费事件
            return false;
        }

        boolean handled = false;

        // 多指时处理缩放
        if (event.getPointerCount() > 1) {
            handled = scaleGestureDetector.onTouchEvent(event);
        }

        // 单指滑动：支持拖拽和 Fling 惯性滑动
        // 缩放过程中不处理单指滑动，避免双指抬起一指后误计算速度
        if (event.getPointerCount() == 1 && !isScaling) {
            int action = event.getActionMasked();

            switch (action) {
                // ACTION_DOWN stops any fling and restarts drag and velocity tracking from this
                // point.
                case MotionEvent.ACTION_DOWN:
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                        isFling = false;
                    }
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    lastMoveX = lastTouchX;
                    lastMoveTime = event.getEventTime();
                    velocityX = 0f;
                    isDragging = false;
                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float deltaX = rawX - lastTouchX;

                    if (!isDragging) {
                        float absDeltaX = Math.abs(deltaX);
                        float absDeltaY = Math.abs(rawY - lastTouchY);

                        // Uses the same slop test as onInterceptTouchEvent, and stops a running
                        // fling as soon as the drag begins.
                        if (absDeltaX > touchSlop && absDeltaX > absDeltaY) {
                            isDragging = true;
                            if (!scroller.isFinished()) {
                                scroller.forceFinished(true);
                                isFling = false;
                            }
                        }
                    }

                    if (isDragging) {
                        // 计算速度
                        long timeDelta = event.getEventTime() - lastMoveTime;
                        if (timeDelta > 0) {
                            // Velocity uses only the last two drag events. A 30 px move over 16 ms
                            // gives 30/16*1000 = 1875 px/s.
                            velocityX = (rawX - lastMoveX) / timeDelta * 1000;
                        }

                        // 更新速度追踪状态
                        lastMoveX = rawX;
                        lastMoveTime = event.getEventTime();

                        // 更新位置
                        currentTranslateX += deltaX;
                        constrainBounds();
                        updateMatrix();
                        invalidate();
                        handled = true;
                    }

                    lastTouchX = rawX;
                    lastTouchY = rawY;
                    break;

                case MotionEvent.ACTION_UP:
                    // Only releases faster than 1000 px/s fling. At 1875 px/s the content coasts,
                    // while at 800 px/s it stops where the finger left it.
                    if (isDragging && Math.abs(velocityX) > 1000) {
                        startFling(velocityX);
                    }
                    isDragging = false;
                    handled = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    velocityX = 0;
                    handled = true;
                    break;
            }
        }

        // Events this code did not handle fall back to the default View handling.
        return handled || super.onTouchEvent(event);
    }

    /**
     * 开始 Fling 惯性滑动
     */
    private void startFling(float velocityX) {
        // No fling happens when the content fits horizontally, when X is within 50 px of the edge
        // it is moving toward, or when X is within 5 px of either edge. With minX -420, X at -380
        // moving left stops here because -380 <= -370.
        if (contentWidth == 0 || contentHeight == 0) {
            return;
        }

        float scaledWidth = contentWidth * currentScale;

        // 边界检查
        int minX = (int) (getWidth() - scaledWidth);
        int maxX = 0;

        if (scaledWidth <= getWidth()) {
            return;
        }

        if ((currentTranslateX <= minX + 50 && velocityX < 0)
            || (currentTranslateX >= maxX - 50 && velocityX > 0)) {
            return;
        }

        // 接近边界时不 Fling（避免从一个边界飞到对边）
        if (currentTranslateX <= minX + 5 || currentTranslateX >= maxX - 5) {
            return;
        }

        isFling = true;

        // The fling runs on the X axis only, starting from the truncated current X and bounded to
        // [minX, 0]. computeScroll reads positions out of the scroller frame by frame.
        scroller.fling((int) currentTranslateX, 0, (int) velocityX, 0, minX, maxX, 0, 0);

        // 触发重绘
        postInvalidateOnAnimation();
    }

    // ==================== 布局与绘制 ====================

    @Override
    public void computeScroll() {
        // Runs during each draw pass and advances a fling by one frame.
        super.computeScroll();

        // 拖动或缩放时停止 Fling
        if (isDragging || isScaling) {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                isFling = false;
            }
            return;
        }

        // 非拖动状态下继续 Fling 滑动
        if (scroller.computeScrollOffset()) {
            // The scroller works in whole pixels, so X moves in integer steps while flinging.
            currentTranslateX = scroller.getCurrX();
            // 约束边界
            constrainBounds();

            // 当约束后位置变化超过阈值，说明已碰到边界，立即停止 Fling
            if (Math.abs(currentTranslateX - scroller.getCurrX()) > 0.5f) {
                scroller.forceFinished(true);
                isFling = false;
            }
            updateMatrix();
            invalidate();

            // Keeps requesting frames until the scroller finishes, and each frame runs this method
            // again.
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
            } else {
                isFling = false;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first usable size centres the content. Later size changes are handled by
        // onLayout, which re-clamps through constrainBounds when the bounds change.
        if (!isInitialized && w > 0 && h > 0 && contentWidth > 0 && contentHeight > 0) {
            initializeCenterPosition();
            updateMatrix();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken from the specs whatever their mode, so the view fills the space its
        // parent offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 自身铺满父容器
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // 测量所有子视图
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The cast holds because checkLayoutParams rejects other types, and addView then
            // converts them through generateLayoutParams. A converted params object starts at x
            // and y 0.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 布局所有子视图
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Children are laid out in unscaled content coordinates. The matrix in dispatchDraw
            // and its inverse in dispatchTouchEvent map between content and screen.
            child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        }

        // A bounds change can make the current translation out of range for the new size, so it is
        // clamped and the matrix rebuilt.
        if (changed) {
            constrainBounds();
            updateMatrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a bitmap or content size only the background is skipped, and children are still
        // drawn by dispatchDraw.
        if (backgroundBitmap == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        // 应用变换矩阵并绘制背景
        canvas.save();
        // Drawing under the content transform lets the background be sized in content pixels and
        // scale and pan with the children.
        canvas.concat(transformMatrix);
        drawBackgroundWithScaleType(canvas);
        canvas.restore();
    }

    /**
     * 根据 ScaleType 绘制背景
     */
    private void drawBackgroundWithScaleType(Canvas canvas) {
        float bitmapWidth = backgroundBitmap.getWidth();
        float bitmapHeight = backgroundBitmap.getHeight();

        // In each case the bitmap is stretched into backgroundRect, so the rectangle alone sets
        // size and position.
        switch (backgroundScaleType) {
            case FIT_WIDTH:
                // 适配宽度：图片宽度等于内容宽度，高度等比例缩放
                float fitWidthScale = contentWidth / bitmapWidth;
                float fitWidthDrawHeight = bitmapHeight * fitWidthScale;
                float fitWidthTop = (contentHeight - fitWidthDrawHeight) / 2f;
                // 使用预分配的 RectF，避免每次绘制创建新对象
                backgroundRect.set(0, fitWidthTop, contentWidth, fitWidthTop + fitWidthDrawHeight);
                canvas.drawBitmap(backgroundBitmap, null, backgroundRect, backgroundPaint);
                break;

            case FIT_HEIGHT:
                // 适配高度：图片高度等于内容高度，宽度等比例缩放
                float fitHeightScale = contentHeight / bitmapHeight;
                float fitHeightDrawWidth = bitmapWidth * fitHeightScale;
                float fitHeightLeft = (contentWidth - fitHeightDrawWidth) / 2f;
                // 使用预分配的 RectF，避免每次绘制创建新对象
                backgroundRect.set(fitHeightLeft, 0, fitHeightLeft + fitHeightDrawWidth, contentHeight);
                canvas.drawBitmap(backgroundBitmap, null, backgroundRect, backgroundPaint);
                break;

            case CENTER_CROP:
                // 裁剪居中：保持长宽比填充，超出部分裁剪
                float cropScale = Math.max(contentWidth / bitmapWidth, contentHeight / bitmapHeight);
                float cropDrawWidth = bitmapWidth * cropScale;
                float cropDrawHeight = bitmapHeight * cropScale;
                float cropLeft = (contentWidth - cropDrawWidth) / 2f;
                float cropTop = (contentHeight - cropDrawHeight) / 2f;
                // 使用预分配的 RectF，避免每次绘制创建新对象
                backgroundRect.set(cropLeft, cropTop, cropLeft + cropDrawWidth, cropTop + cropDrawHeight);
                canvas.drawBitmap(backgroundBitmap, null, backgroundRect, backgroundPaint);
                break;

            case CENTER_INSIDE:
                // 完整显示：保持长宽比完整显示，可能有留白
                float insideScale = Math.min(contentWidth / bitmapWidth, contentHeight / bitmapHeight);
                // The bitmap is never enlarged. A 200×100 bitmap in 1000×2000 content gets min(5,
                // 20) = 5, capped to 1, and is drawn at its own size at (400, 950).
                insideScale = Math.min(insideScale, 1f); // 不放大图片
                float insideDrawWidth = bitmapWidth * insideScale;
                float insideDrawHeight = bitmapHeight * insideScale;
                float insideLeft = (contentWidth - insideDrawWidth) / 2f;
                float insideTop = (contentHeight - insideDrawHeight) / 2f;
                // 使用预分配的 RectF，避免每次绘制创建新对象
                backgroundRect.set(insideLeft, insideTop, insideLeft + insideDrawWidth, insideTop + insideDrawHeight);
                canvas.drawBitmap(backgroundBitmap, null, backgroundRect, backgroundPaint);
                break;

            case FIT_XY:
                // 拉伸填充：不保持长宽比，填满整个视图
                // 使用预分配的 RectF，避免每次绘制创建新对象
                backgroundRect.set(0, 0, contentWidth, contentHeight);
                canvas.drawBitmap(backgroundBitmap, null, backgroundRect, backgroundPaint);
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 对子视图应用变换矩阵
        canvas.save();
        canvas.concat(transformMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * 分发触摸事件（将屏幕坐标转换为内容坐标传递给子视图）
     * 注意：子视图只能接收单指触摸事件，多指用于缩放
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();

        // 多指触摸时：检测到第二根手指按下时，立即取消子视图的 pressed 状态
        if (pointerCount > 1) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // ACTION_POINTER_DOWN 时取消子视图 pressed 状态
                cancelChildViewTouch();
            }
        }

        // 多指或正在缩放时：直接交给自身处理，不传给子视图
        if (pointerCount > 1 || isScaling) {
            return onTouchEvent(ev);
        }

        // 正在拖动：直接消费，不传给子视图
        if (isDragging) {
            return onTouchEvent(ev);
        }

        // 创建副本并转换坐标
        MotionEvent transformedEvent = MotionEvent.obtain(ev);

        // 将触摸点从显示坐标转换为内容坐标
        float[] points = new float[]{ev.getX(), ev.getY()};
        // Maps the screen point into content coordinates. With the matrix from the updateMatrix
        // example, screen (160, 110) becomes content (100, 50), which matches where the children
        // are laid out.
        inverseMatrix.mapPoints(points);
        transformedEvent.setLocation(points[0], points[1]);

        // The ViewGroup's normal dispatch, including onInterceptTouchEvent and hit-testing against
        // child bounds, runs on the content-coordinate event.
        boolean result = super.dispatchTouchEvent(transformedEvent);
        transformedEvent.recycle();

        // 未锁定时，子视图未消费的事件交给 ScalableContentView 自身处理
        if (!result && !isLocked) {
            return onTouchEvent(ev);
        }

        return result;
    }

    /**
     * 取消子视图的触摸状态
     * 发送 ACTION_CANCEL 事件来清除子视图的 pressed 状态
     */
    private void cancelChildViewTouch() {
        // Builds a single-pointer ACTION_CANCEL and sends it through the ViewGroup's normal
        // dispatch so the child currently receiving touches gets it and drops its pressed state.
        // Both events are recycled afterwards.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // 转换坐标后传递给子视图
        MotionEvent transformedEvent = MotionEvent.obtain(cancelEvent);
        float[] points = new float[]{0, 0};
        inverseMatrix.mapPoints(points);
        transformedEvent.setLocation(points[0], points[1]);
        super.dispatchTouchEvent(transformedEvent);
        transformedEvent.recycle();
        cancelEvent.recycle();
    }

    // ==================== 状态查询与控制 ====================

    public float getCurrentScale() {
        // These getters return the live state, including intermediate values during animations and
        // flings.
        return currentScale;
    }

    public float getCurrentTranslateX() {
        return currentTranslateX;
    }

    public float getCurrentTranslateY() {
        return currentTranslateY;
    }

    // ==================== 重置与二次布局 ====================

    /**
     * 重置到初始状态（支持动画，推荐使用动画）
     * @param animate 是否使用动画过渡（推荐 true 以获得平滑体验）
     */
    public void reset(boolean animate) {
        // Clears focus and the saved pre-focus transform, then targets minScale with X 0 and the
        // content vertically centred, the same layout initializeCenterPosition produces.
        isInitialized = false;
        focusedChild = null;
        hasSavedState = false;

        float targetX = 0;
        float targetY = 0;
        float targetScale = minScale;

        // 计算目标位置（居中）
        if (getWidth() > 0 && getHeight() > 0 && contentWidth > 0 && contentHeight > 0) {
            float scaledHeight = contentHeight * targetScale;
            // For a view 2000 px tall, content 1000 px tall and minScale 1.2, targetY is (2000 -
            // 1200) / 2 = 400.
            targetY = (getHeight() - scaledHeight) / 2f;
        }

        if (animate) {
            // 使用动画平滑过渡到重置状态
            animateTransform(targetScale, targetX, targetY);
            // Set immediately, although the animation is still running, so setContentSize and
            // onSizeChanged do not re-centre underneath it.
            isInitialized = true;
        } else {
            // 直接设置到目标状态
            currentScale = targetScale;
            currentTranslateX = targetX;
            currentTranslateY = targetY;

            if (getWidth() > 0 && getHeight() > 0 && contentWidth > 0 && contentHeight > 0) {
                // currentScale is already minScale, so this recomputes the same targets and sets
                // isInitialized. Without sizes, isInitialized stays false and centring happens
                // once sizes arrive.
                initializeCenterPosition();
            } else {
                constrainBounds();
            }

            updateMatrix();
            invalidate();
        }
    }

    public void setFocusMargin(int topPx, int bottomPx) {
        // Negative margins become 0. The margins are read only by later focusOnChild calls, and
        // the current transform is not changed.
        this.focusTopMargin = Math.max(0, topPx);
        this.focusBottomMargin = Math.max(0, bottomPx);
    }

    public void focusOnChild(View child, boolean animate) {
        // Only direct children are accepted, and nothing happens before the view has a size.
        if (child == null || child.getParent() != this || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // The transform captured here is what returnToPreFocusPosition goes back to, and each call
        // overwrites it.
        savedScale = currentScale;
        savedTranslateX = currentTranslateX;
        savedTranslateY = currentTranslateY;
        hasSavedState = true;
        focusedChild = child;

        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int childX = lp.x;
        int childY = lp.y;
        int childWidth = lp.width;
        int childHeight = lp.height;

        // The margins shrink the band the child is fitted into, leaving room above and below it.
        int availableHeight = getHeight() - focusTopMargin - focusBottomMargin;

        if (availableHeight <= 0 || childHeight <= 0) {
            return;
        }

        // 以有效可用高度为基准计算目标缩放
        float targetScale = (float) availableHeight / childHeight;
        targetScale = Math.max(minScale, Math.min(maxScale, targetScale));

        // The child's top lands on the top margin, and it is centred horizontally. At scale 3, a
        // child at (200, 400) and 300 px wide gives translateY 100 - 1200 = -1100 and translateX
        // (1080 - 900) / 2 - 600 = -510 in a view 1080 px wide.
        float targetTranslateY = focusTopMargin - childY * targetScale;
        float childScaledWidth = childWidth * targetScale;
        float targetTranslateX = (getWidth() - childScaledWidth) / 2f - childX * targetScale;

        // Must be set before animateTransform, which reads it to decide whether to fire the
        // listener. The immediate path leaves it false.
        isFocusAnimation = animate;
        if (animate) {
            animateTransform(targetScale, targetTranslateX, targetTranslateY);
        } else {
            currentScale = targetScale;
            currentTranslateX = targetTranslateX;
            currentTranslateY = targetTranslateY;
            // The immediate path clamps, so near the content edges the child may not sit exactly
            // at the margin.
            constrainBounds();
            updateMatrix();
            invalidate();
            // 无动画时手动触发聚焦动画回调
            if (focusAnimationListener != null && child != null) {
                // Without an animator, both callbacks fire here one after the other, so listeners
                // see the same pair either way.
                focusAnimationListener.onFocusAnimationStart(child);
                focusAnimationListener.onFocusAnimationEnd(child);
            }
        }
    }

    public void focusOnChild(View child) {
        focusOnChild(child, true);
    }

    /**
     * 锁定视图（禁止滑动和缩放，但保持点击响应）
     */
    public void lock() {
        // The public form also cancels a running animator, leaving the transform wherever it
        // stopped.
        lock(true);
    }

    /**
     * 锁定视图（内部方法）
     * @param cancelAnimator 是否取消正在运行的动画
     */
    private void lock(boolean cancelAnimator) {
        isLocked = true;

        // 停止惯性滑动
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            isFling = false;
        }

        // 停止动画器
        if (cancelAnimator && currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }

        // 取消当前触摸状态
        isDragging = false;
        isScaling = false;
    }

    /**
     * 解锁视图（恢复滑动和缩放功能）
     */
    public void unlock() {
        isLocked = false;
        // Saved pre-focus state is kept, so returnToPreFocusPosition still works after unlocking.
        focusedChild = null;
    }

    /**
     * 解锁视图并可选清除保存的状态
     * @param clearSavedState 是否清除保存的"恢复初始状态"参数，true 则不能调用 returnToPreFocusPosition()
     */
    public void unlock(boolean clearSavedState) {
        isLocked = false;
        focusedChild = null;
        if (clearSavedState) {
            hasSavedState = false;
        }
    }

    /**
     * 检查视图是否被锁定
     * @return true 如果视图已锁定
     */
    public boolean isLocked() {
        return isLocked;
    }

    /**
     * 获取当前聚焦的子视图
     * @return 当前聚焦的 App 视图，如果没有则返回 null
     */
    @Override
    public View getFocusedChild() {
        // Overrides ViewGroup.getFocusedChild, so callers get the child last passed to
        // focusOnChild, or null, rather than the child holding input focus.
        return focusedChild;
    }

    /**
     * 聚焦到指定视图并锁定
     * @param child 要聚焦的 App 视图
     * @param animate 是否使用动画
     */
    public void focusAndLock(View child, boolean animate) {
        focusOnChild(child, animate);
        // Locking comes after focusing and passes false, because cancelling here would stop the
        // focus animator that focusOnChild just started.
        lock(false);  // 不取消动画，让聚焦动画继续完成
    }

    /**
     * 聚焦到指定视图并锁定（带动画）
     * @param child 要聚焦的 App 视图
     */
    public void focusAndLock(View child) {
        focusAndLock(child, true);
    }

    /**
     * 解锁并重置到初始状态
     * @param clearSavedState 是否清除保存的"恢复初始状态"参数
     * @param animate 是否使用动画
     */
    public void unlockAndReset(boolean clearSavedState, boolean animate) {
        unlock();
        // With false the view is only unlocked and the transform stays. With true, reset also
        // clears the saved state.
        if (clearSavedState) {
            reset(animate);
        }
    }

    /**
     * 返回到聚焦之前的位置
     * @param animate 是否使用动画
     * @return 是否成功返回
     */
    public boolean returnToPreFocusPosition(boolean animate) {
        // Returns false when no focus has been saved since the last reset or clear.
        if (!hasSavedState) {
            return false;
        }

        if (animate) {
            animateTransform(savedScale, savedTranslateX, savedTranslateY);
        } else {
            currentScale = savedScale;
            currentTranslateX = savedTranslateX;
            currentTranslateY = savedTranslateY;
            constrainBounds();
            updateMatrix();
            invalidate();
        }

        // hasSavedState stays true, so repeated calls return to the same saved transform.
        focusedChild = null;
        return true;
    }

    /**
     * 返回到聚焦之前的位置（带动画）
     * @return 是否成功返回
     */
    public boolean returnToPreFocusPosition() {
        return returnToPreFocusPosition(true);
    }

    /**
     * 解锁并返回到聚焦之前的位置
     * @param animate 是否使用动画
     * @return 是否成功返回
     */
    public boolean unlockAndReturn(boolean animate) {
        // unlock(false) keeps the saved state that returnToPreFocusPosition needs.
        unlock(false);  // 保留保存的状态
        return returnToPreFocusPosition(animate);
    }

    /**
     * 解锁并返回到聚焦之前的位置（带动画）
     * @return 是否成功返回
     */
    public boolean unlockAndReturn() {
        return unlockAndReturn(true);
    }

    /**
     * 检查是否有保存的原始状态
     * @return true 如果有保存的原始状态
     */
    public boolean hasSavedState() {
        return hasSavedState;
    }

    /**
     * 清除保存的原始状态
     */
    public void clearSavedState() {
        hasSavedState = false;
    }

    /**
     * 设置聚焦动画生命周期监听器
     * @param listener 监听器实例，传 null 可移除监听
     */
    public void setOnFocusAnimationListener(OnFocusAnimationListener listener) {
        // The listener is read when a focus animation starts and ends, so replacing it
        // mid-animation affects the callbacks still to come.
        this.focusAnimationListener = listener;
    }

    // ==================== ViewGroup 必要方法实现 ====================

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default params have x and y 0 and WRAP_CONTENT sizes.
        return new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // No position attributes are read from XML, so inflated children start at content (0, 0).
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height carry over, and x and y start at 0.
        return new LayoutParams(p);
    }

    // ==================== 自定义 LayoutParams ====================

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** 内容坐标 X */
        public int x = 0;
        /** 内容坐标 Y */
        public int y = 0;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Sets position and size in one step, giving the same result as the params that
         * addChildView builds.
         */
        public LayoutParams(int x, int y, int width, int height) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }
}
