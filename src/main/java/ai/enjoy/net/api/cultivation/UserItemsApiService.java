/*
 * Retrofit endpoints for the item shop and inventory: buying, consuming, gifting, buy-and-send,
 * category config, owned gifts, system and UGC goods listings, and favorites. Each listing call
 * takes a page size and a nullable Long cursor and returns a PageCursorResult, and Retrofit leaves
 * a null cursor off the URL. Every method yields an unstarted Call over a BaseResponse.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.PageCursorResult;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserItemsApiService {

    /**
     * 购买和消耗物品
     */
    @POST("/userItems/buyConsume")
    Call<BaseResponse<Boolean>> buyConsume(@Body BuyAndSendItemsGoodsReqVO buyAndSendItemsGoodsReqVO);


    /**
     * 赠送礼物
     */
    @POST("/userItems/gift")
    Call<BaseResponse<Boolean>> giftProp(@Body GiftReqVO giftReqVO);


    /**
     * locationId is a primitive long here, so it is always sent, unlike the nullable Long
     * locationId of the listing calls below, which Retrofit leaves off the URL when null.
     */
    @GET("/userItems/getConfig")
    Call<BaseResponse<LocationItemsGoodsConfigVO>> getPropCategoryList(@Query("locationId") long locationId);

    /**
     * 根据物品一级类型获取拥有的礼物列表
     */
    @GET("/userItems/listOwnedGifts2")
    Call<BaseResponse<PageCursorResult<ItemsAssetsVO>>> listOwnedGifts(@Query("level1CategoryId") long categoryId,
                                                                       @Query("pageSize") int pageSize,
                                                                       @Query("cursor") Long cursor);

    /**
     * 根据物品一级类型获取商品列表
     */
    @GET("/userItems/listSystemGoods")
    Call<BaseResponse<PageCursorResult<ItemsGoodsVO>>> listSocialItemsGoods(@Query("itemsScene") String itemScene,
                                                                            @Query("level1CategoryId") long categoryId,
                                                                            @Query("locationId") Long locationId,
                                                                            @Query("pageSize") int pageSize,
                                                                            @Query("cursor") Long cursor);

    /**
     * Takes the item ids as one String and returns basic goods info as a plain list, not a paged
     * result.
     */
    @GET("/userItems/listGoodsByItems")
    Call<BaseResponse<List<ItemsGoodsBasicVO>>> listGoodsByItems(@Query("itemsIds") String itemsIds);

    /**
     * Returns a Long rather than the Boolean that the other buy calls here return.
     */
    @POST("/userItems/buy")
    Call<BaseResponse<Long>> buyItemGoods(@Body BuyItemsGoodsReqVO buyItemsGoodsReqVO);

    /**
     * Paged like the listings above; the Java parameter itemScene2s maps to the query key
     * itemsScene2s, and filter is sent as given.
     */
    @GET("/userItems/listUgcGoods2")
    Call<BaseResponse<PageCursorResult<ItemsGoodsVO>>> listUgcGoods(@Query("itemsScene2s") String itemScene2s,
                                                                    @Query("filter") String filter,
                                                                    @Query("locationId") Long locationId,
                                                                    @Query("pageSize") int pageSize,
                                                                    @Query("cursor") Long cursor);

    /**
     * Same paging and scene keys as listUgcGoods, but with chatCompanionUserId in place of filter;
     * a null companion id is left off the query.
     */
    @GET("/userItems/listUgcGoodsMixedSort")
    Call<BaseResponse<PageCursorResult<ItemsGoodsVO>>> listUgcGoodsMixedSort(@Query("itemsScene2s") String itemScene2s,
                                                                             @Query("chatCompanionUserId") Long chatCompanionUserId,
                                                                             @Query("locationId") Long locationId,
                                                                             @Query("pageSize") int pageSize,
                                                                             @Query("cursor") Long cursor);

    /**
     * Same parameters as listUgcGoods minus the filter.
     */
    @GET("/userItems/listLatestUgcGoods")
    Call<BaseResponse<PageCursorResult<ItemsGoodsVO>>> listLatestUgcGoods(@Query("itemsScene2s") String itemScene2s,
                                                                             @Query("locationId") Long locationId,
                                                                             @Query("pageSize") int pageSize,
                                                                             @Query("cursor") Long cursor);

    /**
     * Takes the same BuyAndSendItemsGoodsReqVO body as buyConsume but posts it to a different
     * path.
     */
    @POST("/userItems/buySend")
    Call<BaseResponse<Boolean>> buySend(@Body BuyAndSendItemsGoodsReqVO buyAndSendItemsGoodsReqVO);


    /**
     * 添加收藏
     */
    @POST("/user/favor/add")
    Call<BaseResponse<Boolean>> addFavor(@Body UserFavorActionDTO userFavorActionDTO);

    /**
     * Reuses the UserFavorActionDTO body of addFavor, so the same three fields name the favorite
     * to cancel.
     */
    @POST("/user/favor/cancel")
    Call<BaseResponse<Boolean>> cancelFavor(@Body UserFavorActionDTO userFavorActionDTO);
}
