package ai.enjoy.net.api.user;

/**
 * Text the backend writes about a picture in the tutorial.
 */
public class VisionGuidanceResDTO {
    private String content;

    public String getContent() {
        return content;
    }
}
