/*
 * Supplies the bundled default home wallpaper for a room type, decoded and shrunk to the target
 * size from WallpaperResourceUtil. Results are kept in a small LRU cache keyed by resource id and
 * target size. Cache reads and writes are synchronized, but decoding happens outside the lock. Two
 * callers that miss on the same key at once can therefore both decode it, and the later put
 * replaces the earlier entry.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.room.RoomType;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 首页默认壁纸 {@link LruCache}：按资源与目标像素尺寸缓存解码并缩小后的默认图。
 * 目标尺寸取自 {@link WallpaperResourceUtil#resolveHomeWallpaperProcessParams}。
 */
public final class HomeDefaultWallpaperCache {

    private HomeDefaultWallpaperCache() {
    }


    /**
     * A null type and any type without its own case, including ERROR_NULL, use the studio
     * background.
     */
    public static int defaultResIdForType(@Nullable RoomType type) {
        if (type == null) {
            return R.drawable.home_studio_bg;
        }
        switch (type) {
            case Bed_Room:
                return R.drawable.home_bedroom_bg;
            case Living_Room:
                return R.drawable.home_livingroom_bg;
            case Studio:
            case ERROR_NULL:
            default:
                return R.drawable.home_studio_bg;
        }
    }

    /**
     * LruCache counts entries here because sizeOf is not overridden, so at most 8 bitmaps are kept
     * whatever their byte size.
     */
    private static final LruCache<String, Bitmap> BITMAPS = new LruCache<>(4 * 2);

    @Nullable
    public static Bitmap getBitmap(@NonNull Context context, @Nullable RoomType type) {
        // Null and ERROR_NULL are both turned into Studio before the size parameters are resolved,
        // so the size always comes from a real room type.
        RoomType resolvedType = type != null ? type : RoomType.Studio;
        if (resolvedType == RoomType.ERROR_NULL) {
            resolvedType = RoomType.Studio;
        }
        WallpaperResourceUtil.HomeWallpaperProcessParams processParams =
                WallpaperResourceUtil.resolveHomeWallpaperProcessParams(context, resolvedType);
        return getBitmap(context, defaultResIdForType(resolvedType), processParams.targetWidthPx, processParams.targetHeightPx);
    }

    @Nullable
    private static Bitmap getBitmap(@NonNull Context context, int resId, int targetWidthPx, int targetHeightPx) {
        // Without a usable target size the full-size image is decoded and returned, not cached, so
        // each such call decodes again.
        if (targetWidthPx <= 0 || targetHeightPx <= 0) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        // For example, resource id 100 at 1440x3120 gives the key "100x1440x3120", so one image at
        // two sizes takes two cache entries.
        String cacheKey = resId + "x" + targetWidthPx + "x" + targetHeightPx;
        synchronized (BITMAPS) {
            Bitmap cached = BITMAPS.get(cacheKey);
            // A cached bitmap that has been recycled elsewhere is treated as a miss, and the
            // re-decoded copy replaces it.
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resId);
        if (decoded == null) {
            return null;
        }
        Bitmap sampledBitmap = downscaleToTarget(decoded, targetWidthPx, targetHeightPx);
        // The full-size decode is recycled only when a scaled copy was made. When
        // downscaleToTarget returns the same object, recycling it would destroy the bitmap about
        // to be cached.
        if (sampledBitmap != decoded) {
            decoded.recycle();
        }
        synchronized (BITMAPS) {
            BITMAPS.put(cacheKey, sampledBitmap);
        }
        return sampledBitmap;
    }

    /**
     * Only shrinks and never enlarges. If either side exceeds the target, the image is scaled to
     * exactly the target size, so the aspect ratio can change. For example, 1000x4000 with a
     * 1440x3120 target becomes 1440x3120 because the height is over. A 1000x2000 source is
     * returned as is.
     */
    @NonNull
    private static Bitmap downscaleToTarget(@NonNull Bitmap source, int targetWidthPx, int targetHeightPx) {
        if (source.getWidth() == targetWidthPx && source.getHeight() == targetHeightPx) {
            return source;
        }
        if (source.getWidth() > targetWidthPx || source.getHeight() > targetHeightPx) {
            return Bitmap.createScaledBitmap(source, targetWidthPx, targetHeightPx, true);
        }
        return source;
    }
}
