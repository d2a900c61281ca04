package ai.enjoy.business.purchase;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.pages.route.SchemeResolveActivity;
import ai.enjoy.stubs.backend.PaymentApiStub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;


import io.flutter.plugin.common.MethodCall;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases Flutter starts on ai.enjoy.purchase/channel, which Play's stand-in answers unpaid,
 * and a Stripe web payment, which succeeds only once the backend reports the order SUCCESS.
 */
@RunWith(RobolectricTestRunner.class)
// The app's billing client is a singleton made in the first test's application, the only one whose
// broadcasts it hears, so the Play purchase runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    private static final String CHANNEL = "ai.enjoy.purchase/channel";

    private static List<MethodCall> results(String method) {
        List<MethodCall> out = new java.util.ArrayList<>();
        for (MethodCall c : OutsideServices.messenger().sentToDart(CHANNEL)) {
            if (method.equals(c.method)) {
                out.add(c);
            }
        }
        return out;
    }

    private static Map<String, Object> args(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    @Test
    public void playBillingAnswersUnpaid() {
        OutsideServices.startedApp();
        Activity page = ActivityLifecycleManager.getInstance().getCurrentActivity();
        assertNotNull(page);
        int submitted = PaymentApiStub.PLAY_TOKENS_SUBMITTED.size();
        for (int i = 1; i <= 2; i++) { // each purchase of a run opens Play's screen; the page is in front again after it
            int done = i;
            assertNull(OutsideServices.call(CHANNEL, "createGooglePlayPayment", args("featureId", "gold_100")).errorCode);
            assertTrue(AppLauncher.idleUntil(() -> results("onGooglePlayPaymentResult").size() >= done, 20_000));
            assertSame(page, ActivityLifecycleManager.getInstance().getCurrentActivity());
        }
        // A subscription ends unpaid too.
        Map<String, Object> sub = args("featureId", "vip_month");
        sub.put("ipaIdStr", "monthly");
        int before = results("onGooglePlayPaymentResult").size();
        assertNull(OutsideServices.call(CHANNEL, "googleSubscription", sub).errorCode);
        assertTrue(AppLauncher.idleUntil(() -> results("onGooglePlayPaymentResult").size() > before, 20_000));
        for (MethodCall result : results("onGooglePlayPaymentResult")) {
            assertEquals(false, ((Map<?, ?>) result.arguments).get("isSuccess"));
        }
        assertEquals(3, results("onGooglePlayPaymentResult").size()); // one result a call
        assertEquals(submitted, PaymentApiStub.PLAY_TOKENS_SUBMITTED.size());
        // Play holds no subscription, so there is nothing to restore.
        assertEquals("-1", OutsideServices.call(CHANNEL, "restorePurchases", null).errorCode);
    }

    @Test
    public void stripePaymentSucceedsOnlyOnceTheBackendSaysSuccess() {
        OutsideServices.startedApp();
        OutsideServices.Reply created = OutsideServices.call(CHANNEL, "createStripePayment", args("goodsId", 7));
        assertNull(created.errorCode);
        String orderId = String.valueOf(((Map<?, ?>) created.value).get("orderId"));
        Intent checkout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(checkout.getDataString().endsWith("/" + orderId));

        // The checkout page comes back with success=true, but the order is still pending.
        paymentCallback(orderId);
        assertTrue(AppLauncher.idleUntil(() -> results("onStripePaymentResult").size() == 1, 20_000));
        assertEquals(false, ((Map<?, ?>) results("onStripePaymentResult").get(0).arguments).get("isSuccess"));

        PaymentApiStub.markStripeOrderPaid(Long.parseLong(orderId), "4.99", "USD");
        paymentCallback(orderId);
        assertTrue(AppLauncher.idleUntil(() -> results("onStripePaymentResult").size() == 2, 20_000));
        assertEquals(true, ((Map<?, ?>) results("onStripePaymentResult").get(1).arguments).get("isSuccess"));
    }

    private static void paymentCallback(String orderId) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("enjoy://web_payment_callback?success=true&orderId=" + orderId));
        Robolectric.buildActivity(SchemeResolveActivity.class, link).setup();
    }
}
