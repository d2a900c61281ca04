package ai.enjoy;

import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start's error path: with the backend unreachable, Splash shows its retry button. A class of
 * its own, so it runs in a JVM of its own (the app keeps singletons across tests).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRetryTest {

    @Test
    public void unreachableBackendShowsRetryButton() {
        BackendStub.stop();
        try {
            Activity splash = AppLauncher.start(AppLauncher.launcherIntent());
            View retry = splash.findViewById(R.id.retry_btn);

            assertTrue(AppLauncher.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 30_000));
            assertFalse(LoginManager.getInstance().isLoggedIn());
        } finally {
            BackendStub.start();
        }
    }
}
