/*
 * Sends the home-decoration requests (buy, place and remove furniture, list and switch wallpaper)
 * through the Retrofit house API. Each method gets HouseApiService from the RetrofitAPIManager
 * singleton, builds one call and enqueues it, so the method returns at once and the result arrives
 * later through the caller's DataCallback. The class keeps no state, so its methods can be called
 * in any order and from separate requests at the same time.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.VoidCallback;
import ai.enjoy.net.api.location.BuyFurnitureReqVO;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.RemoveFurnitureReqVO;
import ai.enjoy.net.api.location.ReplaceFurnitureReqVO;
import ai.enjoy.net.api.location.SwitchWallpaperReqVO;
import ai.enjoy.net.api.location.WallpaperVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no fields, so one instance can be shared by the presenter's whole lifetime.
 */
public class DecorationOptModel {

    /**
     * The callback is also handed to the CommonCallback constructor, and the override only
     * forwards the unwrapped Boolean payload to onSuccess. A null callback still sends the
     * request; the result is just dropped.
     */
    public void buyFurniture(BuyFurnitureReqVO vo ,DataCallback<Boolean> callback){
        RetrofitAPIManager.getInstance()
                .provideClientApi(HouseApiService.class)
                .buyFurniture(vo)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response,
                                                Boolean data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });

    }

    /**
     * Uses the same forwarding pattern as buyFurniture. The request carries the room, the owned
     * item id and the slot position, and the returned Boolean goes straight to onSuccess.
     */
    public void replaceFurniture(ReplaceFurnitureReqVO vo, DataCallback<Boolean> callback){
        RetrofitAPIManager.getInstance()
                .provideClientApi(HouseApiService.class)
                .replaceFurniture(vo)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response,
                                                Boolean data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Works like replaceFurniture but calls the remove endpoint. The Boolean payload is passed on
     * to onSuccess unchanged.
     */
    public void removeFurniture(RemoveFurnitureReqVO vo,DataCallback<Boolean> callback){
        RetrofitAPIManager.getInstance()
                .provideClientApi(HouseApiService.class)
                .removeFurniture(vo)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response,
                                                Boolean data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * roomType is the server key string of the room type, and locationId is the room id. The list
     * may reach onSuccess as null, which the caller has to handle.
     */
    public void listWallpaper(String roomType, Long locationId, DataCallback<List<WallpaperVO>> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(HouseApiService.class)
                .listWallpaper(roomType, locationId)
                .enqueue(new CommonCallback<BaseResponse<List<WallpaperVO>>, List<WallpaperVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<WallpaperVO>>> call,
                                                Response<BaseResponse<List<WallpaperVO>>> response,
                                                List<WallpaperVO> data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * No onResponseDo is overridden here, so delivering success or failure to the callback is left
     * entirely to VoidCallback.
     */
    public void switchWallpaper(SwitchWallpaperReqVO vo, DataCallback<Void> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(HouseApiService.class)
                .switchWallpaper(vo)
                .enqueue(new VoidCallback(callback));
    }

}
