/*
 * Drives the real app under Robolectric from the home screen into a companion's chat, then through
 * the story flow. The test waits for a bottom button bar offering PLAY_STORY, opens the story list
 * and selects a story. It then stands in for the player: it seeds a story record in StoryApiStub
 * and returns a result carrying its id. Next it checks the story detail page is started and the
 * chat is hidden. Finally it reopens the chat and walks the in-progress and quit-confirm dialogs
 * through the dialog helper. The JsonObject story is the same instance held in the stub's list, so
 * the closing inProgress check reads the state left there.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.StoryApiStub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat's story from the app's start: the chat's story button lists the companion's stories; a
 * pick starts the story player, whose result closes the chat and opens the story's page. Back in
 * the chat, the story in progress holds it: the user quits the story and the chat closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStoryTest {

    @Test
    public void aStoryIsPickedInTheChatPlayedAndQuit() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        d.tapCompanion(d.companion());
        long companion = d.chat().getChatInfoProvider().targetUserId();
        // A one-element array lets the lambda below hand back the container it finds, since a
        // lambda may only capture effectively final locals.
        ChatBottomButtonContainer[] bar = new ChatBottomButtonContainer[1];
        assertTrue(idleUntil(() -> {
            // If several shown containers offer the story button, the last one in find order is
            // kept.
            for (ChatBottomButtonContainer c : AppLauncher.find(d.root(), ChatBottomButtonContainer.class)) {
                if (c.isShown() && c.findButtonPosition(ChatInteractiveType.PLAY_STORY) >= 0) {
                    bar[0] = c;
                }
            }
            return bar[0] != null;
        }, 20_000));
        // The position is looked up again because getButton takes an index, not an interaction
        // type.
        bar[0].getButton(bar[0].findButtonPosition(ChatInteractiveType.PLAY_STORY)).performClick();
        // The list's first entry is named from the companion id, e.g. companion 123 gives "Romance
        // with companion 123, part 1".
        assertTrue(idleUntil(() -> d.shows("Romance with companion " + companion + ", part 1"), 20_000));
        // Only the first shown select button is clicked; the break stops any further story from
        // being picked.
        for (View select : AppLauncher.find(d.root(), View.class)) {
            if (select.getId() == R.id.story_select_button && select.isShown()) {
                select.performClick();
                break;
            }
        }
        ShadowActivity.IntentForResult player = ChatDriver.startedForResult(d.place);
        String asked = String.valueOf(player.intent.getExtras());
        // The stringified extras double as the failure message and must name both the start
        // endpoint and the template id parameter.
        assertTrue(asked, asked.contains("/iap/story/start") && asked.contains("storyTemplateId"));

        // the player starts the story on the backend and hands its id back
        JsonObject story = new JsonObject();
        story.addProperty("storyId", 77);
        // The template id is derived from the companion id, e.g. 1234567 % 100000 = 34567, times
        // 10 = 345670.
        story.addProperty("templateId", companion % 100000 * 10);
        story.addProperty("companionUserId", companion);
        story.addProperty("inProgress", true);
        // computeIfAbsent creates the user's copy-on-write list on first use, and each later story
        // is appended to it.
        StoryApiStub.STORIES.computeIfAbsent(LoginManager.getInstance().getUserId(), id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(story);
        HashMap<String, Object> data = new HashMap<>();
        data.put("storyId", 77);
        HashMap<String, Object> result = new HashMap<>(Map.of("data", data));
        // Delivers the player's RESULT_OK with the result map {data: {storyId: 77}} under the
        // "ActivityResult" extra, as if the player page had returned.
        Shadows.shadowOf(d.place).receiveResult(player.intent, Activity.RESULT_OK, new Intent().putExtra("ActivityResult", result));
        Intent detail = AppLauncher.awaitNextStarted(d.place, 20_000);
        assertTrue(String.valueOf(detail.getExtras()).contains("/flutter/story/detail"));
        // Any visibility other than VISIBLE, GONE or INVISIBLE, passes.
        assertTrue(idleUntil(() -> d.place.findViewById(R.id.chat_area).getVisibility() != View.VISIBLE, 10_000));

        // the story holds the chat until the user quits it
        d.reopen(companion);
        DialogFragment inProgress = dialog(d.place.getSupportFragmentManager(), "chat_story_in_progress");
        inProgress.getDialog().findViewById(R.id.quit_button).performClick();
        // The confirm dialog is looked up in the in-progress dialog's child fragment manager, not
        // the activity's.
        dialog(inProgress.getChildFragmentManager(), "chat_story_quit_confirm").getDialog()
                .findViewById(R.id.positive_button).performClick();
        assertTrue(idleUntil(() -> !inProgress.isAdded(), 20_000));
        assertEquals(false, story.get("inProgress").getAsBoolean());
        assertTrue(idleUntil(() -> d.place.findViewById(R.id.chat_area).getVisibility() != View.VISIBLE, 10_000));
    }

    /** The dialog shown under the tag, once it is up. */
    private static DialogFragment dialog(FragmentManager fm, String tag) {
        // The tag doubles as the failure message; a missing fragment or one whose Dialog is not
        // yet created keeps the poll going for up to 20 s.
        assertTrue(tag, idleUntil(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null, 20_000));
        return (DialogFragment) fm.findFragmentByTag(tag);
    }
}
