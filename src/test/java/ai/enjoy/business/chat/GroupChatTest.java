package ai.enjoy.business.chat;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.R;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitActivity;
import ai.enjoy.business.ugc.place.widgets.MapCellView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 12 from the app's start: in a private chat the user asks a second companion in through the
 * dashboard; the group-init page takes the pick from the companion picker, starts the group and
 * hands it back; the place opens the group chat, where the user posts and a companion answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void aGroupStartedFromAPrivateChatTakesAPost() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        d.engage();
        MapCellView first = d.companion();
        long secondId = -1;
        for (MapCellView cell : AppLauncher.find(d.root(), MapCellView.class)) {
            if (cell.getData() != null && !cell.getData().getUserId().equals(first.getData().getUserId())) {
                secondId = cell.getData().getUserId();
            }
        }
        d.tapCompanion(first);
        View addGroup = d.place.findViewById(R.id.social_init_add_group_label);
        assertTrue(idleUntil(addGroup::isShown, 10_000));
        addGroup.performClick();

        ShadowActivity.IntentForResult initPage = ChatDriver.startedForResult(d.place);
        assertEquals(PlaceChatHelper.REQUEST_CODE_GROUP_CHAT_INIT, initPage.requestCode);
        Activity init = Robolectric.buildActivity(GroupChatInitActivity.class, initPage.intent).setup().get();
        AppLauncher.find(init.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        ShadowActivity.IntentForResult picker = ChatDriver.startedForResult(init);
        assertTrue(String.valueOf(picker.intent.getExtras()).contains("/flutter/choose-invitable-character"));
        shadowOf(init).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("ActivityResult", picked(secondId)));
        assertTrue(idleUntil(init::isFinishing, 20_000));
        assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());

        shadowOf(d.place).receiveResult(initPage.intent, shadowOf(init).getResultCode(), shadowOf(init).getResultIntent());
        assertTrue(idleUntil(() -> d.chat().isInGroupChat(), 20_000));
        d.send("Hello everyone at the party");
        assertTrue(idleUntil(() -> d.shows("Tell me more about party."), 20_000));
    }

    /** What the companion picker hands back: the chosen companions. */
    private static HashMap<String, Object> picked(long companionUserId) {
        Map<String, Object> companion = new HashMap<>(Map.of("userId", companionUserId, "realPerson", false));
        List<Object> chosen = new ArrayList<>(List.of(new HashMap<>(Map.of("companion", companion))));
        return new HashMap<>(Map.of("PAGE_NAME", "/flutter/choose-invitable-character",
                "data", new HashMap<>(Map.of("chosen", chosen))));
    }
}
