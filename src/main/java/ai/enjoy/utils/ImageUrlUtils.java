package ai.enjoy.utils;

import android.net.Uri;
import android.text.TextUtils;

public class ImageUrlUtils {

    public enum ThumbnailSize {
        SMALL(100, 100),
        MEDIUM(300, 300),
        LARGE(600, 600),
        GRID_ITEM(300, 400); // 网格项为竖向

        final int width;
        final int height;

        ThumbnailSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 生成用于View的缩略图。
     * ⚠️ 必须传入View最终显示的“期望尺寸”。
     * 将请求尺寸加倍以获取高清图。
     * @param baseUrl 原始图片URL
     * @param desiredWidthPx View的期望显示宽度 (px)
     * @return 高清缩略图URL
     */
    public static String thumbUrlForView(String baseUrl, int desiredWidthPx) {
        int factor = 2;
        // Requests twice the display width, e.g. 180 px becomes w=360. Only width is sent, so
        // height follows the image ratio.
        int requestWidth = desiredWidthPx * factor;
        return thumbUrlAutoHeight(baseUrl, requestWidth);
    }

    /**
     * 生成一个基于预设尺寸（小，中，大）的缩略图。
     * @param baseUrl 原始图片URL
     * @param size    预设的尺寸枚举
     * @return 缩略图URL
     */
    public static String thumbUrlWithSize(String baseUrl, ThumbnailSize size) {
        return thumbUrlResize(baseUrl, size.width, size.height);
    }

    /**
     * [底层实现] 自动计算高度，保持原始宽高比。
     * @param baseUrl         必须是原始图片的URL
     * @param targetWidthPx   期望宽度
     */
    public static String thumbUrlAutoHeight(String baseUrl, int targetWidthPx) {
        return insertThumbnailComponent(baseUrl, targetWidthPx, null, null);
    }

    /**
     * [底层实现] 自动计算宽度，保持原始宽高比。
     * @param baseUrl          必须是原始图片的URL
     * @param targetHeightPx   期望高度
     */
    public static String thumbUrlAutoWidth(String baseUrl, int targetHeightPx) {
        return insertThumbnailComponent(baseUrl, null, targetHeightPx, null);
    }

    /**
     * [底层实现] 强制精确裁切（action=tc）。
     * @param baseUrl          必须是原始图片的URL
     * @param targetWidthPx    期望宽度
     * @param targetHeightPx   期望高度
     */
    public static String thumbUrlCropTop(String baseUrl, int targetWidthPx, int targetHeightPx) {
        return insertThumbnailComponent(baseUrl, targetWidthPx, targetHeightPx, "tc");
    }

    /**
     * [底层实现] 纯粹缩放尺寸（不裁切）。
     * @param baseUrl          必须是原始图片的URL
     * @param targetWidthPx    期望宽度
     * @param targetHeightPx   期望高度
     */
    public static String thumbUrlResize(String baseUrl, int targetWidthPx, int targetHeightPx) {
        return insertThumbnailComponent(baseUrl, targetWidthPx, targetHeightPx, "max");
    }

    /**
     * [核心实现] 通过URL操作动态插入缩略图处理组件：路径前加 "/resize"，并追加 w/h/action 查询参数。
     *
     * @param baseUrl 原始图片URL
     * @param width   期望宽度
     * @param height  期望高度
     * @param action  处理动作 ("tc", "max", etc.)
     * @return 新的图片URL，失败时返回原始URL
     */
    private static String insertThumbnailComponent(String baseUrl, Integer width, Integer height, String action) {
        // 1. 安全校验
        if (TextUtils.isEmpty(baseUrl)) {
            return baseUrl; // 如果URL为空，直接返回
        }

        try {
            // 2. 使用 Uri 对象进行安全的URL操作
            Uri originalUri = Uri.parse(baseUrl);

            // 确保是网络URL
            if (TextUtils.isEmpty(originalUri.getHost())) {
                // URLs without a host, such as relative paths or local files, are returned
                // unchanged.
                return baseUrl;
            }

            // 3. 获取原始路径部分，例如 "/enjoy/venue-image-xxx.jpg"
            String originalPath = originalUri.getPath();
            // A null path yields just "/resize".
            if (originalPath == null) originalPath = "";

            // 4. 构建新的路径：在原路径前加 "/resize"
            String newPath = "/resize" + originalPath;

            // 5. 重新构建整个URL
            Uri.Builder newUriBuilder = originalUri.buildUpon();

            // 设置新的路径
            newUriBuilder.path(newPath);

            // 6. 追加查询参数（处理函数的参数）
            if (width != null && width > 0) {
                // Null or non-positive sizes are left out rather than sent as 0. Existing query
                // parameters are kept, and these follow them.
                newUriBuilder.appendQueryParameter("w", String.valueOf(width));
            }
            if (height != null && height > 0) {
                newUriBuilder.appendQueryParameter("h", String.valueOf(height));
            }
            if (!TextUtils.isEmpty(action)) {
                newUriBuilder.appendQueryParameter("action", action);
            }

            // 7. 返回构建好的新URL字符串
            return newUriBuilder.build().toString();

        } catch (Exception e) {
            e.printStackTrace();
            // 异常处理：如果处理失败，返回原始URL
            return baseUrl;
        }
    }
}
