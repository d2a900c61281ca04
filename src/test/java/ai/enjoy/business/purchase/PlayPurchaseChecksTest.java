package ai.enjoy.business.purchase;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.mgr.DataRefreshManager;
import ai.enjoy.stubs.backend.PaymentApiStub;
import ai.enjoy.stubs.play.PlayBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With purchases the test put in Play's stand-in: the purchases Play reports are handed to
 * the backend only when they were made under the signed-in user, and a restore succeeds only when
 * the backend says so (this one can't verify Play purchases and says no).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseChecksTest {

    @Test
    public void onlyTheSignedInUsersPurchasesAreHandedInAndARefusedRestoreFails() throws Exception {
        // Play holds a purchase made under another account; the start restores pending purchases.
        PlayBillingService.addPurchase("inapp", purchase("gold_100", "other-token", "999999", 1), "sig");
        long me = OutsideServices.startedApp();

        // A purchase of this user, which the app finds when it restores again (as on each return to the foreground).
        PlayBillingService.addPurchase("inapp", purchase("gold_100", "my-token", String.valueOf(me), 2), "sig");
        DataRefreshManager.getInstance().restoreGooglePayPurchases();
        assertTrue(AppLauncher.idleUntil(() -> PaymentApiStub.PLAY_TOKENS_SUBMITTED.contains("my-token"), 20_000));
        assertFalse(PaymentApiStub.PLAY_TOKENS_SUBMITTED.contains("other-token"));

        PlayBillingService.addPurchase("subs", purchase("vip_month", "my-subscription", String.valueOf(me), 3), "sig");
        assertEquals("EXCEPTION", OutsideServices.call("ai.enjoy.purchase/channel", "restorePurchases", null).errorCode);
    }

    private static String purchase(String product, String token, String accountId, long time) {
        return "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"ai.enjoy\",\"productId\":\"" + product + "\","
                + "\"purchaseTime\":" + time + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"quantity\":1,"
                + "\"acknowledged\":false,\"obfuscatedAccountId\":\"" + accountId + "\"}";
    }
}
