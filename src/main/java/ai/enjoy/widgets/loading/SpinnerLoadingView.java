/*
 * Draws a white spinner of eight rounded bars around the view's center, each bar fainter than the
 * one before. The whole drawing is turned by count times 45° on every frame. Each onDraw posts the
 * next frame 100ms later while run is true, which keeps the rotation going until stop or detaching
 * from the window.
 */
package ai.enjoy.widgets.loading;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpinnerLoadingView extends View {
    private Paint paint;
    private RectF rectF;
    /**
     * An 18dp radius gives a 36dp square through onMeasure and is also the pivot of every
     * rotation.
     */
    private int radius = DensityUtil.dpToPx(18.0F);
    private int count = 0;
    private boolean run = false;

    public SpinnerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerLoadingView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure spec is ignored, and the view always reports a square of twice the
        // radius.
        setMeasuredDimension(radius * 2, radius * 2);
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // The bar is in raw pixels, not dp. For example, a 54px radius gives a bar from x 0 to 39
        // and y 47 to 61, which lies at the left edge on the center line.
        rectF = new RectF(0, radius - 7, radius - 15, radius + 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(45 * count, radius, radius);
        for (int i = 0; i < 8; i++) {
            // The alpha falls from 255 to 115 in steps of 20 across the eight bars.
            paint.setAlpha(255 - i * 20);
            canvas.drawRoundRect(rectF, 20, 20, paint);
            canvas.rotate(45, radius, radius);
        }
        // count cycles 0 to 7, so the starting angle goes around in eight 45° steps.
        count++;
        if (count > 7) {
            count = 0;
        }
        if (run) {
            // Only frames drawn while run is true schedule a follow-up, so stop ends the loop
            // after at most one more pending frame.
            postInvalidateDelayed(100);
        }
    }

    public void start() {
        // The run check prevents a second call from starting a second 100ms loop alongside the
        // first.
        if (run == false) {
            postInvalidateDelayed(100);
            run = true;
        }
    }

    public void stop() {
        run = false;
    }
}
