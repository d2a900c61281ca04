/*
 * Retrofit interface for live group calls: heartbeats, joining, leaving, listing, expiring,
 * inviting, cancelling invites, refreshing a wait, initializing, forced joins and backdrop
 * updates. Each method returns a Call wrapping a BaseResponse, so nothing is sent until the caller
 * executes or enqueues it.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.companion.BizResultVO;
import ai.enjoy.net.api.companion.ForceUserJoinReqVO;
import ai.enjoy.net.api.companion.LiveGroupChatBackDropUpdateVO;
import ai.enjoy.net.api.companion.LiveGroupExpireReqVO;
import ai.enjoy.net.api.companion.LiveGroupReqVO;
import ai.enjoy.net.api.companion.UserJoinGroupReqVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GroupApiService {
    /**
     * Both heartbeats take a raw String-to-Object map, so the compiler does not check the keys
     * sent. The second variant posts the same shape to a separate path.
     */
    @POST("/liveGroup/normalUserInHeartbeat")
    Call<BaseResponse<Boolean>> normalUserInHeartbeat(@Body Map<String,Object> request);

    @POST("/liveGroup/userJoin")
    Call<BaseResponse<BizResultVO>> userJoin(@Body LiveGroupReqVO request);

    @POST("/liveGroup/userLeave")
    Call<BaseResponse<Boolean>> userLeave(@Body LiveGroupReqVO request);

    /**
     * This is the only GET here. filterType goes into the query string as given, and Retrofit
     * leaves the parameter out when it is null.
     */
    @GET("/liveGroup/list")
    Call<BaseResponse<List<LiveGroupVO>>> listLiveGroup(@Query("filterType") String filterType);

    @POST("/liveGroup/groupExpire")
    Call<BaseResponse<Boolean>> liveGroupExpire(@Body LiveGroupExpireReqVO liveGroupExpireReqVO);

    @POST("/liveGroup/cancelInvite")
    Call<BaseResponse<Boolean>> cancelInvite(@Body LiveGroupReqVO liveGroupReqVO);

    @POST("/liveGroup/refreshWait")
    Call<BaseResponse<Boolean>> refreshWait(@Body LiveGroupReqVO liveGroupReqVO);

    @POST("/liveGroup/normalUserInHeartbeat2")
    Call<BaseResponse<Boolean>> normalUserInHeartbeat2(@Body Map<String,Object> request);

    /**
     * initGroup alone returns a UserStartSocialInteractivityRespVO. The three join calls return
     * BizResultVO, and apart from the list call the rest return Boolean.
     */
    @POST("/liveGroup/init")
    Call<BaseResponse<UserStartSocialInteractivityRespVO>> initGroup(@Body UserStartSocialInteractivityReqVO userStartSocialInteractivityReqVO);

    @POST("/liveGroup/userJoin2")
    Call<BaseResponse<BizResultVO>> userJoin2(@Body UserJoinGroupReqVO reqVO);

    @POST("/liveGroup/inviteCompanion")
    Call<BaseResponse<Boolean>> inviteCompanion(@Body LiveGroupStartReqVO liveGroupStartReqVO);

    @POST("/liveGroup/forceUserJoin")
    Call<BaseResponse<BizResultVO>> forceUserJoin(@Body ForceUserJoinReqVO forceUserJoinReqVO);

    @POST("/liveGroup/updateChatBackDrop")
    Call<BaseResponse<Boolean>> updateChatBackDrop(@Body LiveGroupChatBackDropUpdateVO vo);

}
