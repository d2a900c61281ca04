/*
 * A new user receives Ann's invite, and Ann then withdraws it through clearUserSocialInvite using
 * the group id from inviteToTheirHome. The user's tap on the overlay afterwards must report that
 * Ann left, either in the window or as the latest toast, and start no activity within 2 s.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteAcceptView;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.user.ClearUserSocialInviteReqVO;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The error path: an invitation its sender withdrew before the user accepted it opens nothing
 * and tells the user the sender has left.
 */
@RunWith(RobolectricTestRunner.class)
public class RealityInviteWithdrawnTest {

    @Test
    public void acceptingAWithdrawnInvitationOpensNothingAndSaysTheSenderLeft() throws Exception {
        Activity screen = startAsNewUser();
        JsonObject ann = otherUser("Ann");
        // The group id ties the withdrawal to this exact invite.
        long groupId = inviteToTheirHome(ann).getGroupId();
        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null
                && text(first(screen, RealityInviteAcceptView.class), "Ann") != null, 10_000));
        ClearUserSocialInviteReqVO withdraw = new ClearUserSocialInviteReqVO();
        withdraw.setGroupId(groupId);
        // Withdrawn only after the overlay is up, so the user's tap lands on an invite that is
        // already cleared.
        api(UserSocialApiService.class, ann).clearUserSocialInvite(withdraw).execute();

        firstTappable(first(screen, RealityInviteAcceptView.class)).performClick();
        // Either form passes: a view with the text in the window, or Robolectric's latest toast.
        // String.valueOf turns the toast's CharSequence into a String, so equals compares content.
        assertTrue(idleUntil(() -> text(screen.getWindow().getDecorView(), "Ann left the conversation") != null
                || "Ann left the conversation".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000));
        // Null here means no screen was started during those 2 s.
        assertNull(AppLauncher.awaitNextStarted(screen, 2_000));
    }
}
