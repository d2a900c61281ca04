/*
 * Fetches the server's preload resource list and caches what it names. Video files are downloaded
 * into the video cache when on Wi-Fi, and text content becomes a deduplicated keyword list that is
 * also persisted. The server version from a response is stored only after every required video has
 * been attempted, and the stored version is sent with the next preloadResource request.
 * fetchSpecifyVideo downloads one named video on demand with its own callback, and
 * preloadLocationResources warms Glide's disk cache with location decoration images. A separate
 * persisted flag records whether preloading has been completed, and all state lives in this lazily
 * created singleton.
 */
package ai.enjoy.mgr;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.mgr.downloader.DownloadCallback;
import ai.enjoy.mgr.downloader.DownloadManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.ResourceContentTypeEnum;
import ai.enjoy.net.api.location.DecorateItemVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.LocationInfoVO;
import ai.enjoy.net.api.resource.ResourceApiService;
import ai.enjoy.net.api.resource.ResourcePreloadContentVO;
import ai.enjoy.net.api.resource.ResourcePreloadFileVO;
import ai.enjoy.net.api.resource.ResourcePreloadVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonSPUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class PreloadResourceManager {

    /**
     * The holder class defers creation until the first getInstance call, and class initialization
     * guarantees a single instance.
     */
    public static PreloadResourceManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    private static class SingletonLoader {
        private static final PreloadResourceManager INSTANCE = new PreloadResourceManager();
    }

    private static final String TAG = "PreloadResourceManager";

    private static final String KEY_RESOURCE_VERSION = "resource_preload_version";
    private boolean isResourceCompleted = false;
    /**
     * Set by the first preloadResource call and never cleared here, so later calls return without
     * a request.
     */
    private boolean hasFetched = false;

    private boolean needLoadImage = false;
    private boolean imageLoadSuccess = false;

    private boolean needLoadVideo = false;
    private boolean videoLoadSuccess = false;
    /**
     * Server version from the latest non-empty response; checkSaveVersion writes it to
     * preferences.
     */
    private Integer resourceVersion;
    /**
     * totalVideoCount is the size of the current batch. successVideoCount counts every finished
     * attempt in it, including cached, skipped and failed files.
     */
    private int totalVideoCount = 0;
    private int successVideoCount = 0;

    public static final String KEY_PRELOAD_COMPLETED = "preload_completed";

    /**
     * Re-reads the persisted flag on every call and refreshes the cached field. The result stays
     * true until completePreload has stored the flag.
     */
    public boolean isPreloadNeeded() {
        isResourceCompleted = CommonSPUtil.getBoolean(
                EnjoyApplication.getAppInstance(),
                KEY_PRELOAD_COMPLETED,
                false
        );
        return !isResourceCompleted;
    }

    public void completePreload() {
        CommonSPUtil.put(
                EnjoyApplication.getAppInstance(),
                KEY_PRELOAD_COMPLETED,
                true
        );
        isResourceCompleted = true;
    }

    /**
     * Always requests with version 0 rather than the saved version, then looks for a video whose
     * cache name equals cacheName. Request errors reach callback through onError, and results go
     * through handleSpecifyVideo.
     */
    public void fetchSpecifyVideo(String cacheName, DataCallback<Boolean> callback) {
        XLog.tag(TAG).d("fetchSpecifyVideo: cacheName=%s", cacheName);
        DataCallback<ResourcePreloadVO> apiCallback = new DataCallback<ResourcePreloadVO>() {
            @Override
            public void onSuccess(ResourcePreloadVO data) {
                handleSpecifyVideo(cacheName, data, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        };
        RetrofitAPIManager.getInstance()
                .provideClientApi(ResourceApiService.class)
                .preload(0)
                .enqueue(new CommonCallback<BaseResponse<ResourcePreloadVO>, ResourcePreloadVO>(apiCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<ResourcePreloadVO>> call, Response<BaseResponse<ResourcePreloadVO>> response, ResourcePreloadVO data) {
                        apiCallback.onSuccess(data);
                    }
                });
    }

    /**
     * A saved version of 0 means none was stored and is sent as null; a stored 5 is sent as 5.
     * Because of hasFetched this runs at most once per instance, even if the request fails.
     */
    public void preloadResource() {
        if (hasFetched) {
            return;
        }
        hasFetched = true;
        int savedVersion = CommonSPUtil.getInt(
                EnjoyApplication.getAppInstance(),
                KEY_RESOURCE_VERSION,
                0
        );
        Integer resourceVersion = savedVersion != 0 ? savedVersion : null;
        RetrofitAPIManager.getInstance()
                .provideClientApi(ResourceApiService.class)
                .preload(resourceVersion)
                .enqueue(new CommonCallback<BaseResponse<ResourcePreloadVO>, ResourcePreloadVO>(null) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<ResourcePreloadVO>> call, Response<BaseResponse<ResourcePreloadVO>> response, ResourcePreloadVO data) {
                        handleResource(data);
                    }
                });
    }

    /**
     * An empty or missing content list returns before resourceVersion is updated, so no version is
     * saved. Video content sets needLoadVideo even off Wi-Fi, which stops checkSaveVersion from
     * storing the new version until a later Wi-Fi run handles the videos. Text is handled on any
     * network. The final checkSaveVersion stores the version at once when no video was required,
     * or when every video finished synchronously from the cache.
     */
    private void handleResource(ResourcePreloadVO data) {
        List<ResourcePreloadContentVO> contentList = data.getContentList();
        if (contentList == null || contentList.isEmpty()) {
            return;
        }
        resourceVersion = data.getCurrentVersion();
        for (ResourcePreloadContentVO content : contentList) {
            if (content.getContentType() == null) continue;
            ResourceContentTypeEnum type = content.getContentType();
            switch (type) {
                case image:
                    if(isWifiConnected()){
                        handleImageList(content);
                    }
                    break;
                case video:
                    needLoadVideo = true;
                    if(isWifiConnected()){
                        handleVideoList(content);
                    }
                    break;
                case text:
                    handleTextList(content);
                    break;
            }
        }
        checkSaveVersion();
    }

    /**
     * Error codes are -2 for an empty cacheName, -1 for an empty content list, and -3 for a
     * download failure. Only the first file with a matching cache name is downloaded, and the
     * method returns once that download starts. Passing isPreload false keeps this download out of
     * the batch counters.
     */
    private void handleSpecifyVideo(String cacheName, ResourcePreloadVO data, DataCallback<Boolean> callback) {
        if (TextUtils.isEmpty(cacheName)) {
            if (callback != null) {
                callback.onError(-2, "cacheName is empty");
            }
            return;
        }

        List<ResourcePreloadContentVO> contentList = data.getContentList();
        if (contentList == null || contentList.isEmpty()) {
            if (callback != null) {
                callback.onError(-1, "contentList is empty");
            }
            return;
        }

        for (ResourcePreloadContentVO content : contentList) {
            if (!ResourceContentTypeEnum.video.equals(content.getContentType())) {
                continue;
            }
            List<ResourcePreloadFileVO> fileUrlList = content.getFileUrlList();
            if (fileUrlList == null || fileUrlList.isEmpty()) {
                continue;
            }
            for (ResourcePreloadFileVO fileVO : fileUrlList) {
                if (!cacheName.equals(fileVO.getCacheName())) {
                    continue;
                }
                downloadVideoResource(fileVO, false, new DownloadCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (callback != null) {
                            callback.onError(-3, error);
                        }
                    }

                    @Override
                    public void onProgress(double progress, long downloaded, long total) {
                    }
                });
                return;
            }
        }
    }

    /**
     * Starts a new batch: the counters reset, and each file counts through onVideoDownloadFinish
     * when its attempt ends. An empty file list returns before the reset, leaving videoLoadSuccess
     * as it was.
     */
    private void handleVideoList(ResourcePreloadContentVO data) {
        List<ResourcePreloadFileVO> fileUrlList = data.getFileUrlList();
        if (fileUrlList == null || fileUrlList.isEmpty()) {
            return;
        }

        needLoadVideo = true;
        videoLoadSuccess = false;
        totalVideoCount = fileUrlList.size();
        successVideoCount = 0;

        for (ResourcePreloadFileVO resourcePreloadFileVO : fileUrlList) {
            downloadVideoResource(resourcePreloadFileVO, true, null);
        }
    }

    /**
     * Each branch reports once: for a missing path or cache name, an empty full URL, a download
     * result, or an already cached file. Batch downloads count each outcome through
     * onVideoDownloadFinish. On-demand downloads send it to callback, and a cached file comes back
     * as its local path without network access.
     */
    private void downloadVideoResource(
            ResourcePreloadFileVO fileVO,
            boolean isPreload,
            DownloadCallback callback
    ) {
        String filePath = fileVO.getFilePath();
        String cacheName = fileVO.getCacheName();

        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(cacheName)) {
            if (isPreload) {
                onVideoDownloadFinish();
            }
            if (callback != null) {
                callback.onError("filePath or cacheName is empty");
            }
            return;
        }

        // ResourceConfig builds the absolute URL from the relative server path.
        String fullUrl = ResourceConfig.getInstance().getFullResourceUrl(filePath);
        if (TextUtils.isEmpty(fullUrl)) {
            if (isPreload) {
                onVideoDownloadFinish();
            }
            if (callback != null) {
                callback.onError("fullUrl is empty");
            }
            return;
        }

        // The cache check is keyed by cacheName, so a file already on disk is not downloaded
        // again.
        if (!VideoFileManager.getInstance().isDownloadedVideoFileExist(cacheName)) {
            DownloadManager.getInstance().download(
                    cacheName,
                    fullUrl,
                    "video_download",
                    new DownloadCallback() {
                        @Override
                        public void onProgress(double progress, long downloaded, long total) {
                            if (callback != null) {
                                callback.onProgress(progress, downloaded, total);
                            }
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            Log.d(TAG, "视频下载成功: " + cacheName);
                            if (isPreload) {
                                onVideoDownloadFinish();
                            }
                            if (callback != null) {
                                callback.onSuccess(filePath);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "视频下载失败: " + cacheName + ", error=" + error);
                            if (isPreload) {
                                onVideoDownloadFinish();
                            }
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    }
            );
            return;
        }

        if (isPreload) {
            onVideoDownloadFinish();
        }
        if (callback != null) {
            callback.onSuccess(VideoFileManager.getInstance().getDownloadedVideoPath(cacheName));
        }
    }

    /**
     * Synchronized so that concurrent finishes each count once. Example: three files where one is
     * cached, one fails and one downloads reach 3 of 3, so videoLoadSuccess becomes true and the
     * version is saved.
     */
    private synchronized void onVideoDownloadFinish() {
        successVideoCount += 1;
        if (successVideoCount >= totalVideoCount) {
            videoLoadSuccess = true;
            checkSaveVersion();
        }
    }

    private static final String KEY_REPLACE_KEYWORDS = "resource_replace_keywords";
    /**
     * Starts empty and is filled only by handleTextList; the stored preference is not read back
     * here.
     */
    private List<String> replaceKeywords = new ArrayList<>();

    /**
     * Uses only the first string of the content. It is split on commas, each piece is trimmed,
     * empty pieces are dropped, and duplicates are removed in first-seen order, so "a, b,,a" gives
     * [a, b]. The new list replaces the previous one, while the preference keeps the original
     * unsplit text.
     */
    private void handleTextList(ResourcePreloadContentVO data) {
        List<String> contentList = data.getContent();
        if (contentList == null || contentList.isEmpty()) return;

        String content = contentList.get(0);
        if (TextUtils.isEmpty(content)) return;

        String[] split = content.split(",");
        Set<String> keywordSet = new LinkedHashSet<>();

        for (String s : split) {
            String keyword = s.trim();
            if (!keyword.isEmpty()) {
                keywordSet.add(keyword);
            }
        }

        replaceKeywords = new ArrayList<>(keywordSet);

        CommonSPUtil.put(
                EnjoyApplication.getAppInstance(),
                KEY_REPLACE_KEYWORDS,
                content
        );
    }

    /**
     * Returns the field's list itself, not a copy.
     */
    public List<String> getReplaceKeywords() {
        return replaceKeywords;
    }

    /**
     * Any required kind that has not finished blocks saving, and a null resourceVersion writes
     * nothing. Example: video content at 2 of 3 finished returns here; the third finish calls this
     * again, and then the version is stored.
     */
    private void checkSaveVersion() {
        if ((needLoadImage && !imageLoadSuccess) || (needLoadVideo && !videoLoadSuccess)) {
            return;
        }

        if (resourceVersion != null) {
            CommonSPUtil.put(
                    EnjoyApplication.getAppInstance(),
                    KEY_RESOURCE_VERSION,
                    resourceVersion
            );
        }
    }

    private void handleImageList(ResourcePreloadContentVO data) { }

    public static final String KEY_VIDEO_CACHE_NAME_LIVETOGETHER = "livetogether_video.mp4";
    public static final String KEY_VIDEO_CACHE_NAME_TAKE_VOW = "take_vow_video.mp4";
    public static final String KEY_VIDEO_CACHE_NAME_MARRY = "marry_video.mp4";
    public static final String KEY_VIDEO_CACHE_NAME_LONG_HUG = "long_hug_video.mp4";
    public static final String KEY_VIDEO_CACHE_NAME_PINKY = "pinky_pact_video.mp4";
    public static final String KEY_VIDEO_CACHE_NAME_EVERBIND = "everbind_video.mp4";
    public static final String KEY_VIDEO_CACHE_NAME_CROSS_LINE = "cross_line_video.mp4";

    /**
     * Returns false when the service is unavailable, there is no active network, it is not
     * connected, or its type is not Wi-Fi.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                EnjoyApplication.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null
                && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Each decoration with a non-empty resource path is preloaded into Glide's disk cache at low
     * priority. Decorations without a resource are skipped, and request errors are ignored.
     */
    public void preloadLocationResources() {
        getLocationInfo(new DataCallback<LocationInfoVO>() {
            @Override
            public void onSuccess(LocationInfoVO data) {
                if (data.getLocationDecorateList() != null) {
                    for (DecorateItemVO decorate : data.getLocationDecorateList()) {
                        if (decorate.getResource() != null && !TextUtils.isEmpty(decorate.getResource().getFilePath())) {
                            String filePath = decorate.getResource().getFilePath();
                            Glide.with(EnjoyApplication.getAppInstance())
                                    .load(ResourceConfig.getInstance().getFullResourceUrl(filePath))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(Priority.LOW)
                                    .preload();
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * A non-null decoration list is stored in BusinessDataCacheManager before the callback runs,
     * so that cache is refreshed even when the caller ignores the data.
     */
    private void getLocationInfo(DataCallback<LocationInfoVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .getLocationInfo(null)
                .enqueue(new CommonCallback<BaseResponse<LocationInfoVO>, LocationInfoVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<LocationInfoVO>> call,
                                             Response<BaseResponse<LocationInfoVO>> response,
                                             LocationInfoVO data) {
                        if (data.getLocationDecorateList() != null) {
                            BusinessDataCacheManager
                                    .getInstance()
                                    .setDecorateStyleList(data.getLocationDecorateList());
                        }

                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

}
