package ai.enjoy.net.api.moment;

import ai.enjoy.net.api.common.PageCursorResult;
import ai.enjoy.net.api.cultivation.OutfitItemVO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit calls for moment outfits. Retrofit drops a null boxed query argument (companionId,
 * createdByMe, publicAll, cursor) from the URL. pageSize is a primitive int, so it is always sent.
 * validateUseOutfit returns its failure details in UseOutfitFailTypeVO.
 */
public interface MomentApiService {
    /**
     * 综合获取选配outfit列表
     * @param companionId 角色ID
     * @param createdByMe 是否我创建的
     * @param publicAll 是否公开
     * @param cursor Long
     * @param pageSize int
     * @return Call
     */
    @GET("/moment/listOutfits2")
    Call<BaseResponse<PageCursorResult<OutfitItemVO>>> listCompanionOutfit(
            @Query("companionUserId") Long companionId,
            @Query("createdByMe") Boolean createdByMe,
            @Query("publicAll") Boolean publicAll,
            @Query("cursor") Long cursor,
            @Query("pageSize") int pageSize
    );

    /**
     * 我收藏的 outfit 列表
     * @param companionId 角色ID
     * @param cursor Long
     * @param pageSize int
     * @return Call
     */
    @GET("/moment/listFavorOutfits")
    Call<BaseResponse<PageCursorResult<OutfitItemVO>>> listFavorOutfits(
            @Query("companionUserId") Long companionId,
            @Query("cursor") Long cursor,
            @Query("pageSize") int pageSize
    );


    /**
     * 在使用前验证是否允许使用
     * @param outfitId
     */
    @GET("/moment/validateUseOutfit")
    Call<BaseResponse<UseOutfitFailTypeVO>> validateUseOutfit(
            @Query("companionUserId") Long companionId,
            @Query("outfitId") Long outfitId,
            @Query("scene") String useScene // 使用场景
            );

}
