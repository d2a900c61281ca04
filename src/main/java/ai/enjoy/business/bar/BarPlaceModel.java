/*
 * Caches the server data for a bar place: the entry response and the list of companions shown on
 * the map. The entry call and the three companion loaders call LocationApiService through Retrofit
 * asynchronously; on success they store the data and then hand it to the optional callback.
 * Companion lists are filtered to normal and companion user types and capped before they replace
 * the cache. The cache is guarded by companionListLock for every read, lookup and in-place update,
 * including changes applied from level, stage and experience notifications.
 */
package ai.enjoy.business.bar;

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
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.RefreshCompanionReqVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonUtil;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Bar Place Model
 */
public class BarPlaceModel implements IPlaceModel {
    // Cached location param
    private UserEntryLocationRepoVO cachedLocationParam;

    // Thread-safe lock object for cachedCompanionList
    private final Object companionListLock = new Object();

    // Cached companion list，使用 companionListLock 保证线程安全
    private List<UserCompanionVO> cachedCompanionList;

    /**
     * Starts with an empty list so lookups and copies work before the first load completes.
     */
    public BarPlaceModel() {
        this.cachedCompanionList = new ArrayList<>();
    }

    public void entry(UserEntryLocationReqVO userEntryLocationReq, DataCallback<UserEntryLocationRepoVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .entry(userEntryLocationReq)
                .enqueue(new CommonCallback<BaseResponse<UserEntryLocationRepoVO>, UserEntryLocationRepoVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserEntryLocationRepoVO>> call, Response<BaseResponse<UserEntryLocationRepoVO>> response, UserEntryLocationRepoVO data) {
                        // Stored before the callback runs, so the callback can already read it
                        // back through getUserEntryLocationRepoVO or getCachedLocationParam; this
                        // field is not guarded by companionListLock.
                        cachedLocationParam = data;
                        if (callback != null) {
                            // A null callback is allowed; the cached value is still updated.
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    public void loadCompanions(long placeID, Long currentUserId, String placeName, String companionId, DataCallback<List<UserCompanionVO>> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .listCompanions(placeID, currentUserId, placeName, companionId)
                .enqueue(new CommonCallback<BaseResponse<List<UserCompanionVO>>, List<UserCompanionVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<UserCompanionVO>>> call, Response<BaseResponse<List<UserCompanionVO>>> response, List<UserCompanionVO> data) {
                        // Filtering runs outside the lock, so the lock is held only for the swap;
                        // the callback receives the same list object the cache now holds, so
                        // changes it makes show up in the cache.
                        List<UserCompanionVO> prepared = prepareCachedCompanionList(data);
                        synchronized (companionListLock) {
                            cachedCompanionList = prepared;
                        }
                        if (callback != null) {
                            callback.onSuccess(prepared);
                        }
                    }
                });
    }

    /**
     * Unlike loadCompanions, this asks listCompanionsInfo by a String place id and a location
     * type, but it stores and returns the result the same way.
     */
    public void refreshCompanions(String placeId, Long currentUserId, LocationTypeEnum locationType, DataCallback<List<UserCompanionVO>> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .listCompanionsInfo(placeId, currentUserId, locationType)
                .enqueue(new CommonCallback<BaseResponse<List<UserCompanionVO>>, List<UserCompanionVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<UserCompanionVO>>> call, Response<BaseResponse<List<UserCompanionVO>>> response, List<UserCompanionVO> data) {
                        List<UserCompanionVO> prepared = prepareCachedCompanionList(data);
                        synchronized (companionListLock) {
                            cachedCompanionList = prepared;
                        }
                        if (callback != null) {
                            callback.onSuccess(prepared);
                        }
                    }
                });
    }

    /**
     * The response replaces the whole cache rather than being appended to it.
     */
    public void refreshMoreCompanions(RefreshCompanionReqVO refreshCompanion, DataCallback<List<UserCompanionVO>> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .refreshCompanions(refreshCompanion)
                .enqueue(new CommonCallback<BaseResponse<List<UserCompanionVO>>, List<UserCompanionVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<UserCompanionVO>>> call, Response<BaseResponse<List<UserCompanionVO>>> response, List<UserCompanionVO> data) {
                        List<UserCompanionVO> prepared = prepareCachedCompanionList(data);
                        synchronized (companionListLock) {
                            cachedCompanionList = prepared;
                        }
                        if (callback != null) {
                            callback.onSuccess(prepared);
                        }
                    }
                });
    }

    /**
     * Appends without any duplicate check or size cap, and does nothing if the list is null.
     */
    public void addCompanionToCache(UserCompanionVO userCompanion) {
        synchronized (companionListLock) {
            if (cachedCompanionList != null) {
                cachedCompanionList.add(userCompanion);
            }
        }
    }

    /**
     * Matches on getUserId, not getCompanionUserId, and scans from the end, removing only the
     * first hit found there, which is the last match in list order; a null companionUserId removes
     * nothing.
     */
    @Override
    public void removeCompanionFromCache(Long companionUserId, Long userId) {
        synchronized (companionListLock) {
            if (cachedCompanionList != null && companionUserId != null) {
                for (int i = cachedCompanionList.size() - 1; i >= 0; i--) {
                    UserCompanionVO companion = cachedCompanionList.get(i);
                    if (companion != null && companion.getUserId() != null &&
                            companion.getUserId().equals(companionUserId)) {
                        cachedCompanionList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares getCompanionUserId, so a null argument never matches and the result is false.
     */
    public boolean isCompanionExist(Long companionUserId) {
        synchronized (companionListLock) {
            // Iterates without a null check on the list, relying on the constructor's empty list
            // and on the loaders storing a non-null list.
            for (UserCompanionVO companion : cachedCompanionList) {
                if (companion != null && companion.getCompanionUserId() != null &&
                        companion.getCompanionUserId().equals(companionUserId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Finds the first cached entry whose getUserId equals the notification's companion user id,
     * changes it in place and returns; other notification types, or no match, leave the cache
     * untouched.
     */
    @Override
    public void updateCompanionInfoFromNotification(NotificationContent payload, Long companionUserId) {
        synchronized (companionListLock) {
            if (payload instanceof NotificationExpChange) {
                NotificationExpChange notification = (NotificationExpChange) payload;
                if (cachedCompanionList != null) {
                    for (UserCompanionVO characterInfo : cachedCompanionList) {
                        if (characterInfo.getUserId() != null &&
                                characterInfo.getUserId().equals(notification.getCompanionUserId())) {
                            if (notification.getNewStep() != null) {
                                characterInfo.setStep(notification.getNewStep());
                            }
                            // 仅当新等级高于当前等级时更新
                            if (characterInfo.getLevel() != null && notification.getNewLevel() > characterInfo.getLevel()) {
                                characterInfo.setLevel(notification.getNewLevel());
                            }
                            // Score fields are copied only as a set: if any of the new, min or max
                            // score is null, all three keep their old values.
                            if (notification.getCurrentLevelMaxScore() != null && notification.getCurrentLevelMinScore() != null && notification.getNewScore() != null) {
                                characterInfo.setCurrentLevelScore(notification.getNewScore());
                                characterInfo.setCurrentLevelMinScore(notification.getCurrentLevelMinScore());
                                characterInfo.setCurrentLevelMaxScore(notification.getCurrentLevelMaxScore());
                            }
                            return;
                        }
                    }
                }
            } else if (payload instanceof NotificationStageUp) {
                NotificationStageUp notification = (NotificationStageUp) payload;
                if (cachedCompanionList != null) {
                    for (UserCompanionVO characterInfo : cachedCompanionList) {
                        if (characterInfo.getUserId() != null &&
                                characterInfo.getUserId().equals(notification.getCompanionUserId())) {
                            if (notification.getCurrentStepName() != null) {
                                // The step name must exactly match an IntimacyStepEnum constant;
                                // otherwise the existing step is kept.
                                try {
                                    characterInfo.setStep(IntimacyStepEnum.valueOf(notification.getCurrentStepName()));
                                } catch (IllegalArgumentException ignored) {
                                }
                            }
                            // An empty or null relation tag keeps the current friendship value.
                            if (!TextUtils.isEmpty(notification.getRelationTag())) {
                                characterInfo.setFriendship(notification.getRelationTag());
                            }
                            return;
                        }
                    }
                }
            } else if (payload instanceof NotificationLevelUp) {
                NotificationLevelUp notification = (NotificationLevelUp) payload;
                if (cachedCompanionList != null) {
                    for (UserCompanionVO characterInfo : cachedCompanionList) {
                        if (characterInfo.getUserId() != null &&
                                characterInfo.getUserId().equals(notification.getCompanionUserId())) {
                            // Unlike the experience branch, a level-up sets the level even when it
                            // is lower: cached level 3 with current level 2 becomes 2 here, but
                            // stays 3 after an experience change with new level 2.
                            if (notification.getCurrentLevel() != null) {
                                characterInfo.setLevel(notification.getCurrentLevel());
                            }
                            if (notification.getCurrentLevelMaxScore() != null && notification.getCurrentLevelMinScore() != null && notification.getCurrentLevelScore() != null) {
                                characterInfo.setCurrentLevelScore(notification.getCurrentLevelScore());
                                characterInfo.setCurrentLevelMinScore(notification.getCurrentLevelMinScore());
                                characterInfo.setCurrentLevelMaxScore(notification.getCurrentLevelMaxScore());
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    public UserCompanionVO getUserCompanionVO(Long companionUserId) {
        return getUserCompanionVO(companionUserId, null);
    }

    @Override
    public UserCompanionVO getUserCompanionVO(Long companionUserId, Long storeId) {
        // 参数 storeId 为保持与 IPlaceModel 抽象方法签名一致而保留
        synchronized (companionListLock) {
            // Returns the first entry whose getCompanionUserId equals the argument, and it is the
            // live cached object, so edits to it change the cache.
            for (UserCompanionVO companion : cachedCompanionList) {
                if (companion != null && companion.getCompanionUserId() != null &&
                        companion.getCompanionUserId().equals(companionUserId)) {
                    return companion;
                }
            }
            return null;
        }
    }

    @Override
    public UserEntryLocationRepoVO getUserEntryLocationRepoVO() {
        // Returns the same field as getCachedLocationParam; both are null until entry has
        // succeeded once.
        return cachedLocationParam;
    }

    /**
     * Getters for cached data
     */
    public UserEntryLocationRepoVO getCachedLocationParam() {
        return cachedLocationParam;
    }

    public List<UserCompanionVO> getCachedCompanionList() {
        // The copy is shallow: the UserCompanionVO objects are the same ones that notification
        // updates change in place.
        synchronized (companionListLock) {
            return new ArrayList<>(cachedCompanionList); // 返回副本，避免外部修改
        }
    }

    private List<UserCompanionVO> prepareCachedCompanionList(List<UserCompanionVO> data) {
        // Drops null items and any user type other than NORMAL or COMPANION; for example, five
        // items with one null and one of another type leave three.
        List<UserCompanionVO> filteredList = new ArrayList<>();
        if (data != null) {
            for (UserCompanionVO item : data) {
                if (item == null) {
                    continue;
                }
                if (isValidPlaceCompanionUserType(item.getUserType())) {
                    filteredList.add(item);
                }
            }
        }
        // The remaining items are limited by CommonUtil.limitListSize to
        // BarPlaceView.CellPositions.size() and copied into a new ArrayList, so the cache always
        // owns a list that add and remove can change.
        return new ArrayList<>(CommonUtil.limitListSize(filteredList, BarPlaceView.CellPositions.size()));
    }

    private static boolean isValidPlaceCompanionUserType(UserTypeEnum type) {
        // Putting the constant first in equals makes a null type simply fail the check.
        return UserTypeEnum.NORMAL.equals(type) || UserTypeEnum.COMPANION.equals(type);
    }
}
