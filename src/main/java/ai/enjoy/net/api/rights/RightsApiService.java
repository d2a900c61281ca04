/*
 * Declares the Retrofit endpoints for reading the user's rights, the total quantity of selected
 * rights, and the login reward. Each method returns an unexecuted Call that wraps a BaseResponse.
 */
package ai.enjoy.net.api.rights;

import ai.enjoy.net.api.activity.LoginRewardVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface RightsApiService {
    @GET("/rights/user")
    Call<BaseResponse<UserSubscriptionRightsVO>> getUserRights();

    /**
     * Retrofit adds the fixed header X-Retry-Max: 3 to every request of this call. rightsEnumList
     * is sent as one query string.
     */
    @GET("/rights/list/total/quantity")
    @Headers("X-Retry-Max:3")
    Call<BaseResponse<List<RightsQuantityDTO>>> listRightsTotalQuantity(@Query("rightsEnumList") String rightsEnumList);

    @GET("/loginReward/get")
    Call<BaseResponse<LoginRewardVO>> getLoginReward();
}
