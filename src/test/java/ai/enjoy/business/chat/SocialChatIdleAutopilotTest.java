package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteAcceptView;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The idle watch for a user whose autopilot setting is on: after an idle minute in a chat with
 * another user, the app turns the user's own autopilot on, free, and the chat stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialChatIdleAutopilotTest {

    @Test
    public void anIdleMinuteTurnsTheUsersAutopilotOn() throws Exception {
        startAsEngagedUser();
        Activity screen = current();
        // the settings page (Flutter) tells the app the autopilot setting is on
        OutsideServices.call("ai.enjoy/message_dispatcher", "postMessage",
                Map.of("type", "data_sync", "moduleName", "ON", "sectionName", "AUTOPILOT"));
        JsonObject ann = otherUser("Ann");
        inviteToTheirHome(ann);
        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null, 10_000));
        firstTappable(first(screen, RealityInviteAcceptView.class)).performClick();
        AppLauncher.start(AppLauncher.awaitNextStarted(screen, 20_000));
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper() != null
                && PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat(), 20_000));
        PrivateChatInfoProvider chat = (PrivateChatInfoProvider) PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider();
        assertFalse(chat.getOwnAutopilot());

        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertTrue(idleUntil(chat::getOwnAutopilot, 10_000));
        assertFalse(chat.getOwnPaidAutopilot());
        assertTrue(PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat());
    }
}
