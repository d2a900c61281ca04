/*
 * Holds global, mutable tuning switches for home wallpaper decoding, processing, display and
 * drawing, read and written directly as public static fields. It also logs resolved decode and
 * process sizes, but only in debug builds with logging turned on.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.utils.EnjoyBuildConfig;

import androidx.annotation.NonNull;

import com.elvishew.xlog.XLog;

/**
 * 家居壁纸画质与分辨率开关。
 */
public final class HomeWallpaperQuality {

    private static final String TAG = "HomeWallpaperQuality";

    /** 是否使用 CDN 缩略图缩放。 */
    public static boolean useCdnThumbResize = false;

    /** 解码目标相对屏宽的系数。 */
    public static float decodeScreenWidthFactor = 2.0F;

    /** 解码目标相对内容宽度的比例。 */
    public static float decodeContentWidthRatio = 1.0F;

    /** 处理目标相对屏宽的系数。 */
    public static float processScreenWidthFactor = 2.0F;

    /** 处理目标相对内容宽度的比例。 */
    public static float processContentWidthRatio = 1.0F;

    /** 解码/处理目标宽度绝对上限（像素）。 */
    public static int maxDecodeWidthPx = 2880;

    /**
     * Kept separate from maxDecodeWidthPx, so the process cap can be tuned apart from the decode
     * cap.
     */
    public static int maxProcessWidthPx = 2880;

    /** 默认壁纸最短展示时长（毫秒）。 */
    public static int minDefaultWallpaperDisplayMs = 0;

    /** 绘制背景位图时是否开启过滤。 */
    public static boolean backgroundBitmapFilterOnDraw = true;

    /** 是否打印解析出的尺寸，仅 debug 包生效。 */
    public static boolean logResolvedSizes = false;

    private HomeWallpaperQuality() {
    }

    /**
     * Both conditions must hold: a release build never logs, even with the flag set. The tag
     * argument only labels the message text, and the log tag is always TAG. For example, ("home",
     * 1440, 3120, 1440, 3120) logs "home decode=1440x3120 process=1440x3120 (...)".
     */
    public static void logResolvedSizes(@NonNull String tag, int decodeW, int decodeH, int processW, int processH) {
        if (!EnjoyBuildConfig.isDebug() || !logResolvedSizes) {
            return;
        }
        XLog.tag(TAG).d("%s decode=%dx%d process=%dx%d (cdnThumb=%s drawFilter=%s)",
                tag, decodeW, decodeH, processW, processH, useCdnThumbResize, backgroundBitmapFilterOnDraw);
    }
}
