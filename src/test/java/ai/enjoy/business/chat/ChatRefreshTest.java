/*
 * Opens a companion's chat, sends a line and waits for the last refresh control. It then finds the
 * edit fragment by its tag in the place's support fragment manager and submits the prefilled
 * suggestion with the editor's Done action. Finally it waits for that text to show in the chat.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: the companion's answer shows a refresh; the user takes the
 * suggestion, which replaces the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRefreshTest {

    @Test
    public void refreshRedoesTheCompanionsAnswerWithTheSuggestion() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        d.tapCompanion(d.companion());
        d.send("I like the garden");
        assertTrue(idleUntil(() -> d.lastShown(R.id.message_refresh) != null, 20_000));

        d.lastShown(R.id.message_refresh).performClick();
        // The tag is looked up on every poll, because the fragment and its view may not exist yet.
        androidx.fragment.app.FragmentManager fm = d.place.getSupportFragmentManager();
        assertTrue(idleUntil(() -> fm.findFragmentByTag("chat_refresh_edit") != null
                && fm.findFragmentByTag("chat_refresh_edit").getView() != null, 10_000));
        android.widget.EditText edit = fm.findFragmentByTag("chat_refresh_edit").getView().findViewById(R.id.chat_refresh_edit_text);
        // The suggestion can arrive after the view exists; only non-empty text is captured as the
        // expected answer.
        assertTrue(idleUntil(() -> edit.getText().length() > 0, 10_000));
        String suggested = edit.getText().toString();
        // Submits the suggestion as the keyboard's Done key would, without tapping a button.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(idleUntil(() -> d.shows(suggested), 20_000));
    }
}
