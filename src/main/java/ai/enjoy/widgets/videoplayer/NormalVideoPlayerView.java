/*
 * Plays one video from an assets file or a filesystem path on this view's own surface, with no
 * controls. A source is chosen with a setter. Then play() either resumes a prepared player, or
 * sets shouldStartWhenReady and builds a new MediaPlayer once the surface is valid. surfaceCreated
 * covers the case where play() ran before the surface existed. Preparation is asynchronous, and
 * the MediaPlayer's prepared, completion and error callbacks drive the start, finish and failure
 * listeners. Destroying the surface, stop() and release() all discard the player, so playback has
 * to be prepared again after any of them.
 */
package ai.enjoy.widgets.videoplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * 普通视频播放器
 * 不支持手势控制,不显示控制面板
 */
public class NormalVideoPlayerView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "NormalVideoPlayerView";

    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;

    private String videoPath;
    private boolean isAssetsVideo = false;
    /**
     * True only from the prepared callback until the next release or source change; it gates
     * resuming in play() and the position and duration queries.
     */
    private boolean isPrepared = false;
    /**
     * Set by play() when no prepared player exists and cleared by the prepared callback after it
     * starts playback; surfaceCreated reads it to decide whether to prepare.
     */
    private boolean shouldStartWhenReady = false;

    // 播放完成监听器
    private OnPlaybackFinishListener onPlaybackFinishListener;
    // 播放失败监听器
    private OnPlaybackFailedListener onPlaybackFailedListener;
    // 播放开始回调
    private OnPlaybackStartListener onPlaybackStartListener;

    public interface OnPlaybackFinishListener {
        void onFinish();
    }

    public interface OnPlaybackFailedListener {
        void onFailed();
    }

    public interface OnPlaybackStartListener {
        /**
         * Called when preparation finishes, before start() is invoked, with the length in
         * milliseconds from getDuration.
         */
        void onStart(int duration);
    }

    public NormalVideoPlayerView(Context context) {
        super(context);
        init();
    }

    public NormalVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NormalVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registering this view as the holder callback lets the surface lifecycle drive preparation
     * (surfaceCreated) and teardown (surfaceDestroyed).
     */
    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * 设置视频源为assets中的文件
     * @param assetPath assets中的相对路径
     */
    public void setVideoFromAssets(String assetPath) {
        // The current player is left alone here; clearing isPrepared makes the next play() go
        // through preparePlayer, which releases and replaces it.
        this.videoPath = assetPath;
        this.isAssetsVideo = true;
        this.isPrepared = false;
    }

    /**
     * 设置视频源为文件路径
     * @param path 完整的文件路径
     */
    public void setVideoFromPath(String path) {
        this.videoPath = path;
        this.isAssetsVideo = false;
        this.isPrepared = false;
    }

    /**
     * Builds a fresh MediaPlayer for videoPath and starts asynchronous preparation; callers reach
     * it only when the surface is valid or has just been created, because setDisplay needs a live
     * surface.
     */
    private void preparePlayer() {
        if (videoPath == null || videoPath.isEmpty()) {
            Log.e(TAG, "Video path is null or empty");
            notifyPlaybackFailed();
            return;
        }

        try {
            // Any earlier player is released first, so only one MediaPlayer ever holds the surface
            // and decoder.
            releasePlayer();

            mediaPlayer = new MediaPlayer();

            // 在准备之前设置 Surface
            mediaPlayer.setDisplay(surfaceHolder);

            if (isAssetsVideo) {
                // 从assets加载
                AssetFileDescriptor afd = getContext().getAssets().openFd(videoPath);
                // Assets are read through a descriptor plus offset and length because the asset
                // sits inside the packaged archive; the descriptor is closed once the data source
                // is set.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                // 从文件路径加载
                File videoFile = new File(videoPath);
                // A missing file is reported as a failure directly instead of waiting for
                // setDataSource to throw.
                if (!videoFile.exists()) {
                    Log.e(TAG, "Video file does not exist: " + videoPath);
                    notifyPlaybackFailed();
                    return;
                }
                mediaPlayer.setDataSource(videoPath);
            }

            mediaPlayer.setOnPreparedListener(mp -> {
                isPrepared = true;

                // 设置视频缩放模式为裁剪，视频填充屏幕，能被裁剪
                try {
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to set video scaling mode", e);
                }

                int duration = mp.getDuration();
                Log.d(TAG, "Video prepared, duration: " + duration + "ms");

                // 通知监听器播放开始
                if (onPlaybackStartListener != null) {
                    onPlaybackStartListener.onStart(duration);
                }

                // Playback starts only if play() asked for it; clearing the flag keeps a later
                // surfaceCreated from preparing again.
                if (shouldStartWhenReady) {
                    mp.start();
                    shouldStartWhenReady = false;
                }
            });

            mediaPlayer.setOnCompletionListener(mp -> {
                Log.d(TAG, "Video playback completed");
                notifyPlaybackFinish();
            });

            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "MediaPlayer error: what=" + what + ", extra=" + extra);
                notifyPlaybackFailed();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and only the failure listener fires.
                return true;
            });

            // prepareAsync returns at once; until the prepared callback runs, isPrepared stays
            // false and getDuration and getCurrentPosition report 0.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            Log.e(TAG, "Failed to prepare player", e);
            notifyPlaybackFailed();
        }
    }

    public void play() {
        if (mediaPlayer != null && isPrepared) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else {
            shouldStartWhenReady = true;
            // If the surface is not ready yet, nothing is prepared now; surfaceCreated will see
            // shouldStartWhenReady and prepare then.
            if (surfaceHolder.getSurface().isValid()) {
                preparePlayer();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * stop() discards the player, so a later play() prepares the source again and starts from the
     * beginning.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            releasePlayer();
        }
    }

    /**
     * Returns 0 both before preparation and when the player throws, so 0 cannot be told apart from
     * the start of the video.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null && isPrepared) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Failed to get current position", e);
                return 0;
            }
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null && isPrepared) {
            try {
                return mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Failed to get duration", e);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Exceptions from reset or release are only logged, so the field is still nulled and
     * isPrepared cleared even when teardown fails.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "Failed to release player", e);
            }
            mediaPlayer = null;
            isPrepared = false;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        releasePlayer();
    }

    /**
     * 通知播放完成
     */
    private void notifyPlaybackFinish() {
        if (onPlaybackFinishListener != null) {
            // Posting to the view's queue runs the listener on the UI thread after the current
            // MediaPlayer callback returns.
            post(() -> onPlaybackFinishListener.onFinish());
        }
    }

    /**
     * 通知播放失败
     */
    private void notifyPlaybackFailed() {
        if (onPlaybackFailedListener != null) {
            post(() -> onPlaybackFailedListener.onFailed());
        }
    }

    // SurfaceHolder.Callback 实现
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "Surface created");
        // Prepares only when play() has been requested and no prepared player exists.
        if (shouldStartWhenReady && !isPrepared) {
            preparePlayer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "Surface changed: " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Surface destroyed");
        // By the time playback has started, the prepared callback has cleared
        // shouldStartWhenReady, so a recreated surface does not prepare again on its own; play()
        // must be called again.
        releasePlayer();
    }

    /**
     * 设置播放完成监听器
     */
    public void setOnPlaybackFinishListener(OnPlaybackFinishListener listener) {
        this.onPlaybackFinishListener = listener;
    }

    /**
     * 设置播放失败监听器
     */
    public void setOnPlaybackFailedListener(OnPlaybackFailedListener listener) {
        this.onPlaybackFailedListener = listener;
    }

    /**
     * 设置播放开始监听器
     */
    public void setOnPlaybackStartListener(OnPlaybackStartListener listener) {
        this.onPlaybackStartListener = listener;
    }
}
