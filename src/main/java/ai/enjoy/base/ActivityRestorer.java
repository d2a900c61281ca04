/*
 * Decides, when a screen is created, whether the app must restart from splash because the process
 * no longer holds its logged-in state, and if so starts splash in a fresh task and finishes the
 * current activity. checkRestore is the entry point: it asks shouldRedirectToSplash, which first
 * exempts a fixed set of screens and then checks the cached user info and the resource config
 * singletons, and calls redirectToSplash on a positive answer.
 */
package ai.enjoy.base;

import ai.enjoy.LoginDialogActivity;
import ai.enjoy.SplashActivity;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.pages.WebViewActivity;
import ai.enjoy.pages.route.SchemeResolveActivity;
import ai.enjoy.splash.SplashLaunchSource;
import ai.enjoy.splash.SplashLaunchSourceHandler;

import android.app.Activity;
import android.content.Intent;

import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

/**
 * Activity差异化恢复工具类
 * 根据Activity类型进行差异化恢复
 */
public class ActivityRestorer {

    private static final String TAG = "ActivityRestorer";
    /**
     * Matched by fully qualified class name, so no compile-time reference to that activity is
     * needed.
     */
    private static final String DEBUG_TOOLS_ACTIVITY = "ai.enjoy.debug.DebugToolsActivity";

    /**
     * 检查并恢复Activity状态
     * 根据不同的Activity类型进行差异化处理
     *
     * @param activity 当前Activity
     * @return true表示需要恢复到Splash，false表示正常启动
     */
    public static boolean checkRestore(Activity activity) {
        if (shouldRedirectToSplash(activity)) {
            XLog.tag(TAG).d("checkRestore: need to redirect to splash");
            redirectToSplash(activity);
            return true;
        }
        XLog.tag(TAG).d("checkRestore: no need to redirect to splash");
        return false; // 正常情况，继续初始化
    }

    /**
     * 判断是否需要重定向到Splash页面
     *
     * @param activity 当前Activity
     * @return true表示需要重定向
     */
    private static boolean shouldRedirectToSplash(Activity activity) {
        // 如果当前就是Splash Activity，不需要重定向
        if (activity instanceof SplashActivity) {
            return false;
        }

        // 如果当前是登录窗口DialogActivity, 不需要重定向
        if (activity instanceof LoginDialogActivity) {
            return false;
        }

        if (activity instanceof SchemeResolveActivity) {
            return false;
        }

        // 如果当前是WebViewActivity, 不需要重定向
        if (activity instanceof WebViewActivity) {
            return false;
        }

        // 如果当前是调试工具Activity, 不需要重定向
        if (DEBUG_TOOLS_ACTIVITY.equals(activity.getClass().getName())) {
            return false;
        }

        // 如果没有登录用户数据，需要重定向
        if (BusinessDataCacheManager.getInstance().getCachedUserInfo() == null) {
            return true;
        }
        
        // 如果资源配置未初始化，需要重定向
        if (!ResourceConfig.getInstance().isInited()) {
            return true;
        }
        
        // 其他情况不需要重定向
        return false;
    }

    /**
     * 重定向到Splash页面
     *
     * @param activity 当前Activity
     */
    private static void redirectToSplash(Activity activity) {
        // The intent carries ACTIVITY_RESTORE as its launch source, which separates this path from
        // a crash restart.
        Intent intent = SplashLaunchSourceHandler.createLaunchIntent(activity, SplashLaunchSource.ACTIVITY_RESTORE);
        // 清除任务栈，重新开始
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        // Finishing after starting splash removes the stale screen; together with CLEAR_TASK, the
        // old task does not come back on back press.
        activity.finish();
    }

    /**
     * Logs the call, then does nothing for a null intent and otherwise starts the activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
