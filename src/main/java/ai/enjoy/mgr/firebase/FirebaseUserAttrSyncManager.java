/*
 * Sends the current Firebase app instance id to the server as an attribute of the logged-in user,
 * while avoiding repeated work. A call passes login and identity checks, then a persisted per-user
 * cache that skips an id already sent within the last day. Next, an in-memory set of running
 * request keys drops duplicates while a request is in flight. Only a response whose data is true
 * records the id and the time, and every response or network failure releases the running key.
 */
package ai.enjoy.mgr.firebase;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.net.api.user.UserUpdateAttrReqVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonSPUtil;

import android.content.Context;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseUserAttrSyncManager {

    private static final String TAG = "FirebaseUserAttrSyncManager";
    private static final String KEY_LAST_FIREBASE_APP_ID_PREFIX = "firebase_user_attr_last_app_id_";
    private static final String KEY_LAST_SYNC_TIME_PREFIX = "firebase_user_attr_last_sync_time_";
    private static final long CACHE_VALID_DURATION_MS = TimeUnit.DAYS.toMillis(1);

    private final Object lock = new Object();
    private final Set<String> runningRequestKeys = new HashSet<>();

    /**
     * The singleton is created on the first getInstance call, when this holder class is loaded.
     */
    private static class Holder {
        private static final FirebaseUserAttrSyncManager INSTANCE = new FirebaseUserAttrSyncManager();
    }

    private FirebaseUserAttrSyncManager() {
    }

    public static FirebaseUserAttrSyncManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Resolves the id through FirebaseAnalyticsManager, then syncs it. When this starts a fresh
     * fetch, the fetch itself also calls syncFirebaseAppId. The cache and running-key checks stop
     * the second call from sending a duplicate while the first is in flight or after it succeeded.
     */
    public void syncCachedFirebaseAppId() {
        FirebaseAnalyticsManager.getAppInstanceId(new FirebaseAnalyticsManager.AppInstanceIdCallback() {
            @Override
            public void onSuccess(String newAppInstanceId) {
                syncFirebaseAppId(newAppInstanceId);
            }

            @Override
            public void onFailure(Exception exception) {
                XLog.tag(TAG).w("skip updateAttr, getAppInstanceId failed: %s",
                        exception == null ? "unknown" : exception.getMessage());
            }
        });
    }

    public void syncFirebaseAppId(String newFirebaseAppId) {
        // Null or empty ids are dropped here, which also keeps the equals call in
        // shouldSkipByCache off a null receiver.
        if (TextUtils.isEmpty(newFirebaseAppId)) {
            return;
        }

        Context context = EnjoyApplication.getAppInstance().getApplicationContext();
        LoginManager loginManager = LoginManager.getInstance(context);
        if (!loginManager.isLoggedIn()) {
            XLog.tag(TAG).d("skip updateAttr, user is not logged in");
            return;
        }

        // Cache entries are keyed per user, so after an account switch the new user gets a fresh
        // send even if the id is unchanged.
        String identity = cacheIdentity(loginManager);
        if (TextUtils.isEmpty(identity)) {
            XLog.tag(TAG).w("skip updateAttr, cache identity is empty");
            return;
        }

        if (shouldSkipByCache(context, identity, newFirebaseAppId)) {
            XLog.tag(TAG).d("skip updateAttr, firebaseAppId unchanged within cache window");
            return;
        }

        // Combining user and id means a new id for the same user is not blocked by a request still
        // running for the old one.
        String requestKey = identity + ":" + newFirebaseAppId;
        if (!markRequestRunning(requestKey)) {
            XLog.tag(TAG).d("skip updateAttr, same firebaseAppId request is running");
            return;
        }

        UserApiService userApiService = RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class);
        // The callback runs asynchronously, and every path must clear the running key; otherwise
        // this id could not be resent for the rest of the process.
        userApiService.updateAttr(new UserUpdateAttrReqVO(newFirebaseAppId)).enqueue(new Callback<BaseResponse<Boolean>>() {
            @Override
            public void onResponse(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response) {
                try {
                    BaseResponse<Boolean> body = response.body();
                    // Only success with data exactly true counts; a false or missing value saves
                    // no cache, so a later call tries again.
                    if (body != null && body.isSuccess() && Boolean.TRUE.equals(body.getData())) {
                        saveCache(context, identity, newFirebaseAppId);
                        XLog.tag(TAG).d("updateAttr firebaseAppId success");
                        return;
                    }
                    XLog.tag(TAG).w("updateAttr firebaseAppId failed, code=%d, message=%s, data=%s",
                            body == null ? -1 : body.getCode(),
                            body == null ? "response body is null" : body.getMessage(),
                            body == null ? "null" : body.getData());
                } finally {
                    // Runs in finally, so even an exception while reading the body frees the key.
                    clearRequestRunning(requestKey);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Boolean>> call, Throwable t) {
                try {
                    XLog.tag(TAG).e("updateAttr firebaseAppId network failed: %s", t.getMessage());
                } finally {
                    clearRequestRunning(requestKey);
                }
            }
        });
    }

    /**
     * Skips only when the cached id matches and the last successful send is under 24 hours old.
     * Example: after a send at T, the same id is skipped at T+23h and sent again at T+25h. A
     * stored time of 0, or one later than now as after a clock change, counts as expired.
     */
    private boolean shouldSkipByCache(Context context, String identity, String newFirebaseAppId) {
        String cachedAppId = CommonSPUtil.getString(context, KEY_LAST_FIREBASE_APP_ID_PREFIX + identity, null);
        long lastSyncTime = CommonSPUtil.getLong(context, KEY_LAST_SYNC_TIME_PREFIX + identity, 0L);
        long now = System.currentTimeMillis();

        boolean sameAppId = newFirebaseAppId.equals(cachedAppId);
        boolean cacheValid = lastSyncTime > 0L
                && now >= lastSyncTime
                && now - lastSyncTime < CACHE_VALID_DURATION_MS;

        return sameAppId && cacheValid;
    }

    private void saveCache(Context context, String identity, String newFirebaseAppId) {
        CommonSPUtil.put(context, KEY_LAST_FIREBASE_APP_ID_PREFIX + identity, newFirebaseAppId);
        CommonSPUtil.put(context, KEY_LAST_SYNC_TIME_PREFIX + identity, System.currentTimeMillis());
    }

    /**
     * Checks for the key and adds it under one lock, so of two concurrent calls with the same key
     * only one gets true.
     */
    private boolean markRequestRunning(String requestKey) {
        synchronized (lock) {
            if (runningRequestKeys.contains(requestKey)) {
                return false;
            }
            runningRequestKeys.add(requestKey);
            return true;
        }
    }

    private void clearRequestRunning(String requestKey) {
        synchronized (lock) {
            runningRequestKeys.remove(requestKey);
        }
    }

    /**
     * Returns null when no user id is available, which makes syncFirebaseAppId skip the request.
     */
    private String cacheIdentity(LoginManager loginManager) {
        Long userId = loginManager.getUserId();
        return userId == null ? null : "user_" + userId;
    }
}
