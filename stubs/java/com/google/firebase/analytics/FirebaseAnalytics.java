package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for the analytics SDK (Firebase Analytics), not the service: events are written to the
 * log only, as there is no analytics service here. The app instance id is made on the device, as
 * the SDK does: a random id kept in preferences until resetAnalyticsData.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalyticsStub";
    private static final String PREFS = "firebase_analytics_stub";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";
    private static FirebaseAnalytics instance;

    private final SharedPreferences prefs;
    private String userId;

    public static final class Event {
        public static final String PURCHASE = "purchase";

        private Event() {
        }
    }

    public static final class Param {
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEMS = "items";

        private Param() {
        }
    }

    private FirebaseAnalytics(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized Task<String> getAppInstanceId() {
        String id = prefs.getString(KEY_APP_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_APP_INSTANCE_ID, id).apply();
        }
        // Unlike the SDK, whose task completes later off the caller's thread, this task is already
        // complete on return.
        return Tasks.forResult(id);
    }

    public synchronized void resetAnalyticsData() {
        prefs.edit().remove(KEY_APP_INSTANCE_ID).apply();
    }

    /**
     * Logs any name and bundle as given, without the SDK's checks on event and parameter names.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " user=" + userId + " " + params);
    }
}
