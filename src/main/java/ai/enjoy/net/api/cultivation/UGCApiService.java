/*
 * Retrofit endpoints for user-generated content tasks, companion history and extra info, sharing,
 * and inviting a companion to live together after a house capacity check. Each method yields an
 * unstarted Call whose body is a BaseResponse wrapper; it runs only once executed or enqueued, and
 * a single Call instance can run only once.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.SystemShareVO;
import ai.enjoy.net.api.companion.ChatRetryReqVO;
import ai.enjoy.net.api.companion.CompanionHistoryReqVO;
import ai.enjoy.net.api.companion.CreationCompanionResultVO;
import ai.enjoy.net.api.companion.UgcTaskFinalizeReqVO;
import ai.enjoy.net.api.companion.UgcTaskResultVO;
import ai.enjoy.net.api.location.InviteCompanionToHomeReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.UserInfoOfUgcVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * UGC业务接口
 */
public interface UGCApiService {

    /**
     * 完成任务
     */
    @POST("/ugc/finalize")
    Call<BaseResponse<UserInfoVO>> finalizeTask(@Body UgcTaskFinalizeReqVO ugcTaskFinalizeReqVO);

    /**
     * 获取任务详情
     *
     * @param bizId 任务id
     */
    @GET("/ugc/getDetail")
    Call<BaseResponse<UgcTaskResultVO>> getTaskDetail(@Query("bizId") Long bizId, @Query("taskType") String taskType);

    /**
     * Posts a CompanionHistoryReqVO body and returns the companion history as a
     * CreationCompanionResultVO.
     */
    @POST("/ugc/getCompanionHistoryV2")
    Call<BaseResponse<CreationCompanionResultVO>> getCompanionHistoryV2(@Body CompanionHistoryReqVO companionHistoryReqVO);

    /**
     * Sits under the ugcOrder path, unlike the ugc calls around it; it posts a ChatRetryReqVO and
     * returns the same task result type as getTaskDetail.
     */
    @POST("/ugcOrder/retryCompanionTask")
    Call<BaseResponse<UgcTaskResultVO>> retryCompanionTask(@Body ChatRetryReqVO reqVO);

    /**
     * 获取用户UGC信息
     */
    @GET("/ugc/userInfo")
    Call<BaseResponse<UserInfoOfUgcVO>> getUgcUserInfo();

    /**
     * Takes all companion ids as one String query value, so several ids must be joined before the
     * call; the reply is a list.
     */
    @GET("/ugc/listExtraInfo")
    Call<BaseResponse<List<CompanionExtraInfoVO>>> listExtraInfo(@Query("companionIds") String  companionIds);


    /**
     * 分享接口 v3
     */
    @GET("/share/info3")
    Call<BaseResponse<SystemShareVO>> shareInfo3(@QueryMap Map<String, Object> queryMap);

    /**
     * Posts the share content to decode and returns the server's reading of it as a ShareDecodeVO,
     * while shareInfo3 above fetches share data from a query map.
     */
    @POST("/share/decode")
    Call<BaseResponse<ShareDecodeVO>> decodeShare(@Body ShareDecodeReqVO reqVO);


    /**
     * 邀请伙伴同住
     */
    @POST("/map/invite/liveTogether")
    Call<BaseResponse<Boolean>> inviteLiveTogether(@Body InviteCompanionToHomeReqVO inviteCompanionToHomeReqVO);

    /**
     * 检查房屋容量
     */
    @GET("/map/check/houseCapacity")
    Call<BaseResponse<List<UserLocationInfoVO>>> checkHouseCapacity(@Query("companionUserId") Long companionUserId, @Query("type") LiveTogetherEnum liveTogether);
}
