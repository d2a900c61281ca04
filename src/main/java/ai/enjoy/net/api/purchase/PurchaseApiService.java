/*
 * Declares one Retrofit POST that sends a RedeemReqVO and returns RedeemResultVO wrapped in
 * BaseResponse.
 */
package ai.enjoy.net.api.purchase;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PurchaseApiService {

    @POST("/purchase/redeem")
    Call<BaseResponse<RedeemResultVO>> redeem(@Body RedeemReqVO reqVO);

}
