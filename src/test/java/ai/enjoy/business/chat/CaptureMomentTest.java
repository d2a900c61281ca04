package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The capture-moment rule from the app's start: after a few lines the chat offers to capture the
 * moment; the user's first capture is free, a later one costs 350 coins, and with fewer coins the
 * coins page opens and nothing is spent. A captured moment's picture comes into the talk and opens
 * in the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureMomentTest {

    @Test
    public void theFirstCaptureIsFreeThenItCostsCoinsAndWithoutThemTheCoinsPageOpens() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        long userId = LoginManager.getInstance().getUserId();
        // the user has made and finalized their avatar (the avatar pages), as a capture needs
        JsonObject user = BackendStub.start().users.get(userId);
        JsonObject order = new JsonObject();
        order.addProperty("bizId", userId);
        order.addProperty("status", "CONFIRM");
        user.add("ugcOrderInfo", order);
        user.addProperty("standCompleted", true);
        Map<String, Integer> rights = RightsApiStub.quantities(userId);
        d.tapCompanion(d.companion());

        View free = offer(d, "sun", "sea", "sand");
        assertEquals(View.VISIBLE, free.findViewById(R.id.free_button).getVisibility());
        int coins = rights.get("GOLD_COIN");
        free.performClick();
        assertTrue(idleUntil(() -> d.shows("Moment captured"), 20_000));
        assertEquals(coins, (int) rights.get("GOLD_COIN"));
        // a while later the moment's picture is ready: it shows in the talk, and a tap opens it full screen
        assertTrue(idleUntil(() -> d.lastShown(R.id.messageImage) != null, 20_000));
        View picture = d.lastShown(R.id.messageImage);
        while (!picture.hasOnClickListeners()) {
            picture = (View) picture.getParent();
        }
        picture.performClick();
        assertEquals(EnjoyImageViewerActivity.class.getName(),
                AppLauncher.awaitNextStarted(d.place, 10_000).getComponent().getClassName());

        rights.put("GOLD_COIN", 1000);
        RightsManager.getInstance().refreshCoin(null);
        View paid = offer(d, "wind", "rain", "snow");
        assertEquals(View.VISIBLE, paid.findViewById(R.id.paid_button).getVisibility());
        assertTrue(idleUntil(() -> RightsManager.getInstance().getCoinNum() == 1000, 10_000));
        paid.performClick();
        assertTrue(idleUntil(() -> rights.get("GOLD_COIN") == 650, 20_000));

        rights.put("GOLD_COIN", 349);
        RightsManager.getInstance().refreshCoin(null);
        View tooDear = offer(d, "moon", "stars", "night");
        assertTrue(idleUntil(() -> RightsManager.getInstance().getCoinNum() == 349, 10_000));
        tooDear.performClick();
        Intent page = AppLauncher.awaitNextStarted(d.place, 10_000);
        assertTrue(String.valueOf(page.getExtras()).contains("/flutter/iap/gold/insufficient"));
        assertEquals(349, (int) rights.get("GOLD_COIN"));
    }

    /** Writes the lines, each answered, and returns the capture offer that follows them (a capture took the last one away). */
    private static View offer(ChatDriver d, String... words) {
        assertTrue(idleUntil(() -> d.lastShown(R.id.capture_moment_action_button) == null, 10_000));
        for (String word : words) {
            d.send("I like " + word);
            assertTrue(idleUntil(() -> d.shows("Tell me more about " + word + "."), 20_000));
        }
        assertTrue(idleUntil(() -> d.lastShown(R.id.capture_moment_action_button) != null, 20_000));
        return d.lastShown(R.id.capture_moment_action_button);
    }
}
