package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.input.ChatRealInputView;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The baby chat from the app's start: a baby brought home lives in the home place; a tap
 * on it opens its chat, where a message gets the baby's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyChatTest {

    @Test
    public void aTapOnTheBabyOpensItsChatWhereAMessageGetsAReply() throws Exception {
        Activity place = openBabyChatAtHome(startAsNewUser());
        View area = place.findViewById(R.id.baby_chat_area);

        EditText input = find(find(area, ChatRealInputView.class).get(0), EditText.class).get(0);
        input.setText("I love the park");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(idleUntil(() -> text(area, "I love the park") != null
                && text(area, "Tell me more about park") != null, 20_000));
    }
}
