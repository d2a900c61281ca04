/*
 * Draws a circular progress arc clockwise from the top, sized to fit the view's smaller side;
 * setProgress stores a clamped fraction and triggers a redraw.
 */
package ai.enjoy.business.chat.widget.reality;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RealityProgressRingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidthPx;
    private float progress;

    public RealityProgressRingView(@NonNull Context context) {
        this(context, null);
    }

    public RealityProgressRingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealityProgressRingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidthPx = DensityUtil.dp2px(context, 4f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidthPx);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0x4DFFFFFF);
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.3 draws a full ring and -0.2 draws nothing.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square is inset by the stroke width so half the stroke on each side stays inside the
        // view. Example: a 100 x 80 view with a 12 px stroke gives size 68, left 16, top 6;
        // progress 0.25 sweeps 90 degrees from 12 o'clock to 3 o'clock.
        float size = Math.min(getWidth(), getHeight()) - strokeWidthPx;
        float left = getWidth() / 2f - size / 2f;
        float top = getHeight() / 2f - size / 2f;
        arcRect.set(left, top, left + size, top + size);
        canvas.drawArc(arcRect, -90f, progress * 360f, false, paint);
    }
}
