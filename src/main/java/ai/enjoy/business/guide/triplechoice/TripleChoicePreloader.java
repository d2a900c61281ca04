/*
 * A process-wide singleton that fetches the companion candidates, keeps the first three, and
 * downloads their voice files one after another before reporting. Each download starts only from
 * the previous download's callback, so files never download in parallel. A failure is retried and
 * then skipped. When the chain ends, the list is cached for a single consumeCachedCompanions call
 * from the choice page, and the callback gets success true. The preloading flag blocks overlapping
 * runs and is cleared on every completion path.
 */
package ai.enjoy.business.guide.triplechoice;

import ai.enjoy.base.DataCallback;
import ai.enjoy.mgr.AudioFileManager;
import ai.enjoy.mgr.downloader.DownloadCallback;
import ai.enjoy.mgr.downloader.DownloadManager;
import ai.enjoy.net.api.user.GuidanceConversationFileDTO;
import ai.enjoy.net.api.user.PickOneOutOfThreeCompanionResDTO;
import ai.enjoy.net.api.user.PickOneOutOfThreeResDTO;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 三选一音频预下载管理器
 * 1. 请求 pick-one-out-of-three 获取候选伴侣数据
 * 2. 顺序下载前三个候选的音频到本地
 * 3. 缓存伴侣数据，供 TripleChoiceActivity 复用，避免重复请求
 * 4. 每个音频最多重试 2 次，失败不阻塞，继续下载下一个
 */
public class TripleChoicePreloader {

    private static final String TAG = "TripleChoicePreloader";
    /**
     * Retries after the first attempt, so each file is tried up to three times: retryCount 0
     * fails, then 1, then 2 fails and since 2 < 2 is false the file is skipped.
     */
    private static final int MAX_RETRY = 2;
    /**
     * Matches the three slots on the choice page; extra candidates are dropped.
     */
    private static final int MAX_COMPANIONS = 3;

    /**
     * 预下载完成回调
     *
     * @param success    是否成功获取到候选伴侣数据
     * @param companions 候选伴侣数据，可传递给 TripleChoiceActivity 复用
     */
    public interface PreloadCallback {
        void onComplete(boolean success, List<PickOneOutOfThreeCompanionResDTO> companions);
    }

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile TripleChoicePreloader instance;
    private boolean preloading = false;
    /** 缓存的伴侣数据 */
    private List<PickOneOutOfThreeCompanionResDTO> cachedCompanions;

    private TripleChoicePreloader() {
    }

    public static TripleChoicePreloader getInstance() {
        if (instance == null) {
            synchronized (TripleChoicePreloader.class) {
                if (instance == null) {
                    instance = new TripleChoicePreloader();
                }
            }
        }
        return instance;
    }

    /**
     * 开始预下载：请求 pick-one-out-of-three + 顺序下载音频
     *
     * @param callback 完成回调
     */
    public void startPreload(PreloadCallback callback) {
        // A second call during a run returns at once, and its callback is never invoked.
        if (preloading) {
            XLog.tag(TAG).w("Preload already in progress, skip");
            return;
        }

        preloading = true;
        // The previous run's list is cleared so a consumer cannot pick up stale data while this
        // run is in progress.
        cachedCompanions = null;

        TripleChoiceModel model = new TripleChoiceModel();
        model.pickOneOutOfThree(new DataCallback<PickOneOutOfThreeResDTO>() {
            @Override
            public void onSuccess(PickOneOutOfThreeResDTO data) {
                // A null body, a null list and an empty list all end the run with
                // onComplete(false, null) and no downloads.
                if (data == null || data.getCompanions() == null || data.getCompanions().isEmpty()) {
                    XLog.tag(TAG).e("pickOneOutOfThree returned empty data");
                    preloading = false;
                    if (callback != null) callback.onComplete(false, null);
                    return;
                }

                List<PickOneOutOfThreeCompanionResDTO> companions = data.getCompanions();
                // subList is only a view of the response list, so it is copied into its own
                // ArrayList before being downloaded against and cached.
                int count = Math.min(companions.size(), MAX_COMPANIONS);
                List<PickOneOutOfThreeCompanionResDTO> displayCompanions =
                        new ArrayList<>(companions.subList(0, count));
                // 顺序下载候选音频
                downloadAudioSequentially(displayCompanions, 0, 0, new Runnable() {
                    @Override
                    public void run() {
                        // 全部下载完成，缓存数据
                        cachedCompanions = displayCompanions;
                        // The cache is set and the flag cleared only after the whole download
                        // chain ends; success is true even if some voice files were skipped.
                        preloading = false;
                        XLog.tag(TAG).d("Preload complete: %d companions ready", displayCompanions.size());
                        if (callback != null) callback.onComplete(true, displayCompanions);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                XLog.tag(TAG).e("pickOneOutOfThree failed: code=%d, msg=%s", code, msg);
                preloading = false;
                if (callback != null) callback.onComplete(false, null);
            }
        });
    }

    /**
     * 顺序下载音频文件
     *
     * @param companions  候选伴侣数据
     * @param index       当前下载索引
     * @param retryCount  当前重试次数（0-based）
     * @param onAllDone   所有下载完成后的回调
     */
    private void downloadAudioSequentially(List<PickOneOutOfThreeCompanionResDTO> companions,
                                           int index, int retryCount, Runnable onAllDone) {
        // Reaching the end of the list is the only way the chain calls onAllDone.
        if (index >= companions.size()) {
            // 所有音频下载完成，执行完成回调
            onAllDone.run();
            return;
        }

        PickOneOutOfThreeCompanionResDTO companion = companions.get(index);
        GuidanceConversationFileDTO voiceFile = companion.getVoiceFile();

        // A companion without a voice URL is skipped, and the retry count resets to 0 for the next
        // one.
        if (voiceFile == null || TextUtils.isEmpty(voiceFile.getFileUrl())) {
            // 无音频，跳过继续下一个
            downloadAudioSequentially(companions, index + 1, 0, onAllDone);
            return;
        }

        String audioUrl = voiceFile.getFileUrl();
        // The key combines slot position and companion user id, so the same companion at a
        // different position is treated as a separate file.
        String cacheKey = "triple_choice_" + index + "_" + companion.getCompanionUserId();

        // 检查是否已有缓存
        if (!TextUtils.isEmpty(AudioFileManager.getInstance().getDownloadedAudioPath(cacheKey))) {
            // A file already downloaded under this key is not fetched again, and the chain moves
            // straight on.
            XLog.tag(TAG).d("Audio cache hit: index=%d", index);
            downloadAudioSequentially(companions, index + 1, 0, onAllDone);
            return;
        }

        // The next step is started only from this callback, which keeps downloads strictly one at
        // a time.
        DownloadManager.getInstance().download(cacheKey, audioUrl, "audio_download",
                new DownloadCallback() {
                    @Override
                    public void onSuccess(String localPath) {
                        XLog.tag(TAG).d("Preload audio success: index=%d", index);
                        downloadAudioSequentially(companions, index + 1, 0, onAllDone);
                    }

                    @Override
                    public void onProgress(double percent, long downloadedSize, long totalSize) {
                        // 静默下载，不更新 UI
                    }

                    @Override
                    public void onError(String error) {
                        XLog.tag(TAG).e("Preload audio failed: index=%d, retry=%d, error=%s",
                                index, retryCount, error);
                        // Retries the same index with a higher count; once the limit is reached,
                        // it moves to the next index with the count reset.
                        if (retryCount < MAX_RETRY) {
                            // 重试
                            downloadAudioSequentially(companions, index, retryCount + 1, onAllDone);
                        } else {
                            // 多次重试失败，跳过继续下一个
                            downloadAudioSequentially(companions, index + 1, 0, onAllDone);
                        }
                    }
                });
    }

    /**
     * 获取缓存的伴侣数据
     * 调用后自动清空缓存，避免重复使用。
     * @return 缓存的伴侣列表，无缓存返回 null
     */
    public List<PickOneOutOfThreeCompanionResDTO> consumeCachedCompanions() {
        // Reads and clears the cache in one step, so only the first caller after a run gets the
        // list and later calls return null.
        List<PickOneOutOfThreeCompanionResDTO> result = cachedCompanions;
        cachedCompanions = null;
        return result;
    }

    /**
     * 检查是否正在预下载
     */
    public boolean isPreloading() {
        // Reports whether a run is in progress, with the same meaning as the guard in
        // startPreload.
        return preloading;
    }
}
