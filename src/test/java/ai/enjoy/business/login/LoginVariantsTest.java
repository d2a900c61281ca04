/*
 * Drives the ai.enjoy/login channel through OutsideServices.call against a BackendStub and checks
 * both sides. The stub's token and user maps must change, and LoginManager's session state and the
 * started login window must follow. Each test first starts the stub and logs in a guest, so the
 * calls act on a live session. One test swaps a stub route by reflection and restores it in a
 * finally block.
 */
package ai.enjoy.business.login;

import ai.enjoy.AppLauncher;
import ai.enjoy.LoginDialogActivity;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.stubs.backend.BackendStub;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login variants Flutter asks for on ai.enjoy/login, and the forced re-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginVariantsTest {
    private static final String CHANNEL = "ai.enjoy/login";

    /**
     * Reads the varargs as key, value pairs. An odd count throws at kv[i + 1], and a non-String
     * key throws on the cast.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static boolean loginWindowOpened() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start is
        // consumed once; an empty queue gives null and false.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null && LoginDialogActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void emailLoginSignsInAndAWrongPasswordIsRefused() {
        BackendStub backend = BackendStub.start();
        long guest = OutsideServices.guestLogin();
        OutsideServices.Reply ok = OutsideServices.call(CHANNEL, "loginWithEmail", args("email", "ann@mail.example", "password", "secret1"));
        // A null errorCode means the channel call succeeded.
        assertNull(ok.errorCode);
        long account = LoginManager.getInstance().getUserId();
        // The email account is a different user from the guest, and the stub maps the session's
        // new token to that account.
        assertNotEquals(guest, account);
        assertEquals(Long.valueOf(account), backend.tokens.get(LoginManager.getInstance().getToken()));

        OutsideServices.Reply wrong = OutsideServices.call(CHANNEL, "loginWithEmail", args("email", "ann@mail.example", "password", "other"));
        // A wrong password must surface as backend error 1004, passed through as a string.
        assertEquals("1004", wrong.errorCode);
    }

    @Test
    public void logoutEndsTheSessionAtTheBackendAndDeleteRemovesTheAccount() {
        BackendStub backend = BackendStub.start();
        OutsideServices.guestLogin();
        String token = LoginManager.getInstance().getToken();
        assertNull(OutsideServices.call(CHANNEL, "logout", null).errorCode);
        assertFalse(backend.tokens.containsKey(token));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(loginWindowOpened());

        long user = OutsideServices.guestLogin();
        // A guest's deletion goes through with an empty password, and the stub drops the user.
        assertNull(OutsideServices.call(CHANNEL, "deleteAccount", args("password", "", "reason", "test")).errorCode);
        assertFalse(backend.users.containsKey(user));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRefusedDeletionKeepsTheAccountAndTheSession() throws Exception {
        BackendStub backend = BackendStub.start();
        long user = OutsideServices.guestLogin();
        // The route map is private, so reflection fetches the real delete handler to put back
        // afterwards.
        Field routes = BackendStub.class.getDeclaredField("routes");
        routes.setAccessible(true);
        BackendStub.Handler delete = ((Map<String, BackendStub.Handler>) routes.get(backend)).get("POST /user/deleteV2");
        backend.route("POST", "/user/deleteV2", request -> {
            // Every deletion is refused with 1005 while this route is in place.
            throw new BackendStub.ApiError(1005, "wrong password");
        });
        try {
            assertEquals("1005", OutsideServices.call(CHANNEL, "deleteAccount", args("password", "x", "reason", "test")).errorCode);
            assertTrue(backend.users.containsKey(user));
            assertTrue(LoginManager.getInstance().isLoggedIn());
        } finally {
            // Restores the original handler whether or not the assertions passed.
            backend.route("POST", "/user/deleteV2", delete);
        }
    }

    @Test
    public void aRefusedTokenClearsTheSessionAndOpensTheLoginWindow() {
        BackendStub backend = BackendStub.start();
        OutsideServices.guestLogin();
        // The stub no longer knows the token, which is how a refused token is produced.
        backend.tokens.remove(LoginManager.getInstance().getToken());
        // Re-initialising makes the app check the session against the stub; the wait allows up to
        // 20 seconds for it to notice the refusal.
        LoginManager.getInstance().init(true, null);
        assertTrue(AppLauncher.idleUntil(() -> !LoginManager.getInstance().isLoggedIn(), 20_000));
        assertTrue(loginWindowOpened());
    }

    @Test
    public void googleLinkBindsTheGuestAndTheLoginWindowsGoogleSignInReturnsToIt() {
        BackendStub backend = BackendStub.start();
        long guest = OutsideServices.guestLogin();
        // The window is created before the sign-in so it is already open when the session is later
        // ended.
        LoginDialogActivity window = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        assertNull(OutsideServices.call(CHANNEL, "startGoogleSignIn", null).errorCode);
        // Google sign-in while a guest binds the guest account, changing its authType rather than
        // making a new user.
        assertEquals("GOOGLE", backend.users.get(guest).get("authType").getAsString());

        assertNull(OutsideServices.call(CHANNEL, "logout", null).errorCode);
        window.findViewById(ai.enjoy.R.id.btn_google_login).performClick();
        assertTrue(AppLauncher.idleUntil(window::isFinishing, 20_000));
        // After logout, Google sign-in from the window finishes it and returns the same user the
        // guest was bound to.
        assertEquals(Long.valueOf(guest), LoginManager.getInstance().getUserId());
    }
}
