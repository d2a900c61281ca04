/*
 * Builds the one shared Retrofit proxy for crash-log uploads the first time it is needed. getApi
 * creates it lazily under double-checked locking. buildRetrofit sets up an OkHttp client whose
 * first interceptor adds a JSON content type, an authorization header and a fresh traceparent
 * header to every request. A logging interceptor is added only in debug or stage builds.
 */
package ai.enjoy.mgr.crash;

import ai.enjoy.net.XLogHttpInterceptor;
import ai.enjoy.utils.EnjoyBuildConfig;
import ai.enjoy.utils.TraceIdGeneratorV1;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

final class EnjoyCrashLogsClient {

    private static final String BASE_URL = "https://logs.vendor.example/";
    private static final String AUTHORIZATION = "Bearer YOUR_API_TOKEN";
    private static final int CONNECT_TIMEOUT_SECONDS = 15;
    private static final int READ_TIMEOUT_SECONDS = 30;
    private static final int WRITE_TIMEOUT_SECONDS = 30;
    static final String LOG_TAG = "EnjoyCrashLogs";

    /**
     * Volatile so that a thread that reads a non-null value outside the lock sees a fully built
     * proxy.
     */
    private static volatile EnjoyCrashLogsApi api;

    private EnjoyCrashLogsClient() { }

    static EnjoyCrashLogsApi getApi() {
        if (api == null) {
            synchronized (EnjoyCrashLogsClient.class) {
                // The second null check inside the lock stops two racing callers from each
                // building a client.
                if (api == null) {
                    api = buildRetrofit().create(EnjoyCrashLogsApi.class);
                }
            }
        }
        return api;
    }

    private static Retrofit buildRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(
                        chain.request()
                                .newBuilder()
                                .header("Content-Type", "application/json")
                                .header("Authorization", AUTHORIZATION)
                                .header("traceparent", TraceIdGeneratorV1.generate())
                                .build()));

        if (EnjoyBuildConfig.isDebugOrStage()) {
            builder.addInterceptor(new XLogHttpInterceptor(LOG_TAG));
        }

        // BASE_URL must end with a slash for Retrofit to accept it. The "." path in the API then
        // resolves to the base URL itself, and Gson serializes the request object as the JSON
        // body.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
