/*
 * Sends pet and home actions to the server as asynchronous Retrofit calls and hands each result
 * back through a DataCallback. Each method gets a service proxy from the RetrofitAPIManager
 * singleton, builds a call and enqueues it with a CommonCallback or VoidCallback that also
 * receives the caller's callback through its constructor. The class keeps no fields, so calls
 * share no state and may be made in any order or at the same time. Answers arrive later, never as
 * return values.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.VoidCallback;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.cultivation.PetChangeHouseResultVO;
import ai.enjoy.net.api.cultivation.PetChangeHouseVO;
import ai.enjoy.net.api.cultivation.PetExcretaCleanReq2VO;
import ai.enjoy.net.api.cultivation.PetExcretaCleanResultVO;
import ai.enjoy.net.api.cultivation.PetFeedMessageVO2;
import ai.enjoy.net.api.cultivation.PetFeedReq2VO;
import ai.enjoy.net.api.cultivation.PetHeedMessageProcessReqVO;
import ai.enjoy.net.api.cultivation.PetMessageVO;
import ai.enjoy.net.api.cultivation.PetPettingReqVO;
import ai.enjoy.net.api.cultivation.PetPettingResultVO;
import ai.enjoy.net.api.cultivation.PetShelterReqVO;
import ai.enjoy.net.api.cultivation.PetUpdateReqVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonUtil;

import android.text.TextUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Stateless wrapper, so one instance can be shared or new ones made freely; every public method
 * returns void and reports only through its callback.
 */
public class PetInteractModel {
    /**
     * Posts a petting request; the third argument of onResponseDo is already the
     * PetPettingResultVO payload taken out of BaseResponse, as the generic types declare.
     */
    public void PetPetting(PetPettingReqVO param, DataCallback<PetPettingResultVO> callback){
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .pettingPet(param).enqueue(new CommonCallback<BaseResponse<PetPettingResultVO>, PetPettingResultVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PetPettingResultVO>> call, Response<BaseResponse<PetPettingResultVO>> response, PetPettingResultVO data) {
                // A null callback is allowed: the request still goes out, but its result is
                // dropped.
                if(callback != null) callback.onSuccess(data);
            }
        });
    }
    /**
     * Sends the processing request for a pet's head message and passes back the resulting
     * PetMessageVO.
     */
    public void processPetHeadMessage(PetHeedMessageProcessReqVO param, DataCallback<PetMessageVO> callback){
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .processPetHeadMessage(param).enqueue(new CommonCallback<BaseResponse<PetMessageVO>, PetMessageVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PetMessageVO>> call, Response<BaseResponse<PetMessageVO>> response, PetMessageVO data) {
                if(callback != null) callback.onSuccess(data);
            }
        });
    }
    /**
     * Submits a feeding request and hands the returned PetFeedMessageVO2 to the caller.
     */
    public void feedPet(PetFeedReq2VO param, DataCallback<PetFeedMessageVO2> callback){
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .feedPet(param).enqueue(new CommonCallback<BaseResponse<PetFeedMessageVO2>, PetFeedMessageVO2>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PetFeedMessageVO2>> call, Response<BaseResponse<PetFeedMessageVO2>> response, PetFeedMessageVO2 data) {
                if(callback != null) callback.onSuccess(data);
            }
        });
    }
    /**
     * Requests cleaning of pet excreta and forwards the clean result unchanged.
     */
    public void cleanPetExcreta(PetExcretaCleanReq2VO param, DataCallback<PetExcretaCleanResultVO> callback){
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .cleanExcreta(param).enqueue(new CommonCallback<BaseResponse<PetExcretaCleanResultVO>, PetExcretaCleanResultVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<PetExcretaCleanResultVO>> call, Response<BaseResponse<PetExcretaCleanResultVO>> response, PetExcretaCleanResultVO data) {
                if(callback != null) callback.onSuccess(data);
            }
        });
    }

    /**
     * The shelter call returns no payload, so it uses VoidCallback with no onResponseDo override;
     * the callback is typed DataCallback<Void>.
     */
    public void shelterPet(PetShelterReqVO param, DataCallback<Void> callback){
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .shelterPet(param).enqueue(new VoidCallback(callback)
        );
    }
    /**
     * Takes no parameters and goes through HouseApiService instead of PetApiService, returning the
     * user's homes as a list.
     */
    public void listMyHome(DataCallback<List<HouseDetailVO2>> callback){
        RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class)
                .listMyHome().enqueue(new CommonCallback<BaseResponse<List<HouseDetailVO2>>, List<HouseDetailVO2>>(callback) {

            @Override
            public void onResponseDo(Call<BaseResponse<List<HouseDetailVO2>>> call, Response<BaseResponse<List<HouseDetailVO2>>> response, List<HouseDetailVO2> data) {
                if(callback != null) callback.onSuccess(data);
            }
        });
    }
    /**
     * Moves a pet to another house and passes back the PetChangeHouseResultVO from the server.
     */
    public void changePetHouse(PetChangeHouseVO param, DataCallback<PetChangeHouseResultVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .changePetHouse(param).enqueue(new CommonCallback<BaseResponse<PetChangeHouseResultVO>, PetChangeHouseResultVO>(callback) {

            @Override
            public void onResponseDo(Call<BaseResponse<PetChangeHouseResultVO>> call, Response<BaseResponse<PetChangeHouseResultVO>> response, PetChangeHouseResultVO data) {
                if (callback != null) callback.onSuccess(data);
            }
        });
    }
    /**
     * Sends pet updates and hands back the PetVO in the response, which callers can use in place
     * of their local copy.
     */
    public void updatePet(PetUpdateReqVO param, DataCallback<PetVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .updatePet(param).enqueue(new CommonCallback<BaseResponse<PetVO>, PetVO>(callback) {

            @Override
            public void onResponseDo(Call<BaseResponse<PetVO>> call, Response<BaseResponse<PetVO>> response, PetVO data) {
                if (callback != null) callback.onSuccess(data);
            }
        });
    }
    /**
     * Fetches several pets in one request by joining their ids into one string with
     * CommonUtil.idListToString.
     */
    public void listPetsInfo(List<Long> petIdList, DataCallback<List<PetVO>> callback) {
        String petIds = CommonUtil.idListToString(petIdList);
        // When the joined string is null or empty, the method returns before any request is built,
        // and the callback is never called, neither for success nor failure, so callers must not
        // wait on it for that input.
        if(TextUtils.isEmpty(petIds)) return;
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .listPetsInfo(petIds)
                .enqueue(new CommonCallback<BaseResponse<List<PetVO>>, List<PetVO>>(callback) {
                    // The list goes to onSuccess exactly as received; this code does not filter or
                    // reorder it to match petIdList.
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<PetVO>>> call, Response<BaseResponse<List<PetVO>>> response, List<PetVO> data) {
                        if (callback != null) callback.onSuccess(data);
                    }
                });
    }
}
