/*
 * Request body, serialized by Gson, that names a file key and its content type when asking the
 * server for upload links.
 */
package ai.enjoy.net.api.upload;

import com.google.gson.annotations.SerializedName;

public class PresignedURLsRequest {
    /**
     * Gson reads and writes this field under the JSON key fileName, so the Java name can change
     * without changing what is sent.
     */
    @SerializedName("fileName")
    String remoteFileKey;
    String contentType;

    public PresignedURLsRequest(String remoteFileKey, String contentType) {
        this.remoteFileKey = remoteFileKey;
        this.contentType = contentType;
    }

    public String getRemoteFileKey() {
        return remoteFileKey;
    }

    public void setRemoteFileKey(String remoteFileKey) {
        this.remoteFileKey = remoteFileKey;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
