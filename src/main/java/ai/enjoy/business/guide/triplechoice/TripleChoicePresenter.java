/*
 * Loads up to three companions, shows them on the attached view, then downloads each companion's
 * voice file in the background, one at a time, retrying failed downloads. The companions list and
 * the localAudioPaths and played arrays use the same indices and are rebuilt together on every
 * load, so a path or played flag always belongs to the companion at that position. Selecting a
 * companion plays its downloaded clip once. Confirming stops playback, makes sure location data is
 * cached, and then opens the one-time offer page. The view can be detached at any moment, so every
 * step and callback checks it for null before use.
 */
package ai.enjoy.business.guide.triplechoice;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.tutorial.TutorialHelper;
import ai.enjoy.mgr.AudioFileManager;
import ai.enjoy.mgr.AudioPlayManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.downloader.DownloadCallback;
import ai.enjoy.mgr.downloader.DownloadManager;
import ai.enjoy.net.api.user.GuidanceConversationFileDTO;
import ai.enjoy.net.api.user.PickOneOutOfThreeCompanionResDTO;
import ai.enjoy.net.api.user.PickOneOutOfThreeResDTO;

import android.content.Context;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 接人神器 Presenter
 */
public class TripleChoicePresenter implements TripleChoiceContract.Presenter {

    private static final String TAG = "TripleChoicePresenter";
    /**
     * Extra attempts allowed after a file's first failure, so each URL is tried at most three
     * times.
     */
    private static final int MAX_RETRY = 2; // 最大重试次数
    private static final int MAX_DISPLAY_COUNT = 3; // 最多显示3个陪伴者

    private TripleChoiceContract.View view;
    private final TripleChoiceModel model;
    /**
     * Held weakly so the presenter does not keep the context alive; playVoice silently does
     * nothing once it is cleared or destroy drops the reference.
     */
    private WeakReference<Context> contextRef; // 用于播放音频

    // 数据缓存
    private List<PickOneOutOfThreeCompanionResDTO> companions;
    /**
     * Entry i stays null until the audio for companions.get(i) is found on disk or finishes
     * downloading.
     */
    private String[] localAudioPaths; // 本地音频路径
    /**
     * Once an entry is true, playVoice ignores that index, so each clip plays at most once per
     * load.
     */
    private boolean[] played; // 每个音频是否已播放过
    private int selectedIndex = -1; // 当前选中的索引，-1表示未选中

    public TripleChoicePresenter(Context context) {
        this.model = new TripleChoiceModel();
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void attachView(TripleChoiceContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void loadCompanions() {
        if (view != null) {
            view.showLoading();
        }

        // Loading is hidden on both outcomes; a success whose data is null or has no companions
        // keeps the current data and shows nothing new.
        model.pickOneOutOfThree(new DataCallback<PickOneOutOfThreeResDTO>() {
            @Override
            public void onSuccess(PickOneOutOfThreeResDTO data) {
                if (view != null) {
                    view.hideLoading();
                }

                if (data != null && data.getCompanions() != null && !data.getCompanions().isEmpty()) {
                    onCompanionsLoaded(data.getCompanions());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(message);
                }
            }
        });
    }

    @Override
    public void loadCompanionsFromCache(List<PickOneOutOfThreeCompanionResDTO> companions) {
        // A null or empty cached list falls back to a network load.
        if (companions != null && !companions.isEmpty()) {
            onCompanionsLoaded(companions);
        } else {
            // 如果缓存数据为空，重新加载
            loadCompanions();
        }
    }

    /**
     * 处理加载完成的陪伴者列表
     */
    private void onCompanionsLoaded(List<PickOneOutOfThreeCompanionResDTO> companionList) {
        // 最多显示3个陪伴者
        int displayCount = Math.min(companionList.size(), MAX_DISPLAY_COUNT);
        // Copies only the first displayCount items, e.g. 5 companions give indices 0 to 2 and 2
        // companions give indices 0 and 1.
        this.companions = new ArrayList<>(companionList.subList(0, displayCount));
        // Both arrays are sized to displayCount so they line up index for index with companions.
        this.localAudioPaths = new String[displayCount];
        this.played = new boolean[displayCount];

        // 通知View显示陪伴者
        if (view != null) {
            view.showCompanions(this.companions);
        }

        // 开始依次下载音频（不阻塞用户）
        downloadAudioSequentially(0, 0);
    }

    /**
     * 依次下载音频文件
     * @param index 当前处理的陪伴者索引
     * @param retryCount 当前重试次数
     */
    private void downloadAudioSequentially(int index, int retryCount) {
        // Ends the chain, and also stops when nothing was loaded. Each next step starts only when
        // the previous one completes, so at most one download runs at a time.
        if (companions == null || index >= companions.size()) {
            XLog.tag(TAG).d("All audio downloads completed");
            return;
        }
        PickOneOutOfThreeCompanionResDTO companion = companions.get(index);
        GuidanceConversationFileDTO voiceFile = companion.getVoiceFile();
        // A companion without a URL is skipped, and the retry count resets for the next one.
        if (voiceFile == null || TextUtils.isEmpty(voiceFile.getFileUrl())) {
            // 音频不存在，跳过下一个
            downloadAudioSequentially(index + 1, 0);
            return;
        }

        String audioUrl = voiceFile.getFileUrl();
        // 生成唯一key，使用陪伴者ID和索引
        String businessKey = "triple_choice_" + index + "_" + companion.getCompanionUserId();

        // 检查本地是否已存在
        String downloadedPath = AudioFileManager.getInstance()
                .getDownloadedAudioPath(businessKey);
        // The cache key is "triple_choice_<index>_<companionUserId>", so a file downloaded earlier
        // for the same position and companion is reused without any network call.
        if (!TextUtils.isEmpty(downloadedPath)) {
            localAudioPaths[index] = downloadedPath;
            if (view != null) {
                view.onAudioReady(index, downloadedPath);
            }
            
            // 下载下一个
            downloadAudioSequentially(index + 1, 0);
            return;
        }

        // 开始下载
        DownloadManager.getInstance().download(businessKey, audioUrl,
            "audio_download",
            new DownloadCallback() {
                @Override
                public void onSuccess(String localPath) {
                    XLog.tag(TAG).d("Audio download success: index=%d", index);
                    // Stores the path, tells the view, then moves on to the next index with a
                    // fresh retry count.
                    localAudioPaths[index] = localPath;
                    if (view != null) {
                        view.onAudioReady(index, localPath);
                    }
                    
                    // 下载下一个
                    downloadAudioSequentially(index + 1, 0);
                }

                @Override
                public void onError(String message) {
                    XLog.tag(TAG).e("Audio download failed: index=%d, retry=%d, error=%s",
                        index, retryCount, message);

                    // Trace: a failure at retryCount 0 retries with 1, a failure at 1 retries with
                    // 2, and a failure at 2 fails 2 < 2, so the index is left without a path and
                    // the chain moves on to index + 1.
                    if (retryCount < MAX_RETRY) {
                        // 重试当前音频
                        downloadAudioSequentially(index, retryCount + 1);
                    } else {
                        // 重试耗尽，跳过下一个
                        downloadAudioSequentially(index + 1, 0);
                    }
                }

                // Progress is ignored; only completion or failure drives the chain.
                @Override
                public void onProgress(double percent, long downloadedSize, long totalSize) {
                    // 可选：可以在这里更新进度
                }
            });
    }

    @Override
    public void selectCompanion(int position) {
        // Positions before loading or out of range are ignored, with no view update and no
        // playback.
        if (companions == null || position < 0 || position >= companions.size()) {
            return;
        }

        // The index is kept for confirmSelection and getSelectedCompanionId. The view is told
        // first, then the clip is played if it is ready.
        selectedIndex = position;
        PickOneOutOfThreeCompanionResDTO companion = companions.get(position);

        if (view != null) {
            view.onCompanionSelected(companion, position);
        }

        // 播放对应的音频
        playVoice(position);
    }

    @Override
    public void confirmSelection() {
        // Needs a valid selection whose companion has a non-null id; otherwise nothing happens and
        // no loading is shown.
        if (selectedIndex < 0 || companions == null
            || selectedIndex >= companions.size()
            || companions.get(selectedIndex).getCompanionUserId() == null) {
            return;
        }

        // 停止音频播放
        stopAudio();

        // The location check runs only while a view is attached, because its result is shown only
        // through the view.
        if (view != null) {
            view.showLoading();
            // 检查预约地点配置
            BusinessDataCacheManager.getInstance().ensureBarLocationInfo(new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if (view != null) {
                        view.hideLoading();
                        // The flag is set on the view before the offer page opens from the view's
                        // activity.
                        view.setLaunchingGuideOneTimeOffer(true);
                        //导向 限时优惠页面
                        TutorialHelper.showOneTimeOfferView(view.getActivity());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // On failure only the loading indicator is hidden, with no message, and the
                    // user stays on this screen.
                    if (view != null) {
                        view.hideLoading();
                    }
                }
            });
        }

    }

    @Override
    public Long getSelectedCompanionId() {
        if (selectedIndex < 0 || companions == null || selectedIndex >= companions.size()) {
            return null;
        }
        // Can still return null when the selected companion has no id.
        return companions.get(selectedIndex).getCompanionUserId();
    }

    @Override
    public void playVoice(int index) {
        if (localAudioPaths == null || index < 0 || index >= localAudioPaths.length) {
            return;
        }

        // This check comes before the path check, so tapping a clip that is not ready does not
        // mark it played; a tap after its download finishes still plays it.
        if (played[index]){
            return;
        }

        String audioPath = localAudioPaths[index];
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            return;
        }

        String businessKey = "triple_choice_" + index;
        AudioPlayManager.getInstance().playLocalFile(context, audioPath, businessKey);
        // Set only after playback is requested, so none of the early returns above consume the
        // single play.
        played[index] = true;
    }

    @Override
    public void stopAudio() {
        AudioPlayManager.getInstance().stop();
    }

    @Override
    public void destroy() {
        stopAudio();
        detachView();
        // Afterwards playVoice returns early and in-flight callbacks skip all view updates,
        // because both references are null.
        contextRef = null;
    }
}
