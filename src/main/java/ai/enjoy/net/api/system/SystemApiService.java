/*
 * Declares a Retrofit GET for system info, returned inside the shared response wrapper and sent
 * with a fixed X-Retry-Max header of 3.
 */
package ai.enjoy.net.api.system;

import ai.enjoy.net.api.common.SystemInfoVO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface SystemApiService {


    /**
     * 公共接口 - 系统 - 系统信息
     */
    @Headers("X-Retry-Max: 3")
    @GET("/system/info2")
    Call<BaseResponse<SystemInfoVO>> systemInfo();

}
