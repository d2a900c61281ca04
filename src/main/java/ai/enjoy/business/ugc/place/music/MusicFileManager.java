/*
 * Keeps background-music downloads under one size-capped file type in the shared file cache, and
 * turns resource keys into download URLs. The lazily created singleton registers that type with
 * its size limit when constructed, so every lookup and download after getInstance uses the same
 * registration. getOrDownload checks the cache by URL first and passes to the download manager
 * only on a miss, reporting either result through the same callback.
 */
package ai.enjoy.business.ugc.place.music;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.mgr.downloader.DownloadCallback;
import ai.enjoy.mgr.downloader.DownloadManager;
import ai.enjoy.mgr.filecache.FileCacheManager;
import ai.enjoy.mgr.filecache.FileTypeConfig;

import android.content.Context;

public class MusicFileManager {

    private static final String TAG = "MusicFileManager";

    public static final String FILE_TYPE_BGM = "bgm_download";

    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes held for this file type.
     */
    private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;

    private final FileCacheManager fileCacheManager;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile MusicFileManager sInstance;

    public static MusicFileManager getInstance() {
        if (sInstance == null) {
            synchronized (MusicFileManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicFileManager(EnjoyApplication.getAppInstance());
                }
            }
        }
        return sInstance;
    }

    private MusicFileManager(Context context) {
        this.fileCacheManager = FileCacheManager.getInstance(context);
        this.fileCacheManager.registerFileType(FILE_TYPE_BGM, FileTypeConfig.createSizeBased(MAX_CACHE_SIZE));
    }

    /**
     * Null or empty keys give null, full http or https URLs come back unchanged, and anything else
     * is treated as a path under the fixed media host.
     */
    public static String buildDownloadUrl(String resourceKey) {
        if (resourceKey == null || resourceKey.isEmpty()) {
            return null;
        }
        if (resourceKey.startsWith("http://") || resourceKey.startsWith("https://")) {
            return resourceKey;
        }
        return "https://static.media-host.example/" + resourceKey;
    }

    public String getCachedFilePath(String downloadUrl) {
        if (downloadUrl == null) {
            return null;
        }
        return fileCacheManager.getFilePath(FILE_TYPE_BGM, downloadUrl);
    }

    public boolean isCached(String downloadUrl) {
        return getCachedFilePath(downloadUrl) != null;
    }

    public void downloadAndCache(String downloadUrl, String fileName, DownloadCallback callback) {
        DownloadManager.getInstance().download(downloadUrl, fileName, FILE_TYPE_BGM, callback);
    }

    public void getOrDownload(String downloadUrl, String fileName, DownloadCallback callback) {
        String cachedPath = getCachedFilePath(downloadUrl);
        if (cachedPath != null) {
            // A cache hit reports success synchronously on the caller's thread, before this method
            // returns.
            if (callback != null) {
                callback.onSuccess(cachedPath);
            }
            return;
        }
        downloadAndCache(downloadUrl, fileName, callback);
    }

    public void clearCache() {
        fileCacheManager.clearCache(FILE_TYPE_BGM);
    }
}
