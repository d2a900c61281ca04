package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the attribution SDK (Adjust), not the service: it keeps the configuration, the
 * global callback parameters and the tracked events and subscriptions in memory (no attribution
 * server is reachable here, so nothing is sent and no tracking callback fires). The attribution
 * starts unknown (null); a processed deep link that carries a tracker (the adj_t parameter, with
 * adj_campaign / adj_adgroup / adj_creative / adj_label) credits the install to that tracker and
 * tells the attribution-changed listener, as the attribution server would after such a click.
 * Callbacks run on the main thread.
 */
public final class Adjust {
    private static final String TAG = "AdjustStub";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    static final Map<String, String> globalCallbackParameters = new LinkedHashMap<>();
    static final List<Object> tracked = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "initSdk environment=" + adjustConfig.environment);
    }

    public static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
        // No advertising-id provider here.
        MAIN.post(() -> listener.onGoogleAdIdRead(null));
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        tracked.add(event);
    }

    public static synchronized void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        tracked.add(subscription);
    }

    public static synchronized void addGlobalCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
    }

    public static synchronized void removeGlobalCallbackParameter(String key) {
        globalCallbackParameters.remove(key);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        AdjustAttribution current;
        synchronized (Adjust.class) {
            current = attribution;
        }
        MAIN.post(() -> listener.onAttributionRead(current));
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Uri url = deeplink.url;
        String tracker = url == null ? null : url.getQueryParameter("adj_t");
        if (tracker == null || tracker.isEmpty()) {
            return;
        }
        AdjustAttribution next = new AdjustAttribution();
        next.trackerToken = tracker;
        next.trackerName = url.getQueryParameter("adj_label");
        next.network = url.getHost();
        next.campaign = url.getQueryParameter("adj_campaign");
        next.adgroup = url.getQueryParameter("adj_adgroup");
        next.creative = url.getQueryParameter("adj_creative");
        OnAttributionChangedListener listener;
        synchronized (Adjust.class) {
            attribution = next;
            listener = config == null ? null : config.attributionChanged;
        }
        if (listener != null) {
            MAIN.post(() -> listener.onAttributionChanged(next));
        }
    }
}
