package com.applovin.sdk;

/** Stand-in for AppLovin's SDK: the configuration an initialised SDK reports. */
public class AppLovinSdkConfiguration {
}
