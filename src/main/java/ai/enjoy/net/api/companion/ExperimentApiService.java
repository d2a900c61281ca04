package ai.enjoy.net.api.companion;

import ai.enjoy.net.response.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * 实验接口
 */
public interface ExperimentApiService {

    /**
     * 查询实验列表
     *
     * @param req 实验id 逗号分隔
     */
    @GET("/experiment/list")
    @Headers({ "X-Retry-Max: 3" })
    Call<BaseResponse<Map<String, String>>> listExperiment(@Query("featureIds") String req);
}
