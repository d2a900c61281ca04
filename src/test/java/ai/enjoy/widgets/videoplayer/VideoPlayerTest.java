/*
 * Plays a downloaded interaction video through VideoPlayerHelper and VideoPlayerActivity. A small
 * file served at a backend route is downloaded into the video cache, and every media source is
 * made 2,000 ms long. A chat activity gets its helper and listener before setup, asks for a long
 * hug, runs the started player for four seconds of looper time and feeds its result back. The
 * listener must then hold exactly one completed entry with the cached path, ids and type.
 */
package ai.enjoy.widgets.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.ReturningUser;
import ai.enjoy.mgr.VideoFileManager;
import ai.enjoy.mgr.downloader.DownloadManager;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video player: a chat's interaction video, downloaded before, plays to its end and hands its ids back to the page that asked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayerTest.ShownSurfaceView.class)
public class VideoPlayerTest {

    /** The device's display: a surface view's surface is there at once. */
    @Implements(SurfaceView.class)
    public static class ShownSurfaceView extends ShadowSurfaceView {
        /**
         * Each shadow keeps one holder whose getSurface creates a Surface over a SurfaceTexture on
         * first use and returns that same one afterwards, so the player always gets a surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Surface surface;

            @Override
            public Surface getSurface() {
                if (surface == null) {
                    surface = new Surface(new SurfaceTexture(0));
                }
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // @Implementation makes Robolectric route SurfaceView.getHolder here, replacing the
            // shadow's default holder.
            return holder;
        }
    }

    @Test
    public void longHugPlaysToItsEndAndReportsBack() {
        ReturningUser.startApp();
        // the video as the start's preload leaves it in the video cache
        BackendStub.start().route("GET", "/video/long_hug.mp4", request -> new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoFileManager videos = VideoFileManager.getInstance();
        // The file is saved under the name long_hug_video.mp4, the name the wait below and the
        // final path check both use.
        DownloadManager.getInstance().download("long_hug_video.mp4", "https://static.media-host.example/video/long_hug.mp4",
                VideoFileManager.FILE_TYPE_DOWNLOAD, null);
        assertTrue(AppLauncher.idleUntil(() -> videos.isDownloadedVideoFileExist("long_hug_video.mp4"), 20_000));
        // Every source reports 2,000 ms and a 100 ms preparation, so four seconds of idling later
        // covers the whole video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2_000, 100));
        // the chat page builds its helper while it is created
        ActivityController<AppCompatActivity> chat = Robolectric.buildActivity(AppCompatActivity.class);
        VideoPlayerHelper helper = new VideoPlayerHelper(chat.get());
        List<String> results = new ArrayList<>();
        // The listener is set before chat.setup() as well, so it is in place before the chat is
        // created.
        helper.setOnPlaybackResultListener(new VideoPlayerHelper.OnPlaybackResultListener() {
            @Override
            public void onCompleted(String source, Long target, Long interactivity, String type, boolean playOnly) {
                // Only source, target, interactivity and type are recorded; playOnly is left out
                // of the comparison.
                results.add("completed " + source + " " + target + " " + interactivity + " " + type);
            }

            @Override
            public void onSkipped(String source, Long target, Long interactivity, String type, boolean playOnly) {
                results.add("skipped");
            }

            @Override
            public void onFailed(String source, Long target, Long interactivity, String type, boolean playOnly) {
                results.add("failed");
            }
        });
        chat.setup();

        // Target 7 and interactivity 9 are the ids the result must carry back, as the "7 9" in the
        // final assertion shows.
        helper.playLongHug(7L, 9L, "long_hug");
        ShadowActivity.IntentForResult play = shadowOf(chat.get()).getNextStartedActivityForResult();
        assertEquals(VideoPlayerActivity.class.getName(), play.intent.getComponent().getClassName());
        // The player is built with the very intent the helper started, so its extras reach the
        // activity.
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, play.intent).setup().get();
        // idleFor moves the main looper's clock four seconds ahead, past the video's end, so
        // completion and finish both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        // receiveResult hands the player's code and data to the chat activity, and the helper
        // turns them into exactly one listener call.
        shadowOf(chat.get()).receiveResult(play.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(List.of("completed " + videos.getDownloadedVideoPath("long_hug_video.mp4") + " 7 9 long_hug"), results);
    }
}
