/*
 * Retrofit interface that POSTs one crash log request body to the client's base URL.
 */
package ai.enjoy.mgr.crash;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface EnjoyCrashLogsApi {

    @POST(".")
    Call<ResponseBody> uploadCrashLog(@Body EnjoyCrashLogRequest logRequest);
}
