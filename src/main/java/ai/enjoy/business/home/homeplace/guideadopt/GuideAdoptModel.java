/*
 * Implements the guide adoption Model as three asynchronous PetApiService calls: list the starter
 * pets, adopt the chosen one into a house, and set the pet's name. Each call builds its request
 * object where needed and enqueues it with a CommonCallback that holds the caller's callback. Only
 * the unwrapped data is reported, through onSuccess.
 */
package ai.enjoy.business.home.homeplace.guideadopt;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.cultivation.PetItemsGoodsVO;
import ai.enjoy.net.api.cultivation.PetUpdateReqVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.cultivation.SelectBeginGuidePetReqVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 新手引导领养流程数据层
 * 负责 API 调用
 */
public class GuideAdoptModel implements GuideAdoptContract.Model {
    
    /**
     * The service is fetched from the shared RetrofitAPIManager on each call rather than kept in a
     * field.
     */
    private PetApiService getPetApiService() {
        return RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class);
    }
    
    @Override
    public void listBeginGuidePets(final DataCallback<List<PetItemsGoodsVO>> callback) {
        // The listing call needs no request body; the caller gets the goods list exactly as the
        // response supplies it.
        getPetApiService().listBeginGuidePets().enqueue(
                new CommonCallback<BaseResponse<List<PetItemsGoodsVO>>, List<PetItemsGoodsVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<PetItemsGoodsVO>>> call, Response<BaseResponse<List<PetItemsGoodsVO>>> response, List<PetItemsGoodsVO> responseData) {
                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }
                    }
                }
        );
    }
    
    @Override
    public void selectBeginGuidePet(Long houseId, Long locationAreaItemsId, Long petItemsGoodsId, final DataCallback<PetVO> callback) {
        SelectBeginGuidePetReqVO reqVO = new SelectBeginGuidePetReqVO();
        reqVO.setHouseId(houseId);
        // The area item id is sent as the request's room id.
        reqVO.setRoomId(locationAreaItemsId);
        reqVO.setItemsGoodsId(petItemsGoodsId);
        
        getPetApiService().selectBeginGuidePets(reqVO).enqueue(
                new CommonCallback<BaseResponse<PetVO>, PetVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PetVO>> call, Response<BaseResponse<PetVO>> response, PetVO responseData) {
                        // A null callback still sends the request, and the adopted PetVO is then
                        // dropped.
                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }
                    }
                }
        );
    }
    
    @Override
    public void updatePetName(Long petId, String givenName, final DataCallback<PetVO> callback) {
        PetUpdateReqVO reqVO = new PetUpdateReqVO();
        reqVO.setPetId(petId);
        // No checks happen here: the name goes out as passed, empty or not.
        reqVO.setGivenName(givenName);
        
        getPetApiService().updatePet(reqVO).enqueue(
                new CommonCallback<BaseResponse<PetVO>, PetVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PetVO>> call, Response<BaseResponse<PetVO>> response, PetVO responseData) {
                        if (callback != null) {
                            // The updated PetVO from the server is what the caller receives, not a
                            // copy built locally.
                            callback.onSuccess(responseData);
                        }
                    }
                }
        );
    }
}
