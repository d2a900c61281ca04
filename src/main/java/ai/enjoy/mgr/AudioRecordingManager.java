/*
 * Drives a single MediaRecorder through init, start, and then either stop or cancel, recording the
 * microphone to an AAC file in an MPEG-4 container. initRecording prepares the recorder and stores
 * the target path and a weakly held callback; startRecording notes the start time. stopRecording
 * hands the path and elapsed time to the callback, while cancelRecording deletes the file.
 * releaseRecorder runs at the end of each path and on each failure, freeing the recorder and
 * dropping the callback, so a new initRecording is needed before the next recording.
 */
package ai.enjoy.mgr;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 音频录音管理器
 * 负责处理录音相关的逻辑，与 UI 层分离
 */
public class AudioRecordingManager {
    private static AudioRecordingManager instance;
    private MediaRecorder mediaRecorder;
    /**
     * Set only after MediaRecorder.start succeeds and cleared by stop, cancel and release;
     * stopRecording uses it to reject a call made before start.
     */
    private boolean isRecording = false;
    private long recordStartTime = 0;
    /**
     * Weak, so the singleton does not keep a caller such as a screen alive; if the caller drops
     * its callback, events are silently skipped.
     */
    private WeakReference<RecordingCallback> recordingCallbackRef;
    private String recordFilePath;
    
    public interface RecordingCallback {
        void onRecordingStarted();
        void onRecordingFinished(String filePath, long duration);
        void onRecordingCancelled();
        void onRecordingError(String error);
    }

    private AudioRecordingManager() {
    }

    public static synchronized AudioRecordingManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordingManager();
        }
        return instance;
    }
    
    private RecordingCallback getCallback() {
        return recordingCallbackRef == null ? null : recordingCallbackRef.get();
    }

    /**
     * 初始化录音器
     * @param filePath 录音文件路径
     * @return 是否初始化成功
     */
    public boolean initRecording(Context context, String filePath, RecordingCallback callback) {
        // Frees any earlier recorder and clears its callback before the new callback is stored;
        // the old path is overwritten below without being deleted.
        releaseRecorder();
        if (callback != null) {
            this.recordingCallbackRef = new WeakReference<>(callback);
        } else {
            this.recordingCallbackRef = null;
        }

        this.recordFilePath = filePath;
        
        try {
            // 确保目录存在
            File file = new File(filePath);
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                // Creates missing parent directories so the recorder can open the output file.
                parentDir.mkdirs();
            }
            
            // 初始化 MediaRecorder
            mediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then output format, then encoder and its
            // parameters, then output file, then prepare; setting them out of order throws
            // IllegalStateException, caught by the general handler.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            // 44,100 samples per second at 128,000 bits per second, which is 16,000 bytes of
            // encoded audio per second.
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setOutputFile(filePath);
            
            mediaRecorder.prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Notification happens before releaseRecorder, which would otherwise have already
            // cleared the callback reference.
            RecordingCallback cb = getCallback();
            if (cb != null) {
                cb.onRecordingError("Failed to initialize recording: " + e.getMessage());
            }
            releaseRecorder();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            RecordingCallback cb = getCallback();
            if (cb != null) {
                cb.onRecordingError("Failed to initialize recording: " + e.getMessage());
            }
            releaseRecorder();
            return false;
        }
    }

    /**
     * 开始录音
     */
    public boolean startRecording() {
        if (mediaRecorder == null) {
            RecordingCallback cb = getCallback();
            if (cb != null) {
                cb.onRecordingError("MediaRecorder not initialized");
            }
            return false;
        }
        
        try {
            mediaRecorder.start();
            isRecording = true;
            // Wall-clock start time; stopRecording and getRecordingDuration subtract it, e.g.
            // started at 1,000 and stopped at 4,500 gives 3,500 ms.
            recordStartTime = System.currentTimeMillis();
            
            RecordingCallback cb = getCallback();
            if (cb != null) {
                cb.onRecordingStarted();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            RecordingCallback cb = getCallback();
            if (cb != null) {
                cb.onRecordingError("Failed to start recording: " + e.getMessage());
            }
            // A failed start releases the recorder and callback, so the caller must call
            // initRecording again before retrying.
            releaseRecorder();
            return false;
        }
    }

    /**
     * 停止录音并保存
     */
    public boolean stopRecording() {
        if (mediaRecorder == null || !isRecording) {
            return false;
        }
        
        try {
            mediaRecorder.stop();
            isRecording = false;
            long duration = System.currentTimeMillis() - recordStartTime;
            
            RecordingCallback cb = getCallback();
            if (cb != null) {
                // Called before releaseRecorder clears the callback; the file is finalized once
                // MediaRecorder.stop has returned.
                cb.onRecordingFinished(recordFilePath, duration);
            }
            
            releaseRecorder();
            // 录音文件已交给回调，之后的 cancelRecording/destroy 不再删除它
            recordFilePath = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            RecordingCallback cb = getCallback();
            if (cb != null) {
                cb.onRecordingError("Failed to stop recording: " + e.getMessage());
            }
            // The path is kept after a failed stop, so a later cancelRecording still deletes the
            // partial file.
            releaseRecorder();
            return false;
        }
    }

    /**
     * 取消录音
     */
    public void cancelRecording() {
        if (mediaRecorder != null && isRecording) {
            try {
                mediaRecorder.stop();
                isRecording = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // 删除录音文件
        if (recordFilePath != null) {
            // Deletes the file at the last initialized path even when no recording was active,
            // unless stopRecording finished it.
            File file = new File(recordFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        
        RecordingCallback cb = getCallback();
        if (cb != null) {
            // Fires even when no recording was started, as long as the callback set by
            // initRecording has not yet been released.
            cb.onRecordingCancelled();
        }
        
        releaseRecorder();
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 获取录音时长（毫秒）
     */
    public long getRecordingDuration() {
        if (isRecording && recordStartTime > 0) {
            // Returns 0 whenever not recording, including after stop, so the final length comes
            // from onRecordingFinished.
            return System.currentTimeMillis() - recordStartTime;
        }
        return 0;
    }

    /**
     * 获取录音文件路径
     */
    public String getRecordFilePath() {
        return recordFilePath;
    }

    /**
     * 释放资源
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                // release can throw when the recorder is in a bad state; the reference is nulled
                // regardless so the next init starts fresh.
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder = null;
        }
        // 录音器已释放，录音状态随之结束
        isRecording = false;
        // recordFilePath is kept, so getRecordFilePath and cancelRecording still see the last
        // path, unless stopRecording has finished it and handed it to the callback.
        recordingCallbackRef = null;
    }

    /**
     * 完全清理资源
     */
    public void destroy() {
        // Cancelling deletes any file at the last path not yet finished by stopRecording. The
        // next getInstance() then creates a new manager.
        cancelRecording();
        instance = null;
    }

}
