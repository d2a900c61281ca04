/*
 * Builds a separate Retrofit client for each call, adding the enjoy-token header only when a token
 * is given, and runs awaitBody inside runBlocking. The failure helper runs a block, asserts that
 * the thrown exception has the reified type E, and returns it so its fields can be checked. The
 * test covers one successful unwrap and two failures, each recognized by its exception type.
 */
package ai.enjoy.net

import ai.enjoy.net.api.rights.RightsApiService
import ai.enjoy.net.api.user.UserPresenceApiService
import ai.enjoy.stubs.backend.BackendStub
import android.app.Application
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executors

/**
 * awaitBody unwraps the envelope into its data and tells each failure apart by its exception:
 * a business code, a success without data, an HTTP error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AwaitTest {

    private fun <S> api(service: Class<S>, token: String?): S {
        // With a null token the request goes out with no header, which the backend answers as not
        // logged in (100001 below).
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("enjoy-token", token).build())
        }.build()
        return Retrofit.Builder().baseUrl("https://api.release-server.example/").client(client)
            .callbackExecutor(Executors.newSingleThreadExecutor())
            .addConverterFactory(GsonConverterFactory.create()).build().create(service)
    }

    private inline fun <reified E : Throwable> failure(block: () -> Unit): E {
        val error = runCatching(block).exceptionOrNull()
        // The message names the expected type and what came instead, which is null when nothing
        // was thrown.
        assertTrue("expected ${E::class.simpleName}, got $error", error is E)
        return error as E
    }

    @Test
    fun unwrapsDataAndTellsFailuresApart() = runBlocking {
        val backend = BackendStub.start()
        val token = backend.issueToken(backend.newUser("ANONYMITY")).get("tokenValue").asString
        val rights = api(RightsApiService::class.java, token).listRightsTotalQuantity("GOLD_COIN").awaitBody()
        assertEquals("GOLD_COIN", rights[0].rightsEnum.name)

        val notLoggedIn = failure<BackendCodeNotSuccess> {
            runBlocking { api(RightsApiService::class.java, null).getUserRights().awaitBody() }
        }
        // The exception keeps the response, and its body is the envelope carrying the backend's
        // code.
        assertEquals(100001, (notLoggedIn.resp.body() as ai.enjoy.net.response.BaseResponse<*>).code)
        // userLeave answers success without data, which awaitBody reports as BackendBodyDataEmpty.
        failure<BackendBodyDataEmpty> { runBlocking { api(UserPresenceApiService::class.java, token).userLeave().awaitBody() } }
        // The function body is runBlocking's last expression, so Unit makes the test return Unit,
        // as JUnit requires.
        Unit
    }
}
