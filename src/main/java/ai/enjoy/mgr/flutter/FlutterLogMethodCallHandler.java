/*
 * Bridges a Flutter method channel to native logging and Firebase Crashlytics. onMethodCall checks
 * the global switch, the method name and that the arguments are a map, then hands the map to one
 * handler per method. Each handler cleans its fields with trimToNull and answers the result
 * exactly once. Log calls always go to XLog and, when the report flag is set, also to a
 * CrashlyticsReporter. The Firebase implementation of that reporter turns error and critical
 * entries into a FlutterCrashReport, picks a user id and records a typed exception carrying the
 * Dart frames. The public constructor uses that Firebase reporter, while the package-private one
 * accepts any CrashlyticsReporter.
 */
package ai.enjoy.mgr.flutter;

import ai.enjoy.business.login.LoginManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FlutterLogMethodCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * Global switch shared by all instances and read on every call; when false, every call,
     * including unknown method names, gets success(null) and nothing is logged or reported.
     */
    public static boolean isEnabled = true;

    private static final String METHOD_LOG = "log";
    private static final String METHOD_CRASHLYTICS_LOG = "crashlyticsLog";
    private static final String METHOD_SET_CUSTOM_KEY = "setCustomKey";
    private static final String METHOD_SET_USER_IDENTIFIER = "setUserIdentifier";
    /**
     * Argument key whose map value customKeysFrom turns into caller-supplied Crashlytics custom
     * keys.
     */
    private static final String KEY_CUSTOM_KEYS = "customKeys";

    private static final String KEY_LEVEL = "level";
    private static final String KEY_TAG = "tag";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STACK_TRACE = "stackTrace";
    private static final String KEY_STACK_TRACE_ELEMENTS = "stackTraceElements";
    private static final String KEY_REPORT = "report";
    private static final String KEY_FATAL = "fatal";
    private static final String KEY_ERROR_TYPE = "errorType";
    private static final String KEY_LIBRARY = "library";
    private static final String KEY_CONTEXT = "context";
    private static final String KEY_REASON = "reason";
    private static final String KEY_INFORMATION = "information";
    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";
    private static final String KEY_IDENTIFIER = "identifier";
    /**
     * This key and FLUTTER_USER_ID_KEY are checked in this order when resolving a report's user
     * id, and both are written back with the resolved id on each recorded report.
     */
    private static final String USER_ID_KEY = "userId";
    private static final String FLUTTER_USER_ID_KEY = "flutterUserId";

    private static final String DEFAULT_TAG = "Flutter";
    /**
     * Sent as the "domain" custom key of every recorded report.
     */
    private static final String CRASHLYTICS_DOMAIN = "ai.enjoy.flutter";
    /**
     * Longest tag kept by normalizeTag; for example, a 30-character tag keeps only its first 23
     * characters.
     */
    private static final int MAX_TAG_LENGTH = 23;
    /**
     * Receives every Crashlytics-bound call; it is set once by a constructor.
     */
    private final CrashlyticsReporter crashlyticsReporter;

    public FlutterLogMethodCallHandler() {
        this(new FirebaseCrashlyticsReporter());
    }

    /**
     * Package-private constructor that accepts any reporter in place of the Firebase-backed
     * default.
     */
    FlutterLogMethodCallHandler(CrashlyticsReporter crashlyticsReporter) {
        this.crashlyticsReporter = crashlyticsReporter;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Answered before the name and argument checks, so a disabled handler never replies
        // notImplemented or invalid_args.
        if (!isEnabled) {
            result.success(null);
            return;
        }

        // Names are checked before arguments, so an unknown method gets notImplemented even when
        // its arguments are not a map.
        if (!METHOD_LOG.equals(call.method)
                && !METHOD_CRASHLYTICS_LOG.equals(call.method)
                && !METHOD_SET_CUSTOM_KEY.equals(call.method)
                && !METHOD_SET_USER_IDENTIFIER.equals(call.method)) {
            result.notImplemented();
            return;
        }
        // Every supported method takes named arguments, so null or list arguments are rejected
        // here with invalid_args.
        if (!(call.arguments instanceof Map)) {
            result.error("invalid_args", "Arguments must be a map", null);
            return;
        }

        Map<?, ?> args = (Map<?, ?>) call.arguments;
        switch (call.method) {
            case METHOD_LOG:
                handleLog(args, result);
                break;
            case METHOD_CRASHLYTICS_LOG:
                handleCrashlyticsLog(args, result);
                break;
            case METHOD_SET_CUSTOM_KEY:
                handleSetCustomKey(args, result);
                break;
            case METHOD_SET_USER_IDENTIFIER:
                handleSetUserIdentifier(args, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Reads all fields up front: strings are trimmed with blanks turned into null, and lists and
     * maps are filtered by the helpers below. Only message is required. XLog gets the message,
     * plus a newline and the stack trace when one exists, under the normalized tag. The report
     * flag only decides whether the reporter sees the entry; the Firebase reporter still drops
     * anything below error level.
     */
    private void handleLog(@NonNull Map<?, ?> args, @NonNull MethodChannel.Result result) {
        String level = trimToNull(toStringOrNull(args.get(KEY_LEVEL)));
        String tag = trimToNull(toStringOrNull(args.get(KEY_TAG)));
        String message = trimToNull(toStringOrNull(args.get(KEY_MESSAGE)));
        String stackTrace = trimToNull(toStringOrNull(args.get(KEY_STACK_TRACE)));
        List<Map<String, String>> stackTraceElements = stackTraceElementsFrom(args.get(KEY_STACK_TRACE_ELEMENTS));
        // Only a real Boolean true counts, so a missing key or the string "true" leaves report and
        // fatal false.
        boolean report = Boolean.TRUE.equals(args.get(KEY_REPORT));
        boolean fatal = Boolean.TRUE.equals(args.get(KEY_FATAL));
        String errorType = trimToNull(toStringOrNull(args.get(KEY_ERROR_TYPE)));
        String library = trimToNull(toStringOrNull(args.get(KEY_LIBRARY)));
        String context = trimToNull(toStringOrNull(args.get(KEY_CONTEXT)));
        String reason = trimToNull(toStringOrNull(args.get(KEY_REASON)));
        List<String> information = stringListFrom(args.get(KEY_INFORMATION));
        Map<String, Object> customKeys = customKeysFrom(args.get(KEY_CUSTOM_KEYS));

        // Checked after trimming, so a message of only spaces fails with invalid_args and nothing
        // is logged.
        if (isNullOrEmpty(message)) {
            result.error("invalid_args", "message is required", null);
            return;
        }

        String normalizedTag = normalizeTag(tag);
        write(level, normalizedTag, isNullOrEmpty(stackTrace) ? message : message + "\n" + stackTrace);
        if (report) {
            // The reporter gets the normalized tag with the bare message and stack trace passed
            // separately, not the combined log line.
            crashlyticsReporter.record(level, normalizedTag, message, stackTrace, stackTraceElements,
                    fatal, errorType, library, context, reason, information, customKeys);
        }
        result.success(null);
    }

    /**
     * Adds a breadcrumb line through the reporter; the message is trimmed and must not be blank.
     */
    private void handleCrashlyticsLog(@NonNull Map<?, ?> args, @NonNull MethodChannel.Result result) {
        String message = trimToNull(toStringOrNull(args.get(KEY_MESSAGE)));
        if (isNullOrEmpty(message)) {
            result.error("invalid_args", "message is required", null);
            return;
        }

        crashlyticsReporter.log(message);
        result.success(null);
    }

    /**
     * The key is trimmed and must not be blank, while the value is passed on untyped. Only a null
     * value is rejected, so an empty string value is accepted.
     */
    private void handleSetCustomKey(@NonNull Map<?, ?> args, @NonNull MethodChannel.Result result) {
        String key = trimToNull(toStringOrNull(args.get(KEY_KEY)));
        Object value = args.get(KEY_VALUE);
        if (isNullOrEmpty(key) || value == null) {
            result.error("invalid_args", "key and value are required", null);
            return;
        }

        crashlyticsReporter.setCustomKey(key, value);
        result.success(null);
    }

    /**
     * Unlike the other handlers, a blank identifier is not turned into null, so "  " passes and is
     * set as an empty identifier after trim. Only a missing or null identifier is rejected, and
     * non-strings are converted, so 42 becomes "42".
     */
    private void handleSetUserIdentifier(@NonNull Map<?, ?> args, @NonNull MethodChannel.Result result) {
        String identifier = toStringOrNull(args.get(KEY_IDENTIFIER));
        if (identifier == null) {
            result.error("invalid_args", "identifier is required", null);
            return;
        }

        crashlyticsReporter.setUserIdentifier(identifier.trim());
        result.success(null);
    }

    /**
     * Matching ignores case and surrounding spaces, so " Warning " logs with w. Null or unknown
     * levels fall to debug, and critical logs at error level with a "[CRITICAL] " prefix.
     */
    private static void write(String level, String tag, String message) {
        String normalizedLevel = normalizeLevel(level);
        switch (normalizedLevel) {
            case "verbose":
                XLog.tag(tag).v(message);
                break;
            case "debug":
                XLog.tag(tag).d(message);
                break;
            case "info":
                XLog.tag(tag).i(message);
                break;
            case "warning":
                XLog.tag(tag).w(message);
                break;
            case "error":
                XLog.tag(tag).e(message);
                break;
            case "critical":
                XLog.tag(tag).e("[CRITICAL] " + message);
                break;
            default:
                XLog.tag(tag).d(message);
                break;
        }
    }

    /**
     * Replaces every character outside letters, digits, dot, underscore and hyphen, so "my tag!"
     * becomes "my_tag_". Null or empty tags become DEFAULT_TAG.
     */
    @NonNull
    private static String normalizeTag(@Nullable String tag) {
        if (isNullOrEmpty(tag)) {
            return DEFAULT_TAG;
        }

        String normalized = tag.trim().replaceAll("[^A-Za-z0-9._-]", "_");
        // A tag of only spaces passes the first check but trims to empty here, so it also falls
        // back to DEFAULT_TAG.
        if (isNullOrEmpty(normalized)) {
            return DEFAULT_TAG;
        }
        if (normalized.length() > MAX_TAG_LENGTH) {
            return normalized.substring(0, MAX_TAG_LENGTH);
        }
        return normalized;
    }

    /**
     * Uses String.valueOf, so numbers and booleans become their text, for example 3 becomes "3";
     * only null stays null.
     */
    @Nullable
    private static String toStringOrNull(@Nullable Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Turns empty and whitespace-only strings into null, which lets callers use one isNullOrEmpty
     * check for missing and blank values.
     */
    @Nullable
    private static String trimToNull(@Nullable String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Matches exactly, so keys differing in case or spacing, such as "UserId", are not treated as
     * user id keys.
     */
    private static boolean isUserIdKey(@Nullable String key) {
        return USER_ID_KEY.equals(key) || FLUTTER_USER_ID_KEY.equals(key);
    }

    /**
     * Returns "" for null so that switch statements on the result never see null.
     */
    @NonNull
    private static String normalizeLevel(@Nullable String level) {
        if (level == null) {
            return "";
        }
        return level.trim().toLowerCase();
    }

    /**
     * Shorthand with no Dart frames, delegating to the overload below.
     */
    @Nullable
    static FlutterCrashReport buildCrashReport(
            @Nullable String level,
            @NonNull String tag,
            @NonNull String message,
            @Nullable String stackTrace) {
        return buildCrashReport(level, tag, message, stackTrace, Collections.emptyList());
    }

    /**
     * Shorthand for a non-fatal report with no error metadata, information or custom keys.
     */
    @Nullable
    static FlutterCrashReport buildCrashReport(
            @Nullable String level,
            @NonNull String tag,
            @NonNull String message,
            @Nullable String stackTrace,
            @NonNull List<Map<String, String>> stackTraceElements) {
        return buildCrashReport(level, tag, message, stackTrace, stackTraceElements, false,
                null, null, null, null, Collections.emptyList(), Collections.emptyMap());
    }

    /**
     * Returns null for any level other than error or critical after trim and lowercase, which is
     * how the Firebase reporter ignores lower levels. code is 2 when fatal and 1 otherwise; for
     * example, level " ERROR " with fatal true gives level "error" and code 2. Null information or
     * customKeys become empty collections, so the reporter can iterate them without null checks.
     */
    @Nullable
    static FlutterCrashReport buildCrashReport(
            @Nullable String level,
            @NonNull String tag,
            @NonNull String message,
            @Nullable String stackTrace,
            @NonNull List<Map<String, String>> stackTraceElements,
            boolean fatal,
            @Nullable String errorType,
            @Nullable String library,
            @Nullable String context,
            @Nullable String reason,
            @NonNull List<String> information,
            @NonNull Map<String, Object> customKeys) {
        String normalizedLevel = normalizeLevel(level);
        if (!"error".equals(normalizedLevel) && !"critical".equals(normalizedLevel)) {
            return null;
        }

        return new FlutterCrashReport(
                CRASHLYTICS_DOMAIN,
                fatal ? 2 : 1,
                tag,
                normalizedLevel,
                message,
                stackTrace,
                buildDartStackTrace(stackTraceElements),
                fatal,
                errorType,
                library,
                context,
                reason,
                information == null ? Collections.emptyList() : information,
                customKeys == null ? Collections.emptyMap() : customKeys);
    }

    /**
     * A non-blank userId custom key wins, then flutterUserId, then the logged-in native user. For
     * {"userId": " ", "flutterUserId": "7"} the blank userId is skipped and "7" is returned.
     */
    @Nullable
    static String resolveReportUserId(@Nullable Map<String, Object> customKeys) {
        String customKeyUserId = userIdFromCustomKeys(customKeys);
        if (!isNullOrEmpty(customKeyUserId)) {
            return customKeyUserId;
        }
        return currentNativeUserId();
    }

    @Nullable
    private static String userIdFromCustomKeys(@Nullable Map<String, Object> customKeys) {
        if (customKeys == null || customKeys.isEmpty()) {
            return null;
        }

        String userId = trimToNull(toStringOrNull(customKeys.get(USER_ID_KEY)));
        if (!isNullOrEmpty(userId)) {
            return userId;
        }
        return trimToNull(toStringOrNull(customKeys.get(FLUTTER_USER_ID_KEY)));
    }

    /**
     * Only a positive id from LoginManager counts; null, zero or negative ids and any exception
     * while reading it all yield null.
     */
    @Nullable
    private static String currentNativeUserId() {
        try {
            Long userId = LoginManager.getInstance().getUserId();
            if (userId != null && userId > 0) {
                return String.valueOf(userId);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Picks the exception class to record. A report whose errorType is "PlatformException", or
     * whose message starts with "PlatformException(", gets FlutterPlatformException; errorType
     * "FlutterError" gets FlutterFrameworkException; anything else gets FlutterDartException. The
     * message comes from description(), and a null report gives a plain "Flutter error" exception.
     */
    @NonNull
    static RuntimeException buildReportedException(@Nullable FlutterCrashReport report) {
        if (report == null) {
            return new FlutterDartException("Flutter error");
        }
        if ("PlatformException".equals(report.errorType)
                || (!isNullOrEmpty(report.message) && report.message.startsWith("PlatformException("))) {
            return new FlutterPlatformException(report.description());
        }
        if ("FlutterError".equals(report.errorType)) {
            return new FlutterFrameworkException(report.description());
        }
        return new FlutterDartException(report.description());
    }

    /**
     * Casts without checking element types; anything that is not a list gives an empty list, and
     * entries that cannot be converted are dropped later by generateStackTraceElement.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> stackTraceElementsFrom(@Nullable Object value) {
        if (!(value instanceof List<?>)) {
            return Collections.emptyList();
        }
        return (List<Map<String, String>>) (List<?>) value;
    }

    /**
     * Keeps list order while stringifying and trimming each item and dropping nulls and blanks, so
     * [" a ", null, "", 2] becomes ["a", "2"]. A non-list gives an empty list.
     */
    @NonNull
    private static List<String> stringListFrom(@Nullable Object value) {
        if (!(value instanceof List<?>)) {
            return Collections.emptyList();
        }

        List<?> rawList = (List<?>) value;
        List<String> values = new ArrayList<>();
        for (Object item : rawList) {
            String stringValue = trimToNull(toStringOrNull(item));
            if (!isNullOrEmpty(stringValue)) {
                values.add(stringValue);
            }
        }
        return values;
    }

    /**
     * Keys are stringified and trimmed, and entries with a blank key or null value are dropped.
     * LinkedHashMap keeps source order, and keys that trim to the same text, such as " a" then
     * "a", keep the later value.
     */
    @NonNull
    private static Map<String, Object> customKeysFrom(@Nullable Object value) {
        if (!(value instanceof Map<?, ?>)) {
            return Collections.emptyMap();
        }

        Map<?, ?> rawMap = (Map<?, ?>) value;
        LinkedHashMap<String, Object> customKeys = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : rawMap.entrySet()) {
            String key = trimToNull(toStringOrNull(entry.getKey()));
            Object entryValue = entry.getValue();
            if (!isNullOrEmpty(key) && entryValue != null) {
                customKeys.put(key, entryValue);
            }
        }
        return customKeys;
    }

    /**
     * Skips null and empty strings, so optional report fields add no key at all rather than an
     * empty one.
     */
    private static void putStringIfPresent(
            @NonNull CustomKeysAndValues.Builder builder,
            @NonNull String key,
            @Nullable String value) {
        if (!isNullOrEmpty(value)) {
            builder.putString(key, value);
        }
    }

    /**
     * Boxed Boolean, Double, Float, Integer and Long values use the matching typed setter. Any
     * other value, such as a String, list or map, is stored as its String.valueOf text, and blank
     * keys or null values are ignored.
     */
    private static void putCustomKey(
            @NonNull CustomKeysAndValues.Builder builder,
            @Nullable String key,
            @Nullable Object value) {
        if (isNullOrEmpty(key) || value == null) {
            return;
        }

        if (value instanceof Boolean) {
            builder.putBoolean(key, (Boolean) value);
        } else if (value instanceof Double) {
            builder.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            builder.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            builder.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            builder.putLong(key, (Long) value);
        } else {
            builder.putString(key, String.valueOf(value));
        }
    }


    /**
     * Converts Dart frame maps to Java stack elements in order, dropping any map that cannot be
     * converted. Null or empty input gives an empty array.
     */
    @NonNull
    static StackTraceElement[] buildDartStackTrace(@Nullable List<Map<String, String>> stackTraceElements) {
        if (stackTraceElements == null || stackTraceElements.isEmpty()) {
            return new StackTraceElement[0];
        }

        List<StackTraceElement> elements = new ArrayList<>();
        for (Map<String, String> item : stackTraceElements) {
            StackTraceElement element = generateStackTraceElement(item);
            if (element != null) {
                elements.add(element);
            }
        }
        return elements.toArray(new StackTraceElement[0]);
    }


    /**
     * Needs a parsable "line" and a non-null "method"; a missing class becomes "" and a missing
     * file is allowed. A missing or non-numeric line, or a missing method, throws inside the try
     * and yields null, as {"method": "build", "line": "x"} does.
     */
    @Nullable
    private static StackTraceElement generateStackTraceElement(@NonNull Map<String, String> elementMap) {
        try {
            String file = elementMap.get("file");
            String line = elementMap.get("line");
            String aClass = elementMap.get("class");
            String method = elementMap.get("method");

            return new StackTraceElement(
                    aClass == null ? "" : aClass,
                    method,
                    file,
                    Integer.parseInt(Objects.requireNonNull(line))
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every Crashlytics-bound call from the handlers goes through this interface; the parameters
     * of record mirror the cleaned log-call fields.
     */
    interface CrashlyticsReporter {
        void record(String level, String tag, String message, String stackTrace,
                    List<Map<String, String>> stackTraceElements,
                    boolean fatal, String errorType, String library, String context,
                    String reason, List<String> information, Map<String, Object> customKeys);
        void log(String message);
        void setCustomKey(String key, Object value);
        void setUserIdentifier(String identifier);
    }

    /**
     * One error-level log entry as built by buildCrashReport, with its fields set once in the
     * constructor.
     */
    static final class FlutterCrashReport {
        final String domain;
        final int code;
        final String tag;
        final String level;
        final String message;
        final String stackTrace;
        final StackTraceElement[] dartStackTrace;
        final boolean fatal;
        final String errorType;
        final String library;
        final String context;
        final String reason;
        final List<String> information;
        final Map<String, Object> customKeys;

        FlutterCrashReport(String domain, int code, String tag, String level, String message,
                           String stackTrace, StackTraceElement[] dartStackTrace, boolean fatal,
                           String errorType, String library, String context, String reason,
                           List<String> information, Map<String, Object> customKeys) {
            this.domain = domain;
            this.code = code;
            this.tag = tag;
            this.level = level;
            this.message = message;
            this.stackTrace = stackTrace;
            this.dartStackTrace = dartStackTrace;
            this.fatal = fatal;
            this.errorType = errorType;
            this.library = library;
            this.context = context;
            this.reason = reason;
            this.information = information;
            this.customKeys = customKeys;
        }

        /**
         * Prefixes the error type unless the message already starts with it. errorType
         * "StateError" with message "bad" gives "StateError: bad", while message "StateError: bad"
         * comes back unchanged. With no errorType, the bare message is returned.
         */
        @NonNull
        String description() {
            if (isNullOrEmpty(errorType) || (!isNullOrEmpty(message) && message.startsWith(errorType))) {
                return message;
            }
            return errorType + ": " + message;
        }
    }

    /**
     * Reporter used by the public constructor; each method fetches the FirebaseCrashlytics
     * instance on every call.
     */
    private static final class FirebaseCrashlyticsReporter implements CrashlyticsReporter {
        @Override
        public void record(String level, String tag, String message, String stackTrace,
                           List<Map<String, String>> stackTraceElements,
                           boolean fatal, String errorType, String library, String context,
                           String reason, List<String> information, Map<String, Object> customKeys) {
            // Entries below error level yield no report and are dropped without any reply to the
            // caller.
            FlutterCrashReport report = buildCrashReport(level, tag, message, stackTrace, stackTraceElements,
                    fatal, errorType, library, context, reason, information, customKeys);
            if (report == null) {
                return;
            }
            // The resolved id is also set as the session user id and as both id keys through
            // setUserId and setCustomKey, so it stays on the session after this report.
            String userId = resolveReportUserId(report.customKeys);
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (!isNullOrEmpty(userId)) {
                crashlytics.setUserId(userId);
                crashlytics.setCustomKey(USER_ID_KEY, userId);
                crashlytics.setCustomKey(FLUTTER_USER_ID_KEY, userId);
            }
            // Fixed keys come first, followed by optional fields, the joined information lines and
            // the caller's custom keys.
            CustomKeysAndValues.Builder customKeysBuilder = new CustomKeysAndValues.Builder()
                    .putString("domain", report.domain)
                    .putInt("code", report.code)
                    .putString("tag", report.tag)
                    .putString("level", report.level)
                    .putBoolean("fatal", report.fatal)
                    .putString("flutterMessage", report.message);
            putStringIfPresent(customKeysBuilder, USER_ID_KEY, userId);
            putStringIfPresent(customKeysBuilder, FLUTTER_USER_ID_KEY, userId);
            putStringIfPresent(customKeysBuilder, "errorType", report.errorType);
            putStringIfPresent(customKeysBuilder, "library", report.library);
            putStringIfPresent(customKeysBuilder, "context", report.context);
            putStringIfPresent(customKeysBuilder, "reason", report.reason);
            if (!report.information.isEmpty()) {
                // All information items go into one string key, one item per line.
                customKeysBuilder.putString("information", String.join("\n", report.information));
            }
            for (Map.Entry<String, Object> customKey : report.customKeys.entrySet()) {
                // A caller's userId or flutterUserId whose value is empty text is skipped when an
                // id was resolved, so the resolved id put above stays that key's only value.
                if (isUserIdKey(customKey.getKey()) && !isNullOrEmpty(userId)
                        && isNullOrEmpty(toStringOrNull(customKey.getValue()))) {
                    continue;
                }
                putCustomKey(customKeysBuilder, customKey.getKey(), customKey.getValue());
            }
            if (!isNullOrEmpty(report.stackTrace)) {
                customKeysBuilder.putString("stackTrace", report.stackTrace);
            }

            // setStackTrace replaces the exception's native frames with the converted Dart frames,
            // which may be an empty array when none arrived.
            RuntimeException exception = buildReportedException(report);
            exception.setStackTrace(report.dartStackTrace);
            crashlytics.recordException(exception, customKeysBuilder.build());
        }

        @Override
        public void log(String message) {
            FirebaseCrashlytics.getInstance().log(message);
        }

        /**
         * Applies the same type mapping as putCustomKey, but to session-wide keys rather than
         * per-exception ones.
         */
        @Override
        public void setCustomKey(String key, Object value) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (value instanceof Boolean) {
                crashlytics.setCustomKey(key, (Boolean) value);
            } else if (value instanceof Double) {
                crashlytics.setCustomKey(key, (Double) value);
            } else if (value instanceof Float) {
                crashlytics.setCustomKey(key, (Float) value);
            } else if (value instanceof Integer) {
                crashlytics.setCustomKey(key, (Integer) value);
            } else if (value instanceof Long) {
                crashlytics.setCustomKey(key, (Long) value);
            } else {
                crashlytics.setCustomKey(key, String.valueOf(value));
            }
        }

        /**
         * Sets the identifier exactly as given, including an empty one.
         */
        @Override
        public void setUserIdentifier(String identifier) {
            FirebaseCrashlytics.getInstance().setUserId(identifier);
        }
    }
}
