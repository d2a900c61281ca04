/*
 * Audio chat message holding text, an audio URL, a duration, a cache key, and a download and
 * playback status that starts at IDLE. The no-argument constructor leaves all of these at their
 * defaults; the full constructor also fills the base identity fields. The has methods treat null
 * and empty strings the same way.
 */
package ai.enjoy.business.chat.vo;

/**
 * 音频消息类
 */
public class AudioMessage extends ChatMessage {

    private String content;          // 消息文本内容
    private String audioUrl;         // 音频地址
    private int audioDuration = 0;        // 音频时长
    private String cacheKey;
    private AudioMessageStatus status = AudioMessageStatus.IDLE;

    public AudioMessage() {
        super();
    }

    /**
     * Sets the text, URL and duration only; cacheKey stays null and status stays IDLE.
     */
    public AudioMessage(String id,
                        int contentIndex,
                        String conversationId,
                        String senderId,
                        String senderName,
                        MessageDirection direction,
                        String content,
                        String audioUrl,
                        int audioDuration) {
        super(id, contentIndex, conversationId, senderId, senderName, direction);
        this.content = content;
        this.audioUrl = audioUrl;
        this.audioDuration = audioDuration;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.AUDIO;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public AudioMessageStatus getStatus() {
        return status;
    }

    public void setStatus(AudioMessageStatus status) {
        this.status = status;
    }

    /**
     * False for both null and "", so an empty URL counts as no audio.
     */
    public boolean hasAudioUrl() {
        return audioUrl != null && !audioUrl.isEmpty();
    }

    public boolean hasCacheKey() {
        return cacheKey != null && !cacheKey.isEmpty();
    }
}
