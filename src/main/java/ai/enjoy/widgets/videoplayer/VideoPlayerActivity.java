/*
 * Full-screen activity that plays the one video named in its launch intent and reports how
 * playback ended through the activity result. onCreate reads the source, the assets flag and the
 * optional identifying extras. It then wires the player view's finish, failure and skip listeners
 * and starts playback. Each outcome sets a result code with an intent that echoes the identifying
 * extras back, then finishes. Completion and failure fade the view out first; skipping finishes at
 * once. Back presses are consumed by an empty callback, so the activity ends only through those
 * listeners or a missing source.
 */
package ai.enjoy.widgets.videoplayer;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.utils.ImmersiveUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

public class VideoPlayerActivity extends BaseActivity {

    public static final String EXTRA_VIDEO_SOURCE = "video_source";
    public static final String EXTRA_RESULT_TYPE = "result_type";
    public static final String EXTRA_TARGET_USER_ID = "target_user_id";
    public static final String EXTRA_USER_INTERACTIVITY_ID = "user_interactivity_id";
    public static final String EXTRA_INTERACTIVE_TYPE = "interactive_type";
    public static final String EXTRA_PLAY_ONLY = "play_only";

    // 播放成功完成
    public static final int RESULT_COMPLETED = RESULT_OK;
    // 用户跳过播放
    public static final int RESULT_SKIPPED = 101;
    // 播放失败
    public static final int RESULT_FAILED = 102;

    private VideoPlayerView videoPlayerView;
    private String videoSource;
    private boolean isAssetsVideo;

    private Long targetUserId;
    private Long userInteractivityId;
    private String interactiveType;
    private boolean playOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupFullScreen();
        setContentView(R.layout.activity_video_player);

        videoPlayerView = findViewById(R.id.video_player);

        if (getIntent() != null) {
            videoSource = getIntent().getStringExtra(EXTRA_VIDEO_SOURCE);
            // The key "is_assets" is a literal that must match what the launcher writes; when it
            // is absent the default true makes the source an assets path.
            isAssetsVideo = getIntent().getBooleanExtra("is_assets", true);
            // The Long fields stay null when an extra is absent; when present, the stored value is
            // passed through as given.
            if (getIntent().hasExtra(EXTRA_TARGET_USER_ID)) {
                targetUserId = getIntent().getLongExtra(EXTRA_TARGET_USER_ID, -1L);
            }

            if (getIntent().hasExtra(EXTRA_USER_INTERACTIVITY_ID)) {
                userInteractivityId = getIntent().getLongExtra(EXTRA_USER_INTERACTIVITY_ID, -1L);
            }
            if (getIntent().hasExtra(EXTRA_INTERACTIVE_TYPE)) {
                interactiveType = getIntent().getStringExtra(EXTRA_INTERACTIVE_TYPE);
            }
            playOnly = getIntent().getBooleanExtra(EXTRA_PLAY_ONLY, false);
        }

        setupVideoPlayer();

        // 屏蔽返回键
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
    }

    private void setupFullScreen() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImmersiveUtil.hideSystemBars(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Immersive mode and the keep-screen-on flag are re-applied each time the window regains
     * focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setupFullScreen();
        }
    }

    private void setupVideoPlayer() {

        videoPlayerView.setOnPlaybackFinishListener(() -> {
            setResult(RESULT_COMPLETED, createResultIntent("completed"));
            finishWithFadeOut();
        });

        videoPlayerView.setOnPlaybackFailedListener(() -> {
            Toast.makeText(this, "Video playback failed", Toast.LENGTH_SHORT).show();
            setResult(RESULT_FAILED, createResultIntent("failed"));
            finishWithFadeOut();
        });

        // A skip finishes immediately, without the fade used for completion and failure.
        videoPlayerView.setOnPlaybackSkipListener(() -> {
            setResult(RESULT_SKIPPED, createResultIntent("skipped"));
            finish();
        });

        videoPlayerView.setOnPlaybackStartListener(duration -> {
        });

        // Without a source the activity finishes without calling setResult, so the caller gets
        // RESULT_CANCELED with no data intent.
        if (videoSource != null && !videoSource.isEmpty()) {
            if (isAssetsVideo) {
                videoPlayerView.setVideoFromAssets(videoSource);
            } else {
                videoPlayerView.setVideoFromPath(videoSource);
            }
            videoPlayerView.play();
        } else {
            Toast.makeText(this, "No video source provided", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Playback is paused when the activity pauses; nothing in this activity resumes it afterwards.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayerView != null) {
            videoPlayerView.pause();
        }
    }

    /**
     * Echoes the source and identifying values back so the caller can match a result to its
     * request; playOnly is always included, and the Long and String extras only when non-null.
     */
    private Intent createResultIntent(String resultType) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_VIDEO_SOURCE, videoSource);
        intent.putExtra(EXTRA_RESULT_TYPE, resultType);

        if (targetUserId != null) {
            intent.putExtra(EXTRA_TARGET_USER_ID, targetUserId);
        }
        if (userInteractivityId != null) {
            intent.putExtra(EXTRA_USER_INTERACTIVITY_ID, userInteractivityId);
        }
        if (interactiveType != null) {
            intent.putExtra(EXTRA_INTERACTIVE_TYPE, interactiveType);
        }
        intent.putExtra(EXTRA_PLAY_ONLY, playOnly);
        return intent;
    }

    /**
     * Fades the player view to transparent over 300 ms with an accelerating curve and finishes in
     * the end action, so the result set just before is delivered after the fade.
     */
    private void finishWithFadeOut() {
        VideoPlayerActivity activity = this;
        videoPlayerView.animate()
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> {
                    activity.finish();
                })
                .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayerView != null) {
            videoPlayerView.release();
        }
    }
}
