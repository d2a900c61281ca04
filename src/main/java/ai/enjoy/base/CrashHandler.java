/*
 * Process-wide handler for uncaught exceptions: it logs and reports the crash, sets an alarm that
 * relaunches splash, passes the exception to the default handler that existed before, and then
 * finishes all activities and kills the process. It must be created before it is installed as the
 * default, because the constructor captures the current default as the handler to chain to.
 */
package ai.enjoy.base;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.crash.EnjoyCrashReporter;
import ai.enjoy.splash.SplashLaunchSource;
import ai.enjoy.splash.SplashLaunchSourceHandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvishew.xlog.XLog;

/**
 * 异常捕获
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "EnjoyCrashHandler";

    // 之前的默认UncaughtException处理器
    private final Thread.UncaughtExceptionHandler previousHandler;

    //程序Context对象
    private Context context;

    public CrashHandler(Context context) {
        this.context = context;

        // 获取当前默认的UncaughtException处理器
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        XLog.tag(TAG).e("uncaughtException: ", ex);

        // Reporting runs before the restart alarm and before chaining, so it gets its turn even if
        // the previous handler ends the process.
        EnjoyCrashReporter.getInstance().handleUncaughtException(context, thread, ex);

        // 先设置重启闹钟：之前的处理器（如系统默认处理器）会直接结束进程
        scheduleRestart();

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }

        restartApp();
    }

    //设置重启App的闹钟
    private void scheduleRestart() {
        // Built from the application context rather than the stored context, with CRASH_RECOVERY
        // as the launch source.
        Intent intent = SplashLaunchSourceHandler.createLaunchIntent(EnjoyApplication.getAppInstance().getApplicationContext(), SplashLaunchSource.CRASH_RECOVERY);

        // 重新启动时清理旧的Activity/任务
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_ONE_SHOT lets the pending intent be used once, and FLAG_IMMUTABLE states its
        // mutability, which newer Android versions require.
        PendingIntent restartIntent = PendingIntent.getActivity(EnjoyApplication.getAppInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) EnjoyApplication.getAppInstance().getSystemService(Context.ALARM_SERVICE);
        // The alarm time is now, so splash launches as soon as this process is gone.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
    }

    //重新启动App
    private void restartApp() {
        // 结束所有Activity
        ActivityLifecycleManager.getInstance().finishAllActivities();
        // Reached only when the previous handler returns without ending the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        System.gc();
    }
}
