package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.ugc.place.widgets.MapCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11 from the app's start: a new user taps a companion in their home, writes to them, reads
 * the reply (the stand-in makes it from the message), leaves and finds the talk again on return.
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

        d.closeChat();
        d.reopen(companionUserId);
        assertTrue(idleUntil(() -> d.shows("I love the rain") && d.shows("Tell me more about rain."), 20_000));
    }
}
