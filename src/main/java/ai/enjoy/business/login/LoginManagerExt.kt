/*
 * Turns LoginManager's callback-style logins into suspend functions. Each function resumes with
 * the logged-in user, or throws LoginErrors.LoginException carrying the callback's error code.
 * ensureLoggedIn reuses the cached userInfo when it can and otherwise falls back to a device-id
 * login. initAwait runs ensureLoggedIn on the IO dispatcher. The device, Google and email variants
 * differ only in which LoginManager method they start.
 */
package ai.enjoy.business.login

import ai.enjoy.net.api.login.UserInfoOfLoginVO
import ai.enjoy.net.api.login.UserInfoVO
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Moves the cache check and any login start off the caller's dispatcher, for example when called
 * from the main thread.
 */
suspend fun LoginManager.initAwait(): UserInfoVO = withContext(Dispatchers.IO) {
    ensureLoggedIn()
}
suspend fun LoginManager.loginWithDeviceIdAwait(): UserInfoOfLoginVO = suspendCancellableCoroutine { cont ->
    loginWithDeviceId(object : LoginManager.LoginCallback {
        override fun onLoginSuccess(userInfo: UserInfoOfLoginVO) {
            // The isActive guard drops a callback that arrives after the coroutine was cancelled,
            // or a second callback after one already resumed it. Resuming twice would throw
            // IllegalStateException.
            if (cont.isActive) cont.resume(userInfo)
        }

        override fun onLoginFailed(errCode: Int, error: String?) {
            if (cont.isActive) {
                // A null or empty error text is replaced by a default message, so the exception
                // always has text. For example, onLoginFailed(401, "") becomes LoginException(401,
                // default message).
                val message = if (error.isNullOrEmpty()) "登录失败" else error
                cont.resumeWithException(LoginErrors.LoginException(errCode, message))
            }
        }
    })

    // The handler is empty, so cancelling the coroutine does not stop the login request. A later
    // callback finds isActive false and is ignored.
    cont.invokeOnCancellation { }
}

suspend fun LoginManager.loginWithGoogleAwait(idToken: String): UserInfoOfLoginVO = suspendCancellableCoroutine { cont ->
    loginWithGoogle(idToken, object : LoginManager.LoginCallback {
        override fun onLoginSuccess(userInfo: UserInfoOfLoginVO) {
            if (cont.isActive) cont.resume(userInfo)
        }

        override fun onLoginFailed(errCode: Int, error: String?) {
            if (cont.isActive) {
                val message = if (error.isNullOrEmpty()) "登录失败" else error
                cont.resumeWithException(LoginErrors.LoginException(errCode, message))
            }
        }
    })

    cont.invokeOnCancellation { }
}


suspend fun LoginManager.loginWithEmailAwait(email: String, password: String): UserInfoOfLoginVO = suspendCancellableCoroutine { cont ->
    loginWithEmail(email, password, object : LoginManager.LoginCallback {
        override fun onLoginSuccess(userInfo: UserInfoOfLoginVO) {
            if (cont.isActive) cont.resume(userInfo)
        }

        override fun onLoginFailed(errCode: Int, error: String?) {
            if (cont.isActive) {
                val message = if (error.isNullOrEmpty()) "登录失败" else error
                cont.resumeWithException(LoginErrors.LoginException(errCode, message))
            }
        }
    })

    cont.invokeOnCancellation { }
}

/**
 * The shortcut needs both values: if isLoggedIn is true but userInfo is null, a fresh device-id
 * login runs instead.
 */
suspend fun LoginManager.ensureLoggedIn(): UserInfoVO {
    val cachedUser = userInfo
    if (isLoggedIn && cachedUser != null) {
        return cachedUser
    }
    return loginWithDeviceIdAwait()

}

/**
 * General form of the wrappers above. The block starts any login with the supplied callback, and
 * failures are mapped the same way.
 */
private suspend fun LoginManager.awaitLogin(
    block: (LoginManager.LoginCallback) -> Unit
): UserInfoOfLoginVO = suspendCancellableCoroutine { cont ->
        block(object : LoginManager.LoginCallback {
        override fun onLoginSuccess(userInfo: UserInfoOfLoginVO) {
            if (cont.isActive) cont.resume(userInfo)
        }

        override fun onLoginFailed(errCode: Int, error: String?) {
            if (cont.isActive) {
                val message = if (error.isNullOrEmpty()) "登录失败" else error
                cont.resumeWithException(LoginErrors.LoginException(errCode, message))
            }
        }
    })

        cont.invokeOnCancellation { }
}
