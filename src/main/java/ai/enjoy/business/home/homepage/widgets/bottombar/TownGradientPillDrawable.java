/*
 * Static factory for the Town pill background. Each pill is a LayerDrawable with a percent-stop
 * gradient underneath and a stroked rounded-rectangle border drawn on top, both using the same
 * corner radius. The public methods only choose colors and stops and hand them to createPill,
 * which converts dp to pixels using the system display density.
 */
package ai.enjoy.business.home.homepage.widgets.bottombar;

import ai.enjoy.business.chat.widget.charactercard.PercentStopsGradientDrawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * 首页 Town 按钮的黄/绿渐变底与描边。
 */
public final class TownGradientPillDrawable {

    /**
     * Border color and width are shared by both pill variants; only the corner radius is passed in
     * by the caller.
     */
    public static final int COLOR_PILL_BORDER = 0xFFFFF1E3;
    /** 描边宽度（dp） */
    public static final float PILL_BORDER_WIDTH_DP = 3f;
    /** 圆角半径（dp） */
    public static final float PILL_CORNER_RADIUS_DP = 26f;

    private TownGradientPillDrawable() {
    }

    /**
     * Uses three color stops, whereas the green pill uses two.
     */
    public static Drawable createYellowPill(float cornerRadiusDp) {
        return createPill(
                new int[]{
                        0xFFFFDE85,
                        0xFFFEBA62,
                        0xFFFB841B
                },
                new float[]{0f, 0.41f, 0.84f},
                cornerRadiusDp
        );
    }

    public static Drawable createGreenPill(float cornerRadiusDp) {
        return createPill(
                new int[]{
                        0xFF50FDCC,
                        0xFF48D50B
                },
                new float[]{0.02f, 1f},
                cornerRadiusDp
        );
    }

    /**
     * The stroke is rounded to whole pixels while the radius stays fractional. For example, at
     * density 2.75, 3dp becomes 8.25 and rounds to 8px. The border is the second layer, so it
     * draws over the gradient.
     */
    private static Drawable createPill(int[] colors, float[] stops, float cornerRadiusDp) {
        float radius = dpToPx(cornerRadiusDp);
        int stroke = Math.round(dpToPx(PILL_BORDER_WIDTH_DP));
        PercentStopsGradientDrawable gradient = new PercentStopsGradientDrawable(
                colors,
                stops,
                radius,
                0f,
                1f
        );
        PillBorderDrawable border = new PillBorderDrawable(COLOR_PILL_BORDER, stroke, radius);
        return new LayerDrawable(new Drawable[]{gradient, border});
    }

    /**
     * Reads the density from system resources, so a pill can be built without a Context.
     */
    private static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws only a rounded outline inside its bounds, leaving the interior transparent so the
     * gradient layer shows through.
     */
    private static final class PillBorderDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private final float strokeWidth;
        private final float cornerRadius;

        PillBorderDrawable(int color, float strokeWidth, float cornerRadius) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            this.strokeWidth = strokeWidth;
            this.cornerRadius = cornerRadius;
        }

        @Override
        public void draw(Canvas canvas) {
            // A stroke is centered on its path, so the rect is inset by half the width to keep the
            // whole stroke inside the bounds. The radius shrinks by the same amount, clamped at 0.
            // Example: an 8px stroke with a 71.5px radius gives a 4px inset and a 67.5px radius.
            float half = strokeWidth / 2f;
            bounds.set(
                    getBounds().left + half,
                    getBounds().top + half,
                    getBounds().right - half,
                    getBounds().bottom - half
            );
            float radius = Math.max(0f, cornerRadius - half);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reports translucent because only the outline is painted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
