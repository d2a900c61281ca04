/*
 * An engaged user accepts Ann's invite into a private chat and picks "Happy" from the mood popup.
 * A subscriber on Ann's realtime channel must hear a MOOD_CHANGE_MESSAGE containing it, and the
 * mood label must read Happy. Ann then broadcasts her own "Lonely" mood through the user API, and
 * a character card in the place must show it.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteAcceptView;
import ai.enjoy.net.api.notification.NotificationChannelEnum;
import ai.enjoy.net.api.user.BroadcastReqVO;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.stubs.realtime.RealtimeBus;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The moods in a chat with another user, from the app's start: the mood the user picks on the
 * dashboard is kept by the backend, shown, and broadcast to her; her mood broadcast shows on her card.
 */
@RunWith(RobolectricTestRunner.class)
public class RealityMoodTest {

    @Test
    public void moodsGoBothWays() throws Exception {
        startAsEngagedUser();
        Activity screen = current();
        JsonObject ann = otherUser("Ann");
        long annId = ann.get("userId").getAsLong();
        // Copy-on-write because the subscriber may add while the test's stream reads the list.
        List<String> annHears = new CopyOnWriteArrayList<>();
        // Subscribed before the invite so nothing sent to the "user:" plus Ann's id channel is
        // missed.
        RealtimeBus.subscribe("user:" + annId, (name, data, at) -> annHears.add(data));
        long groupId = inviteToTheirHome(ann).getGroupId();
        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null, 10_000));
        firstTappable(first(screen, RealityInviteAcceptView.class)).performClick();
        Activity place = AppLauncher.start(AppLauncher.awaitNextStarted(screen, 20_000));
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper() != null
                && PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat(), 20_000));

        place.findViewById(R.id.social_mood_view).performClick();
        // The picker is a PopupWindow outside the activity's view tree, so it is taken from
        // Robolectric's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        text(popup.getContentView(), "Happy").performClick();
        TextView label = place.findViewById(R.id.social_mood_label);
        // A loose match: any payload containing both the type name and the mood passes.
        assertTrue(idleUntil(() -> annHears.stream().anyMatch(m -> m.contains("MOOD_CHANGE_MESSAGE") && m.contains("Happy")), 10_000));
        // The label is looked up once, so the same view must be the one that updates.
        assertTrue(idleUntil(() -> "Happy".contentEquals(label.getText()), 10_000));

        // The group id is set on the request and again in its params, with Ann's id as the mood's
        // owner.
        BroadcastReqVO req = new BroadcastReqVO();
        req.setGroupId(groupId);
        req.setNotificationType("MOOD_CHANGE_MESSAGE");
        req.setChannel(NotificationChannelEnum.CONVERSATION);
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("userId", annId);
        params.put("mood", "Lonely");
        req.setParams(params);
        // getData() is unboxed, so a null result throws and fails the test rather than passing.
        assertTrue(api(UserApiService.class, ann).broadcast(req).execute().body().getData());
        // Every character card is checked. The one showing "Lonely" is not required to be a
        // particular card.
        assertTrue(idleUntil(() -> find(place.getWindow().getDecorView(), ChatCharacterCardView.class).stream()
                .anyMatch(card -> text(card, "Lonely") != null), 10_000));
    }
}
