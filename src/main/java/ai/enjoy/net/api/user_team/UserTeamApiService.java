/*
 * Retrofit GET declarations for team data: one takes a territory and returns the brief team list
 * with limits, the other takes a team id and returns that team's details, each wrapped in
 * BaseResponse.
 */
package ai.enjoy.net.api.user_team;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserTeamApiService {

    /**
     * 查询teamBrief信息
     */
    @GET("/userTeam/showTeamBriefInfo")
    Call<BaseResponse<UserTeamBriefListRespVO>> showTeamBriefInfo(@Query("territory") String territory);

    /**
     * 查询teamId对应的团队信息
     */
    @GET("/userTeam/showTeamDetailInfo")
    Call<BaseResponse<UserTeamDetailInfoVO>> showTeamDetailInfo(@Query("teamId") Long teamId);
}
