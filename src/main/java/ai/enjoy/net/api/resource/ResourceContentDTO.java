package ai.enjoy.net.api.resource;

import java.io.Serializable;

/**
 * One file of a resource and what it is used for (main, main_bg ...).
 */
public class ResourceContentDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String useType;
    private String filePath;
    private String fileUrl;

    public String getUseType() {
        return useType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
