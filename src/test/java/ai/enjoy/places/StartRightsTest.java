package ai.enjoy.places;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.stubs.backend.RightsApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The start's rights: the daily reward is claimed once a day, and the currency refresh
 * brings the new totals into RightsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRightsTest {

    @Test
    public void startClaimsTheDailyRewardOnceAndRefreshesTheCurrency() {
        PlacesTestSupport.launchAndLogIn();
        long userId = PlacesTestSupport.userId();
        Map<String, Integer> server = RightsApiStub.quantities(userId);
        // 100 coins and 10 hearts to start, 50 and 5 for the day's reward
        assertTrue(idleUntil(() -> server.get("GOLD_COIN") == 150, 20_000));

        RightsManager.getInstance().refreshCurrency(null);
        assertTrue(idleUntil(() -> RightsManager.getInstance().getCoinNum() == 150, 20_000));
        assertEquals(15, RightsManager.getInstance().getHeartNum());

        // a second claim the same day grants nothing
        RightsManager.getInstance().rewardGetRequest();
        RightsManager.getInstance().refreshCurrency(null);
        idleUntil(() -> false, 1_000);
        assertEquals(150, RightsManager.getInstance().getCoinNum());
        assertEquals(150, (int) server.get("GOLD_COIN"));
    }
}
