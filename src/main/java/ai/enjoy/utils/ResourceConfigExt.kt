/*
 * Turns the callback-based fetchSystemInfo of ResourceConfig into a suspend call. The coroutine
 * waits until the DataCallback fires, then either returns the SystemInfoVO or throws
 * FetchSystemInfoException with the error code and message.
 */
package ai.enjoy.utils

import ai.enjoy.base.DataCallback
import ai.enjoy.mgr.ResourceConfig
import ai.enjoy.net.api.common.SystemInfoVO
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun ResourceConfig.fetchSystemInfoAwait(): SystemInfoVO =
    suspendCancellableCoroutine {
        val callback = object : DataCallback<SystemInfoVO> {
            override fun onSuccess(result: SystemInfoVO) {
                // Checking isActive means a callback that arrives after cancellation does nothing
                // instead of resuming again.
                if (it.isActive) {
                    it.resume(result)
                }
            }

            override fun onError(errCode: Int, errorMessage: String) {
                if (it.isActive) {
                    it.resumeWithException(
                        FetchSystemInfoException(
                            errCode, errorMessage
                        )
                    )
                }
            }


        }

        fetchSystemInfo(callback)

        // 取消时无需额外处理
        it.invokeOnCancellation {

        }
    }
