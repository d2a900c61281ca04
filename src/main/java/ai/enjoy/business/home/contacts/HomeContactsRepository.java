/*
 * Wraps the relation and team endpoints. Each method gets a Retrofit service from
 * RetrofitAPIManager, enqueues the call and hands the unwrapped payload to the caller's
 * DataCallback through a CommonCallback subclass. The same callback is also passed to the
 * CommonCallback constructor. loadCurrentTeam is the only chained flow: it fetches the brief team
 * list, then requests details for the first team it finds. The class holds no fields, so calls
 * share no state and may run in any order.
 */
package ai.enjoy.business.home.contacts;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.relation.RecentUserContactRespVO;
import ai.enjoy.net.api.relation.RelationApiService;
import ai.enjoy.net.api.relation.UpdateContactStatusReqVO;
import ai.enjoy.net.api.relation.UserConnectionsIrlRespVO;
import ai.enjoy.net.api.relation.UserConnectionsUgcRespVO;
import ai.enjoy.net.api.user_team.UserTeamApiService;
import ai.enjoy.net.api.user_team.UserTeamBriefInfoVO;
import ai.enjoy.net.api.user_team.UserTeamBriefListRespVO;
import ai.enjoy.net.api.user_team.UserTeamDetailInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.DeviceTerritoryUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeContactsRepository {

    /**
     * Fetches the recent-contacts list in a single request with no paging arguments.
     */
    public void loadRecent(DataCallback<List<RecentUserContactRespVO>> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(RelationApiService.class)
                .listRecentUserConnections()
                .enqueue(new CommonCallback<BaseResponse<List<RecentUserContactRespVO>>, List<RecentUserContactRespVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<RecentUserContactRespVO>>> call, Response<BaseResponse<List<RecentUserContactRespVO>>> response, List<RecentUserContactRespVO> data) {
                        // A null callback is allowed: the request still runs, but its result is
                        // dropped.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * page and pageSize go to the endpoint unchanged; this method does no range or zero check on
     * them.
     */
    public void loadUgc(int page, int pageSize, DataCallback<UserConnectionsUgcRespVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(RelationApiService.class)
                .userConnectionsUgcDetail(page, pageSize)
                .enqueue(new CommonCallback<BaseResponse<UserConnectionsUgcRespVO>, UserConnectionsUgcRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserConnectionsUgcRespVO>> call, Response<BaseResponse<UserConnectionsUgcRespVO>> response, UserConnectionsUgcRespVO data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Same flow as loadUgc, for the IRL connections endpoint.
     */
    public void loadIrl(int page, int pageSize, DataCallback<UserConnectionsIrlRespVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(RelationApiService.class)
                .userConnectionsIrlDetail(page, pageSize)
                .enqueue(new CommonCallback<BaseResponse<UserConnectionsIrlRespVO>, UserConnectionsIrlRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserConnectionsIrlRespVO>> call, Response<BaseResponse<UserConnectionsIrlRespVO>> response, UserConnectionsIrlRespVO data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Resolves the current team in two requests. The device territory, read through the
     * application instance, selects the brief team list. If that list yields a team id, a second
     * request fetches its details and delivers them to the same callback.
     */
    public void loadCurrentTeam(DataCallback<UserTeamDetailInfoVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(UserTeamApiService.class)
                .showTeamBriefInfo(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()))
                .enqueue(new CommonCallback<BaseResponse<UserTeamBriefListRespVO>, UserTeamBriefListRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserTeamBriefListRespVO>> call, Response<BaseResponse<UserTeamBriefListRespVO>> response, UserTeamBriefListRespVO data) {
                        Long teamId = firstTeamId(data);
                        // Having no team is reported as onSuccess(null), not as an error, so
                        // callers must treat a null result as "no team".
                        if (teamId == null) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            return;
                        }
                        // The original callback is handed on, so the caller receives exactly one
                        // success from whichever step ends the chain.
                        loadTeamDetail(teamId, callback);
                    }
                });
    }

    /**
     * Looks only at index 0. It returns null when the response is null, the list is null or empty,
     * or the first entry is null. For example, teams [null, t2] gives null rather than t2's id.
     */
    private Long firstTeamId(UserTeamBriefListRespVO data) {
        List<UserTeamBriefInfoVO> teams = data == null ? null : data.getTeams();
        if (teams == null || teams.isEmpty()) {
            return null;
        }
        UserTeamBriefInfoVO first = teams.get(0);
        return first == null ? null : first.getTeamId();
    }

    private void loadTeamDetail(Long teamId, DataCallback<UserTeamDetailInfoVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(UserTeamApiService.class)
                .showTeamDetailInfo(teamId)
                .enqueue(new CommonCallback<BaseResponse<UserTeamDetailInfoVO>, UserTeamDetailInfoVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserTeamDetailInfoVO>> call, Response<BaseResponse<UserTeamDetailInfoVO>> response, UserTeamDetailInfoVO data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Sends status and contactId together in one request body and reports the server's Boolean
     * payload as the result.
     */
    public void updateContactStatus(String status, Long contactId, DataCallback<Boolean> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(RelationApiService.class)
                .updateContactStatus(new UpdateContactStatusReqVO(status, contactId))
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }
}
