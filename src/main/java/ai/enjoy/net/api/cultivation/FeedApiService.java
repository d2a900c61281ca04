/*
 * Retrofit endpoint that posts a feed id and returns a wrapped Boolean for whether that feed is
 * accessible.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedApiService {
    @POST("/feed/canAccessible")
    Call<BaseResponse<Boolean>> canAccessible(@Body FeedAccessReqVO feedAccessReqVO);
}
