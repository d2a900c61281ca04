/*
 * Wraps a lazily created FirebaseAnalytics instance and fetches its app instance id, caching the
 * id in a static reference shared by all callers. While a single fetch runs, getAppInstanceId
 * queues callbacks. The fetch retries failed or empty results with growing delays on the main
 * looper. On success it stores the id, hands it to FirebaseUserAttrSyncManager and drains the
 * queue; after the last retry fails it drains the queue with the failure. Queued callbacks run on
 * the main thread, and the class also logs purchase and one-time device events and clears
 * analytics data on account deletion.
 */
package ai.enjoy.mgr.firebase;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.utils.CommonSPUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.elvishew.xlog.XLog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class FirebaseAnalyticsManager {
    private static final String TAG = "FirebaseAnalyticsManager";
    private static final long APP_INSTANCE_ID_INITIAL_RETRY_DELAY_MS = 1_000L;
    private static final long APP_INSTANCE_ID_MAX_RETRY_DELAY_MS = 10_000L;
    /**
     * Number of retries after the first request, so a fetch chain makes at most six requests
     * before reporting failure.
     */
    private static final int APP_INSTANCE_ID_MAX_RETRY = 5;
    private static final String KEY_DEVICE_INFO_EVENT_REPORTED = "firebase_device_info_event_reported";

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Object appInstanceIdLock = new Object();
    /**
     * Set only when a fetch succeeds and never reset here, so once non-null the id is served
     * without further requests.
     */
    private static final AtomicReference<String> appInstanceId = new AtomicReference<>(null);
    /**
     * Callbacks waiting for the running fetch, guarded by appInstanceIdLock and emptied by
     * drainCallbacks on success or final failure.
     */
    private static final List<AppInstanceIdCallback> appInstanceIdCallbacks = new ArrayList<>();
    /**
     * True for the whole fetch chain, scheduled retries included; read and written only under
     * appInstanceIdLock so a single chain runs at a time.
     */
    private static boolean appInstanceIdFetchRunning;

    /**
     * Starts the id fetch early so later callers can find the id already cached.
     */
    public static void init() {
        firebaseAnalytics();
        fetchAppInstanceId();
    }

    /**
     * Returns null until a fetch has succeeded, and does not start one.
     */
    public static String getCachedAppInstanceId() {
        return appInstanceId.get();
    }

    /**
     * A cached id is delivered at once, still through the main looper. Otherwise the callback is
     * queued before the fetch starts, so the result of a running or new chain reaches it. A null
     * callback only triggers the fetch.
     */
    public static void getAppInstanceId(AppInstanceIdCallback callback) {
        String cachedAppInstanceId = appInstanceId.get();
        if (cachedAppInstanceId != null) {
            notifySuccess(callback, cachedAppInstanceId);
            return;
        }
        if (callback != null) {
            synchronized (appInstanceIdLock) {
                appInstanceIdCallbacks.add(callback);
            }
        }
        fetchAppInstanceId();
    }

    public static FirebaseAnalytics firebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            synchronized (FirebaseAnalyticsManager.class) {
                if (mFirebaseAnalytics == null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(EnjoyApplication.getAppInstance());
                }
            }
        }
        return mFirebaseAnalytics;
    }

    public static void bindUserId(Long userId) {
        mFirebaseAnalytics.setUserId(String.valueOf(userId));
    }

    /**
     * Returns early when the id is cached or a chain is running, so concurrent callers share one
     * chain whose result goes to every queued callback.
     */
    private static void fetchAppInstanceId() {
        if (appInstanceId.get() != null) {
            return;
        }
        synchronized (appInstanceIdLock) {
            if (appInstanceIdFetchRunning) {
                return;
            }
            appInstanceIdFetchRunning = true;
        }
        requestAppInstanceId(0);
    }

    private static void requestAppInstanceId(int retryCount) {
        firebaseAnalytics().getAppInstanceId().addOnCompleteListener(task -> onGetAppInstanceId(task, retryCount));
    }

    /**
     * A null or empty result counts as a failure just like an exception. On success the id is
     * stored before the running flag is cleared, so a caller arriving in between sees the cache
     * instead of starting a second chain.
     */
    private static void onGetAppInstanceId(Task<String> task, int retryCount) {
        if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()) {
            String successInstanceId = task.getResult();
            appInstanceId.set(successInstanceId);
            synchronized (appInstanceIdLock) {
                appInstanceIdFetchRunning = false;
            }
            // Sends the new id to the server for the logged-in user before the waiting callbacks
            // are notified.
            FirebaseUserAttrSyncManager.getInstance().syncFirebaseAppId(successInstanceId);
            notifyAllSuccess(successInstanceId);
            return;
        }
        Exception exception = task.getException();
        // retryCount is the number of retries already made: attempts at counts 0 to 4 schedule
        // another try, and the attempt at count 5 ends in failure.
        if (retryCount < APP_INSTANCE_ID_MAX_RETRY) {
            long delayMs = getRetryDelay(retryCount);
            XLog.tag(TAG).w("getAppInstanceId failed, retry %d/%d after %dms: %s",
                    retryCount + 1, APP_INSTANCE_ID_MAX_RETRY, delayMs,
                    exception == null ? "empty result" : exception.getMessage());
            int nextRetryCount = retryCount + 1;
            // The next attempt is scheduled on the main looper, and the running flag stays set
            // meanwhile, so new callers only queue.
            mainHandler.postDelayed(() -> requestAppInstanceId(nextRetryCount), delayMs);
            return;
        }
        synchronized (appInstanceIdLock) {
            appInstanceIdFetchRunning = false;
        }
        // A task that failed without an exception, or returned an empty result, gets an
        // IllegalStateException so onFailure receives a non-null exception.
        Exception finalException = exception == null
                ? new IllegalStateException("Firebase app instance id is empty")
                : exception;
        XLog.tag(TAG).e("getAppInstanceId failed after %d retries: %s", APP_INSTANCE_ID_MAX_RETRY, finalException.getMessage());
        notifyAllFailure(finalException);
    }

    /**
     * Exponential backoff with a cap: retryCount 0 gives 1000 ms, 1 gives 2000, 3 gives 8000, and
     * 4 gives min(16000, 10000) = 10000 ms.
     */
    private static long getRetryDelay(int retryCount) {
        return Math.min(APP_INSTANCE_ID_INITIAL_RETRY_DELAY_MS * (1L << retryCount), APP_INSTANCE_ID_MAX_RETRY_DELAY_MS);
    }

    private static void notifyAllSuccess(String successInstanceId) {
        List<AppInstanceIdCallback> callbacks = drainCallbacks();
        for (AppInstanceIdCallback callback : callbacks) {
            notifySuccess(callback, successInstanceId);
        }
    }

    private static void notifyAllFailure(Exception exception) {
        List<AppInstanceIdCallback> callbacks = drainCallbacks();
        for (AppInstanceIdCallback callback : callbacks) {
            notifyFailure(callback, exception);
        }
    }

    /**
     * Copies and clears the queue under the lock, so each queued callback is notified once and is
     * invoked outside the lock.
     */
    private static List<AppInstanceIdCallback> drainCallbacks() {
        synchronized (appInstanceIdLock) {
            List<AppInstanceIdCallback> callbacks = new ArrayList<>(appInstanceIdCallbacks);
            appInstanceIdCallbacks.clear();
            return callbacks;
        }
    }

    /**
     * Each callback runs in its own main-looper task with exceptions logged, so one failing
     * callback does not stop the others.
     */
    private static void notifySuccess(AppInstanceIdCallback callback, String successInstanceId) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            try {
                callback.onSuccess(successInstanceId);
            } catch (Exception ex) {
                XLog.tag(TAG).e("app instance id success callback failed: %s", ex.getMessage());
            }
        });
    }

    private static void notifyFailure(AppInstanceIdCallback callback, Exception exception) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            try {
                callback.onFailure(exception);
            } catch (Exception ex) {
                XLog.tag(TAG).e("app instance id failure callback failed: %s", ex.getMessage());
            }
        });
    }

    /**
     * Clears locally collected analytics data and detaches the user id from later events.
     */
    public static void onDeleteAccount() {
        firebaseAnalytics().resetAnalyticsData();
        // 清除id用户关联
        firebaseAnalytics().setUserId(null);
    }

    /**
     * Logs a standard purchase event with transaction id, currency and value at the top level, and
     * a one-element ITEMS array built from itemId and itemName.
     */
    public static void purchaseEvent(double value, String currency, String id, String itemId, String itemName) {
        Bundle transactionBundle = new Bundle();
        transactionBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, id);        //订单id
        transactionBundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);    //货币,ISO 4217
        transactionBundle.putDouble(FirebaseAnalytics.Param.VALUE, value);

        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);    //商品 id
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);  //商品名称

        transactionBundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{item});//商品详情

        firebaseAnalytics().logEvent(FirebaseAnalytics.Event.PURCHASE, transactionBundle);
    }

    /**
     * Logs a parameterless device_info event once per stored flag. The flag is written only after
     * logging, and nothing happens while the application instance is unavailable.
     */
    public static void deviceInfoOnceEvent() {
        EnjoyApplication app = EnjoyApplication.getAppInstance();
        if (app == null) {
            return;
        }
        if (CommonSPUtil.getBoolean(app, KEY_DEVICE_INFO_EVENT_REPORTED, false)) {
            return;
        }
        firebaseAnalytics().logEvent("device_info", null);
        CommonSPUtil.put(app, KEY_DEVICE_INFO_EVENT_REPORTED, true);
    }

    /**
     * Result of getAppInstanceId, delivered on the main thread.
     */
    public interface AppInstanceIdCallback {
        void onSuccess(String appInstanceId);

        void onFailure(Exception exception);
    }
}
