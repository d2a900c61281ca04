/*
 * Retrofit service with a single GET to location/user/detail, passing userLocationId as a query
 * parameter and returning a BaseResponse-wrapped detail.
 */
package ai.enjoy.net.request;

import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.net.response.LocationUserDetailResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TestInterface {
    @GET("location/user/detail")
    Call<BaseResponse<LocationUserDetailResponse>> testRemote(@Query("userLocationId") String userLocationId);
}
