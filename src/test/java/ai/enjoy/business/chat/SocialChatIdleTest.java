package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteAcceptView;
import ai.enjoy.net.api.notification.NotificationChannelEnum;
import ai.enjoy.net.api.user.BroadcastReqVO;
import ai.enjoy.net.api.user.UserApiService;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The idle watch in a chat with another user, from the app's start: while her keyboard is up
 * (her app's broadcast, relayed to the chat through the realtime channel) the chat waits however
 * long the user stays idle; once she closes it, the idle minute that has passed closes the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialChatIdleTest {

    @Test
    public void theOtherUsersTypingHoldsTheIdleTimeout() throws Exception {
        startAsEngagedUser();
        Activity screen = current();
        JsonObject ann = otherUser("Ann");
        long groupId = inviteToTheirHome(ann).getGroupId();
        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null, 10_000));
        firstTappable(first(screen, RealityInviteAcceptView.class)).performClick();
        AppLauncher.start(AppLauncher.awaitNextStarted(screen, 20_000));
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper() != null
                && PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat(), 20_000));
        PrivateChatInfoProvider chat = (PrivateChatInfoProvider) PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider();

        keyboard(ann, groupId, true);
        idleUntil(() -> false, 2_000);
        shadowOf(Looper.getMainLooper()).idleFor(90, TimeUnit.SECONDS);
        idleUntil(() -> false, 2_000);
        assertTrue(PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat());

        keyboard(ann, groupId, false);
        assertTrue(idleUntil(() -> !PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat(), 10_000));
        assertFalse(chat.getOwnAutopilot());
    }

    /** Ann's app tells the group her keyboard opened or closed, as GroupChatPollingManager does. */
    private static void keyboard(JsonObject ann, long groupId, boolean shown) throws Exception {
        BroadcastReqVO req = new BroadcastReqVO();
        req.setGroupId(groupId);
        req.setNotificationType("GROUP_STATUS_KEYBOARD");
        req.setChannel(NotificationChannelEnum.BUBBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("type", "GROUP_STATUS_KEYBOARD");
        params.put("senderId", ann.get("userId").getAsString());
        params.put("isKebordShow", shown);
        params.put("groupId", groupId);
        req.setParams(params);
        assertTrue(api(UserApiService.class, ann).broadcast(req).execute().body().getData());
    }
}
