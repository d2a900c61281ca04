/*
 * Retrofit declaration of the pet HTTP endpoints: adopting, feeding, petting, cleaning, outings,
 * outfits and houses. Each method returns a Call that does nothing until it is executed or
 * enqueued, and every reply is wrapped in BaseResponse. Request VOs in this package are sent as
 * JSON bodies on POST calls, and GET calls take query parameters. Paged lists take a cursor and
 * pageSize and return a PageCursorResult.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.OutfitFilterTypeEnum;
import ai.enjoy.net.api.common.PageCursorResult;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PetApiService {

    /**
     * The path is listItemsGoods and the result type is PetItemsGoodsVO2, even though the method
     * is named listAdoptPets. A null cursor is left out of the query by Retrofit, while pageSize
     * is a primitive and is always sent.
     */
    @GET("/pet/listItemsGoods")
    Call<BaseResponse<PageCursorResult<PetItemsGoodsVO2>>> listAdoptPets(
            @Query("filter") ListPetFilterEnum filter
            , @Query("cursor") Long cursor
            , @Query("pageSize") int pageSize
    );

    @GET("/pet/listBeginGuidePets")
    Call<BaseResponse<List<PetItemsGoodsVO>>> listBeginGuidePets(
    );

    @POST("/pet/selectBeginGuidePets")
    Call<BaseResponse<PetVO>> selectBeginGuidePets(
            @Body SelectBeginGuidePetReqVO request
    );

    @POST("/pet/buy")
    Call<BaseResponse<PetVO>> buyPet(
            @Body PetBuyReqVO request
    );

    /**
     * Ids go in one string, so callers must join several ids into it before the call.
     */
    @GET("/pet/listPetsInfo")
    Call<BaseResponse<List<PetVO>>> listPetsInfo(
            @Query("petIds") String petIds
    );

    @POST("/pet/goOut")
    Call<BaseResponse<PetMessageVO>> goOut(
            @Body PetGoOutReqVO request
    );

    @POST("/pet/backHome")
    Call<BaseResponse<PetBackHomeRespVO>> backHome(
            @Body PetBackHomeReqVO request
    );

    @POST("/pet/petting")
    Call<BaseResponse<PetPettingResultVO>> pettingPet(
            @Body PetPettingReqVO request
    );

    @POST("/pet/update")
    Call<BaseResponse<PetVO>> updatePet(
            @Body PetUpdateReqVO request
    );

    /**
     * Void payload: check success on the BaseResponse itself.
     */
    @POST("/pet/shelter")
    Call<BaseResponse<Void>> shelterPet(
            @Body PetShelterReqVO request
    );

    @POST("/pet/bringHome")
    Call<BaseResponse<PetVO>> bringHome(
            @Body BabyBringHomeReqVO request
    );

    /**
     * Posts to the feed2 path with the Req2 body shape; the reply can name the excreta that
     * feeding produced.
     */
    @POST("/pet/feed2")
    Call<BaseResponse<PetFeedMessageVO2>> feedPet(
            @Body PetFeedReq2VO request
    );

    /**
     * Body fields match those of PetExcretaVO, so an excreta item shown to the user can fill this
     * request.
     */
    @POST("/pet/cleanExcreta2")
    Call<BaseResponse<PetExcretaCleanResultVO>> cleanExcreta(
            @Body PetExcretaCleanReq2VO request
    );

    /**
     * The notification and task record ids in the body come from a PetHeadMessageVO.
     */
    @POST("/pet/processMessageV2")
    Call<BaseResponse<PetMessageVO>> processPetHeadMessage(
            @Body PetHeedMessageProcessReqVO request
    );

    /**
     * Served under the moment path rather than pet; the filter enum goes into the query as its
     * string form.
     */
    @GET("/moment/listPetOutfits")
    Call<BaseResponse<PageCursorResult<OutfitItemVO>>> listPetOutfit(
            @Query("petId") Long petId
            , @Query("petOutfitFilter") OutfitFilterTypeEnum petOutfitFilter
            , @Query("cursor") Long cursor
            , @Query("pageSize") int pageSize
    );

    @POST("/pet/usePetOutfit")
    Call<BaseResponse<PetUseOutfitResultVO>> usePetOutfit(
            @Body OutfitUseReqVO request
    );

    @POST("/pet/changeHouse2")
    Call<BaseResponse<PetChangeHouseResultVO>> changePetHouse(
            @Body PetChangeHouseVO request
    );

}
