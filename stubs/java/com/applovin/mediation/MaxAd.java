package com.applovin.mediation;

/** Stand-in for AppLovin's SDK: an ad loaded for one ad unit. */
public final class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
