/*
 * Sets up the xLog library through a single lazily created instance: a global tag, a log level
 * chosen by build type, and printers for logcat and for rotating files under the app's internal
 * files directory. Official-flavor builds log only to files.
 */
package ai.enjoy.utils;

import android.content.Context;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;

public class LogUtil {
    private LogUtil() {
    }

    /**
     * Age limit in milliseconds for the file clean strategy; log files last modified longer ago
     * than this are deleted.
     */
    private static final long MAX_TIME = 259200000L;

    /**
     * The holder class is loaded on the first getInstance call, so INSTANCE is created lazily, and
     * the JVM's class initialisation makes this thread-safe without locks.
     */
    private static class SingletonLoader {
        private static final LogUtil INSTANCE = new LogUtil();
    }

    public static LogUtil getInstance() {
        return SingletonLoader.INSTANCE;
    }

    public void init(Context context) {
        // Debug builds log every level; other builds log DEBUG and above.
        LogConfiguration config =
                new LogConfiguration.Builder()
                        .tag("enjoy_android")
                        .logLevel(EnjoyBuildConfig.isDebug() ? LogLevel.ALL : LogLevel.DEBUG)
                        .build();
        AndroidPrinter androidPrinter = new AndroidPrinter(false);

        // Files go in an android_log directory under internal storage, named per day by
        // DateFileNameGenerator, and backed up once they reach the byte size given to the backup
        // strategy.
        String baseFile = context.getFilesDir().getPath() + "/android_log";
        FilePrinter filePrinter = new FilePrinter.Builder(baseFile)
                .fileNameGenerator(new DateFileNameGenerator())
                .backupStrategy(new FileSizeBackupStrategy2(10485760L, 0))
                .cleanStrategy(new FileLastModifiedCleanStrategy(MAX_TIME))
                .flattener(new PatternFlattener("{d yyyy-MM-dd HH:mm:ss XXX} {L}/{t}: {m}"))
                .build();

        XLog.init(config, EnjoyBuildConfig.isOfficialFlavor() ?
                new Printer[]{
                        filePrinter
                } : new Printer[]{
                        androidPrinter,
                        filePrinter
                });

    }


}
