package ai.enjoy.utils

/**
 * 获取系统信息异常
 *
 * @property code 错误码
 * @param message 错误信息
 */
class FetchSystemInfoException(val code: Int, message: String) :
    Exception(message)
