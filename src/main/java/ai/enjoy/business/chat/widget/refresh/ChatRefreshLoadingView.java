/*
 * A loading placeholder that draws three rounded bars, 82%, 94% and 62% of the view width,
 * centered vertically, and fills them with a beige-white-beige gradient that sweeps from left to
 * right. A ValueAnimator is started when the view is attached and cancelled when it is detached.
 * It moves offset from 0 to 1.8 times the width every 1100 ms, repeating, and invalidates on each
 * frame. onDraw rebuilds the gradient from the current offset.
 */
package ai.enjoy.business.chat.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ChatRefreshLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    /**
     * The x position of the gradient band's right edge; the band extends 0.8 of the width to the
     * left of it.
     */
    private float offset;

    public ChatRefreshLoadingView(Context context) {
        super(context);
    }

    public ChatRefreshLoadingView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // CLAMP extends the beige end color beyond the band. With a width of 1000, the band moves
        // from -800..0 to 1000..1800, so the white center enters from off-screen left and leaves
        // off-screen right.
        paint.setShader(new LinearGradient(
                offset - viewWidth * 0.8f,
                0,
                offset,
                0,
                new int[]{
                        Color.rgb(238, 229, 221),
                        Color.WHITE,
                        Color.rgb(238, 229, 221)
                },
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP
        ));
        float barHeight = dp(14);
        float spacing = dp(12);
        float contentHeight = barHeight * 3 + spacing * 2;
        // The content is 3 bars and 2 gaps, 66dp in all; in a shorter view top clamps to 0 and the
        // bars overflow at the bottom.
        float top = Math.max(0, (viewHeight - contentHeight) / 2f);
        drawBar(canvas, top, viewWidth * 0.82f, barHeight);
        drawBar(canvas, top + barHeight + spacing, viewWidth * 0.94f, barHeight);
        drawBar(canvas, top + (barHeight + spacing) * 2, viewWidth * 0.62f, barHeight);
    }

    private void drawBar(Canvas canvas, float top, float width, float height) {
        rect.set(0, top, width, top + height);
        // A corner radius of half the height gives the bars round ends.
        canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
    }

    private void startAnimation() {
        // This prevents a second animator if the view is attached again without a detach in
        // between.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1100);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            // Reading getWidth on each frame lets the sweep follow size changes.
            offset = getWidth() * 1.8f * fraction;
            invalidate();
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            // Cancelling and nulling the animator lets the next attach start a fresh one.
            animator.cancel();
            animator = null;
        }
    }

    private float dp(float value) {
        // Converts dp to pixels using the screen density.
        return value * getResources().getDisplayMetrics().density;
    }
}
