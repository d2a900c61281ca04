/*
 * Builds a plain Retrofit client per call against the release server address, which the
 * BackendStub answers, using one token issued in @BeforeClass for an anonymous user. deliver feeds
 * each response to the callback synchronously, so no test has to wait. The callback writes its
 * error code and message into result slots 0 and 1 and onResponseDo's data into slot 2; a slot
 * left null means that path was not taken. The last test hands onResponse and onFailure made-up
 * responses without using the network.
 */
package ai.enjoy.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.api.rights.RightsApiService;
import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.net.api.user.UserPresenceApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * CommonCallback, the callback nearly every request of the app ends in: data to onResponseDo, and
 * the error codes the callers branch on (the backend's own code, -1 transport, -2 no body, -3 no
 * data), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonCallbackTest {

    /** RetrofitAPIManager.SERVER_URL_RELEASE; stubs/hosts points it at the stand-in. */
    private static final String SERVER = "https://api.release-server.example/";
    private static String token;

    /**
     * JUnit creates a new instance for each test method, so each test starts with empty slots.
     */
    private final Object[] result = new Object[3];

    @BeforeClass
    public static void startBackend() {
        BackendStub backend = BackendStub.start();
        token = backend.issueToken(backend.newUser("ANONYMITY")).get("tokenValue").getAsString();
    }

    private static <S> S api(Class<S> service, String withToken) {
        // The header is added only when a token is given; without it the backend answers 100001.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(withToken == null
                ? chain.request() : chain.request().newBuilder().header("enjoy-token", withToken).build())).build();
        return new Retrofit.Builder().baseUrl(SERVER).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }

    private <K> CommonCallback<BaseResponse<K>, K> callback() {
        // onSuccess is left empty because data is checked through slot 2, which onResponseDo
        // fills.
        return new CommonCallback<BaseResponse<K>, K>(new DataCallback<K>() {
            @Override
            public void onSuccess(K data) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                result[0] = errorCode;
                result[1] = errorMsg;
            }
        }) {
            @Override
            public void onResponseDo(Call<BaseResponse<K>> call, Response<BaseResponse<K>> response, K data) {
                result[2] = data;
            }
        };
    }

    private static <T> void deliver(Call<T> call, retrofit2.Callback<T> callback) throws IOException {
        // execute runs the call on the test thread and passes the response straight to onResponse,
        // bypassing Retrofit's callback executor, so the slots are set before the asserts run.
        callback.onResponse(call, call.execute());
    }

    @Test
    public void dataReachesOnResponseDo() throws IOException {
        // Three rights are requested; only the first entry's enum is checked.
        deliver(api(RightsApiService.class, token).listRightsTotalQuantity("GOLD_COIN,LOVE,ORE"), callback());
        List<?> rights = (List<?>) result[2];
        assertEquals("GOLD_COIN", ((RightsQuantityDTO) rights.get(0)).getRightsEnum().name());
        // A null code means onError was not called.
        assertNull(result[0]);
    }

    @Test
    public void businessErrorPassesTheBackendsCodeAndMessage() throws IOException {
        deliver(api(RightsApiService.class, null).listRightsTotalQuantity("GOLD_COIN"), callback());
        assertEquals(100001, result[0]);
        // The message is the backend's own text, passed through unchanged.
        assertEquals("not logged in", result[1]);
        assertNull(result[2]);
    }

    @Test
    public void successWithoutDataIsMinusThree() throws IOException {
        // userEnter answers success with no data, which gives -3, and slot 2 stays null.
        deliver(api(UserPresenceApiService.class, token).userEnter("US"), callback());
        assertEquals(-3, result[0]);
        assertNull(result[2]);
    }

    @Test
    public void noBodyIsMinusTwoAndTransportFailureMinusOne() {
        Call<BaseResponse<Void>> call = api(UserPresenceApiService.class, token).userLeave();
        CommonCallback<BaseResponse<Void>, Void> callback = callback();
        // A 502 error response has no parsed body, which gives -2.
        callback.onResponse(call, Response.error(502, ResponseBody.create(null, "bad gateway")));
        assertEquals(-2, result[0]);
        // The same callback then gets a transport failure. -1 overwrites slot 0, and the message
        // is the fixed "Network Error" text rather than the exception's own.
        callback.onFailure(call, new IOException("connection reset"));
        assertEquals(-1, result[0]);
        assertEquals("Network Error", result[1]);
    }
}
