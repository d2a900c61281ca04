package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start, in a new private chat: the user sets the scene from the chat's
 * entry and the companion opens in it. (Each extra has its own class: the app's singletons
 * outlive a test.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest {

    @Test
    public void theSceneIsSetFromTheChatsEntry() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        d.tapCompanion(d.companion());

        assertTrue(idleUntil(() -> d.lastShown(R.id.continue_button) != null, 10_000));
        d.lastShown(R.id.continue_button).performClick();
        d.typeInDialog("set_scene_edit", R.id.set_scene_edit_text, "We meet at the beach");
        assertTrue(idleUntil(() -> d.shows("Tell me more about beach."), 20_000));
    }
}
