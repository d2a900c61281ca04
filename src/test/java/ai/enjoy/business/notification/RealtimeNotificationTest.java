/*
 * Starts the app against BackendStub and checks realtime notifications end to end. A message
 * published for the signed-in user reaches a MessageDispatcher receiver and shows an in-app
 * banner, and each banner or push opens its Flutter route. The first test goes through the
 * backend; the others feed JSON built by message straight into a new NotificationHandler. They
 * then wait with idleUntil, click the banner found by banner, and read the route with lastRoute.
 * Each test gets a fresh backend and app from startApp, and stopTracking unregisters the lifecycle
 * tracker afterwards.
 */
package ai.enjoy.business.notification;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.handler.NotificationHandler;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.mgr.msgdispatcher.MessageReceiver;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Realtime notifications from the app's start: what the backend publishes on user:&lt;id&gt; reaches
 * NotificationHandler through the realtime client, posts its typed event and shows its banner,
 * whose tap opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeNotificationTest {

    private BackendStub backend;
    private Activity screen;
    private long userId;

    @Before
    public void startApp() {
        backend = BackendStub.start();
        screen = AppLauncher.startApp();
        // Read after startApp, once LoginManager holds a signed-in user; every message built below
        // is addressed to this id unless a test changes it.
        userId = LoginManager.getInstance().getUserId();
    }

    @After
    public void stopTracking() {
        // Leaves the tracker unregistered so the next test's start binds it to its own
        // application.
        ActivityLifecycleManager.getInstance().unInit(RuntimeEnvironment.getApplication());
    }

    @Test
    public void messageOnTheUsersChannelPostsItsEventAndShowsItsBanner() {
        AtomicReference<NotificationImage> posted = new AtomicReference<>();
        // The method reference stores the posted event; the AtomicReference lets the polling
        // lambda below read it.
        MessageReceiver<NotificationImage> receiver = posted::set;
        MessageDispatcher.getInstance().register(receiver, NotificationImage.class);

        // An OUTFIT message with status waiting and an empty template, so the banner must come
        // from the body in params; companionUserId 7 is checked on the posted event.
        backend.notifyUser(userId, JsonParser.parseString(message("OUTFIT",
                "{\"companionUserId\":7,\"body\":\"Your new outfit is ready\",\"threadId\":\"42\"}", userId, "waiting", "")).getAsJsonObject());

        // Polls for up to 10 seconds until both the event and the banner exist, so neither
        // assertion below races the delivery.
        assertTrue(AppLauncher.idleUntil(() -> posted.get() != null && banner("Your new outfit is ready") != null, 10_000));
        assertEquals(Long.valueOf(7), posted.get().getCompanionUserId());
        banner("Your new outfit is ready").performClick();
        assertEquals("/flutter/profile/outfit", lastRoute());
        // The dispatcher is a singleton, so the receiver is removed to keep it from catching other
        // tests' events.
        MessageDispatcher.getInstance().unregister(receiver);
    }

    @Test
    public void bannerTapsOpenTheirPages() {
        NotificationHandler handler = new NotificationHandler();
        // Each row holds a type, its params JSON or null, the expected banner text and the route
        // after a click; for example, ACTIVITY_TASK_FINISH with title Daily and description Done
        // must show "Daily: Done".
        String[][] cases = {
                {"DEMAND_PHOTO_FAILED", "{\"body\":\"Your photo failed\"}", "Your photo failed", "/flutter/creation-studio"},
                {"UGC_TASK_FAILED", "{\"body\":\"Your avatar failed\",\"taskType\":\"userAvatar\"}", "Your avatar failed", "/flutter/user-index"},
                {"ALBUM_PHOTO_SUCCESS", "{\"body\":\"A new photo\",\"threadId\":\"9\"}", "A new photo", "/flutter/profile/media"},
                {"ACTIVITY_TASK_FINISH", "{\"finishTaskTitle\":\"Daily\",\"finishTaskDescription\":\"Done\"}", "Daily: Done", "/flutter/tasks"},
                {"UGC_CHARACTER_COMPLETED", "{\"body\":\"Your look is ready\",\"threadId\":\"3\",\"taskType\":\"outfit\"}", "Your look is ready", "/flutter/pick-a-look"},
                // a video memory gets its own text
                {"DEMAND_PHOTO_SUCCESS", "{\"body\":\"x\",\"threadId\":\"9\",\"extend\":{\"subFeatureType\":\"interaction_video\"}}", "Your video memory is ready.", "/flutter/profile/custom"},
                // a type without a payload class shows its template
                {"ITEMS_SELL_COMPLETED", null, "You sold 3 items", "/flutter/inventory"},
        };
        for (String[] c : cases) {
            // With null params the expected text is passed as the template, so the banner can only
            // show it from there; otherwise the template stays empty.
            handler.handleNotification(message(c[0], c[1], userId, "waiting", c[1] == null ? c[2] : ""));
            // The type as message names the failing row.
            assertTrue(c[0], AppLauncher.idleUntil(() -> banner(c[2]) != null, 5_000));
            banner(c[2]).performClick();
            assertEquals(c[0], c[3], lastRoute());
        }
    }

    @Test
    public void mailboxFamilyFeatureGateAndInvitePushesReachFlutterOrOpenTheirPages() {
        NotificationHandler handler = new NotificationHandler();
        // A mailBox message uses messageType instead of notificationType; its route is read at
        // once, while the Flutter message is awaited.
        handler.handleNotification("{\"messageType\":\"mailBox\",\"extend\":{\"mailId\":4}}");
        assertEquals("/flutter/mailbox", lastRoute());
        assertTrue(AppLauncher.idleUntil(() -> OutsideServices.lastFlutterMessage("mailBox") != null, 5_000));
        // The mailId 4 from the extend object reaches Flutter as the floating value 4.0.
        assertEquals(4.0, ((java.util.Map<?, ?>) OutsideServices.lastFlutterMessage("mailBox").get("extend")).get("mailId"));

        // message has no argument for taskType, so replaceFirst on the final brace adds it to the
        // outer object; with params null, that last brace is the outer one.
        handler.handleNotification(message("CUSTOM_PUSH", null, userId, "success", "").replaceFirst("}$", ",\"taskType\":\"family_request\"}"));
        assertEquals("/flutter/my-family", lastRoute());

        // A CUSTOM_TOAST whose taskType is APP_USAGE_STAGE must open the feature-gate page.
        handler.handleNotification(message("CUSTOM_TOAST", "{\"taskType\":\"APP_USAGE_STAGE\"}", userId, "success", ""));
        assertEquals("/flutter/feature-gate", lastRoute());

        handler.handleNotification(message("USER_INVITE_SUCCESS", null, userId, "success", ""));
        // An invite success opens no page here, only a Flutter message, which is awaited.
        assertTrue(AppLauncher.idleUntil(() -> OutsideServices.lastFlutterMessage("invite_reward_refresh") != null, 5_000));
    }

    @Test
    public void messagesOfAnotherUserOrThatFailedShowNothing() {
        NotificationHandler handler = new NotificationHandler();
        String params = "{\"finishTaskTitle\":\"Weekly\",\"finishTaskDescription\":\"Done\"}";
        // One message goes to another user and one has status failed; both carry template text, so
        // either would be visible as a banner if shown.
        handler.handleNotification(message("ACTIVITY_TASK_FINISH", params, userId + 1, "waiting", "Weekly: Done"));
        handler.handleNotification(message("ACTIVITY_TASK_FINISH", params, userId, "failed", "Weekly: Done"));
        // A condition that is never true makes idleUntil simply run the app for one second, giving
        // dropped messages time to show anything.
        AppLauncher.idleUntil(() -> false, 1_000);
        assertNull(banner("Weekly: Done"));
        // The same message for this user, waiting and with an empty template, must show its text
        // built from title and description.
        handler.handleNotification(message("ACTIVITY_TASK_FINISH", params, userId, "waiting", ""));
        assertTrue(AppLauncher.idleUntil(() -> banner("Weekly: Done") != null, 5_000));
    }

    static String message(String type, String params, long userId, String status, String template) {
        // System.nanoTime gives each built message its own notificationId within a test; params is
        // left out entirely when null, which is how the cases without a payload are built.
        return "{\"notificationId\":" + System.nanoTime() + ",\"notificationType\":\"" + type + "\",\"status\":\"" + status
                + "\",\"channel\":\"CONVERSATION\",\"template\":\"" + template + "\",\"addTime\":" + System.currentTimeMillis()
                + ",\"rewind\":false,\"userId\":" + userId + (params == null ? "" : ",\"params\":" + params) + "}";
    }

    /** The shown banner that holds the text: the clickable view InAppNotificationManager adds. */
    private View banner(String text) {
        // Finds the view showing the text in the current activity's window, then climbs parents up
        // to the first one with a click listener; it returns null when no such view exists.
        View label = AppLauncher.textView(ActivityLifecycleManager.getInstance().getCurrentActivity().getWindow().getDecorView(), text);
        while (label != null && !label.hasOnClickListeners()) {
            label = label.getParent() instanceof View ? (View) label.getParent() : null;
        }
        return label;
    }

    /** The Flutter route of the last page the screen opened. */
    private String lastRoute() {
        Intent last = null;
        // Drains every queued started intent so only the most recent counts; assertNotNull fails
        // when the screen started nothing.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            last = next;
        }
        assertNotNull(last);
        return last.getStringExtra("url");
    }
}
