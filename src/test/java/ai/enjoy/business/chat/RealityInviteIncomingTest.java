package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteAcceptView;
import ai.enjoy.pages.HomePlaceActivity;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 15, an incoming reality invite from the app's start: another user's invitation reaches the
 * app on its realtime channel and shows the invite overlay; accepting it opens the inviter's place.
 */
@RunWith(RobolectricTestRunner.class)
public class RealityInviteIncomingTest {

    @Test
    public void anInvitationShowsTheOverlayAndAcceptingOpensTheInvitersPlace() throws Exception {
        Activity screen = startAsNewUser();
        JsonObject ann = otherUser("Ann");
        inviteToTheirHome(ann);

        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null
                && text(first(screen, RealityInviteAcceptView.class), "Ann") != null, 10_000));
        firstTappable(first(screen, RealityInviteAcceptView.class)).performClick();
        Intent place = AppLauncher.awaitNextStarted(screen, 20_000);
        assertNotNull(place);
        Activity opened = AppLauncher.start(place);
        assertTrue(opened instanceof HomePlaceActivity);
        long annId = ann.get("userId").getAsLong();
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper() != null
                && PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat()
                && Long.valueOf(annId).equals(PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider().targetUserId()), 20_000));
    }
}
