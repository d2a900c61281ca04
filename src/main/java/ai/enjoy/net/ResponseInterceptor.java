/*
 * OkHttp interceptor that looks at each response after the request has proceeded. A 401 or 403
 * clears login info and opens the login dialog, and a 5xx status posts a server-error toast. A
 * successful body is parsed as JSON to read a business "code". A non-zero code goes through
 * ApiErrorHandler, which decides whether to show a localized toast and whether to open login or a
 * Flutter page. Codes 100001, 10002 and 100017 also log the user out or open the login dialog
 * directly. Toasts are posted to a main-looper Handler because intercept runs on the call's own
 * thread.
 */
package ai.enjoy.net;

import ai.enjoy.LoginDialogActivity;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.pages.route.RouterNav;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 响应拦截器
 * 检测 Token 过期、账号封禁等问题
 */
public class ResponseInterceptor implements Interceptor {

    private static final String TAG = "ResponseInterceptor";

    // HTTP 状态码
    private static final int CODE_TOKEN_EXPIRED = 401;
    /**
     * 401 and 403 get identical handling.
     */
    private static final int CODE_TOKEN_INVALID = 403;

    // 业务错误码
    private static final int CODE_NOT_LOGGED_IN = 100001;  // 未登录
    private static final int CODE_ACCOUNT_BANNED = 10002;  // 账号被封禁
    
    
    public static final int CODE_USER_OFFLINE = 100017;    // 账号被下线
    public static final int CODE_ACCOUNT_ALREADY_LINKED = 100010;

    private final Context context;
    private final Handler mainHandler;

    public ResponseInterceptor(Context context) {
        // Kept as the application context, so the interceptor holds no Activity reference.
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // All checks run after the call returns; an IOException from proceed passes straight to
        // the caller.
        Response response = chain.proceed(request);

        int code = response.code();

        // 处理 HTTP 401/403
        if (code == CODE_TOKEN_EXPIRED || code == CODE_TOKEN_INVALID) {
            XLog.tag(TAG).w("Token 失效，状态码: " + code);
            handleTokenExpired();
            // Returning here means a 401, 403 or 5xx body is never parsed for a business code.
            return response;
        }

        // 处理 5xx 服务器错误
        if (code >= 500) {
            XLog.tag(TAG).e("服务器错误，状态码: " + code);
            handleServerError(code);
            return response;
        }

        // 处理响应体
        if (response.isSuccessful() && response.body() != null) {
            ResponseBody body = response.body();
            // string() reads the whole body into memory and consumes it, so a new body is built
            // after the try block on every path, including a parse failure.
            String bodyString = body.string();

            // 解析业务错误码
            try {
                JSONObject jsonObject = new JSONObject(bodyString);
                // A missing "code" counts as 0 and is treated as success; a body that is not a
                // JSON object throws and is only logged.
                int bizCode = jsonObject.optInt("code", 0);

                if (bizCode != 0) {
                    // 提取 traceId（如果存在）
                    String traceId = extractTraceIdFromResponse(response);
                    
                    // The toast and navigation decided by ApiErrorHandler come before the logout
                    // branches below.
                    handleBusinessError(bizCode, jsonObject.optString("message", ""), traceId);
                    
                    if (bizCode == CODE_NOT_LOGGED_IN) {
                        XLog.tag(TAG).w("业务错误：未登录");
                        handleTokenExpired();
                    }
                    else if (bizCode == CODE_ACCOUNT_BANNED) {
                        XLog.tag(TAG).w("业务错误：账号被封禁");
                        handleAccountBanned();
                    }
                    else if (bizCode == CODE_USER_OFFLINE) {
                        XLog.tag(TAG).w("业务错误：账号被下线");
                        // Being taken offline is handled exactly like an expired token.
                        handleTokenExpired();
                    }
                }
            } catch (Exception e) {
                XLog.tag(TAG).e("解析响应失败", e);
                XLog.tag(TAG).e("失败的bodyString: %s", bodyString);
            }

            // 构建新的 ResponseBody（因为原来的已被消费）
            ResponseBody newBody = ResponseBody.create(body.contentType(), bodyString);
            // The rebuilt response keeps the original status and headers, with a body rebuilt from
            // the same string and content type.
            return response.newBuilder().body(newBody).build();
        }

        return response;
    }


    /**
     * shouldShowError is checked first and, when it fails, stops both the toast and the
     * navigation. needHandleError then stops codes that have no mapped string, except its five
     * exempt codes. Only after both checks does handleWithErrCode run, followed by a toast when
     * the built message is non-empty. For example, 100013 passes shouldShowError, is exempt in
     * needHandleError, has no case in handleWithErrCode, and so toasts the mapped, server or
     * default message.
     */
    private void handleBusinessError(int code, String message, String traceId) {
        // 构建完整错误信息
        String localizedMessage = ApiErrorHandler.buildErrorMessage(code, message, traceId);
        
        // 先判断是否应该显示
        if (!ApiErrorHandler.shouldShowError(code)) {
            XLog.tag(TAG).d("业务错误（不显示）: code=" + code + ", message=" + localizedMessage);
            return;
        }
        
        // 再判断是否需要特殊处理（不显示 Toast）
        if (ApiErrorHandler.needHandleError(code)) {
            XLog.tag(TAG).d("业务错误（需要特殊处理）: code=" + code + ", message=" + localizedMessage);
            return;
        }
        
        handleWithErrCode(code);
        
        // 显示错误信息
        if (!localizedMessage.isEmpty()) {
            XLog.tag(TAG).w("业务错误: code=" + code + ", message=" + localizedMessage);
            showErrorToast(localizedMessage);
        }
    }
    
    /**
     * 从响应头中提取 traceId
     */
    private String extractTraceIdFromResponse(Response response) {
        // The headers are tried in this order and the first non-empty one wins; the result is null
        // when none is present, and buildErrorMessage then adds no traceId.
        String traceId = response.header("x-traceId");
        if (traceId != null && !traceId.isEmpty()) {
            return traceId;
        }
        
        traceId = response.header("X-Trace-Id");
        if (traceId != null && !traceId.isEmpty()) {
            return traceId;
        }
        
        traceId = response.header("traceId");
        if (traceId != null && !traceId.isEmpty()) {
            return traceId;
        }
        
        return null;
    }

    /**
     * 显示错误提示
     */
    private void showErrorToast(String message) {
        // Posted because Toast needs the main thread, while this runs on the thread that runs
        // intercept.
        mainHandler.post(() -> {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * 处理 Token 过期
     */
    private void handleTokenExpired() {
        // 清除本地登录信息
        LoginManager.getInstance(context).clearLoginInfo();
        navigateToLogin("登录已过期，请重新登录");
    }

    /**
     * 处理账号被封禁
     */
    private void handleAccountBanned() {
        navigateToLogin("账号已被封禁");
    }

    /**
     * 处理服务器错误
     */
    private void handleServerError(final int code) {
        XLog.tag(TAG).e("服务器错误: " + code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Server Error: " + code, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 跳转到登录页面
     */
    private void navigateToLogin(String message) {
        LoginDialogActivity.launch();
    }
    
    /**
     * 处理特定错误码
     * @param code 错误码
     */
    private void handleWithErrCode(int code) {
        // Codes 100001, 100018 and 400018 open the login dialog. Codes 400013, 500011 and 500012
        // open a Flutter route from the activity that ActivityLifecycleManager currently tracks.
        // Any other code does nothing here.
        switch (code) {
            case ApiErrorHandler.ERROR_100001:
            case ApiErrorHandler.ERROR_100018:
            case ApiErrorHandler.ERROR_400018:
                navigateToLogin("");
                break;      
            case ApiErrorHandler.ERROR_400013:
                RouterNav.launchFlutterActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                        "/flutter/subscription", null);
                break;
            case ApiErrorHandler.ERROR_500011:
                RouterNav.launchFlutterActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                        "/flutter/iap/gold/insufficient", null);
                break;
            case ApiErrorHandler.ERROR_500012:
                RouterNav.launchFlutterActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                        "/flutter/iap/heart/insufficient", null);
                break;
                
            default:
                break;
        }
    }
}
