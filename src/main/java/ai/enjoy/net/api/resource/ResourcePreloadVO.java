package ai.enjoy.net.api.resource;

import java.util.List;

/**
 * Files to preload, and the version they belong to.
 */
public class ResourcePreloadVO {
    private Integer currentVersion;
    private List<ResourcePreloadContentVO> contentList;

    public Integer getCurrentVersion() {
        return currentVersion;
    }

    public List<ResourcePreloadContentVO> getContentList() {
        return contentList;
    }
}
