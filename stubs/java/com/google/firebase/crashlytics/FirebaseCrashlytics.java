package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the crash-report SDK (Firebase Crashlytics), not the service: keys and the user id
 * are kept in memory and each log line and recorded exception is written to the log, as there is
 * no crash-report service here.
 */
public final class FirebaseCrashlytics {
    private static final String TAG = "CrashlyticsStub";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new ConcurrentHashMap<>();
    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, boolean value) {
        setCustomKey(key, Boolean.toString(value));
    }

    public void setCustomKey(String key, double value) {
        setCustomKey(key, Double.toString(value));
    }

    public void setCustomKey(String key, float value) {
        setCustomKey(key, Float.toString(value));
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }

    public void setCustomKey(String key, long value) {
        setCustomKey(key, Long.toString(value));
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable, CustomKeysAndValues keysAndValues) {
        Log.w(TAG, "non-fatal for user " + userId + " " + customKeys + " " + keysAndValues.keysAndValues, throwable);
    }
}
