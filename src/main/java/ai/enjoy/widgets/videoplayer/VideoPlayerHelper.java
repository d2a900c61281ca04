/*
 * Launches the full-screen video activity from an activity or fragment and turns its result back
 * into completed, skipped or failed callbacks. Those callbacks carry the same identifying values
 * that were passed in. The constructor registers an activity-result launcher, which
 * registerForActivityResult requires before the host reaches the STARTED state. playVideo picks a
 * file path from a per-instance name-to-path map and otherwise falls back to the assets "videos/"
 * folder. playOrFetchVideo uses files managed by VideoFileManager and downloads a missing one
 * first. Each of these leads to the six-argument playVideoWithSource, which builds and launches
 * the intent.
 */
package ai.enjoy.widgets.videoplayer;

import ai.enjoy.base.DataCallback;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.PreloadResourceManager;
import ai.enjoy.mgr.VideoFileManager;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放辅助类
 * 提供便捷的方法来启动视频播放，支持多种视频类型
 * 可接收多个参数用于标识播放结果
 */
public class VideoPlayerHelper {

    private static final String TAG = "VideoPlayerHelper";

    private Context context;
    private ActivityResultLauncher<Intent> videoPlayerLauncher;
    private OnPlaybackResultListener resultListener;
    /**
     * Maps a video name to a file path; entries come only from saveCachedPath and live as long as
     * this helper instance.
     */
    private Map<String, String> cachedVideoPaths;

    public interface OnPlaybackResultListener {
        /**
         * The parameters mirror the result extras; a null id means the extra was absent or held
         * -1.
         */
        void onCompleted(String videoSource, Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly);

        void onSkipped(String videoSource, Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly);

        void onFailed(String videoSource, Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly);
    }

    /**
     * 在 Activity 中使用
     */
    public VideoPlayerHelper(AppCompatActivity activity) {
        this.context = activity;
        this.cachedVideoPaths = new HashMap<>();
        setupLauncher(activity);
    }

    /**
     * 在 Fragment 中使用
     */
    public VideoPlayerHelper(Fragment fragment) {
        this.context = fragment.requireContext();
        this.cachedVideoPaths = new HashMap<>();
        setupLauncher(fragment);
    }

    /**
     * Both launcher variants route every result to handlePlaybackResult.
     */
    private void setupLauncher(AppCompatActivity activity) {
        videoPlayerLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    handlePlaybackResult(result.getResultCode(), result.getData());
                }
        );
    }

    private void setupLauncher(Fragment fragment) {
        videoPlayerLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    handlePlaybackResult(result.getResultCode(), result.getData());
                }
        );
    }

    /**
     * Results with no data intent or no listener are dropped; for example, the activity finishing
     * for lack of a source returns RESULT_CANCELED with no data, so no callback fires.
     */
    private void handlePlaybackResult(int resultCode, Intent data) {
        if (data != null && resultListener != null) {
            String videoSource = data.getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_SOURCE);
            String resultType = data.getStringExtra(VideoPlayerActivity.EXTRA_RESULT_TYPE);

            Long targetUserId = null;
            if (data.hasExtra(VideoPlayerActivity.EXTRA_TARGET_USER_ID)) {
                // -1 is treated as "no id", so a request made with -1L comes back as null.
                long userId = data.getLongExtra(VideoPlayerActivity.EXTRA_TARGET_USER_ID, -1);
                if (userId != -1) {
                    targetUserId = userId;
                }
            }

            Long userInteractivityId = null;
            if (data.hasExtra(VideoPlayerActivity.EXTRA_USER_INTERACTIVITY_ID)) {
                long interactivityId = data.getLongExtra(VideoPlayerActivity.EXTRA_USER_INTERACTIVITY_ID, -1);
                if (interactivityId != -1) {
                    userInteractivityId = interactivityId;
                }
            }

            String interactiveType = null;
            if (data.hasExtra(VideoPlayerActivity.EXTRA_INTERACTIVE_TYPE)) {
                interactiveType = data.getStringExtra(VideoPlayerActivity.EXTRA_INTERACTIVE_TYPE);
            }

            boolean playOnly = data.getBooleanExtra(VideoPlayerActivity.EXTRA_PLAY_ONLY, false);

            Log.d(TAG, "Video playback result: code=" + resultCode +
                    ", type=" + resultType + ", source=" + videoSource +
                    ", targetUserId=" + targetUserId +
                    ", userInteractivityId=" + userInteractivityId +
                    ", interactiveType=" + interactiveType + ", playOnly=" + playOnly);

            // Result codes other than these three, such as RESULT_CANCELED (0), produce no
            // callback.
            switch (resultCode) {
                case VideoPlayerActivity.RESULT_COMPLETED:
                    resultListener.onCompleted(videoSource, targetUserId, userInteractivityId, interactiveType, playOnly);
                    break;
                case VideoPlayerActivity.RESULT_SKIPPED:
                    resultListener.onSkipped(videoSource, targetUserId, userInteractivityId, interactiveType, playOnly);
                    break;
                case VideoPlayerActivity.RESULT_FAILED:
                    resultListener.onFailed(videoSource, targetUserId, userInteractivityId, interactiveType, playOnly);
                    break;
            }
        }
    }

    /**
     * 设置播放结果监听器
     */
    public void setOnPlaybackResultListener(OnPlaybackResultListener listener) {
        this.resultListener = listener;
    }


    /**
     * With no cached entry, "firstKiss.mp4" becomes "videos/firstKiss.mp4", a path relative to
     * assets; an empty cached string counts as no entry.
     */
    public String getVideoPath(String videoName) {
        String cachePath = cachedVideoPaths.get(videoName);
        if (cachePath != null && !cachePath.isEmpty()) {
            return cachePath;
        } else {
            return "videos/" + videoName;
        }


    }

    /**
     * put replaces any earlier path for the same name.
     */
    public void saveCachedPath(String videoName, String filePath) {
        cachedVideoPaths.put(videoName, filePath);
    }

    public void removeCachedPath(String videoName) {
        cachedVideoPaths.remove(videoName);
    }

    /**
     * 播放视频，有缓存路径时从文件播放，否则从assets播放
     *
     * @param targetUserId          目标用户ID
     * @param userInteractivityId   互动ID
     * @param interactiveType       互动类型
     */
    public void playVideo(String videoName, Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        // A non-empty cached path is played as a file (isAssets false); otherwise the assets path
        // from getVideoPath is used.
        String videoPath = cachedVideoPaths.get(videoName);
        if (videoPath == null || videoPath.isEmpty()) {
            videoPath = getVideoPath(videoName);
            playVideoWithSource(videoPath, true, targetUserId, userInteractivityId, interactiveType, playOnly);
        } else {
            playVideoWithSource(videoPath, false, targetUserId, userInteractivityId, interactiveType, playOnly);
        }
    }

    /**
     * The shorter overloads fill the missing arguments with null and playOnly false.
     */
    public void playVideo(String videoName, Long targetUserId, Long userInteractivityId, String interactiveType) {
        playVideo(videoName, targetUserId, userInteractivityId, interactiveType, false);
    }

    public void playVideo(String videoName, Long targetUserId, Long userInteractivityId) {
        playVideo(videoName, targetUserId, userInteractivityId, null);
    }

    public void playVideo(String videoName) {
        playVideo(videoName, null, null, null);
    }

    /**
     * 播放自定义视频
     *
     * @param videoSource           视频源路径
     * @param isAssets              是否为assets资源
     * @param targetUserId          目标用户ID
     * @param userInteractivityId   互动ID
     * @param interactiveType       互动类型
     */
    public void playVideoWithSource(String videoSource, boolean isAssets, Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        // Without a launcher the call only logs and returns, so no activity starts and no result
        // callback follows.
        if (videoPlayerLauncher == null) {
            Log.e(TAG, "VideoPlayerLauncher is not initialized! Please initialize VideoPlayerHelper in Activity onCreate.");
            return;
        }

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_VIDEO_SOURCE, videoSource);
        // The literal "is_assets" matches the key VideoPlayerActivity reads.
        intent.putExtra("is_assets", isAssets);
        // Null ids are left out of the intent, so the activity keeps them null and they come back
        // absent.
        if (targetUserId != null) {
            intent.putExtra(VideoPlayerActivity.EXTRA_TARGET_USER_ID, targetUserId);
        }
        if (userInteractivityId != null) {
            intent.putExtra(VideoPlayerActivity.EXTRA_USER_INTERACTIVITY_ID, userInteractivityId);
        }
        if (interactiveType != null) {
            intent.putExtra(VideoPlayerActivity.EXTRA_INTERACTIVE_TYPE, interactiveType);
        }
        intent.putExtra(VideoPlayerActivity.EXTRA_PLAY_ONLY, playOnly);
        Log.d(TAG, "Launching video player: source=" + videoSource +
                ", isAssets=" + isAssets + ", targetUserId=" + targetUserId +
                ", userInteractivityId=" + userInteractivityId +
                ", interactiveType=" + interactiveType + ", playOnly=" + playOnly);

        // The result arrives later, asynchronously, in handlePlaybackResult.
        videoPlayerLauncher.launch(intent);
    }

    public void playVideoWithSource(String videoSource, boolean isAssets, Long targetUserId, Long userInteractivityId, String interactiveType) {
        playVideoWithSource(videoSource, isAssets, targetUserId, userInteractivityId, interactiveType, false);
    }

    public void playVideoWithSource(String videoSource, boolean isAssets, Long targetUserId, Long userInteractivityId) {
        playVideoWithSource(videoSource, isAssets, targetUserId, userInteractivityId, null);
    }

    public void playVideoWithSource(String videoSource, boolean isAssets) {
        playVideoWithSource(videoSource, isAssets, null, null, null);
    }

    // ==================== 便捷方法：播放预设视频 ====================

    /**
     * 播放首吻动画
     *
     * @param targetUserId          目标用户ID
     * @param userInteractivityId   互动ID
     * @param interactiveType       互动类型
     */
    public void playFirstKiss(Long targetUserId, Long userInteractivityId, String interactiveType) {
        playFirstKiss(targetUserId, userInteractivityId, interactiveType, false);
    }

    /**
     * firstKiss and confession go through playVideo (cache map or assets), while the other presets
     * go through playOrFetchVideo (downloaded files).
     */
    public void playFirstKiss(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playVideo("firstKiss.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    public void playConfession(Long targetUserId, Long userInteractivityId, String interactiveType) {
        playConfession(targetUserId, userInteractivityId, interactiveType, false);
    }

    public void playConfession(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playVideo("confession_video.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    public void playLiveTogether(Long targetUserId, Long userInteractivityId, String interactiveType) {
        playLiveTogether(targetUserId, userInteractivityId, interactiveType, false);
    }

    public void playLiveTogether(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playOrFetchVideo("livetogether_video.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    public void playMarry(Long targetUserId, Long userInteractivityId, String interactiveType) {
        playMarry(targetUserId, userInteractivityId, interactiveType, false);
    }

    public void playMarry(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playOrFetchVideo("marry_video.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    public void playEverBind(Long targetUserId, Long userInteractivityId, String interactiveType) {
        playEverBind(targetUserId, userInteractivityId, interactiveType, false);
    }

    public void playEverBind(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playOrFetchVideo("everbind_video.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    public void playLongHug(Long targetUserId, Long userInteractivityId, String interactiveType) {
        playLongHug(targetUserId, userInteractivityId, interactiveType, false);
    }

    public void playLongHug(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playOrFetchVideo("long_hug_video.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    public void playCrossLine(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playOrFetchVideo("cross_line_video.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    public void playPinkyPact(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playOrFetchVideo("pinky_pact_video.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    public void playTakeVow(Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        playOrFetchVideo("take_vow_video.mp4", targetUserId, userInteractivityId, interactiveType, playOnly);
    }

    /**
     * If VideoFileManager already has the file, it is played at once. Otherwise a loading
     * indicator is shown on the current activity and the video is fetched, and playback launches
     * only from the success callback.
     */
    public void playOrFetchVideo(String cacheName, Long targetUserId, Long userInteractivityId, String interactiveType, boolean playOnly) {
        if (VideoFileManager.getInstance().isDownloadedVideoFileExist(cacheName)) {
            playVideoWithSource(VideoFileManager.getInstance().getDownloadedVideoPath(cacheName), false, targetUserId, userInteractivityId, interactiveType, playOnly);
        } else {
            GlobalLoadingHelper.showLoading(ActivityLifecycleManager.getInstance().getCurrentActivity());
            PreloadResourceManager.getInstance().fetchSpecifyVideo(cacheName, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    GlobalLoadingHelper.hideLoading();
                    // The Boolean passed to onSuccess is not inspected; the downloaded path is
                    // launched whatever its value.
                    playVideoWithSource(VideoFileManager.getInstance().getDownloadedVideoPath(cacheName), false, targetUserId, userInteractivityId, interactiveType, playOnly);
                }

                @Override
                public void onError(int code, String msg) {
                    GlobalLoadingHelper.hideLoading();
                    // On error the message is shown as a toast and nothing is launched, so the
                    // result listener is never called for this request.
                    EToast.showCustom(ActivityLifecycleManager.getInstance().getCurrentActivity(), msg, 0);
                }
            });
        }
    }
}
