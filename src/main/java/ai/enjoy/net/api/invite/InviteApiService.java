/*
 * Declares Retrofit endpoints for the invite flow: two redeem calls that post a request body, one
 * call that records a share, and one that reads invite info. Each method only builds a Call, so no
 * request goes out until the caller executes or enqueues it.
 */
package ai.enjoy.net.api.invite;

import ai.enjoy.net.api.common.DataRecordVO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface InviteApiService {
    /**
     * 从分享页链接兑换奖励
     */

    @POST("/userInvite/redeemFromHomeLink")
    Call<BaseResponse<Void>> redeemFromHomeLink(@Body UserRedeemHomeReqVO redeemHomeReq);

    /**
     * 获取用户邀请信息
     */

    @GET("/userInvite/info")
    Call<BaseResponse<UserInviteVO>> getUserInviteInfo();

    /**
     * 记录分享朋友链接的动作
     */
    @POST("/userInvite/sendShare")
    Call<BaseResponse<SendShareVO>> sendShare(@Body DataRecordVO dataRecord);

    /**
     * 兑换奖励
     */
    @POST("/userInvite/redeem")
    Call<BaseResponse<Void>> inviteRedeem(@Body UserRedeemReqVO redeemReq);

}
