/*
 * Receives MAX events for the interstitial ad and turns them into manager state, shared music and
 * progress-view handling, and notifications to the stored callback. A load failure schedules
 * manager.loadInterstitialAd after a growing delay, and a successful load resets that backoff.
 */
package ai.enjoy.business.applovin;

import ai.enjoy.utils.ThreadUtil;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.elvishew.xlog.XLog;

final class AppLovinInterstitialAdListener implements MaxAdListener {

    private static final String TAG = "AppLovinInterstitialAdListener";

    private final AppLovinADManager manager;
    /**
     * Counts consecutive load failures; it goes back to 0 on a load, so the next failure again
     * waits 2000 ms.
     */
    private double retryAttempt;

    AppLovinInterstitialAdListener(AppLovinADManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        XLog.tag(TAG).w("onAdLoadFailed: adUnitId=%s, error=%s", adUnitId, error);
        // Incremented before the delay is computed, so the first failure waits 2000 ms rather than
        // 1000.
        retryAttempt++;
        long delayMillis = AppLovinAdSupport.retryDelayMs(retryAttempt);
        ThreadUtil.postDelayed(manager::loadInterstitialAd, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        XLog.tag(TAG).d("onAdDisplayed");
        // The showing flag is set before the shared handling and the callback, so the flag is
        // already true when the displayed notification is posted.
        manager.setShowingAd(true);
        AppLovinAdSupport.onAdDisplayedCommon();
        manager.notifyInterstitialAdDisplayed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        XLog.tag(TAG).d("onAdClicked");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        XLog.tag(TAG).d("onAdHidden");
        manager.setShowingAd(false);
        // Starts loading the next interstitial at once so one can be ready for the next show; the
        // stored callback is notified last.
        manager.loadInterstitialAd();
        AppLovinAdSupport.onAdHiddenCommon();
        manager.notifyAndClearInterstitialDismissCallback();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        XLog.tag(TAG).w("onAdDisplayFailed: %s", error);
        manager.setShowingAd(false);
        // A failed display also reloads, and the display-failed notification drops the callback,
        // so no dismiss call reaches it afterwards.
        manager.loadInterstitialAd();
        AppLovinAdSupport.onAdDisplayFailedCommon();
        manager.notifyAndClearInterstitialDisplayFailedCallback();
    }
}
