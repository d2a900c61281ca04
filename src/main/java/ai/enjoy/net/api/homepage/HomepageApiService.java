/*
 * Retrofit declarations for the homepage map: house detail, relationship tree, the user and their
 * crew, a random location, the user's places, featured and adventure lists, home editing, and
 * avatar and companion lookups. Each method returns a Call wrapping BaseResponse, and no request
 * is sent until the caller executes or enqueues it. Paths start with "/", so Retrofit resolves
 * them against the host root of the base URL.
 */
package ai.enjoy.net.api.homepage;

import ai.enjoy.net.api.location.CompanionInPositionVO;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.MapAdventureAvatarVO;
import ai.enjoy.net.api.location.MapPlaceAvatarVO;
import ai.enjoy.net.api.user.RandomLocationDTO;
import ai.enjoy.net.api.user.RelationShipTreeVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HomepageApiService {
    /**
     * GET /location/house/detail2
     */
    @Headers("Cache-Control: no-cache, no-store")
    @GET("/location/house/detail2")
    Call<BaseResponse<HouseDetailVO2>> houseDetail2(@Query("houseId") Long houseId);

    /**
     * GET /ugc/relationShipTree
     */
    @GET("/ugc/relationShipTree")
    Call<BaseResponse<RelationShipTreeVO>> relationShipTree(@Query("companionUserId") Long companionUserId);

    /**
     * GET /map/listMeAndMyCrew
     */
    @GET("/map/listMeAndMyCrew")
    Call<BaseResponse<MeAndMyCrewVO>> listMeAndMyCrew();

    @GET("/location/randomLocation")
    Call<BaseResponse<RandomLocationDTO>> randomLocation();

    @GET("/map/listMyLocation")
    Call<BaseResponse<LocationMyPlace2VO>> listMyPlace();

    @GET("/map/listFeatured")
    Call<BaseResponse<FeaturedVO>> listFeaturedInMap();

    @GET("/map/listAdventures")
    Call<BaseResponse<LocationAdventuresVO>> listAdventures(
            @QueryMap Map<String, Object> params,
            @Query("cursor") Long cursor,
            @Query("pageSize") int pageSize,
            @Query("pageNo") int pageNo
    );

    @POST("/map/edit/home")
    Call<BaseResponse<Boolean>> editHomeInfo(@Body HomeInfoEditDTO homeInfoEditDTO);

    /**
     * All the location ids go as one String parameter; the caller joins them, and this interface
     * does no joining.
     */
    @GET("/map/adventureAvatar")
    Call<BaseResponse<List<MapAdventureAvatarVO>>> listAdventureAvatars(@Query("locationIds") String locationIds);

    @GET("/map/placeAvatar")
    Call<BaseResponse<List<MapPlaceAvatarVO>>> listMyPlaceAvatars(@Query("userLocationIds") String userLocationIds);

    @GET("/location/listCompanionInLocations")
    Call<BaseResponse<List<CompanionInPositionVO>>> listCompanionsLocation(@Query("companionIds") String companionIds);
}
