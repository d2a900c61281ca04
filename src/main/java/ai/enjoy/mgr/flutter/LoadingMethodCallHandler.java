/*
 * Shows and hides the global loading indicator for Flutter channel calls. Each call runs on the
 * main thread, where show first looks up the foreground activity, and the result is answered from
 * that thread with success or an error code.
 */
package ai.enjoy.mgr.flutter;

import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LoadingMethodCallHandler implements MethodChannel.MethodCallHandler {

    private static final String METHOD_SHOW_LOADING = "showLoading";
    private static final String METHOD_HIDE_LOADING = "hideLoading";

    /**
     * Bound to the main looper and used to post work when a call arrives on another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case METHOD_SHOW_LOADING:
                handleShowLoading(result);
                break;
            case METHOD_HIDE_LOADING:
                handleHideLoading(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Fails with NO_ACTIVITY when no usable activity is found, and turns any exception from the
     * helper into SHOW_LOADING_FAILED with that exception's message.
     */
    private void handleShowLoading(@NonNull MethodChannel.Result result) {
        runOnMain(() -> {
            Activity activity = resolveCurrentActivity();
            if (isInvalidActivity(activity)) {
                result.error("NO_ACTIVITY", "No active activity available for loading", null);
                return;
            }

            try {
                GlobalLoadingHelper.showLoading(activity, true, false);
                result.success(null);
            } catch (Exception e) {
                result.error("SHOW_LOADING_FAILED", e.getMessage(), null);
            }
        });
    }

    /**
     * Hiding needs no activity; any exception becomes HIDE_LOADING_FAILED.
     */
    private void handleHideLoading(@NonNull MethodChannel.Result result) {
        runOnMain(() -> {
            try {
                GlobalLoadingHelper.hideLoading();
                result.success(null);
            } catch (Exception e) {
                result.error("HIDE_LOADING_FAILED", e.getMessage(), null);
            }
        });
    }

    /**
     * Runs inline when already on the main looper, so the result is answered before this returns;
     * otherwise it posts the work and returns at once.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * Prefers FlutterBoost's current activity and falls back to ActivityLifecycleManager's only
     * when that is null.
     */
    private Activity resolveCurrentActivity() {
        Activity activity = FlutterBoost.instance().currentActivity();
        if (activity != null) {
            return activity;
        }
        return ActivityLifecycleManager.getInstance().getCurrentActivity();
    }

    /**
     * Null, finishing or destroyed activities all count as unusable.
     */
    private boolean isInvalidActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return activity.isDestroyed();
    }
}
