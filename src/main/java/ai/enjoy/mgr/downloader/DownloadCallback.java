package ai.enjoy.mgr.downloader;

/**
 * 下载回调接口
 * <p>
 * 用于处理下载过程中的成功、失败和进度更新
 */
public interface DownloadCallback {
    /**
     * 下载成功
     *
     * @param filePath 文件路径
     */
    void onSuccess(String filePath);

    /**
     * 下载失败
     *
     * @param error 错误信息
     */
    void onError(String error);

    /**
     * 下载进度更新
     *
     * @param progress        进度值
     * @param totalBytesRead  已读取的总字节数
     * @param contentLength   文件总长度（字节）
     */
    void onProgress(double progress, long totalBytesRead, long contentLength);
}
