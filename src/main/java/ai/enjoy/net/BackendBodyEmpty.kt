/*
 * Thrown when an HTTP-successful response has no body; keeps call and response.
 */
package ai.enjoy.net

import retrofit2.Call
import retrofit2.Response

class BackendBodyEmpty(val call: Call<*>, val resp: Response<*>) : Exception()
