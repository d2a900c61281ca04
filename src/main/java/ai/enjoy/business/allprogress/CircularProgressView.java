/*
 * Draws a ring-shaped progress indicator as two arcs of the same 2dp stroke. A faint full circle
 * sits underneath, and a white arc above it starts at the top and sweeps clockwise in proportion
 * to the progress fraction. setProgress clamps the value and triggers a redraw, and the geometry
 * is recomputed from the current size on every draw.
 */
package ai.enjoy.business.allprogress;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * CircularProgressView - 环形进度条
 *
 * 特性：
 * - 双层绘制（背景环 + 前景进度）
 * - 从顶部（-90度）开始，顺时针增长
 * - 圆形线帽
 */
public class CircularProgressView extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF rectF;

    /**
     * Fraction from 0 to 1; it starts at 0.01 so a short arc is visible before the first
     * setProgress.
     */
    private float progress = 0.01f; // 默认 1%
    private float strokeWidth;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokeWidth = dpToPx(2f); // lineWidth: 2

        // 背景环 Paint (白色 25%)
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x40FFFFFF);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setAntiAlias(true);
        // Round caps make the ends of the progress arc rounded instead of square.
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        // 前景进度环 Paint (白色)
        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The cast applies before the division: at density 3 the stroke is 6 px, so the inset is 6
        // / 2 + 2 = 5 px, which keeps the stroke inside the view.
        int padding = (int) strokeWidth / 2 + 2; // inset: 2

        rectF.set(
            padding,
            padding,
            width - padding,
            height - padding
        );

        // 绘制背景环（完整圆）
        canvas.drawArc(rectF, -90, 360, false, backgroundPaint);

        // 绘制进度环（从顶部开始）
        float sweepAngle = 360 * progress;
        // -90 degrees is 12 o'clock; a progress of 0.45 sweeps 162 degrees clockwise from there.
        canvas.drawArc(rectF, -90, sweepAngle, false, progressPaint);
    }

    /**
     * 设置进度
     * @param progress 0.0 ~ 1.0
     */
    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 1.2 draws a full circle and a negative value draws
        // only the round cap.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * 获取当前进度
     */
    public float getProgress() {
        return progress;
    }

    private float dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
