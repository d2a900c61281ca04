/*
 * Wires a press-to-talk button and a recording overlay to the shared audio recorder and reports
 * each outcome through RecordHelperCallback. A press calls startRecording, which finds the hosting
 * Activity, checks the microphone permission, then creates a file path, initializes the recorder
 * with a result callback and starts it. A release calls stopRecording, which cancels instead when
 * the overlay reports its cancel zone. The recorder's callbacks show or reset the overlay, report
 * overlay visibility, and sort finished clips into too-short or finished. The views and the
 * callback are set through setters and may each be null, and every use checks for that.
 */
package ai.enjoy.business.chat.widget.input;

import ai.enjoy.mgr.AudioFileManager;
import ai.enjoy.mgr.AudioRecordingManager;
import ai.enjoy.utils.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PointF;
import android.view.View;

import java.io.File;

public class ChatVoiceRecordHelper {
    private Context mContext;
    private ChatVoiceRecordView mRecordView;
    private ChatVoiceInputView mVoiceInputView;
    private AudioRecordingManager mRecordingManager;
    private AudioFileManager mFileManager;
    private RecordHelperCallback mCallback;
    
    // 录音完成回调接口
    public interface RecordHelperCallback {
        void onRecordFinish(String filePath, int duration);
        void onRecordCancel();
        void onRecordTooShort();
        void onRecordError(String error);

        /**
         * Has an empty default, so implementers that do not track the overlay can skip it; it gets
         * true when recording starts and false on finish, error and cancel.
         */
        default void onRecordOverlayVisibilityChanged(boolean isShowing) {}
    }
    
    public ChatVoiceRecordHelper(Context context) {
        this.mContext = context;
        this.mRecordingManager = AudioRecordingManager.getInstance();
        this.mFileManager = AudioFileManager.getInstance(context);
    }
    
    /**
     * Replaces any delegate already on the view: the countdown ending counts as a release, the
     * cancel button cancels, and moves reported by the overlay are not used here.
     */
    public void setRecordView(ChatVoiceRecordView recordView) {
        this.mRecordView = recordView;
        if (recordView != null) {
            recordView.setDelegate(new ChatVoiceRecordView.RecordViewDelegate() {
                @Override
                public void onCountFinish() {
                    stopRecording();
                }
                
                @Override
                public void onCancelClick() {
                    cancelRecording();
                }
                
                @Override
                public void onMovePoint(PointF point) {
                }
            });
        }
    }
    
    /**
     * Maps the button's press lifecycle onto this helper: began starts, moved updates the overlay,
     * ended stops or cancels by zone, cancelled cancels.
     */
    public void setVoiceInputView(ChatVoiceInputView voiceInputView) {
        this.mVoiceInputView = voiceInputView;
        if (voiceInputView != null) {
            voiceInputView.setVoiceDelegate(new ChatVoiceInputView.ChatVoiceDelegate() {
                @Override
                public void onTouchBegan() {
                    startRecording();
                }
                
                @Override
                public void onTouchMoved(float x, float y) {
                    handleMovePoint(x, y);
                }
                
                @Override
                public void onTouchEnded() {
                    stopRecording();
                }
                
                @Override
                public void onTouchCancelled() {
                    cancelRecording();
                }
            });
        }
    }
    
    public void setCallback(RecordHelperCallback callback) {
        this.mCallback = callback;
    }
    
    /**
     * Returns early without recording when no Activity can be found or the permission is missing;
     * only a call made while the permission is already held reaches doStartRecording.
     */
    public void startRecording() {
        Activity activity = getActivity();
        if (activity == null) {
            if (mCallback != null) {
                mCallback.onRecordError("Activity is null");
            }
            return;
        }

        // 检查录音权限
        if (!PermissionHelper.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
            requestMicrophonePermission(activity);
            return;
        }

        // 权限已授予，开始录音
        doStartRecording();
    }
    
    /**
     * A permanent denial reports an error and also opens the app's settings screen, while a plain
     * denial only reports an error.
     */
    private void requestMicrophonePermission(Activity activity) {
        PermissionHelper.requestPermission(activity, Manifest.permission.RECORD_AUDIO,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                    }

                    @Override
                    public void onPermissionDenied() {
                        if (mCallback != null) {
                            mCallback.onRecordError("Microphone permission denied");
                        }
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        if (mCallback != null) {
                            mCallback.onRecordError("Please grant microphone permission in Settings");
                        }
                        PermissionHelper.openAppSettings(activity);
                    }
                });
    }
    
    /**
     * Each attempt gets a new file path from the file manager, and that same path comes back in
     * onRecordingFinished.
     */
    private void doStartRecording() {
        // 创建录音文件路径
        String filePath = mFileManager.createRecordFilePath();
        
        // 初始化录音
        boolean isSuccess = mRecordingManager.initRecording(mContext, filePath, new AudioRecordingManager.RecordingCallback() {
            // The overlay appears only when the recorder reports it has started, not when the
            // button is pressed, so a failed start never shows it.
            @Override
            public void onRecordingStarted() {
                if (mRecordView != null) {
                    mRecordView.startShowUI();
                }
                if (mCallback != null) {
                    mCallback.onRecordOverlayVisibilityChanged(true);
                }
            }
            
            @Override
            public void onRecordingFinished(String filePath, long duration) {
                if (mRecordView != null) {
                    mRecordView.recoveryInitUI();
                }
                if (mCallback != null) {
                    mCallback.onRecordOverlayVisibilityChanged(false);
                }

                // A clip of 850 is shorter than 1000, so its file is deleted and onRecordTooShort
                // fires. A clip of 1000 or more is kept and passed with its int duration to
                // onRecordFinish.
                int durationInt = (int) duration;
                if (durationInt < 1000) {
                    //小于1秒时
                    mFileManager.deleteRecordFile(filePath);
                    if (mCallback != null) {
                        mCallback.onRecordTooShort();
                    }
                }else {
                    if (mCallback != null) {
                        mCallback.onRecordFinish(filePath, durationInt);
                    }
                }
            }
            
            @Override
            public void onRecordingError(String error) {

                if (mRecordView != null) {
                    mRecordView.recoveryInitUI();
                }
                if (mCallback != null) {
                    mCallback.onRecordOverlayVisibilityChanged(false);
                    mCallback.onRecordError(error);
                }
            }
            
            @Override
            public void onRecordingCancelled() {

                if (mRecordView != null) {
                    mRecordView.recoveryInitUI();
                }
                if (mCallback != null) {
                    mCallback.onRecordOverlayVisibilityChanged(false);
                    mCallback.onRecordCancel();
                }
            }
        });
        // When initialization returns false the recorder is not started and none of the callbacks
        // above are called from here.
        if(isSuccess) {
            mRecordingManager.startRecording();
        }
    }
    
    /**
     * Does nothing unless the recorder is running. If the overlay says the finger is in its cancel
     * zone, the release cancels the recording instead of saving it.
     */
    public void stopRecording() {
        if (mRecordingManager.isRecording()) {
            // 检查是否处于取消区域
            if (mRecordView != null && mRecordView.isReadyForCancel()) {
                cancelRecording();
            } else {
                mRecordingManager.stopRecording();
            }
        }
    }
    
    /**
     * When nothing is recording it still reports onRecordCancel to the callback, for example for a
     * cancel that arrives after a start that never began.
     */
    public void cancelRecording() {
        if (mRecordingManager.isRecording()) {
            mRecordingManager.cancelRecording();
        } else {
            if (mCallback != null) {
                mCallback.onRecordCancel();
            }
        }
    }

    /**
     * Forwards the raw screen point only while the overlay is visible, that is, during an active
     * recording.
     */
    public void handleMovePoint(float x, float y) {
        if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE) {
            PointF point = new PointF(x, y);
            mRecordView.handleMovePoint(point);
        }
    }
    
    // 检查是否正在录音
    public boolean isRecording() {
        return mRecordingManager.isRecording();
    }
    
    // 获取当前录音时长
    public int getCurrentDuration() {
        if (mRecordView != null) {
            return mRecordView.getCurrentSecond();
        }
        return 0;
    }
    
    // 处理音频消息发送成功
    public void handleAudioMessageSuccess(String filePath, String remoteUrl, int duration) {
        // 将录音文件保存到下载缓存目录
        File sourceFile = new File(filePath);
        // Hands the local recording to the file manager keyed by its remote URL, so a later lookup
        // of that URL can use the local copy instead of downloading again.
        mFileManager.saveDownloadedAudio(remoteUrl, sourceFile);
    }
    
    // 处理音频消息发送失败
    public void handleAudioMessageError(int code, String desc, String filePath) {
        // 删除录音文件
        mFileManager.deleteRecordFile(filePath);
    }
    
    // 清理资源
    public void cleanup() {
        // Cancels rather than stops, so a recording still running at teardown is discarded, not
        // finished as a clip.
        if (mRecordingManager.isRecording()) {
            mRecordingManager.cancelRecording();
        }
    }
    
    // 获取当前Activity
    private Activity getActivity() {
        Context context = mContext;
        if (context instanceof Activity) {
            return (Activity) context;
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
