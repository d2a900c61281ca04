/*
 * Sends a fusion item's daily reward claim through the shared Retrofit client and passes the
 * unwrapped response data to the caller's DataCallback.
 */
package ai.enjoy.business.home.homeplace.fusion;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.fusion.FusionApiService;
import ai.enjoy.net.api.fusion.FusionClaimDailyRewardReqVO;
import ai.enjoy.net.api.fusion.FusionClaimDailyRewardRespVO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 数据层：处理融合物品每日收取 API 调用
 */
public class FusionDailyRewardModel {

    public void claimDailyReward(FusionClaimDailyRewardReqVO reqVO, DataCallback<FusionClaimDailyRewardRespVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(FusionApiService.class)
                .claimFusionItemDailyReward(reqVO)
                .enqueue(new CommonCallback<BaseResponse<FusionClaimDailyRewardRespVO>, FusionClaimDailyRewardRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<FusionClaimDailyRewardRespVO>> call, Response<BaseResponse<FusionClaimDailyRewardRespVO>> response, FusionClaimDailyRewardRespVO data) {
                        // A null callback still sends the request and simply drops the result.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }
}
