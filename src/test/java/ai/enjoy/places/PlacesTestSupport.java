package ai.enjoy.places;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as a new user would (the launcher, then the guest login) for the places tests. */
final class PlacesTestSupport {

    private PlacesTestSupport() {
    }

    /** The launcher activity, once the guest login it starts has succeeded. */
    static Activity launchAndLogIn() {
        BackendStub.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = AppLauncher.start(launch);
        if (!AppLauncher.idleUntil(() -> LoginManager.getInstance().isLoggedIn(), 20_000)) {
            throw new AssertionError("the guest login did not succeed");
        }
        return splash;
    }

    static long userId() {
        return LoginManager.getInstance().getUserId();
    }

    /** The activity the given one starts next, started. */
    static Activity next(Activity from) {
        Intent intent = AppLauncher.awaitNextStarted(from, 20_000);
        if (intent == null) {
            throw new AssertionError("no activity was started from " + from);
        }
        return AppLauncher.start(intent);
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    static boolean showsText(Activity activity, String text) {
        for (TextView tv : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (tv.isShown() && String.valueOf(tv.getText()).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
