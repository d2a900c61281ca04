/*
 * Builds and caches the app's Retrofit and OkHttp clients in a lazily created singleton, so every
 * API interface made through provideClientApi shares one base URL, one Gson and one interceptor
 * chain. getRetrofit builds on getHttpClient, and both use double-checked locking on the instance.
 * refreshRetrofit drops only the Retrofit, so the next call rereads serverUrl but keeps the HTTP
 * client. The timeout variants derive a fresh client and an uncached Retrofit on each call. Gson
 * writes Date as epoch milliseconds and LocalDate as ISO date text.
 */
package ai.enjoy.net;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.debug.DebugNetworkConfigBridge;
import ai.enjoy.mgr.LanguageManager;
import ai.enjoy.mgr.SystemManager;
import ai.enjoy.net.mock.MockInterceptor;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.EnjoyBuildConfig;
import ai.enjoy.utils.TraceIdGeneratorV1;
import ai.enjoy.utils.UUIDTool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitAPIManager {
    private static final String TAG = "RetrofitAPIManager";

    /**
     * Both fields are volatile so that the unlocked first null check in getRetrofit and
     * getHttpClient sees a fully built object that another thread published.
     */
    private volatile Retrofit retrofit;
    private volatile OkHttpClient httpClient;
    private Gson gson;

    private RetrofitAPIManager(){
        // createGson reads the adapter fields declared further down. They are already set here
        // because instance field initializers run before the constructor body.
        gson = createGson();
    }

    /**
     * Returns a new Gson on each call. Date and LocalDate each get one serializer and one
     * deserializer, registered separately.
     */
    public Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, dateJsonDeserializer);
        builder.registerTypeAdapter(Date.class, dateJsonSerializer);
        builder.registerTypeAdapter(LocalDate.class, localDateJsonDeserializer);
        builder.registerTypeAdapter(LocalDate.class, localDateJsonSerializer);
        return builder.create();
    }

    public static RetrofitAPIManager getInstance(){
        return RetrofitAPIManager.SingletonLoader.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and JVM class
     * initialization ensures it is created once even when calls are concurrent.
     */
    private static class SingletonLoader{
        private static final RetrofitAPIManager INSTANCE = new RetrofitAPIManager();
    }

    public static final String SERVER_URL_RELEASE = "https://api.release-server.example/";
    public static final String SERVER_URL_STAGE = "https://api.stage-server.example";
    public static final String SERVER_URL_DEV="http://203.0.113.10:30015/";

    /**
     * Picks the base URL from the build type: "debug" gives the dev server, "stage" gives the
     * stage server, and "release" or any other value gives the release server. That default is
     * passed to DebugNetworkConfigBridge, and its return value is what gets used.
     */
    public static String serverUrl() {
        String defaultUrl;
        switch (EnjoyBuildConfig.getBuildType()) {
            case "debug":
                defaultUrl=SERVER_URL_DEV;
                break;
            case "stage":
                defaultUrl=SERVER_URL_STAGE;
                break;
            case "release":
            default:
                defaultUrl=SERVER_URL_RELEASE;
                break;
        }
        return DebugNetworkConfigBridge.resolveServerUrl(defaultUrl);
    }

    /**
     * Clears only the cached Retrofit, under the same lock that getRetrofit uses. The next
     * provideClientApi call builds a new Retrofit with whatever serverUrl returns then and reuses
     * the existing OkHttpClient. API instances created earlier keep the old base URL.
     */
    public synchronized void refreshRetrofit() {
        retrofit = null;
    }

    public <T> T provideClientApi(Class<T> clazz) {
        return getRetrofit().create(clazz);
    }

    public static final long DEFAULT_WRITE_TIMEOUT_SEC = 10;
    public static final long DEFAULT_CONNECT_TIMEOUT_SEC = 10;
    public static final long DEFAULT_READ_TIMEOUT_SEC = 20;

    /**
     * newBuilder keeps the shared client's interceptors and other settings and replaces only the
     * three timeouts, so derived clients still add headers, retry and log.
     */
    public OkHttpClient httpClientWithTimeouts(long connectMs, long readMs, long writeMs, TimeUnit unit) {
        return getHttpClient().newBuilder()
                .connectTimeout(connectMs, unit)
                .readTimeout(readMs, unit)
                .writeTimeout(writeMs, unit)
                .build();
    }

    /**
     * Builds a new Retrofit on every call instead of caching it, using the current serverUrl and
     * the shared Gson. The three timeout values are read in the given unit.
     */
    public <T> T provideClientApi(Class<T> clazz, long connectMillis, long readMillis, long writeMillis, TimeUnit unit) {
        OkHttpClient okHttpClient = httpClientWithTimeouts(connectMillis, readMillis, writeMillis, unit);
        Retrofit retrofit1 = new Retrofit.Builder()
                .baseUrl(serverUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit1.create(clazz);
    }

    /**
     * Reads the three values as seconds. For example, (api, 10, 30, 10) gives a 30-second read
     * timeout.
     */
    public <T> T provideClientApi(Class<T> clazz, long connectMillis, long readMillis, long writeMillis) {
        return provideClientApi(clazz, connectMillis, readMillis, writeMillis, TimeUnit.SECONDS);
    }

    public <T> T provideClientApiWithReadTimeout(Class<T> clazz, long readTime, TimeUnit unit) {
        // Keeps the default connect and write timeouts and converts everything to milliseconds. A
        // readTime of 60 with SECONDS becomes 60000 ms, and connect and write become 10000 ms
        // each.
        return provideClientApi(clazz, TimeUnit.SECONDS.toMillis(DEFAULT_CONNECT_TIMEOUT_SEC), unit.toMillis(readTime), TimeUnit.SECONDS.toMillis(DEFAULT_WRITE_TIMEOUT_SEC), TimeUnit.MILLISECONDS);
    }

    private Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two instances.
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(serverUrl())
                            .client(getHttpClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();
                }
            }
        }
        return retrofit;
    }

    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    httpClient = buildHttpClient();
                }
            }
        }
        return httpClient;
    }

    private OkHttpClient buildHttpClient() {
        XLogHttpInterceptor xLoveInterceptor = new XLogHttpInterceptor();
        ResponseInterceptor myInterceptor = new ResponseInterceptor(EnjoyApplication.getAppInstance().getApplicationContext());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (EnjoyBuildConfig.isDebug()) {
            builder.addInterceptor(new MockInterceptor());
        }
        // Application interceptors run in the order added: the mock interceptor (debug builds
        // only), the header lambda, RetryInterceptor, the logger, then ResponseInterceptor.
        // Because the header lambda runs before RetryInterceptor, every retry resends the same
        // headers, including the same traceparent. The logger sees each attempt separately.
        return builder
                .addInterceptor((Interceptor.Chain chain) -> {
                    // Header values are computed per call, so device territory, language, time
                    // zone and token reflect the state at send time.
                    Request.Builder requestBuilder = chain.request().newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Connection", "keep-alive")
                            .addHeader("Accept", "*/*")
                            .addHeader("Device-Id", UUIDTool.getUUID(EnjoyApplication.getAppInstance().getApplicationContext()))
                            .addHeader("Device-Version", SystemManager.getInstance().getDeviceVersion())
                            .addHeader("Device-Type", SystemManager.getInstance().getDeviceType())
                            .addHeader("traceparent", TraceIdGeneratorV1.generate())
                            .addHeader("territory", DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()))
                            .addHeader("language", LanguageManager.getCurrentLanguageShort(EnjoyApplication.getAppInstance().getApplicationContext()))
                            .addHeader("Time-Zone", SystemManager.getInstance().getTimeZoneId());

                    Context context = EnjoyApplication.getAppInstance().getApplicationContext();
                    boolean isLoggedIn = LoginManager.getInstance(context).isLoggedIn();
                    // The token header is added only for a logged-in user; XLogHttpInterceptor
                    // redacts its value in logs.
                    if (isLoggedIn) {
                        String tokenName = LoginManager.getInstance(context).getTokenName();
                        String token = LoginManager.getInstance(context).getToken();
                        requestBuilder.addHeader("enjoy-token", token);
                    }

                    return chain.proceed(requestBuilder.build());
                })
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(xLoveInterceptor)
                .addInterceptor(myInterceptor)
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
                .build();
    }

    JsonSerializer<Date> dateJsonSerializer = new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            // 直接输出为Unix时间戳（毫秒）
            return new JsonPrimitive(src.getTime());
        }
    };

    private final JsonDeserializer<Date> dateJsonDeserializer = new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Reads the JSON value as epoch milliseconds, the inverse of dateJsonSerializer, so 0
            // becomes the epoch instant. A non-primitive value such as an object makes
            // getAsJsonPrimitive throw.
            long timestamp = json.getAsJsonPrimitive().getAsLong();
            return new Date(timestamp);
        }
    };

    private final JsonDeserializer<LocalDate> localDateJsonDeserializer = new JsonDeserializer<LocalDate>() {
        @Override
        public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Expects the ISO yyyy-MM-dd text that localDateJsonSerializer writes. Any other
            // pattern makes LocalDate.parse throw DateTimeParseException.
            return LocalDate.parse(json.getAsJsonPrimitive().getAsString());
        }
    };

    private final JsonSerializer<LocalDate> localDateJsonSerializer = new JsonSerializer<LocalDate>() {
        @Override
        public JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext context) {
            String formattedDate = src.format(DateTimeFormatter.ISO_LOCAL_DATE);
            return new JsonPrimitive(formattedDate);
        }
    };

    /**
     * Returns the same instance that is registered in this class's Gson, so other code can apply
     * identical Date parsing.
     */
    public JsonDeserializer<Date> getDateJsonDeserializer() {
        return dateJsonDeserializer;
    }
}
