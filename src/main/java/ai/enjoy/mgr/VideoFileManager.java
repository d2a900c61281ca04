/*
 * Maps video keys to files in the shared file cache under one registered file type. The
 * singleton's constructor registers the "video_download" type with a 50 MB size-based limit before
 * any lookup, so every path query goes through the cache manager. A lookup returns a local path,
 * or null when the cache has no such file; callers can pass either the stored file name or a raw
 * key that is first mapped to a generated name.
 */
package ai.enjoy.mgr;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.mgr.filecache.FileCacheManager;
import ai.enjoy.mgr.filecache.FileTypeConfig;

import android.content.Context;

/**
 * 视频文件管理器（业务层封装）
 * 使用文件缓存基础组件
 */
public class VideoFileManager {
    
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static final long MAX_DOWNLOAD_SIZE = 50L * 1024 * 1024;

    private Context context;
    private FileCacheManager fileCacheManager;

    public static final String FILE_TYPE_DOWNLOAD = "video_download";

    private VideoFileManager() {
        this.context = EnjoyApplication.getAppInstance().getApplicationContext();
        this.fileCacheManager = FileCacheManager.getInstance(context);

        initFileTypes();
    }

    private static class Holder {
        private static final VideoFileManager INSTANCE = new VideoFileManager();
    }

    public static VideoFileManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化文件类型配置
     */
    private void initFileTypes() {
        // Downloaded 视频：按大小限制 50MB
        FileTypeConfig downloadConfig = FileTypeConfig.createSizeBased(MAX_DOWNLOAD_SIZE);
        fileCacheManager.registerFileType(FILE_TYPE_DOWNLOAD, downloadConfig);
    }

    /**
     * 获取已下载的视频文件路径
     * 如果文件存在，返回本地文件路径；如果文件不存在，返回null
     * 
     * @param uuid 视频的UUID（用作文件key）
     * @return 本地文件路径，如果文件不存在则返回null
     */
    public String getDownloadedVideoPath(String uuid) {
        return getDownloadedVideoPath(uuid, true);
    }

    /**
     * When fileName is false the argument is a raw key and is first mapped through
     * generateFileName, e.g. "abc" becomes "video_" + |"abc".hashCode()| + ".mp4".
     */
    public String getDownloadedVideoPath(String uuid, boolean fileName) {
        if(!fileName) {
            uuid = generateFileName(uuid);
        }

        return fileCacheManager.getFilePath(FILE_TYPE_DOWNLOAD, uuid);
    }

    /**
     * 判断已下载的视频文件是否存在
     * @param uuid 视频的UUID（用作文件key）
     * 
     * @return true:文件存在, false:文件不存在
     */
    public boolean isDownloadedVideoFileExist(String uuid){
        // Existence is inferred from a non-null path; the key is used as given, without
        // generateFileName.
        String filePath = fileCacheManager.getFilePath(FILE_TYPE_DOWNLOAD, uuid);
        return filePath != null;
    }

    /**
     * 根据视频key生成文件名
     * 简单实现：使用视频key的hashCode生成文件名
     * 
     * @param videoKey 视频标识（可以是uuid或url）
     * @return 文件名
     */
    public String generateFileName(String videoKey) {
        // 简单实现：使用hashCode生成文件名
        return "video_" + Math.abs(videoKey.hashCode()) + ".mp4";
    }
}
