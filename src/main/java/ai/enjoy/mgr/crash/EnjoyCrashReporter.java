/*
 * Public entry point for crash reporting, which does nothing unless the build is the official
 * flavor. On an uncaught exception it builds a payload and saves it to local storage instead of
 * sending it. A later scheduleUploadPendingCrashes call queues one delayed background pass. That
 * pass uploads each stored file synchronously and deletes it only after a successful response.
 * Files that fail to upload stay on disk for a later pass, while unreadable files are deleted.
 */
package ai.enjoy.mgr.crash;

import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.AppExecutors;
import ai.enjoy.utils.EnjoyBuildConfig;

import android.content.Context;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class EnjoyCrashReporter {

    private static final String TAG = "EnjoyCrashReporter";
    private static final long UPLOAD_DELAY_MS = 20_000L;

    private static final EnjoyCrashReporter INSTANCE = new EnjoyCrashReporter();

    /**
     * Set by the first scheduling call and never reset, so this singleton queues at most one
     * delayed upload.
     */
    private final AtomicBoolean uploadScheduled = new AtomicBoolean(false);

    public static EnjoyCrashReporter getInstance() {
        return INSTANCE;
    }

    private EnjoyCrashReporter() { }

    /**
     * Runs on the calling thread and only saves the log; exceptions from building or saving are
     * logged, not rethrown into the caller's crash handling.
     */
    public void handleUncaughtException(Context context, Thread thread, Throwable throwable) {
        if (!isCrashReportingEnabled()) {
            return;
        }
        try {
            Context appContext = context.getApplicationContext();
            EnjoyCrashLogRequest logRequest = EnjoyCrashPayloadFactory.build(appContext, thread, throwable);
            EnjoyCrashStorage.saveCrashLog(appContext, logRequest);
        } catch (Exception e) {
            XLog.tag(TAG).e("handleUncaughtException failed", e);
        }
    }

    public void scheduleUploadPendingCrashes(Context context) {
        if (!isCrashReportingEnabled()) {
            return;
        }
        // compareAndSet checks and sets in one atomic step, so concurrent callers cannot both
        // queue a task.
        if (!uploadScheduled.compareAndSet(false, true)) {
            return;
        }

        Context appContext = context.getApplicationContext();
        AppExecutors.getInstance().getBackgroundExecutorService().execute(() -> {
            try {
                // Waits 20 seconds on a background thread before uploading. An interrupt restores
                // the flag and skips the upload, and because uploadScheduled stays true, no later
                // call reschedules it.
                Thread.sleep(UPLOAD_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            uploadPendingCrashes(appContext);
        });
    }

    /**
     * Blocks on one network call per file, so on Android it must be called off the main thread.
     */
    public void uploadPendingCrashes(Context context) {
        if (!isCrashReportingEnabled()) {
            return;
        }

        List<File> pendingFiles = EnjoyCrashStorage.listPendingCrashFiles(context.getApplicationContext());
        if (pendingFiles.isEmpty()) {
            XLog.tag(TAG).d("No pending crash logs to upload");
            return;
        }

        XLog.tag(TAG).i("Uploading pending crash logs, count=" + pendingFiles.size());
        for (File file : pendingFiles) {
            uploadSingleCrashFile(file);
        }
    }

    private void uploadSingleCrashFile(File file) {
        EnjoyCrashLogRequest logRequest = EnjoyCrashStorage.readCrashLog(file);
        // Null means the file could not be read or parsed, including an empty file. Deleting it
        // keeps every later pass from retrying it.
        if (logRequest == null) {
            EnjoyCrashStorage.deleteCrashLog(file);
            return;
        }
        // The id saved at crash time may be empty, so the current login state is tried again
        // before sending.
        fillUserIdIfMissing(logRequest);
        try {
            Response<ResponseBody> response = EnjoyCrashLogsClient.getApi()
                    .uploadCrashLog(logRequest)
                    .execute();
            // A non-2xx response keeps the file for a later pass.
            if (response.isSuccessful()) {
                XLog.tag(TAG).i("Crash log uploaded: " + file.getName());
                EnjoyCrashStorage.deleteCrashLog(file);
            } else {
                XLog.tag(TAG).e("Crash log upload failed: " + file.getName() + ", code=" + response.code());
            }
            // Closing the body releases the connection; for a non-2xx response Retrofit leaves
            // body() null and the content sits in errorBody().
            if (response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("Crash log upload error: " + file.getName(), e);
        }
    }

    private static boolean isCrashReportingEnabled() {
        return EnjoyBuildConfig.isOfficialFlavor();
    }

    private static void fillUserIdIfMissing(EnjoyCrashLogRequest logRequest) {
        if (!TextUtils.isEmpty(logRequest.getUserId())) {
            return;
        }
        try {
            Long userId = LoginManager.getInstance().getUserId();
            if (userId != null && userId > 0) {
                logRequest.setUserId(String.valueOf(userId));
            }
        } catch (Exception ignored) {
        }
    }
}
