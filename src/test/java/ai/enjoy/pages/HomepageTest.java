package ai.enjoy.pages;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.guide.sheet.GuideSheetActivity;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The homepage map as a returning user opens it from the launcher: their home, the coffee bar and
 * the featured places of the town, loaded from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

    @Test
    public void returningUserLandsOnTheMapOfTheirPlaces() {
        BackendStub backend = BackendStub.start();
        Activity first = AppLauncher.startSplash();
        assertEquals(GuideSheetActivity.class.getName(), AppLauncher.awaitNextStarted(first, 20_000).getComponent().getClassName());
        // the guest went through onboarding before this start
        JsonObject user = backend.users.get(LoginManager.getInstance().getUserId());
        user.addProperty("givenName", "Ann");
        user.addProperty("tutorialCompleted", true);

        Activity splash = AppLauncher.startSplash();
        Intent next = AppLauncher.awaitNextStarted(splash, 20_000);
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        HomepageActivity home = (HomepageActivity) AppLauncher.start(next);
        View root = home.getWindow().getDecorView();
        assertTrue(AppLauncher.idleUntil(() -> shows(root, "Ann's Home") && shows(root, "Cozy Coffee Bar")
                && shows(root, "Sunset Beach"), 20_000));
    }

    static boolean shows(View view, String text) {
        return findText(view, text) != null;
    }

    /** The first text view reading exactly the text in the visible part of the tree under view; null if none. */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
