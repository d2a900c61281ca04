package ai.enjoy.net;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;

import android.content.Context;

/**
 * API 错误处理工具类
 * 根据错误码返回和展示 message
 */
public class ApiErrorHandler {

    // ========== 错误码常量 ==========
    public static final int ERROR_100001 = 100001;  // 未登录
    public static final int ERROR_100013 = 100013;
    public static final int ERROR_100017 = 100017;  // 账号被下线
    public static final int ERROR_100018 = 100018;
    public static final int ERROR_100039 = 100039;
    public static final int ERROR_400001 = 400001;
    public static final int ERROR_500 = 500;  // 服务器异常
    public static final int ERROR_500011 = 500011;  // 金币不足
    public static final int ERROR_500012 = 500012;  // 爱心不足
    public static final int ERROR_300033 = 300033;
    public static final int ERROR_400013 = 400013;

    public static final int ERROR_500014 = 500014;
    public static final int ERROR_400018 = 400018;
    /**
     * Holds only the application context set by init(). While it is null no string resource is
     * resolved, and every lookup falls back to the given default.
     */
    private static Context sApplicationContext;

    /**
     * 初始化错误获取器
     * @param context Application Context
     */
    public static void init(Context context) {
        if (context != null) {
            // Stores the application context rather than the caller's, so this static field never
            // retains an Activity. A null argument leaves any earlier value in place.
            sApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * 获取错误码对应的 string 资源 ID
     * @param errorCode 错误码
     * @return string 资源 ID，如果不存在返回 0
     */
    private static int getErrorStringResId(int errorCode) {
        // Resources are found by name. For example, code 500 resolves the string "error_api_500",
        // and a code with no such string yields 0.
        String resourceName = "error_api_" + errorCode;
        if (sApplicationContext != null) {
            return sApplicationContext.getResources().getIdentifier(
                    resourceName, "string", sApplicationContext.getPackageName());
        }
        return 0;
    }

    /**
     * 根据错误码获取对应的错误提示信息
     * @param errorCode 错误码
     * @param defaultMessage 默认错误消息（当错误码未映射时使用）
     * @return 错误提示信息
     */
    public static String getErrorMessage(int errorCode, String defaultMessage) {
        // 如果已初始化 Context，使用 Context 方式（支持多语言）
        if (sApplicationContext != null) {
            return getErrorMessage(sApplicationContext, errorCode, defaultMessage);
        }

        // 未初始化，返回默认消息
        return defaultMessage != null ? defaultMessage : "";
    }

    /**
     * 根据错误码获取对应的错误提示信息（无默认消息）
     * @param errorCode 错误码
     * @return 错误提示信息，如果错误码未映射则返回空字符串
     */
    public static String getErrorMessage(int errorCode) {
        return getErrorMessage(errorCode, "");
    }

    /**
     * 根据错误码获取对应的错误提示信息（使用 Context 获取字符串资源）
     * @param context Context
     * @param errorCode 错误码
     * @param defaultMessage 默认错误消息
     * @return 错误提示信息
     */
    public static String getErrorMessage(Context context, int errorCode, String defaultMessage) {
        // The resource ID always comes from the application context, and the given context is only
        // used to read the string. Without init() the ID is 0, so a null context is never
        // dereferenced here.
        int resId = getErrorStringResId(errorCode);
        if (context == null) {
            context = sApplicationContext;
        }
        if (resId != 0) {
            try {
                return context.getString(resId);
            } catch (Exception e) {
                // 字符串资源不存在，返回默认消息
            }
        }

        // 未找到对应的错误码，返回默认消息
        return defaultMessage != null ? defaultMessage : "";
    }

    /**
     * 根据错误码获取对应的错误提示信息（使用 Context，无默认消息）
     * @param context Context
     * @param errorCode 错误码
     * @return 错误提示信息，如果错误码未映射则返回空字符串
     */
    public static String getErrorMessage(Context context, int errorCode) {
        return getErrorMessage(context, errorCode, "");
    }

    /**
     * 检查错误码是否需要特殊处理（不应该显示 message 给用户）
     * @param errorCode 错误码
     * @return true 表示需要特殊处理，false 表示可以显示 message
     */
    public static boolean needHandleError(int errorCode) {
        // 以下错误码不走特殊处理
        if (errorCode == ERROR_100013
                || errorCode == ERROR_400001
                || errorCode == ERROR_100039
                || errorCode == ERROR_500014
                || errorCode == ERROR_300033) {
            // These codes never count as needing special handling, even when no text is mapped for
            // them.
            return false;
        }
        // 没有对应错误文案时不显示
        return getErrorMessage(errorCode).isEmpty();
    }
    /**
     * 检查是否需要显示错误信息给用户
     * @param errorCode 错误码
     * @return true 表示需要显示，false 表示不需要显示
     */
    public static boolean shouldShowError(int errorCode) {
        if (errorCode == ERROR_100001 && !isUserLoggedIn()) {
            return false;
        }
        // These codes are never shown to the user, whether or not a message is mapped for them.
        if (errorCode == ERROR_500012 ||
            errorCode == 400019 ||
            errorCode == 400024 ||
            errorCode == 400025 ||
            errorCode == 400026 ||
            errorCode == ERROR_500014 ||
            errorCode == 500036 ||
            errorCode == 100014 ) {
            return false;
        }

        return true;
    }
    private static boolean isUserLoggedIn() {
        // TODO: 实现用户登录状态检查
        return true;
    }

    /**
     * 构建完整的错误信息，处理错误码映射逻辑
     * @param errorCode 错误码
     * @param originalMessage 原始错误消息
     * @param traceId 链路追踪ID（可选）
     * @return 完整的错误消息字符串
     */
    public static String buildErrorMessage(int errorCode, String originalMessage, String traceId) {
        return buildErrorMessage(null, errorCode, originalMessage, traceId);
    }

    /**
     * 构建完整的错误信息，处理错误码映射逻辑（支持 Context 获取字符串资源）
     * @param context Context，用于获取字符串资源
     * @param errorCode 错误码
     * @param originalMessage 原始错误消息
     * @param traceId 链路追踪ID（可选）
     * @return 完整的错误消息字符串
     */
    public static String buildErrorMessage(Context context, int errorCode, String originalMessage, String traceId) {
        // 优先使用错误码映射的消息
        String mappedMsg = getErrorMessage(context, errorCode);
        
        // Lookup order is the mapped string, then the server's message, then error_api_default.
        // The traceId is appended only for code 500, e.g. "Server error traceId: abc123".
        if (!mappedMsg.isEmpty()) {
            // 如果是 500 错误，添加 traceId
            if (errorCode == ERROR_500 && traceId != null && !traceId.isEmpty()) {
                mappedMsg = mappedMsg + " traceId: " + traceId;
            }
            return mappedMsg;
        }
        
        // 其次使用原始消息
        if (originalMessage != null && !originalMessage.isEmpty()) {
            if (errorCode == ERROR_500 && traceId != null && !traceId.isEmpty()) {
                return originalMessage + " traceId: " + traceId;
            }
            return originalMessage;
        }
        
        // 最后使用默认错误消息（从 strings.xml 获取）
        if (context == null) {
            context = sApplicationContext;
        }
        if (context != null) {
            // The default is looked up by name, so a missing resource gives 0 instead of throwing.
            int defaultResId = context.getResources().getIdentifier("error_api_default", "string", context.getPackageName());
            if (defaultResId != 0) {
                return context.getString(defaultResId);
            }
        }
        
        // 无法通过资源名获取时，使用应用实例获取默认错误消息
        return EnjoyApplication.getAppInstance().getString(R.string.error_api_default);
    }

    /**
     * API 错误实体
     * 用于统一处理错误码和消息的封装
     */
    public static class ApiError {
        private final int code;
        private final String message;

        public ApiError(int code, String message) {
            this.code = code;
            // A null message is stored as "", so getMessage() never returns null.
            this.message = message != null ? message : "";
        }

        /**
         * 获取错误码
         */
        public int getCode() {
            return code;
        }

        /**
         * 获取原始错误消息
         */
        public String getMessage() {
            return message;
        }

        /**
         * 获取本地化的错误消息（根据错误码映射，支持多语言）
         */
        public String getLocalizedMessage() {
            return getLocalizedMessage(null);
        }

        /**
         * 获取本地化的错误消息（根据错误码映射，支持多语言，包含 traceId）
         * @param traceId 链路追踪ID（可选）
         */
        public String getLocalizedMessage(String traceId) {
            // No context is passed here, so localization depends on ApiErrorHandler.init() having
            // run.
            return buildErrorMessage(code, message, traceId);
        }

        /**
         * 获取本地化的错误消息（使用 Context，支持多语言）
         * 注意：如果 ApiErrorHandler 已通过 init() 初始化，可以使用 getLocalizedMessage()
         * @param context Context
         * @param traceId 链路追踪ID（可选）
         */
        public String getLocalizedMessage(Context context, String traceId) {
            return buildErrorMessage(context, code, message, traceId);
        }

        @Override
        public String toString() {
            return "ApiError{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
