/*
 * Opens a private chat at home as a new user, then finds the shown bottom button labelled "Date"
 * and clicks it. It waits for "Confirm" to appear inside that same button and clicks the nearest
 * clickable ancestor of that text. It then polls the current chat helper's info provider until it
 * reports a date in progress.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.chat.privatechat.dating.DatingChatInfoProvider;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButton;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A dating session from the app's start: in a private chat at home, the chat's Date button,
 * confirmed, starts the interactivity and the chat turns into the date.
 */
@RunWith(RobolectricTestRunner.class)
public class DatingSessionTest {

    @Test
    public void theDateButtonStartsADateInThePrivateChat() throws Exception {
        Activity place = openPrivateChatAtHome(startAsNewUser());
        ChatBottomButton date = null;
        // The last shown match wins; if none matches, date stays null and the click below throws,
        // failing the test.
        for (ChatBottomButton button : find(place.getWindow().getDecorView(), ChatBottomButton.class)) {
            if (button.isShown() && find(button, android.widget.TextView.class).stream()
                    .anyMatch(t -> "Date".contentEquals(t.getText()))) {
                date = button;
            }
        }
        date.performClick();
        // An effectively final copy is needed to use the button inside the lambda.
        ChatBottomButton expanded = date;
        assertTrue(idleUntil(() -> text(expanded, "Confirm") != null, 5_000));
        View confirm = text(expanded, "Confirm");
        // Walks up from the label to the first ancestor with a click listener, since the text view
        // itself may not take the tap.
        while (!confirm.hasOnClickListeners()) {
            confirm = (View) confirm.getParent();
        }
        confirm.performClick();
        assertTrue(idleUntil(() -> DatingChatInfoProvider.isInDating(
                PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider()), 20_000));
    }
}
