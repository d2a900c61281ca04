/*
 * Retrofit interface that posts an attribution report and receives an
 * AdjustAttributionReportRespVO wrapped in BaseResponse.
 */
package ai.enjoy.net.api.activity;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AnalysisApiService {

    @POST("/adjust/attribution/report")
    Call<BaseResponse<AdjustAttributionReportRespVO>> adjustAttributionReport(@Body AdjustAttributionReportReqVO reqVO);

}
