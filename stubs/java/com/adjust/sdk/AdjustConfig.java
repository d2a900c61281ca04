/*
 * Only stores its settings: the Adjust stub reads just the environment and the attribution-changed
 * listener, so log level, cost data, device id and the tracking listeners have no effect.
 */
package com.adjust.sdk;

import android.content.Context;

/** Stand-in for the attribution SDK's (Adjust) start-up configuration. */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel;
    boolean costDataInAttribution;
    String externalDeviceId;
    OnSessionTrackingSucceededListener sessionSucceeded;
    OnSessionTrackingFailedListener sessionFailed;
    OnEventTrackingSucceededListener eventSucceeded;
    OnEventTrackingFailedListener eventFailed;
    OnAttributionChangedListener attributionChanged;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void enableCostDataInAttribution() {
        costDataInAttribution = true;
    }

    public void setExternalDeviceId(String externalDeviceId) {
        this.externalDeviceId = externalDeviceId;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) {
        sessionSucceeded = l;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) {
        sessionFailed = l;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) {
        eventSucceeded = l;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) {
        eventFailed = l;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener l) {
        attributionChanged = l;
    }
}
