package ai.enjoy.mgr.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.base.CrashHandler;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.CrashLogsApiStub;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Job 3 from the app's start: the Application installs the crash handler; a crash is written as
 * CrashHandler reports it (its restart then ends the process, which a test can't survive) and
 * the next upload posts it to the crash-log host and drops the file.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    @Test
    public void crashIsWrittenThenUploadedAndDropped() {
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        Thread worker = new Thread("worker-7");
        EnjoyCrashReporter.getInstance().handleUncaughtException(app, worker, new IllegalStateException("boom"));
        List<File> pending = EnjoyCrashStorage.listPendingCrashFiles(app);
        assertEquals(1, pending.size());

        int before = CrashLogsApiStub.LOGS.size();
        EnjoyCrashReporter.getInstance().uploadPendingCrashes(app);
        JsonObject log = CrashLogsApiStub.LOGS.get(before);
        assertTrue(log.get("exceptionInfo").getAsString().contains("thread: worker-7"));
        assertTrue(log.get("exceptionInfo").getAsString().contains("IllegalStateException: boom"));
        assertEquals("enjoy", log.get("appname").getAsString());
        assertEquals("release", log.get("environment").getAsString());
        assertEquals("EnjoyCrash", log.get("errorType").getAsString());
        assertTrue(EnjoyCrashStorage.listPendingCrashFiles(app).isEmpty());
    }
}
