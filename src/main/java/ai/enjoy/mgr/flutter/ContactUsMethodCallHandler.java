/*
 * Collects the app's local log files, zips a size-capped selection and reports it for one user
 * when Dart calls reportLocalLog. On the calling thread, the handler checks userId and builds the
 * zip synchronously. Two chained asynchronous Retrofit requests follow: a multipart upload that
 * must return a fileUrl, then a tracker event carrying that URL that must return a traceId. Every
 * branch of both callbacks deletes the temporary zip and posts exactly one success or error
 * through the main-looper handler. The Dart future therefore completes once, with either a map of
 * traceId and fileUrl or an error code naming the stage that failed.
 */
package ai.enjoy.mgr.flutter;

import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.contact.ContactUsApiService;
import ai.enjoy.net.api.upload.BackupServerFileInfoModel;
import ai.enjoy.net.response.BaseResponse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContactUsMethodCallHandler implements MethodChannel.MethodCallHandler {

    private static final String METHOD_REPORT_LOCAL_LOG = "reportLocalLog";
    /**
     * Sent as eventType in the tracker request so the server can tell this report from other
     * events.
     */
    private static final String EVENT_TYPE_LOCAL_LOG_UPLOAD = "LocalLogUpLoad";

    private static final String TAG = "ContactUsMethodCallHandler";
    /**
     * Cap on the summed uncompressed sizes of the chosen files: 10 × 1024 × 1024 = 10,485,760
     * bytes. The zip itself is usually smaller.
     */
    private static final long MAX_RAW_LOG_SIZE_BYTES = 10 * 1024 * 1024L;
    /**
     * These three timeouts replace the shared client's values for the upload client only: 30 s to
     * connect, 120 s each for writing and reading.
     */
    private static final int UPLOAD_CONNECT_TIMEOUT_SECONDS = 30;
    private static final int UPLOAD_WRITE_TIMEOUT_SECONDS = 120;
    private static final int UPLOAD_READ_TIMEOUT_SECONDS = 120;

    private final Context context;

    /**
     * Replies go through this handler so that result.success and result.error always run on the
     * main looper, whatever thread a network callback arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContactUsMethodCallHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // reportLocalLog is the only method this handler serves; any other name is answered at
        // once.
        if (!METHOD_REPORT_LOCAL_LOG.equals(call.method)) {
            result.notImplemented();
            return;
        }

        String userId = call.argument("userId");
        // A null, empty or whitespace-only userId is rejected before any file work starts.
        if (userId == null || userId.trim().isEmpty()) {
            result.error("INVALID_ARGUMENT", "userId is required", null);
            return;
        }

        // Null here covers every way the zip can fail: no android_log directory, no files in it,
        // nothing selectable, or an IOException while zipping.
        final File zipFile = buildLogZipFile();
        if (zipFile == null || !zipFile.exists()) {
            result.error("NO_LOG_FILE", "No local log file found", null);
            return;
        }

        XLog.tag(TAG).i("Start reportLocalLog: userId=" + userId + ", file=" + zipFile.getAbsolutePath());
        // From here the result is answered asynchronously; onMethodCall returns before the upload
        // completes.
        uploadSystemFileAndTrack(zipFile, userId, result);
    }

    /**
     * Nothing is cached, so a new OkHttp client and Retrofit service are built on every report.
     */
    private ContactUsApiService getApiService() {
        return buildContactUploadApiService();
    }

    private void uploadSystemFileAndTrack(final File zipFile, final String userId, final MethodChannel.Result result) {
        final ContactUsApiService apiService = getApiService();

        // The zip is sent as raw bytes in the form field "file", under the zip's own file name.
        RequestBody requestBody = RequestBody.create(zipFile, MediaType.parse("application/octet-stream"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", zipFile.getName(), requestBody);

        apiService.uploadSystem(part).enqueue(new Callback<BaseResponse<BackupServerFileInfoModel>>() {
            @Override
            public void onResponse(Call<BaseResponse<BackupServerFileInfoModel>> call,
                                   Response<BaseResponse<BackupServerFileInfoModel>> response) {
                BaseResponse<BackupServerFileInfoModel> body = response.body();
                // A null body counts as failure here; Retrofit returns null for non-2xx responses.
                // A false success flag or missing data also counts as failure, and in those cases
                // the server's message becomes the error text.
                if (body == null || !body.isSuccess() || body.getData() == null) {
                    String message = body == null ? "uploadSystem response is null" : body.getMessage();
                    XLog.tag(TAG).e("uploadSystem failed: " + message);
                    cleanupTempZip(zipFile);
                    postResultError(result, "UPLOAD_FAILED", message);
                    return;
                }

                // Even a successful upload needs a non-blank fileUrl, because that URL is the only
                // thing the tracker event carries forward.
                String fileUrl = body.getData().getFileUrl();
                if (fileUrl == null || fileUrl.trim().isEmpty()) {
                    XLog.tag(TAG).e("uploadSystem success but fileUrl is empty");
                    cleanupTempZip(zipFile);
                    postResultError(result, "UPLOAD_FILE_URL_EMPTY", "fileUrl is empty");
                    return;
                }

                XLog.tag(TAG).i("uploadSystem success: fileUrl=" + fileUrl);
                // The zip is not deleted yet on this path; trackerEvent deletes it when its own
                // request ends.
                trackerEvent(apiService, userId, fileUrl, zipFile, result);
            }

            @Override
            public void onFailure(Call<BaseResponse<BackupServerFileInfoModel>> call, Throwable t) {
                XLog.tag(TAG).e("uploadSystem onFailure", t);
                cleanupTempZip(zipFile);
                postResultError(result, "UPLOAD_FAILURE", t.getMessage());
            }
        });
    }

    /**
     * Second stage, run only after a good upload. The body is serialized by the Gson converter as
     * {eventType: "LocalLogUpLoad", eventId: userId, params: {url: fileUrl}}.
     */
    private void trackerEvent(ContactUsApiService apiService,
                              String userId,
                              String fileUrl,
                              File zipFile,
                              MethodChannel.Result result) {
        Map<String, Object> body = new HashMap<>();
        body.put("eventType", EVENT_TYPE_LOCAL_LOG_UPLOAD);
        body.put("eventId", userId);
        Map<String, String> params = new HashMap<>();
        params.put("url", fileUrl);
        body.put("params", params);

        apiService.trackerEvent(body).enqueue(new Callback<BaseResponse<Map<String, String>>>() {
            @Override
            public void onResponse(Call<BaseResponse<Map<String, String>>> call,
                                   Response<BaseResponse<Map<String, String>>> response) {
                BaseResponse<Map<String, String>> trackerResponse = response.body();
                if (trackerResponse == null || !trackerResponse.isSuccess() || trackerResponse.getData() == null) {
                    String message = trackerResponse == null ? "tracker/event response is null" : trackerResponse.getMessage();
                    XLog.tag(TAG).e("tracker/event failed: " + message);
                    cleanupTempZip(zipFile);
                    postResultError(result, "TRACKER_FAILED", message);
                    return;
                }

                // traceId is read from the response's data map and must be non-blank; otherwise
                // the report counts as failed even though the request succeeded.
                String traceId = trackerResponse.getData().get("traceId");
                if (traceId == null || traceId.trim().isEmpty()) {
                    XLog.tag(TAG).e("tracker/event success but traceId is empty");
                    cleanupTempZip(zipFile);
                    postResultError(result, "TRACE_ID_EMPTY", "traceId is empty");
                    return;
                }

                XLog.tag(TAG).i("tracker/event success: traceId=" + traceId);
                // The zip is deleted before replying, and Dart receives both the traceId and the
                // fileUrl it was recorded with.
                cleanupTempZip(zipFile);
                Map<String, String> output = new HashMap<>();
                output.put("traceId", traceId);
                output.put("fileUrl", fileUrl);
                postResultSuccess(result, output);
            }

            @Override
            public void onFailure(Call<BaseResponse<Map<String, String>>> call, Throwable t) {
                XLog.tag(TAG).e("tracker/event onFailure", t);
                cleanupTempZip(zipFile);
                postResultError(result, "TRACKER_FAILURE", t.getMessage());
            }
        });
    }

    private File buildLogZipFile() {
        // Logs are read from filesDir/android_log, including its subdirectories; a missing path or
        // a plain file at that path means there is nothing to report.
        File androidLogDir = new File(context.getFilesDir(), "android_log");
        if (!androidLogDir.exists() || !androidLogDir.isDirectory()) {
            return null;
        }

        List<File> logFiles = new ArrayList<>();
        collectFilesRecursively(androidLogDir, logFiles);
        if (logFiles.isEmpty()) {
            return null;
        }

        Collections.sort(logFiles, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // The arguments are reversed to sort by lastModified descending, so the newest
                // logs come first and win the size budget.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });

        List<File> selectedFiles = selectLatestFilesWithinRawSizeLimit(logFiles, MAX_RAW_LOG_SIZE_BYTES);
        if (selectedFiles.isEmpty()) {
            return null;
        }

        // The timestamped "android_log_upload_…zip" name in the cache directory is exactly the
        // pattern that cleanupTempZip requires before it deletes anything.
        File zipFile = new File(context.getCacheDir(), "android_log_upload_" + System.currentTimeMillis() + ".zip");
        try {
            zipFiles(zipFile, androidLogDir, selectedFiles);
            XLog.tag(TAG).i("Log zip built: selectedEntries=" + selectedFiles.size()
                    + ", rawBytes=" + sumFileSizes(selectedFiles)
                    + ", zipSize=" + zipFile.length());
            return zipFile;
        } catch (IOException e) {
            XLog.tag(TAG).e("Failed to build zip for android_log", e);
            // A half-written zip is removed so that a failed build leaves no temp file behind.
            cleanupTempZip(zipFile);
            return null;
        }
    }

    /**
     * Greedy pick, newest to oldest. A file that would overflow the limit is skipped rather than
     * ending the loop, so older, smaller files can still fill the remaining space. Example with a
     * 10 MiB limit and sizes 6, 5 and 3 MiB (newest first): 6 is taken (total 6), 5 is skipped (11
     * > 10), 3 is taken (total 9). Zero-length entries and non-files are never selected.
     */
    private List<File> selectLatestFilesWithinRawSizeLimit(List<File> sortedFiles, long maxRawBytes) {
        List<File> selectedFiles = new ArrayList<>();
        long totalRawBytes = 0L;

        for (File file : sortedFiles) {
            if (!file.isFile()) {
                continue;
            }

            long fileSize = file.length();
            if (fileSize <= 0) {
                continue;
            }

            if (totalRawBytes + fileSize > maxRawBytes) {
                continue;
            }

            selectedFiles.add(file);
            totalRawBytes += fileSize;
        }

        // Fallback when nothing fit, for example when every file exceeds 10 MiB alone. The newest
        // file is sent by itself, even though that exceeds the cap. Only the first file in the
        // sorted list is tried, so if it is empty the result stays empty.
        if (selectedFiles.isEmpty() && !sortedFiles.isEmpty()) {
            File newestFile = sortedFiles.get(0);
            if (newestFile.isFile() && newestFile.length() > 0) {
                selectedFiles.add(newestFile);
            }
        }

        XLog.tag(TAG).i("Selected latest logs within raw size limit: selectedEntries=" + selectedFiles.size()
                + ", rawBytes=" + totalRawBytes + ", limit=" + maxRawBytes);
        return selectedFiles;
    }

    /**
     * Used only for the log line after zipping. Non-files and nulls are skipped, and lengths are
     * clamped at zero.
     */
    private long sumFileSizes(List<File> files) {
        long total = 0L;
        for (File file : files) {
            if (file == null || !file.isFile()) {
                continue;
            }
            total += Math.max(0L, file.length());
        }
        return total;
    }

    private void collectFilesRecursively(File dir, List<File> target) {
        // listFiles returns null for an unreadable path or a non-directory; that case is treated
        // like an empty folder.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            // Depth-first walk that flattens every regular file under dir into target; directories
            // themselves are never added.
            if (file.isDirectory()) {
                collectFilesRecursively(file, target);
            } else if (file.isFile()) {
                target.add(file);
            }
        }
    }

    private void zipFiles(File zipFile, File baseDir, List<File> certainFiles) throws IOException {
        // One 8 KiB buffer is reused for every entry's copy loop.
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : certainFiles) {
                // Entry names are paths relative to android_log, so subfolders are kept inside the
                // zip; for example, android_log/sub/a.log is stored as "sub/a.log".
                String relativePath = baseDir.toURI().relativize(file.toURI()).getPath();
                // Fallback so that an entry never gets an empty name.
                if (relativePath.isEmpty()) {
                    relativePath = file.getName();
                }

                zipOutputStream.putNextEntry(new ZipEntry(relativePath));
                try (FileInputStream fis = new FileInputStream(file)) {
                    int len;
                    while ((len = fis.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, len);
                    }
                }
                // Each entry is closed before the next putNextEntry, so entries do not run into
                // one another.
                zipOutputStream.closeEntry();
            }
            // finish writes the zip's central directory before the try-with-resources block closes
            // the file.
            zipOutputStream.finish();
        }
    }

    /**
     * Deletes only a file that sits directly in the cache directory and matches the
     * android_log_upload_*.zip pattern. Any other path passed in is left untouched. The zip is
     * created as new File(getCacheDir(), name), so its parent string equals the cache path.
     */
    private void cleanupTempZip(File zipFile) {
        File cacheDir = context.getCacheDir();
        if (zipFile.exists()) {
            String parentPath = zipFile.getParent();
            if (parentPath != null
                    && parentPath.equals(cacheDir.getAbsolutePath())
                    && zipFile.getName().startsWith("android_log_upload_")
                    && zipFile.getName().endsWith(".zip")) {
                // The boolean returned by delete is ignored; a file that fails to delete stays in
                // the cache.
                zipFile.delete();
            }
        }
    }

    private void postResultSuccess(MethodChannel.Result result, Object value) {
        mainHandler.post(() -> result.success(value));
    }

    private void postResultError(MethodChannel.Result result, String code, String message) {
        // A null message (Throwable.getMessage can be null) is sent as an empty string.
        mainHandler.post(() -> result.error(code, message == null ? "" : message, null));
    }

    private ContactUsApiService buildContactUploadApiService() {
        RetrofitAPIManager apiManager = RetrofitAPIManager.getInstance();
        OkHttpClient base = apiManager.getHttpClient();

        // newBuilder starts from the shared client, so its connection pool and interceptors carry
        // over; only the three timeouts differ.
        OkHttpClient uploadClient = base.newBuilder()
                .connectTimeout(UPLOAD_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(UPLOAD_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(UPLOAD_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

        // Uses the same server URL and Gson setup as the shared RetrofitAPIManager, so responses
        // parse into BaseResponse the same way.
        return new Retrofit.Builder()
                .baseUrl(RetrofitAPIManager.serverUrl())
                .client(uploadClient)
                .addConverterFactory(GsonConverterFactory.create(apiManager.createGson()))
                .build()
                .create(ContactUsApiService.class);
    }
}
