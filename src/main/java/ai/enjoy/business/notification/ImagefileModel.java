package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

/**
 * The new image file of an image notification.
 */
public class ImagefileModel {

    @SerializedName("fileUrl")
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
