/*
 * Bridges Retrofit Calls and LoginManager callbacks into coroutines. awaitBody enqueues the call
 * and unwraps the BaseResponse envelope, throwing a separate exception type for each stage that
 * fails. awaitResult makes the same HTTP-status and body checks but returns failures as Result
 * values instead of throwing. In both, cancelling the coroutine cancels the underlying Call.
 */
package ai.enjoy.net

import ai.enjoy.business.login.LoginManager
import ai.enjoy.net.api.login.UserInfoOfLoginVO
import ai.enjoy.net.response.BaseResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Checks run in order: HTTP status, then body, then envelope success, then data. For example, an
 * HTTP 200 whose envelope has isSuccess false raises BackendCodeNotSuccess even when data is
 * present.
 */
suspend fun <T> Call<BaseResponse<T>>.awaitBody(): T = suspendCancellableCoroutine { cont ->
    val callback = object : Callback<BaseResponse<T>> {
        override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
            if (!response.isSuccessful) {
                val error = BackendHttpCodeNotOK(call, response)
                cont.resumeWithException(error)
                return
            }

            val body = response.body()
            if (body == null) {
                cont.resumeWithException(BackendBodyEmpty(call, response))
                return
            }

            if (!body.isSuccess) {
                cont.resumeWithException(BackendCodeNotSuccess(call, response))
                return
            }

            val data = body.data
            if (data == null) {
                cont.resumeWithException(BackendBodyDataEmpty(call, response, body))
                return
            }

            cont.resume(data)
        }

        override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
            // Network and conversion errors from Retrofit are rethrown unchanged.
            cont.resumeWithException(t)
        }
    }

    enqueue(callback)
    // Cancellation cancels the HTTP call. The onFailure that Retrofit then reports is ignored,
    // because the continuation is already cancelled.
    cont.invokeOnCancellation { cancel() }
}

/**
 * This does not look inside any envelope. Every outcome, including network failure, becomes a
 * Result, so only cancellation makes it throw.
 */
suspend fun <T> Call<T>.awaitResult(): Result<T> = suspendCancellableCoroutine { cont ->
    val callback = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (!response.isSuccessful) {
                val error = BackendHttpCodeNotOK(call, response)
                cont.resume(Result.failure(error))
                return
            }

            val body = response.body()
            if (body == null) {
                val error = BackendBodyEmpty(call, response)
                cont.resume(Result.failure(error))
                return
            }

            cont.resume(Result.success(body))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            cont.resume(Result.failure(t))
        }
    }

    enqueue(callback)
    cont.invokeOnCancellation { cancel() }
}


/**
 * The action receives the callback and returns the Call it started, which lets cancellation cancel
 * that Call.
 */
suspend fun LoginManager.awaitLogin(
    action: LoginManager.(LoginManager.LoginCallback) -> Call<BaseResponse<UserInfoOfLoginVO>>
): UserInfoOfLoginVO = suspendCancellableCoroutine { cont ->
    val callback = object : LoginManager.LoginCallback {
        override fun onLoginSuccess(userInfo: UserInfoOfLoginVO) {
            cont.resume(userInfo)
        }

        override fun onLoginFailed(errCode: Int, error: String) {
            cont.resumeWithException(LoginException(errCode, error))
        }
    }

    val call = action(callback)
    cont.invokeOnCancellation { call.cancel() }
}
