/*
 * Drives the app from launch as a new user whom another user invites. The test waits on the main
 * looper through idleUntil until RealityInviteAcceptView shows the inviter's name. One case
 * accepts, starts the captured intent and expects HomePlaceActivity with a private chat whose
 * target is the inviter. The other closes the first overlay and sends a second invite during its
 * exit, then polls the overlay manager directly until the new inviter is current. The After method
 * takes down two singletons between cases.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteAcceptView;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteOverlayManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.widgets.IconFontView;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An incoming reality invite from the app's start: another user's invitation reaches the
 * app on its realtime channel and shows the invite overlay; accepting it opens the inviter's place.
 */
@RunWith(RobolectricTestRunner.class)
public class RealityInviteIncomingTest {

    @After
    public void stopTracking() {
        // Both come from getInstance and live for the whole process, so they are taken down after
        // every case.
        RealityInviteOverlayManager.getInstance().uninit();
        ActivityLifecycleManager.getInstance().unInit(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anInvitationShowsTheOverlayAndAcceptingOpensTheInvitersPlace() throws Exception {
        // The overlay is searched for inside the activity that is current after start.
        Activity screen = startAsNewUser();
        JsonObject ann = otherUser("Ann");
        inviteToTheirHome(ann);

        // Both the overlay and the inviter's name inside it must be present. The condition is
        // rechecked for up to 10 s.
        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null
                && text(first(screen, RealityInviteAcceptView.class), "Ann") != null, 10_000));
        // The first tappable view within the overlay is the one the test treats as accepting.
        firstTappable(first(screen, RealityInviteAcceptView.class)).performClick();
        // The started intent is only captured by Robolectric. start() runs it so the place screen
        // really comes up.
        Intent place = AppLauncher.awaitNextStarted(screen, 20_000);
        assertNotNull(place);
        Activity opened = AppLauncher.start(place);
        assertTrue(opened instanceof HomePlaceActivity);
        // Boxed with Long.valueOf so equals compares against a Long target id. A null target makes
        // the check false instead of throwing.
        long annId = ann.get("userId").getAsLong();
        // The helper is checked for null first because the place's chat may not exist yet when the
        // activity starts.
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper() != null
                && PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat()
                && Long.valueOf(annId).equals(PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider().targetUserId()), 20_000));
    }

    @Test
    public void anInvitationArrivingWhileTheLastOneSlidesAwayShows() throws Exception {
        Activity screen = startAsNewUser();
        inviteToTheirHome(otherUser("Ann"));
        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null
                && text(first(screen, RealityInviteAcceptView.class), "Ann") != null, 10_000));
        // Closing starts the slide-out; the main clock stands still until Bob's invitation is in.
        find(first(screen, RealityInviteAcceptView.class), IconFontView.class).stream()
                .filter(v -> v.hasOnClickListeners() && v.isShown()).findFirst().get().performClick();
        // Bob's invite is sent while Ann's overlay is still leaving.
        inviteToTheirHome(otherUser("Bob"));
        RealityInviteOverlayManager overlays = RealityInviteOverlayManager.getInstance();
        // A hand-made wait with a 10 s deadline. Each pass runs due main-looper tasks, then sleeps
        // 50 ms of real time so the realtime channel can deliver.
        long end = System.currentTimeMillis() + 10_000;
        // getCurrentModel is read only once isShowing is true, through the short-circuit. The loop
        // ends only when the current model is Bob's.
        while (!(overlays.isShowing() && "Bob".equals(overlays.getCurrentModel().getGivenName()))) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The view itself must now name Bob, not still show Ann.
        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null
                && text(first(screen, RealityInviteAcceptView.class), "Bob") != null, 10_000));
    }
}
