/*
 * Presence endpoints: enter takes a territory query parameter, leave takes none, and both return
 * an empty BaseResponse.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserPresenceApiService {

    @GET("/userPresence/enter")
    Call<BaseResponse<Void>> userEnter(@Query("territory") String territory);

    @GET("/userPresence/leave")
    Call<BaseResponse<Void>> userLeave();
}
