/*
 * Draws a ring progress indicator: a translucent full circle as the track, an orange arc that
 * starts at the top and sweeps clockwise in proportion to progress, and the whole-number
 * percentage in bold text at the centre. Every constructor calls init, which builds the three
 * paints and the arc rectangle once. Each onDraw reuses them, so a redraw allocates only the label
 * string. setProgress clamps the value to 0..1 and invalidates the view, which schedules the next
 * onDraw.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条，显示 0-100% 的进度
 */
public class CircularProgressView extends View {
    
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    /**
     * Stored as a fraction from 0 to 1. It starts at 0.01, so a fresh view shows a small arc and
     * "1%" before setProgress is ever called.
     */
    private float progress = 0.01f; // 0-1
    private RectF arcRect;
    
    /**
     * Stroke width in dp. It is converted to pixels for both ring paints and again in the radius
     * calculation in onDraw.
     */
    private final float LINE_WIDTH = 10f;
    
    public CircularProgressView(Context context) {
        super(context);
        init();
    }
    
    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        // 背景环画笔
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#66FFFFFF")); // 背景环，半透明白色
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(dpToPx(LINE_WIDTH));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        
        // 进度环画笔
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#F48723")); // 进度环，橙色
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dpToPx(LINE_WIDTH));
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        
        // 文本画笔
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(30));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        arcRect = new RectF();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;
        // Half the stroke is taken off so the stroke stays inside the view. For a 200x160 px view
        // where dpToPx(10) returns 30, the radius is 80 - 15 = 65.
        float radius = Math.min(width, height) / 2f - dpToPx(LINE_WIDTH) / 2f;
        
        // 绘制背景环
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        
        // 绘制进度环
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float sweepAngle = progress * 360f;
        // A start angle of -90 is the 12 o'clock position and a positive sweep runs clockwise. At
        // progress 0.25 the sweep is 90 degrees, so the arc ends at 3 o'clock.
        canvas.drawArc(arcRect, -90f, sweepAngle, false, progressPaint);
        
        // 绘制文本
        String text = (int)(progress * 100) + "%";
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline until the glyph box is vertically centred on centerY.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, centerX, textY, textPaint);
    }
    
    /**
     * 设置进度 (0-1)
     */
    public void setProgress(float progress) {
        // Out-of-range input is clamped, so -0.2 becomes 0 and 1.5 becomes 1, before the redraw is
        // requested.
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
