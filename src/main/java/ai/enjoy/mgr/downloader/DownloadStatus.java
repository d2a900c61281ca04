package ai.enjoy.mgr.downloader;

/**
 * 下载状态枚举
 */
public enum DownloadStatus {
    /**
     * 未开始
     */
    IDLE,

    /**
     * 下载中
     */
    DOWNLOADING,

    /**
     * 下载成功
     */
    SUCCESS,

    /**
     * 下载失败
     */
    FAILED,

    /**
     * 已取消
     */
    CANCELLED
}
