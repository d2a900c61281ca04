/*
 * Lets Flutter read and change the app language over a method channel. onMethodCall sends each
 * call to one of two handlers, and both pass locale codes through normalizeLocaleCode, so Flutter
 * gets hyphenated codes and a lowercase "system". An update writes or clears the stored language
 * and replies with the code read back afterwards. It then pushes onLocaleChanged over the channel
 * held since construction. For a logged-in user it also sends an enter request and, if the code
 * changed, restarts the process once that request finishes.
 */
package ai.enjoy.mgr.flutter;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.status.UserPresenceManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.LanguageManager;
import ai.enjoy.utils.AppProcessKiller;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 语言切换通道处理器
 * <p>
 * 作用：接收 Flutter 侧发起的语言切换请求，更新持久化语言配置，
 * 并在成功后通过 Flutter 回调通道通知语言已变更。
 */
public class LocaleMethodCallHandler implements MethodChannel.MethodCallHandler {

    /**
     * 获取当前语言码
     */
    private static final String METHOD_GET_LOCALE = "getLocale";
    /**
     * 更新语言码
     */
    private static final String METHOD_UPDATE_LOCALE = "updateLocale";
    /**
     * 语言切换后通知 Flutter 侧
     */
    private static final String CALLBACK_ON_LOCALE_CHANGED = "onLocaleChanged";

    /**
     * Application context, so the Activity passed to the constructor is not retained here.
     */
    private final Context context;
    /**
     * Used only for outgoing onLocaleChanged pushes; incoming calls are answered through their own
     * Result.
     */
    private final MethodChannel methodChannel;

    /**
     * 构造语言通道处理器
     *
     * @param context       Android Context（内部会转换为 application context）
     * @param methodChannel Flutter 回调通道的发送句柄
     */
    public LocaleMethodCallHandler(Context context, MethodChannel methodChannel) {
        this.context = context.getApplicationContext();
        this.methodChannel = methodChannel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case METHOD_GET_LOCALE:
                handleGetLocale(result);
                break;
            case METHOD_UPDATE_LOCALE:
                handleUpdateLocale(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 处理 `getLocale`
     * <p>
     * 返回当前生效语言码（标准化后的结果）
     */
    private void handleGetLocale(MethodChannel.Result result) {
        result.success(normalizeLocaleCode(LanguageManager.getCurrentLanguage(context)));
    }

    /**
     * 处理 `updateLocale`
     * <p>
     * 成功后立即回调 Flutter `onLocaleChanged` 事件。
     */
    private void handleUpdateLocale(MethodCall call, MethodChannel.Result result) {
        // Only a String is accepted; null or a map gets invalid_args before any setting is read or
        // written.
        Object args = call.arguments;
        if (!(args instanceof String)) {
            result.error("invalid_args", "updateLocale expects String locale code", null);
            return;
        }
        // Read before the write so a change can be detected later; the comparisons are
        // case-insensitive, so "zh-cn" to "zh-CN" counts as no change.
        String previousLocale = normalizeLocaleCode(LanguageManager.getCurrentLanguage(context));
        // For example, " zh_CN " becomes "zh-CN" and "SYSTEM" becomes "system"; a blank string
        // becomes "" and is rejected below.
        String localeCode = normalizeLocaleCode((String) args);
        if (localeCode.isEmpty()) {
            result.error("invalid_locale", "locale code is empty", null);
            return;
        }

        boolean success;
        // "system" clears the stored language instead of saving the word, leaving
        // getCurrentLanguage to report what applies afterwards.
        if ("system".equals(localeCode)) {
            success = LanguageManager.clearLanguage(context);
        } else {
            success = LanguageManager.setLanguage(context, localeCode);
        }

        if (!success) {
            result.error("update_failed", "failed to update locale", null);
            return;
        }

        // Read back rather than echoing localeCode, so Flutter gets what LanguageManager reports
        // after the write.
        String targetLocale = normalizeLocaleCode(LanguageManager.getCurrentLanguage(context));
        // The caller's reply goes out before the push, the loading overlay and any restart.
        result.success(targetLocale);

        // 回传最新语言码给 Flutter
        FlutterChannelManager.safeInvokeMethod(methodChannel, CALLBACK_ON_LOCALE_CHANGED, targetLocale);

        // 语言有变化时，用户进入请求结束后杀进程重启APP
        // Logged-out users get no enter request, and so no restart from this method; loading is
        // shown only when a restart will follow.
        boolean loggedIn = LoginManager.getInstance(context).isLoggedIn();
        if (loggedIn && !previousLocale.equalsIgnoreCase(targetLocale)) {
            GlobalLoadingHelper.showLoading(ActivityLifecycleManager.getInstance().getTopActivity());
        }
        if (loggedIn) {
            // Both callbacks restart on a change, so a failed enter request still restarts; the
            // request only delays the restart until it completes.
            UserPresenceManager.getInstance().userEnterRequest(new DataCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if (!previousLocale.equalsIgnoreCase(targetLocale)) {
                        AppProcessKiller.killAppAndRestart(context, "locale_changed");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (!previousLocale.equalsIgnoreCase(targetLocale)) {
                        AppProcessKiller.killAppAndRestart(context, "locale_changed");
                    }
                }
            });
        }

    }

    /**
     * 统一语言码输出格式
     * <p>
     * - `zh_CN` -> `zh-CN`
     * - `system`/`SYSTEM` -> `system`
     */
    private String normalizeLocaleCode(String code) {
        String trimmed = code.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        if ("system".equalsIgnoreCase(trimmed)) {
            return "system";
        }
        return trimmed.replace('_', '-');
    }
}
