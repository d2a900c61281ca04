/*
 * One preloaded content entry: a content type, a list of files to cache and a list of strings.
 */
package ai.enjoy.net.api.resource;

import ai.enjoy.net.api.common.ResourceContentTypeEnum;

import java.io.Serializable;
import java.util.List;

public class ResourcePreloadContentVO implements Serializable {

    private ResourceContentTypeEnum contentType;

    /**
     * Each element pairs a cache name with a file path, as defined by ResourcePreloadFileVO.
     */
    private List<ResourcePreloadFileVO> fileUrlList;

    /**
     * Raw string entries, kept apart from the file list. The class does not relate them to
     * contentType.
     */
    private List<String> content;

    public ResourceContentTypeEnum getContentType() {
        return contentType;
    }

    public void setContentType(ResourceContentTypeEnum contentType) {
        this.contentType = contentType;
    }

    public List<ResourcePreloadFileVO> getFileUrlList() {
        return fileUrlList;
    }

    public void setFileUrlList(List<ResourcePreloadFileVO> fileUrlList) {
        this.fileUrlList = fileUrlList;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }
}
