package ai.enjoy.business.chat.vo;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * 图片消息类
 */
public class ImageMessage extends ChatMessage {

    private String imageUrl;         // 图片地址
    private String thumbnailUrl;     // 缩略图地址
    private String cacheKey;         // 图片的存储路径，作为缓存键

    public ImageMessage() {
        super();
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.IMAGE;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * The image's url for Glide, cached under the message's cache key (the stored file path) when
     * there is one, so the same image behind a changed url is not fetched again.
     */
    public static class MessageImageGlideUrlWithId extends GlideUrl {

        private final String cacheId;

        public MessageImageGlideUrlWithId(String url, String cacheId) {
            super(url);
            this.cacheId = cacheId;
        }

        @Override
        public String getCacheKey() {
            return cacheId != null && !cacheId.isEmpty() ? cacheId : super.getCacheKey();
        }
    }
}
