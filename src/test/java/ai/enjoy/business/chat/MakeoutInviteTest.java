package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A makeout session from the app's start: in a private chat with a companion at home, the
 * companion's MAKEOUT_INVITE on the user's realtime channel starts the session over the chat; its
 * opening words show, and each "next" tap brings on the session's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeoutInviteTest {

    @Test
    public void aMakeoutInviteInAPrivateChatStartsTheSession() throws Exception {
        Activity place = openPrivateChatAtHome(startAsNewUser());
        long companion = PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider().targetUserId();

        BackendStub.start().notifyUser(LoginManager.getInstance().getUserId(), JsonParser.parseString(
                "{\"notificationType\":\"MAKEOUT_INVITE\",\"params\":{\"companionUserId\":" + companion
                        + ",\"start\":true,\"userInteractivityId\":1,\"interactivityId\":2,\"params\":{"
                        + "\"openingWords\":[\"Under the stars\"],\"messages\":[{\"role\":\"ASSISTANT\",\"content\":\"Come closer\"},"
                        + "{\"role\":\"USER\",\"content\":\"Like this?\"}]}}}").getAsJsonObject());
        View decor = place.getWindow().getDecorView();
        assertTrue(idleUntil(() -> text(decor, "Under the stars") != null, 20_000));
        // the lines come on after the opening (5 s) and the camera's pan (4.5 s), then one a "next" tap
        assertTrue(idleUntil(() -> text(decor, "Come closer") != null, 30_000));
        View next = (View) text(decor, "Next").getParent();
        next.performClick();
        assertTrue(idleUntil(() -> text(decor, "Like this?") != null, 10_000));
        // past the last line the session ends and the user is taken home
        next.performClick();
        android.content.Intent home2 = AppLauncher.awaitNextStarted(place, 20_000);
        assertTrue(HomePlaceActivity.class.getName().equals(home2.getComponent().getClassName()));
    }
}
