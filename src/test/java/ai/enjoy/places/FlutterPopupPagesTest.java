/*
 * Pushes two native routes over the homepage, as a Flutter page would, through FlutterBoost's
 * pushNativeRoute. The stage popup is drawn as a StageUpDialogView in the homepage's own window.
 * The social alert starts a PopupTransparentActivity, whose fragment manager must then hold
 * userSocialAlertDialog.
 */
package ai.enjoy.places;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.profile.widget.steppopup.StageUpDialogView;
import ai.enjoy.pages.PopupTransparentActivity;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The native popups Flutter pages open: the stage popup over the page in front, and the social
 * alert in the transparent popup page.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPopupPagesTest {

    /**
     * Native routes read their fields from the data entry, so every payload is wrapped as {data:
     * ...}. No unique id is set.
     */
    private static void push(String page, Map<String, Object> data) {
        FlutterBoost.instance().pushNativeRoute(new FlutterBoostRouteOptions.Builder()
                .pageName(page).arguments(Map.of("data", data)).build());
    }

    @Test
    public void flutterOpensTheStagePopupAndTheSocialAlert() {
        Activity home = PlacesTestSupport.homepage();
        push("/relation/stagePopup", Map.of("companionUserId", 5900100L, "userName", "Mia",
                "prevStepName", "acquaintance", "currentStepName", "friend"));
        // No activity is started for this popup, so it is looked for in the homepage's view tree.
        assertTrue(idleUntil(() -> !AppLauncher.find(home.getWindow().getDecorView(), StageUpDialogView.class).isEmpty(), 10_000));

        push("/user/socialAlert", Map.of("onlyShow", true));
        // next fails the test if the homepage starts no activity within 20 seconds.
        Activity popup = PlacesTestSupport.next(home);
        assertTrue(popup instanceof PopupTransparentActivity);
        assertTrue(idleUntil(() -> ((FragmentActivity) popup).getSupportFragmentManager()
                .findFragmentByTag("userSocialAlertDialog") != null, 10_000));
    }
}
