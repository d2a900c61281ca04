package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

/**
 * One resource of an interactivity in a push: which kind it is and its file.
 */
public class ResourceModel {

    @SerializedName("userType")
    private ResourceModelUserType userType;

    @SerializedName("filePath")
    private String filePath;
}
