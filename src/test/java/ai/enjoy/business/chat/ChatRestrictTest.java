package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatBreakUpRekindleTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.stubs.backend.RelationApiStub;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * A relation past the free companions, from the app's start: a tap on that companion offers the
 * restrict sheet instead of the chat. Renew opens the subscription page; keeping the memories
 * costs 300 coins: short of them the coins page opens and nothing changes, with them the relation
 * ends and the coins are spent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRestrictTest {

    @Test
    public void aRestrictedRelationRenewsOrEndsKeepingItsMemoriesForCoins() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        long userId = LoginManager.getInstance().getUserId();
        Map<String, Integer> rights = RightsApiStub.quantities(userId);
        List<MapCellView> cells = find(d.root(), MapCellView.class);
        cells.removeIf(c -> c.getData() == null || !c.isShown());
        // the user's romances with all four companions at home: the last one is past the free three
        for (MapCellView c : cells) {
            RelationApiStub.relation(userId, c.getData().getUserId()).addProperty("currentStep", "situationship");
        }
        long restricted = cells.get(3).getData().getUserId();
        android.app.Activity place = ChatBreakUpRekindleTest.homeAgain(d.place);

        restrictSheet(place, restricted).findViewById(R.id.btn_renew).performClick();
        Intent page = AppLauncher.awaitNextStarted(place, 10_000);
        assertTrue(String.valueOf(page.getExtras()).contains("/flutter/subscription"));
        assertFalse(PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat());

        rights.put("GOLD_COIN", 299);
        retainMemory(place, restricted);
        page = AppLauncher.awaitNextStarted(place, 10_000);
        assertTrue(String.valueOf(page.getExtras()).contains("/flutter/iap/gold/insufficient"));
        assertEquals(299, (int) rights.get("GOLD_COIN"));
        assertFalse(RelationApiStub.relation(userId, restricted).get("breakUp").getAsBoolean());

        rights.put("GOLD_COIN", 500);
        retainMemory(place, restricted);
        assertTrue(idleUntil(() -> RelationApiStub.relation(userId, restricted).get("breakUp").getAsBoolean(), 20_000));
        assertEquals(200, (int) rights.get("GOLD_COIN"));
    }

    /** Taps the restricted companion: the sheet shows instead of the chat. */
    private static android.app.Dialog restrictSheet(android.app.Activity place, long companion) throws InterruptedException {
        Thread.sleep(700);
        MapCellView[] cell = new MapCellView[1];
        assertTrue(idleUntil(() -> {
            for (MapCellView c : find(place.getWindow().getDecorView(), MapCellView.class)) {
                if (c.getData() != null && c.getData().getUserId() == companion && c.isShown()) {
                    cell[0] = c;
                }
            }
            return cell[0] != null;
        }, 20_000));
        ChatDriver.tap(((ViewGroup) cell[0]).getChildAt(0));
        return shown("RestrictBottomSheet");
    }

    /** Retain memory on the sheet, confirmed, with the coins the app knows of. */
    private static void retainMemory(android.app.Activity place, long companion) throws InterruptedException {
        int coins = RightsApiStub.quantities(LoginManager.getInstance().getUserId()).get("GOLD_COIN");
        RightsManager.getInstance().refreshCoin(null);
        assertTrue(idleUntil(() -> RightsManager.getInstance().getCoinNum() == coins, 10_000));
        restrictSheet(place, companion).findViewById(R.id.btn_retain_memory).performClick();
        shown("retain_memory_confirm").findViewById(R.id.positive_button).performClick();
    }
}
