/*
 * Fills its bounds with a rounded rectangle painted by a horizontal multi-stop LinearGradient. The
 * shader is built in onBoundsChange from the stored colours, positions and clamped start/end
 * ratios, and draw only reuses it, so nothing is shaded until non-empty bounds have been set.
 * Alpha and colour filter go straight to the shared paint.
 */
package ai.enjoy.business.chat.widget.charactercard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 自定义 Drawable：使用 LinearGradient 水平渐变，并按 positions 指定终点分布（百分比：0~1）。
 * - colors: 颜色数组
 * - positions: 与 colors 等长，范围 [0,1]，定义每个颜色的位置
 * - cornerRadius: 圆角像素值（用于 draw 内部绘制）
 * - startXRatio/endXRatio: 可选，定义渐变起点/终点在视图内的水平比例（0~1），默认 0~1
 */
public class PercentStopsGradientDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final int[] colors;
    private final float[] positions;
    private final float cornerRadius;
    private final float startXRatio;
    private final float endXRatio;
    private int alpha = 255;

    public PercentStopsGradientDrawable(int[] colors, float[] positions, float cornerRadius) {
        this(colors, positions, cornerRadius, 0f, 1f);
    }

    public PercentStopsGradientDrawable(int[] colors, float[] positions, float cornerRadius, float startXRatio, float endXRatio) {
        // The arrays are kept by reference and read each time the shader is rebuilt;
        // LinearGradient requires positions to match colors in length, or to be null for even
        // spacing.
        this.colors = colors;
        this.positions = positions;
        this.cornerRadius = cornerRadius;
        this.startXRatio = startXRatio;
        this.endXRatio = endXRatio;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty bounds leave the previous shader, if any, in place.
        if (bounds.width() <= 0 || bounds.height() <= 0) return;

        float s = clamp01(startXRatio);
        float e = clamp01(endXRatio);
        // A reversed or zero-width range falls back to the full width. For example, ratios 0.2 and
        // 1.4 clamp to 0.2 and 1.0, so with left 10 and width 200 the gradient runs from x 50 to x
        // 210.
        if (e <= s) { s = 0f; e = 1f; }

        float startX = bounds.left + bounds.width() * s;
        float endX = bounds.left + bounds.width() * e;

        // CLAMP extends the first and last colours across any part of the bounds outside
        // startX..endX.
        LinearGradient shader = new LinearGradient(
                startX, bounds.centerY(),
                endX, bounds.centerY(),
                colors,
                positions,
                Shader.TileMode.CLAMP
        );
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) return;
        drawRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored separately so getAlpha can report it.
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colours, since the rounded corners leave pixels
        // uncovered.
        return android.graphics.PixelFormat.TRANSLUCENT;
    }

    private float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
