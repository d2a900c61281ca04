/*
 * Assembles a crash upload request from the device, build and login state at the moment of a
 * crash. build fills each field through helpers. The build type maps to an environment label and
 * an error type. The user id comes from the login manager, or else from saved login preferences.
 * The throwable is rendered as text whose length is capped.
 */
package ai.enjoy.mgr.crash;

import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.SystemManager;
import ai.enjoy.utils.EnjoyBuildConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

final class EnjoyCrashPayloadFactory {

    private static final String APP_NAME = "enjoy";
    private static final String DEVICE_TYPE = "ANDROID";
    private static final String LOGIN_PREF_NAME = "login_prefs";
    private static final String LOGIN_PREF_USER_ID = "user_id";
    private static final String ERROR_TYPE_CRASH = "EnjoyCrash";
    private static final String ERROR_TYPE_STAGE_CRASH = "EnjoyStageCrash";
    /**
     * The cap counts chars, not bytes, and a longer report loses the tail of its stack trace.
     */
    private static final int MAX_EXCEPTION_INFO_LENGTH = 65536;

    private EnjoyCrashPayloadFactory() { }

    static EnjoyCrashLogRequest build(Context context, Thread thread, Throwable throwable) {
        EnjoyCrashLogRequest request = new EnjoyCrashLogRequest();
        request.setDeviceOs(Build.VERSION.RELEASE);
        request.setDeviceType(DEVICE_TYPE);
        request.setAppVersion(SystemManager.getInstance().getDeviceVersion());
        request.setAppname(APP_NAME);
        request.setEnvironment(resolveEnvironment());
        request.setErrorType(resolveErrorType());
        request.setExceptionInfo(buildExceptionInfo(thread, throwable));
        request.setUserId(resolveUserId(context));
        return request;
    }

    private static String resolveEnvironment() {
        // Maps "release" to "release" and "stage" to "prerelease"; "debug" and any unknown build
        // type fall through to "test".
        switch (EnjoyBuildConfig.getBuildType()) {
            case "release":
                return "release";
            case "stage":
                return "prerelease";
            case "debug":
            default:
                return "test";
        }
    }

    private static String resolveErrorType() {
        // Only release builds report EnjoyCrash; stage, debug and every other build type report
        // EnjoyStageCrash.
        return EnjoyBuildConfig.isRelease() ? ERROR_TYPE_CRASH : ERROR_TYPE_STAGE_CRASH;
    }

    private static String resolveUserId(Context context) {
        // An exception from the login manager is swallowed so that a report is still produced
        // while the app is failing.
        try {
            Long userId = LoginManager.getInstance().getUserId();
            if (userId != null && userId > 0) {
                return String.valueOf(userId);
            }
        } catch (Exception ignored) {
        }

        // Fall back to the persisted login id when the login manager has none
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE);
        // A missing key yields the default 0, and 0 or a negative id becomes an empty string
        // rather than a number.
        long userId = prefs.getLong(LOGIN_PREF_USER_ID, 0L);
        return userId > 0 ? String.valueOf(userId) : "";
    }

    private static String buildExceptionInfo(Thread thread, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println("========uncaughtException异常错误报告========");
        printWriter.println("thread: " + thread.getName());
        printWriter.println("message: " + throwable.getMessage());
        printWriter.println("stackTrace:");
        // printStackTrace writes into the same writer, causes included, so the header lines always
        // come before the trace.
        throwable.printStackTrace(printWriter);
        printWriter.flush();

        String exceptionInfo = stringWriter.toString();
        // For example, a 70000-char report keeps only its first 65536 chars.
        if (exceptionInfo.length() > MAX_EXCEPTION_INFO_LENGTH) {
            return exceptionInfo.substring(0, MAX_EXCEPTION_INFO_LENGTH);
        }
        return exceptionInfo;
    }
}
