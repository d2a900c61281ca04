package ai.enjoy.net.api.companion;

/**
 * Asks the backend to check an uploaded photo for a face.
 */
public class ImageFaceDetectReqVO {
    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
