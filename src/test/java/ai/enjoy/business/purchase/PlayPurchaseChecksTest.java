package ai.enjoy.business.purchase;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.purchase.google.GooglePayment;
import ai.enjoy.stubs.backend.PaymentApiStub;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 22 with a Play Store that answers (the test's FakePlayBilling): the purchases Play reports
 * are handed to the backend only when they were made under the signed-in user, and a restore
 * succeeds only when the backend says so (this one can't verify Play purchases and says no).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakePlayBilling.class, instrumentedPackages = "com.android.billingclient.api.BillingClientImpl")
public class PlayPurchaseChecksTest {

    @Test
    public void onlyTheSignedInUsersPurchasesAreHandedInAndARefusedRestoreFails() throws JSONException {
        // Play holds a purchase made under another account; the start restores pending purchases.
        FakePlayBilling.PURCHASES.add(purchase("other-token", "999999", 1));
        long me = OutsideServices.startedApp();
        assertTrue(AppLauncher.idleUntil(() -> FakePlayBilling.QUERIES.get() > 0, 20_000));

        // A purchase of this user, as Play reports it when it completes.
        Purchase mine = purchase("my-token", String.valueOf(me), 2);
        FakePlayBilling.PURCHASES.add(mine);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        GooglePayment.getInstance().onPurchasesUpdated(ok, Collections.singletonList(mine));
        assertTrue(AppLauncher.idleUntil(() -> PaymentApiStub.PLAY_TOKENS_SUBMITTED.contains("my-token"), 20_000));
        assertFalse(PaymentApiStub.PLAY_TOKENS_SUBMITTED.contains("other-token"));

        assertEquals("EXCEPTION", OutsideServices.call("ai.enjoy.purchase/channel", "restorePurchases", null).errorCode);
    }

    private static Purchase purchase(String token, String accountId, long time) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"ai.enjoy\",\"productId\":\"gold_100\","
                + "\"purchaseTime\":" + time + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"quantity\":1,"
                + "\"acknowledged\":false,\"obfuscatedAccountId\":\"" + accountId + "\"}", "sig");
    }
}
