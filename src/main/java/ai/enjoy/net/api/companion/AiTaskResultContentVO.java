/*
 * Result payload of a task: an ai log id plus three file infos for avatar, body and photos, each
 * read and written through plain accessors.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.FileInfoVO;

/**
 * 特定任务返回数据的格式
 */
public class AiTaskResultContentVO {
    private Long aiLogId;
    private FileInfoVO avatar;
    private FileInfoVO body;
    /**
     * photos is a single FileInfoVO, not a list.
     */
    private FileInfoVO photos;

    public Long getAiLogId() {
        return aiLogId;
    }

    public void setAiLogId(Long aiLogId) {
        this.aiLogId = aiLogId;
    }

    public FileInfoVO getBody() {
        return body;
    }

    public void setBody(FileInfoVO body) {
        this.body = body;
    }

    public FileInfoVO getAvatar() {
        return avatar;
    }

    public void setAvatar(FileInfoVO avatar) {
        this.avatar = avatar;
    }

    public FileInfoVO getPhotos() {
        return photos;
    }

    public void setPhotos(FileInfoVO photos) {
        this.photos = photos;
    }
}
