/*
 * Thrown when a successful envelope has null data; keeps call, response and envelope.
 */
package ai.enjoy.net

import ai.enjoy.net.response.BaseResponse
import retrofit2.Call
import retrofit2.Response

class BackendBodyDataEmpty(val call: Call<*>, val resp: Response<*>,val body:BaseResponse<*>) : Exception()
