/*
 * Retrofit endpoints for the photo album: album icon state, photos still processing, clearing a
 * plan's processing state, and magic card stock. Each method returns an unstarted Call wrapping a
 * BaseResponse, so nothing is sent until the caller executes or enqueues it.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.response.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface PhotoApiService {

    /**
     * 相册图标信息
     */
    @GET("/photo/icon")
    Call<BaseResponse<PhotoIconVO>> albumIcon(@Query("companionUserId") Long companionUserId);

    /**
     * Each map entry becomes one query parameter; a map like the one
     * PhotoProcessingActionVO.toQueryMap returns fits this shape.
     */
    @GET("/photo/allProcessingPhoto2")
    Call<BaseResponse<AiGeneratorPlanVO>> getAllProcessingPhoto2(@QueryMap Map<String, Object> queryMap);

    /**
     * 移除处理中的照片
     */
    @POST("/photo/removePhotoProcessingState")
    Call<BaseResponse<Boolean>> removePhotoProcessingState(@Body RemovePhotoProcessingStateRequest removePhotoProcessingStateRequest);

    /**
     * 获取魔法卡片库存
     */
    @GET("/photo/magic/inventory")
    Call<BaseResponse<MagicCardInventoryVO>> listMagicCardInventory(@Query("territory") String territory);
}
