/*
 * Retrofit declaration of the house endpoints: listing the user's homes and wallpapers, paging
 * through purchasable and owned furniture, and posting room updates, furniture purchases,
 * removals, replacements and wallpaper switches. Each method returns an unexecuted Call whose body
 * is a BaseResponse wrapper, so callers must execute or enqueue it and then inspect the wrapper.
 * The paths start with a slash, so Retrofit resolves them from the host root of the base URL and
 * not below its path.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.PageCursorResult;
import ai.enjoy.net.api.cultivation.FurnitureItemsAssetsVO;
import ai.enjoy.net.api.cultivation.ListFurnitureFilterEnum;
import ai.enjoy.net.api.cultivation.LocationItemsGoods2VO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit leaves a query parameter out of the URL when its value is null, so a null cursor,
 * category id or area id is simply not sent, while pageSize is a primitive int and is always
 * included. switchWallpaper returns BaseResponse<Void>, so its wrapper carries no payload.
 */
public interface HouseApiService {

    /**
     * 获取我的房屋列表
     * @return 房屋列表
     */
    @GET("/location/house/listMyHome")
    Call<BaseResponse<List<HouseDetailVO2>>> listMyHome();

    /**
     * 获取壁纸列表
     * @return 壁纸列表
     */
    @GET("/location/house/listWallpaper")
    Call<BaseResponse<List<WallpaperVO>>> listWallpaper(
            @Query("areaType") String areaType,
            @Query("userLocationAreaId") Long userLocationAreaId
    );

    /**
     * 批量更新房间信息
     * @param requestVO 批量更新房间请求参数
     * @return 更新结果
     */
    @POST("/location/house/batchUpdateRoom")
    Call<BaseResponse<Boolean>> batchUpdateRoom(@Body UpdateRoomReqVO requestVO);

    /**
     * 获取可购买的家具
     * @return 家具列表
     */
    @GET("/location/house/listFurniture2")
    Call<BaseResponse<PageCursorResult<LocationItemsGoods2VO>>> listFurniture2(
            @Query("level1CategoryId") Long level1CategoryId,
            @Query("filter") ListFurnitureFilterEnum filter,
            @Query("cursor") Long cursor,
            @Query("pageSize") int pageSize
    );

    /**
     * 获取我的家具列表
     * @return 家具列表
     */
    @GET("/location/house/listOwnedFurniture")
    Call<BaseResponse<PageCursorResult<FurnitureItemsAssetsVO>>> listOwnedFurniture(
            @Query("level1CategoryId") Long level1CategoryId,
            @Query("userLocationAreaId") Long userLocationAreaId,
            @Query("userLocationId") Long userLocationId,
            @Query("cursor") Long cursor,
            @Query("pageSize") int pageSize
    );

    /**
     * 移除房间家具
     * @return 移除结果
     */
    @POST("/location/house/removeFurniture")
    Call<BaseResponse<Boolean>> removeFurniture(@Body RemoveFurnitureReqVO requestVO);

    /**
     * 购买家具
     * @return 购买结果
     */
    @POST("/location/house/buyFurniture")
    Call<BaseResponse<Boolean>> buyFurniture(@Body BuyFurnitureReqVO requestVO);

    /**
     * 替换房间家具
     * @return 替换结果
     */
    @POST("/location/house/replaceFurniture")
    Call<BaseResponse<Boolean>> replaceFurniture(@Body ReplaceFurnitureReqVO requestVO);

    /**
     * 修改壁纸
     * @return 操作结果
     */
    @POST("/location/house/switchWallpaper")
    Call<BaseResponse<Void>> switchWallpaper(@Body SwitchWallpaperReqVO requestVO);
}
