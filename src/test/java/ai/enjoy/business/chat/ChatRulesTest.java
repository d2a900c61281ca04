/*
 * Reads the backend stub's rights map for the logged-in user, which the stub updates as hearts are
 * spent, and compares it with RightsManager's cached count. The second half zeroes the stub's
 * hearts and refreshes that cache. It then expects a started page instead of a reply.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The chat's heart rule: an action (words in parentheses) costs a heart; with none left the
 * hearts page opens instead and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @Test
    public void anActionSpendsAHeartAndWithoutHeartsOpensTheHeartsPage() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        Map<String, Integer> rights = RightsApiStub.quantities(LoginManager.getInstance().getUserId());
        d.tapCompanion(d.companion());
        // The baseline is taken once the chat is open: with 5 hearts, the action must leave 4 in
        // the stub and then in RightsManager.
        int hearts = rights.get("LOVE");

        d.send("(waves hello)");
        assertTrue(idleUntil(() -> d.shows("Tell me more about hello."), 20_000));
        assertEquals(hearts - 1, (int) rights.get("LOVE"));
        // The stub's count changes first; RightsManager's cached count catches up later, so it is
        // polled.
        assertTrue(idleUntil(() -> RightsManager.getInstance().getHeartNum() == hearts - 1, 10_000));

        rights.put("LOVE", 0);
        // The stub was changed directly, so the app's cache is refreshed and confirmed at 0 before
        // the next send.
        RightsManager.getInstance().refreshHeart(null);
        assertTrue(idleUntil(() -> RightsManager.getInstance().getHeartNum() == 0, 10_000));
        d.send("(waves again)");
        // The next activity started from the place; its extras must name the insufficient-hearts
        // route.
        Intent page = AppLauncher.awaitNextStarted(d.place, 10_000);
        assertTrue(String.valueOf(page.getExtras()).contains("/flutter/iap/heart/insufficient"));
        // Checked once right after the page opens, not polled.
        assertTrue(!d.shows("Tell me more about again."));
        assertEquals(0, (int) rights.get("LOVE"));
    }
}
