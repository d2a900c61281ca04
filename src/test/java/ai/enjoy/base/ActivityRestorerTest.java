/*
 * One test creates a page with no cached user and checks that it finishes and hands the app back
 * to the splash, marked as an activity restore, in a cleared task.
 */
package ai.enjoy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.SplashActivity;
import ai.enjoy.splash.SplashLaunchSourceHandler;
import ai.enjoy.widgets.videoplayer.VideoPlayerActivity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The activity restore: a page recreated without a session goes back through the splash. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRestorerTest {

    @Test
    public void pageWithoutCachedUserRestartsAtSplash() {
        // Only create() is run: the page finishes and starts the splash from onCreate.
        Activity page = Robolectric.buildActivity(VideoPlayerActivity.class).create().get();
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash reads this launch source to know the start is a restore.
        assertEquals("ACTIVITY_RESTORE", next.getStringExtra(SplashLaunchSourceHandler.EXTRA_LAUNCH_SOURCE));
        // A nonzero masked bit means the splash opens in a cleared task, dropping the pages left
        // under it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
