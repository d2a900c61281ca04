/*
 * Exception that keeps the failed Retrofit call and response so catchers can inspect them.
 */
package ai.enjoy.net

import retrofit2.Call
import retrofit2.Response

class BackendHttpCodeNotOK(val call : Call<*>, val resp : Response<*>): Exception() {
}
