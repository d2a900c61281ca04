package ai.enjoy.net.api.upload;

/**
 * An uploaded voice message and its transcript.
 */
public class AudioSTTModel {
    private String filePath;
    private String content;
    private Integer duration;

    public String getFilePath() {
        return filePath;
    }

    public String getContent() {
        return content;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
