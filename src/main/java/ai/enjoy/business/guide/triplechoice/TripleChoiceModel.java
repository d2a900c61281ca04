/*
 * Wraps two Retrofit endpoints: the three-candidate companion list and the open location. Each
 * method enqueues an asynchronous call through a CommonCallback built from the caller's
 * DataCallback, and the success hook passes the unwrapped payload to onSuccess. Results arrive
 * later through the callback, never as a return value.
 */
package ai.enjoy.business.guide.triplechoice;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.UserLocationDTO;
import ai.enjoy.net.api.user.PickOneOutOfThreeResDTO;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 三选一伴侣数据层
 * 负责请求 pick-one-out-of-three 和 open-location 接口
 */
public class TripleChoiceModel {

    /**
     * 获取三个可选陪伴者
     */
    public void pickOneOutOfThree(DataCallback<PickOneOutOfThreeResDTO> callback) {
        // The call is enqueued, not executed, so this method returns before any data arrives.
        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class)

                .pickOneOutOfThree()
                .enqueue(new CommonCallback<BaseResponse<PickOneOutOfThreeResDTO>,
                        PickOneOutOfThreeResDTO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PickOneOutOfThreeResDTO>> call,
                                             Response<BaseResponse<PickOneOutOfThreeResDTO>> response,
                                             PickOneOutOfThreeResDTO data) {

                        // Passes the unwrapped data exactly as received, which can be null;
                        // receivers such as the preloader check it themselves. A null callback
                        // simply discards the result.
                        if (callback != null)  callback.onSuccess(data);
                    }
                });
    }

    /**
     * 获取开放位置信息
     */
    public void getOpenLocation(DataCallback<UserLocationDTO> callback) {

        // Same asynchronous pattern as pickOneOutOfThree, for the open-location endpoint.
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)

                .getOpenLocation()
                .enqueue(new CommonCallback<BaseResponse<UserLocationDTO>,
                        UserLocationDTO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserLocationDTO>> call,
                                             Response<BaseResponse<UserLocationDTO>> response,
                                             UserLocationDTO data) {

                        // Forwards the location payload unchanged; nothing is cached here.
                        if (callback != null)  callback.onSuccess(data);
                    }
                });
    }
}
