/*
 * Retrofit endpoints for a user's social settings and invites: social and group autopilot updates,
 * adding to or clearing invitations, inviting and receiving, visibility of other users, autopilot
 * limits, mood and online info. Most calls post a request body and get a matching result VO inside
 * a BaseResponse. Each Call is built unstarted and runs only when executed or enqueued.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.user.AutopilotLimitResVO;
import ai.enjoy.net.api.user.ClearUserSocialInviteReqVO;
import ai.enjoy.net.api.user.InviteUserSocialReqVO;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.net.api.user.PurchaseAutopilotLimitResVO;
import ai.enjoy.net.api.user.ReceiveUserSocialReqVO;
import ai.enjoy.net.api.user.ReceiveUserSocialVO;
import ai.enjoy.net.api.user.UpdateGroupAutopilotReqVO;
import ai.enjoy.net.api.user.UpdateGroupAutopilotVO;
import ai.enjoy.net.api.user.UpdateMoodReqVO;
import ai.enjoy.net.api.user.UpdateOnlineInfoReqVO;
import ai.enjoy.net.api.user.UpdateOnlineInfoVO;
import ai.enjoy.net.api.user.UpdateSeeOtherUsersReqVO;
import ai.enjoy.net.api.user.UpdateSeeOtherUsersVO;
import ai.enjoy.net.api.user.UpdateUserSocialReqVO;
import ai.enjoy.net.api.user.UpdateUserSocialVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface UserSocialApiService {

    /**
     * Posts the new social settings and returns the resulting state as an UpdateUserSocialVO.
     */
    @POST("/userSocial/updateUserSocial")
    Call<BaseResponse<UpdateUserSocialVO>> updateUserSocial(@Body UpdateUserSocialReqVO updateUserSocialReqVO);

    /**
     * Same pattern as updateUserSocial, limited to group autopilot settings.
     */
    @POST("/userSocial/updateGroupAutopilot")
    Call<BaseResponse<UpdateGroupAutopilotVO>> updateGroupAutopilot(@Body UpdateGroupAutopilotReqVO updateGroupAutopilotReqVO);

    /**
     * The only call here that takes a free-form query map; each entry becomes one query parameter,
     * and Retrofit rejects a null key or value.
     */
    @GET("/userSocial/addToUserSocial")
    Call<BaseResponse<Boolean>> addToUserSocial(@QueryMap Map<String, Object> queryMap);

    /**
     * Posts which pending invitation to clear and gets back a Boolean.
     */
    @POST("/userSocial/clearUserSocialInvite")
    Call<BaseResponse<Boolean>> clearUserSocialInvite(@Body ClearUserSocialInviteReqVO clearUserSocialInviteReqVO);


    /**
     * Sends an invitation; the other user answers it through receiveUserSocial below.
     */
    @POST("/userSocial/inviteUserSocial")
    Call<BaseResponse<InviteUserSocialVO>> inviteUserSocial(@Body InviteUserSocialReqVO inviteUserSocialReqVO);

    /**
     * Posts the receiving side's answer and returns a ReceiveUserSocialVO.
     */
    @POST("/userSocial/receiveUserSocial")
    Call<BaseResponse<ReceiveUserSocialVO>> receiveUserSocial(@Body ReceiveUserSocialReqVO receiveUserSocialReqVO);


    /**
     * Posts whether other users should be visible and returns the updated setting.
     */
    @POST("/userSocial/updateSeeOtherUsers")
    Call<BaseResponse<UpdateSeeOtherUsersVO>> updateSeeOtherUsers(@Body UpdateSeeOtherUsersReqVO updateSeeOtherUsersReqVO);

    /**
     * Takes no arguments and returns the current autopilot limit.
     */
    @GET("/userSocial/getAutopilotLimit")
    Call<BaseResponse<AutopilotLimitResVO>> getAutopilotLimit();

    /**
     * A POST with no body, so the client passes nothing about the purchase; the reply is a
     * PurchaseAutopilotLimitResVO.
     */
    @POST("/userSocial/purchaseAutopilotLimit")
    Call<BaseResponse<PurchaseAutopilotLimitResVO>> purchaseAutopilotLimit();

    /**
     * 更新用户心情
     */
    @POST("/userSocial/updateMood")
    Call<BaseResponse<Boolean>> updateMood(@Body UpdateMoodReqVO reqVO);

    /**
     * 更新在线信息
     */
    @POST("/userSocial/updateOnlineInfo")
    Call<BaseResponse<UpdateOnlineInfoVO>> updateOnlineInfo(@Body UpdateOnlineInfoReqVO reqVO);
}
