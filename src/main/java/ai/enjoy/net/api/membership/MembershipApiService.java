/*
 * Declares one Retrofit GET returning the user's MembershipLevelVO wrapped in BaseResponse.
 */
package ai.enjoy.net.api.membership;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MembershipApiService {
    /**
     * 获取会员等级
     */
    @GET("/membership/getLevel")
    Call<BaseResponse<MembershipLevelVO>> getLevel();
}
