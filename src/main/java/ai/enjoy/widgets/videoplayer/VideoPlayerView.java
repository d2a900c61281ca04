/*
 * Wraps an inflated inner player view with a remaining-time label and a skip button. It fades the
 * view in once playback actually starts and fades it out before any finish, skip or failure
 * callback, with a ten-second guard against a player that never starts. Callers set a source and
 * then call play(), which shows the view at zero alpha and arms the prepare timeout. The inner
 * start callback cancels that timeout, starts the once-per-second countdown and fades the view in,
 * and the isPendingPlay flag lets whichever of start, failure, timeout, pause or stop comes first
 * decide the outcome. Both timers run on their own threads, so each task posts its work back to
 * the view.
 */
package ai.enjoy.widgets.videoplayer;

import ai.enjoy.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerView extends FrameLayout {
    /**
     * The delay after play() after which a start that never arrived is treated as a failure; it
     * acts only while isPendingPlay is still true.
     */
    private static final int PREPARE_TIMEOUT_MS = 10000; // 10 seconds timeout

    private NormalVideoPlayerView videoPlayerView;
    private TextView timeLabel;
    private Button skipButton;
    private Timer countdownTimer;
    private Timer prepareTimeoutTimer;
    private OnPlaybackFinishListener onPlaybackFinishListener;
    private OnPlaybackFailedListener onPlaybackFailedListener;
    private OnPlaybackStartListener onPlaybackStartListener;
    private OnPlaybackSkipListener onPlaybackSkipListener;

    private String videoSource;
    private boolean isAssetsVideo = false;
    /**
     * Set by play() and cleared by the first of start, failure, timeout, pause or stop. The
     * timeout acts only if the flag is still set, and the fade-in runs only if the start callback
     * finds it set.
     */
    private boolean isPendingPlay = false; // Flag to track if play is pending after prepare

    public VideoPlayerView(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_player_layout, this, true);

        videoPlayerView = findViewById(R.id.video_player_view);
        timeLabel = findViewById(R.id.time_label);
        skipButton = findViewById(R.id.skip_button);

        // Stays hidden until play() makes it visible.
        setVisibility(GONE);

        skipButton.setOnClickListener(v -> skipVideo());

        // On a normal end the countdown stops at once, but the outer finish callback waits for the
        // 300 ms fade-out.
        videoPlayerView.setOnPlaybackFinishListener(() -> {
            stopCountdownTimer();
            fadeOutAndFinish();
        });

        // Clearing isPendingPlay stops a later prepare timeout from reporting the same failure
        // again. The failure callback fires at once, and the finish callback still follows once
        // the fade ends.
        videoPlayerView.setOnPlaybackFailedListener(() -> {
            stopCountdownTimer();
            stopPrepareTimeoutTimer();
            isPendingPlay = false;
            fadeOutAndFinish();
            if (onPlaybackFailedListener != null) {
                onPlaybackFailedListener.onFailed();
            }
        });

        videoPlayerView.setOnPlaybackStartListener(duration -> {
            stopPrepareTimeoutTimer();
            if (onPlaybackStartListener != null) {
                onPlaybackStartListener.onStart(duration);
            }

            updateTimeDisplay(duration);
            // Skip is offered only for clips longer than 3 s. For example, 2500 ms shows 00:02 and
            // no button.
            if (duration > 3000) {
                skipButton.setVisibility(VISIBLE);
            } else {
                skipButton.setVisibility(GONE);
            }

            startCountdownTimer();

            // The view fades in only while play() is still pending, so a start that arrives after
            // pause or stop leaves the alpha unchanged.
            if (isPendingPlay) {
                isPendingPlay = false;
                performFadeInAnimation();
            }
        });
    }

    public void setVideoFromAssets(String assetName) {
        this.videoSource = assetName;
        this.isAssetsVideo = true;
        videoPlayerView.setVideoFromAssets(assetName);
    }

    public void setVideoFromPath(String path) {
        this.videoSource = path;
        this.isAssetsVideo = false;
        videoPlayerView.setVideoFromPath(path);
    }

    /**
     * The view is visible but fully transparent until the start callback fades it in. The timeout
     * is armed before the inner play(), so a start callback that arrives during that call still
     * finds a timer to cancel.
     */
    public void play() {
        setVisibility(VISIBLE);
        setAlpha(0f);
        isPendingPlay = true;
        startPrepareTimeoutTimer();
        videoPlayerView.play();
    }

    private void performFadeInAnimation() {
        setVisibility(VISIBLE);
        animate().alpha(1f)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public void pause() {
        videoPlayerView.pause();
        stopCountdownTimer();
        stopPrepareTimeoutTimer();
        isPendingPlay = false;
    }

    public void stop() {
        videoPlayerView.stop();
        stopCountdownTimer();
        stopPrepareTimeoutTimer();
        isPendingPlay = false;
        setVisibility(GONE);
    }

    /**
     * Fades out over 300 ms, then runs stop() and the skip callback; the finish callback is not
     * called on this path.
     */
    private void skipVideo() {
        animate().alpha(0f)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> {
                    stop();
                    setVisibility(GONE);
                    if (onPlaybackSkipListener != null) {
                        onPlaybackSkipListener.onSkip();
                    }
                })
                .start();
    }

    /**
     * Shared by a normal end, a failure and the timeout. Running stop() in the end action cancels
     * both timers and stops the inner player before the finish callback runs.
     */
    private void fadeOutAndFinish() {
        animate().alpha(0f)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> {
                    stop();
                    setVisibility(GONE);
                    if (onPlaybackFinishListener != null) {
                        onPlaybackFinishListener.onFinish();
                    }
                })
                .start();
    }

    private void startCountdownTimer() {
        // Cancelling any previous timer keeps two tickers from updating the label at once.
        stopCountdownTimer();

        countdownTimer = new Timer();
        long period = 1000; // Update every second
        // The start callback already drew the full duration, so the first tick waits a second. For
        // example, a duration of 65000 and a position of 1000 show 01:04.
        long delay = 1000;  // First update after 1 second
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                post(() -> {
                    int currentPosition = videoPlayerView.getCurrentPosition(); // current playback position in milliseconds
                    // Clamped at zero, so a position past the reported duration shows 00:00 rather
                    // than a negative time.
                    int remaining = Math.max(0, videoPlayerView.getDuration() - currentPosition); // remaining time

                    updateTimeDisplay(remaining);
                });
            }
        }, delay, period);
    }

    private void stopCountdownTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void startPrepareTimeoutTimer() {
        stopPrepareTimeoutTimer();
        prepareTimeoutTimer = new Timer();
        prepareTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(() -> {
                    // Checked again on the UI thread, because start, pause or stop may have
                    // cleared the flag after the timer fired but before this ran.
                    if (isPendingPlay) {
                        Log.w("VideoPlayerView", "Video prepare timeout after " + PREPARE_TIMEOUT_MS + "ms");
                        isPendingPlay = false;
                        stopPrepareTimeoutTimer();
                        fadeOutAndFinish();
                        if (onPlaybackFailedListener != null) {
                            onPlaybackFailedListener.onFailed();
                        }
                    }
                });
            }
        }, PREPARE_TIMEOUT_MS);
    }

    private void stopPrepareTimeoutTimer() {
        if (prepareTimeoutTimer != null) {
            prepareTimeoutTimer.cancel();
            prepareTimeoutTimer = null;
        }
    }

    private void updateTimeDisplay(int milliseconds) {
        // Integer division truncates, so 59999 ms is 59 s and shows 00:59. Minutes are not capped,
        // so 3600000 ms shows 60:00.
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        String timeText = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        timeLabel.setText(timeText);
    }

    /**
     * Cancels both timers and releases the inner player, but does not hide the view or fire any
     * callback. It also runs on detach.
     */
    public void release() {
        stopCountdownTimer();
        stopPrepareTimeoutTimer();
        videoPlayerView.release();
    }

    public void setOnPlaybackFinishListener(OnPlaybackFinishListener listener) {
        this.onPlaybackFinishListener = listener;
    }

    public void setOnPlaybackFailedListener(OnPlaybackFailedListener listener) {
        this.onPlaybackFailedListener = listener;
    }

    public void setOnPlaybackStartListener(OnPlaybackStartListener listener) {
        this.onPlaybackStartListener = listener;
    }

    public void setOnPlaybackSkipListener(OnPlaybackSkipListener listener) {
        this.onPlaybackSkipListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing here stops both timers from posting to a view that is no longer attached.
        release();
    }

    // Callback interfaces
    public interface OnPlaybackFinishListener {
        void onFinish();
    }

    public interface OnPlaybackFailedListener {
        void onFailed();
    }

    public interface OnPlaybackStartListener {
        void onStart(int duration);
    }

    public interface OnPlaybackSkipListener {
        void onSkip();
    }
}
