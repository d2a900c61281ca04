/*
 * Retrofit interface with a single call that sends a FusionClaimDailyRewardReqVO as the body of
 * POST /fusion/claimFusionItemDailyReward and gets a BaseResponse wrapping
 * FusionClaimDailyRewardRespVO.
 */
package ai.enjoy.net.api.fusion;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FusionApiService {

    /**
     * POST /fusion/claimFusionItemDailyReward
     * 领取融合饰品每日奖励
     */
    @POST("/fusion/claimFusionItemDailyReward")
    Call<BaseResponse<FusionClaimDailyRewardRespVO>> claimFusionItemDailyReward(
            @Body FusionClaimDailyRewardReqVO request
    );
}
