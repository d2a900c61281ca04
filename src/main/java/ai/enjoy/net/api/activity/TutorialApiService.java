/*
 * Retrofit calls for the tutorial flow: mark it completed, mark it skipped, or claim rewards for
 * several locations in one request.
 */
package ai.enjoy.net.api.activity;

import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TutorialApiService {



    /**
     * Neither of these first two calls sends a body; the BaseResponse<Void> result only reports
     * success or failure.
     */
    @POST("/tutorial/setCompleted")
    Call<BaseResponse<Void>> setTutorialCompleted();

    @POST("/tutorial/setSkip")
    Call<BaseResponse<Void>> setTutorialSkip();

    /**
     * The returned RightsQuantityDTO describes the rights quantities after the claim.
     */
    @POST("/tutorial/batchClaimReward")
    Call<BaseResponse<RightsQuantityDTO>> batchClaimTutorialReward(@Body BatchClaimRewardReqVO batchClaimRewardReqVO);

}
