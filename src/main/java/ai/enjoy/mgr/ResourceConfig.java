/*
 * Caches the server's system info and uses it to turn resource paths into full URLs.
 * fetchSystemInfo fills the shared cachedSystemInfo field; isInited, getVoiceTrialCount and
 * getFullResourceUrl all read it, so URL building for relative paths returns null until a fetch
 * has succeeded. getSuitableResource picks one entry from a resource list by use type.
 * joinUrlWithUri joins a domain and a relative path, falling back to the plain string join in
 * joinUrl when the domain cannot be parsed as a URI.
 */
package ai.enjoy.mgr;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.common.SystemInfoVO;
import ai.enjoy.net.api.system.SystemApiService;
import ai.enjoy.net.response.BaseResponse;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 负责获取和管理系统配置、文件服务器配置以及处理页面资源
 */
public class ResourceConfig {
    // 默认服务域名
    public static final String DEFAULT_SERVICE_DOMAIN = "https://static.app.example";

    /** 服务端未下发体验配额时的默认值。 */
    public static final int DEFAULT_VOICE_TRIAL_COUNT = 15;

    // 缓存的系统信息
    private SystemInfoVO cachedSystemInfo;

    // 单例实现
    private static class SingletonLoader {
        /**
         * Initialization-on-demand holder: the instance is built the first time getInstance
         * touches SingletonLoader, and class initialization makes that creation happen once.
         */
        private static final ResourceConfig INSTANCE = new ResourceConfig();
    }

    public static ResourceConfig getInstance() {
        return SingletonLoader.INSTANCE;
    }

    /**
     * 获取缓存的系统信息
     */
    public SystemInfoVO getCachedSystemInfo() {
        return cachedSystemInfo;
    }

    /**
     * 当前生效的体验配额：优先服务端 chat 配置中的 voiceTrialCount，未初始化或缺省时用 [DEFAULT_VOICE_TRIAL_COUNT]。
     */
    public int getVoiceTrialCount() {
        // Each link is null-checked, so a missing system info, a missing chat section or an unset
        // count all fall back to the default of 15.
        if (cachedSystemInfo != null
                && cachedSystemInfo.getChat() != null
                && cachedSystemInfo.getChat().getVoiceTrialCount() != null) {
            return cachedSystemInfo.getChat().getVoiceTrialCount();
        }

        return DEFAULT_VOICE_TRIAL_COUNT;
    }

    /**
     * 加载系统信息，包括文件服务器配置
     */
    public void fetchSystemInfo(DataCallback<SystemInfoVO> cb) {
        RetrofitAPIManager.getInstance().provideClientApi(SystemApiService.class)
                .systemInfo()
                .enqueue(new Callback<BaseResponse<SystemInfoVO>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<SystemInfoVO>> call,
                            Response<BaseResponse<SystemInfoVO>> response) {
                        if (response.body() != null && response.body().isSuccess()) {
                            // The cache is replaced only on a successful response; a failed call
                            // keeps the previous value. A success whose data is null clears the
                            // cache, leaving isInited false.
                            cachedSystemInfo = response.body().getData();
                            if (cb != null)
                                cb.onSuccess(response.body().getData());
                            return;
                        }

                        // Error codes: -2 when the response has no body, otherwise the server's
                        // own code and message; transport failures below use -1.
                        if (cb != null)
                            cb.onError(response.body() == null ? -2 : response.body().getCode(),
                                    response.body() == null ? "加载失败" : response.body().getMessage());
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<SystemInfoVO>> call, Throwable t) {
                        if (cb != null)
                            cb.onError(-1, "加载失败");
                    }
                });
    }

    public boolean isInited() {
        return cachedSystemInfo != null;
    }

    /** 调试用：清除 systemInfo 缓存。 */
    public void clearCachedSystemInfoForDebug() {
        cachedSystemInfo = null;
    }

    /**
     * 从资源内容列表中选择合适的资源
     * 优先选择 useType == "main" 的资源，如果没有则返回第一个
     */
    public ResourceContentOptimizeDTO getSuitableResource(List<ResourceContentOptimizeDTO> resourceContents) {
        return getSuitableResource(resourceContents, "main");
    }

    /**
     * 从资源内容列表中选择合适的资源
     * 优先选择 useType == useType 的资源，如果没有则返回第一个
     */
    public ResourceContentOptimizeDTO getSuitableResource(List<ResourceContentOptimizeDTO> resourceContents,
                                                          String useType) {
        // Null or empty input yields null, so callers must handle a missing resource.
        if (resourceContents == null || resourceContents.isEmpty()) {
            return null;
        }

        if (useType == null) {
            useType = "";
        }

        // 优先选择 useType == useType 的资源
        for (ResourceContentOptimizeDTO content : resourceContents) {
            // Calling equals on useType, which is never null here, tolerates entries whose
            // getUseType is null; they simply never match.
            if (useType.equals(content.getUseType())) {
                return content;
            }
        }

        // 如果没有找到，返回第一个
        return resourceContents.get(0);
    }

    /**
     * 根据资源路径构建完整的资源URL
     * 
     * 资源路径有可能已是完整的URL，这时候就无需手动拼接。
     * 
     * @param resourceUrl 资源路径，可能是完整URL（http/https开头）或相对路径
     * @return 完整的资源URL，如果系统信息还未加载则返回null
     */
    public String getFullResourceUrl(String resourceUrl) {
        // Full http/https URLs are returned unchanged even before system info is loaded; only
        // relative paths need the cached domain map.
        if (TextUtils.isEmpty(resourceUrl)) {
            return null;
        }

        // 先判断是否是完整URL，如果是完整URL则直接返回，无需手动拼接
        if (isCompleteUrl(resourceUrl)) {
            return resourceUrl;
        }

        // 如果还未初始化，返回null
        if (!isInited() || cachedSystemInfo.getFileServiceDomains() == null) {
            return null;
        }

        // 提取首字符
        String firstChar = String.valueOf(resourceUrl.charAt(0)).toLowerCase();

        // 查找对应的服务器地址
        String serviceDomain = cachedSystemInfo.getFileServiceDomains().get(firstChar);

        // 如果没有找到，使用默认地址
        if (serviceDomain == null) {
            serviceDomain = DEFAULT_SERVICE_DOMAIN;
        }

        // 直接拼接：serviceDomain + resourceUrl
        return joinUrlWithUri(serviceDomain, resourceUrl);
    }

    /**
     * 判断给定的URL是否是完整URL（http或https开头）
     * 
     * @param url 要判断的URL
     * @return 如果是完整URL返回true，否则返回false
     */
    public boolean isCompleteUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        return URLUtil.isHttpUrl(url) ||
                URLUtil.isHttpsUrl(url);
    }

    /**
     * 拼接URL，类似 os.path.join，使用URI类正确处理URL的拼接
     * 例如：http://abc.com/ + file/dub.wav = http://abc.com/file/dub.wav
     * http://abc.com/def/ + file/dub.wav = http://abc.com/def/file/dub.wav
     * http://abc.com + file/dub.wav = http://abc.com/file/dub.wav
     * 
     * @param baseUrl     基础URL（如 http://abc.com/）
     * @param relativeUrl 相对URL（如 file/dub.wav）
     * @return 拼接后的完整URL
     */
    public String joinUrlWithUri(String baseUrl, String relativeUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return relativeUrl;
        }
        if (relativeUrl == null || relativeUrl.isEmpty()) {
            return baseUrl;
        }

        try {
            URI baseUri = new URI(baseUrl);
            
            // 获取base的path和relative的path
            String basePath = baseUri.getRawPath();
            if (basePath == null) {
                basePath = "";
            }
            
            // 确保非空的base路径以/结尾
            if (!basePath.isEmpty() && !basePath.endsWith("/")) {
                basePath = basePath + "/";
            }
            
            // 移除relative开头的/
            String relativePath = relativeUrl;
            if (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1);
            }
            
            // 拼接path
            String combinedPath = basePath + relativePath;
            
            // 确保path不为空时以/开头（URI要求）
            if (baseUri.getAuthority() != null && !combinedPath.isEmpty() && !combinedPath.startsWith("/")) {
                combinedPath = "/" + combinedPath;
            }
            
            // 重新构建URI（query和fragment设为null）
            URI resultUri = new URI(
                    baseUri.getScheme(),
                    baseUri.getAuthority(),
                    null, // path
                    null, // query
                    null  // fragment
            );
            
            // The rebuilt URI carries only scheme and authority, so any query or fragment in the
            // base is dropped; the path is concatenated as text without further encoding.
            return resultUri.toString() + combinedPath;
        } catch (URISyntaxException e) {
            // 如果解析失败，回退到简单拼接
            e.printStackTrace();

            return joinUrl(baseUrl, relativeUrl);
        }
    }

    /**
     * 拼接URL，类似 os.path.join
     * 例如：http://abc.com/ + file/dub.wav = http://abc.com/file/dub.wav
     * http://abc.com/def/ + file/dub.wav = http://abc.com/def/file/dub.wav
     * http://abc.com + file/dub.wav = http://abc.com/file/dub.wav
     * 
     * @param baseUrl     基础URL（如 http://abc.com/）
     * @param relativeUrl 相对URL（如 file/dub.wav）
     * @return 拼接后的完整URL
     */
    public String joinUrl(String baseUrl, String relativeUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return relativeUrl;
        }
        if (relativeUrl == null || relativeUrl.isEmpty()) {
            return baseUrl;
        }

        // 确保 baseUrl 不以 / 结尾
        String normalizedBase = baseUrl;
        if (normalizedBase.endsWith("/")) {
            normalizedBase = normalizedBase.substring(0, normalizedBase.length() - 1);
        }

        // 确保 relativeUrl 以 / 开头
        if (!relativeUrl.startsWith("/")) {
            relativeUrl = "/" + relativeUrl;
        }

        return normalizedBase + relativeUrl;
    }
}
