/*
 * Declares the Retrofit endpoints for relations between the user and companions. They cover
 * connection counts and recent contacts, paged offline and online interaction details, degrading
 * and recovering a relation, intimacy settings per step, contact status updates, promotion to
 * acquaintance, and restriction info for a companion. Each returns an unexecuted Call wrapping
 * BaseResponse. Only userConnectionsCount adds a static X-Retry-Max: 3 header, which Retrofit
 * sends as an ordinary request header.
 */
package ai.enjoy.net.api.relation;

import ai.enjoy.net.api.interactivity.IntimacyStepVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RelationApiService {

    /**
     * 获取用户联系人数量
     */
    @GET("/relation/userConnectionsCount")
    @Headers({
        "X-Retry-Max: 3"
    })
    Call<BaseResponse<Integer>> userConnectionsCount();


    /**
     * 最近联系的用户
     */
    @GET("/relation/listRecentUserConnections")
    Call<BaseResponse<List<RecentUserContactRespVO>>> listRecentUserConnections();


    /**
     * 用户与角色交互详细信息（线下）
     * @param pageNo 页码
     * @param pageSize page size
     * @return Call
     */
    @GET("/relation/userConnectionsIrlDetail")
    Call<BaseResponse<UserConnectionsIrlRespVO>> userConnectionsIrlDetail(
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize
            );


    /**
     * 用户与角色交互详细信息（线上）
     */
    @GET("/relation/userConnectionsUgcDetail")
    Call<BaseResponse<UserConnectionsUgcRespVO>> userConnectionsUgcDetail(
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize
            );

    /**
     * Posts a RelationDegradeReqDTO naming the companion, degrade type, break-up option, location
     * and session; the outcome is a Boolean inside BaseResponse.
     */
    @POST("/relation/degradeStep")
    Call<BaseResponse<Boolean>> degradeStep(@Body RelationDegradeReqDTO reqDTO);

    /**
     * Keyed by relationId inside RelationRecoveryReqDTO, unlike degradeStep, which names the
     * companion user id.
     */
    @POST("/relation/recovery")
    Call<BaseResponse<Boolean>> recovery(@Body RelationRecoveryReqDTO reqDTO);

    /**
     * 获取所有 Step 的亲密度配置
     */
    @GET("/relation/listStepAllIntimacySetting")
    Call<BaseResponse<Map<String, List<IntimacyStepVO>>>> listStepAllIntimacySetting();

    // 更新联系人状态
    @POST("/userSocial/updateContactStatus")
    Call<BaseResponse<Boolean>> updateContactStatus(@Body UpdateContactStatusReqVO reqVO);

    /**
     * 将联系状态提升为 acquaintance
     * @param reqVO
     */
    @POST("/relation/meetToAcquaintance")
    Call<BaseResponse<Boolean>> meetToAcquaintance(@Body MeetToAcquaintanceReqVO reqVO);

    /**
     * 获取用户权限信息（剩余可用数量等）
     */
    @GET("/relation/getRestrictInfo")
    Call<BaseResponse<RelationRestrictInfoVO>> getRestrictInfo(@Query("companionId") Long companionId);
}
