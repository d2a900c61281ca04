/*
 * Runs the locale restart end to end. A returning user's app gets updateLocale "fr" over the
 * Flutter locale channel; it must answer "fr", end the process, start AppRestartActivity, finish
 * the shown activity and kill its own pid. That intent then builds AppRestartActivity, which must
 * also end its process after starting SplashActivity with the APP_RESTART launch source and a
 * task-clearing flag. Finally, the splash must go on to HomepageActivity.
 */
package ai.enjoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.ProcessExit;
import ai.enjoy.ReturningUser;
import ai.enjoy.SplashActivity;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.splash.SplashLaunchSourceHandler;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;


/**
 * The restart: a language picked in Flutter ends the process and the restart process brings the
 * app back at its splash.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRestartTest {

    @Test
    public void localeChangeRestartsTheAppThroughTheRestartProcess() {
        Activity shown = ReturningUser.startApp();
        Application app = RuntimeEnvironment.getApplication();
        // the main process ends once the presence request is answered
        assertTrue(ProcessExit.endsProcess(() -> {
            OutsideServices.Reply reply = new OutsideServices.Reply();
            OutsideServices.messenger().callFromDart("ai.enjoy/locale", new MethodCall("updateLocale", "fr"), reply);
            assertEquals("fr", reply.value);
            // The condition is never true, so the looper runs its queued work, including the
            // presence request the exit waits for, for the full five seconds.
            AppLauncher.idleUntil(() -> false, 5_000);
        }));
        // The restart intent is read from the application's shadow, since it is started outside
        // the finishing activity.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(AppRestartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(shown.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // the restart process ends after starting the app again
        assertTrue(ProcessExit.endsProcess(() -> Robolectric.buildActivity(AppRestartActivity.class, restart).setup()));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals("APP_RESTART", splash.getStringExtra(SplashLaunchSourceHandler.EXTRA_LAUNCH_SOURCE));
        // The flag is tested by mask because the intent may carry other flags as well.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash intent is launched by hand here, and awaitNextStarted waits up to 20 seconds
        // for the activity it starts next.
        assertEquals(HomepageActivity.class.getName(),
                AppLauncher.awaitNextStarted(AppLauncher.start(splash), 20_000).getComponent().getClassName());
    }
}
