/*
 * Starts the BackendStub, signs in a guest and calls onNewToken on the app's FCM service as the
 * platform would. It then polls the stub's record for that user for up to 20 seconds until a
 * deviceToken field appears, checks its value, and checks that the user is still logged in
 * afterward.
 */
package ai.enjoy.mgr;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The push carrier: a new FCM token reaches the backend for the signed-in user (the realtime one is in RealtimeNotificationTest). */
@RunWith(RobolectricTestRunner.class)
public class RealtimeDeliveryTest {

    @Test
    public void aNewFcmTokenIsSentToTheBackendForTheSignedInUser() {
        BackendStub backend = BackendStub.start();
        long me = OutsideServices.guestLogin();
        // setupService builds and creates the service, so onNewToken runs on a created instance.
        Robolectric.setupService(EnjoyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertTrue(AppLauncher.idleUntil(() -> backend.users.get(me).has("deviceToken"), 20_000));
        assertEquals("fcm-token-1", backend.users.get(me).get("deviceToken").getAsString());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }
}
