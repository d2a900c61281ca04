/*
 * Exception that keeps the Retrofit call and response that caused it.
 */
package ai.enjoy.net

import retrofit2.Call
import retrofit2.Response

class BackendCodeNotSuccess(val call : Call<*>, val resp : Response<*>): Exception() {
}
