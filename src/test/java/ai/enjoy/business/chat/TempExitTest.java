/*
 * A returning user opens the baby's chat at home and taps the first tappable view in its fake
 * input. The chat area must then hide while a TempExitCompanionCellView bubble shows. Tapping the
 * bubble must bring the chat area back with "Baby Max" in it and leave no visible bubble.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.ReturningUser;
import ai.enjoy.business.chat.tempexit.TempExitCompanionCellView;
import ai.enjoy.business.chat.widget.input.ChatFakeInputView;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The temp exit from the app's start: past the tutorial, leaving the baby's chat keeps it as a
 * floating bubble, whose tap brings the user back into that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class TempExitTest {

    @Test
    public void aLeftChatFloatsAsABubbleWhoseTapReturnsToIt() throws Exception {
        Activity place = openBabyChatAtHome(ReturningUser.startApp());
        // The same view reference is rechecked throughout, so the area must be hidden and shown
        // again rather than replaced.
        View area = place.findViewById(R.id.baby_chat_area);

        // get(0) throws when the area holds no ChatFakeInputView.
        firstTappable(find(area, ChatFakeInputView.class).get(0)).performClick();
        assertTrue(idleUntil(() -> !area.isShown() && first(place, TempExitCompanionCellView.class) != null
                && first(place, TempExitCompanionCellView.class).isShown(), 10_000));

        firstTappable(first(place, TempExitCompanionCellView.class)).performClick();
        assertTrue(idleUntil(() -> area.isShown() && text(area, "Baby Max") != null, 20_000));
        // The bubble counts as gone whether it was removed or only hidden.
        assertFalse(first(place, TempExitCompanionCellView.class) != null
                && first(place, TempExitCompanionCellView.class).isShown());
    }
}
