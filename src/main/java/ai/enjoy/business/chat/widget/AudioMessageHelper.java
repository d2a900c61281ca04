/*
 * Plays the voice clip attached to a chat message and reports each stage back to the chat
 * presenter as an `AudioMessageStatus`. A request goes through a trial-or-subscription gate, then
 * takes one of three paths: play a file already on disk, download from a known URL, or ask the
 * server to synthesize speech and then download. A single listener on the shared
 * `AudioPlayManager`, registered in the constructor, turns play events into status updates and
 * pauses or resumes background music. `currentPlayMsgId` ties these together, so a download that
 * finishes late plays only if its message was the last one requested.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.AudioMessageStatus;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.business.ugc.place.music.PlaySceneProvider;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.AppExecutors;
import ai.enjoy.mgr.AudioFileManager;
import ai.enjoy.mgr.AudioPlayManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.mgr.downloader.DownloadCallback;
import ai.enjoy.mgr.downloader.DownloadManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.conversation.ChatTtsReqVO;
import ai.enjoy.net.api.conversation.ConversationFileVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.purchase.SubscriptionGoodsNameEnum;
import ai.enjoy.net.api.purchase.SubscriptionGoodsSceneEnum;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.EnjoyBuildConfig;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudioMessageHelper {
    private static final String TAG = "AudioMessageFileHelper";
    private Context context;
    /**
     * Receives every status change. It may be null, in which case updates are dropped silently.
     */
    private ChatMessagesContract.Presenter presenter;
    /**
     * Optional. It only supplies the user location id for text-to-speech requests, and null is
     * sent when it is unset.
     */
    private PlaceInfoProvider provider;
    /**
     * Id of the most recent message passed to `playAudio`. Download callbacks compare against it
     * to decide whether to play or only mark the clip ready.
     */
    private String currentPlayMsgId;

    public AudioMessageHelper(Context context, ChatMessagesContract.Presenter presenter) {
        this.context = context;
        this.presenter = presenter;
        // The listener is attached to the `AudioPlayManager` singleton, so it receives events for
        // every clip that manager plays. Each event is routed through
        // `updateAudioMessageStatusById` using the event's `msgId`.
        AudioPlayManager.getInstance().addOnAudioPlayListener(new AudioPlayManager.OnAudioPlayListener() {
            @Override
            public void onStart(String audioPath, String msgId) {
                updateAudioMessageStatusById(msgId, AudioMessageStatus.PLAYING);
                // 音频播放时暂停后台音乐
                MusicPlayManager.getInstance().pause();
            }

            @Override
            public void onStop(String audioPath, String msgId) {
                // Stop, complete and error all return the message to `IDLE` and try to bring
                // background music back, mirroring the pause done in `onStart`.
                updateAudioMessageStatusById(msgId, AudioMessageStatus.IDLE);
                // 音频播放停止时恢复后台音乐
                resumeBgMusicByCase(context);
            }

            @Override
            public void onComplete(String audioPath, String msgId) {
                updateAudioMessageStatusById(msgId, AudioMessageStatus.IDLE);
                // 音频播放完成时恢复后台音乐
                resumeBgMusicByCase(context);
            }

            @Override
            public void onError(String audioPath, String msgId, String errorMsg) {
                updateAudioMessageStatusById(msgId, AudioMessageStatus.IDLE);
                // 音频播放错误时恢复后台音乐
                resumeBgMusicByCase(context);
            }
        });
    }

    /**
     * Background music resumes only when the hosting activity implements `PlaySceneProvider` and
     * its `canResumeMusic()` agrees. In any other case music stays paused after the clip ends.
     */
    private void resumeBgMusicByCase(Context context) {
        Activity activity = UIUtil.getActivity(context);
        if (activity instanceof PlaySceneProvider) {
            if (((PlaySceneProvider) activity).canResumeMusic()) {
                MusicPlayManager.getInstance().resume();
            }
        }
    }

    public void setProvider(PlaceInfoProvider provider) {
        this.provider = provider;
    }

    /**
     * Runs the subscription check and the start of playback on the background executor. Passing
     * `skipCheckSubscription` true bypasses the gate entirely. When the gate refuses, nothing
     * plays and the subscription page opens instead.
     */
    public void playAudioAsync(AudioMessage message, boolean skipCheckSubscription, boolean isOnlyPlayExistFile) {
        AppExecutors.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (skipCheckSubscription || checkAudioSubscription(message)) {
                    playAudio(message, isOnlyPlayExistFile);
                } else {
                    // Offers the plan matching the user's current subscription level. It falls
                    // back to `basic` when the rights or their level are null.
                    if (RightsManager.getInstance().getUserSubscriptionRights() != null &&
                        RightsManager.getInstance().getUserSubscriptionRights().getLevel() != null) {
                        showSubscription(RightsManager.getInstance().getUserSubscriptionRights().getLevel());
                    } else {
                        showSubscription(SubscriptionGoodsNameEnum.basic);
                    }
                }
            }
        });
    }

    /**
     * Only received messages are gated. With a trial count of 3, play counts 0, 1 and 2 pass
     * freely. From 3 onward, `getHasVoice()` must be non-null and true, otherwise the result is
     * false.
     */
    private boolean checkAudioSubscription(AudioMessage message) {
        // 只有收到的消息需要校验，自己的也不需要校验
        if (MessageDirection.RECEIVED.equals(message.getDirection())) {
            int voiceTrialCount = ResourceConfig.getInstance().getVoiceTrialCount();
            // 未超过试用阈值，不需要校验
            if (BusinessDataCacheManager.getInstance().getChatAudioPlayCount() < voiceTrialCount) {
                return true;
            }
            // 已超过试用阈值，需要校验权益
            else {
                return RightsManager.getInstance().getUserSubscriptionRights() != null &&
                        RightsManager.getInstance().getUserSubscriptionRights().getHasVoice() != null &&
                        RightsManager.getInstance().getUserSubscriptionRights().getHasVoice();
            }
        }
        return true;
    }

    /**
     * Posts to the main thread because callers reach it from the background executor and from
     * network callbacks. The Flutter route gets the plan name and a fixed `VOICE` variant.
     */
    private void showSubscription(SubscriptionGoodsNameEnum goodsName) {
        ThreadUtil.runOnMainThread(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("plan", goodsName.name());
            map.put("variant", SubscriptionGoodsSceneEnum.VOICE.name());
            RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/subscription", map);
        });
    }

    /**
     * Returns quietly on null. `isOnlyPlayExistFile` true restricts playback to a local file or a
     * known URL and never triggers speech synthesis.
     */
    public void playAudio(AudioMessage message, boolean isOnlyPlayExistFile) {
        if (message == null) {
            return;
        }
        // Set before any branch, so a slow download for an earlier message sees a different id and
        // will not start playing over the newer one.
        currentPlayMsgId = message.getUniqId(); // 记录当前播放的消息ID，因为下载缓慢，可能会出现切换消息的情况，所以需要记录当前播放的消息ID
        String id = message.getUniqId();
        if (message.hasCacheKey()) {
            // 已经存在本地文件，直接播放
            if (AudioFileManager.getInstance().isDownloadedAudioFileExist(message.getCacheKey())) {
                String downloadedAudioPath = AudioFileManager.getInstance().getDownloadedAudioPath(message.getCacheKey());
                // This branch plays straight from disk. It neither shows `DOWNLOADING` nor
                // increases the trial play count; only `downloadAndPlay` does that.
                AudioPlayManager.getInstance().play(context, downloadedAudioPath, id);
            }
            // 不存在本地文件，且AudioUrl不为空，下载并播放
            else if (message.getAudioUrl() != null) {
                downloadAndPlay(message.getCacheKey(), message.getAudioUrl(), id);
            }
            // 不存在本地文件，且AudioUrl为空，调用接口生成音频，且不需要仅播放已存在的音频，再播放
            else if (!isOnlyPlayExistFile){
                updateAudioMessageStatusById(id, AudioMessageStatus.DOWNLOADING);
                // `getSenderId()` is parsed as a long and sent as the AI character id, so it must
                // be a numeric string or parsing throws.
                audioTTS(message, Long.parseLong(message.getSenderId()), new AudioTTSCallback() {
                    @Override
                    public void onSuccess(String filePath, String fileUrl, int duration) {
                        // The returned file path doubles as the download cache key, matching what
                        // `audioTTS` just stored on the message.
                        downloadAndPlay(filePath, fileUrl, id);
                    }
                    @Override
                    public void onError(int code, String message) {
                        updateAudioMessageStatusById(id, AudioMessageStatus.IDLE);
                    }
                });
            }
            // 不存在本地文件，且AudioUrl为空，但需要仅播放已存在的音频
            else {
                XLog.tag(TAG).w("playAudio: AudioUrl is null, but isOnlyPlayExistFile is true, skip play audio !!!");
            }
        }
        // 如果 CacheKey 为空，即之前没有生成过音频，需要调用接口生成音频
        else if (!isOnlyPlayExistFile) {
            updateAudioMessageStatusById(id, AudioMessageStatus.DOWNLOADING);
            audioTTS(message, Long.parseLong(message.getSenderId()), new AudioTTSCallback() {
                @Override
                public void onSuccess(String filePath, String fileUrl, int duration) {
                    downloadAndPlay(filePath, fileUrl, id);
                }
                @Override
                public void onError(int code, String message) {
                    updateAudioMessageStatusById(id, AudioMessageStatus.IDLE);
                }
            });
        }
        // 如果 CacheKey 为空，即之前从来没有生成过音频，且仅需要播放已存在的音频，则不播放
        else {
            XLog.tag(TAG).w("playAudio: message.hasCacheKey() is false, but isOnlyPlayExistFile is true, skip play audio !!!");
        }
    }

    /**
     * Error codes used by `audioTTS`: -1 when the response has no data, -1001 when the voice limit
     * is reached, and -2 when the network call fails.
     */
    interface AudioTTSCallback {
        void onSuccess(String filePath, String fileUrl, int duration);
        void onError(int code, String message);
    }

    /**
     * The request carries the session id, content, content index, the message id parsed as a long,
     * and the optional location id. The remaining optional fields are null.
     */
    public void audioTTS(AudioMessage message, Long aiCharacterId, AudioTTSCallback callback) {
        ChatTtsReqVO chatTtsReqVO = new ChatTtsReqVO(
                LocationTypeEnum.UserCustomize,
                message.getSessionId(),
                InteractivitySceneEnum.normal,
                provider == null ? null : provider.getUserLocationId(),
                null,
                null,
                null,
                null,
                message.getContent(),
                Long.parseLong(message.getId()),
                aiCharacterId.longValue(),
                message.getContentIndex(),
                null
        );
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class).audioTTS(chatTtsReqVO).enqueue(new Callback<BaseResponse<ConversationFileVO>>() {
            @Override
            public void onResponse(Call<BaseResponse<ConversationFileVO>> call, Response<BaseResponse<ConversationFileVO>> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    ConversationFileVO data = response.body().getData();
                    if (data == null) {
                        XLog.tag(TAG).e("audioTTS: data is empty!");
                        if (callback != null) {
                            callback.onError(-1, "data is empty");
                        }
                    } else {
                        // 该条消息已达到语音条数上限
                        if (Boolean.TRUE.equals(data.isReachedVoiceLimit())) {
                            showSubscription(data.getSubscriptionLevel() == null ? SubscriptionGoodsNameEnum.basic : data.getSubscriptionLevel());
                            XLog.tag(TAG).e("audioTTS: reached voice limit");
                            if (callback != null) {
                                callback.onError(-1001, "reached voice limit");
                            }
                        } else {
                            // Stores the URL, path and duration on the message itself before
                            // notifying the callback.
                            message.setAudioUrl(data.getFileUrl());
                            message.setCacheKey(data.getFilePath());
                            // A missing duration becomes 0; otherwise the long value is narrowed
                            // with `intValue()`.
                            message.setAudioDuration(data.getFileDuration() == null ? 0 : data.getFileDuration().intValue());
                            if (callback != null) {
                                callback.onSuccess(data.getFilePath(), data.getFileUrl(), message.getAudioDuration());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ConversationFileVO>> call, Throwable t) {
                XLog.tag(TAG).e("audioTTS failed, %s", t.getMessage());
                if (callback != null) {
                    callback.onError(-2, t.getMessage());
                }
            }
        });
    }

    /**
     * Marks the message `DOWNLOADING` first, so the UI shows progress even when called directly.
     * The file is fetched under `cacheKey` with the `audio_download` tag.
     */
    public void downloadAndPlay(String cacheKey, String audioUrl, String id) {
        updateAudioMessageStatusById(id, AudioMessageStatus.DOWNLOADING);
        DownloadManager.getInstance().download(cacheKey, audioUrl, "audio_download", new DownloadCallback() {
            @Override
            public void onProgress(double progress, long downloaded, long total) {
                XLog.tag(TAG).d("onProgress: progress=%f", progress);
            }

            @Override
            public void onSuccess(String filePath) {
                XLog.tag(TAG).d("onSuccess: filePath=%s", filePath);
                // Example: the user taps A, then taps B before A finishes downloading.
                // `currentPlayMsgId` is now B, so A is only marked `DOWNLOAD_SUCCESS` and does not
                // play.
                if (currentPlayMsgId != null && currentPlayMsgId.equals(id)) {
                    // Each clip that plays after a download adds one to the count used by
                    // `checkAudioSubscription`.
                    BusinessDataCacheManager.getInstance().increaseChatAudioPlayCount(); // 语音播放时，试用次数加一
                    AudioPlayManager.getInstance().play(context, filePath, id);
                } else {
                    updateAudioMessageStatusById(id, AudioMessageStatus.DOWNLOAD_SUCCESS);
                }
            }

            @Override
            public void onError(String errorMsg) {
                XLog.tag(TAG).d("onError: error=%s", errorMsg);
                // The error toast appears only in debug or stage builds. The status update below
                // runs in every build.
                if (EnjoyBuildConfig.isDebugOrStage()) {
                    EToast.showCustom(ActivityLifecycleManager.getInstance().getCurrentActivity(), "audio file error: " + errorMsg, Toast.LENGTH_SHORT);
                }
                updateAudioMessageStatusById(id, AudioMessageStatus.DOWNLOAD_FAILED);
            }
        });
    }

    /**
     * Null-safe forwarding to the presenter, shared by the play listener and every download and
     * synthesis callback.
     */
    private void updateAudioMessageStatusById(String msgId, AudioMessageStatus status) {
        if (presenter != null) {
            presenter.updateAudioMessageStatusById(msgId, status);
        }
    }
}
