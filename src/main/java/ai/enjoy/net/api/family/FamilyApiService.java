package ai.enjoy.net.api.family;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * 家庭页面相关接口
 * 包含家庭相关API调用
 */
public interface FamilyApiService {
    
    /**
     * 检查是否有红点提示
     * GET /family/redPoint
     * @return 包含是否显示红点的响应
     */
    @GET("/family/redPoint")
    Call<BaseResponse<Boolean>> hasRedPoint();
}
