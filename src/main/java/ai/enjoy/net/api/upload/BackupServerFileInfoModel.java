package ai.enjoy.net.api.upload;

/**
 * A file stored through the backend.
 */
public class BackupServerFileInfoModel {
    private String filePath;
    private String fileUrl;

    public String getFilePath() {
        return filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
