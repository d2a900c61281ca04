/*
 * Keeps the client-side state of one house place. It fetches entry data, companion lists, house
 * detail, pet positions and pet info through the Retrofit location and pet services, and caches
 * the results for later synchronous lookups. Filtered companion lists sit in a map keyed by the
 * room or area id the caller passes, and the house detail with its pets is held as one object.
 * Notifications patch these cached objects in place: companion fields first under
 * companionListLock, then pet fields under petListLock, and the code never holds both locks at
 * once. Lookups search the companion map first and fall back to the pets of the house detail.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.babychat.BabyChatInfoProvider;
import ai.enjoy.business.notification.NotificationExpChange;
import ai.enjoy.business.notification.NotificationGrowthImageFinish;
import ai.enjoy.business.notification.NotificationGrowthStageUp;
import ai.enjoy.business.notification.NotificationLevelUp;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.ugc.place.base.IPlaceModel;
import ai.enjoy.debug.mock.HouseDetailMockBridge;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseDetailVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.PetLocationDTO;
import ai.enjoy.net.api.location.PetLocationReqVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.ThreadUtil;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 小屋业务模型
 */
public class HouseModel implements IPlaceModel {
    /**
     * Cap passed to CommonUtil.limitListSize when a fetched companion list is prepared for
     * caching; lists grown later through addCompanionToCache are not capped again.
     */
    private static final int MAX_ROOM_COMPANION_NUM = 8;
    /**
     * Keyed by whatever id the caller passes. loadCompanions and addCompanionToCache store under
     * the room id, and refreshCompanions stores under the area id. Every lookup reads with the id
     * it is given, so writer and reader must use the same id. Guarded by companionListLock.
     */
    private final Map<Long/*roomId*/, List<UserCompanionVO>> cachedCompanionsMap = new HashMap<>();
    /**
     * Last entry response from loadLocationBaseInfo; it is written from the network callback
     * without a lock and returned as is by both getters.
     */
    private UserEntryLocationRepoVO cachedLocationParam;
    /**
     * Every read and write of cachedCompanionsMap and of the lists it holds happens inside this
     * lock.
     */
    private final Object companionListLock = new Object();
    /**
     * Latest house detail from loadHouseDetail. Its pets list is the fallback store for companion
     * lookups and is changed in place by notifications and the pet cache methods.
     */
    private HouseDetailVO cachedHouseDetail;
    /**
     * Guards the pets list of cachedHouseDetail; no method here takes it while holding
     * companionListLock.
     */
    private final Object petListLock = new Object();



    /**
     * Sends the entry request and, on success, stores the body in cachedLocationParam before
     * handing it to the callback, so the getters already return it when the callback runs. Errors
     * are left to CommonCallback, which receives cb.
     */
    public void loadLocationBaseInfo(UserEntryLocationReqVO req, DataCallback<UserEntryLocationRepoVO> cb) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .entry(req).enqueue(new CommonCallback<BaseResponse<UserEntryLocationRepoVO>, UserEntryLocationRepoVO>(cb) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserEntryLocationRepoVO>> call,
                                                Response<BaseResponse<UserEntryLocationRepoVO>> response,
                                                UserEntryLocationRepoVO body) {
                        cachedLocationParam = body;
                        if (cb != null) {
                            cb.onSuccess(body);
                        }
                    }
                });
    }

    /**
     * 加载房间的伙伴列表
     */
    public void loadCompanions(long areaId, Long roomId, String type, String requestType, DataCallback<List<UserCompanionVO>> cb) {
        // Requests companions for an area and optional room, then filters the reply through
        // prepareCachedCompanionList. The callback receives the same list object that is cached,
        // so later cache edits are visible to whoever kept it.
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .listCompanions(areaId,roomId,type,requestType)
                .enqueue(new CommonCallback<BaseResponse<List<UserCompanionVO>>, List<UserCompanionVO>>(cb) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<UserCompanionVO>>> call, Response<BaseResponse<List<UserCompanionVO>>> response, List<UserCompanionVO> body) {
                        List<UserCompanionVO> companions = prepareCachedCompanionList(body);
                        // With a null roomId the filtered list is still delivered but nothing is
                        // cached, so later lookups for that room find no list.
                        if (roomId != null) {
                            synchronized (companionListLock) {
                                cachedCompanionsMap.put(roomId, companions);
                            }
                        }
                        if (cb != null) {
                            cb.onSuccess(companions);
                        }
                    }
                });
    }

    /**
     * 刷新伙伴列表并更新缓存
     */
    public void refreshCompanions(String userId,  Long roomId, LocationTypeEnum locationTypeEnum, Long areaId , DataCallback<List<UserCompanionVO>> cb){
        // Same flow as loadCompanions, but against listCompanionsInfo. userId, roomId and the
        // location type are the request parameters, while areaId is not sent and serves only as
        // the cache key.
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .listCompanionsInfo(userId,roomId,locationTypeEnum)
                .enqueue(new CommonCallback<BaseResponse<List<UserCompanionVO>>, List<UserCompanionVO>>(cb) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<UserCompanionVO>>> call, Response<BaseResponse<List<UserCompanionVO>>> response, List<UserCompanionVO> body) {
                        List<UserCompanionVO> companions = prepareCachedCompanionList(body);
                        // With a null areaId the list is delivered but not cached.
                        if (areaId != null) {
                            synchronized (companionListLock) {
                                cachedCompanionsMap.put(areaId, companions);
                            }
                        }
                        if (cb != null) {
                            cb.onSuccess(companions);
                        }
                    }
                });
    }

    /**
     * 加载房间详情信息
     */
    public void loadHouseDetail(long houseId, DataCallback<HouseDetailVO> cb) {
        // When the debug mock bridge is enabled and yields a detail, that detail goes through the
        // same caching path and no request is sent. A null mock falls through to the network call.
        if (HouseDetailMockBridge.isEnabled()) {
            HouseDetailVO mockDetail = HouseDetailMockBridge.loadMockDetail(EnjoyApplication.getAppInstance().getApplicationContext());
            if (mockDetail != null) {
                deliverHouseDetail(mockDetail, cb);
                return;
            }
        }
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .houseDetail(houseId)
                .enqueue(new CommonCallback<BaseResponse<HouseDetailVO>, HouseDetailVO>(cb) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<HouseDetailVO>> call,
                                                Response<BaseResponse<HouseDetailVO>> response,
                                                HouseDetailVO body) {
                        deliverHouseDetail(body, cb);
                    }
                });
    }

    /**
     * Common exit for house detail from either source. It replaces cachedHouseDetail and persists
     * the detail in BusinessDataCacheManager under its house id, and only then posts the callback
     * to the main thread, so both caches are current before the caller is notified.
     */
    private void deliverHouseDetail(HouseDetailVO houseDetail, DataCallback<HouseDetailVO> cb) {
        cachedHouseDetail = houseDetail;
        BusinessDataCacheManager.getInstance().saveHouseDetail(houseDetail.getHouseId(), houseDetail);
        ThreadUtil.postToMainThread(() -> {
            if (cb != null) {
                cb.onSuccess(houseDetail);
            }
        });
    }

    /**
     * 通过通知更新房间里各个宠物的数值
     */
    @Override
    public void updateCompanionInfoFromNotification(NotificationContent content,Long roomId){
        // Applies one notification to the cached companion list of roomId, matching getUserId
        // against the notification's companion user id and updating only the first match. It then
        // releases companionListLock and passes the same content on so pets are patched as well.
        // Notification types not tested here leave the companions unchanged.
        synchronized (companionListLock) {
            List<UserCompanionVO> list = null;
            if (roomId != null) {
                list = cachedCompanionsMap.get(roomId);
            }
            // For an experience change the step is replaced when given, but the level is only
            // raised: a cached level 3 with new level 4 becomes 4, a new level 2 keeps 3, and a
            // cached null level stays null. The score triple is written only when min, max and new
            // score are all present, so the three values stay consistent.
            if (content instanceof NotificationExpChange notification) {
                if (list != null) {
                    for (UserCompanionVO vo : list) {
                        if (vo.getUserId() != null && vo.getUserId().equals(notification.getCompanionUserId())){
                            if (notification.getNewStep() != null) {
                                vo.setStep(notification.getNewStep());
                            }
                            if (vo.getLevel() != null && notification.getNewLevel() > vo.getLevel()) {
                                vo.setLevel(notification.getNewLevel());
                            }
                            if (notification.getCurrentLevelMaxScore() != null && notification.getCurrentLevelMinScore() != null && notification.getNewScore() != null) {
                                vo.setCurrentLevelScore(notification.getNewScore());
                                vo.setCurrentLevelMinScore(notification.getCurrentLevelMinScore());
                                vo.setCurrentLevelMaxScore(notification.getCurrentLevelMaxScore());
                            }
                            break;
                        }
                    }
                }
            }else if(content instanceof NotificationStageUp notification){
                if (list != null) {
                   for (UserCompanionVO vo : list) {
                        if (vo.getUserId() != null && vo.getUserId().equals(notification.getCompanionUserId())) {
                            if (notification.getCurrentStepName() != null) {
                                // IntimacyStepEnum.valueOf throws IllegalArgumentException for a
                                // name that is not an enum constant; the existing step is kept then.
                                try {
                                    vo.setStep(IntimacyStepEnum.valueOf(notification.getCurrentStepName()));
                                } catch (IllegalArgumentException ignored) {
                                }
                            }
                            // A null or empty relation tag keeps the current friendship value.
                            if (!TextUtils.isEmpty(notification.getRelationTag())) {
                                vo.setFriendship(notification.getRelationTag());
                            }
                            break;
                        }
                    }
                }
            }else if (content instanceof NotificationLevelUp notification){
                // A level up sets the level even when it is lower than the cached one, unlike the
                // experience path. The score triple is again written only when all three parts are
                // present.
                if (list != null) {
                    for (UserCompanionVO vo : list) {
                        if (vo.getUserId() != null && vo.getUserId().equals(notification.getCompanionUserId())){
                            if (notification.getCurrentLevel() != null) {
                                vo.setLevel(notification.getCurrentLevel());
                            }
                            if (notification.getCurrentLevelMaxScore() != null && notification.getCurrentLevelMinScore() != null && notification.getCurrentLevelScore() != null) {
                                vo.setCurrentLevelScore(notification.getCurrentLevelScore());
                                vo.setCurrentLevelMinScore(notification.getCurrentLevelMinScore());
                                vo.setCurrentLevelMaxScore(notification.getCurrentLevelMaxScore());
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Runs after the synchronized block ends, so petListLock is never taken while
        // companionListLock is held.
        updateBabyInfoFromNotification(content,roomId);
    }

    /**
     * 宝宝成长进度通知
     */
    private void updateBabyInfoFromNotification(NotificationContent notificationContent,Long roomId){
        // Patches pets of the cached house detail, matching getPetId against the notification's
        // companion user id. It returns at once when no detail has been loaded, and it never reads
        // roomId.
        synchronized (petListLock) {
            HouseDetailVO detailVO = cachedHouseDetail;
            if (detailVO == null) return;
            List<PetVO> list = detailVO.getPets();
            // For a pet, an experience change updates only the score triple, and only when all
            // three values are present.
            if (notificationContent instanceof NotificationExpChange) {
                NotificationExpChange notification = (NotificationExpChange) notificationContent;
                if (list != null) {
                    for (PetVO vo : list) {
                        if (vo.getPetId() != null && vo.getPetId().equals(notification.getCompanionUserId())){
                            if (notification.getCurrentLevelMaxScore() != null && notification.getCurrentLevelMinScore() != null && notification.getNewScore() != null) {
                                vo.setCurrentLevelScore(notification.getNewScore());
                                vo.setCurrentLevelMinScore(notification.getCurrentLevelMinScore());
                                vo.setCurrentLevelMaxScore(notification.getCurrentLevelMaxScore());
                            }
                            break;
                        }
                    }
                }
            }else if (notificationContent instanceof NotificationGrowthStageUp notification) {
                if (list != null) {
                    for (PetVO vo : list) {
                        if (vo.getPetId() != null && vo.getPetId().equals(notification.getCompanionUserId())) {
                            if (notification.getNewGrowthStage() != null) {
                                vo.setBabyLifeStage(notification.getNewGrowthStage());
                            }
                            if (notification.getCurrentLevelMaxScore() != null && notification.getCurrentLevelMinScore() != null && notification.getCurrentLevelScore() != null) {
                                vo.setCurrentLevelScore(notification.getCurrentLevelScore());
                                vo.setCurrentLevelMinScore(notification.getCurrentLevelMinScore());
                                vo.setCurrentLevelMaxScore(notification.getCurrentLevelMaxScore());
                            }
                            break;
                        }
                    }
                }
            }else if (notificationContent instanceof NotificationGrowthImageFinish notification) {
                if (list != null) {
                    for (PetVO vo : list) {
                        if (vo.getPetId() != null && vo.getPetId().equals(notification.getCompanionUserId())) {
                            if (!TextUtils.isEmpty(notification.getAvatar())) {
                                vo.setAvatar(notification.getAvatar());
                            }
                            if (!TextUtils.isEmpty(notification.getBody())) {
                                vo.setBody(notification.getBody());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 将伙伴添加到缓存列表中。
     */
    public void addCompanionToCache(UserCompanionVO u,Long roomId){
        // Creates the room's list on first use. There is no duplicate check, so adding the same
        // companion twice leaves two entries.
        synchronized (companionListLock) {
            List<UserCompanionVO> list = cachedCompanionsMap.computeIfAbsent(roomId,k-> new ArrayList<>());
            list.add(u);
        }

    }

    /**
     * 将指定伙伴从缓存中移除。
     * @param companionUserId 伙伴用户id
     * @param areaId area
     */
    @Override
    public void removeCompanionFromCache(Long companionUserId,Long areaId){
        // Removes at most one entry: scanning from the end, the last companion whose getUserId
        // equals companionUserId. Because of computeIfAbsent, an unknown areaId leaves an empty
        // list stored, so getCachedCompanionList for that id then returns an empty list instead of
        // null.
        synchronized (companionListLock) {
            List<UserCompanionVO> list = cachedCompanionsMap.computeIfAbsent(areaId,k-> new ArrayList<>());
            if (!list.isEmpty() && companionUserId != null) {
                // Walking backwards by index lets remove(i) run without shifting entries still to
                // be visited, and the break stops after the first hit.
                for (int i = list.size() - 1; i >= 0; i--){
                    UserCompanionVO companionVOTemp = list.get(i);
                    if (companionVOTemp != null && companionVOTemp.getUserId() != null && companionVOTemp.getUserId().equals(companionUserId)){
                        list.remove(i);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Matches getCompanionUserId in the area's companion list first, then pet ids in the house
     * detail, and a null id is always false. Example: an id missing from the list but equal to a
     * cached pet's petId returns true.
     */
    public boolean isCompanionExist(Long companionUserId,Long areaId){
        if (companionUserId == null) {
            return false;
        }
        synchronized (companionListLock) {
            List<UserCompanionVO> cachedList = null;
            if (areaId != null) {
                cachedList = cachedCompanionsMap.get(areaId);
            }
            if (cachedList != null) {
                for (UserCompanionVO u : cachedList) {
                    if (u != null && u.getCompanionUserId() != null && u.getCompanionUserId().equals(companionUserId)) {
                        return true;
                    }
                }
            }
        }
        // companionListLock is already released here, before findCachedPet takes petListLock.
        return isPetExistInHouseDetail(companionUserId);
    }

    /**
     * Uses the same pet matching as getUserCompanionVO through findCachedPet.
     */
    private boolean isPetExistInHouseDetail(Long companionUserId) {
        return findCachedPet(companionUserId) != null;
    }

    /**
     * 通过伙伴用户id在缓存列表中找到对应的伙伴信息
     * @param companionUserId 伙伴用户id
     * @param areaId area id
     * @return 伙伴信息对象
     */
    @Override
    public UserCompanionVO getUserCompanionVO(Long companionUserId,Long areaId){
        // Uses the same search order as isCompanionExist but returns the entry. A pet found in the
        // house detail is returned as the result of BabyChatInfoProvider.convert, and null comes
        // back when neither source has the id.
        synchronized (companionListLock) {
            List<UserCompanionVO> cachedList = null;
            if (areaId != null) {
                cachedList = cachedCompanionsMap.get(areaId);
            }
            if (cachedList != null) {
                for (UserCompanionVO u : cachedList) {
                    if (u != null && u.getCompanionUserId() != null && u.getCompanionUserId().equals(companionUserId)) {
                        return u;
                    }
                }
            }
        }
        PetVO petVO = findCachedPet(companionUserId);
        return petVO == null ? null : BabyChatInfoProvider.convert(petVO);
    }

    /**
     * Linear scan under petListLock. A null id, no detail or no pets list all give null, and null
     * entries in the list are skipped.
     */
    private PetVO findCachedPet(Long petId) {
        if (petId == null) {
            return null;
        }
        synchronized (petListLock) {
            // Reads the field once into a local, so the checks and the loop work on one detail
            // object.
            HouseDetailVO detailVO = cachedHouseDetail;
            if (detailVO == null || detailVO.getPets() == null) {
                return null;
            }
            for (PetVO vo : detailVO.getPets()) {
                if (vo != null && vo.getPetId() != null && vo.getPetId().equals(petId)) {
                    return vo;
                }
            }
            return null;
        }
    }

    /**
     * Inserts or replaces a pet by id. It returns true when an entry with the same id is replaced
     * in place and false when the pet is appended; a null pet, a null id or no loaded detail also
     * return false and change nothing. Example: with pets [1, 2], pet 2 gives true and size stays
     * 2, while pet 3 gives false and size becomes 3.
     */
    public boolean addPetDataToCache(PetVO petData) {
        if (petData == null || petData.getPetId() == null) {
            return false;
        }
        synchronized (petListLock) {
            HouseDetailVO detailVO = cachedHouseDetail;
            if (detailVO == null) {
                return false;
            }
            List<PetVO> pets = detailVO.getPets();
            // A detail without a pets list gets a new one attached, so the append below is kept in
            // the cached detail.
            if (pets == null) {
                pets = new ArrayList<>();
                cachedHouseDetail.setPets(pets);
            }
            for (int i = 0; i < pets.size(); i++) {
                PetVO vo = pets.get(i);
                if (vo == null || !petData.getPetId().equals(vo.getPetId())) {
                    continue;
                }
                pets.set(i, petData);
                return true;
            }
            pets.add(petData);
        }
        return false;
    }

    /**
     * Removes and returns the last pet in list order with the given id. It returns null when the
     * id is null, nothing is cached, or no pet matches.
     */
    public PetVO removePetDataFromCache(Long petId) {
        if (petId == null) {
            return null;
        }
        synchronized (petListLock) {
            HouseDetailVO detailVO = cachedHouseDetail;
            if (detailVO == null || detailVO.getPets() == null) {
                return null;
            }
            List<PetVO> pets = cachedHouseDetail.getPets();
            for (int i = pets.size() - 1; i >= 0; i--) {
                PetVO vo = pets.get(i);
                if (vo != null && petId.equals(vo.getPetId())) {
                    return pets.remove(i);
                }
            }
            return null;
        }
    }

    /**
     * Null until loadLocationBaseInfo succeeds; holds the same value as
     * getUserEntryLocationRepoVO.
     */
    public UserEntryLocationRepoVO getCachedLocationParam() {
        return cachedLocationParam;
    }

    /**
     * 返回指定area伙伴列表缓存的副本
     */
    public List<UserCompanionVO> getCachedCompanionList(Long areaId) {
        // The new list holds the same element objects, so adding to or removing from it leaves the
        // cache alone, while edits to an element reach the cached one. Returns null when nothing
        // is cached under that id.
        synchronized (companionListLock) {
            List<UserCompanionVO> list = cachedCompanionsMap.get(areaId);
            return list == null ? null : new ArrayList<>(list);
        }
    }

    /**
     * A null input becomes an empty list, and null entries and users typed other than NORMAL or
     * COMPANION are dropped. The rest goes through limitListSize with MAX_ROOM_COMPANION_NUM and
     * is copied into a new ArrayList the cache owns and can grow. Example: [NORMAL a, null,
     * other-typed b, COMPANION c] gives [a, c].
     */
    private List<UserCompanionVO> prepareCachedCompanionList(List<UserCompanionVO> companionList) {
        List<UserCompanionVO> placeCompanionList = new ArrayList<>();
        if (companionList != null) {
            for (UserCompanionVO companionVO : companionList) {
                if (companionVO != null && isValidPlaceCompanionUserType(companionVO.getUserType())) {
                    placeCompanionList.add(companionVO);
                }
            }
        }
        return new ArrayList<>(CommonUtil.limitListSize(placeCompanionList, MAX_ROOM_COMPANION_NUM));
    }

    /**
     * 向服务端请求宠物的实时位置。
     */
    public void petLocationRequest(Long petId, DataCallback<PetLocationDTO> cb) {
        // Without a pet id no request is sent. The callback gets error code -30001, and nothing
        // happens at all when cb is also null.
        if (petId == null) {
            if (cb != null) {
                cb.onError(-30001, "petId is null");
            }
            return;
        }
        PetLocationReqVO reqVO = new PetLocationReqVO();
        reqVO.setPetId(petId);
        // The returned position is passed straight to the callback and never cached.
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .petLocation(reqVO)
                .enqueue(new CommonCallback<BaseResponse<PetLocationDTO>, PetLocationDTO>(cb) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PetLocationDTO>> call,
                                                Response<BaseResponse<PetLocationDTO>> response,
                                                PetLocationDTO body) {
                        if (cb != null) {
                            cb.onSuccess(body);
                        }
                    }
                });
    }

    /**
     * 一次性查询多个宠物的信息
     */
    public void listPetsInfo(List<Long> petIdList, DataCallback<List<PetVO>> cb) {
        // When idListToString gives an empty string, the method returns without calling cb, so the
        // caller hears nothing back in that case.
        String idsStr = CommonUtil.idListToString(petIdList);
        if (TextUtils.isEmpty(idsStr)) {
            return;
        }
        // The result goes to cb as is and is not merged into the cached pets; addPetDataToCache
        // does that merging.
        RetrofitAPIManager.getInstance()
                .provideClientApi(PetApiService.class)
                .listPetsInfo(idsStr)
                .enqueue(new CommonCallback<BaseResponse<List<PetVO>>, List<PetVO>>(cb) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<PetVO>>> call,
                                                Response<BaseResponse<List<PetVO>>> response,
                                                List<PetVO> body) {
                        if (cb != null) {
                            cb.onSuccess(body);
                        }
                    }
                });
    }

    /**
     * Calling equals on the constant makes a null userType return false instead of throwing.
     */
    private static boolean isValidPlaceCompanionUserType(UserTypeEnum userType) {
        return UserTypeEnum.NORMAL.equals(userType) || UserTypeEnum.COMPANION.equals(userType);
    }
    /**
     * Returns the live cached detail, not a copy, so callers see later in-place changes from
     * notifications and the pet cache methods.
     */
    public HouseDetailVO getCachedHouseDetail() {
        return cachedHouseDetail;
    }

    /**
     * Returns the same cached entry response as getCachedLocationParam, as required by
     * IPlaceModel.
     */
    @Override
    public UserEntryLocationRepoVO getUserEntryLocationRepoVO() {
        return cachedLocationParam;
    }
}
