package ai.enjoy.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

/**
 * 可快照的可缩放内容布局。
 * <p>
 * 继承自 {@link ScalableContentView}，构造函数透传到父类，
 * 提供 {@link #computeSnapshotContentBounds} 与 {@link #renderStaticContentLayer}，
 * 并新增 {@link #captureFullContentBitmap()} 与 {@link #captureVisibleViewportBitmap()} 用于快照捕获。
 * </p>
 */
public class SnapshottableScalableContentView extends ScalableContentView {

    private static final String TAG = "SnapshottableScalableContentView";

    /**
     * 可快照的可缩放内容容器构造函数。
     * <p>
     * 用于在纯 Java 代码中创建 {@link SnapshottableScalableContentView} 实例，
     * 与 {@link ScalableContentView} 提供的构造函数保持一致。
     * </p>
     *
     * @param context Android 上下文，如 Activity、Application
     */
    public SnapshottableScalableContentView(@NonNull Context context) {
        super(context);
    }

    /**
     * 可快照的可缩放内容容器构造函数。
     * <p>
     * 支持在 XML 布局文件中使用，
     * 与 {@link ScalableContentView} 提供的构造函数保持一致，
     * 行为和参数完全透传到父类，不做额外处理。
     * </p>
     *
     * @param context Android 上下文
     * @param attrs   XML 属性集合，用于读取布局文件中声明的属性
     */
    public SnapshottableScalableContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 可快照的可缩放内容容器构造函数。
     * <p>
     * 支持默认样式属性，与 {@link ScalableContentView} 提供的构造函数保持一致，
     * 行为和参数完全透传到父类，不做额外处理。
     * </p>
     *
     * @param context      Android 上下文
     * @param attrs        XML 属性集合，用于读取布局文件中声明的属性
     * @param defStyleAttr 默认样式属性引用
     */
    public SnapshottableScalableContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ==================== 快照生成：内部实现 ====================

    /**
     * 仅渲染内容层（背景 + 可见子视图），跳过不可见的子视图。
     *
     * @param canvas 目标画布
     */
    protected void renderStaticContentLayer(@NonNull Canvas canvas) {
        // The background is drawn only when a bitmap exists and the content size is positive. The
        // children below are drawn either way.
        if (getScalableBackgroundBitmap() != null && getScalableContentWidth() > 0 && getScalableContentHeight() > 0) {
            drawBackgroundWithScaleType(canvas);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Non-VISIBLE children are skipped here and in computeSnapshotContentBounds, so the
            // drawn layer and the computed bounds cover the same views.
            if (child.getVisibility() != View.VISIBLE) continue;
            // Each child is drawn at its layout position in unscaled content coordinates.
            // save/restore keeps one child's translation from carrying into the next one.
            int saveCount = canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * 快照内容包围盒计算：内容区域 ∪ 背景目标区域 ∪ 可见子视图包围盒。
     * <p>
     * 此计算使用未缩放的内容坐标系，与 {@link #renderStaticContentLayer} 的坐标系一致。
     * 内容尺寸无效时结果为空矩形。
     * </p>
     *
     * @param outBounds 用于存放计算结果的 Rect
     */
    protected void computeSnapshotContentBounds(Rect outBounds) {
        int contentW = getScalableContentWidth();
        int contentH = getScalableContentHeight();
        if (contentW <= 0 || contentH <= 0) {
            outBounds.setEmpty();
            return;
        }

        // 起始包围盒 = 原始内容尺寸
        int left = 0;
        int top = 0;
        int right = contentW;
        int bottom = contentH;

        // 合并背景目标矩形
        Bitmap bg = getScalableBackgroundBitmap();
        if (bg != null) {
            // The destination rect is recomputed before it is read, so it matches the current
            // bitmap and content size.
            computeBackgroundDestRect();
            RectF bgRect = getBackgroundDestRect();
            if (!bgRect.isEmpty()) {
                // Flooring left/top and ceiling right/bottom rounds outward so partial pixels are
                // kept. For example, a background from -10.4 to 510.2 becomes -11 to 511.
                left = Math.min(left, (int) Math.floor(bgRect.left));
                top = Math.min(top, (int) Math.floor(bgRect.top));
                right = Math.max(right, (int) Math.ceil(bgRect.right));
                bottom = Math.max(bottom, (int) Math.ceil(bgRect.bottom));
            }
        }

        // 合并可见子视图包围盒
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;

            // Child frames use this view's layout coordinates, the same system
            // renderStaticContentLayer translates into.
            left = Math.min(left, child.getLeft());
            top = Math.min(top, child.getTop());
            right = Math.max(right, child.getRight());
            bottom = Math.max(bottom, child.getBottom());
        }

        outBounds.set(left, top, right, bottom);
    }

    // ==================== 快照生成：公开 API ====================

    /**
     * 捕获完整内容 Bitmap（完整背景 + 所有可见子视图，不受内容裁剪）。
     * <p>
     * 以不缩放的内容坐标系渲染，包含所有被缩放/平移移出视口的部分。
     * 内部使用 {@link #computeSnapshotContentBounds} 计算包围盒 — 覆盖所有可见子视图和背景
     * 目标矩形。
     * </p>
     *
     * @return 完整内容 Bitmap，或内容尺寸无效、内存不足时返回 null
     */
    @Nullable
    public Bitmap captureFullContentBitmap() {
        int contentW = getScalableContentWidth();
        int contentH = getScalableContentHeight();
        if (contentW <= 0 || contentH <= 0) return null;

        // 计算精确的包围盒（覆盖所有可见子视图和背景目标矩形）
        Rect contentBounds = new Rect();
        computeSnapshotContentBounds(contentBounds);
        int bitmapW = contentBounds.width();
        int bitmapH = contentBounds.height();
        // The size comes from the union. For example, bounds (-20, -10, 1100, 800) give a 1120×810
        // bitmap.
        if (bitmapW <= 0 || bitmapH <= 0) return null;

        try {
            Bitmap result = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // 平移画布使包围盒左上角对齐 Bitmap 原点（覆盖负坐标）
            canvas.translate(-contentBounds.left, -contentBounds.top);
            renderStaticContentLayer(canvas);
            return result;
        } catch (OutOfMemoryError e) {
            XLog.tag(TAG).e("captureFullContentBitmap OOM", e);
            return null;
        }
    }

    /**
     * 捕获当前可见的视口 Bitmap。
     * <p>
     * 输出尺寸等于视图当前的宽高，内容为视图自身 draw() 的结果。
     * </p>
     *
     * @return 视口快照 Bitmap，或视图未布局、内存不足时返回 null
     */
    @Nullable
    public Bitmap captureVisibleViewportBitmap() {
        int viewW = getWidth();
        int viewH = getHeight();
        // Before layout the width and height are 0, and createBitmap rejects a zero size.
        if (viewW <= 0 || viewH <= 0) return null;

        try {
            Bitmap result = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // 绘制整个视图
            draw(canvas);
            return result;
        } catch (OutOfMemoryError e) {
            XLog.tag(TAG).e("captureVisibleViewportBitmap OOM", e);
            return null;
        }
    }
}
