/*
 * Persists crash requests as JSON files in a directory under the app cache and reads them back for
 * upload. saveCrashLog names each file by the current second. listPendingCrashFiles returns every
 * .json file in the directory, and readCrashLog parses one with Gson, returning null on any
 * failure. deleteCrashLog removes a file once it has been handled. Each call resolves the
 * directory afresh and creates it if it is absent.
 */
package ai.enjoy.mgr.crash;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class EnjoyCrashStorage {

    private static final String TAG = "EnjoyCrashStorage";
    private static final String CRASH_DIR_NAME = "EnjoyCrash";
    /**
     * The file name is this prefix, then the timestamp, then the suffix; listing checks only the
     * suffix.
     */
    private static final String FILE_PREFIX = "Crash(Uncaught) ";
    private static final String FILE_SUFFIX = ".json";
    private static final Gson GSON = new Gson();

    private EnjoyCrashStorage() { }

    static void saveCrashLog(Context context, EnjoyCrashLogRequest logRequest) {
        File dir = getCrashDirectory(context);
        if (dir == null) {
            return;
        }

        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Names have one-second resolution, so two crashes saved in the same second map to one
        // path, and the later write replaces the earlier one.
        File target = new File(dir, FILE_PREFIX + timestamp + FILE_SUFFIX);
        String json = GSON.toJson(logRequest);
        // The class lock serializes writes between threads of this process only.
        synchronized (EnjoyCrashStorage.class) {
            try (OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(target, false),
                    StandardCharsets.UTF_8)) {
                writer.write(json);
                writer.flush();
                XLog.tag(TAG).i("Saved crash log: " + target.getAbsolutePath());
            } catch (IOException e) {
                XLog.tag(TAG).e("Failed to save crash log", e);
            }
        }
    }

    static List<File> listPendingCrashFiles(Context context) {
        File dir = getCrashDirectory(context);
        List<File> result = new ArrayList<>();
        // A missing or unusable directory yields an empty list, never null, so callers can test
        // isEmpty directly.
        if (dir == null || !dir.exists()) {
            return result;
        }

        // listFiles has no defined order, so uploads need not follow the order of the crashes.
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }

        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(FILE_SUFFIX)) {
                result.add(file);
            }
        }
        return result;
    }

    static EnjoyCrashLogRequest readCrashLog(File file) {
        try {
            String json = readUtf8File(file);
            return GSON.fromJson(json, EnjoyCrashLogRequest.class);
        } catch (Exception e) {
            XLog.tag(TAG).e("Failed to read crash log: " + file.getName(), e);
            return null;
        }
    }

    private static String readUtf8File(File file) throws IOException {
        long length = file.length();
        // An empty or missing file returns an empty string, which Gson parses to null, so the
        // upload path treats it as unreadable and deletes it.
        if (length <= 0L) {
            return "";
        }
        if (length > Integer.MAX_VALUE) {
            throw new IOException("Crash log file too large: " + file.getName());
        }
        int size = (int) length;
        byte[] buffer = new byte[size];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            int offset = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends early.
            while (offset < size) {
                int read = inputStream.read(buffer, offset, size - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            // A file that shrank after its length was taken ends short and is rejected, so no
            // partly zero-filled buffer gets parsed.
            if (offset != size) {
                throw new IOException("Unexpected EOF while reading: " + file.getName());
            }
        }
        return new String(buffer, StandardCharsets.UTF_8);
    }

    static void deleteCrashLog(File file) {
        if (!file.delete()) {
            XLog.tag(TAG).w("Failed to delete crash log: " + file.getAbsolutePath());
        }
    }

    private static File getCrashDirectory(Context context) {
        // The cache directory can be cleared by the system, so pending logs may disappear before
        // they are uploaded.
        File base = context.getCacheDir();
        if (base == null) {
            return null;
        }
        File dir = new File(base, CRASH_DIR_NAME);
        // mkdirs also creates missing parents; a null return makes save skip writing and listing
        // return an empty list.
        if (!dir.exists() && !dir.mkdirs()) {
            XLog.tag(TAG).e("Failed to create crash directory: " + dir.getAbsolutePath());
            return null;
        }
        return dir;
    }
}
