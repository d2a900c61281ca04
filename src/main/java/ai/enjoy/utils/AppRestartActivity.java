/*
 * A bridging screen, started with the main process's pid, that relaunches the app once that
 * process has gone. onCreate records a start time and builds a RestartProcessGuard from the pid, a
 * timeout, a liveness probe and the process kill function. waitForMainProcessExit passes the
 * elapsed time to the guard every RESTART_POLL_INTERVAL_MS until shouldRestart returns true.
 * restartApp then starts the splash launch intent tagged APP_RESTART in a cleared new task.
 * Finally it finishes and kills its own process.
 */
package ai.enjoy.utils;

import ai.enjoy.splash.SplashLaunchSource;
import ai.enjoy.splash.SplashLaunchSourceHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.safedk.android.utils.Logger;

/**
 * 强杀进程后由独立 restart 子进程承接重启。
 */
public final class AppRestartActivity extends Activity {

    public static final String PROCESS_SUFFIX = ":restart";

    private static final String EXTRA_MAIN_PID = "ai.enjoy.extra.MAIN_PID";
    /**
     * A 50 ms poll against this 1000 ms value allows about 20 checks within the timeout.
     */
    private static final long RESTART_TIMEOUT_MS = 1000L;
    private static final long RESTART_POLL_INTERVAL_MS = 50L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private RestartProcessGuard restartProcessGuard;
    private long restartStartedAtMs;

    static Intent createIntent(Context context, int mainPid) {
        Intent intent = new Intent(context, AppRestartActivity.class);
        intent.putExtra(EXTRA_MAIN_PID, mainPid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is read when the intent carries no pid extra.
        int mainPid = getIntent().getIntExtra(EXTRA_MAIN_PID, -1);
        // uptimeMillis is used because it is monotonic and not affected by wall-clock changes.
        restartStartedAtMs = SystemClock.uptimeMillis();
        restartProcessGuard = new RestartProcessGuard(
                mainPid,
                RESTART_TIMEOUT_MS,
                this::isProcessAlive,
                android.os.Process::killProcess);
        waitForMainProcessExit();
    }

    private void waitForMainProcessExit() {
        // Measured from the start time recorded in onCreate, so the guard sees the total wait
        // time, not the time since the last poll.
        long elapsedMs = SystemClock.uptimeMillis() - restartStartedAtMs;
        if (restartProcessGuard.shouldRestart(elapsedMs)) {
            restartApp();
            return;
        }
        handler.postDelayed(this::waitForMainProcessExit, RESTART_POLL_INTERVAL_MS);
    }

    private boolean isProcessAlive(int pid) {
        try {
            // Signal 0 delivers nothing and only checks whether the pid exists and can be
            // signalled.
            Os.kill(pid, 0);
            return true;
        } catch (ErrnoException e) {
            // Only ESRCH (no such process) means the process is gone; other errors such as a
            // permission failure count as alive.
            return e.errno != OsConstants.ESRCH;
        }
    }

    private void restartApp() {
        Intent launchIntent = SplashLaunchSourceHandler.createLaunchIntent(this, SplashLaunchSource.APP_RESTART);
        // CLEAR_TASK together with NEW_TASK starts the splash screen in a fresh task with no
        // earlier activities.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        safedk_AppRestartActivity_startActivity_b992ceed30766d397db8e5010e08b342(this, launchIntent);
        // finish runs before the self-kill, and System.exit runs only if killProcess has not
        // already ended the process.
        finish();
        // 关闭 restart 子进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void safedk_AppRestartActivity_startActivity_b992ceed30766d397db8e5010e08b342(
            AppRestartActivity restartActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lai/enjoy/utils/AppRestartActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        restartActivity.startActivity(intent);
    }
}
