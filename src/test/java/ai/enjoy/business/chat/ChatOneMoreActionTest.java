package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: after the companion answers an action with its own, the user asks
 * for one more, which costs a heart.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOneMoreActionTest {

    @Test
    public void oneMoreActionAddsTheCompanionsNextActionForAHeart() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        java.util.Map<String, Integer> rights = ai.enjoy.stubs.backend.RightsApiStub.quantities(
                ai.enjoy.business.login.LoginManager.getInstance().getUserId());
        d.tapCompanion(d.companion());
        d.send("(waves at the door)");
        assertTrue(idleUntil(() -> d.shows("Tell me more about door.") && d.lastShown(R.id.message_more) != null, 20_000));
        int hearts = rights.get("LOVE");

        d.lastShown(R.id.message_more).performClick();
        assertTrue(idleUntil(() -> d.shows("(turns to you about door)"), 20_000));
        org.junit.Assert.assertEquals(hearts - 1, (int) rights.get("LOVE"));
    }
}
