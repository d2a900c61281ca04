package com.applovin.mediation;

/** Stand-in for AppLovin's SDK: a rewarded ad's listener, also told when the user earned the reward. */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
