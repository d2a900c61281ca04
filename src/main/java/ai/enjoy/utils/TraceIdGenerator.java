/*
 * Builds trace ids from i, then the current local time as HHmmss, then the last 10 hex digits of a
 * random UUID in lower case: 17 characters in all, such as i093015 followed by ten hex digits. The
 * formatter is kept per thread because SimpleDateFormat is not thread-safe. cleanup drops the
 * calling thread's copy, and the next generate on that thread recreates it.
 */
package ai.enjoy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@Deprecated
public class TraceIdGenerator {
    public static final String HEAD_KEY = "x-traceid";
    private static final ThreadLocal<SimpleDateFormat> TIME_FORMATTER =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("HHmmss", Locale.US));

    private static final String PREFIX = "i";
    private static final int UUID_SUFFIX_LENGTH = 10;

    public static String generate() {
        String timeFactor = generateTimeFactor();
        String uuidSuffix = generateUuidSuffix();
        return PREFIX + timeFactor + uuidSuffix;
    }

    private static String generateTimeFactor() {
        return TIME_FORMATTER.get().format(new Date());
    }

    private static String generateUuidSuffix() {
        String fullUuid = UUID.randomUUID().toString().replace("-", "");
        String lowerUuid = fullUuid.toLowerCase(Locale.US);
        return lowerUuid.substring(lowerUuid.length() - UUID_SUFFIX_LENGTH);
    }

    public static void cleanup() {
        TIME_FORMATTER.remove();
    }
}
