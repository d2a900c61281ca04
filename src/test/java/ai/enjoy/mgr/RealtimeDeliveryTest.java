package ai.enjoy.mgr;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4's carriers: what the backend pushes reaches the user's realtime channel; a new FCM token reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeDeliveryTest {

    @Test
    public void aBackendPushArrivesOnTheUsersChannel() {
        BackendStub backend = BackendStub.start();
        long me = OutsideServices.guestLogin();
        AblyManager ably = AblyManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(AppLauncher.idleUntil(ably::isConnected, 20_000));
        List<String> received = new CopyOnWriteArrayList<>();
        ably.subscribeChannel("user:" + me, (name, message, timestamp) -> received.add(message));

        JsonObject push = new JsonObject();
        push.addProperty("notificationType", "SOCIAL_CHAT_INTERACTIVE");
        backend.notifyUser(me, push);
        assertTrue(AppLauncher.idleUntil(() -> !received.isEmpty(), 20_000));
        JsonObject delivered = JsonParser.parseString(received.get(0)).getAsJsonObject();
        assertEquals("SOCIAL_CHAT_INTERACTIVE", delivered.get("notificationType").getAsString());
        assertEquals(me, delivered.get("userId").getAsLong());
    }

    @Test
    public void aNewFcmTokenIsSentToTheBackendForTheSignedInUser() {
        BackendStub backend = BackendStub.start();
        long me = OutsideServices.guestLogin();
        Robolectric.setupService(EnjoyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertTrue(AppLauncher.idleUntil(() -> backend.users.get(me).has("deviceToken"), 20_000));
        assertEquals("fcm-token-1", backend.users.get(me).get("deviceToken").getAsString());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }
}
