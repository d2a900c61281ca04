/*
 * Wraps the Google Play Billing client in a process-wide singleton that connects with retry, looks
 * up product details and owned purchases, launches purchase flows, and sends finished purchases to
 * the server for verification. Play reports flow results through onPurchasesUpdated, then
 * handlePurchases, then the callback field. When setPaymentResultListener has installed its
 * callback, that path continues into onGooglePaymentResult, finishGooglePayRequest, rights
 * refresh, listener and session dispatch, and analytics. Purchase sessions registered by id travel
 * through the billing flow in the purchase's profile id and are matched back by id and product.
 * init must run before getInstance. Most billing calls go through ensureConnected, which defers
 * them until the client is connected.
 */
package ai.enjoy.business.purchase.google;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.adjust.AdjustManager;
import ai.enjoy.business.event.BarCompanionsRefreshEventResolver;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.VenuesCompanionsRefreshEventResolver;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.purchase.PurchaseManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.DataRefreshManager;
import ai.enjoy.mgr.firebase.FirebaseAnalyticsManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.payment.PaymentApiService;
import ai.enjoy.net.api.payment.RestoreSubscriptionReq;
import ai.enjoy.net.api.purchase.GooglePayFinishCallbackReqVO;
import ai.enjoy.net.api.purchase.GooglePayPurchaseVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.EnjoyBuildConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.elvishew.xlog.XLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered as the client's PurchasesUpdatedListener in initBillingClient, so the result of every
 * launched billing flow arrives in onPurchasesUpdated on this single instance.
 */
public class GooglePayment implements PurchasesUpdatedListener {

    private static final String TAG = "GooglePayment";

    /**
     * Together with RETRY_BASE_DELAY_MS this allows three scheduled reconnects, at 1000, 2000 and
     * 4000 ms. The fourth request gives up and resets the counter.
     */
    private static final int MAX_RETRY_TIMES = 3;
    private static final long RETRY_BASE_DELAY_MS = 1000;

    /**
     * Volatile so that the double-checked locking in init and getInstance never exposes a partly
     * constructed instance to another thread.
     */
    private static volatile GooglePayment instance;

    /**
     * Built in the constructor. destroy sets it to null, but only when the client was ready at
     * that moment.
     */
    @Nullable
    private BillingClient billingClient;
    /**
     * Receives the final, server-verified outcome. It is only fed through the callback that
     * setPaymentResultListener installs.
     */
    @Nullable
    private PurchaseManager.PaymentResultListener paymentResultListener;

    /**
     * Holds the application context passed in by init, so the long-lived singleton does not keep
     * an Activity alive.
     */
    private final Context context;



    /**
     * The single receiver of billing events. setCallback and setPaymentResultListener replace it,
     * ensureConnected swaps it temporarily, and destroy sets it to null.
     */
    private GooglePayCallback callback;

// 重连机制相关字段
    private AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Bound to the main looper, so delayed reconnect attempts run on the main thread. destroy
     * removes any that are still queued.
     */
    private Handler reconnectHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, a service disconnect does not schedule a reconnect. destroy sets it and every
     * connectToGooglePlay call clears it.
     */
    private boolean isManualDisconnect = false; // 标记是否为手动断开

    /**
     * isConnecting and isConnected together stop connectToGooglePlay from starting a second
     * connection while one is in flight or already up.
     */
    private volatile boolean isConnecting = false;
    private volatile boolean isConnected = false;
    /**
     * Null until the first successful billing-config fetch. A later failed fetch leaves the
     * earlier value in place.
     */
    private volatile String countryCode = null;
    /**
     * Waiters for the country code. Each access is guarded by synchronizing on the list itself,
     * and fetchCountryCode drains it.
     */
    private final List<DataCallback<String>> pendingCountryCodeCallbacks = new ArrayList<>();
    /**
     * Keyed by product id. Each entry is removed the first time it is read, so a selection prices
     * at most one purchase.
     */
    private final Map<String, SubscriptionSelection> pendingSubscriptionSelections = new ConcurrentHashMap<>();
    /**
     * Keyed by purchase session id. Entries leave the map when a success, failure or cancel is
     * dispatched, when purged, or in destroy.
     */
    private final Map<String, GooglePurchaseSession> purchaseSessions = new ConcurrentHashMap<>();
    /**
     * Purchase tokens already passed to the callback by handlePurchases, so that repeated updates
     * and queries do not verify the same purchase twice.
     */
    private final Set<String> handledPurchaseTokens = ConcurrentHashMap.newKeySet();
    /**
     * Set only after a billing flow launched with a session id starts successfully. It is the
     * fallback target when a flow ends without a Purchase object.
     */
    @Nullable
    private volatile String activeBillingSessionId;

    /**
     * 订阅类商品的 productType 值。
     */
    private static final String GOOGLE_PLAY_PRODUCT_TYPE_SUBSCRIPTION = "SUBSCRIPTION";


    // 私有构造函数，防止直接实例化
    private GooglePayment(Context context, GooglePayCallback callback) {
        // The constructor builds the client and starts connecting at once, so a connection attempt
        // begins during init.
        this.context = context;
        this.callback = callback;
        initBillingClient();
    }

    // 获取单例实例
    public static GooglePayment getInstance() {
        // Never creates the instance. If init has not run, it throws IllegalStateException. The
        // check under the lock picks up an instance that a concurrent init has just published.
        if (instance == null) {
            synchronized (GooglePayment.class) {
                if (instance == null) {
                    throw new IllegalStateException("GooglePayManager未初始化，请先调用init()方法");
                }
            }
        }
        return instance;
    }

    // 初始化方法
    public static void init(Context context, GooglePayCallback callback) {
        // Only the first call takes effect. A later call with a different callback is ignored, so
        // callers use setCallback to change the receiver.
        if (instance == null) {
            synchronized (GooglePayment.class) {
                if (instance == null) {
                    instance = new GooglePayment(context.getApplicationContext(), callback);
                }
            }
        }
    }

    /**
     * 注入支付结果回调（与 {@link PurchaseManager.PaymentResultListener} 一致）。内部会改写 {@link #callback}，
     * 将 Google Play 的成功/失败/取消转为服务端校验与 {@link #paymentResultListener} 结果。
     */
    public void setPaymentResultListener(@Nullable PurchaseManager.PaymentResultListener listener) {
        // Replaces the callback field outright, so a callback set earlier through setCallback
        // stops receiving events. Play failure, cancel and detail-load failure all go to
        // onGooglePaymentResult with isSuccess false; cancel passes a null result and a null
        // purchase.
        this.paymentResultListener = listener;
        setCallback(new SimpleGooglePayCallback() {
            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                XLog.tag(TAG).d("onPurchaseSuccess:");
                onGooglePaymentResult(true, null, purchase);
            }

            @Override
            public void onPurchaseFailed(BillingResult result) {
                XLog.tag(TAG).d("onPurchaseFailed: billingResult=%s", result == null ? "" : result.toString());
                onGooglePaymentResult(false, result, null);
            }

            @Override
            public void onPurchaseCanceled() {
                XLog.tag(TAG).d("onPurchaseCanceled: ");
                // With both arguments null, onGooglePaymentResult ends the active session as
                // canceled, if there is one.
                onGooglePaymentResult(false, null, null);
            }

            @Override
            public void onProductDetailsLoadFailed(BillingResult result) {
                XLog.tag(TAG).d("onProductDetailsLoadFailed: billingResult=%s", result == null ? "" : result.toString());
                onGooglePaymentResult(false, result, null);
            }
        });
    }

    /**
     * Returns a random UUID string. purchaseProduct sends it as the flow's profile id, and
     * resolveSessionId later reads it back from the Purchase.
     */
    public static String generatePurchaseSessionId() {
        return UUID.randomUUID().toString();
    }

    public void registerPurchaseSession(String purchaseSessionId,
                                        String productId,
                                        GooglePurchaseSessionCallback callback) {
        // Empty ids or a null callback are dropped silently. Registering an id that already exists
        // replaces the old session without notifying it.
        if (TextUtils.isEmpty(purchaseSessionId) || TextUtils.isEmpty(productId) || callback == null) {
            return;
        }
        // Purges before adding so that sessions whose callbacks were garbage-collected do not
        // build up across purchases.
        purgeCollectedPurchaseSessions();
        purchaseSessions.put(purchaseSessionId, new GooglePurchaseSession(productId, callback));
        XLog.tag(TAG).d("registerPurchaseSession: sessionId=%s, productId=%s", purchaseSessionId, productId);
    }

    /**
     * Removes the session and notifies its callback of a cancel. An id with no registered session
     * does nothing.
     */
    public void cancelPurchaseSession(String purchaseSessionId) {
        purgeCollectedPurchaseSessions();
        GooglePurchaseSession session = removePurchaseSession(purchaseSessionId);
        if (session != null) {
            XLog.tag(TAG).d("cancelPurchaseSession: sessionId=%s", purchaseSessionId);
            session.dispatchCanceled();
        }
    }

    /**
     * 清理 callback 已被 GC 的 session，避免 map 无限累积。
     *
     * 注意：只要 callback 被 GC 就视为可清理，即使 activeBillingSessionId 仍指向该 session。
     */
    private void purgeCollectedPurchaseSessions() {
        // Iterating a ConcurrentHashMap is weakly consistent, so sessions that other threads add
        // or remove during the loop do not cause an exception.
        for (Map.Entry<String, GooglePurchaseSession> entry : purchaseSessions.entrySet()) {
            String sessionId = entry.getKey();
            GooglePurchaseSession session = entry.getValue();
            if (session == null || !session.isCallbackCollected()) {
                continue;
            }
            // 使用 remove(key, value) 确保不会误删已被其他线程替换的 session
            if (purchaseSessions.remove(sessionId, session)) {
                // Clears the active pointer as well, so that a later outcome without a purchase
                // does not target a session that was purged.
                if (sessionId.equals(activeBillingSessionId)) {
                    activeBillingSessionId = null;
                }
                XLog.tag(TAG).d("purgeCollectedPurchaseSessions: removed sessionId=%s", sessionId);
            }
        }
    }

    @Nullable
    private GooglePurchaseSession removePurchaseSession(String purchaseSessionId) {
        // Every removal path goes through here, so activeBillingSessionId is cleared whenever the
        // session it names is removed.
        GooglePurchaseSession session = purchaseSessions.remove(purchaseSessionId);
        if (purchaseSessionId.equals(activeBillingSessionId)) {
            activeBillingSessionId = null;
        }
        return session;
    }

    @Nullable
    private String resolveSessionId(@Nullable Purchase purchase) {
        if (purchase == null || purchase.getAccountIdentifiers() == null) {
            return null;
        }
        return purchase.getAccountIdentifiers().getObfuscatedProfileId();
    }

    @Nullable
    private GooglePurchaseSession findSession(@Nullable String purchaseSessionId) {
        // An empty or null id returns null without touching the map.
        if (TextUtils.isEmpty(purchaseSessionId)) {
            return null;
        }
        return purchaseSessions.get(purchaseSessionId);
    }

    private boolean shouldDispatchSessionCallback(@Nullable String purchaseSessionId,
                                                  @Nullable Purchase purchase) {
        // Dispatch requires a registered session whose product id equals the purchase's first
        // product. An empty product list skips the product check. For example, a session for
        // "coins_100" and a purchase of ["coins_500"] returns false and leaves the session
        // registered.
        if (TextUtils.isEmpty(purchaseSessionId) || purchase == null) {
            return false;
        }
        GooglePurchaseSession session = findSession(purchaseSessionId);
        if (session == null) {
            return false;
        }
        if (!purchase.getProducts().isEmpty() && !session.productId.equals(purchase.getProducts().get(0))) {
            XLog.tag(TAG).w(
                    "shouldDispatchSessionCallback: product mismatch sessionId=%s, expected=%s, actual=%s",
                    purchaseSessionId,
                    session.productId,
                    purchase.getProducts().get(0));
            return false;
        }
        return true;
    }

    private void dispatchActiveSessionCanceled() {
        // Reads the volatile field once into a local, because removePurchaseSession clears the
        // field partway through.
        String sessionId = activeBillingSessionId;
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GooglePurchaseSession session = removePurchaseSession(sessionId);
        if (session != null) {
            XLog.tag(TAG).d("dispatchActiveSessionCanceled: sessionId=%s", sessionId);
            session.dispatchCanceled();
        }
    }

    private void dispatchActiveSessionFailed(@Nullable String errorMessage) {
        // Same pattern as the cancel variant, but the session callback receives onPurchaseFailed
        // with the given message.
        String sessionId = activeBillingSessionId;
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        GooglePurchaseSession session = removePurchaseSession(sessionId);
        if (session != null) {
            XLog.tag(TAG).d("dispatchActiveSessionFailed: sessionId=%s, error=%s", sessionId, errorMessage);
            session.dispatchFailed(errorMessage);
        }
    }

    private void dispatchSessionFailed(@Nullable String purchaseSessionId, @Nullable String errorMessage) {
        // Removes the session and notifies it. An empty id, or an id that is no longer registered,
        // does nothing.
        if (TextUtils.isEmpty(purchaseSessionId)) {
            return;
        }
        GooglePurchaseSession session = removePurchaseSession(purchaseSessionId);
        if (session != null) {
            session.dispatchFailed(errorMessage);
        }
    }

    private void dispatchSessionSuccess(@NonNull String purchaseSessionId, @NonNull GooglePayPurchaseVO vo) {
        // The session is removed before dispatch, so it receives at most one terminal result.
        GooglePurchaseSession session = removePurchaseSession(purchaseSessionId);
        if (session != null) {
            session.dispatchSuccess(vo);
        }
    }

    /**
     * Success with a purchase is verified by the server before any outcome is reported. Success
     * without a purchase fails the active session. On failure, the session is resolved from the
     * purchase when one is present. Without a purchase, the active session is ended as canceled or
     * as failed, depending on the billing result.
     */
    public void onGooglePaymentResult(boolean isSuccess, @Nullable BillingResult result, @Nullable Purchase purchase) {
        String purchaseSessionId = resolveSessionId(purchase);
        boolean shouldDispatchToSession = shouldDispatchSessionCallback(purchaseSessionId, purchase);

        if (isSuccess) {
            if (purchase != null) {
                // Uses only the first product of the purchase. An empty list gives "", and then
                // finishGooglePayRequest sends no request.
                final String productId = !purchase.getProducts().isEmpty() ? purchase.getProducts().get(0) : "";
                // The server receives the session id as bizId only when the purchase matches a
                // registered session; otherwise bizId is null.
                final String bizId = shouldDispatchToSession ? purchaseSessionId : null;
                finishGooglePayRequest(productId, purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getSignature(), bizId, new DataCallback<GooglePayPurchaseVO>() {
                    @Override
                    public void onSuccess(GooglePayPurchaseVO vo) {
                        // The order id reported from here on is the server's order id; the Play
                        // order id is only logged.
                        final String serverOrderId = vo.getOrderId().toString();
                        XLog.tag(TAG).d("finishGooglePay: serverOrderId=%s, playOrderId=%s, productType=%s, isTestAccount=%s, sessionId=%s",
                                serverOrderId,
                                vo.getPlayOrderId(),
                                vo.getProductType(),
                                String.valueOf(vo.getIsTestAccount()),
                                purchaseSessionId == null ? "" : purchaseSessionId);
                        // Currency and subscription rights are refreshed on both success and
                        // error, so local rights catch up with whatever the server recorded.
                        RightsManager.getInstance().refreshCurrency(null);
                        RightsManager.getInstance().refreshUserSubscriptionRights();
                        refreshPlace();
                        if (paymentResultListener != null) {
                            paymentResultListener.onPaymentResult(true, null, serverOrderId, null, vo.getProductId());
                        }
                        // Runs after the listener, and removes the session as it dispatches.
                        if (shouldDispatchToSession && !TextUtils.isEmpty(purchaseSessionId)) {
                            dispatchSessionSuccess(purchaseSessionId, vo);
                        }
                        // Analytics are reported last, only on verified success, with the server's
                        // price and product type.
                        reportGooglePlayPurchase(vo, purchase);
                    }

                    @Override
                    public void onError(int errCode, String errorMessage) {
                        XLog.tag(TAG).e("finishGooglePay: errCode=%d, errorMessage=%s", errCode, errorMessage);
                        RightsManager.getInstance().refreshCurrency(null);
                        RightsManager.getInstance().refreshUserSubscriptionRights();
                        if (paymentResultListener != null) {
                            // On a server error the listener receives the Play order id and the
                            // locally derived product id, because there is no server order.
                            paymentResultListener.onPaymentResult(false, errorMessage, purchase.getOrderId(), null, productId);
                        }
                        if (shouldDispatchToSession && !TextUtils.isEmpty(purchaseSessionId)) {
                            dispatchSessionFailed(purchaseSessionId, errorMessage);
                        }
                    }
                });
            } else {
                // With no purchase there is no token to verify, so only the active session can be
                // ended.
                XLog.tag(TAG).e("finishGooglePay: purchase is null");
                if (paymentResultListener != null) {
                    paymentResultListener.onPaymentResult(false, "purchaseNullException", "", "", "");
                }
                dispatchActiveSessionFailed("purchaseNullException");
            }
        } else {
            // onPurchaseFailed 和 onPurchaseCanceled 的日志和回调一样
            XLog.tag(TAG).e("finishGooglePay: play store is failed");
            // The message includes the Play response code when a result is present, for example
            // "payment failed: " followed by the USER_CANCELED value. A null result gives plain
            // "payment failed".
            if (paymentResultListener != null) {
                paymentResultListener.onPaymentResult(false,
                        result == null ? "payment failed" : "payment failed: " + result.getResponseCode(),
                        purchase == null ? "" : purchase.getOrderId(),
                        "",
                        purchase == null || purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0));
            }
            // A purchase that matches a session fails that session. A purchase that does not match
            // leaves every session untouched. Only the no-purchase case falls back to the active
            // session.
            if (purchase != null && shouldDispatchToSession && !TextUtils.isEmpty(purchaseSessionId)) {
                dispatchSessionFailed(purchaseSessionId,
                        result == null ? "payment failed" : "payment failed: " + result.getResponseCode());
            } else if (purchase == null) {
                // purchase 为空时无法识别具体是哪一单，只能按当前 active session 收尾
                if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A user cancel from Play, or the bare cancel from the installed callback,
                    // both end the active session through onPurchaseCanceled.
                    dispatchActiveSessionCanceled();
                } else if (result == null && !TextUtils.isEmpty(activeBillingSessionId)) {
                    // 没有更多线索，按取消收尾。
                    dispatchActiveSessionCanceled();
                } else {
                    // Reached when a non-cancel result came without a purchase, or when there is
                    // no result and no active session; in the latter case the call finds nothing
                    // to fail.
                    dispatchActiveSessionFailed(result == null ? "payment failed" : "payment failed: " + result.getResponseCode());
                }
            }
        }
    }

    /**
     * Sends the Play purchase to the server through googlePayFinishCallbackV2 and hands the
     * verified GooglePayPurchaseVO to the callback.
     */
    private void finishGooglePayRequest(final String productId,
                                        final String orderId,
                                        final String purchaseToken,
                                        final String signature,
                                        final String bizId,
                                        final DataCallback<GooglePayPurchaseVO> callback) {
        // Sends a request only when product id, purchase token and order id are all non-empty;
        // otherwise it returns without calling the callback.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(orderId)) {
            GooglePayFinishCallbackReqVO vo = new GooglePayFinishCallbackReqVO();
            vo.setProductId(productId);
            vo.setOrderId(orderId);
            vo.setPurchaseToken(purchaseToken);
            vo.setSignature(signature);
            // bizId may be null; it carries the session id only for purchases that matched a
            // session.
            vo.setBizId(bizId);
            // The same DataCallback is also passed to CommonCallback's constructor; only the
            // success handling is overridden here.
            RetrofitAPIManager.getInstance().provideClientApi(PaymentApiService.class)
                    .googlePayFinishCallbackV2(vo)
                    .enqueue(new CommonCallback<BaseResponse<GooglePayPurchaseVO>, GooglePayPurchaseVO>(callback) {
                        @Override
                        public void onResponseDo(Call<BaseResponse<GooglePayPurchaseVO>> call,
                                                 Response<BaseResponse<GooglePayPurchaseVO>> response,
                                                 GooglePayPurchaseVO vo) {
                            if (callback != null) {
                                callback.onSuccess(vo);
                            }
                        }
                    });
        }
    }

    /**
     * Subscriptions produce only an Adjust subscription event and then return early. One-time
     * purchases produce an Adjust purchase event and a Firebase purchase event. A null order price
     * is reported as 0.0.
     */
    private void reportGooglePlayPurchase(@NonNull GooglePayPurchaseVO vo, @NonNull Purchase purchase) {
        double priceDouble = vo.getOrderPrice() == null ? 0D : vo.getOrderPrice().doubleValue();
        if (isSubscriptionPurchase(vo)) {
            if (shouldReportToAdjust(vo)) {
                AdjustManager.getInstance().subscriptionEvent(orderPriceToMicros(vo.getOrderPrice()),
                        String.valueOf(priceDouble),
                        vo.getCurrency(),
                        vo.getProductId(),
                        vo.getPlayOrderId(),
                        purchase.getSignature(),
                        purchase.getPurchaseToken(),
                        purchase.getPurchaseTime());
            }
            return;
        }

        if (shouldReportToAdjust(vo)) {
            AdjustManager.getInstance().purchaseEvent(vo.getProductId(), String.valueOf(priceDouble), vo.getCurrency());
        }
        if (shouldReportToFirebase(vo)) {
            FirebaseAnalyticsManager.purchaseEvent(priceDouble,
                    vo.getCurrency(),
                    String.valueOf(vo.getOrderId()),
                    vo.getProductId(),
                    vo.getProductId());
        }
    }

    private boolean isSubscriptionPurchase(@NonNull GooglePayPurchaseVO vo) {
        // Compares against the server's product type string, not the Play ProductType constants
        // used elsewhere in this class.
        return "SUBSCRIPTION".equals(vo.getProductType());
    }

    private long orderPriceToMicros(@NonNull Number orderPrice) {
        return orderPrice.longValue() * 10000L;
    }

    private boolean isSandboxPurchase(@NonNull GooglePayPurchaseVO vo) {
        // Boolean.TRUE.equals treats a null test-account flag as false, so the purchase counts as
        // real.
        return Boolean.TRUE.equals(vo.getIsTestAccount());
    }

    private boolean shouldReportToAdjust(@NonNull GooglePayPurchaseVO vo) {
        // Non-test purchases are always reported. Test-account purchases are reported only when
        // EnjoyBuildConfig.isRelease() is false.
        return !isSandboxPurchase(vo) || !EnjoyBuildConfig.isRelease();
    }

    private boolean shouldReportToFirebase(@NonNull GooglePayPurchaseVO vo) {
        // Same rule as for Adjust, but keyed on EnjoyBuildConfig.isProduction(), so the two sinks
        // can differ for test accounts.
        return !isSandboxPurchase(vo) || !EnjoyBuildConfig.isProduction();
    }

    private void refreshPlace() {
        // Posts force-refresh events for the bar, venue and house companion lists so that they
        // reflect new rights.
        BarCompanionsRefreshEventResolver.postForceRefresh();
        VenuesCompanionsRefreshEventResolver.postForceRefresh();
        HouseCompanionsRefreshEventResolver.postForceRefreshExist();
    }

    /**
     * Finds the latest purchased subscription on the device, sends its token to the server's
     * restore endpoint, then refreshes the lists and subscription rights before reporting the
     * server's Boolean. Lookup errors are passed to the callback unchanged.
     */
    public void restoreSubscription(DataCallback<Boolean> callback) {
        queryLatestSubscriptionPurchase(new DataCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {

                if (purchase == null || TextUtils.isEmpty(purchase.getPurchaseToken())) {
                    if (callback != null) {
                        // A purchase without a token is reported with error code -20001; the
                        // server is not contacted.
                        callback.onError(-20001, "返回结果为空");
                    }
                    return;
                }

                RestoreSubscriptionReq req = new RestoreSubscriptionReq();
                req.setPurchaseToken(purchase.getPurchaseToken());

                RetrofitAPIManager.getInstance().provideClientApi(PaymentApiService.class)
                        .restoreSubscription(req)
                        .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                            @Override
                            public void onResponseDo(Call<BaseResponse<Boolean>> call,
                                                     Response<BaseResponse<Boolean>> response,
                                                     Boolean b) {
                                // 刷新场馆列表
                                refreshPlace();
                                // Rights are refreshed before the caller hears the result, so a
                                // success handler that reads rights sees the refresh already
                                // requested.
                                RightsManager.getInstance().refreshUserSubscriptionRights();

                                if (callback != null) {
                                    callback.onSuccess(b);
                                }
                            }
                        });
            }

            @Override
            public void onError(int errCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errCode, errorMessage);
                }
            }
        });
    }

    public void setCallback(GooglePayCallback callback) {
        // The new callback takes effect for every later event. If ensureConnected is currently
        // waiting, its wrapper is replaced and the deferred action will not run.
        this.callback = callback;
    }

    /**
     * The client is built with the listener set to this instance, with pending purchases enabled
     * for one-time products and prepaid plans, and with the library's own automatic service
     * reconnection. connectToGooglePlay then starts the first connection.
     */
    private void initBillingClient() {
        // enablePendingPurchases 用于支持现金支付等待处理的购买流程
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()    // 启用待处理的一次性交易
                .enablePrepaidPlans()       // 启用待处理的预付计划
                .build();

        // 启用自动服务重连
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .enableAutoServiceReconnection()
                .build();

        // 建立与Google Play的连接
        connectToGooglePlay();
    }

    // 统一连接方法，增加重连逻辑
    private void connectToGooglePlay() {
        // 避免重复连接
        if (isConnecting || isConnected) {
            XLog.tag(TAG).d("正在连接中或已连接，跳过重复连接");
            return;
        }

        // The flag is raised before startConnection and cleared in both listener methods, so that
        // concurrent callers return early instead of starting a second connection.
        isConnecting = true;
        isManualDisconnect = false; // 重置手动断开标志

        // Exactly one of the two listener methods below settles each attempt. Both clear
        // isConnecting.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                isConnecting = false;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnected = true;
                    // A successful connection resets the backoff, so the next failure starts again
                    // at 1000 ms.
                    retryCount.set(0); // 连接成功重置重试次数
                    XLog.tag(TAG).d("Google Play连接成功");
                    if (callback != null) callback.onBillingServiceConnected();
                    // Runs after every successful connection, including reconnects, so the country
                    // code is refreshed and DataRefreshManager is asked to restore Google Play
                    // purchases each time.
                    fetchCountryCode();
                    DataRefreshManager.getInstance().restoreGooglePayPurchases();
                } else {
                    isConnected = false;
                    XLog.tag(TAG).e("Google Play连接失败: " + billingResult.getDebugMessage());
                    // 连接失败时启动重连
                    scheduleReconnect();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Both flags are cleared here, so both the fast path in ensureConnected and the
                // reconnect runnable treat the client as disconnected.
                isConnected = false;
                isConnecting = false;
                XLog.tag(TAG).w("Google Play服务断开连接");
                if (callback != null) callback.onBillingServiceDisconnected();

                // 非手动断开时启动重连
                if (!isManualDisconnect) {
                    // destroy sets isManualDisconnect, which suppresses this reconnect; any other
                    // disconnect schedules one.
                    scheduleReconnect();
                }
            }
        });
    }

    // 重连机制实现
    private void scheduleReconnect() {
        // getAndIncrement returns the old count. Attempts use 0, 1 and 2, and a fourth request,
        // which sees 3, stops.
        int currentRetry = retryCount.getAndIncrement();

        // Giving up resets the counter to 0, so a later failure or disconnect starts a fresh
        // series of three.
        if (currentRetry >= MAX_RETRY_TIMES) {
            XLog.tag(TAG).e("重连次数超过最大限制，停止重连");
            retryCount.set(0); // 重置计数，为下次重连做准备
            return;
        }

        // 指数退避策略：1s, 2s, 4s
        long delay = RETRY_BASE_DELAY_MS * (1L << currentRetry);
        // The delay doubles from the base: currentRetry 0 gives 1000 ms, 1 gives 2000 ms and 2
        // gives 1000 × 4 = 4000 ms.
        XLog.tag(TAG).d("计划在 " + delay + "ms 后重连（第" + (currentRetry + 1) + "次重试）");

        reconnectHandler.postDelayed(() -> {
            // Rechecks the state when the timer fires, because a connection may have been made, or
            // destroy called, in the meantime.
            if (!isConnected && !isConnecting && !isManualDisconnect) {
                XLog.tag(TAG).d("执行重连...");
                connectToGooglePlay();
            }
        }, delay);
    }

    // 确保连接状态可用的方法
    private void ensureConnected(Runnable onConnected) {
        // The fast path needs both the local flag and the client's own isReady, so an action runs
        // immediately only on a live connection.
        if (isConnected && billingClient.isReady()) {
            onConnected.run();
        } else {
            XLog.tag(TAG).d("BillingClient未连接，尝试重新连接...");

            // The real callback is saved and replaced by a wrapper that waits for the connection.
            // Until the connection completes, every other event sent to callback lands in this
            // wrapper's empty methods.
            GooglePayCallback tempCallback = this.callback;

            this.callback = new GooglePayCallback() {

                @Override
                public void onAcknowledgeSuccess(String purchaseToken) {

                }

                @Override
                public void onAcknowledgeFailed(BillingResult billingResult) {

                }

                @Override
                public void onConsumeSuccess(String purchaseToken) {

                }

                @Override
                public void onConsumeFailed(BillingResult billingResult) {

                }

                @Override
                public void onBillingServiceConnected() {
                    // 恢复原回调
                    callback = tempCallback;

                    if (callback != null) {
                        callback.onBillingServiceConnected();
                    }

                    onConnected.run();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is forwarded to the saved callback, but the wrapper stays
                    // installed and keeps waiting for a later connection.
                    if (tempCallback != null) {
                        tempCallback.onBillingServiceDisconnected();
                    }
                }

                @Override
                public void onPurchaseSuccess(Purchase purchase) {

                }

                @Override
                public void onPurchaseFailed(BillingResult billingResult) {

                }

                @Override
                public void onPurchaseCanceled() {

                }

                @Override
                public void onProductDetailsLoaded(List<ProductDetails> productDetails) {

                }

                @Override
                public void onProductDetailsLoadFailed(BillingResult billingResult) {

                }

                @Override
                public void onQueryPurchasesSuccess(List<Purchase> purchases) {

                }

                @Override
                public void onQueryPurchasesFailed(BillingResult billingResult) {

                }
            };

            // If a connection attempt is already in flight, this call returns early and the
            // wrapper waits for that attempt's success.
            connectToGooglePlay();
        }
    }

    /**
     * Queries owned INAPP and SUBS purchases without going through ensureConnected. Each list that
     * returns OK goes to handlePurchases, whose token set keeps already handled purchases from
     * being dispatched again.
     */
    public void queryPendingPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                XLog.tag(TAG).d("queryPendingPurchases: inapp size = %d", purchases.size());
                handlePurchases(purchases);
            }
        });

        QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(subsParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                XLog.tag(TAG).d("queryPendingPurchases: subs size = %d", purchases.size());
                handlePurchases(purchases);
            }
        });
    }

    // 查询商品详情（添加连接检查）
    public void queryProductDetails(List<String> productIds) {
        // Every id is queried as an INAPP product. The details list, or the failing result, goes
        // to callback.
        ensureConnected(() -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String productId : productIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        // 区分商品类型，BillingClient.ProductType.INAPP是针对于一次性商品。而ProductType.SUBS是针对于订阅式商品
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();

            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        callback.onProductDetailsLoaded(productDetailsResult.getProductDetailsList());
                    }
                } else {
                    XLog.tag(TAG).e("查询商品详情失败: " + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onProductDetailsLoadFailed(billingResult);
                    }
                }
            });
        });
    }

    // 查询订阅详情
    public void querySubscriptionDetails(List<String> subscriptionIds) {
        // Same as queryProductDetails, but every id is queried as a SUBS product.
        ensureConnected(() -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String productId : subscriptionIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        // 区分商品类型，BillingClient.ProductType.INAPP是针对于一次性商品。而ProductType.SUBS是针对于订阅式商品
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();

            billingClient.queryProductDetailsAsync(params, (billingResult, listResult) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        callback.onProductDetailsLoaded(listResult.getProductDetailsList());
                    }
                } else {
                    XLog.tag(TAG).e("查询订阅详情失败: " + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onProductDetailsLoadFailed(billingResult);
                    }
                }
            });
        });
    }

    /**
     * Remembers which subscription offer was chosen for a product, so that pricing can match the
     * offer that was bought rather than the first offer listed.
     */
    private static final class SubscriptionSelection {
        private final String basePlanId;
        private final String offerId;
        private final String offerToken;

        private SubscriptionSelection(String basePlanId, String offerId, String offerToken) {
            this.basePlanId = basePlanId;
            this.offerId = offerId;
            this.offerToken = offerToken;
        }
    }

    /**
     * Immutable value handed to price-reporting callers: a two-decimal price string, a currency,
     * the product type, optional purchase fields, raw micros and the source ProductDetails.
     */
    public static final class PurchasePriceSnapshot {
        private final String price;
        private final String currency;
        private final String productType;
        private final String sku;
        private final String orderId;
        private final String signature;
        private final String purchaseToken;
        private final long purchaseTime;
        private final long priceAmountMicros;
        @Nullable
        private final ProductDetails productDetails;

        public PurchasePriceSnapshot(String price, String currency) {
            // Price-only form. The type is INAPP, the string fields are null and both longs are 0.
            this(price, currency, BillingClient.ProductType.INAPP, null, null, null, null, 0L, 0L, null);
        }

        public PurchasePriceSnapshot(String price,
                                     String currency,
                                     String productType,
                                     String sku,
                                     String orderId,
                                     String signature,
                                     String purchaseToken,
                                     long purchaseTime,
                                     long priceAmountMicros) {
            this(price, currency, productType, sku, orderId, signature, purchaseToken, purchaseTime, priceAmountMicros, null);
        }

        public PurchasePriceSnapshot(String price,
                                     String currency,
                                     String productType,
                                     String sku,
                                     String orderId,
                                     String signature,
                                     String purchaseToken,
                                     long purchaseTime,
                                     long priceAmountMicros,
                                     @Nullable ProductDetails productDetails) {
            this.price = price;
            this.currency = currency;
            this.productType = productType;
            this.sku = sku;
            this.orderId = orderId;
            this.signature = signature;
            this.purchaseToken = purchaseToken;
            this.purchaseTime = purchaseTime;
            this.priceAmountMicros = priceAmountMicros;
            this.productDetails = productDetails;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public String getProductType() {
            return productType;
        }

        public String getSku() {
            return sku;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getSignature() {
            return signature;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        @Nullable
        public ProductDetails getProductDetails() {
            return productDetails;
        }
    }

    /**
     * 先 INAPP 再 SUBS，按 SKU 独立查询。
     * 成功必有可用价格；失败为网络/接口错误（{@link BillingResult} 非 OK）或两端均无有效 {@link ProductDetails}。
     * <p>
     * INAPP 若请求失败、详情为空或无法解析价格，会继续查 SUBS。
     */
    public void queryProductPriceForAdjust(String productId, DataCallback<PurchasePriceSnapshot> callback) {
        if (TextUtils.isEmpty(productId)) {
            XLog.tag(TAG).w("queryProductPriceForAdjust: empty productId, onError(-1)");
            callback.onError(-1, "empty productId");
            return;
        }

        XLog.tag(TAG).d("queryProductPriceForAdjust: start productId=%s, hasPurchase=false", productId);
        ensureConnected(() -> queryProductPriceInternal(productId, null, null, callback));
    }

    public void queryProductPriceForAdjust(String productId,
                                           Purchase purchase,
                                           DataCallback<PurchasePriceSnapshot> callback) {
        if (TextUtils.isEmpty(productId)) {
            XLog.tag(TAG).w("queryProductPriceForAdjust(purchase): empty productId, onError(-1)");
            callback.onError(-1, "empty productId");
            return;
        }

        XLog.tag(TAG).d("queryProductPriceForAdjust: start productId=%s, hasPurchase=true, orderId=%s",
                productId, purchase.getOrderId());
        // Takes the tracked selection before connecting, so the selection is used up even if the
        // price query later fails.
        final SubscriptionSelection selection = consumeTrackedSubscriptionSelection(productId);
        ensureConnected(() -> queryProductPriceInternal(productId, purchase, selection, callback));
    }

    private void queryProductPriceForAdjust(String productId,
                                            Purchase purchase,
                                            @Nullable SubscriptionSelection selection,
                                            DataCallback<PurchasePriceSnapshot> callback) {
        if (TextUtils.isEmpty(productId)) {
            XLog.tag(TAG).w("queryProductPriceForAdjust(purchase+selection): empty productId, onError(-1)");
            callback.onError(-1, "empty productId");
            return;
        }

        ensureConnected(() -> queryProductPriceInternal(productId, purchase, selection, callback));
    }

    private void queryProductPriceInternal(String productId,
                                           @Nullable Purchase purchase,
                                           @Nullable SubscriptionSelection selection,
                                           DataCallback<PurchasePriceSnapshot> callback) {
        // The lookup tries INAPP first and then SUBS, calling the callback exactly once. Any
        // SUBS-side failure becomes -2, while an INAPP failure only moves on to SUBS.
        XLog.tag(TAG).d("queryProductPriceForAdjust: internal begin productId=%s, purchase=%s", productId, purchase == null ? "null" : "non-null");

        List<QueryProductDetailsParams.Product> inappProducts = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams inappParams = QueryProductDetailsParams.newBuilder()
                .setProductList(inappProducts)
                .build();

        // The INAPP step never reports an error. A non-OK code, a null result, an empty list or an
        // unpriceable detail all fall through to the SUBS query below.
        billingClient.queryProductDetailsAsync(inappParams, (inappResult, inappDetails) -> {
            // 尝试从 INAPP 结果中获取价格
            final int inappCode = inappResult.getResponseCode();
            if (inappCode != BillingClient.BillingResponseCode.OK) {
                XLog.tag(TAG).d("queryProductPriceForAdjust: INAPP queryProductDetailsAsync not OK, code=%d, msg=%s, will try SUBS",
                        inappCode, inappResult.getDebugMessage());
            } else if (inappDetails == null) {
                XLog.tag(TAG).d("queryProductPriceForAdjust: INAPP productDetailsList is null, will try SUBS");
            } else {
                List<ProductDetails> list = inappDetails.getProductDetailsList();
                if (list != null && !list.isEmpty()) {
                    // INAPP lookups pass no selection, because offer selection applies only to
                    // subscription offers.
                    PurchasePriceSnapshot inappSnapshot = extractPriceFromProductDetails(list.get(0),
                            BillingClient.ProductType.INAPP, purchase, null);
                    if (inappSnapshot != null) {
                        XLog.tag(TAG).d("queryProductPriceForAdjust: onSuccess from INAPP price=%s %s micros=%d",
                                inappSnapshot.getPrice(), inappSnapshot.getCurrency(), inappSnapshot.getPriceAmountMicros());
                        callback.onSuccess(inappSnapshot);
                        return;
                    }
                    XLog.tag(TAG).d("queryProductPriceForAdjust: INAPP ProductDetails present but extractPrice returned null (no offer/phases), will try SUBS");
                } else {
                    XLog.tag(TAG).d("queryProductPriceForAdjust: INAPP empty productDetailsList (size=0), will try SUBS");
                }
            }

            // INAPP 找不到或无法解析价格时，尝试 SUBS
            List<QueryProductDetailsParams.Product> subProducts = Collections.singletonList(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
            QueryProductDetailsParams subParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(subProducts)
                    .build();

            XLog.tag(TAG).d("queryProductPriceForAdjust: querying SUBS for productId=%s", productId);
            // This is the final step, so each failure here ends the lookup with -2, "query product
            // price failed".
            billingClient.queryProductDetailsAsync(subParams, (subsResult, subsDetails) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    XLog.tag(TAG).w("queryProductPriceForAdjust: SUBS queryProductDetailsAsync failed code=%d, msg=%s, onError(-2)",
                            subsResult.getResponseCode(), subsResult.getDebugMessage());
                    callback.onError(-2, "query product price failed");
                    return;
                }
                if (subsDetails == null) {
                    XLog.tag(TAG).w("queryProductPriceForAdjust: SUBS productDetailsList bundle null, onError(-2)");
                    callback.onError(-2, "query product price failed");
                    return;
                }
                List<ProductDetails> productDetails = subsDetails.getProductDetailsList();
                if (productDetails == null || productDetails.isEmpty()) {
                    XLog.tag(TAG).w("queryProductPriceForAdjust: SUBS empty product details (INAPP+SUBS both missed or empty), onError(-2)");
                    callback.onError(-2, "query product price failed");
                    return;
                }
                // The selection consumed earlier lets extractPriceFromProductDetails price the
                // offer that was bought instead of the first one.
                PurchasePriceSnapshot subsSnapshot = extractPriceFromProductDetails(productDetails.get(0),
                        BillingClient.ProductType.SUBS, purchase, selection);
                if (subsSnapshot != null) {
                    XLog.tag(TAG).d("queryProductPriceForAdjust: onSuccess from SUBS price=%s %s micros=%d",
                            subsSnapshot.getPrice(), subsSnapshot.getCurrency(), subsSnapshot.getPriceAmountMicros());
                    callback.onSuccess(subsSnapshot);
                } else {
                    XLog.tag(TAG).w("queryProductPriceForAdjust: SUBS ProductDetails present but extractPrice returned null, onError(-2)");
                    callback.onError(-2, "query product price failed");
                }
            });
        });
    }

    /**
     * 用于 Adjust：INAPP 取 one-time priceAmountMicros；SUBS 取最后一个价格大于 0 的 Phase，均为 0 时取首个 Phase。
     */
    @Nullable
    private static PurchasePriceSnapshot extractPriceFromProductDetails(ProductDetails details,
                                                                        String productType,
                                                                        @Nullable Purchase purchase,
                                                                        @Nullable SubscriptionSelection selection) {
        // Any one-time offer takes precedence, and the snapshot is then labeled INAPP from the
        // first such offer, whatever type was queried.
        List<ProductDetails.OneTimePurchaseOfferDetails> oneTimeOffers = details.getOneTimePurchaseOfferDetailsList();
        if (oneTimeOffers != null && !oneTimeOffers.isEmpty()) {
            ProductDetails.OneTimePurchaseOfferDetails o = oneTimeOffers.get(0);
            return priceSnapshotFromMicros(o.getPriceAmountMicros(), o.getPriceCurrencyCode(), BillingClient.ProductType.INAPP, purchase, details);
        }
        List<ProductDetails.SubscriptionOfferDetails> subs = details.getSubscriptionOfferDetails();
        if (subs == null || subs.isEmpty()) {
            return null;
        }
        ProductDetails.SubscriptionOfferDetails selectedOffer = selectSubscriptionOffer(subs, selection);
        // Falls back to the first offer when there is no selection or it matches none.
        ProductDetails.SubscriptionOfferDetails offer = selectedOffer != null ? selectedOffer : subs.get(0);
        ProductDetails.PricingPhases phases = offer.getPricingPhases();
        if (phases == null) {
            return null;
        }
        List<ProductDetails.PricingPhase> pl = phases.getPricingPhaseList();
        if (pl == null || pl.isEmpty()) {
            return null;
        }
        // 从后往前找第一段非免费计价
        for (int i = pl.size() - 1; i >= 0; i--) {
            // Scans from the last phase backwards, so a free trial followed by paid phases reports
            // the recurring price. For example, [0, 2_990_000, 9_990_000] gives 9_990_000, and [0]
            // gives 0 from the first phase.
            ProductDetails.PricingPhase phase = pl.get(i);
            if (phase.getPriceAmountMicros() > 0) {
                return priceSnapshotFromMicros(phase.getPriceAmountMicros(), phase.getPriceCurrencyCode(), BillingClient.ProductType.SUBS, purchase, details);
            }
        }
        ProductDetails.PricingPhase phase = pl.get(0);
        return priceSnapshotFromMicros(phase.getPriceAmountMicros(), phase.getPriceCurrencyCode(), BillingClient.ProductType.SUBS, purchase, details);
    }

    private static PurchasePriceSnapshot priceSnapshotFromMicros(long priceAmountMicros,
                                                                 String currencyCode,
                                                                 String productType,
                                                                 @Nullable Purchase purchase,
                                                                 @Nullable ProductDetails details) {
        // A missing currency code is reported as "USD".
        String currency = TextUtils.isEmpty(currencyCode) ? "USD" : currencyCode;
        // Micros are divided by one million and formatted with Locale.US so the decimal separator
        // is always a dot: 4_990_000 gives "4.99", and 1_234_567 gives "1.23" after rounding.
        String price = String.format(Locale.US, "%.2f", priceAmountMicros / 1_000_000d);
        // Only SUBS snapshots that have a purchase get a sku. INAPP snapshots keep a null sku even
        // when purchase fields are filled.
        if (BillingClient.ProductType.SUBS.equals(productType) && purchase != null) {
            String sku = !purchase.getProducts().isEmpty() ? purchase.getProducts().get(0) : null;
            return new PurchasePriceSnapshot(price, currency, productType, sku, purchase.getOrderId(),
                    purchase.getSignature(), purchase.getPurchaseToken(), purchase.getPurchaseTime(),
                    priceAmountMicros,
                    details);
        }
        return new PurchasePriceSnapshot(price, currency, productType, null,
                purchase == null ? null : purchase.getOrderId(),
                purchase == null ? null : purchase.getSignature(),
                purchase == null ? null : purchase.getPurchaseToken(),
                purchase == null ? 0L : purchase.getPurchaseTime(),
                priceAmountMicros,
                details);
    }

    @Nullable
    private static ProductDetails.SubscriptionOfferDetails selectSubscriptionOffer(
            List<ProductDetails.SubscriptionOfferDetails> offers,
            @Nullable SubscriptionSelection selection) {
        // An offer token match wins first. Next comes a base plan match where offerId is either
        // empty or equal. With a null selection or no match the method returns null, and the
        // caller uses the first offer.
        if (selection == null) {
            return null;
        }
        if (!TextUtils.isEmpty(selection.offerToken)) {
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                if (selection.offerToken.equals(offer.getOfferToken())) {
                    return offer;
                }
            }
        }
        if (!TextUtils.isEmpty(selection.basePlanId)) {
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                if (selection.basePlanId.equals(offer.getBasePlanId())
                        && (TextUtils.isEmpty(selection.offerId) || selection.offerId.equals(offer.getOfferId()))) {
                    return offer;
                }
            }
        }
        return null;
    }

    private void trackSubscriptionSelection(String productId, String basePlanId, String offerId, @Nullable String offerToken) {
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(basePlanId)) {
            return;
        }
        pendingSubscriptionSelections.put(productId, new SubscriptionSelection(basePlanId, offerId, offerToken));
        XLog.tag(TAG).d("trackSubscriptionSelection: productId=%s, basePlanId=%s, offerId=%s", productId, basePlanId, offerId);
    }

    @Nullable
    private SubscriptionSelection consumeTrackedSubscriptionSelection(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        // remove rather than get, so each tracked selection is consumed by at most one price
        // lookup.
        SubscriptionSelection selection = pendingSubscriptionSelections.remove(productId);
        if (selection != null) {
            XLog.tag(TAG).d("consumeTrackedSubscriptionSelection: productId=%s, basePlanId=%s, offerId=%s",
                    productId, selection.basePlanId, selection.offerId);
        }
        return selection;
    }

    // 一次性商品购买（带offer）
    public void purchaseProduct(Activity activity, ProductDetails productDetails, String purchaseOptionId) {
        // Runs without a purchase session, so no profile id is set and the session callbacks never
        // fire for this purchase.
        purchaseProduct(activity, productDetails, purchaseOptionId, null);
    }

    // 一次性商品购买（带offer和sessionId）
    public void purchaseProduct(Activity activity, ProductDetails productDetails, String purchaseOptionId, String purchaseSessionId) {

        ensureConnected(() -> {
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

            // 一次性商品的offer token获取
            String offerToken = getOneTimePurchaseOfferToken(productDetails, purchaseOptionId);
            if (!TextUtils.isEmpty(offerToken)) {
                productParamsBuilder.setOfferToken(offerToken);
            }

            XLog.tag(TAG).d("purchaseProduct: productId=%s, purchaseOptionId=%s, hasOfferToken=%s, userId=%s, sessionId=%s",
                    productDetails.getProductId(),
                    purchaseOptionId == null ? "" : purchaseOptionId,
                    !TextUtils.isEmpty(offerToken),
                    String.valueOf(LoginManager.getInstance().getUserId()),
                    purchaseSessionId == null ? "" : purchaseSessionId);

            // Without a logged-in user, no flow is launched. The user info is refreshed and the
            // failure goes to callback and to the session.
            if (LoginManager.getInstance().getUserId() == null) {

                XLog.tag(TAG).e("purchaseProduct: login userId is null");

                BusinessDataCacheManager.getInstance().refreshUserInfo(null);

                if (callback != null) {
                    callback.onPurchaseFailed(null);
                }
                if (!TextUtils.isEmpty(purchaseSessionId)) {
                    dispatchSessionFailed(purchaseSessionId, "login userId is null");
                }
            } else {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        Collections.singletonList(productParamsBuilder.build());

                BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(String.valueOf(LoginManager.getInstance().getUserId()));
                if (!TextUtils.isEmpty(purchaseSessionId)) {
                    // This profile id is what resolveSessionId reads back from the finished
                    // Purchase.
                    flowBuilder.setObfuscatedProfileId(purchaseSessionId);
                }

                BillingFlowParams billingFlowParams = flowBuilder.build();

                BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!TextUtils.isEmpty(purchaseSessionId)) {
                        // Becomes the active session only after a successful launch, so a failed
                        // launch never leaves a dangling active session.
                        activeBillingSessionId = purchaseSessionId;
                    }
                    XLog.tag(TAG).d("purchaseProduct: launchBillingFlow OK, productId=%s, sessionId=%s",
                            productDetails.getProductId(),
                            purchaseSessionId == null ? "" : purchaseSessionId);
                } else {
                    XLog.tag(TAG).e("purchaseProduct: launchBillingFlow failed code=%d, msg=%s",
                            result.getResponseCode(), result.getDebugMessage());
                    if (callback != null) {
                        callback.onPurchaseFailed(result);
                    }
                    if (!TextUtils.isEmpty(purchaseSessionId)) {
                        // The session receives Play's debug message as its error text.
                        dispatchSessionFailed(purchaseSessionId, result.getDebugMessage());
                    }
                }
            }
        });
    }


    // 通过productId购买一次性商品
    public void purchaseProductById(Activity activity, String productId, String purchaseOptionId) {
        purchaseProductById(activity, productId, purchaseOptionId, null);
    }

    public void purchaseProductById(Activity activity, String productId, String purchaseOptionId, String purchaseSessionId) {
        // Queries the product as INAPP and delegates the first result to purchaseProduct, which
        // goes through ensureConnected again and takes its fast path once connected.
        ensureConnected(() -> {
            XLog.tag(TAG).d("通过ProductId购买商品: %s, purchaseOptionId: %s, sessionId: %s",
                    productId,
                    purchaseOptionId == null ? "" : purchaseOptionId,
                    purchaseSessionId != null ? purchaseSessionId : "");

            List<QueryProductDetailsParams.Product> productList =
                    Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (productDetailsResult != null && !productDetailsResult.getProductDetailsList().isEmpty()) {
                        ProductDetails productDetails = productDetailsResult.getProductDetailsList().get(0);
                        XLog.tag(TAG).d("purchaseProductById: query INAPP ok, name=%s, productId=%s",
                                productDetails.getName(), productId);
                        purchaseProduct(activity, productDetails, purchaseOptionId, purchaseSessionId);
                    } else {
                        XLog.tag(TAG).e("purchaseProductById: 商品详情为空 productId=%s", productId);
                        // An OK query with no details is reported through onPurchaseFailed,
                        // carrying the OK query result.
                        if (callback != null) {
                            callback.onPurchaseFailed(billingResult);
                        }
                        if (!TextUtils.isEmpty(purchaseSessionId)) {
                            dispatchSessionFailed(purchaseSessionId, "empty product details");
                        }
                    }
                } else {
                    XLog.tag(TAG).e("purchaseProductById: query INAPP failed code=%d, msg=%s, productId=%s",
                            billingResult.getResponseCode(), billingResult.getDebugMessage(), productId);
                    if (callback != null) {
                        callback.onProductDetailsLoadFailed(billingResult);
                    }
                    if (!TextUtils.isEmpty(purchaseSessionId)) {
                        dispatchSessionFailed(purchaseSessionId, billingResult.getDebugMessage());
                    }
                }
            });
        });
    }


    // 订阅商品购买（不指定offerId）
    public void purchaseSubscription(Activity activity, ProductDetails productDetails, String basePlanId) {
        purchaseSubscription(activity, productDetails, basePlanId, null);
    }

    // 订阅商品购买（支持指定basePlanId和offerId）
    public void purchaseSubscription(Activity activity, ProductDetails productDetails, String basePlanId, String offerId) {
        // Unlike purchaseProduct, no profile id is set here, so subscription purchases resolve to
        // no session id and are reported only through callback and the payment listener.
        ensureConnected(() -> {
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

            // 获取指定的订阅offer token
            String offerToken = null;
            if (!TextUtils.isEmpty(basePlanId)) {
                offerToken = getOfferToken(productDetails, basePlanId, offerId);
                // The token from getOfferToken is set even when it is empty; the warning below
                // logs that case.
                productParamsBuilder.setOfferToken(offerToken);
            }

            XLog.tag(TAG).d("purchaseSubscription: productId=%s, basePlanId=%s, offerId=%s, hasOfferToken=%s, userId=%s",
                    productDetails.getProductId(),
                    basePlanId == null ? "" : basePlanId,
                    offerId == null ? "" : offerId,
                    !TextUtils.isEmpty(offerToken),
                    String.valueOf(LoginManager.getInstance().getUserId()));

            if (!TextUtils.isEmpty(basePlanId) && TextUtils.isEmpty(offerToken)) {
                XLog.tag(TAG).w("purchaseSubscription: offerToken empty after getOfferToken, check basePlanId/offerId vs Play console");
            }

            if (LoginManager.getInstance().getUserId() == null) {

                XLog.tag(TAG).e("purchaseSubscription: login userId is null");

                BusinessDataCacheManager.getInstance().refreshUserInfo(null);

                if (callback != null) {
                    callback.onPurchaseFailed(null);
                }
            } else {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        Collections.singletonList(productParamsBuilder.build());

                BillingFlowParams flowBillingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(String.valueOf(LoginManager.getInstance().getUserId()))
                        .build();

                BillingResult result = billingClient.launchBillingFlow(activity, flowBillingFlowParams);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    XLog.tag(TAG).d("purchaseSubscription: launchBillingFlow OK, productId=%s, basePlanId=%s",
                            productDetails.getProductId(), basePlanId == null ? "" : basePlanId);
                } else {
                    XLog.tag(TAG).e("purchaseSubscription: launchBillingFlow failed code=%d, msg=%s",
                            result.getResponseCode(), result.getDebugMessage());
                    if (callback != null) {
                        callback.onPurchaseFailed(result);
                    }
                }
            }
        });
    }

    // 通过subscriptionId直接购买订阅（不指定offerId）
    public void purchaseSubscriptionById(Activity activity, String subscriptionId, String basePlanId) {
        purchaseSubscriptionById(activity, subscriptionId, basePlanId, null);
    }

    // 通过subscriptionId直接购买订阅（支持指定offerId）
    public void purchaseSubscriptionById(Activity activity, String subscriptionId, String basePlanId, String offerId) {
        // Queries the id as a SUBS product and delegates the first result to purchaseSubscription
        // with the same basePlanId and offerId.
        ensureConnected(() -> {
            XLog.tag(TAG).d("purchaseSubscriptionById: subscriptionId=%s, basePlanId=%s, offerId=%s",
                    subscriptionId, basePlanId == null ? "" : basePlanId, offerId != null ? offerId : "");

            List<QueryProductDetailsParams.Product> productList =
                    Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(subscriptionId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (productDetailsResult != null && !productDetailsResult.getProductDetailsList().isEmpty()) {
                        ProductDetails productDetails = productDetailsResult.getProductDetailsList().get(0);
                        XLog.tag(TAG).d("purchaseSubscriptionById: query SUBS ok, name=%s, subscriptionId=%s",
                                productDetails.getName(), subscriptionId);
                        purchaseSubscription(activity, productDetails, basePlanId, offerId);
                    } else {
                        XLog.tag(TAG).e("purchaseSubscriptionById: 订阅详情为空 subscriptionId=%s", subscriptionId);
                        if (callback != null) {
                            callback.onPurchaseFailed(billingResult);
                        }
                    }
                } else {
                    XLog.tag(TAG).e("purchaseSubscriptionById: query SUBS failed code=%d, msg=%s, subscriptionId=%s",
                            billingResult.getResponseCode(), billingResult.getDebugMessage(), subscriptionId);
                    if (callback != null) {
                        callback.onProductDetailsLoadFailed(billingResult);
                    }
                }
            });
        });
    }

    // 获取订阅的offer token（支持指定offerId）
    private String getOfferToken(ProductDetails productDetails, String basePlanId, String offerId) {
        // Returns the first offer whose base plan matches, and when offerId is given the offer id
        // must match too; otherwise it returns "". For example, with two offers on base plan
        // "monthly", offerId "intro" picks the one whose offer id is "intro", while an empty
        // offerId picks whichever is listed first.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            XLog.tag(TAG).w("getOfferToken: no subscription offers in ProductDetails, productId=%s",
                    productDetails != null ? productDetails.getProductId() : "");
            return "";
        }

        // 查找匹配的basePlanId和offerId
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (offer.getBasePlanId().equals(basePlanId)) {
                // 如果指定了offerId，则必须匹配
                if (!TextUtils.isEmpty(offerId)) {
                    if (offerId.equals(offer.getOfferId())) {
                        return offer.getOfferToken();
                    }
                } else {
                    // 如果没有指定offerId，则匹配第一个找到的
                    return offer.getOfferToken();
                }
            }
        }

        // 没找到匹配的，返回空串
        XLog.tag(TAG).w("getOfferToken: no match productId=%s, basePlanId=%s, offerId=%s, offerCount=%d",
                productDetails.getProductId(),
                basePlanId == null ? "" : basePlanId,
                offerId == null ? "" : offerId,
                offers.size());
        return "";
    }

    // 获取一次性商品的offer token
    private String getOneTimePurchaseOfferToken(ProductDetails productDetails, String purchaseOptionId) {
        // No one-time offers gives "", and the caller then sets no offer token. An unmatched
        // purchaseOptionId falls back to the first offer instead of failing.
        List<ProductDetails.OneTimePurchaseOfferDetails> offers = productDetails.getOneTimePurchaseOfferDetailsList();
        if (offers == null || offers.isEmpty()) {
            return "";
        }

        // 如果指定了purchaseOptionId，则查找匹配的offer
        if (!TextUtils.isEmpty(purchaseOptionId)) {
            for (ProductDetails.OneTimePurchaseOfferDetails offer : offers) {
                if (purchaseOptionId.equals(offer.getPurchaseOptionId())) {
                    return offer.getOfferToken();
                }
            }
            // 如果没找到匹配的purchaseOptionId，记录警告并返回第一个可用的
            XLog.tag(TAG).w("未找到匹配的purchaseOptionId: " + purchaseOptionId + ", 使用第一个可用选项");
            return offers.get(0).getOfferToken();
        }

        // 没有指定purchaseOptionId，返回第一个可用的offer token
        return offers.get(0).getOfferToken();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Play delivers each flow outcome here. OK with a list goes to handlePurchases,
        // USER_CANCELED goes to onPurchaseCanceled, and anything else, including OK with a null
        // list, goes to onPurchaseFailed.
        final int responseCode = billingResult.getResponseCode();
        final int purchaseCount = purchases == null ? 0 : purchases.size();
        XLog.tag(TAG).d("onPurchasesUpdated: code=%d, msg=%s, purchaseCount=%d",
                responseCode,
                billingResult.getDebugMessage() == null ? "" : billingResult.getDebugMessage(),
                purchaseCount);

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            XLog.tag(TAG).d("onPurchasesUpdated: user canceled");
            if (callback != null) {
                callback.onPurchaseCanceled();
            }
        } else {
            XLog.tag(TAG).e("onPurchasesUpdated: failed code=%d, msg=%s", responseCode, billingResult.getDebugMessage());
            if (callback != null) {
                callback.onPurchaseFailed(billingResult);
            }
        }
    }

    // 处理购买结果（支持消耗品和非消耗品）
    private void handlePurchases(List<Purchase> purchases) {
        // Only PURCHASED entries are dispatched. PENDING and other states are logged only and are
        // not marked as handled, so a later query processes them once they complete.
        if (purchases == null || purchases.isEmpty()) {
            XLog.tag(TAG).w("handlePurchases: empty list");
            return;
        }
        XLog.tag(TAG).d("handlePurchases: count=%d", purchases.size());
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // 同一 purchaseToken 只处理一次
                String purchaseToken = purchase.getPurchaseToken();
                // Set.add returns false for a token already seen, which skips it. The token is
                // recorded before the user check and before the null-callback check, so it is
                // skipped later even if it was not dispatched. Empty tokens bypass the check.
                if (!TextUtils.isEmpty(purchaseToken) && !handledPurchaseTokens.add(purchaseToken)) {
                    XLog.tag(TAG).d("handlePurchases: skip duplicate purchaseToken=%s", purchaseToken);
                    continue;
                }
                // Here an unacknowledged purchase only logs which path would apply; neither
                // consumePurchase nor acknowledgePurchase is called.
                if (!purchase.isAcknowledged()) {
                    if (isConsumableProduct(purchase)) {
                        // 消耗品
                        XLog.tag(TAG).d("handlePurchases: can consumePurchase, %s", purchase.toString());
                    } else {
                        // 非消耗品
                        XLog.tag(TAG).d("handlePurchases: can acknowledgePurchase, %s", purchase.toString());
                    }
                }

                if (callback != null) {
                    // Only purchases whose account id equals the current user id are reported as
                    // successes.
                    if (checkUserId(purchase)) {
                        XLog.tag(TAG).d("handlePurchases: onPurchaseSuccess products=%s, acknowledged=%s, sessionId=%s",
                                purchase.getProducts(),
                                purchase.isAcknowledged(),
                                resolveSessionId(purchase) == null ? "" : resolveSessionId(purchase));
                        callback.onPurchaseSuccess(purchase);
                    } else {
                        String ObfuscatedAccountId = null;
                        if (purchase.getAccountIdentifiers() != null) {
                            ObfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        }
                        XLog.tag(TAG).e("handlePurchases: userId和当前登录用户不匹配, ObfuscatedAccountId=%s",
                                ObfuscatedAccountId == null ? "" : ObfuscatedAccountId);
                        // With the callback installed by setPaymentResultListener, this becomes
                        // onGooglePaymentResult(false, null, null), which cancels the active
                        // session if one is set. The dispatchSessionFailed below then fails the
                        // purchase's own session only if it is still registered.
                        callback.onPurchaseFailed(null);
                        String purchaseSessionId = resolveSessionId(purchase);
                        if (!TextUtils.isEmpty(purchaseSessionId)) {
                            dispatchSessionFailed(purchaseSessionId, "userId mismatch");
                        }
                    }
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                XLog.tag(TAG).d("handlePurchases: PENDING products=%s", purchase.getProducts());
            } else {
                XLog.tag(TAG).d("handlePurchases: state=%s products=%s", purchase.getPurchaseState(), purchase.getProducts());
            }

        }
    }

    private boolean checkUserId(Purchase purchase) {
        // True only when the purchase carries an account id equal to String.valueOf of the current
        // user id. A missing identifier counts as a mismatch.
        return (purchase != null
                && purchase.getAccountIdentifiers() != null
                && purchase.getAccountIdentifiers().getObfuscatedAccountId() != null
                && purchase.getAccountIdentifiers().getObfuscatedAccountId().equals(String.valueOf(LoginManager.getInstance().getUserId())));
    }

    // 3. 消耗品商品处理（消耗商品）
    public void consumePurchase(Purchase purchase) {
        // Calls the client directly, without ensureConnected. The outcome goes to callback with
        // the token Play returns.
        XLog.tag(TAG).d("consumePurchase: products=%s, tokenLen=%d",
                purchase.getProducts(),
                purchase.getPurchaseToken() == null ? 0 : purchase.getPurchaseToken().length());
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, (consumeResult, purchaseToken) -> {
            if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                XLog.tag(TAG).d("consumePurchase: OK tokenLen=%d", purchaseToken == null ? 0 : purchaseToken.length());
                if (callback != null) {
                    callback.onConsumeSuccess(purchaseToken);
                }
            } else {
                XLog.tag(TAG).e("consumePurchase: failed code=%d, msg=%s",
                        consumeResult.getResponseCode(), consumeResult.getDebugMessage());
                if (callback != null) {
                    callback.onConsumeFailed(consumeResult);
                }
            }
        });
    }

    // 4. 非消耗品商品处理（确认购买）
    public void acknowledgePurchase(Purchase purchase) {
        // An already acknowledged purchase returns without calling the client or notifying
        // callback.
        if (purchase.isAcknowledged()) {
            XLog.tag(TAG).d("acknowledgePurchase: already acknowledged products=%s", purchase.getProducts());
            return;
        }
        XLog.tag(TAG).d("acknowledgePurchase: products=%s, tokenLen=%d",
                purchase.getProducts(),
                purchase.getPurchaseToken() == null ? 0 : purchase.getPurchaseToken().length());
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // AcknowledgePurchaseResponseListener是一个单抽象方法接口，下面代码隐式转换为接口
        billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                XLog.tag(TAG).d("acknowledgePurchase: OK products=%s", purchase.getProducts());
                if (callback != null) {
                    callback.onAcknowledgeSuccess(purchase.getPurchaseToken());
                }
            } else {
                XLog.tag(TAG).e("acknowledgePurchase: failed code=%d, msg=%s, products=%s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage(), purchase.getProducts());
                if (callback != null) {
                    callback.onAcknowledgeFailed(billingResult);
                }
            }
        });
    }

    // 5. 查询购买历史（添加连接检查）
    public void queryPurchaseHistory() {
        // Queries currently owned INAPP purchases through queryPurchasesAsync and passes the raw
        // list to callback without filtering by state.
        ensureConnected(() -> {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            // PurchasesResponseListener是一个函数式接口，下面代码隐式转换为接口
            billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        callback.onQueryPurchasesSuccess(list);
                    }
                } else {
                    XLog.tag(TAG).e("查询购买历史失败: " + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onQueryPurchasesFailed(billingResult);
                    }
                }
            });
        });
    }

    // 6. 查询订阅历史（添加连接检查）
    public void querySubscriptionHistory() {
        // Same as queryPurchaseHistory, but for SUBS purchases.
        ensureConnected(() -> {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        callback.onQueryPurchasesSuccess(list);
                    }
                } else {
                    XLog.tag(TAG).e("查询订阅历史失败: " + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onQueryPurchasesFailed(billingResult);
                    }
                }
            });
        });
    }

    // 7. 查询最新的订阅购买记录
    public void queryLatestSubscriptionPurchase(DataCallback<Purchase> callback) {
        // The DataCallback parameter shadows the callback field; it must be non-null and receives
        // exactly one result. The PURCHASED entry with the greatest purchaseTime wins, and on
        // equal times the first one seen is kept. No such entry gives -1; a query failure passes
        // Play's response code through.
        ensureConnected(() -> {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase latestPurchase = null;
                    if (list != null) {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (latestPurchase == null || purchase.getPurchaseTime() > latestPurchase.getPurchaseTime()) {
                                    latestPurchase = purchase;
                                }
                            }
                        }
                    }
                    if (latestPurchase != null) {
                        XLog.tag(TAG).d("queryLatestSubscriptionPurchase: found latest=%s, time=%d",
                                latestPurchase.getProducts(),
                                latestPurchase.getPurchaseTime());
                        callback.onSuccess(latestPurchase);
                    } else {
                        XLog.tag(TAG).d("queryLatestSubscriptionPurchase: no valid purchased subscriptions");
                        callback.onError(-1, "No valid purchased subscriptions found");
                    }
                } else {
                    XLog.tag(TAG).e("queryLatestSubscriptionPurchase failed: " + billingResult.getDebugMessage());
                    callback.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            });
        });
    }


    /**
     * 打开Google Play订阅管理页面（静态方法版本）
     * 用户可以在此页面管理、取消或修改订阅
     *
     * @param context         上下文，用于启动Intent和获取包名
     * @param subscriptionSku 订阅的SKU，如果为null或空则打开订阅列表页面
     */
    public static void openSubscriptionManagement(Context context, @Nullable String subscriptionSku) {
        // Opens the Play subscriptions page for this package, for one SKU when it is given. Any
        // exception, such as no activity able to handle the view intent, is logged and swallowed.
        try {
            String url;
            Intent intent;

            if (!TextUtils.isEmpty(subscriptionSku)) {
                // 打开特定订阅的管理页面
                url = "https://play.google.com/store/account/subscriptions?sku=" + subscriptionSku + "&package=" + context.getPackageName();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                // 打开订阅列表页面
                url = "https://play.google.com/store/account/subscriptions?package=" + context.getPackageName();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            // 如果Context不是Activity，需要添加FLAG_ACTIVITY_NEW_TASK
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            XLog.tag(TAG).e("打开订阅管理页面失败", e);
        }
    }


    private void fetchCountryCode() {
        // Does nothing unless the client is ready. Both onBillingSetupFinished and
        // getCountryCode(callback) call it after the client connects.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        billingClient.getBillingConfigAsync(params, (billingResult, billingConfig) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                countryCode = billingConfig.getCountryCode();
                XLog.tag(TAG).d("Google Play countryCode: " + countryCode);
            } else {
                XLog.tag(TAG).e("获取 countryCode 失败: " + billingResult.getDebugMessage());
            }
            // Waiters are drained under the same lock that getCountryCode uses to add them. Each
            // waiter gets the code, including one cached from an earlier fetch, or else an error
            // carrying this result's code and message.
            synchronized (pendingCountryCodeCallbacks) {
                for (DataCallback<String> cb : pendingCountryCodeCallbacks) {
                    if (countryCode != null) {
                        cb.onSuccess(countryCode);
                    } else {
                        cb.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
                pendingCountryCodeCallbacks.clear();
            }
        });
    }

    public String getCountryCode() {
        // Returns the cached value immediately, null if no fetch has succeeded yet.
        return countryCode;
    }

    public void getCountryCode(DataCallback<String> callback) {
        // The unlocked check is a fast path. The second check under the lock covers a fetch that
        // finished and drained the list between the two checks, which would otherwise leave this
        // callback waiting for a fetch that has already run.
        if (countryCode != null) {
            callback.onSuccess(countryCode);
            return;
        }
        synchronized (pendingCountryCodeCallbacks) {
            if (countryCode != null) {
                callback.onSuccess(countryCode);
                return;
            }
            pendingCountryCodeCallbacks.add(callback);
        }
        // A fetch is started only if the code is still unknown once the client connects. A
        // connection that succeeds also triggers its own fetch in onBillingSetupFinished.
        ensureConnected(() -> {
            if (countryCode == null) {
                fetchCountryCode();
            }
        });
    }

    // 检查是否已连接（供外部调用）
    public boolean isReady() {
        // Reports the client's own readiness, independent of the isConnected flag.
        return billingClient != null && billingClient.isReady();
    }

    // 优化的销毁方法，确保资源正确清理
    public void destroy() {
        // The manual-disconnect flag is set, and the client ended and set to null, only if the
        // client is ready at that moment.
        if (billingClient != null && billingClient.isReady()) {
            isManualDisconnect = true; // 标记为手动断开，避免触发重连
            billingClient.endConnection();
            billingClient = null;
        }

        // 清理Handler，避免内存泄漏
        if (reconnectHandler != null) {
            reconnectHandler.removeCallbacksAndMessages(null);
        }

        // 清理资源
        purchaseSessions.clear();
        activeBillingSessionId = null;
        handledPurchaseTokens.clear();
        callback = null;
        isConnected = false;
        isConnecting = false;
        retryCount.set(0);
    }

    // 当前所有商品都按消耗品处理
    private boolean isConsumableProduct(Purchase purchase) {
        return true;
    }

    /**
     * Holds the session's callback weakly so that a caller that goes away is not kept reachable by
     * the singleton. Once the callback is collected, the dispatch methods do nothing and
     * purgeCollectedPurchaseSessions drops the entry.
     */
    private static final class GooglePurchaseSession {
        private final String productId;
        private final WeakReference<GooglePurchaseSessionCallback> callbackRef;

        private GooglePurchaseSession(String productId, GooglePurchaseSessionCallback callback) {
            this.productId = productId;
            this.callbackRef = new WeakReference<>(callback);
        }

        private boolean isCallbackCollected() {
            return callbackRef.get() == null;
        }

        private void dispatchSuccess(GooglePayPurchaseVO vo) {
            GooglePurchaseSessionCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onPurchaseSuccess(vo);
            }
        }

        private void dispatchFailed(String errorMessage) {
            GooglePurchaseSessionCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onPurchaseFailed(errorMessage);
            }
        }

        private void dispatchCanceled() {
            GooglePurchaseSessionCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onPurchaseCanceled();
            }
        }
    }
}
