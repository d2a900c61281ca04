package ai.enjoy.mgr.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.CrashLogsApiStub;
import ai.enjoy.utils.LogUtil;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** Job 3: a crash saved to disk is posted to the crash-log host (the stand-in here) and kept until then. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashLogUploadTest {

    @Test
    public void savedCrashIsPostedToTheLogHost() throws Exception {
        BackendStub.start();
        Context context = RuntimeEnvironment.getApplication();
        LogUtil.getInstance().init(context);
        EnjoyCrashLogRequest request = new EnjoyCrashLogRequest();
        request.setDeviceType("ANDROID");
        request.setExceptionInfo("thread: main\nmessage: boom");
        request.setUserId("");
        EnjoyCrashStorage.saveCrashLog(context, request);

        List<File> pending = EnjoyCrashStorage.listPendingCrashFiles(context);
        assertEquals(1, pending.size());
        EnjoyCrashLogRequest stored = EnjoyCrashStorage.readCrashLog(pending.get(0));
        int before = CrashLogsApiStub.LOGS.size();
        assertTrue(EnjoyCrashLogsClient.getApi().uploadCrashLog(stored).execute().isSuccessful());

        JsonObject received = CrashLogsApiStub.LOGS.get(before);
        assertEquals("thread: main\nmessage: boom", received.get("exceptionInfo").getAsString());
        assertEquals("ANDROID", received.get("deviceType").getAsString());
    }
}
