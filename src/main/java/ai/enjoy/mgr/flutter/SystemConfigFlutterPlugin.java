/*
 * Answers Flutter queries about the device, build and network settings, and lets non-official
 * builds switch the backend. onMethodCall sends each method name to a direct lookup or a handler.
 * Most reply at once, but getDeviceId replies later from its callback. buildBackendPayload gathers
 * the backend state from DebugNetworkConfigBridge, RetrofitAPIManager and the build type. It
 * serves getBackend replies, setBackend replies and onBackendChanged pushes alike. setBackend
 * stores the new config and rebuilds Retrofit before building either payload, so both report the
 * state after the switch.
 */
package ai.enjoy.mgr.flutter;

import ai.enjoy.debug.DebugNetworkConfigBridge;
import ai.enjoy.mgr.SystemManager;
import ai.enjoy.mgr.deviceid.DeviceIdManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.utils.ConfigManager;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.EnjoyBuildConfig;
import ai.enjoy.utils.TraceIdGenerator;

import android.content.Context;

import com.google.gson.Gson;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 系统配置双向通信插件
 * <p>
 * 作用：对接 Flutter 侧的系统配置调试/设置需求，提供设备信息查询与后端环境切换能力，
 * 并在切换后统一刷新 Retrofit 并通知 Flutter。
 */
public class SystemConfigFlutterPlugin implements MethodChannel.MethodCallHandler {

    /**
     * 后端环境变更回调到 Flutter，通知用于同步后端类型/baseURL
     */
    private static final String CALLBACK_ON_BACKEND_CHANGED = "onBackendChanged";

    /**
     * Kept as passed in; used for the territory and device-id lookups.
     */
    private final Context context;
    private final MethodChannel methodChannel;
    private final Gson gson;


    //构造函数
    public SystemConfigFlutterPlugin(Context context, MethodChannel methodChannel) {
        this.context = context;
        this.methodChannel = methodChannel;
        this.gson = RetrofitAPIManager.getInstance().createGson();

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any unlisted method name falls to notImplemented, so every call gets exactly one answer.
        switch (call.method) {
            case "getTerritory":
                result.success(DeviceTerritoryUtil.getDeviceTerritory(context));
                break;
            case "getEnjoyAppVersion":
                String version = SystemManager.getInstance().getDeviceVersion();
                result.success(version);
                break;
            case "getApiSign":
                String cacheApiSign = ConfigManager.getInstance().getEnjoyApiSignSync();
                result.success(cacheApiSign);
                break;
            case "getAndroidVariant":
                result.success(SystemManager.getInstance().getAndroidVariant());
                break;
            case "getAndroidVersion":
                result.success(SystemManager.getInstance().getAndroidVersion());
                break;
            case "getDeviceModel":
                result.success(SystemManager.getInstance().getDeviceModel());
                break;
            case "getDeviceType":
                result.success(SystemManager.getInstance().getDeviceType());
                break;
            case "getDeviceId":
                handleGetDeviceId(result);
                break;
            case "getProxyHost":
                handleGetProxyHost(result);
                break;
            case "getProxyPort":
                handleGetProxyPort(result);
                break;
            case "getTraceId":
                handleGetTraceId(result);
                break;
            case "setBackend":
                handleSetBackend(call, result);
                break;
            case "getBackend":
                handleGetBackend(result);
                break;
            case "getGitMeta":
                handleGetGitMeta(result);
                break;
            default:
                result.notImplemented();
        }
    }


    private void handleGetProxyHost(MethodChannel.Result result) {
        // System.getProperty returns null when no proxy is set, and Flutter receives null.
        String host = System.getProperty("http.proxyHost");
        result.success(host);
    }

    private void handleGetProxyPort(MethodChannel.Result result) {
        // The port is passed on as the property's String, not parsed into a number.
        String port = System.getProperty("http.proxyPort");
        result.success(port);
    }

    private void handleGetTraceId(MethodChannel.Result result) {
        // A new id is generated on every call.
        result.success(TraceIdGenerator.generate());
    }


    private void handleGetDeviceId(MethodChannel.Result result) {
        // 使用异步方式获取设备ID
        DeviceIdManager.getDeviceIdAsync(context, new DeviceIdManager.DeviceIdCallback() {
            @Override
            public void onSuccess(String deviceId) {
                result.success(deviceId);
            }

            @Override
            public void onError(Exception e) {
                result.error("GET_DEVICE_ID_FAILED", e.getMessage(), null);
            }
        });
    }


    /**
     * 查询当前后端环境配置
     * <p>
     * 返回值用于 Flutter 展示当前 environment/type + baseURL + customUrl 等信息。
     */
    private void handleGetBackend(MethodChannel.Result result) {
        result.success(buildBackendPayload());
    }

    /**
     * 触发 Flutter 侧后端环境变更通知（供外部模块复用）
     */
    public void notifyBackendChanged() {
        // The payload is built at call time, so the push reflects the config at that moment.
        FlutterChannelManager.safeInvokeMethod(methodChannel, CALLBACK_ON_BACKEND_CHANGED, buildBackendPayload());
    }

    /**
     * 构造后端配置返回数据（Flutter 侧使用的键）
     * <p>
     * - `environment`：当前后端类型
     * - `baseURL`：当前后端接口 baseUrl
     * - `type/customUrl`：调试覆盖配置
     * - `isOfficial`：是否为 official flavor
     */
    private Map<String, Object> buildBackendPayload() {
        // The default type comes from the build type. An enabled override replaces it only when
        // the stored type is non-empty. For example, in a debug build with an empty stored type,
        // type stays "test". customUrl stays "" unless the override is on.
        String type = getTypeByBackendUrl();
        String customUrl = "";
        if (DebugNetworkConfigBridge.isOverrideEnabled()) {
            String savedType = DebugNetworkConfigBridge.getStoredType();
            if (savedType != null && !savedType.isEmpty()) {
                type = DebugNetworkConfigBridge.normalizeType(savedType);
            }
            customUrl = DebugNetworkConfigBridge.getStoredCustomUrl();
        }

        // Map.of builds an unmodifiable map and rejects null keys and values, so every entry here
        // must be non-null.
        return Map.of(
                "type", type, // 使用 type 字段
                "environment", type, // 使用 type 字段
                "baseURL", RetrofitAPIManager.serverUrl(),
                "customUrl", customUrl,
                "isOfficial", EnjoyBuildConfig.isOfficialFlavor()

        );
    }

    /**
     * 设置后端环境（Flutter -> Android）
     * <p>
     * 只有非 official flavor 才允许切换：
     * - 更新本地配置（type + customUrl）
     * - 刷新 Retrofit
     * - 通知 Flutter（通过 onBackendChanged）
     */
    private void handleSetBackend(MethodCall call, MethodChannel.Result result) {
        // The flavor check runs before the arguments are examined, so official builds refuse even
        // well-formed calls.
        if (EnjoyBuildConfig.isOfficialFlavor()) {
            result.error("FORBIDDEN", "setBackend is disabled for official flavor", null);
            return;
        }
        if (!(call.arguments instanceof Map)) {
            result.error("INVALID_ARGUMENT", "setBackend expects map arguments", null);
            return;
        }
        @SuppressWarnings("unchecked") Map<String, Object> args = (Map<String, Object>) call.arguments;
        // A missing or non-String entry becomes "" before normalizeType runs.
        String type = args.get("type") instanceof String ? (String) args.get("type") : "";
        String customUrl = args.get("customUrl") instanceof String ? (String) args.get("customUrl") : "";

        type = DebugNetworkConfigBridge.normalizeType(type);

        DebugNetworkConfigBridge.applyBackend(type, customUrl);

        // Runs after applyBackend and before the notification and reply, so both payloads are
        // built after the rebuild.
        RetrofitAPIManager.getInstance().refreshRetrofit();
        notifyBackendChanged();

        // 立即返回一份最新配置
        handleGetBackend(result);
    }


    /**
     * 根据当前构建类型推导默认后端类型
     */
    private static String getTypeByBackendUrl() {
        String buildType = EnjoyBuildConfig.getBuildType();
        // For example, "stage" maps to "prerelease"; any build type not listed maps to "custom".
        switch (buildType) {
            case "debug":
                return "test";
            case "stage":
                return "prerelease";
            case "release":
                return "release";
            default:
                return "custom";
        }
    }


    /**
     * 返回构建时的 Git 元信息
     */
    private void handleGetGitMeta(MethodChannel.Result result) {
        // Fixed values that are returned as written; nothing is read at runtime.
        result.success(Map.of("androidGitHash", "2243f2b7-dirty", "androidLastCommitAuthor", "李明", "androidLastCommitTime", "2026-07-09T06:01:08+00:00", "flutterGitHash", "d9d8bb8-dirty", "flutterLastCommitAuthor", "李明", "flutterLastCommitTime", "2026-07-09T06:00:24+00:00"));
    }

}
