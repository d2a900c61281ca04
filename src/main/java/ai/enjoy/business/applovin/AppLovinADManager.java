/*
 * Runs the app's AppLovin MAX ad flow as one shared instance. startGoogleUMP gathers Google UMP
 * consent and then calls initMaxSDK, and the SDK-ready callback in initMaxSDK creates one
 * interstitial ad and one rewarded ad and starts loading them. Callers check readiness, then call
 * showInterstitialAd or showRewardedAd, which store a per-ad AppLovinAdDismissCallback before
 * showing. The listener objects report ad events back through setShowingAd and the package-private
 * notify and clear methods, which post the stored callback's methods to the main thread. Ads exist
 * only after initMaxSDK has stored the application context, so create, load and show calls do
 * nothing before that.
 */
package ai.enjoy.business.applovin;

import ai.enjoy.business.login.LoginManager;
import ai.enjoy.utils.EnjoyBuildConfig;
import ai.enjoy.utils.ThreadUtil;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.elvishew.xlog.XLog;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * 广告管理器，负责加载与展示插屏广告和激励广告，并通过接口回调展示与关闭，广告关闭后自动加载下一个广告
 */
public class AppLovinADManager {

    private static final String TAG = "AppLovinADManager";


    // 插屏广告单元ID（开发环境）
    private static final String INTERSTITIAL_ADS_UNIT_ID_DEV = "YOUR_INTERSTITIAL_AD_UNIT_ID_DEV";

    // 插屏广告单元ID（生产环境）
    private static final String INTERSTITIAL_ADS_UNIT_ID_PROD = "YOUR_INTERSTITIAL_AD_UNIT_ID_PROD";

    // 激励广告单元ID（开发环境）
    private static final String REWARDED_ADS_UNIT_ID_DEV = "YOUR_REWARDED_AD_UNIT_ID_DEV";
    // 激励广告单元ID（生产环境）
    private static final String REWARDED_ADS_UNIT_ID_PROD = "YOUR_REWARDED_AD_UNIT_ID_PROD";

    /**
     * Picks the development unit id when EnjoyBuildConfig.isDebug() is true, otherwise the
     * production one; it is evaluated on every call, so createInterstitialAd takes the id current
     * at creation time.
     */
    private static String getInterstitialAdUnitId() {
        return EnjoyBuildConfig.isDebug() ? INTERSTITIAL_ADS_UNIT_ID_DEV : INTERSTITIAL_ADS_UNIT_ID_PROD;
    }

    /**
     * Same debug or production choice as the interstitial id, read once per createRewardedAd call.
     */
    private static String getRewardedAdUnitId() {
        return EnjoyBuildConfig.isDebug() ? REWARDED_ADS_UNIT_ID_DEV : REWARDED_ADS_UNIT_ID_PROD;
    }


    /**
     * Used only in initMaxSDK, where it goes with the application context into the initialization
     * configuration builder.
     */
    private static final String APPLOVIN_SDK_KEY = "YOUR_APPLOVIN_SDK_KEY"; // AppLovin SDK Key

    /**
     * Set to true in initMaxSDK before sdk.initialize runs, so later calls return early, including
     * ones that arrive while the SDK is still starting; nothing resets it.
     */
    private volatile boolean isInitialized;

    // 插屏广告
    private MaxInterstitialAd interstitialAd;

    // 激励广告
    private MaxRewardedAd rewardedAd;

    /**
     * Null until initMaxSDK assigns it; createInterstitialAd, createRewardedAd and
     * requireAppContext all test it so they refuse to work before initialization.
     */
    private Context appContext;

    /** 跟踪当前是否有广告正在显示 */
    private volatile boolean isShowingAd;

    /**
     * Holds the callback from the latest showInterstitialAd; it is kept through the displayed
     * event so the same object later gets the dismiss or failure call, then cleared.
     */
    private AppLovinAdDismissCallback interstitialDismissCallback;

    /**
     * Each listener is built once with this manager and reattached to every new ad object, so any
     * state it keeps, such as the interstitial retry count, carries over when ads are recreated.
     */
    private final AppLovinInterstitialAdListener interstitialListener = new AppLovinInterstitialAdListener(this);
    private final AppLovinRewardedAdListener rewardedListener = new AppLovinRewardedAdListener(this);

    /**
     * Returns the single instance held by Holder, which is built on the first call.
     */
    public static AppLovinADManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Protected rather than private, so code in this package or in a subclass can still construct
     * a manager besides the shared one.
     */
    protected AppLovinADManager() {
    }

    /**
     * 通过谷歌UMP请求用户授权，之后初始化MAX SDK
     */
    public void startGoogleUMP(Activity activity) {
        // activity must be non-null: its class name is logged here, and its application context
        // feeds both the consent state lookup and initMaxSDK.
        XLog.tag(TAG).d("startGoogleUMP: begin, activity=%s, isInitialized=%s",
                activity.getClass().getSimpleName(), isInitialized);
        // Requests consent info without marking the user as under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());
        XLog.tag(TAG).d("startGoogleUMP: requestConsentInfoUpdate");
        // Both outcomes end in initMaxSDK, so ads are initialized whether or not consent info
        // could be refreshed; only the success path tries to show the consent form first.
        consentInformation.requestConsentInfoUpdate(activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        XLog.tag(TAG).d("startGoogleUMP: onConsentInfoUpdateSuccess, consentStatus=%s, consentFormAvailable=%s",
                                consentStatusName(consentInformation.getConsentStatus()),
                                consentInformation.isConsentFormAvailable());
                        // Form loading goes through ThreadUtil.runOnMainThread with the activity,
                        // and initMaxSDK runs in the same Runnable right after the form request is
                        // made.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                XLog.tag(TAG).d("startGoogleUMP: loadAndShowConsentFormIfRequired");
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                        activity,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                // A null formError means the form closed normally or
                                                // was not needed; either way the result is only
                                                // logged, because initialization does not depend on
                                                // this dismissal.
                                                if (formError == null) {
                                                    XLog.tag(TAG).d("startGoogleUMP: onConsentFormDismissed, consentStatus=%s",
                                                            consentStatusName(consentInformation.getConsentStatus()));
                                                } else {
                                                    // Consent gathering failed.
                                                    XLog.tag(TAG).w("startGoogleUMP: onConsentFormDismissed with error, %s, consentStatus=%s",
                                                            formErrorString(formError),
                                                            consentStatusName(consentInformation.getConsentStatus()));
                                                }
                                            }
                                        }
                                );
                                // 不等待授权表单关闭，直接初始化SDK
                                XLog.tag(TAG).d("startGoogleUMP: initMaxSDK after consent form request");
                                // Passes the application context, not the activity; a second
                                // startGoogleUMP call reaches this point again and is turned away
                                // by the isInitialized check.
                                initMaxSDK(activity.getApplicationContext());
                            }
                        });

                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        XLog.tag(TAG).w("startGoogleUMP: onConsentInfoUpdateFailure, %s", formErrorString(formError));
                        XLog.tag(TAG).d("startGoogleUMP: initMaxSDK after consent info update failure");
                        // Called straight from the failure listener, not through ThreadUtil as on
                        // the success path, and no consent form is shown on this path.
                        initMaxSDK(activity.getApplicationContext());
                    }
                });
    }

    /**
     * Turns a UMP consent status int into a log label; any other value, for example 5, prints as
     * UNKNOWN(5).
     */
    private static String consentStatusName(int status) {
        switch (status) {
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                return "NOT_REQUIRED";
            case ConsentInformation.ConsentStatus.REQUIRED:
                return "REQUIRED";
            case ConsentInformation.ConsentStatus.OBTAINED:
                return "OBTAINED";
            default:
                return "UNKNOWN(" + status + ")";
        }
    }

    /**
     * formError must be non-null; it is called only on error branches, where UMP supplies one.
     */
    private static String formErrorString(FormError formError) {
        return "code=" + formError.getErrorCode() + ", message=" + formError.getMessage();
    }

    /**
     * 初始化AppLovin SDK，只执行一次
     */
    public void initMaxSDK(Context context) {
        if (isInitialized) {
            XLog.tag(TAG).w("initMaxSDK: already initialized, skip");
            return;
        }
        XLog.tag(TAG).d("initMaxSDK: start");
        // Stored as the application context even when an activity is passed, and set before the ad
        // creators can run, since they return early while it is null.
        appContext = context.getApplicationContext();
        isInitialized = true;
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(APPLOVIN_SDK_KEY, appContext)
                .setMediationProvider("max")
                .build();

        AppLovinSdk sdk = AppLovinSdk.getInstance(appContext);
        AppLovinSdkSettings sdkSettings = sdk.getSettings();
        // Verbose SDK logging is on for every flavor except the official one.
        sdkSettings.setVerboseLogging(!EnjoyBuildConfig.isOfficialFlavor());
        // An identifier is set only when a user id exists; String.valueOf turns that id into its
        // string form.
        if (LoginManager.getInstance().getUserId() != null) {
            sdkSettings.setUserIdentifier(String.valueOf(LoginManager.getInstance().getUserId()));
        }

        // Ad objects are created only inside this callback, so the readiness checks stay false and
        // both show methods return false until the SDK reports it is ready.
        sdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                XLog.tag(TAG).d("initMaxSDK: onSdkInitialized");
                createInterstitialAd();
                createRewardedAd();
            }
        });

        // These privacy flags are set only when the UMP flow reports that consent is not required;
        // otherwise the consent choice recorded by the UMP flow is left in place.
        int consentStatus = UserMessagingPlatform.getConsentInformation(appContext).getConsentStatus();
        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            AppLovinPrivacySettings.setHasUserConsent(true, appContext);
            AppLovinPrivacySettings.setDoNotSell(false, appContext);
        }
    }

    /**
     * 创建插屏广告对象
     */
    public void createInterstitialAd() {
        // This guard returns before requireAppContext, so a call made before initMaxSDK only logs
        // a warning instead of throwing.
        if (appContext == null) {
            XLog.tag(TAG).w("createInterstitialAd: appContext is null, call init() first");
            return;
        }
        String adLoadId = getInterstitialAdUnitId();
        XLog.tag(TAG).d("createInterstitialAd: adUnitId=%s", adLoadId);
        // Each call builds a fresh MaxInterstitialAd and replaces any earlier one in the field,
        // then attaches the shared interstitial listener.
        interstitialAd = new MaxInterstitialAd(adLoadId, requireAppContext());
        interstitialAd.setListener(interstitialListener);
        // 加载失败时由监听器重试
        interstitialAd.loadAd();
    }

    /**
     * 创建激励广告对象
     */
    public void createRewardedAd() {
        if (appContext == null) {
            XLog.tag(TAG).w("createRewardedAd: appContext is null, call init() first");
            return;
        }
        String adLoadId = getRewardedAdUnitId();
        XLog.tag(TAG).d("createRewardedAd: adUnitId=%s", adLoadId);
        // Obtained through the library's getInstance factory for this unit id rather than a
        // constructor; the shared rewarded listener is attached each time.
        rewardedAd = MaxRewardedAd.getInstance(adLoadId, requireAppContext());
        rewardedAd.setListener(rewardedListener);
        rewardedAd.loadAd();
    }

    /**
     * 手动加载插屏广告素材
     */
    public void loadInterstitialAd() {
        // Also the retry and reload target of the interstitial listener; it loads whatever ad
        // object the field holds when it runs, and only logs if none exists yet.
        if (interstitialAd != null) {
            XLog.tag(TAG).d("loadInterstitialAd");
            interstitialAd.loadAd();
        } else {
            XLog.tag(TAG).w("loadInterstitialAd: interstitialAd is null");
        }
    }

    /**
     * 手动加载激励广告素材
     */
    public void loadRewardedAd() {
        // Same pattern for the rewarded ad; before createRewardedAd has run it only logs.
        if (rewardedAd != null) {
            XLog.tag(TAG).d("loadRewardedAd");
            rewardedAd.loadAd();
        } else {
            XLog.tag(TAG).w("loadRewardedAd: rewardedAd is null");
        }
    }

    /**
     * 插屏广告是否已就绪
     */
    public boolean isInterstitialReady() {
        // False both before the ad object exists and while the SDK has no loaded ad for it.
        return interstitialAd != null && interstitialAd.isReady();
    }

    /**
     * 激励广告是否已就绪
     */
    public boolean isRewardedReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * 判断当前是否有广告正在显示
     */
    public boolean isShowingAd() {
        // Reflects the last value a listener passed to setShowingAd; the show methods never change
        // it, so it turns true only once display is reported.
        return isShowingAd;
    }

    /**
     * 展示插屏广告
     *
     * @param activity        当前Activity
     * @param placement       广告位置标识
     * @param dismissCallback 广告展示、关闭或展示失败时的回调
     * @return 是否已调用展示接口
     */
    public boolean showInterstitialAd(Activity activity, String placement, AppLovinAdDismissCallback dismissCallback) {
        // The null check and the readiness check each return false with their own log message; a
        // false return means nothing was shown and the callback was not stored, so it will never
        // fire.
        if (interstitialAd == null) {
            XLog.tag(TAG).w("showInterstitialAd: interstitialAd is null");
            return false;
        }
        if (!isInterstitialReady()) {
            XLog.tag(TAG).w("showInterstitialAd: ad not ready");
            return false;
        }
        // 暂存回调，在 onAdDisplayed/onAdHidden/onAdDisplayFailed 时触发
        this.interstitialDismissCallback = dismissCallback;
        // By this point the new callback has replaced any earlier one without calling it; activity
        // must be non-null because its class name is logged.
        XLog.tag(TAG).d("showInterstitialAd: placement=%s, activity=%s, hasDismissCallback=%s",
                placement, activity.getClass().getSimpleName(), dismissCallback != null);
        // A null or empty placement shows the ad without a placement tag; for example "" takes the
        // showAd(activity) branch.
        if (placement != null && !placement.isEmpty()) {
            interstitialAd.showAd(placement, activity);
        } else {
            interstitialAd.showAd(activity);
        }
        // True only means showAd was called; whether the ad actually appeared is reported later
        // through the stored callback's displayed or display-failed method.
        return true;
    }

    /**
     * 展示激励广告
     *
     * @param activity        当前Activity
     * @param placement       广告位置标识
     * @param dismissCallback 广告展示、关闭或展示失败时的回调
     * @return 是否已调用展示接口
     */
    public boolean showRewardedAd(Activity activity, String placement, AppLovinAdDismissCallback dismissCallback) {
        // Mirrors showInterstitialAd but stores the callback in rewardedDismissCallback; a false
        // return again means the callback is not kept.
        if (rewardedAd == null) {
            XLog.tag(TAG).w("showRewardedAd: rewardedAd is null");
            return false;
        }
        if (!isRewardedReady()) {
            XLog.tag(TAG).w("showRewardedAd: ad not ready");
            return false;
        }
        // 暂存回调，在 onAdDisplayed/onAdHidden/onAdDisplayFailed 时触发
        this.rewardedDismissCallback = dismissCallback;
        XLog.tag(TAG).d("showRewardedAd: placement=%s, activity=%s, hasDismissCallback=%s",
                placement, activity.getClass().getSimpleName(), dismissCallback != null);
        if (placement != null && !placement.isEmpty()) {
            rewardedAd.showAd(placement, activity);
        } else {
            rewardedAd.showAd(activity);
        }
        return true;
    }

    /**
     * Called by the listeners; it logs and writes only when the value changes, so repeating true
     * or false does nothing.
     */
    void setShowingAd(boolean showing) {
        if (this.isShowingAd != showing) {
            XLog.tag(TAG).d("setShowingAd: %s -> %s", this.isShowingAd, showing);
            this.isShowingAd = showing;
        }
    }

    /** 广告关闭后执行暂存的回调，并清空 */
    void notifyAndClearInterstitialDismissCallback() {
        XLog.tag(TAG).d("notifyAndClearInterstitialDismissCallback: hasCallback=%s", interstitialDismissCallback != null);
        dispatchDismissCallback(interstitialDismissCallback);
        // Clearing after dispatch does not cancel the posted call, because the lambda in
        // dispatchDismissCallback already holds the callback object.
        interstitialDismissCallback = null;
    }

    /** 广告成功展示时通知回调，不清空 */
    void notifyInterstitialAdDisplayed() {
        // Leaves the field set so the same callback still receives its later dismiss or
        // display-failure call.
        dispatchDisplayedCallback(interstitialDismissCallback);
    }

    /** 广告展示失败时通知回调，并清空 */
    void notifyAndClearInterstitialDisplayFailedCallback() {
        // A display failure ends this show, so the callback is dropped after onAdDisplayFailed is
        // posted; a later dismiss notification finds the field null and only logs.
        dispatchDisplayFailedCallback(interstitialDismissCallback);
        interstitialDismissCallback = null;
    }

    /** 清空暂存回调但不触发 */
    void clearInterstitialDismissCallback() {
        XLog.tag(TAG).d("clearInterstitialDismissCallback: hadCallback=%s", interstitialDismissCallback != null);
        // Drops a pending callback without running any of its methods.
        interstitialDismissCallback = null;
    }

    /** 暂存的激励广告回调 */
    private AppLovinAdDismissCallback rewardedDismissCallback;

    /** 激励广告关闭后执行暂存的回调，并清空 */
    void notifyAndClearRewardedDismissCallback() {
        XLog.tag(TAG).d("notifyAndClearRewardedDismissCallback: hasCallback=%s", rewardedDismissCallback != null);
        dispatchDismissCallback(rewardedDismissCallback);
        rewardedDismissCallback = null;
    }

    /** 激励广告成功展示时通知回调，不清空 */
    void notifyRewardedAdDisplayed() {
        dispatchDisplayedCallback(rewardedDismissCallback);
    }

    /** 激励广告展示失败时通知回调，并清空 */
    void notifyAndClearRewardedDisplayFailedCallback() {
        dispatchDisplayFailedCallback(rewardedDismissCallback);
        rewardedDismissCallback = null;
    }

    /** 清空暂存回调但不触发 */
    void clearRewardedDismissCallback() {
        XLog.tag(TAG).d("clearRewardedDismissCallback: hadCallback=%s", rewardedDismissCallback != null);
        rewardedDismissCallback = null;
    }

    /**
     * Each dispatch method works the same way: a null callback only logs a warning, otherwise the
     * call is handed to ThreadUtil.postToMainThread instead of running inline in the listener.
     */
    private void dispatchDismissCallback(AppLovinAdDismissCallback callback) {
        if (callback == null) {
            XLog.tag(TAG).w("dispatchDismissCallback: callback is null, skip");
            return;
        }
        XLog.tag(TAG).d("dispatchDismissCallback: post onAdDismissed to main thread");
        // The lambda captures the callback parameter, not the field, which is why callers can null
        // the field right after dispatching.
        ThreadUtil.postToMainThread(() -> {
            XLog.tag(TAG).d("dispatchDismissCallback: onAdDismissed invoked");
            callback.onAdDismissed();
        });
    }

    private void dispatchDisplayedCallback(AppLovinAdDismissCallback callback) {
        if (callback == null) {
            XLog.tag(TAG).w("dispatchDisplayedCallback: callback is null, skip");
            return;
        }
        XLog.tag(TAG).d("dispatchDisplayedCallback: post onAdDisplayed to main thread");
        ThreadUtil.postToMainThread(() -> {
            XLog.tag(TAG).d("dispatchDisplayedCallback: onAdDisplayed invoked");
            callback.onAdDisplayed();
        });
    }

    private void dispatchDisplayFailedCallback(AppLovinAdDismissCallback callback) {
        if (callback == null) {
            XLog.tag(TAG).w("dispatchDisplayFailedCallback: callback is null, skip");
            return;
        }
        XLog.tag(TAG).d("dispatchDisplayFailedCallback: post onAdDisplayFailed to main thread");
        ThreadUtil.postToMainThread(() -> {
            XLog.tag(TAG).d("dispatchDisplayFailedCallback: onAdDisplayFailed invoked");
            callback.onAdDisplayFailed();
        });
    }

    /**
     * appContext is assigned only in initMaxSDK; both create methods check it for null first, so
     * on their paths this throw does not happen.
     */
    private Context requireAppContext() {
        if (appContext == null) {
            throw new IllegalStateException("AppLovinADManager.init() must be called before creating ads");
        }
        return appContext;
    }

    /**
     * The static field is initialized when Holder is first used, which the JVM does once, so there
     * is one lazily built manager.
     */
    private static class Holder {
        private static final AppLovinADManager INSTANCE = new AppLovinADManager();
    }
}
