/*
 * Shows AppLovin rewarded and interstitial ads for Flutter through AppLovinADManager, and answers
 * with a map that holds a shown flag and an optional reason. Readiness queries go straight to the
 * manager. Show requests move to the main thread and run showAd, which finds an Activity, asks for
 * SDK initialisation, checks readiness and starts the ad. The result is answered at once when the
 * ad cannot start. Otherwise it is answered later from the dismiss or display-failed callback
 * through a once-only wrapper, and a loading overlay covers the wait.
 */
package ai.enjoy.business.applovin;

import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.content.Context;

import com.elvishew.xlog.XLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AppLovin MethodChannel 处理器
 * <ul>
 *   <li>showRewarded：激励 → 返回 shown: true/false, reason: not_ready｜no_activity</li>
 *   <li>showInterstitial：插屏 → 返回 shown: true/false, reason: not_ready｜no_activity</li>
 *   <li>isRewardedReady / isInterstitialReady：查询广告就绪状态</li>
 * </ul>
 */
public class AppLovinMethodCallHandler implements MethodChannel.MethodCallHandler {
    private static final String TAG = "AppLovinMethodCallHandler";

    /**
     * The Dart side has to create its MethodChannel with exactly this name, or its calls never
     * reach this handler.
     */
    public static final String CHANNEL_NAME = "ai.enjoy/applovin";

    // Method names
    private static final String METHOD_SHOW_REWARDED = "showRewarded";
    private static final String METHOD_SHOW_INTERSTITIAL = "showInterstitial";
    private static final String METHOD_IS_REWARDED_READY = "isRewardedReady";
    private static final String METHOD_IS_INTERSTITIAL_READY = "isInterstitialReady";

    // Argument keys (from Dart)
    private static final String ARG_PLACEMENT = "placement";

    // Reasons returned when the ad is not shown
    private static final String REASON_NO_ACTIVITY = "no_activity";
    private static final String REASON_NOT_READY = "not_ready";

    private static final String RESULT_SHOWN = "shown";
    private static final String RESULT_REASON = "reason";

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Unknown method names get notImplemented; the two readiness queries reply synchronously
        // on the calling thread with the manager's boolean, while the show methods reply from the
        // main thread.
        switch (call.method) {
            case METHOD_SHOW_REWARDED:
                handleShowRewarded(call, result);
                break;
            case METHOD_SHOW_INTERSTITIAL:
                handleShowInterstitial(call, result);
                break;
            case METHOD_IS_REWARDED_READY:
                result.success(AppLovinADManager.getInstance().isRewardedReady());
                break;
            case METHOD_IS_INTERSTITIAL_READY:
                result.success(AppLovinADManager.getInstance().isInterstitialReady());
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void handleShowInterstitial(MethodCall call, MethodChannel.Result result) {
        ThreadUtil.runOnMainThread(() -> showAd(call, result, true));
    }

    private void handleShowRewarded(MethodCall call, MethodChannel.Result result) {
        ThreadUtil.runOnMainThread(() -> showAd(call, result, false));
    }

    /**
     * 插屏与激励展示流程一致，仅预加载与回调分支不同。
     */
    private void showAd(MethodCall call, MethodChannel.Result result, boolean isInterstitial) {
        // Without any Activity nothing can be shown, so the call ends right away with shown=false
        // and reason no_activity.
        Activity activity = resolveActivity();
        if (activity == null) {
            result.success(buildShowResult(false, REASON_NO_ACTIVITY));
            return;
        }
        // Initialisation is requested on every show call, always with the application context
        // rather than the Activity.
        ensureInitialized(activity);
        AppLovinADManager manager = AppLovinADManager.getInstance();

        String placement = call.argument(ARG_PLACEMENT);
        if (isInterstitial) {
            // Unlike the rewarded branch, an interstitial that is not ready is reported as
            // not_ready without requesting a new load here.
            if (!manager.isInterstitialReady()) {
                result.success(buildShowResult(false, REASON_NOT_READY));
                return;
            }
            // The same Flutter result may be reached from the immediate false return, the dismiss
            // callback and the display-failed callback, so all of them go through this once-only
            // wrapper.
            MethodChannel.Result pendingResult = wrapResultOnce(result);
            // A false return means the manager did not start the ad, so the caller gets not_ready
            // immediately; otherwise a loading overlay stays up until onAdDisplayed or
            // onAdDisplayFailed hides it.
            if (!manager.showInterstitialAd(activity, placement, new AppLovinAdDismissCallback() {
                @Override
                public void onAdDismissed() {
                    // Only dismissal reports shown=true, so Dart gets its answer after the ad
                    // closes, not when it appears.
                    ThreadUtil.runOnMainThread(() -> completeShowResult(pendingResult, true, null));
                }

                @Override
                public void onAdDisplayed() {
                    GlobalLoadingHelper.hideLoading();
                }

                @Override
                public void onAdDisplayFailed() {
                    GlobalLoadingHelper.hideLoading();
                    // A display failure reuses the not_ready reason, so Dart cannot tell it apart
                    // from an ad that was never loaded.
                    ThreadUtil.runOnMainThread(() -> completeShowResult(pendingResult, false, REASON_NOT_READY));
                }
            })) {
                completeShowResult(pendingResult, false, REASON_NOT_READY);
            } else if (activity != null) {
                GlobalLoadingHelper.showLoading(activity, true);
            }
        } else {
            if (!manager.isRewardedReady()) {
                // Requests a fresh rewarded load before reporting not_ready, so a later
                // showRewarded call has a chance to find one ready.
                manager.loadRewardedAd();
                result.success(buildShowResult(false, REASON_NOT_READY));
                return;
            }
            MethodChannel.Result pendingResult = wrapResultOnce(result);
            if (!manager.showRewardedAd(activity, placement, new AppLovinAdDismissCallback() {
                @Override
                public void onAdDismissed() {
                    ThreadUtil.runOnMainThread(() -> completeShowResult(pendingResult, true, null));
                }

                @Override
                public void onAdDisplayed() {
                    GlobalLoadingHelper.hideLoading();
                }

                @Override
                public void onAdDisplayFailed() {
                    GlobalLoadingHelper.hideLoading();
                    ThreadUtil.runOnMainThread(() -> completeShowResult(pendingResult, false, REASON_NOT_READY));
                }
            })) {
                completeShowResult(pendingResult, false, REASON_NOT_READY);
            } else if (activity != null) {
                GlobalLoadingHelper.showLoading(activity, true);
            }
        }
    }

    private static void ensureInitialized(Activity activity) {
        Context appContext = activity.getApplicationContext();
        AppLovinADManager.getInstance().initMaxSDK(appContext);
    }

    /**
     * Prefers the current Activity and falls back to the top one; null is returned only when the
     * lifecycle manager has neither.
     */
    private static Activity resolveActivity() {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            return activity;
        }
        return ActivityLifecycleManager.getInstance().getTopActivity();
    }

    /**
     * A null reason leaves the key out: buildShowResult(true, null) gives {shown: true}, while
     * buildShowResult(false, "no_activity") gives {shown: false, reason: "no_activity"}.
     */
    private static Map<String, Object> buildShowResult(boolean shown, String reason) {
        Map<String, Object> args = new HashMap<>();
        args.put(RESULT_SHOWN, shown);
        if (reason != null) {
            args.put(RESULT_REASON, reason);
        }
        return args;
    }

    /**
     * 包装 MethodChannel.Result 只允许回调一次（success/error/notImplemented 之一）。
     */
    private static MethodChannel.Result wrapResultOnce(MethodChannel.Result delegate) {
        // compareAndSet lets exactly one caller flip the flag from false to true and forward;
        // every later success, error or notImplemented finds it already true and is dropped, even
        // when callbacks race on different threads.
        AtomicBoolean completed = new AtomicBoolean(false);
        return new MethodChannel.Result() {
            @Override
            public void success(Object res) {
                if (completed.compareAndSet(false, true)) {
                    delegate.success(res);
                }
            }

            @Override
            public void error(String errorCode, String errorMsg, Object errorDetails) {
                if (completed.compareAndSet(false, true)) {
                    delegate.error(errorCode, errorMsg, errorDetails);
                }
            }

            @Override
            public void notImplemented() {
                if (completed.compareAndSet(false, true)) {
                    delegate.notImplemented();
                }
            }
        };
    }

    /**
     * 广告关闭或展示失败时调用，用 shown + reason 回调 Flutter 端。
     */
    private static void completeShowResult(MethodChannel.Result result, boolean shown, String reason) {
        XLog.tag(TAG).d("completeShowResult: shown=%s, reason=%s", shown, reason);
        result.success(buildShowResult(shown, reason));
    }
}
