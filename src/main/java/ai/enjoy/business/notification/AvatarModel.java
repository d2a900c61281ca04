package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

/**
 * An image resource in a push: its URL, or its path when no URL is sent.
 */
public class AvatarModel {

    @SerializedName("fileUrl")
    private String fileUrl;

    @SerializedName("filePath")
    private String filePath;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }
}
