/*
 * Fetches venue data from the location API through Retrofit and keeps the latest result of each
 * fetch in memory for later synchronous reads. Each load method enqueues one asynchronous call,
 * stores the data on success and reports to an optional DataCallback. Error codes follow one
 * scheme: -2 when the response has no body, the server's code when the reply is not successful,
 * and -1 when the request itself fails. The companion list is the one piece of state guarded by a
 * lock. The two companion fetches replace it, notifications and add or remove edit it in place,
 * and readers get copies or single lookups. clearCache resets every cached value.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.notification.NotificationExpChange;
import ai.enjoy.business.notification.NotificationLevelUp;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.ugc.place.base.IPlaceModel;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.ConnectedVenuesListVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.ManagerLocationReqVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO2;
import ai.enjoy.net.api.location.UserLocationOpeningDTO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonUtil;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VenuesModel implements IPlaceModel {
    private UserEntryLocationRepoVO cachedLocationParam;
    private UserLocationInfoVO2 cachedVenuesDetail;
    /**
     * Guards every read, edit and replacement of cachedCompanionList; the other cached fields are
     * read and written without it.
     */
    private final Object companionListLock = new Object();
    /**
     * Never null in this code: it starts empty and is only replaced by lists built in
     * prepareCachedCompanionList, so add, clear and the loops can use it directly.
     */
    private List<UserCompanionVO> cachedCompanionList = new ArrayList<>();
    private UserLocationOpeningDTO cachedOpeningInfo;
    private ConnectedVenuesListVO cachedConnectedVenuesList;

    /**
     * Only this load requires non-null data before treating a reply as success; a successful reply
     * with null data goes to onError with the server's code and message.
     */
    public void loadLocationBaseInfo(UserEntryLocationReqVO reqVO, DataCallback<UserEntryLocationRepoVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class).entry(reqVO).enqueue(new Callback<BaseResponse<UserEntryLocationRepoVO>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<UserEntryLocationRepoVO>> call, @NonNull Response<BaseResponse<UserEntryLocationRepoVO>> response) {
                if (response.body() != null && response.body().isSuccess() && response.body().getData() != null) {
                    cachedLocationParam = response.body().getData();
                    if (callback != null) {
                        callback.onSuccess(response.body().getData());
                    }
                } else {
                    if (callback != null) {
                        // -2 marks a reply with no parsed body, as Retrofit gives for non-2xx
                        // statuses; otherwise the server's own code and message are passed on.
                        callback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "数据为空" : response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<UserEntryLocationRepoVO>> call, @NonNull Throwable t) {
                if (callback != null) {
                    // A network or conversion failure changes nothing cached, so earlier data
                    // stays readable through the getters.
                    callback.onError(-1, "加载失败");
                }
            }
        });
    }

    /**
     * Unlike loadLocationBaseInfo, a successful reply with null data still counts as success,
     * overwriting cachedOpeningInfo with null and passing null to onSuccess.
     */
    public void loadOpening(long locationId, DataCallback<UserLocationOpeningDTO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class).opening(locationId).enqueue(new Callback<BaseResponse<UserLocationOpeningDTO>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<UserLocationOpeningDTO>> call, @NonNull Response<BaseResponse<UserLocationOpeningDTO>> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    cachedOpeningInfo = response.body().getData();
                    if (callback != null) {
                        callback.onSuccess(response.body().getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "加载失败" : response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<UserLocationOpeningDTO>> call, @NonNull Throwable t) {
                if (callback != null) {
                    callback.onError(-1, "加载失败");
                }
            }
        });
    }

    /**
     * Uses the same success rule as loadOpening: the detail is cached even when it is null.
     */
    public void loadVenues(long locationId, DataCallback<UserLocationInfoVO2> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class).detail(locationId).enqueue(new Callback<BaseResponse<UserLocationInfoVO2>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<UserLocationInfoVO2>> call, @NonNull Response<BaseResponse<UserLocationInfoVO2>> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    cachedVenuesDetail = response.body().getData();
                    if (callback != null) {
                        callback.onSuccess(response.body().getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "加载失败" : response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<UserLocationInfoVO2>> call, @NonNull Throwable t) {
                if (callback != null) {
                    callback.onError(-1, "加载失败");
                }
            }
        });
    }

    /**
     * The server list is filtered and bounded by prepareCachedCompanionList before caching. The
     * callback receives that same list object, so later changes through addCompanionToCache or
     * notifications are visible to whoever kept it.
     */
    public void loadCompanions(long locationId, Long userId, String locationName, String placeId, DataCallback<List<UserCompanionVO>> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class).listCompanions(locationId, userId, locationName, placeId).enqueue(new Callback<BaseResponse<List<UserCompanionVO>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<UserCompanionVO>>> call, @NonNull Response<BaseResponse<List<UserCompanionVO>>> response) {
                List<UserCompanionVO> prepareCompanions;
                if (response.body() != null && response.body().isSuccess()) {
                    // Filtering runs outside the lock and only the reference swap is synchronized,
                    // so readers see either the old list or the new one, never a half-built one.
                    prepareCompanions = prepareCachedCompanionList(response.body().getData());
                    synchronized (companionListLock) {
                        cachedCompanionList = prepareCompanions;
                    }
                    if (callback != null) {
                        callback.onSuccess(prepareCompanions);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "加载失败" : response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<UserCompanionVO>>> call, @NonNull Throwable t) {
                if (callback != null) {
                    callback.onError(-1, "加载失败");
                }
            }
        });
    }

    /**
     * Caches the related-venue list on success, with null data cached as is.
     */
    public void loadRelatedLocations(long locationId, DataCallback<ConnectedVenuesListVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class).listRelatedLocation(locationId).enqueue(new Callback<BaseResponse<ConnectedVenuesListVO>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<ConnectedVenuesListVO>> call, @NonNull Response<BaseResponse<ConnectedVenuesListVO>> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    cachedConnectedVenuesList = response.body().getData();
                    if (callback != null) {
                        callback.onSuccess(response.body().getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "加载失败" : response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<ConnectedVenuesListVO>> call, @NonNull Throwable t) {
                if (callback != null) {
                    callback.onError(-1, "加载失败");
                }
            }
        });
    }

    /**
     * Sends a manage request with the fixed action name unLinkSubLocation. Nothing is cached, and
     * the Boolean data is passed through unchanged, possibly null.
     */
    public void unlinkSubLocation(long locationId, DataCallback<Boolean> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class).managerLocation(new ManagerLocationReqVO(locationId, "unLinkSubLocation")).enqueue(new Callback<BaseResponse<Boolean>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<Boolean>> call, @NonNull Response<BaseResponse<Boolean>> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(response.body().getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "加载失败" : response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<Boolean>> call, @NonNull Throwable t) {
                if (callback != null) {
                    callback.onError(-1, "加载失败");
                }
            }
        });
    }

    /**
     * companionIds is passed to listCompanionsInfo as given. The caller's callback is also handed
     * to the CommonCallback constructor, while onResponseDo below gets the already unwrapped list.
     */
    public void refreshCompanions(String companionIds, Long locationId, LocationTypeEnum locationType, DataCallback<List<UserCompanionVO>> callback) {
        RetrofitAPIManager.getInstance()
            .provideClientApi(LocationApiService.class)
            .listCompanionsInfo(companionIds, locationId, locationType)
            .enqueue(new CommonCallback<BaseResponse<List<UserCompanionVO>>, List<UserCompanionVO>>(callback) {
                @Override
                public void onResponseDo(@NonNull Call<BaseResponse<List<UserCompanionVO>>> call, @NonNull Response<BaseResponse<List<UserCompanionVO>>> response, List<UserCompanionVO> userCompanionVOS) {
                    // The result replaces the whole cache, so companions not returned by this call
                    // drop out of it.
                    List<UserCompanionVO> prepareCompanions = prepareCachedCompanionList(userCompanionVOS);
                    synchronized (companionListLock) {
                        cachedCompanionList = prepareCompanions;
                    }
                    if (callback != null) {
                        callback.onSuccess(prepareCompanions);
                    }
                }
            });
    }

    /**
     * Patches the cached companion whose getUserId equals the notification's companion user id.
     * Each branch breaks after the first match, and other notification types change nothing.
     * Objects are changed in place, so earlier getCachedCompanionList copies, which share these
     * objects, see the new values too.
     */
    @Override
    public void updateCompanionInfoFromNotification(NotificationContent notificationContent, Long locationId) {
        synchronized (companionListLock) {
            if (notificationContent instanceof NotificationExpChange) {
                NotificationExpChange notificationExpChange = (NotificationExpChange) notificationContent;
                if (cachedCompanionList != null) {
                    for (UserCompanionVO vo : cachedCompanionList) {
                        if (vo.getUserId() != null && vo.getUserId().equals(notificationExpChange.getCompanionUserId())) {
                            // A null new step leaves the current step.
                            if (notificationExpChange.getNewStep() != null) {
                                vo.setStep(notificationExpChange.getNewStep());
                            }
                            // Level only rises here: with a cached level 3, a new level 4 is
                            // applied but a new level 2 is not. A companion whose cached level is
                            // null gets no level from this branch.
                            if (vo.getLevel() != null && notificationExpChange.getNewLevel() > vo.getLevel()) {
                                vo.setLevel(notificationExpChange.getNewLevel());
                            }
                            // The score and its min and max bounds are copied together or not at
                            // all, so the score stays paired with the range it came with.
                            if (notificationExpChange.getCurrentLevelMaxScore() != null && notificationExpChange.getCurrentLevelMinScore() != null && notificationExpChange.getNewScore() != null) {
                                vo.setCurrentLevelScore(notificationExpChange.getNewScore());
                                vo.setCurrentLevelMinScore(notificationExpChange.getCurrentLevelMinScore());
                                vo.setCurrentLevelMaxScore(notificationExpChange.getCurrentLevelMaxScore());
                            }
                            break;
                        }
                    }
                }
            }else if(notificationContent instanceof NotificationStageUp){
                NotificationStageUp notificationStageUp = (NotificationStageUp) notificationContent;
                if (cachedCompanionList != null) {
                    for (UserCompanionVO vo : cachedCompanionList) {
                        if (vo.getUserId() != null && vo.getUserId().equals(notificationStageUp.getCompanionUserId())) {
                            if (notificationStageUp.getCurrentStepName() != null) {
                                // The name must match an IntimacyStepEnum constant exactly, since
                                // valueOf accepts nothing else; an unknown name keeps the old step.
                                try {
                                    vo.setStep(IntimacyStepEnum.valueOf(notificationStageUp.getCurrentStepName()));
                                } catch (IllegalArgumentException ignored) {
                                }
                            }
                            // A null or empty relation tag keeps the current friendship text.
                            if (!TextUtils.isEmpty(notificationStageUp.getRelationTag())) {
                                vo.setFriendship(notificationStageUp.getRelationTag());
                            }
                            break;
                        }
                    }
                }
            } else if (notificationContent instanceof NotificationLevelUp) {
                NotificationLevelUp notificationLevelUp = (NotificationLevelUp) notificationContent;
                if (cachedCompanionList != null) {
                    for (UserCompanionVO vo : cachedCompanionList) {
                        if (vo.getUserId() != null && vo.getUserId().equals(notificationLevelUp.getCompanionUserId())) {
                            // Unlike the experience branch, a level-up sets the level even when it
                            // is lower than the cached one.
                            if (notificationLevelUp.getCurrentLevel() != null) {
                                vo.setLevel(notificationLevelUp.getCurrentLevel());
                            }
                            if (notificationLevelUp.getCurrentLevelMaxScore() != null && notificationLevelUp.getCurrentLevelMinScore() != null && notificationLevelUp.getCurrentLevelScore() != null) {
                                vo.setCurrentLevelScore(notificationLevelUp.getCurrentLevelScore());
                                vo.setCurrentLevelMinScore(notificationLevelUp.getCurrentLevelMinScore());
                                vo.setCurrentLevelMaxScore(notificationLevelUp.getCurrentLevelMaxScore());
                            }
                            break;
                        }
                    }
                }
            }

        }

    }

    /**
     * Appends without checking the user type, duplicates or the cell-count bound that
     * prepareCachedCompanionList applies, so the cache can grow past that bound.
     */
    public void addCompanionToCache(UserCompanionVO companionVO) {
        synchronized (companionListLock) {
            if (cachedCompanionList != null) {
                cachedCompanionList.add(companionVO);
            }
        }
    }

    /**
     * Matches on getUserId and scans from the end, so with duplicates only the last matching entry
     * is removed; a null id removes nothing.
     */
    @Override
    public void removeCompanionFromCache(Long companionUserId, Long placeId) {
        synchronized (companionListLock) {
            if (cachedCompanionList != null && companionUserId != null) {
                for (int i = cachedCompanionList.size() - 1; i >= 0; i--) {
                    UserCompanionVO vo = cachedCompanionList.get(i);
                    if (vo != null && vo.getUserId() != null && vo.getUserId().equals(companionUserId)) {
                        cachedCompanionList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matches on getCompanionUserId, not the getUserId used by the notification and remove paths.
     * A null argument never matches, so the result is false.
     */
    public boolean isCompanionExist(Long companionUserId) {
        synchronized (companionListLock) {
            for (UserCompanionVO userCompanionVO : cachedCompanionList) {
                if (userCompanionVO != null && userCompanionVO.getCompanionUserId() != null && userCompanionVO.getCompanionUserId().equals(companionUserId)) {
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Looks up by companion user id with no place id.
     */
    public UserCompanionVO getUserCompanionVO(Long companionUserId) {
        return getUserCompanionVO(companionUserId, null);
    }

    /**
     * Returns the first cached entry with that companion user id, or null. The returned object is
     * the cached one, so edits to it change the cache.
     */
    @Override
    public UserCompanionVO getUserCompanionVO(Long companionUserId,Long placeId) {
        synchronized (companionListLock) {
            for (UserCompanionVO userCompanionVO: cachedCompanionList) {
                if (userCompanionVO != null && userCompanionVO.getCompanionUserId() != null && userCompanionVO.getCompanionUserId().equals(companionUserId)) {
                    return userCompanionVO;
                }
            }
            return null;
        }

    }

    @Override
    public UserEntryLocationRepoVO getUserEntryLocationRepoVO() {
        return cachedLocationParam;
    }

    public UserLocationInfoVO2 getCachedVenuesDetail() {
        return cachedVenuesDetail;
    }

    /**
     * Returns a shallow copy taken under the lock, so callers can iterate while the cache is
     * replaced or edited; the element objects are still shared.
     */
    public List<UserCompanionVO> getCachedCompanionList() {
        synchronized (companionListLock) {
            return new ArrayList<>(cachedCompanionList);
        }
    }

    public UserLocationOpeningDTO getCachedOpeningInfo() {
        return cachedOpeningInfo;
    }

    public UserEntryLocationRepoVO getCachedLocationParam() {
        return cachedLocationParam;
    }

    /**
     * Replaces the entry info without a network call, so getUserEntryLocationRepoVO and
     * getCachedLocationParam both return the new value afterwards.
     */
    public void updateCachedLocationParam(UserEntryLocationRepoVO entryInfo) {
        this.cachedLocationParam = entryInfo;
    }

    public ConnectedVenuesListVO getCachedConnectedVenuesList() {
        return cachedConnectedVenuesList;
    }

    /**
     * Keeps non-null entries whose user type is NORMAL or COMPANION, in server order, then bounds
     * the list with CommonUtil.limitListSize by the number of VenuesView.CellPositions. For input
     * [A normal, null, B of another type, C companion], the filtered list is [A, C]. The final
     * copy into a new ArrayList gives the cache a list that accepts add and remove, whatever list
     * type limitListSize returns.
     */
    private List<UserCompanionVO> prepareCachedCompanionList(List<UserCompanionVO> rawCompanionList) {
        List<UserCompanionVO> result = new ArrayList<>();
        if (rawCompanionList != null) {
            for (UserCompanionVO vo : rawCompanionList) {
                if (vo == null || !isValidVenueCompanionUserType(vo.getUserType())) {
                    continue;
                }
                result.add(vo);
            }
        }
        result = CommonUtil.limitListSize(result, VenuesView.CellPositions.size());
        return new ArrayList<>(result);
    }

    /**
     * A null user type is rejected, since equals on an enum constant returns false for null.
     */
    private static boolean isValidVenueCompanionUserType(UserTypeEnum userType) {
        return UserTypeEnum.NORMAL.equals(userType)
                || UserTypeEnum.COMPANION.equals(userType);
    }

    /**
     * The companion list is cleared in place under the lock rather than replaced. Any list
     * previously handed to a load callback is emptied too, while copies from
     * getCachedCompanionList keep their entries.
     */
    public void clearCache() {
        cachedLocationParam = null;
        cachedVenuesDetail = null;
        synchronized (companionListLock) {
            cachedCompanionList.clear();
        }
        cachedOpeningInfo = null;
        cachedConnectedVenuesList = null;
    }

}
