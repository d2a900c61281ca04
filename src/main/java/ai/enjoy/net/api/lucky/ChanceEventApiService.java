/*
 * Retrofit calls for the chance-event flow; finishRecruit sends back the chanceEventUserRecordId
 * that tryOnce returned in LuckyChanceTryOnceVO.
 */
package ai.enjoy.net.api.lucky;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChanceEventApiService {

    @POST("/chanceEvent/tryOnce")
    Call<BaseResponse<LuckyChanceTryOnceVO>> tryOnce();

    @POST("/chanceEvent/costCalculation")
    Call<BaseResponse<LuckyCostCalculationVO>> costCalculation();

    @POST("/chanceEvent/finishRecruit")
    Call<BaseResponse<LuckyFinishRecruitVO>> finishRecruit(@Body LuckyFinishRecruitReqVO reqVO);
}
