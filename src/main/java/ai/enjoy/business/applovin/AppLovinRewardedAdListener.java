/*
 * Reacts to AppLovin MAX rewarded-ad events for AppLovinADManager. Failed loads are retried after
 * a delay, and display, hide and display failure update the manager's showing flag and fire its
 * rewarded callbacks. After a hide or a display failure the next ad is requested at once.
 */
package ai.enjoy.business.applovin;

import ai.enjoy.utils.ThreadUtil;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.elvishew.xlog.XLog;

/**
 * MaxRewardedAdListener 实现：加载失败时延迟重试，展示结束后预加载并通知 manager。
 */
final class AppLovinRewardedAdListener implements MaxRewardedAdListener {
    private static final String TAG = "AppLovinRewardedAdListener";

    private final AppLovinADManager manager;
    /**
     * Counts load failures in a row; the next retry delay comes from
     * AppLovinAdSupport.retryDelayMs of this count, and onAdLoaded resets it, so three straight
     * failures ask for the delay of 3.0.
     */
    private double retryAttempt;

    AppLovinRewardedAdListener(AppLovinADManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        XLog.tag(TAG).w("onAdLoadFailed: adUnitId=%s, error=%s", adUnitId, error);
        retryAttempt++;
        long delayMillis = AppLovinAdSupport.retryDelayMs(retryAttempt);
        ThreadUtil.postDelayed(() -> manager.loadRewardedAd(), delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        XLog.tag(TAG).d("onAdDisplayed");
        manager.setShowingAd(true);
        AppLovinAdSupport.onAdDisplayedCommon();
        manager.notifyRewardedAdDisplayed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        XLog.tag(TAG).d("onAdClicked");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Clears the showing flag and requests the next ad before notifying and clearing the
        // stored dismiss callback.
        XLog.tag(TAG).d("onAdHidden");
        manager.setShowingAd(false);
        manager.loadRewardedAd();
        AppLovinAdSupport.onAdHiddenCommon();
        manager.notifyAndClearRewardedDismissCallback();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        XLog.tag(TAG).w("onAdDisplayFailed: %s", error);
        manager.setShowingAd(false);
        manager.loadRewardedAd();
        AppLovinAdSupport.onAdDisplayFailedCommon();
        manager.notifyAndClearRewardedDisplayFailedCallback();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The reward is only logged; nothing in this listener passes it on.
        XLog.tag(TAG).d("onUserRewarded: amount=%s, label=%s", reward.getAmount(), reward.getLabel());
    }
}
