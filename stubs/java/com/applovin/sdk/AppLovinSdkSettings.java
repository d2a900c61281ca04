package com.applovin.sdk;

/** Stand-in for AppLovin's SDK settings: the settings are taken and nothing here reads them. */
public final class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setUserIdentifier(String userIdentifier) {
    }
}
