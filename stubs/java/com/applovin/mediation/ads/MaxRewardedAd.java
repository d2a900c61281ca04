package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin's SDK: a rewarded ad, one object per ad unit (see FullscreenAd). Closing
 * it rewards the user with the ad unit's reward; none is set up here, so it has no label and no
 * amount, and what the app grants is its own backend's business.
 */
public final class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onClosed(MaxAd ad) {
        if (listener != null) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward("", 0));
        }
    }
}
