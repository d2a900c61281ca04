/*
 * Resolves wallpaper resource paths and home-screen pixel sizes for wallpapers. The path methods
 * ask ResourceConfig for the cover or main entry in the wallpaper's resource content and, for
 * URLs, expand the path to a full resource URL. The size methods start from the room width and
 * height in HomeConfigManager, halved to a design size. They then combine screen width, converted
 * content width and the factors and caps in HomeWallpaperQuality into decode and process sizes
 * that keep the design aspect ratio, with a 512px floor on the floor step. Results are returned as
 * the two holder classes, Glide RequestOptions or a thumbnail-resize URL.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.business.home.homeplace.HomeConfigManager;
import ai.enjoy.business.home.homeplace.room.RoomType;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.location.WallpaperVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImageUrlUtils;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 墙纸资源路径与尺寸工具类
 *
 * 封装 WallpaperVO 中 ResourceVO.content 的路径解析，
 * 以及首页渲染所需的缓存解码/处理目标尺寸（屏幕宽度 + 房间户型原比例）。
 *
 * 资源类型：
 * - cover
 * - main
 */
public final class WallpaperResourceUtil {

    /** 解码/处理的最小边长 */
    private static final int MIN_WALLPAPER_EDGE_PX = 512;

    /** 资源类型：cover */
    private static final String USE_TYPE_COVER = "cover";

    /** 资源类型：main */
    private static final String USE_TYPE_MAIN = "main";

    /**
     * Static helpers only; no instances.
     */
    private WallpaperResourceUtil() {
    }

    // ===== 资源路径获取（从 WallpaperVO 中提取） =====

    public static String getCoverPath(WallpaperVO wallpaper) {
        // Null when the wallpaper or its resource is null, or when no entry of this type is found.
        return getResourcePath(wallpaper, USE_TYPE_COVER);
    }

    public static String getMainPath(WallpaperVO wallpaper) {
        return getResourcePath(wallpaper, USE_TYPE_MAIN);
    }

    public static String getCoverUrl(WallpaperVO wallpaper) {
        String path = getCoverPath(wallpaper);
        // A missing path stays null rather than being expanded to a URL.
        return path == null ? null : ResourceConfig.getInstance().getFullResourceUrl(path);
    }

    public static String getMainUrl(WallpaperVO wallpaper) {
        String path = getMainPath(wallpaper);
        return path == null ? null : ResourceConfig.getInstance().getFullResourceUrl(path);
    }

    // ===== 首页渲染尺寸 =====

    /**
     * 返回首页墙纸目标设计宽度（dp），为房间宽度的一半。
     *
     * @param roomType 目标房间类型
     * @return 设计宽度（dp，需调用方转 px）；未知返回 0
     */
    public static int getHomeDesignContentWidth(RoomType roomType) {
        int roomPx = HomeConfigManager.getInstance().getRoomWidth(roomType);

        // Non-positive room widths map to 0, which the callers below treat as unknown. Integer
        // halving rounds down: 1501 gives 750.
        return roomPx > 0 ? roomPx / 2 : 0;
    }

    /**
     * 返回首页墙纸目标设计高度（dp），为房间高度的一半。
     *
     * @param roomType 目标房间类型
     * @return 设计高度（dp）；未知返回 0
     */
    public static int getHomeDesignContentHeight(RoomType roomType) {
        int roomPx = HomeConfigManager.getInstance().getRoomHeight(roomType);

        return roomPx > 0 ? roomPx / 2 : 0;
    }

    /**
     * 房间在主界面中的目标内容宽度（px），供缓存解码目标使用。
     */
    public static int getHomeContentWidthPx(Context context, RoomType roomType) {
        int dp = getHomeDesignContentWidth(roomType);
        // A 0 design width passes through as 0 instead of being converted.
        return dp > 0 ? DensityUtil.dpToPx(context, dp) : 0;
    }

    public static int getHomeContentHeightPx(Context context, RoomType roomType) {
        int dp = getHomeDesignContentHeight(roomType);
        return dp > 0 ? DensityUtil.dpToPx(context, dp) : 0;
    }

    /**
     * 结合屏幕宽度与内容区宽度，为本地缓存图解析解码/处理目标尺寸。
     */
    public static HomeWallpaperSizeBundle resolveHomeWallpaperSizes(Context context, RoomType roomType) {
        int designW = getHomeDesignContentWidth(roomType);
        int designH = getHomeDesignContentHeight(roomType);

        // Width and height are each derived twice, once with the decode factors and once with the
        // process factors. Each height follows its width so the design aspect ratio is kept.
        int decodeW = resolveWidthPx(context, roomType, designW,
                HomeWallpaperQuality.decodeScreenWidthFactor,
                HomeWallpaperQuality.decodeContentWidthRatio,
                HomeWallpaperQuality.maxDecodeWidthPx);
        int decodeH = resolveHeightForWidth(designW, designH, decodeW);

        int processW = resolveWidthPx(context, roomType, designW,
                HomeWallpaperQuality.processScreenWidthFactor,
                HomeWallpaperQuality.processContentWidthRatio,
                HomeWallpaperQuality.maxProcessWidthPx);
        int processH = resolveHeightForWidth(designW, designH, processW);

        HomeWallpaperQuality.logResolvedSizes(roomType.name(),
                decodeW, decodeH, processW, processH);

        return new HomeWallpaperSizeBundle(decodeW, decodeH, processW, processH);
    }

    public static HomeWallpaperProcessParams resolveHomeWallpaperProcessParams(
            Context context, RoomType roomType) {
        // With no usable room type, sizing is skipped and a square at the reference height is
        // returned. The margin is the reference margin, matching scaleHomeProcessMarginPx at ratio
        // 1.
        if (roomType == null || roomType == RoomType.ERROR_NULL) {
            int fallback = 2827;
            int fallbackMargin = 156;
            return new HomeWallpaperProcessParams(fallback, fallback, fallbackMargin);
        }
        HomeWallpaperSizeBundle sizes = resolveHomeWallpaperSizes(context, roomType);
        // The margin is scaled from the process height, so it keeps the same proportion of the
        // canvas as 156px does at 2827px.
        int marginPx = scaleHomeProcessMarginPx(sizes.processHeightPx);
        return new HomeWallpaperProcessParams(sizes.processWidthPx, sizes.processHeightPx, marginPx);
    }

    public static int resolveHomeWallpaperDecodeWidthPx(Context context, RoomType roomType) {
        // Each call recomputes and logs the whole bundle; reading both width and height this way
        // resolves it twice.
        return resolveHomeWallpaperSizes(context, roomType).decodeWidthPx;
    }

    public static int resolveHomeWallpaperDecodeHeightPx(Context context, RoomType roomType) {
        return resolveHomeWallpaperSizes(context, roomType).decodeHeightPx;
    }

    public static RequestOptions homeWallpaperGlideOptions(int decodeW, int decodeH) {
        // Decodes in full 32-bit colour without Glide transformations. Override is set only when
        // both sizes are positive; otherwise Glide keeps its default sizing.
        RequestOptions options = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .dontTransform();
        if (decodeW > 0 && decodeH > 0) {
            options = options.override(decodeW, decodeH);
        }
        return options;
    }

    public static String buildHomeWallpaperLoadUrl(Context context, String contentFilePath,
                                                   RoomType roomType) {
        if (TextUtils.isEmpty(contentFilePath)) {
            return null;
        }
        String url = ResourceConfig.getInstance().getFullResourceUrl(contentFilePath);
        // Returns the plain full URL when there is no usable room or the CDN resize switch is off.
        if (roomType == null || roomType == RoomType.ERROR_NULL || !HomeWallpaperQuality.useCdnThumbResize) {
            return url;
        }
        HomeWallpaperSizeBundle sizes = resolveHomeWallpaperSizes(context, roomType);
        return ImageUrlUtils.thumbUrlResize(url, sizes.decodeWidthPx, sizes.decodeHeightPx);
    }

    /**
     * Gives 1080 when the design width is unknown. Otherwise it takes the largest of 512, the
     * scaled screen width and the scaled content width, clamps that to designW, then to the hard
     * cap when positive. Example: designW 750, screen 1080 at factor 1, content at ratio 1 of 2063
     * gives raw 2063 and result 750. The result falls below 512 when designW does.
     */
    private static int resolveWidthPx(Context context, RoomType roomType, int designW,
                                      float screenFactor, float contentRatio, int hardCapPx) {
        if (designW <= 0) {
            return 1080;
        }
        int screenPx = Math.round(context.getResources().getDisplayMetrics().widthPixels * screenFactor);
        int contentPx = getHomeContentWidthPx(context, roomType);
        int contentTarget = contentPx > 0 ? Math.round(contentPx * contentRatio) : 0;
        int raw = Math.max(MIN_WALLPAPER_EDGE_PX, Math.max(screenPx, contentTarget));
        int width = Math.min(designW, raw);
        return hardCapPx > 0 ? Math.min(hardCapPx, width) : width;
    }

    /**
     * Scales the design height by widthPx/designW. Example: design 750x1200 at width 600 gives
     * scale 0.8 and height 960. With unknown design sizes, the height is the width, at least 512.
     */
    private static int resolveHeightForWidth(int designW, int designH, int widthPx) {
        if (designW <= 0 || designH <= 0) {
            return Math.max(MIN_WALLPAPER_EDGE_PX, widthPx);
        }
        float scale = (float) widthPx / designW;
        return Math.max(MIN_WALLPAPER_EDGE_PX, Math.round(designH * scale));
    }

    /**
     * 将首页内容边距从参考高度 2827px 下的 156px
     * 缩放到当前 {@code processHeightPx}。
     *
     * @param processHeightPx 处理用输出画布高度
     * @return 边距像素（至少 1）；高度无效时返回 156
     */
    public static int scaleHomeProcessMarginPx(int processHeightPx) {
        // A non-positive height returns the reference margin unchanged.
        if (processHeightPx <= 0) {
            return 156;
        }
        // Example: 1413 / 2827 ≈ 0.4998, times 156 ≈ 77.97, rounded to 78. The floor of 1 keeps
        // very small heights from producing 0.
        float ratio = processHeightPx / 2827.0F;
        return Math.max(1, Math.round(ratio * 156.0F));
    }

    /** 首页墙纸缓存解码/处理目标像素尺寸 */
    public static final class HomeWallpaperSizeBundle {
        /**
         * Decode sizes feed the Glide override and CDN resize; process sizes feed
         * HomeWallpaperProcessParams.
         */
        public final int decodeWidthPx;
        public final int decodeHeightPx;
        public final int processWidthPx;
        public final int processHeightPx;

        public HomeWallpaperSizeBundle(int decodeWidthPx, int decodeHeightPx,
                                       int processWidthPx, int processHeightPx) {
            this.decodeWidthPx = decodeWidthPx;
            this.decodeHeightPx = decodeHeightPx;
            this.processWidthPx = processWidthPx;
            this.processHeightPx = processHeightPx;
        }
    }

    /** 首页墙纸处理参数 */
    public static final class HomeWallpaperProcessParams {
        public final int targetWidthPx;
        public final int targetHeightPx;
        /** 首页原图内容边距（px），已按 {@code targetHeightPx} 相对参考高度缩放 */
        public final int marginPx;

        public HomeWallpaperProcessParams(int targetWidthPx, int targetHeightPx, int marginPx) {
            this.targetWidthPx = targetWidthPx;
            this.targetHeightPx = targetHeightPx;
            this.marginPx = marginPx;
        }
    }

    /**
     * 根据资源类型获取适配的资源
     *
     * @param wallpaper WallpaperVO 对象
     * @param useType   期望的资源类型（cover/main）
     * @return 资源文件路径，未找到返回 null
     */
    private static String getResourcePath(WallpaperVO wallpaper, String useType) {
        // Null wallpaper or resource yields null before ResourceConfig is consulted.
        if (wallpaper == null || wallpaper.getResource() == null) {
            return null;
        }
        List<ResourceContentOptimizeDTO> content = wallpaper.getResource().getContent();
        ResourceContentOptimizeDTO res =
                ResourceConfig.getInstance().getSuitableResource(content, useType);
        return res != null ? res.getFilePath() : null;
    }
}
