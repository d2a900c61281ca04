/*
 * Starts the whole app as a returning user and records every MediaPlayer shadow Robolectric
 * creates, then waits up to 20 seconds for one of them to reach STARTED. It checks that this
 * player's data source equals the cached path of one of the three homepage tracks. It then sends
 * pause and resume through the background music channel of OutsideServices and reads the player's
 * state after each.
 */
package ai.enjoy.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.ReturningUser;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.ugc.place.music.MusicFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The background music: the homepage's playlist is fetched, its tracks land in the music file
 * cache and one plays from there; Flutter pauses and resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicTest {

    private static final String CHANNEL = "ai.enjoy/background_music";

    @Test
    public void homepageMusicPlaysFromTheCacheAndFlutterPausesIt() {
        // A copy-on-write list, so the polling lambda can iterate while the create listener is
        // still adding players.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every data source gets a 60,000 ms duration and a 10 ms preparation delay, so any path
        // can be prepared and started without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ReturningUser.startApp();
        assertTrue(AppLauncher.idleUntil(() -> playing(players) != null, 20_000));
        ShadowMediaPlayer music = playing(players);
        boolean fromCache = false;
        // Tracks main_1 to main_3 are tried, and one match is enough because the test does not fix
        // which track plays. A track that is not cached yields null and is skipped.
        for (int i = 1; i <= 3; i++) {
            String cached = MusicFileManager.getInstance().getCachedFilePath("music/map/main_" + i + ".mp3");
            fromCache |= cached != null && music.getDataSource().equals(DataSource.toDataSource(cached));
        }
        assertTrue(fromCache);

        assertEquals(true, OutsideServices.call(CHANNEL, "isEnabled", null).value);
        OutsideServices.call(CHANNEL, "pause", null);
        // Pause is checked at once, while resume is polled for up to 5 seconds, so the resume may
        // take effect after the call returns.
        assertEquals(State.PAUSED, music.getState());
        OutsideServices.call(CHANNEL, "resume", null);
        assertTrue(AppLauncher.idleUntil(() -> music.getState() == State.STARTED, 5_000));
    }

    /**
     * Returns the first started player, or null when none is started; the idle loop reads null as
     * "keep waiting".
     */
    private static ShadowMediaPlayer playing(List<ShadowMediaPlayer> players) {
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == State.STARTED) {
                return player;
            }
        }
        return null;
    }
}
