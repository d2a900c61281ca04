package ai.enjoy;

import ai.enjoy.business.OutsideServices;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;


/** The app opened from its launcher by a user who finished the tutorial before. */
public final class ReturningUser {

    private ReturningUser() {
    }

    /** The page the splash opens (the homepage), once it is shown. */
    public static Activity startApp() {
        long me = OutsideServices.guestLogin();
        BackendStub.start().users.get(me).addProperty("tutorialCompleted", true);
        return AppLauncher.startApp();
    }
}
