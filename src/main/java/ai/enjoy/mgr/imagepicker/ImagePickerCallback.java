package ai.enjoy.mgr.imagepicker;

/**
 * 图片选择和上传回调接口
 */
public interface ImagePickerCallback {
    /**
     * 上传开始
     * @param cacheKey 缓存键
     */
    void onStart(String cacheKey);
    
    /**
     * 上传成功
     * @param cacheKey 缓存键
     * @param imageUrl 图片URL
     */
    void onUploadSuccess(String cacheKey, String imageUrl);
    
    /**
     * 上传失败
     * @param code 错误码
     * @param message 错误信息
     */
    void onUploadError(int code, String message);

    /**
     * 上传进度
     * @param percent 进度
     */
    void onUploadProgress(double percent);
    
    /**
     * 用户取消选择
     */
    void onCancelled();
}
