/*
 * Pairs a cache name with a file path for one preloaded file, using plain getters and setters with
 * no checks.
 */
package ai.enjoy.net.api.resource;

import java.io.Serializable;

public class ResourcePreloadFileVO implements Serializable {

    private String cacheName;

    private String filePath;

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
