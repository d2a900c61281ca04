package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's SDK: what the SDK is initialised with. The stand-in asks no network, so
 * the key and the mediation provider are taken and nothing reads them.
 */
public final class AppLovinSdkInitializationConfiguration {
    private AppLovinSdkInitializationConfiguration() {
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
