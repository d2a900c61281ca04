package ai.enjoy.net.api.upload;

/**
 * Where to PUT a file, and where it can be read afterwards.
 */
public class PresignedURLsResponse {
    private String uploadURL;
    private String downloadURL;

    public String getUploadURL() {
        return uploadURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
