/*
 * Sends the pet adoption requests to the server asynchronously. Each method fetches the pet API
 * service from the shared Retrofit manager, enqueues one call, and hands the caller's callback to
 * CommonCallback so the parsed PetVO reaches onSuccess when onResponseDo runs. The methods share
 * no state and need no call order.
 */
package ai.enjoy.business.home.homeplace.adopt;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.BabyBringHomeReqVO;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.cultivation.PetBuyReqVO;
import ai.enjoy.net.api.cultivation.PetUpdateReqVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class PetAdoptModel {

    public void buyPet(PetBuyReqVO petBuyReqVO, DataCallback<PetVO> dataCallback) {
        PetApiService petApiService = RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class);
        // The callback is both given to the CommonCallback constructor and used directly below; a
        // null callback is allowed, and then the successful result is simply dropped.
        petApiService.buyPet(petBuyReqVO).enqueue(new CommonCallback<BaseResponse<PetVO>, PetVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PetVO>> call, Response<BaseResponse<PetVO>> response, PetVO data) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(data);
                }
            }
        });
    }

    public void bringHome(BabyBringHomeReqVO babyBringHomeReqVO, DataCallback<PetVO> dataCallback) {
        PetApiService petApiService = RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class);
        // Same pattern as buyPet, posting a bring-home request instead of a purchase.
        petApiService.bringHome(babyBringHomeReqVO).enqueue(new CommonCallback<BaseResponse<PetVO>, PetVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PetVO>> call, Response<BaseResponse<PetVO>> response, PetVO data) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(data);
                }
            }
        });
    }

    public void updatePet(PetUpdateReqVO petUpdateReqVO, DataCallback<PetVO> dataCallback) {
        PetApiService petApiService = RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class);
        // Used by the presenter's updatePet to rename a pet; the request carries the pet id and
        // the new given name.
        petApiService.updatePet(petUpdateReqVO).enqueue(new CommonCallback<BaseResponse<PetVO>, PetVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PetVO>> call, Response<BaseResponse<PetVO>> response, PetVO data) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(data);
                }
            }
        });
    }
}
