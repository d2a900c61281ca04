/*
 * Download and playback states for an audio message, plus a mapping from the downloader's
 * DownloadStatus. PLAYING has no DownloadStatus counterpart and is never returned by the mapping.
 */
package ai.enjoy.business.chat.vo;

import ai.enjoy.mgr.downloader.DownloadStatus;

/**
 * 音频消息专用状态
 */
public enum AudioMessageStatus {
    IDLE,           // 默认状态，未开始下载
    DOWNLOADING,    // 下载中
    DOWNLOAD_FAILED,// 下载失败
    DOWNLOAD_SUCCESS,// 下载完成
    PLAYING;        // 播放中

    /**
     * 将 DownloadStatus 转换为 AudioMessageStatus
     */
    public AudioMessageStatus fromDownloadStatus(DownloadStatus downloadStatus) {
        switch (downloadStatus) {
            case IDLE:
                return IDLE;
            case DOWNLOADING:
                return DOWNLOADING;
            case FAILED:
                return DOWNLOAD_FAILED;
            case SUCCESS:
                return DOWNLOAD_SUCCESS;
            default:
                return IDLE;
        }
    }
}
