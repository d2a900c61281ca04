/*
 * A FrameLayout that draws a blurred copy of whatever its parent draws within this view's bounds,
 * then an optional tint, then its children, all clipped to optional per-corner rounded corners.
 * While the view is attached, a pre-draw listener checks isDirty. Size changes, attaching, refresh
 * and the blur setters set that flag. The next frame then runs updateBlur: it renders the parent
 * into a down-scaled bitmap, blurs that through BlurHelper and scales it back to view size. onDraw
 * paints that bitmap and the overlay, and dispatchDraw clips the children to the same path.
 * Detaching removes the listener and frees the bitmap and helper; the next attach recreates the
 * helper.
 */
package ai.enjoy.widgets.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 高斯模糊效果组件
 * 
 * 功能特性：
 * - 自定义模糊半径 (0-25)
 * - 叠加色调整
 * - View大小变化实时刷新
 * - 独立圆角边框控制
 * - 性能优化：降采样、layer type控制
 */
public class BlurView extends FrameLayout {

    // 模糊半径 (0-25)
    private float blurRadius = DEFAULT_BLUR_RADIUS;
    
    // 降采样因子 - 用于提高性能
    private float downSampleFactor = DEFAULT_DOWNSAMPLE_FACTOR;
    
    // 叠加色
    private int overlayColor = DEFAULT_OVERLAY_COLOR;
    
    // 各角圆角半径
    private float topLeftRadius = 0;
    private float topRightRadius = 0;
    private float bottomLeftRadius = 0;
    private float bottomRightRadius = 0;
    
    // 内部变量
    private Paint paint;
    private Paint clipPaint;
    private RectF rectF;
    /**
     * Holds the blurred background. With a down-sample factor above 1 it is view-sized after
     * updateBlur; with a factor of 1 it is the capture bitmap itself.
     */
    private Bitmap blurredBitmap;
    /**
     * Draws into the capture bitmap. It is recreated with that bitmap whenever the needed scaled
     * size differs from blurredBitmap's size.
     */
    private Canvas blurredCanvas;
    
    // 是否需要重新计算模糊
    private boolean isDirty = true;
    
    // 是否启用模糊效果
    private boolean isBlurEnabled = true;
    
    // 是否启用圆角
    private boolean isRoundingEnabled = false;
    
    // 硬件加速支持标志
    private boolean useHardwareAcceleration = false;
    
    // 圆角路径裁剪
    private Path clipPath;
    
    // 模糊算法实现
    private BlurHelper blurHelper;
    
    // 模糊算法是否已在分离时释放
    private boolean helperReleased = false;
    
    // 是否正在将父View绘制到模糊源
    private boolean isCapturing = false;
    
    // 预绘制监听器（附加到窗口时注册，分离时移除）
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    
    // 默认参数
    private static final float DEFAULT_BLUR_RADIUS = 25f;
    /**
     * These are compile-time constants, so the field initializers above that refer to them already
     * see these values.
     */
    private static final float DEFAULT_DOWNSAMPLE_FACTOR = 4f;
    private static final int DEFAULT_OVERLAY_COLOR = Color.TRANSPARENT;
    
    public BlurView(Context context) {
        this(context, null);
    }
    
    public BlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init creates the paints, path, helper and listener. The listener is registered only in
        // onAttachedToWindow.
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        
        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        clipPath = new Path();
        rectF = new RectF();
        
        // The helper chooses its blur route once, here. onAttachedToWindow replaces it after a
        // detach has released it.
        blurHelper = new BlurHelper(context);
        
        // 设置需要在绘制时进行预处理
        setWillNotDraw(false);
        
        // 添加预绘制监听器
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before every frame while attached, but rebuilds only when marked dirty.
                // isDirty is cleared even when updateBlur returned early (zero size, no parent,
                // out of memory). Such a frame is then not retried until the next size change,
                // attach or refresh.
                if (isDirty) {
                    updateBlur();
                    isDirty = false;
                }
                // Returning true lets the frame go on to draw.
                return true;
            }
        };
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Skipped while the parent is drawn into the blur source, so the view does not capture itself.
        if (isCapturing) {
            return;
        }
        super.draw(canvas);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored. A real size marks the bitmap for rebuild on the next pre-draw
        // pass and rebuilds the corner path now.
        if (w > 0 && h > 0) {
            isDirty = true;
            updateRoundingPath();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // With blur disabled, neither the background nor the overlay is drawn, but children still
        // draw through dispatchDraw.
        if (!isBlurEnabled) {
            super.onDraw(canvas);
            return;
        }
        
        // 绘制模糊背景
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            // The bitmap is drawn at the view's origin with no destination rect. This matches the
            // view's size after up-scaling, or when the factor is 1.
            if (isRoundingEnabled) {
                // 应用圆角裁剪
                canvas.save();
                canvas.clipPath(clipPath);
                canvas.drawBitmap(blurredBitmap, 0, 0, paint);
                canvas.restore();
            } else {
                canvas.drawBitmap(blurredBitmap, 0, 0, paint);
            }
        }
        
        // 绘制叠加色
        if (overlayColor != Color.TRANSPARENT) {
            // drawColor fills the whole current clip, so with rounding on, only the path bounds
            // the tint.
            if (isRoundingEnabled) {
                canvas.save();
                canvas.clipPath(clipPath);
                canvas.drawColor(overlayColor);
                canvas.restore();
            } else {
                canvas.drawColor(overlayColor);
            }
        }
        
        super.onDraw(canvas);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are clipped to the same rounded path as the background, so they do not draw
        // past the corners.
        if (isRoundingEnabled) {
            canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
    
    /**
     * 更新圆角裁剪路径
     */
    private void updateRoundingPath() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        
        // The path is built in local coordinates covering the whole view, so size changes and
        // corner changes must both rebuild it.
        rectF.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        
        // 构建圆角路径
        float[] radii = new float[8];
        // addRoundRect takes an x,y radius pair for each corner, clockwise from top-left. Equal
        // pairs give circular corners.
        radii[0] = radii[1] = topLeftRadius;     // 左上角
        radii[2] = radii[3] = topRightRadius;    // 右上角
        radii[4] = radii[5] = bottomRightRadius; // 右下角
        radii[6] = radii[7] = bottomLeftRadius;  // 左下角
        
        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
        
        // 判断是否需要启用圆角
        isRoundingEnabled = topLeftRadius > 0 || topRightRadius > 0 || 
                           bottomLeftRadius > 0 || bottomRightRadius > 0;
        
        // 根据硬件加速状态更新layer type
        updateLayerType();
    }
    
    /**
     * 更新layer type（统一管理）
     */
    private void updateLayerType() {
        // There are three cases. Rounded corners without the hardware flag use a software layer.
        // The hardware flag always gives a hardware layer, whether or not corners are rounded.
        // Anything else uses no layer. Each branch checks the current type first so it does not
        // set the same type again.
        if (isRoundingEnabled && !useHardwareAcceleration) {
            // 有圆角且未启用硬件加速时使用软件层
            if (getLayerType() != LAYER_TYPE_SOFTWARE) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        } else if (useHardwareAcceleration) {
            // 硬件加速模式下确保使用硬件层
            if (getLayerType() != LAYER_TYPE_HARDWARE) {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        } else {
            // 不需要特殊处理时，使用默认层类型
            if (getLayerType() != LAYER_TYPE_NONE) {
                setLayerType(LAYER_TYPE_NONE, null);
            }
        }
    }
    
    /**
     * 更新模糊背景
     */
    private void updateBlur() {
        // With zero size or no parent, the previous bitmap is left as it is.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        
        // 计算降采样尺寸
        int scaledWidth = Math.max(1, (int) (getWidth() / downSampleFactor));
        // For example, a 1080x1920 view with factor 4 captures into 270x480. Math.max keeps each
        // side at least 1 for tiny views.
        int scaledHeight = Math.max(1, (int) (getHeight() / downSampleFactor));
        
        // 创建或更新模糊Bitmap
        if (blurredBitmap == null || 
            blurredBitmap.getWidth() != scaledWidth || 
            blurredBitmap.getHeight() != scaledHeight) {
            
            // The last update replaced blurredBitmap with the view-sized copy. With a factor above
            // 1 its size normally differs from the scaled size, so each update allocates a new
            // capture bitmap and canvas. With a factor of 1 the same bitmap is reused.
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
            
            try {
                blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                blurredCanvas = new Canvas(blurredBitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // The update is abandoned here, and blurredBitmap may already be recycled. onDraw
                // checks isRecycled before drawing it.
                return;
            }
        }
        
        // 清空Canvas
        blurredCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        
        // 绘制父View到Canvas（作为模糊背景源）
        blurredCanvas.save();
        // Each parent point is shifted by the view's position and then divided by the factor. With
        // factor 4 and left 100, parent x 140 lands at bitmap x 10.
        blurredCanvas.scale(1f / downSampleFactor, 1f / downSampleFactor);
        blurredCanvas.translate(-getLeft(), -getTop());
        
        // 绘制父View的背景和内容
        isCapturing = true;
        try {
            // parent.draw reaches this view's draw(), which returns early while isCapturing is
            // set. The finally block clears the flag even if drawing throws.
            parent.draw(blurredCanvas);
        } finally {
            isCapturing = false;
        }
        
        blurredCanvas.restore();
        
        // 应用模糊算法
        blurHelper.blur(blurredBitmap, blurRadius);
        
        // 如果需要，放大回原始尺寸
        if (downSampleFactor > 1) {
            // Filtered up-scaling stretches the blurred capture to view size. The small bitmap is
            // then recycled and the view-sized copy is kept for onDraw.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(blurredBitmap, getWidth(), getHeight(), true);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
            blurredBitmap = scaledBitmap;
        }
    }
    
    /**
     * 刷新模糊效果
     */
    public void refresh() {
        // Marks the bitmap for rebuild and requests a frame, so the pre-draw pass runs.
        isDirty = true;
        invalidate();
    }
    
    /**
     * 设置模糊半径 (0-25)
     */
    public void setBlurRadius(float radius) {
        // The radius is stored clamped to 0..25, so 30 stores 25, and the blurred bitmap is then
        // rebuilt.
        if (blurRadius != radius) {
            blurRadius = Math.max(0, Math.min(25, radius));
            refresh();
        }
    }
    
    /**
     * 获取模糊半径
     */
    public float getBlurRadius() {
        return blurRadius;
    }
    
    /**
     * 设置降采样因子
     */
    public void setDownSampleFactor(float factor) {
        if (downSampleFactor != factor) {
            // Values below 1 become 1. The capture is then full size and updateBlur skips the
            // up-scale step.
            downSampleFactor = Math.max(1, factor);
            refresh();
        }
    }
    
    /**
     * 设置叠加色
     */
    public void setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
            // Only a redraw is needed: onDraw paints the overlay fresh each time, and the blurred
            // bitmap is reused.
            invalidate();
        }
    }
    
    /**
     * 设置统一圆角半径
     */
    public void setCornerRadius(float radius) {
        setCornerRadius(radius, radius, radius, radius);
    }
    
    /**
     * 设置独立圆角半径
     * @param topLeft 左上角半径
     * @param topRight 右上角半径
     * @param bottomRight 右下角半径
     * @param bottomLeft 左下角半径
     */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Negative radii become 0. Before the first layout, updateRoundingPath returns early, and
        // onSizeChanged applies the radii later.
        this.topLeftRadius = Math.max(0, topLeft);
        this.topRightRadius = Math.max(0, topRight);
        this.bottomRightRadius = Math.max(0, bottomRight);
        this.bottomLeftRadius = Math.max(0, bottomLeft);
        
        updateRoundingPath();
        invalidate();
    }
    
    /**
     * 获取圆角半径
     */
    public float getTopLeftRadius() {
        return topLeftRadius;
    }
    
    public float getTopRightRadius() {
        return topRightRadius;
    }
    
    public float getBottomRightRadius() {
        return bottomRightRadius;
    }
    
    public float getBottomLeftRadius() {
        return bottomLeftRadius;
    }
    
    /**
     * 是否启用圆角
     */
    public boolean isRoundingEnabled() {
        return isRoundingEnabled;
    }
    
    /**
     * 设置是否启用模糊效果
     */
    public void setBlurEnabled(boolean enabled) {
        // The flag does not mark the bitmap dirty; the pre-draw pass keeps whatever bitmap it last
        // built.
        if (isBlurEnabled != enabled) {
            isBlurEnabled = enabled;
            invalidate();
        }
    }
    
    /**
     * 设置模糊迭代次数
     * @param iterations 迭代次数 (1-5)
     */
    public void setBlurIterations(int iterations) {
        if (blurHelper != null) {
            // The helper clamps the count to 1..5. A rebuild is requested even if the clamped
            // count did not change.
            blurHelper.setBlurIterations(iterations);
            refresh();
        }
    }
    
    /**
     * 获取模糊迭代次数
     */
    public int getBlurIterations() {
        // 3 equals BlurHelper's default count.
        return blurHelper != null ? blurHelper.getBlurIterations() : 3;
    }
    
    /**
     * 设置透明度
     */
    public void setBlurAlpha(float alpha) {
        // View alpha fades this whole view, children included.
        setAlpha(Math.max(0, Math.min(1, alpha)));
    }
    
    /**
     * 启用/禁用硬件加速
     * @param enable true使用硬件层，false不使用
     */
    public void setUseHardwareAcceleration(boolean enable) {
        if (this.useHardwareAcceleration != enable) {
            this.useHardwareAcceleration = enable;
            // 硬件加速的切换需要更新layer type
            updateLayerType();
            // 重新绘制
            invalidate();
        }
    }
    
    /**
     * 是否使用硬件加速
     */
    public boolean isUsingHardwareAcceleration() {
        return useHardwareAcceleration;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach released the helper, a new one is made that carries over the iteration
        // count, so the setting survives re-attaching.
        if (helperReleased) {
            int iterations = blurHelper.getBlurIterations();
            blurHelper = new BlurHelper(getContext());
            blurHelper.setBlurIterations(iterations);
            helperReleased = false;
        }
        // The bitmap was freed on detach, so the first frame after attaching must rebuild it.
        isDirty = true;
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener stops pre-draw rebuilds while the view is off the window.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
        // The bitmap is freed and nulled; the next attach marks the view dirty so updateBlur
        // allocates a new one.
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
        if (blurHelper != null) {
            blurHelper.release();
            helperReleased = true;
        }
    }
}
