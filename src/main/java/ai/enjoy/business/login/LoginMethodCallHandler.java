/*
 * Answers Flutter method-channel calls for login and account data. onMethodCall routes each method
 * name to a handler. Simple getters read LoginManager and reply at once, while login, logout,
 * unlink, delete and refresh calls hand a callback to LoginManager or BusinessDataCacheManager and
 * reply when it fires. Most login and refresh outcomes are also pushed back to Flutter as separate
 * events, such as onLoginSuccess or onLoginFailed, over the same channel, so Dart sees both the
 * call result and a broadcast. runOnUiThread moves replies onto the main thread where handlers
 * route them through it. The Google flows add an AtomicBoolean so each call is answered at most
 * once.
 */
package ai.enjoy.business.login;

import ai.enjoy.LoginDialogActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.flutter.FlutterChannelManager;
import ai.enjoy.net.api.login.UserInfoOfLoginVO;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.splash.SplashLaunchSource;
import ai.enjoy.splash.SplashLaunchSourceHandler;
import ai.enjoy.utils.UIUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.safedk.android.utils.Logger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Flutter MethodCall 处理器
 * 处理 Flutter 端发起的方法调用
 */
public class LoginMethodCallHandler implements MethodChannel.MethodCallHandler {

    /**
     * Preferred host for Google sign-in; resolveActiveActivity falls back to the tracked current
     * activity once this one is no longer active.
     */
    private final Activity activity;
    private final MethodChannel methodChannel;
    private final LoginManager loginManager;
    private Context context;

    public LoginMethodCallHandler(Context context, Activity activity, MethodChannel methodChannel) {
        this.activity = activity;
        this.context = context;
        this.methodChannel = methodChannel;
        this.loginManager = LoginManager.getInstance(context);
    }

    /**
     * Bound to the main looper so runOnUiThread can post work from callback threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the given activity if it is active, else the current one from
     * ActivityLifecycleManager if that one is active, else null.
     */
    private Activity resolveActiveActivity(Activity result) {
        if (UIUtil.isActivityActive(result)) {
            return result;
        }
        Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        return UIUtil.isActivityActive(currentActivity) ? currentActivity : null;
    }

    private void replySuccess(MethodChannel.Result result, AtomicBoolean replied, Object value) {
        // compareAndSet lets only the first caller through, and a later success or error for the
        // same call is dropped, since a Flutter result may be answered only once.
        if (!replied.compareAndSet(false, true)) {
            return;
        }
        runOnUiThread(() -> result.success(value));
    }

    private void replyError(MethodChannel.Result result, AtomicBoolean replied, String code, String message, Object details) {
        if (!replied.compareAndSet(false, true)) {
            return;
        }
        runOnUiThread(() -> result.error(code, message, details));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Method names not listed fall to notImplemented, which Dart sees as a missing-plugin
        // error.
        switch (call.method) {
            case "init":
                handleInit(result);
                break;
            case "loginWithDeviceId":
                handleLoginWithDeviceId(result);
                break;
            case "startGoogleSignIn":
                handleStartGoogleSignIn(result);
                break;
            case "startGoogleSignInWithOverwrite":
                handleStartGoogleSignInWithOverwrite(result);
                break;
            case "unlinkGoogleAuth":
                handleUnlinkGoogleAuth(result);
                break;
            case "loginWithEmail":
                handleLoginWithEmail(call, result);
                break;
            case "logout":
                handleLogout(result);
                break;
            case "launchLoginDialog":
                handleLaunchLoginDialog(result);
                break;
            case "deleteAccount":
                // The arguments are read as a map whose optional mark and reason entries
                // handleDeleteAccount picks out.
                Map<String, Object> params = (Map<String, Object>) call.arguments();
                handleDeleteAccount(params, result);
                break;
            case "isLoggedIn":
                handleIsLoggedIn(result);
                break;
            case "getUserInfoLocal":
                handleGetUserInfo(result);
                break;
            case "refreshUserInfo":
                handleRefreshUserInfo(result);
                break;
            case "getToken":
                handleGetToken(result);
                break;
            case "getTokenName":
                handleGetTokenName(result);
                break;
            case "getUserId":
                handleGetUserId(result);
                break;
            case "getUsername":
                handleGetUsername(result);
                break;
            case "getAvatar":
                handleGetAvatar(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 初始化登录模块
     */
    private void handleInit(MethodChannel.Result result) {
        // The callback is handed to LoginManager for later outcomes, which reach Flutter only as
        // channel events; the call itself is answered with null right away.
        loginManager.init(new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO userInfo) {
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginSuccess", userInfoToMap(userInfo));
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                Map<String, Object> args = new HashMap<>();
                args.put("errCode", errCode);
                args.put("errMsg", errMsg);
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginFailed", args);
            }
        });
        result.success(null);
    }

    /**
     * 使用设备ID登录
     */
    private void handleLoginWithDeviceId(MethodChannel.Result result) {
        loginManager.loginWithDeviceId(new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO userInfo) {
                // The event goes out before the reply. On failure Flutter gets both the
                // onLoginFailed event and an error whose code is the error number as text.
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginSuccess", userInfoToMap(userInfo));
                result.success(null);
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                Map<String, Object> args = new HashMap<>();
                args.put("errCode", errCode);
                args.put("errMsg", errMsg);
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginFailed", args);
                result.error(String.valueOf(errCode), errMsg, null);
            }
        });
    }

    /**
     * 发起 Google 登录
     */
    private void handleStartGoogleSignIn(MethodChannel.Result result) {
        Activity targetActivity = resolveActiveActivity(activity);
        // When neither the given nor the current activity is active, the call fails at once with
        // code -1 and LoginManager is never asked.
        if (!UIUtil.isActivityActive(targetActivity)) {
            result.error("-1", "Activity is null for Google sign in", null);
            return;
        }

        // A fresh guard is made per call, so repeated sign-in attempts each get their own.
        AtomicBoolean replied = new AtomicBoolean(false);

        loginManager.startGoogleSignIn(targetActivity, true, new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO userInfo) {
                // Here the reply goes out before the event, the reverse of the device-ID and email
                // flows.
                replySuccess(result, replied, null);
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginSuccess", userInfoToMap(userInfo));
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                Map<String, Object> args = new HashMap<>();
                args.put("errCode", errCode);
                args.put("errMsg", errMsg);
                // Unlike the device-ID and email flows, this error carries the errCode/errMsg map
                // as its details.
                replyError(result, replied, String.valueOf(errCode), errMsg, args);
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginFailed", args);
            }
        });
    }

    /**
     * Needs no activity, unlike handleStartGoogleSignIn, and uses the same once-only reply guard.
     */
    private void handleStartGoogleSignInWithOverwrite(MethodChannel.Result result) {
        AtomicBoolean replied = new AtomicBoolean(false);

        loginManager.startBindGoogleSignInWithOverwrite(new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO userInfo) {
                replySuccess(result, replied, null);
                FlutterChannelManager.safeInvokeMethod(
                        methodChannel,
                        "onLoginSuccess",
                        userInfoToMap(userInfo)
                );
                // 覆盖登录后清除临时退出数据
                TempExitManager.getInstance().clearAllTempExitData();

                // A null userInfo skips the restart. Otherwise an unfinished tutorial restarts the
                // app at the splash screen with LOGIN_RESET, after the temp-exit data has been
                // cleared.
                if (userInfo != null && !userInfo.getTutorialCompleted()) {
                    // 未完成引导流程，重新进入引导流程
                    startSplashWithLaunchSource(SplashLaunchSource.LOGIN_RESET);
                }
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                Map<String, Object> args = new HashMap<>();
                args.put("errCode", errCode);
                args.put("errMsg", errMsg);
                replyError(result, replied, String.valueOf(errCode), errMsg, args);
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginFailed", args);
            }
        });
    }

    private void handleUnlinkGoogleAuth(MethodChannel.Result result) {
        // No channel event is sent for unlinking. Both outcomes are answered on the main thread,
        // and the error details hold errCode and errMsg.
        loginManager.unBindGoogleLogin(new DataCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                runOnUiThread(() -> {
                    result.success(null);
                });
            }

            @Override
            public void onError(int code, String msg) {
                runOnUiThread(() -> {
                    Map<String, Object> args = new HashMap<>();
                    args.put("errCode", code);
                    args.put("errMsg", msg);
                    result.error(String.valueOf(code), msg, args);
                });
            }
        });
    }

    /**
     * 使用邮箱登录
     */
    private void handleLoginWithEmail(MethodCall call, MethodChannel.Result result) {
        String email = call.argument("email");
        String password = call.argument("password");

        // If either field is missing, the call fails with code -1 before any login attempt.
        if (email == null || password == null) {
            result.error("-1", "Email or password is null", null);
            return;
        }

        loginManager.loginWithEmail(email, password, new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO userInfo) {
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginSuccess", userInfoToMap(userInfo));
                result.success(null);
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                Map<String, Object> args = new HashMap<>();
                args.put("errCode", errCode);
                args.put("errMsg", errMsg);
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLoginFailed", args);
                result.error(String.valueOf(errCode), errMsg, null);
            }
        });
    }

    /**
     * 退出登录
     */
    private void handleLogout(MethodChannel.Result result) {
        // Only onLogoutSuccess is overridden; the call is answered when it fires, right after the
        // onLogoutSuccess event.
        loginManager.logout(new LoginManager.LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onLogoutSuccess", null);
                result.success(null);
            }
        });
    }

    /**
     * 启动登录对话框
     */
    private void handleLaunchLoginDialog(MethodChannel.Result result) {
        // Launch and reply both run on the main thread. The reply follows the launch at once and
        // carries no dialog outcome.
        runOnUiThread(() -> {
            LoginDialogActivity.launch();
            result.success(null);
        });
    }

    private void handleDeleteAccount(Map<String, Object> params, MethodChannel.Result result) {
        if (params == null) {
            return;
        }

        Object markRaw = params.get("mark");
        // A missing or non-string value becomes an empty string, so deleteAccount always receives
        // non-null mark and reason values.
        String mark = markRaw instanceof String ? (String) markRaw : "";

        Object reasonRaw = params.get("reason");
        String reason = reasonRaw instanceof String ? (String) reasonRaw : "";

        loginManager.deleteAccount(mark, reason, new LoginManager.DeleteAccountCallback() {
            @Override
            public void onSuccess() {
                result.success(null);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Delete outcomes send no channel event, and the error code is the error number as
                // text.
                result.error(String.valueOf(errCode), errMsg, null);
            }
        });
    }

    /**
     * 检查登录状态
     */
    private void handleIsLoggedIn(MethodChannel.Result result) {
        // This read and the getters below reply straight from LoginManager's state in the calling
        // thread.
        boolean isLoggedIn = loginManager.isLoggedIn();
        result.success(isLoggedIn);
    }

    /**
     * 获取用户信息
     */
    private void handleGetUserInfo(MethodChannel.Result result) {
        // Replies null when no user is stored, otherwise the map built by userInfoToMap.
        UserInfoVO userInfo = loginManager.getUserInfo();
        if (userInfo != null) {
            result.success(userInfoToMap(userInfo));
        } else {
            result.success(null);
        }
    }

    /**
     * 刷新用户信息
     */
    private void handleRefreshUserInfo(MethodChannel.Result result) {
        // Refresh goes through the shared cache manager rather than LoginManager. It reports
        // through onRefreshUserInfoSuccess or onRefreshUserInfoFailed events as well as the reply.
        BusinessDataCacheManager.getInstance().refreshUserInfo(new DataCallback<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO userInfo) {
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onRefreshUserInfoSuccess", userInfoToMap(userInfo));
                result.success(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Map<String, Object> args = new HashMap<>();
                args.put("errCode", errorCode);
                args.put("errMsg", errorMsg);
                FlutterChannelManager.safeInvokeMethod(methodChannel, "onRefreshUserInfoFailed", args);
                result.error(String.valueOf(errorCode), errorMsg, null);
            }
        });
    }

    /**
     * 获取 Token
     */
    private void handleGetToken(MethodChannel.Result result) {
        String token = loginManager.getToken();
        result.success(token);
    }

    private void handleGetTokenName(MethodChannel.Result result) {
        String tokenName = loginManager.getTokenName();
        result.success(tokenName);
    }

    /**
     * 获取用户ID
     */
    private void handleGetUserId(MethodChannel.Result result) {
        Long userId = loginManager.getUserId();
        // 以 Long 类型返回
        result.success(userId);
    }

    /**
     * 获取用户名
     */
    private void handleGetUsername(MethodChannel.Result result) {
        String username = loginManager.getUsername();
        result.success(username);
    }

    /**
     * 获取头像
     */
    private void handleGetAvatar(MethodChannel.Result result) {
        String avatar = loginManager.getAvatar();
        result.success(avatar);
    }

    /**
     * 将 UserInfoVO 转换为 Map
     */
    private Map<String, Object> userInfoToMap(UserInfoVO userInfo) {
        // Also receives the UserInfoOfLoginVO values from the login callbacks, so those are
        // UserInfoVO subtypes; the map carries five keys.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userInfo.getUserId());
        map.put("givenName", userInfo.getGivenName());
        map.put("familyName", userInfo.getFamilyName());
        map.put("avatar", userInfo.getAvatar());

        // The enum constant's name is sent as a string because the channel cannot carry the enum
        // itself; a missing auth type becomes null.
        map.put("authType", userInfo.getAuthType() != null ? userInfo.getAuthType().name() : null);

        return map;
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 启动 SplashActivity 并传递登录切换的启动来源
     *
     * @param launchSource 启动来源
     */
    private static void startSplashWithLaunchSource(SplashLaunchSource launchSource) {
        // The application context lets the launch work without a live activity; if none is
        // available, the restart is skipped without notice.
        Context appContext = ActivityLifecycleManager.getInstance().getApplicationContext();
        if (appContext == null) {
            return;
        }

        // CLEAR_TASK, added below, also removes the existing task so the splash screen starts a
        // fresh stack.
        Intent intent = SplashLaunchSourceHandler.createLaunchIntent(appContext, launchSource);
        // 从非 Activity 的 Context 启动需要新任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(appContext, intent);
    }

    /**
     * Logs the call, ignores a null intent, then starts the activity with the given context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
