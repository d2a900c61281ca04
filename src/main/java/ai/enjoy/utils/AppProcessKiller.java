/*
 * Ends the app process, optionally launching a restart screen first. Each request is funneled onto
 * the main thread, where one kill task runs. That task logs the reason, runs an optional callback,
 * finishes every activity, then kills its own pid and exits. The static killing flag makes later
 * requests return without running again. killAppAndRestart passes a callback that starts
 * AppRestartActivity with the current pid, so the new screen can wait for this process to exit.
 */
package ai.enjoy.utils;

import ai.enjoy.mgr.ActivityLifecycleManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

public final class AppProcessKiller {

    private static final String TAG = "AppProcessKiller";
    /**
     * Only read and written inside killTask, which always runs on the main thread, so a second
     * request returns early.
     */
    private static boolean killing = false;

    private AppProcessKiller() {
    }

    public static void killApp(String reason) {
        killApp(reason, null);
    }

    /**
     * 强杀当前应用进程并拉起一个独立静默界面，
     * 通过后台机制将 App 重新拉起到首页
     *
     * @param reason 强杀原因
     */
    public static void killAppAndRestart(Context context, String reason) {
        // The application context is taken so the launch does not hold on to an activity that is
        // about to be finished.
        killApp(reason, () -> launchRestartActivity(context.getApplicationContext()));
    }

    /**
     * 强杀当前应用进程
     *
     * @param reason 强杀原因
     * @param onKill 强杀前的回调，在关闭所有Activity之前执行，可用于拉起 Activity
     */
    private static void killApp(String reason, Runnable onKill) {
        Runnable killTask = () -> {
            if (killing) {
                return;
            }
            killing = true;
            XLog.tag(TAG).i("killApp: " + reason);

            // The callback runs before the activities are finished, while the process can still
            // start a new activity.
            if (onKill != null) {
                onKill.run();
            }

            ActivityLifecycleManager.getInstance().finishAllActivities();
            // System.exit follows killProcess and runs only if the process is still alive after
            // the kill call.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        };

        // On the main thread the task runs at once; from other threads it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            killTask.run();
        } else {
            new Handler(Looper.getMainLooper()).post(killTask);
        }
    }

    /** 静默拉起重启过渡页 */
    private static void launchRestartActivity(Context context) {
        // Passes this process's pid so the restart screen can poll until it has exited.
        Intent restartIntent = AppRestartActivity.createIntent(context, android.os.Process.myPid());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, restartIntent);
    }

    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped and nothing is started.
        if (intent == null) return;
        context.startActivity(intent);
    }
}
