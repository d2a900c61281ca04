package ai.enjoy.net.api.common;

import java.io.Serializable;

/**
 * A stored file: its name, its path in storage and its full URL.
 */
public class FileInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String filePath;
    private String fileUrl;

    public FileInfoVO() {
    }

    public FileInfoVO(String fileName, String fileUrl) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
