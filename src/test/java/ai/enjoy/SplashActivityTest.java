/*
 * One test launches the splash from the manifest's launcher for a new guest and waits up to 30
 * seconds for its hand-off, then checks that it opened the tutorial sheet only after the login,
 * the cached system info and a coin balance were in place, and that the splash is finishing.
 */
package ai.enjoy;

import ai.enjoy.business.guide.sheet.GuideSheetActivity;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.mgr.ResourceConfig;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start job, from the manifest's launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newGuestLogsInLoadsConfigAndCurrencyThenOpensTutorial() {
        Activity splash = AppLauncher.startSplash();
        assertTrue(splash instanceof SplashActivity);

        // Waits up to 30 000 ms for the next activity the splash starts; null means it started
        // none in that time.
        Intent next = AppLauncher.awaitNextStarted(splash, 30_000);

        assertNotNull("Splash handed off to no activity", next);
        assertEquals(GuideSheetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertNotNull(ResourceConfig.getInstance().getCachedSystemInfo());
        assertTrue(RightsManager.getInstance().getCoinNum() > 0);
        // The splash leaves the stack once it has handed off.
        assertTrue(splash.isFinishing());
    }

}
