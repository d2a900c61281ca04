/*
 * Glide bitmap transformation that crops a story cover to the middle half of its width, starting
 * at the top row, with a height of about 1.206 times that width. If the input is empty, or the
 * computed box is invalid or would leave the source, the original bitmap is returned unchanged.
 * equals, hashCode and the disk cache key all depend only on ID, so Glide's caches treat every
 * instance as the same transformation.
 */
package ai.enjoy.business.chat.widget.story;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class StorySeriesCoverTransformation extends BitmapTransformation {

    private static final String ID = "ai.enjoy.business.chat.widget.story.StorySeriesCoverTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);
    private static final float SOURCE_LEFT_X_MULTIPLIER = 0.25F;
    private static final float SOURCE_WIDTH_MULTIPLIER = 0.5F;
    private static final float SOURCE_ASPECT_RATIO = 1.2058823F;

    @Override
    protected Bitmap transform(
            @NonNull BitmapPool pool,
            @NonNull Bitmap toTransform,
            int outWidth,
            int outHeight
    ) {
        int sourceWidth = toTransform.getWidth();
        int sourceHeight = toTransform.getHeight();
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return toTransform;
        }
        // Example: a 400x600 source gives a crop width of 200, a height of 200 × 1.2058823 ≈
        // 241.18, and a left edge of 100. The box is x 100–300, y 0–241.
        float sourceCropWidth = sourceWidth * SOURCE_WIDTH_MULTIPLIER;
        float sourceCropHeight = sourceCropWidth * SOURCE_ASPECT_RATIO;
        float sourceCropLeftX = sourceWidth * SOURCE_LEFT_X_MULTIPLIER;
        if (sourceCropWidth <= 0F
                || sourceCropHeight <= 0F
                || !Float.isFinite(sourceCropWidth)
                || !Float.isFinite(sourceCropHeight)
                || sourceCropLeftX < 0F
                || sourceCropLeftX + sourceCropWidth > sourceWidth) {
            return toTransform;
        }
        int cropLeft = Math.max(0, Math.round(sourceCropLeftX));
        int cropWidth = Math.min(sourceWidth - cropLeft, Math.round(sourceCropWidth));
        // The height is capped at the source height; a 400x200 source would give 241, which is cut
        // to 200.
        int cropHeight = Math.min(sourceHeight, Math.round(Math.min(sourceCropHeight, sourceHeight)));
        // Checked again after rounding, because rounded values can differ from the float checks
        // above.
        if (cropWidth <= 0 || cropHeight <= 0 || cropLeft + cropWidth > sourceWidth) {
            return toTransform;
        }
        return Bitmap.createBitmap(toTransform, cropLeft, 0, cropWidth, cropHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorySeriesCoverTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    /**
     * The key holds only ID, so changing the crop constants without changing ID would let crops
     * already cached on disk be reused.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
