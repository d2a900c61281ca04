package ai.enjoy;

import ai.enjoy.business.OutsideServices;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/** The app opened from its launcher by a user who finished the tutorial before. */
public final class ReturningUser {

    private ReturningUser() {
    }

    /** The page the splash opens (the homepage), once it is shown. */
    public static Activity startApp() {
        long me = OutsideServices.guestLogin();
        BackendStub.start().users.get(me).addProperty("tutorialCompleted", true);
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return AppLauncher.start(AppLauncher.awaitNextStarted(splash, 20_000));
    }
}
