/*
 * Rewrites each outgoing OkHttp request's base URL according to MockConfig. intercept fetches the
 * current config, asks resolveUrl for a target, and proceeds with a rebuilt request only when a
 * different, valid URL comes back. resolveUrl tries mocking first and host override second;
 * buildUrl joins the chosen base with the original path and copies the query parameters.
 */
package ai.enjoy.net.mock;

import ai.enjoy.EnjoyApplication;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MockInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Looks the config up on every request, so toggles made through MockConfigManager apply
        // immediately.
        MockConfig mockConfig = MockConfigManager
                .getInstance(EnjoyApplication.getAppInstance().getApplicationContext())
                .getConfig();

        HttpUrl originalUrl = originalRequest.url();
        HttpUrl newUrl = resolveUrl(originalUrl, mockConfig);

        // A null result from an unparsable base URL falls back to the original request.
        if (newUrl != null && !newUrl.equals(originalUrl)) {
            Request newRequest = originalRequest.newBuilder().url(newUrl).build();
            return chain.proceed(newRequest);
        }

        return chain.proceed(originalRequest);
    }

    static HttpUrl resolveUrl(HttpUrl originalUrl, MockConfig mockConfig) {
        // Uses the encoded path for matching, so stored mock paths must be written in encoded
        // form.
        String path = originalUrl.encodedPath();

        // Mock优先：Mock生效时不做HostOverride
        if (mockConfig.shouldMock(path)) {
            return buildUrl(mockConfig.getMockBaseUrl(), originalUrl);
        }

        // Mock未命中，HostOverride生效
        if (mockConfig.shouldOverrideHost()) {
            return buildUrl(mockConfig.getHostOverrideBaseUrl(), originalUrl);
        }

        return originalUrl;
    }

    private static HttpUrl buildUrl(String baseUrl, HttpUrl originalUrl) {
        // An unparsable base returns null rather than throwing.
        HttpUrl baseHttpUrl = HttpUrl.parse(baseUrl);
        if (baseHttpUrl == null) {
            return null;
        }
        // 确保baseUrl以/结尾
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        // 获取原始路径（去掉开头的/以便拼接）
        String originalPath = originalUrl.encodedPath();
        if (originalPath.startsWith("/")) {
            originalPath = originalPath.substring(1);
        }
        // Only path and query are carried over; scheme, host and port come from the base.
        HttpUrl resolvedUrl = HttpUrl.parse(base + originalPath);
        if (resolvedUrl == null) {
            return null;
        }
        HttpUrl.Builder builder = resolvedUrl.newBuilder();
        // Parameters are re-added in their original order, including repeated names;
        // addQueryParameter re-encodes the decoded values.
        for (int i = 0; i < originalUrl.querySize(); i++) {
            builder.addQueryParameter(originalUrl.queryParameterName(i), originalUrl.queryParameterValue(i));
        }
        return builder.build();
    }
}
