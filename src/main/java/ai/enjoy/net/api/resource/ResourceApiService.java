/*
 * Retrofit interface for the resource endpoints. Each method returns an unexecuted Call, which the
 * caller must execute or enqueue to get a BaseResponse.
 */
package ai.enjoy.net.api.resource;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ResourceApiService {


    /**
     * The map is typically built by MusicResourceListReqVO.toQueryMap, and each entry becomes one
     * query parameter.
     */
    @GET("/music/listResource")
    Call<BaseResponse<List<ResourceContentOptimizeDTO>>> listPlaceMusicResource(
        @QueryMap Map<String, Object> queryMap
    );

    /**
     * The Java parameter storeVersion is sent under the query name version.
     */
    @GET("/resource/preload")
    Call<BaseResponse<ResourcePreloadVO>> preload(
        @Query("version") Integer storeVersion
    );

    /**
     * The wire names differ from the Java names: appName is sent as level0Name, scene as
     * level1Name and type as level2Name. Keep this order when calling.
     */
    @GET("/resource/listResourceContent2")
    Call<BaseResponse<List<ResourceContentOptimizeDTO>>> listBasicMusicResources(
        @Query("level0Name") String appName,
        @Query("level1Name") String scene,
        @Query("level2Name") String type
    );

}
