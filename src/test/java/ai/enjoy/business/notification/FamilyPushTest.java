/*
 * Drives the app's Firebase messaging service with data-only CUSTOM_PUSH messages under
 * Robolectric and checks what the user and Flutter see. The setup binds the activity lifecycle
 * tracker to this test's application, so the service can tell which page is in front. The receive
 * helper builds the message bundle, hands it to a newly created service and drains the main
 * looper, so posted work has run before any assertion. The single test goes in three steps: it
 * receives with no page open, then starts the app and replays the notification's tap, then
 * receives again with the family page in front.
 */
package ai.enjoy.business.notification;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.EnjoyFirebaseMessagingService;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Family push from a data-only FCM message: in the background it becomes a system notification
 * whose tap opens the family page; with a Flutter page in front only Flutter is told. Both tell
 * Flutter through the message dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyPushTest {

    private Application app;

    @Before
    public void trackThisApp() {
        app = RuntimeEnvironment.getApplication();
        // unInit comes before init so the tracker starts over on this test's application instead
        // of keeping whatever an earlier test registered.
        ActivityLifecycleManager.getInstance().unInit(app);
        ActivityLifecycleManager.getInstance().init(app);
    }

    @Test
    public void familyDataMessageShowsANotificationWhoseTapOpensMyFamilyAndReachesAnOpenFlutterPage() {
        BackendStub backend = BackendStub.start();
        receive("family_request", "Ann asks you to join her family");
        // Only this one message has been received, so exactly one notification is expected, and
        // its text is the bundle's body.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ann asks you to join her family", shadowOf(shown.get(0)).getContentText());

        // a user past the tutorial taps it
        AppLauncher.startApp();
        // The flag is set after startApp because the user id exists only once the app has signed
        // in; the replayed tap below is the launch that must see it.
        backend.users.get(LoginManager.getInstance().getUserId()).addProperty("tutorialCompleted", true);
        // getSavedIntent unwraps the Intent held by the notification's PendingIntent, so starting
        // it reproduces a tap on the notification.
        Activity tapped = AppLauncher.start(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        // Waits up to 20 seconds for the tapped activity to start its next page; that page's url
        // extra names the Flutter route.
        Intent family = AppLauncher.awaitNextStarted(tapped, 20_000);
        // The whole intent, as text, serves as the failure message, so a wrong route shows what
        // was started instead.
        assertEquals(String.valueOf(family), "/flutter/my-family", family.getStringExtra("url"));
        assertEquals("family_request", OutsideServices.lastFlutterMessage("family").get("taskType"));

        // with the family page in front, Flutter alone is told
        Activity familyPage = AppLauncher.start(family);
        // A null body leaves the body key out of the bundle, so this message carries only its task
        // type.
        receive("accept_family", null);
        assertEquals("accept_family", OutsideServices.lastFlutterMessage("family").get("taskType"));
        // No intent started from the family page proves that no notification tap or page switch
        // happened, only the Flutter message above.
        assertNull(shadowOf(familyPage).getNextStartedActivity());
    }

    private void receive(String taskType, String body) {
        Bundle data = new Bundle();
        data.putString("notificationType", "CUSTOM_PUSH");
        data.putString("taskType", taskType);
        data.putString("notificationId", taskType);
        if (body != null) {
            data.putString("body", body);
        }
        // A new service instance for each message, called directly with a RemoteMessage built from
        // the bundle.
        Robolectric.buildService(EnjoyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Runs everything the service posted to the main looper before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
