package ai.enjoy.business.login

/**
 * Holder for login error types; the code comes from the login callback.
 */
object LoginErrors {

    /**
     * 登录过程中的统一异常。
     *
     * @param code 登录回调中返回的错误码
     * @param message 错误描述
     */
    class LoginException(
        val code: Int,
        message: String
    ) : Exception(message)
}
