package ai.enjoy.business.chat;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.ugc.place.widgets.MapCellView;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: a new user taps a companion in their home, writes to them, reads
 * the reply (the stand-in makes it from the message), sends one of the suggested answers, leaves
 * and finds the talk again on return.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    @Test
    public void aCompanionAnswersAndTheTalkIsThereOnReturn() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        MapCellView cell = d.companion();
        long companionUserId = cell.getData().getUserId();
        d.tapCompanion(cell);

        d.send("I love the rain");
        assertTrue(idleUntil(() -> d.shows("Tell me more about rain."), 20_000));
        // the input suggests answers to the companion's last line; a tap sends one
        d.openInput();
        assertTrue(idleUntil(() -> d.shows("Why rain?"), 10_000));
        for (TextView suggestion : AppLauncher.find(d.root(), TextView.class)) {
            if (suggestion.isShown() && "Why rain?".contentEquals(suggestion.getText())) {
                ((View) suggestion.getParent()).performClick();
            }
        }
        assertTrue(idleUntil(() -> d.shows("what do you think about rain?"), 20_000));

        d.closeChat();
        d.reopen(companionUserId);
        // the latest of the talk, at the bottom of the list
        assertTrue(idleUntil(() -> d.shows("Why rain?") && d.shows("what do you think about rain?"), 20_000));
    }
}
