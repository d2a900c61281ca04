/*
 * Drives the push-permission guide through repeated cold starts and through push_guide_requested
 * messages posted on the message dispatcher channel. Each test binds the lifecycle tracker to its
 * application and starts BackendStub, and coldStart clears earlier started intents before starting
 * the app again. In the first test the first start happens before the tutorial flag is set, so the
 * next three starts count as the first, second and third after the tutorial. The second test
 * checks the dialog text, the permission request from its Allow button, and the toasts shown for
 * later requests without and with the permission.
 */
package ai.enjoy.business.pushguide;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.stubs.backend.BackendStub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push-permission guide: the first cold start after the tutorial shows the guide dialog whose
 * Allow asks for POST_NOTIFICATIONS, the second asks the system straight away, later ones do neither.
 * A generation submitted in Flutter offers the guide once, then only toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushGuideTest {

    @Test
    public void firstAndSecondColdStartAfterTheTutorialAskForNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifecycleManager.getInstance().unInit(app);
        ActivityLifecycleManager.getInstance().init(app);
        BackendStub backend = BackendStub.start();
        // This start comes before the flag so that LoginManager has a user id and the backend
        // holds that user's record.
        coldStart(app);
        backend.users.get(LoginManager.getInstance().getUserId()).addProperty("tutorialCompleted", true);

        Activity home = coldStart(app);
        // Polls for up to 5 seconds for a showing dialog, since the guide can appear after the
        // page has started.
        assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5_000));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.allow_notifications), ((TextView) guide.findViewById(R.id.main_title)).getText().toString());
        // No request has been made yet: the dialog comes first, and only its Allow button asks.
        assertNull(shadowOf(home).getLastRequestedPermission());
        // Allow must request exactly one permission, POST_NOTIFICATIONS.
        guide.findViewById(R.id.positive_button).performClick();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        home = coldStart(app);
        // Second start after the tutorial: no dialog is expected and the system request comes
        // straight away, so the test polls the current activity until it has asked.
        assertTrue(AppLauncher.idleUntil(() -> shadowOf(ActivityLifecycleManager.getInstance().getCurrentActivity()).getLastRequestedPermission() != null, 5_000));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        home = coldStart(app);
        // Runs the app for 1.5 seconds with a never-true condition, so that a late dialog or
        // request would have appeared.
        AppLauncher.idleUntil(() -> false, 1_500);
        assertNull(shadowOf(home).getLastRequestedPermission());
        // The latest dialog is still the one from an earlier start, so the check is that no dialog
        // is showing now.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGenerationSubmittedFromFlutterOffersTheGuideOnceThenToasts() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifecycleManager.getInstance().unInit(app);
        ActivityLifecycleManager.getInstance().init(app);
        BackendStub.start();
        Activity home = coldStart(app);
        // The expected texts use "Outfit" and "outfit" and never the itemName, so only nativeType
        // shapes the message.
        Map<String, Object> submitted = Map.of("type", "push_guide_requested", "nativeType", "outfit", "itemName", "Ignored");

        OutsideServices.call("ai.enjoy/message_dispatcher", "postMessage", submitted);
        assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5_000));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.push_not_allow_without_system, "Outfit", "outfit"),
                ((TextView) guide.findViewById(R.id.sub_text)).getText().toString());
        guide.findViewById(R.id.positive_button).performClick();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // asked once: later submissions only toast, and with the permission the success toast
        OutsideServices.call("ai.enjoy/message_dispatcher", "postMessage", submitted);
        // Without the permission, the second request shows the toast that names the type instead
        // of a dialog.
        assertTrue(AppLauncher.idleUntil(() -> app.getString(R.string.push_not_allow_has_active_toast, "Outfit", "outfit")
                .equals(ShadowToast.getTextOfLatestToast()), 5_000));
        // The latest dialog is the same object as before, which proves that no new guide opened.
        assertEquals(guide, ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        OutsideServices.call("ai.enjoy/message_dispatcher", "postMessage", submitted);
        // Once the permission is granted, a further request shows the notification_generate toast.
        assertTrue(AppLauncher.idleUntil(() -> app.getString(R.string.notification_generate).equals(ShadowToast.getTextOfLatestToast()), 5_000));
    }

    /** Starts the launcher activity and the page it hands off to, past what earlier starts opened. */
    private static Activity coldStart(Application app) {
        // The empty loop body drains the application's queue of started intents, so what earlier
        // starts opened is not read as coming from this start.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return AppLauncher.startApp();
    }
}
