/*
 * Wraps four tutorial-related network calls. Each one takes its service client from
 * RetrofitAPIManager, is enqueued asynchronously and reports to a DataCallback. The calls that
 * return data use a CommonCallback whose onResponseDo forwards the typed payload out of the
 * BaseResponse. The completed and skip calls return nothing, so they use VoidCallback. The class
 * keeps no state, so its methods can be called in any order.
 */
package ai.enjoy.pages.presenters.tutorial;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.VoidCallback;
import ai.enjoy.net.api.activity.BatchClaimRewardReqVO;
import ai.enjoy.net.api.activity.TutorialApiService;
import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.net.api.user.GuidanceRsLocationVO;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * TutorialModel — Data access layer for Tutorial page.
 * All API calls go through retrofit2 clients.
 */
public class TutorialModel {

    /**
     * Get guidance location.
     */
    public void getGuidanceLocation(DataCallback<GuidanceRsLocationVO> callback) {
        // The guidance location comes from UserApiService, not TutorialApiService. The payload
        // handed to onResponseDo is forwarded unchanged.
        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class)
                .getGuidanceLocation()
                .enqueue(new CommonCallback<BaseResponse<GuidanceRsLocationVO>, GuidanceRsLocationVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<GuidanceRsLocationVO>> call,
                                             Response<BaseResponse<GuidanceRsLocationVO>> response,
                                             GuidanceRsLocationVO data) {
                        // A null callback is tolerated and simply drops the result. The same
                        // callback is also given to CommonCallback's constructor, so it stays
                        // reachable on paths other than onResponseDo.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Set tutorial completed.
     */
    public void setTutorialCompleted(DataCallback<Void> callback) {
        // No request body is sent; VoidCallback carries the outcome to the callback.
        RetrofitAPIManager.getInstance().provideClientApi(TutorialApiService.class)
                .setTutorialCompleted()
                .enqueue(new VoidCallback(callback));
    }

    /**
     * Set tutorial skipped.
     */
    public void setTutorialSkip(DataCallback<Void> callback) {
        // Same pattern as setTutorialCompleted, on the skip endpoint.
        RetrofitAPIManager.getInstance().provideClientApi(TutorialApiService.class)
                .setTutorialSkip()
                .enqueue(new VoidCallback(callback));
    }

    /**
     * Batch claim tutorial reward.
     */
    public void batchClaimTutorialReward(BatchClaimRewardReqVO vo,
                                          DataCallback<RightsQuantityDTO> callback) {
        // vo is sent as the request; the resulting RightsQuantityDTO is passed to the callback on
        // success.
        RetrofitAPIManager.getInstance().provideClientApi(TutorialApiService.class)
                .batchClaimTutorialReward(vo)
                .enqueue(new CommonCallback<BaseResponse<RightsQuantityDTO>, RightsQuantityDTO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<RightsQuantityDTO>> call,
                                             Response<BaseResponse<RightsQuantityDTO>> response,
                                             RightsQuantityDTO data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }
}
