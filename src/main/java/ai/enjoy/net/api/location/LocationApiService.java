/*
 * Declares the HTTP endpoints for places, companions, houses and the map as a Retrofit interface,
 * so Retrofit builds the implementation. Each method returns an unstarted Call whose body is
 * wrapped in BaseResponse. Nothing is sent until the caller runs execute() or enqueue() on that
 * Call, and one Call object can be run only once. Reads use GET with query parameters, and writes
 * use POST with a request object serialized as the body.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserLocationListFilterEnum;
import ai.enjoy.net.api.companion.CompanionExtraInfoVO;
import ai.enjoy.net.api.companion.CompanionTagVO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LocationApiService {

    /**
     * Every path begins with a slash, so Retrofit resolves it against the host root of the base
     * URL and drops any path the base URL carries.
     */
    @GET("/location/listRelatedLocation")
    Call<BaseResponse<ConnectedVenuesListVO>> listRelatedLocation(@Query("locationId") long locationId);

    @GET("/location/opening")
    Call<BaseResponse<UserLocationOpeningDTO>> opening(@Query("locationId") long locationId);

    /**
     * Boxed parameters that are null are left out of the query string, while the primitive
     * userLocationId is always sent. The two String parameters go out exactly as given, so the
     * caller builds their text.
     */
    @GET("/location/listCompanions")
    Call<BaseResponse<List<UserCompanionVO>>> listCompanions(@Query("userLocationId") long userLocationId, @Query("userLocationAreaId") Long userLocationAreaId, @Query("locationGroups") String locationGroups, @Query("userCompanionIds") String userCompanionIds);

    @GET("/location/getLocationInfo")
    Call<BaseResponse<LocationInfoVO>> getLocationInfo(@Query("locationType") LocationTypeEnum locationType);

    @GET("/location/user/detail")
    Call<BaseResponse<UserLocationInfoVO2>> detail(@Query("userLocationId") long userLocationId);

    @POST("/location/entry")
    Call<BaseResponse<UserEntryLocationRepoVO>> entry(@Body UserEntryLocationReqVO req);

    @POST("/location/refreshCompanions")
    Call<BaseResponse<List<UserCompanionVO>>> refreshCompanions(@Body RefreshCompanionReqVO body);

    @GET("/location/listCompanionsInfo")
    Call<BaseResponse<List<UserCompanionVO>>> listCompanionsInfo(@Query("companionUserIds") String companionUserIds, @Query("userLocationId") Long userLocationId, @Query("locationType") LocationTypeEnum locationType);

    /**
     * A List query parameter is sent as one repeated pair per element, so ids 3 and 7 give
     * companionIds=3&companionIds=7.
     */
    @GET("/companion/listTag")
    Call<BaseResponse<List<CompanionTagVO>>> listTag(@Query("companionIds") List<Long> companionIds);

    @GET("/ugc/listExtraInfo")
    Call<BaseResponse<List<CompanionExtraInfoVO>>> listExtraInfo(@Query("companionIds") List<Long> companionIds);

    @GET("/location/getCompanion")
    Call<BaseResponse<UserCompanionVO>> getCompanion(@Query("companionUserId") Long companionUserId);

    @GET("/location/house/detail")
    Call<BaseResponse<HouseDetailVO>> houseDetail(@Query("houseId")Long houseId);

    @GET("/location/house/detailByUserId")
    Call<BaseResponse<HouseDetailVO2>> houseDetailByUserId(@Query("userId") Long userId);

    @GET("/location/listMyLocationBaseInfo2")
    Call<BaseResponse<UserLocationBasicInfoMapVO>> listMyLocationBaseInfo2(@Query("filterType")
                                                                                  UserLocationListFilterEnum filterType,
                                                                                  @Query("chatCompanionUserId") Long chatCompanionUserId);

    @POST("/location/managerLocation")
    Call<BaseResponse<Boolean>> managerLocation(@Body ManagerLocationReqVO req);

    @POST("/location/petLocation")
    Call<BaseResponse<PetLocationDTO>> petLocation(@Body PetLocationReqVO req);

    @POST("/location/useLocationV3")
    Call<BaseResponse<UseLocationResult>> addLocationToMyPlace(@Body UseLocationReqVO body);

    @GET("/map/getOpenLocation")
    Call<BaseResponse<UserLocationDTO>> getOpenLocation();
}
