package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's SDK privacy settings: the flags are taken and nothing here reads them. */
public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
