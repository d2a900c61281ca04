/*
 * Puts RetryInterceptor in front of a server interceptor that records every request and answers
 * with queued status codes, so no network is used. The tests count the recorded requests to learn
 * how many attempts were made and read their headers to see what was actually sent.
 */
package ai.enjoy.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ai.enjoy.net.api.rights.RightsApiService;

import android.app.Application;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * RetryInterceptor: the services that declare X-Retry-Max (the start-up calls) are retried on a
 * 5xx while the method is idempotent, the header never reaches the server, and a POST is not
 * retried on a 5xx.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryInterceptorTest {

    /**
     * Filled by the server interceptor, which sits after RetryInterceptor, so each retry adds one
     * entry.
     */
    private final List<Request> seen = new ArrayList<>();
    /**
     * Polled once per request; an empty queue yields null, and unboxing it in code() throws, so
     * each test queues at least as many codes as attempts.
     */
    private final Deque<Integer> codes = new ArrayDeque<>();

    @org.junit.Before
    public void initLog() {
        XLog.init(LogLevel.NONE);
    }

    /** The server: answers each request with the next status code. */
    private OkHttpClient client(Integer... statusCodes) {
        codes.addAll(Arrays.asList(statusCodes));
        // Ends the chain without calling proceed. The fixed JSON body with code 0 lets Gson
        // convert it for the Retrofit call.
        Interceptor server = chain -> {
            seen.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(codes.poll()).message("status")
                    .body(ResponseBody.create("{\"code\":0,\"message\":\"\",\"data\":[]}", null)).build();
        };
        // RetryInterceptor is added first so each retry passes through the server interceptor
        // again.
        return new OkHttpClient.Builder().addInterceptor(new RetryInterceptor()).addInterceptor(server).build();
    }

    @Test
    public void startUpCallIsRetriedOnServerErrorWithoutTheHeader() throws IOException {
        // Going through Retrofit applies the headers RightsApiService declares; 503 then 200 means
        // one retry, and the second answer is 200.
        RightsApiService rights = new Retrofit.Builder().baseUrl("https://api.release-server.example/")
                .client(client(503, 200)).addConverterFactory(GsonConverterFactory.create()).build()
                .create(RightsApiService.class);
        assertEquals(200, rights.listRightsTotalQuantity("GOLD_COIN").execute().code());
        assertEquals(2, seen.size());
        // Neither attempt carries X-Retry-Max, so the header is removed before the first send and
        // before the retry.
        assertNull(seen.get(0).header("X-Retry-Max"));
        assertNull(seen.get(1).header("X-Retry-Max"));
    }

    @Test
    public void postIsNotRetriedOnServerError() throws IOException {
        // The header is set by hand on a POST; the 500 comes back unchanged, and the queued 200 is
        // never used.
        Request post = new Request.Builder().url("https://api.release-server.example/login/auth")
                .header("X-Retry-Max", "3").post(RequestBody.create("{}", null)).build();
        try (Response response = client(500, 200).newCall(post).execute()) {
            assertEquals(500, response.code());
        }
        assertEquals(1, seen.size());
    }
}
