/*
 * Turns a background image into a bitmap that is downscaled to fit a target size, centred with an
 * optional upward shift, and optionally covered by a vertical fade built from colours sampled near
 * its top and bottom edges. Each entry point turns the Drawable into a bitmap with
 * drawableToBitmap, samples the two edge colours, reports them through a caller-supplied array,
 * and composes the result in createProcessedBitmap. The four-stop colour array from
 * buildEdgeFadeGradientColors drives both the overlay baked into the bitmap and
 * EdgeFadeGradientDrawable. EdgeFadeGradientDrawable redraws the same fade at any bounds, so a
 * view can show the fade without the image.
 */
package ai.enjoy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elvishew.xlog.XLog;

import java.io.FileOutputStream;

/**
 * DrawableProcessUtil
 * <p>
 * 背景图处理：采样图片上下边缘颜色，并叠加上下边缘渐隐覆盖（顶部色 → 透明 → 透明 → 底部色）。
 */
public class DrawableProcessUtil {
    private static final String TAG = "DrawableProcessUtil";

    /** 采样点距上下边缘的距离（像素） */
    private static final int SAMPLE_MARGIN = 50;

    /**
     * Each array holds four fractions of the output height, in the order top solid end, top fade
     * end, bottom fade start and bottom solid start. For a height of 1700 with these values, rows
     * 0–340 are solid top colour, rows 340–408 fade out, rows 408–1292 show the image, rows
     * 1292–1360 fade in, and rows 1360–1700 are solid bottom colour.
     */
    public static final float[] GRADIENT_POSITIONS_VENUES = {0.2f, 0.24f, 0.76f, 0.8f};
    public static final float[] GRADIENT_POSITIONS_HOME = {0.25f, 0.35f, 0.60f, 0.65f};
    public static final float[] GRADIENT_POSITIONS_BAR = {0.25f, 0.35f, 0.60f, 0.65f};


    /**
     * 目标高度
     */
    public static final int TARGET_HEIGHT_VENUES = 1700;
    public static final int TARGET_HEIGHT_HOME = 2827;
    public static final int TARGET_HEIGHT_BAR = 1543;
    /**
     * 边距
     */
    public static final int MARGIN_HOME = 156;
    public static final int MARGIN_BAR = 64;

    /**
     * 处理背景图：等比缩放后居中（margin 上移），并叠加上下边缘颜色的渐隐覆盖
     *
     * @param context 上下文
     * @param drawable 要处理的 Drawable
     * @param targetHeight 目标高度（像素）
     * @param margin 向上偏移量（像素），0 表示不偏移。例如 250 表示向上移 250px。
     * @param positions 渐变位置 float[4]
     * @return 处理后的 Drawable，失败返回 null
     */
    public static Drawable processDrawable(Context context, Drawable drawable, int targetHeight, int margin, float[] positions) {
        // The edge colours are written into a throwaway array, so this overload only returns the
        // drawable.
        return processDrawable(context, drawable, targetHeight, margin, positions, new int[2]);
    }

    /**
     * 处理背景图并输出上下边缘采样颜色
     *
     * @param context 上下文
     * @param drawable 要处理的 Drawable
     * @param targetHeight 目标高度（像素）
     * @param margin 向上偏移量（像素），0 表示不偏移。例如 250 表示向上移 250px。
     * @param gradientPositions 渐变位置 float[4]
     * @param outEdgeColors 接收 [topColor, bottomColor]，长度至少为 2
     * @return 处理后的 Drawable，失败返回 null
     */
    public static Drawable processDrawable(Context context, Drawable drawable, int targetHeight, int margin, float[] gradientPositions, int[] outEdgeColors) {
        if (drawable == null) {
            return null;
        }

        try {
            Bitmap sourceBitmap = drawableToBitmap(drawable);
            if (sourceBitmap == null) {
                return null;
            }

            // The output keeps the source width, so only the height limits the scale, which is
            // min(1, targetHeight / sourceHeight). A 1080×2400 source with height 1700 is scaled
            // by about 0.708 to 765×1700 and drawn at dx 157.5.
            int targetWidth = sourceBitmap.getWidth();
            // 从顶部向下采样
            int topColor = sampleTopColor(sourceBitmap);
            // 从底部向上采样
            int bottomColor = sampleBottomColor(sourceBitmap);
            // outEdgeColors needs at least two slots. A shorter array throws inside the try, and
            // the method then returns null.
            outEdgeColors[0] = topColor;
            outEdgeColors[1] = bottomColor;


            Bitmap processedBitmap = createProcessedBitmap(
                    sourceBitmap,
                    topColor,
                    bottomColor,
                    targetWidth,
                    targetHeight,
                    margin,
                    gradientPositions
            );

            // Passing the context's resources gives the BitmapDrawable the screen density, so it
            // does not rescale the pixels as if they were at the default density.
            return new BitmapDrawable(context.getResources(), processedBitmap);

        } catch (Exception e) {
            XLog.tag(TAG).e("processDrawable: ", e);
            return null;
        }
    }

    /**
     * 生成与目标 View 尺寸一致的背景位图：
     * - 上下边缘保持采样色
     * - 中间渐变过渡
     * - 使用 fitCenter 语义避免拉伸
     */
    public static Drawable processDrawableWithSize(Context context, Drawable drawable, int targetWidth, int targetHeight, int margin, float[] positions, int[] outEdgeColors) {
        return processDrawableWithSize(context, drawable, targetWidth, targetHeight, margin, positions, outEdgeColors, true);
    }

    public static Drawable processDrawableWithSize(Context context, Drawable drawable, int targetWidth, int targetHeight, int margin, float[] positions, int[] outEdgeColors, boolean applyFade) {
        // Sizes of zero or less are rejected here because Bitmap.createBitmap throws for them.
        if (drawable == null || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }

        try {
            Bitmap sourceBitmap = drawableToBitmap(drawable);
            if (sourceBitmap == null) {
                return null;
            }

            int topColor = sampleTopColor(sourceBitmap);
            int bottomColor = sampleBottomColor(sourceBitmap);

            outEdgeColors[0] = topColor;
            outEdgeColors[1] = bottomColor;

            Bitmap processedBitmap = createProcessedBitmap(
                    sourceBitmap,
                    topColor,
                    bottomColor,
                    targetWidth,
                    targetHeight,
                    margin,
                    positions,
                    applyFade
            );

            return new BitmapDrawable(context.getResources(), processedBitmap);
        } catch (Exception e) {
            XLog.tag(TAG).e("processDrawableWithSize: ", e);
            return null;
        }
    }

    /**
     * 将 Drawable 转换为 Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable hands back its own backing bitmap, not a copy. That is why
        // createProcessedBitmap recycles the scaled bitmap only when it is a different object.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Drawables with no intrinsic size, such as plain colour or shape drawables that report
        // -1, are rendered onto a 1080×1920 canvas instead.
        if (width <= 0 || height <= 0) {
            width = 1080;
            height = 1920;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable the caller passed in, which stay changed after
        // the method returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 从顶部向下/底部向上采样并返回边缘颜色。
     */

    private static int sampleTopColor(Bitmap bitmap) {
        // Samples the centre column, SAMPLE_MARGIN rows down. The row is clamped to the last row
        // for images shorter than 51 px. A 1080×1920 bitmap is sampled at (540, 50), and a 30 px
        // tall one at row 29.
        int x = bitmap.getWidth() / 2;
        int topY = Math.min(SAMPLE_MARGIN, bitmap.getHeight() - 1);
        return bitmap.getPixel(x < bitmap.getWidth() ? x : bitmap.getWidth() - 1, topY < bitmap.getHeight() ? topY : bitmap.getHeight() - 1);
    }

    private static int sampleBottomColor(Bitmap bitmap) {
        int x = bitmap.getWidth() / 2;
        // For 1920 rows this gives 1920 − 1 − 50 = 1869. Images shorter than 51 px go below zero
        // and are clamped to row 0, so on a short image the bottom sample can sit above the top
        // sample.
        int bottomY = bitmap.getHeight() - 1 - SAMPLE_MARGIN;
        if (bottomY < 0) {
            bottomY = 0;
        }
        return bitmap.getPixel(x < bitmap.getWidth() ? x : bitmap.getWidth() - 1, bottomY < bitmap.getHeight() ? bottomY : bitmap.getHeight() - 1);
    }

    /**
     * 创建处理后的 Bitmap
     *
     * @param sourceBitmap   源位图
     * @param topColor       顶部颜色
     * @param bottomColor    底部颜色
     * @param targetWidth    目标宽度
     * @param targetHeight   目标高度
     * @param margin       向上偏移量（像素），0 表示不偏移。例如 200 表示向上移 200px。
     * @param gradientPositions 渐变位置 float[4]：顶部开始、顶部结束、底部开始、底部结束
     * @return 处理后的 Bitmap，带上下边缘渐隐覆盖
     */
    private static Bitmap createProcessedBitmap(Bitmap sourceBitmap, int topColor, int bottomColor, int targetWidth, int targetHeight, int margin, float[] gradientPositions) {
        return createProcessedBitmap(sourceBitmap, topColor, bottomColor, targetWidth, targetHeight, margin, gradientPositions, true);
    }

    /**
     * 创建处理后的 Bitmap
     *
     * @param sourceBitmap      源位图
     * @param topColor          顶部颜色
     * @param bottomColor       底部颜色
     * @param targetWidth       目标宽度
     * @param targetHeight      目标高度
     * @param margin            向上偏移量（像素）；0 表示不偏移，负值表示下移。例如：150 表示上移 150px
     * @param gradientPositions 四个渐变位置（0~1）
     * @param applyFade         是否应用顶部/底部渐变覆盖
     * @return 处理后的 Bitmap（与目标 View 同尺寸，等比缩放+fitCenter）
     */
    private static Bitmap createProcessedBitmap(
            Bitmap sourceBitmap,
            int topColor,
            int bottomColor,
            int targetWidth,
            int targetHeight,
            int margin,
            float[] gradientPositions,
            boolean applyFade) {
        // 结果画布
        Bitmap resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        // The result starts fully transparent, so any area the scaled image does not cover stays
        // clear until the fade is drawn over it.
        Canvas canvas = new Canvas(resultBitmap);

        // 按等比 fitCenter 生成最终位图（不裁剪）
        Bitmap scaledBitmap = scaleBitmapToFit(sourceBitmap, targetWidth, targetHeight);

        // 居中绘制（水平居中、垂直居中），再整体上移 margin 像素
        float dx = (targetWidth - scaledBitmap.getWidth()) / 2f;
        // A positive margin shifts the image up and a negative one shifts it down. For a 1080×2827
        // target with a 1080×1920 image and MARGIN_HOME 156, dy = (2827 − 1920) / 2 − 156 = 297.5.
        float dy = (targetHeight - scaledBitmap.getHeight()) / 2f - margin;
        canvas.drawBitmap(scaledBitmap, dx, dy, null);
        // Only a bitmap that scaleBitmapToFit created is recycled here; the source may belong to
        // the input drawable. Recycling comes after drawBitmap because the canvas has already
        // copied its pixels.
        if (scaledBitmap != sourceBitmap) {
            scaledBitmap.recycle();
        }

        if (applyFade) {
            // The overlay is painted after the image so that its opaque stops cover the image
            // edges and any transparent gaps.
            drawGradientOverlay(canvas, targetWidth, targetHeight, topColor, bottomColor, gradientPositions);
        }
        return resultBitmap;
    }

    /**
     * 等比缩放位图以完整适配目标尺寸，不裁剪、不放大（fitCenter 语义）。
     */
    private static Bitmap scaleBitmapToFit(Bitmap src, int targetWidth, int targetHeight) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        if (srcW <= 0 || srcH <= 0) {
            return src;
        }

        // Picks the smaller axis ratio so that the whole image fits. A 2000×3000 source into
        // 1080×1543 uses min(0.54, 0.514) ≈ 0.514, which gives 1029×1543.
        float scale = Math.min(targetWidth / (float) srcW, targetHeight / (float) srcH);
        // A scale of 1 or more means the image already fits. It is returned as is and never
        // enlarged, so it may be smaller than the target.
        if (scale >= 1.0f) {
            return src;
        }

        // Each side is rounded and kept at least 1 px, because createBitmap rejects zero sizes.
        int outW = Math.max(1, Math.round(srcW * scale));
        int outH = Math.max(1, Math.round(srcH * scale));
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The filter flag smooths the scaled pixels instead of sampling the nearest pixel.
        canvas.drawBitmap(src, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * 边缘渐隐 ARGB 数组（顺序：top, topBand, bottomBand, bottom）。供 LinearGradient 或 Drawable 使用。
     */
    public static int[] buildEdgeFadeGradientColors(int topColor, int bottomColor) {
        // Only the RGB channels are kept. Each edge colour appears once opaque at the outer stop
        // and once fully transparent at the inner stop, so the fade changes alpha without changing
        // hue.
        int tr = Color.red(topColor);
        int tg = Color.green(topColor);
        int tb = Color.blue(topColor);
        int br = Color.red(bottomColor);
        int bg = Color.green(bottomColor);
        int bb = Color.blue(bottomColor);
        return new int[]{
                Color.argb(255, tr, tg, tb),
                Color.argb(0, tr, tg, tb),
                Color.argb(0, br, bg, bb),
                Color.argb(255, br, bg, bb)
        };
    }

    /**
     * 线性渐隐：起点/终点为 Y 坐标（像素）。
     */
    public static android.graphics.LinearGradient createEdgeFadeLinearGradient(
            float y0, float y1, int topColor, int bottomColor, float[] positions) {
        int[] colors = buildEdgeFadeGradientColors(topColor, bottomColor);
        // The gradient runs vertically from y0 to y1. The four colours must be matched by four
        // positions, or by null for even spacing, or LinearGradient throws. CLAMP extends the
        // first and last colours past the ends.
        return new android.graphics.LinearGradient(0, y0, 0, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * 绘制边缘渐变覆盖（多点渐变，中间更透明），用于 Canvas 合成。
     */
    private static void drawGradientOverlay(Canvas canvas, int width, int height, int topColor, int bottomColor, float[] positions) {
        Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stops are fractions of the whole output height, not of the drawn image. For a height
        // of 2827 with the HOME positions, the solid top colour ends at about 707 px and the
        // bottom colour becomes solid at about 1838 px.
        android.graphics.LinearGradient shader = createEdgeFadeLinearGradient(0, height, topColor, bottomColor, positions);
        gradientPaint.setShader(shader);
        gradientPaint.setStyle(Paint.Style.FILL);
        // The paint uses the default source-over blending, so the transparent middle band leaves
        // the image visible.
        canvas.drawRect(0, 0, width, height, gradientPaint);
    }

    /**
     * 按上下边缘颜色生成渐变 Drawable（边缘保持原色，中间过渡，中间更透明）。使用全局 GRADIENT_POSITIONS_HOME。
     */
    public static Drawable createHalfHalfDrawable(int[] topBottom) {
        return createHalfHalfDrawable(topBottom, GRADIENT_POSITIONS_HOME);
    }

    /**
     * 按上下边缘颜色生成渐变 Drawable（边缘保持原色，中间过渡，中间更透明）。
     * 使用 {@link Shader.TileMode#CLAMP}，根据 drawable 的 bounds 自适应宽高。
     *
     * @param topBottom 长度 2 的数组：[topColor, bottomColor]
     * @param positions 渐变位置（0~1），长度 4
     */
    public static Drawable createHalfHalfDrawable(int[] topBottom, float[] positions) {
        // A missing array or one with fewer than two colours produces no drawable.
        if (topBottom == null || topBottom.length < 2) {
            return null;
        }
        return new EdgeFadeGradientDrawable(topBottom[0], topBottom[1], positions);
    }

    /**
     * 从原始 Drawable 取上下边缘颜色后生成渐变 Drawable。使用全局 GRADIENT_POSITIONS_HOME。
     *
     * @param originalDrawable 用于取色的图片/背景
     * @return 渐变 Drawable，取色失败返回 null
     */
    public static Drawable createHalfHalfDrawable(Drawable originalDrawable) {
        return createHalfHalfDrawable(originalDrawable, GRADIENT_POSITIONS_HOME);
    }

    /**
     * 从原始 Drawable 取上下边缘颜色后生成渐变 Drawable。
     *
     * @param originalDrawable 用于取色的图片/背景
     * @param positions        渐变位置（0~1），长度 4
     * @return 渐变 Drawable，取色失败返回 null
     */
    public static Drawable createHalfHalfDrawable(Drawable originalDrawable, float[] positions) {
        int[] topBottom = new int[2];
        // If sampling fails, null is returned; no fade with default colours is built.
        if (!sampleEdgeColors(originalDrawable, topBottom)) {
            return null;
        }
        return createHalfHalfDrawable(topBottom, positions);
    }

    /**
     * 从 Drawable 采样上下边缘颜色（顶部+50px、底部-50px 处采样）。
     *
     * @param drawable         原始图片/背景
     * @param outTopBottomColors 长度 2 的输出数组：[0]=顶部颜色, [1]=底部颜色
     * @return true 表示采样成功
     */
    public static boolean sampleEdgeColors(Drawable drawable, int[] outTopBottomColors) {
        // Fails without sampling when the drawable or the output array is missing or the array has
        // fewer than two slots, so the caller's array is left unchanged.
        if (drawable == null || outTopBottomColors == null || outTopBottomColors.length < 2) {
            return false;
        }
        try {
            Bitmap sourceBitmap = drawableToBitmap(drawable);
            if (sourceBitmap == null) {
                return false;
            }
            outTopBottomColors[0] = sampleTopColor(sourceBitmap);
            outTopBottomColors[1] = sampleBottomColor(sourceBitmap);
            return true;
        } catch (Exception e) {
            XLog.tag(TAG).e("sampleEdgeColors: ", e);
            return false;
        }
    }

    /**
     * 边缘保持原色、中间过渡的渐变 Drawable（自绘以使用 CLAMP），适配 bounds 宽高。
     */
    public static class EdgeFadeGradientDrawable extends Drawable {
        /**
         * One paint is reused across draws; only its shader is replaced each time.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int topColor;
        private final int bottomColor;
        /**
         * The array is kept by reference, so later changes to it take effect on the next draw.
         */
        private final float[] gradientPositions;

        public EdgeFadeGradientDrawable(int topColor, int bottomColor, float[] gradientPositions) {
            this.topColor = topColor;
            this.bottomColor = bottomColor;
            this.gradientPositions = gradientPositions;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (bounds.isEmpty()) {
                return;
            }
            // The shader is rebuilt on every draw from the current bounds, so the fade follows
            // resizes and offsets without any callback.
            paint.setShader(createEdgeFadeLinearGradient(
                    bounds.top, bounds.bottom, topColor, bottomColor, gradientPositions));
            canvas.drawRect(bounds, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // With a shader set, the paint alpha scales the whole gradient.
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Always translucent, because the middle stops are fully transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * 工具方法：将颜色转换为字符串
     */
    public static String colorToString(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // For example, 0xFF102030 becomes "ARGB(255, 16, 32, 48)".
        return String.format("ARGB(%d, %d, %d, %d)", a, r, g, b);
    }

    /**
     * 工具方法：保存 Bitmap 到文件（PNG）
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
