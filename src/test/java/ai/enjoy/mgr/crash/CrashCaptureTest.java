/*
 * Exercises the crash path through the handler the Application installs as the default
 * uncaught-exception handler. The first test raises a crash on a named thread inside
 * ProcessExit.endsProcess. It then reads the restart alarm from the AlarmManager shadow, counts
 * the pending crash files and inspects the log the reporter posts. The second test builds its own
 * CrashHandler after installing a previous handler that calls System.exit, and checks that the
 * restart alarm is still set.
 */
package ai.enjoy.mgr.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.ProcessExit;
import ai.enjoy.base.CrashHandler;
import ai.enjoy.splash.SplashLaunchSourceHandler;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.CrashLogsApiStub;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

/**
 * From the app's start: the Application installs the crash handler; a crash is written, an
 * alarm is set to bring the app back at its splash and the process ends; the next upload posts the
 * crash to the crash-log host and drops the file.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    @Test
    public void crashIsWrittenThenUploadedAndDropped() {
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        // Nothing in this test installs the handler, so this check shows the Application already
        // set it up under Robolectric.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        Thread worker = new Thread("worker-7");
        // The crash is raised inside endsProcess and asserted true, so the handler is expected to
        // end the process rather than return.
        assertTrue(ProcessExit.endsProcess(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(worker, new IllegalStateException("boom"))));
        // The earliest alarm still scheduled; its PendingIntent's saved intent carries the launch
        // source extra checked next.
        PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
        assertEquals("CRASH_RECOVERY", shadowOf(alarm).getSavedIntent().getStringExtra(SplashLaunchSourceHandler.EXTRA_LAUNCH_SOURCE));
        // Exactly one pending file, so the crash was written to storage before the process ended.
        List<File> pending = EnjoyCrashStorage.listPendingCrashFiles(app);
        assertEquals(1, pending.size());

        // The log count is taken first, so the new entry is found by index even if earlier uploads
        // in the same run added logs.
        int before = CrashLogsApiStub.LOGS.size();
        EnjoyCrashReporter.getInstance().uploadPendingCrashes(app);
        JsonObject log = CrashLogsApiStub.LOGS.get(before);
        // The exception text is checked by substring for both the thread name and the exception
        // class with its message.
        assertTrue(log.get("exceptionInfo").getAsString().contains("thread: worker-7"));
        assertTrue(log.get("exceptionInfo").getAsString().contains("IllegalStateException: boom"));
        assertEquals("enjoy", log.get("appname").getAsString());
        assertEquals("release", log.get("environment").getAsString());
        assertEquals("EnjoyCrash", log.get("errorType").getAsString());
        // The pending list is empty after the upload, so a posted crash is removed and is not sent
        // again by the next upload.
        assertTrue(EnjoyCrashStorage.listPendingCrashFiles(app).isEmpty());
    }

    @Test
    public void restartAlarmIsSetWhenThePreviousHandlerEndsTheProcess() {
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // as the platform's default handler does, the previous handler ends the process
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.exit(10));
        try {
            CrashHandler handler = new CrashHandler(app);
            assertTrue(ProcessExit.endsProcess(() -> handler.uncaughtException(new Thread("worker-8"), new IllegalStateException("boom"))));
        } finally {
            // Restores the handler the app installed, even when the assertion fails, so the
            // exiting lambda does not remain the default.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm exists even though the previous handler calls System.exit, so the alarm must
        // be set before control passes to that handler.
        assertNotNull(alarm);
        assertEquals("CRASH_RECOVERY", shadowOf(alarm.operation).getSavedIntent().getStringExtra(SplashLaunchSourceHandler.EXTRA_LAUNCH_SOURCE));
    }
}
