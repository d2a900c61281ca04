package ai.enjoy.business.purchase;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A test's own stand-in for the Play Store's billing service (Robolectric shadows of the billing
 * library's client), not the real service: it connects, and holds only the purchases the test puts
 * in PURCHASES; it has no billing config. Tests that use it name it in their @Config.
 */
@Implements(className = "com.android.billingclient.api.BillingClientImpl", isInAndroidSdk = false)
public class FakePlayBilling {
    public static final List<Purchase> PURCHASES = new CopyOnWriteArrayList<>();
    /** How often the app asked Play for the user's purchases. */
    public static final java.util.concurrent.atomic.AtomicInteger QUERIES = new java.util.concurrent.atomic.AtomicInteger();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Implementation
    protected boolean isReady() {
        return connected;
    }

    @Implementation
    protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(PURCHASES);
        QUERIES.incrementAndGet();
        MAIN.post(() -> listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), purchases));
    }

    @Implementation
    protected void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        MAIN.post(() -> listener.onBillingConfigResponse(result(BillingClient.BillingResponseCode.ERROR), null));
    }

    /** Connects as Play answers: later, on the main thread. */
    @Implementation
    protected void startConnection(BillingClientStateListener listener) {
        MAIN.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
        });
    }

    @Implementation
    protected void endConnection() {
        connected = false;
    }
}
