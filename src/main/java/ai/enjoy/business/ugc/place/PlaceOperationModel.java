/*
 * Wraps the place screen's server calls for visitors, visit invitations, relation recovery,
 * favorite companions and saved locations. Each public method builds or forwards a request body,
 * gets a client for one API service interface from RetrofitAPIManager, and enqueues the call
 * asynchronously. Each result comes back through a CommonCallback subclass that overrides only
 * onResponseDo, which unwraps the BaseResponse payload and passes it to the caller's DataCallback;
 * error paths are left to CommonCallback, which is given the same callback. Apart from the cached
 * location field and its accessors, the class holds no state, so the request methods can be called
 * in any order.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.notification.NotificationVisitHome;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.UserFavorActionDTO;
import ai.enjoy.net.api.cultivation.UserFavorFeatureTypeEnum;
import ai.enjoy.net.api.cultivation.UserItemsApiService;
import ai.enjoy.net.api.interactivity.AcceptVisitReqVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InviteVisitReqVO;
import ai.enjoy.net.api.interactivity.InviteVisitRespVO;
import ai.enjoy.net.api.interactivity.ListFavorCompanionsRespVO;
import ai.enjoy.net.api.interactivity.RejectVisitVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.UseLocationReqVO;
import ai.enjoy.net.api.location.UseLocationResult;
import ai.enjoy.net.api.location.UserLocationInfoVO2;
import ai.enjoy.net.api.notification.NotificationDTO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.api.relation.RelationApiService;
import ai.enjoy.net.api.relation.RelationFilterVO;
import ai.enjoy.net.api.relation.RelationRecoveryReqDTO;
import ai.enjoy.net.api.relation.RelationSortVO;
import ai.enjoy.net.response.BaseResponse;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PlaceOperationModel {
    /**
     * Holds a location object for callers to share; nothing in this class fills it, so it stays
     * null until setCachedUserLocationInfo is called.
     */
    private UserLocationInfoVO2 cachedUserLocationInfo;

    public UserLocationInfoVO2 getCachedUserLocationInfo() {
        return cachedUserLocationInfo;
    }

    public void setCachedUserLocationInfo(UserLocationInfoVO2 cachedUserLocationInfo) {
        this.cachedUserLocationInfo = cachedUserLocationInfo;
    }

    /**
     * Turns visitor notifications into NotificationVisitHome items: each notification's params
     * object is written to JSON and read back as NotificationVisitHome, so fields are matched by
     * name whatever concrete type getParams returns.
     */
    public void listVisitor(long userId, Boolean lang, final DataCallback<List<NotificationVisitHome>> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .listVisitor(userId, lang).enqueue(new CommonCallback<BaseResponse<List<NotificationDTO>>, List<NotificationDTO>>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<List<NotificationDTO>>> call, Response<BaseResponse<List<NotificationDTO>>> response, List<NotificationDTO> result) {
                // The output can be shorter than the server list: an entry is dropped when its
                // params are null, when parsing yields null, or when parsing throws, so five
                // notifications with one null params give four items.
                List<NotificationVisitHome> visitHomeList = new ArrayList<>();
                // A single Gson instance is reused for every entry in the loop.
                Gson gson = new Gson();
                for (NotificationDTO notificationDTO : result) {
                    if (notificationDTO.getParams() == null) {
                        continue;
                    }
                    try {
                        NotificationVisitHome visitHome = gson.fromJson(gson.toJson(notificationDTO.getParams()), NotificationVisitHome.class);
                        if (visitHome != null) {
                            // Id and type are set after parsing, so the notification's own values
                            // replace any same-named fields read from params.
                            visitHome.setBaseNotificationId(notificationDTO.getNotificationId());
                            visitHome.setNotificationType(NotificationType.fromValue(notificationDTO.getNotificationType()));
                            visitHomeList.add(visitHome);
                        }
                    } catch (Exception ignore) {}
                }
                // The list is delivered even when empty; it is never null.
                if (callback != null) callback.onSuccess(visitHomeList);
            }
        });
    }

    /**
     * Lists companions that can be invited, one page at a time, with pageNum and pageSize passed
     * through unchanged.
     */
    public void listInvitableCompanion(RelationSortVO sort, RelationFilterVO filter, int pageNum, int pageSize,
                                       DataCallback<List<CompanionRespVO>> callback) {
        // A null sort or filter is replaced by an empty map, so that criterion adds no query
        // parameters.
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .listInvitableCompanion(pageNum, pageSize,
                        sort == null ? new HashMap<>() : sort.toQueryMap(),
                        filter == null ? new HashMap<>() : filter.toQueryMap()
                ).enqueue(new CommonCallback<BaseResponse<List<CompanionRespVO>>, List<CompanionRespVO>>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<List<CompanionRespVO>>> call, Response<BaseResponse<List<CompanionRespVO>>> response, List<CompanionRespVO> result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * Sends the invitation request as given and returns the server's InviteVisitRespVO.
     */
    public void inviteVisit(InviteVisitReqVO reqVO, DataCallback<InviteVisitRespVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .inviteVisit(reqVO).enqueue(new CommonCallback<BaseResponse<InviteVisitRespVO>, InviteVisitRespVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<InviteVisitRespVO>> call, Response<BaseResponse<InviteVisitRespVO>> response, InviteVisitRespVO result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * Calls the relation service's recovery endpoint with the request DTO and reports its Boolean
     * result.
     */
    public void rekindleRelation(RelationRecoveryReqDTO reqDTO, DataCallback<Boolean> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(RelationApiService.class)
                .recovery(reqDTO).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * Greeting a visitor means accepting the visit; the server returns the resulting
     * UserCompanionVO.
     */
    public void visitorGreet(AcceptVisitReqVO reqVO, DataCallback<UserCompanionVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .acceptVisit(reqVO).enqueue(new CommonCallback<BaseResponse<UserCompanionVO>, UserCompanionVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserCompanionVO>> call, Response<BaseResponse<UserCompanionVO>> response, UserCompanionVO result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * Declining a visitor calls the reject endpoint and passes on its Boolean result.
     */
    public void visitorDecline(RejectVisitVO rejectVO, DataCallback<Boolean> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .rejectVisit(rejectVO).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * Fetches one page of favorite companions; the response wrapper is unwrapped so the caller
     * gets only the companion list.
     */
    public void listFavorCompanions(int pageNum, int pageSize, DataCallback<List<CompanionRespVO>> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .listFavorCompanions(pageNum, pageSize).enqueue(new CommonCallback<BaseResponse<ListFavorCompanionsRespVO>,
                        ListFavorCompanionsRespVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<ListFavorCompanionsRespVO>> call, Response<BaseResponse<ListFavorCompanionsRespVO>> response, ListFavorCompanionsRespVO result) {
                if (callback != null) {
                    // The wrapper's list can be null, for example on an empty page, so it is
                    // replaced by a new empty list and callers always receive a non-null list.
                    List<CompanionRespVO> companionRespVOList = result.getList();
                    callback.onSuccess(companionRespVOList == null ? new ArrayList<>() : companionRespVOList);
                }
            }
        });
    }

    /**
     * Marks a companion as a favorite by sending its id as featureId with featureType CHARACTERS;
     * cancelFavor builds the same body and differs only in the endpoint.
     */
    public void addFavor(Long companionId, DataCallback<Boolean> callback) {
        UserFavorActionDTO userFavorActionDTO = new UserFavorActionDTO();
        userFavorActionDTO.setFeatureId(companionId);
        userFavorActionDTO.setFeatureType(UserFavorFeatureTypeEnum.CHARACTERS);
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .addFavor(userFavorActionDTO).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean supported) {
                // The Boolean from the server is passed on as is, so null, false and true all
                // reach the callback.
                if (callback != null) callback.onSuccess(supported);
            }
        });
    }

    /**
     * Removes a companion from favorites by sending the same CHARACTERS-typed body that addFavor
     * builds, but to the cancel endpoint.
     */
    public void cancelFavor(Long companionId, DataCallback<Boolean> callback) {
        UserFavorActionDTO userFavorActionDTO = new UserFavorActionDTO();
        userFavorActionDTO.setFeatureId(companionId);
        userFavorActionDTO.setFeatureType(UserFavorFeatureTypeEnum.CHARACTERS);
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class)
                .cancelFavor(userFavorActionDTO).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean supported) {
                if (callback != null) callback.onSuccess(supported);
            }
        });
    }

    /**
     * Saves a location to the user's place through the location service and returns the
     * UseLocationResult; the cached location field is not updated here, so callers that rely on it
     * must set it themselves.
     */
    public void addLocationToMyPlace(UseLocationReqVO reqDTO, DataCallback<UseLocationResult> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .addLocationToMyPlace(reqDTO).enqueue(new CommonCallback<BaseResponse<UseLocationResult>, UseLocationResult>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UseLocationResult>> call, Response<BaseResponse<UseLocationResult>> response, UseLocationResult result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }
}
