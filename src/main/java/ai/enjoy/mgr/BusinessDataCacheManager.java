/*
 * Holds one process-wide cache that pairs in-memory fields with SharedPreferences entries written
 * through SPUtil, covering chat settings, house details, stage hints, a chat audio counter, bar
 * location ids, user info and the FCM token. Boolean settings and stage info load lazily: a null
 * field means "not read yet", and the first read fills it from preferences. The network refresh
 * methods enqueue Retrofit calls wrapped in CommonCallback, store the returned data in fields
 * inside onResponseDo, and only then hand it to the caller's DataCallback. Stage hints are
 * resolved from memory first, then preferences, then the server. The FCM token flows through save,
 * a synced flag, and a server update that sets that flag only on success.
 */
package ai.enjoy.mgr;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.profile.widget.steppopup.AllStageInfoResponse;
import ai.enjoy.business.profile.widget.steppopup.StageInfoModel;
import ai.enjoy.business.profile.widget.steppopup.StageInfoModelMapper;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UgcOrderInfoVO;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.interactivity.IntimacyStepVO;
import ai.enjoy.net.api.location.DecorateItemVO;
import ai.enjoy.net.api.location.HouseDetailVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.UserLocationDTO;
import ai.enjoy.net.api.login.LoginApiService;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.relation.RelationApiService;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.net.api.user.UserInfoOfUgcVO;
import ai.enjoy.net.api.user.UserUpdateReqVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.SPUtil;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 统一管理应用中的业务数据缓存（SharedPreferences + 内存缓存）。
 * <p>
 * 目前聚合了如下功能：
 * <ul>
 *     <li>Chat 音频播放计数的本地统计；</li>
 *     <li>HouseDetail、阶段信息等数据的缓存；</li>
 *     <li>聊天设置（沉浸模式、音乐、快捷建议）的偏好缓存；</li>
 *     <li>聊天广告项的倒计时缓存；</li>
 *     <li>FCM Device Token 的缓存与同步。</li>
 * </ul>
 */
public class BusinessDataCacheManager {

    /**
     * Lazy holder: the JVM initializes SingletonLoader only when getInstance first touches it, so
     * the single instance is built on first use, and class-initialization rules make sure it is
     * built once.
     */
    private static class SingletonLoader {
        private static final BusinessDataCacheManager INSTANCE = new BusinessDataCacheManager();
    }

    public static BusinessDataCacheManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    private static final String TAG = "BusinessDataCacheManager";
    /**
     * Chat 音频播放总次数。
     */
    private static final String SP_KEY_CHAT_AUDIO_PLAY_COUNT_KEY = "chat_audio_play_count";
    /**
     * HouseDetail 缓存前缀（每个 houseId 一个缓存）。
     */
    private static final String SP_KEY_HOUSE_DETAIL_PREFIX = "house_detail_";
    /**
     * Chat 广告项内存级倒计时时长（秒）。
     */
    private static final int CHAT_ITEM_COUNTDOWN_DURATION_SECONDS = 5 * 60;
    /**
     * AllStageInfoResponse 缓存 KEY。
     */
    private static final String SP_KEY_ALL_STAGE_INFO_RESPONSE = "user_all_stage_info_response_data";
    /**
     * FCM Device Token 缓存 KEY。
     */
    private static final String SP_KEY_FCM_TOKEN = "fcm_device_token";
    /**
     * FCM Device Token 是否已同步到服务端 KEY。
     */
    private static final String SP_KEY_FCM_TOKEN_SYNCED = "fcm_device_token_synced";
    /**
     * 聊天沉浸模式偏好 KEY。
     */
    private static final String SP_KEY_IS_CHAT_IMMERSIVE_MODE = "isChatImmersiveMode";
    /**
     * Preference keys for the music and quick-suggestion flags. When no value is stored yet, music
     * reads as on and quick suggestion reads as off.
     */
    private static final String SP_KEY_IS_CHAT_MUSIC_ON = "isChatMusicOn";
    private static final String SP_KEY_IS_CHAT_QUICK_SUGGESTION = "isChatQuickSuggestion";


    /**
     * Shared Gson used to turn HouseDetailVO and AllStageInfoResponse into JSON strings for
     * preferences and back.
     */
    private final Gson gson = new Gson();

    /**
     * Stays null until ensureBarLocationInfo receives a non-null location or setBarLocationType is
     * called.
     */
    private LocationTypeEnum barLocationType;
    /**
     * 当前用户位置 ID（-1 表示未设置）。
     */
    private Long barLocationId = -1L;
    /**
     * 当前用户位置信息 ID（-1 表示未设置）。
     */
    private Long barUserLocationId = -1L;
    /**
     * 主 HouseId（-1 表示未设置）。
     */
    private Long mainHouseId = -1L;
    /**
     * 装饰风格列表（缓存在内存中）。
     */
    private List<DecorateItemVO> decorateStyleList;
    /**
     * 缓存的用户信息对象。
     */
    private UserInfoVO cachedUserInfo;
    /**
     * 缓存的 UGC 订单信息。
     */
    private UgcOrderInfoVO cachedUgcOrderInfo;
    /**
     * 内存级别的 HouseDetail 缓存，提升读取性能。
     */
    private final ConcurrentHashMap<Long, HouseDetailVO> houseDetailCache = new ConcurrentHashMap<>();
    /**
     * Chat 广告项对应的倒计时缓存（itemId → 倒计时起点毫秒）。
     */
    private ConcurrentHashMap<Long, Long> chatAdvItemCountdown = new ConcurrentHashMap<>();
    /**
     * 直播分组列表。
     */
    private List<LiveGroupVO> liveGroupList = new ArrayList<>();
    /**
     * 沉浸模式缓存。
     */
    private Boolean isChatImmersiveMode;
    /**
     * Like isChatImmersiveMode, null means the preference has not been read yet, and the getter
     * fills it on first use.
     */
    private Boolean isChatMusicOn;
    private Boolean isChatQuickSuggestion;
    /**
     * 全部阶段提示缓存。
     */
    private AllStageInfoResponse allStageInfoResponse;

    /**
     * The private constructor keeps getInstance as the only way to reach the cache.
     */
    private BusinessDataCacheManager() {
    }

    /**
     * Chat 音频播放次数累计。
     */
    public int getChatAudioPlayCount() {
        // Returns 0 when nothing has been counted yet.
        return SPUtil.getInt(EnjoyApplication.getAppInstance(), SP_KEY_CHAT_AUDIO_PLAY_COUNT_KEY, 0);
    }

    /**
     * Read-then-write. For example, a stored 4 becomes 5, and on a fresh install the first call
     * stores 1.
     */
    public void increaseChatAudioPlayCount() {
        int count = getChatAudioPlayCount() + 1;
        SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_CHAT_AUDIO_PLAY_COUNT_KEY, count);
    }


    /**
     * 获取用户位置。
     */
    public Long getBarUserLocationId() {
        return barUserLocationId;
    }

    /**
     * 设置 barUserLocationId。
     */
    public void setBarUserLocationId(Long barUserLocationId) {
        this.barUserLocationId = barUserLocationId;
    }


    /**
     * 获取位置信息 id。
     */
    public Long getBarLocationId() {
        return barLocationId;
    }

    /**
     * 设置 barLocationId。
     */
    public void setBarLocationId(Long barLocationId) {
        this.barLocationId = barLocationId;
    }

    public LocationTypeEnum getBarLocationType() {
        return barLocationType;
    }

    public void setBarLocationType(LocationTypeEnum barLocationType) {
        this.barLocationType = barLocationType;
    }

    /**
     * 获取 mainHouseId。
     */
    public Long getMainHouseId() {
        return mainHouseId;
    }

    /**
     * 设置 mainHouseId。
     */
    public void setMainHouseId(Long mainHouseId) {
        this.mainHouseId = mainHouseId;
    }

    /**
     * 获取装饰风格列表。
     */
    public List<DecorateItemVO> getDecorateStyleList() {
        return decorateStyleList;
    }

    /**
     * 设置装饰风格列表。
     */
    public void setDecorateStyleList(List<DecorateItemVO> decorateStyleList) {
        this.decorateStyleList = decorateStyleList;
    }

    /**
     * 确保 bar 位置信息可用，缺失时从服务端拉取。
     */
    public void ensureBarLocationInfo(DataCallback<Boolean> callback) {
        // Fast path: with both ids already accepted by CommonUtil.isPositive, the caller gets
        // success without a network call. Both start at -1, so the first call always goes to the
        // server.
        if (CommonUtil.isPositive(getBarLocationId()) && CommonUtil.isPositive(getBarUserLocationId())) {
            if (callback != null) {
                callback.onSuccess(true);
            }
            return;
        }
        DataCallback<UserLocationDTO> locationCallback = new DataCallback<UserLocationDTO>() {
            @Override
            public void onSuccess(UserLocationDTO location) {
                // A null location leaves the earlier ids in place. The check below then decides
                // the outcome from whatever values were already held.
                if (location != null) {
                    setBarLocationId(location.getLocationId());
                    setBarUserLocationId(location.getUserLocationId());
                    setBarLocationType(location.getLocationType());
                }
                // Ids from the response are stored even when they fail the check. A failed check
                // leaves them rejected, so the next ensureBarLocationInfo call fetches again
                // instead of taking the fast path.
                Long locationId = getBarLocationId();
                Long userLocationId = getBarUserLocationId();
                if (CommonUtil.isPositive(locationId) && CommonUtil.isPositive(userLocationId)) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    XLog.tag(TAG).e("ensureBarLocationInfo: locationId or userLocationId is invalid, locationId=%s | userLocationId=%s",
                            String.valueOf(locationId), String.valueOf(userLocationId));
                    if (callback != null) {
                        // -10001 is the code this method uses when the server answered but the ids
                        // are unusable, which keeps it apart from transport or server error codes
                        // passed through onError.
                        callback.onError(-10001, "locationId or userLocationId is invalid");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                XLog.tag(TAG).e("ensureBarLocationInfo: %s", errorMessage);
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        };
        // locationCallback goes both into CommonCallback's constructor and into onResponseDo.
        // Parsed data therefore passes through the same store-and-validate path as above before
        // the caller hears anything.
        RetrofitAPIManager.getInstance()
                .provideClientApi(LocationApiService.class)
                .getOpenLocation()
                .enqueue(new CommonCallback<BaseResponse<UserLocationDTO>, UserLocationDTO>(locationCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserLocationDTO>> call, Response<BaseResponse<UserLocationDTO>> response, UserLocationDTO data) {
                        locationCallback.onSuccess(data);
                    }
                });
    }

    /**
     * 从缓存中获取指定房间类型对应的 {@link DecorateItemVO} 条目。
     * <p>
     * 若当前缓存列表为空或未命中，则返回 {@code null}。
     *
     * @param locationType 房间类型
     */
    public DecorateItemVO getDecorateStyle(LocationTypeEnum locationType) {
        // Returns null for a null or empty list or a null type, so callers must handle a miss.
        if (decorateStyleList == null || decorateStyleList.isEmpty() || locationType == null) {
            return null;
        }
        // Linear scan. When several entries share a location type, the first one in list order
        // wins.
        for (DecorateItemVO item : decorateStyleList) {
            if (locationType.equals(item.getLocationType())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 设置缓存的 {@link UserInfoVO}。
     */
    public void setCachedUserInfo(UserInfoVO cachedUserInfo) {
        this.cachedUserInfo = cachedUserInfo;
    }

    /**
     * 获取缓存的 {@link UserInfoVO}。
     */
    public UserInfoVO getCachedUserInfo() {
        return cachedUserInfo;
    }

    /**
     * 获取缓存的 {@link UgcOrderInfoVO}。
     */
    public UgcOrderInfoVO getCachedUgcOrderInfo() {
        return cachedUgcOrderInfo;
    }

    /**
     * 获取沉浸式模式。
     */
    public Boolean getChatImmersiveMode(ChatInfoProvider chatInfoProvider) {
        // A BABY target always gets false. The stored preference is neither read nor loaded in
        // that case.
        boolean baby = false;
        if (chatInfoProvider != null) {
            baby = UserTypeEnum.BABY.equals(chatInfoProvider.targetUserType());
        }
        if (baby) {
            // baby 不能沉浸式模式
            return false;
        } else {
            // On the first read the fallback default comes from the cached system info's immersive
            // flag, and it is used only when no preference is stored. Once loaded, the value is
            // kept, so later changes to system info do not alter it.
            if (isChatImmersiveMode == null) {
                boolean defaultValue = false;
                if (ResourceConfig.getInstance().getCachedSystemInfo() != null) {
                    defaultValue = Boolean.TRUE.equals(ResourceConfig.getInstance().getCachedSystemInfo().isImmersiveMode());
                }
                isChatImmersiveMode = SPUtil.getBoolean(EnjoyApplication.getAppInstance(), SP_KEY_IS_CHAT_IMMERSIVE_MODE, defaultValue);
            }
            return isChatImmersiveMode;
        }
    }

    /**
     * 设置沉浸式模式。
     *
     * @param immersiveMode 沉浸式模式
     */
    public void setChatImmersiveMode(boolean immersiveMode) {
        // Writes to preferences only when the value differs from the cached one, or when nothing
        // has been cached yet. Repeated calls with the same value then cost no disk write.
        if (isChatImmersiveMode == null || isChatImmersiveMode != immersiveMode) {
            SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_IS_CHAT_IMMERSIVE_MODE, immersiveMode);
        }
        isChatImmersiveMode = immersiveMode;
    }

    /**
     * 当前是否开启音乐
     */
    public boolean isChatMusicOn() {
        // Defaults to true when the preference has never been written.
        if (isChatMusicOn == null) {
            isChatMusicOn = SPUtil.getBoolean(EnjoyApplication.getAppInstance(), SP_KEY_IS_CHAT_MUSIC_ON, true);
        }
        return isChatMusicOn;
    }

    /**
     * 设置是否开启音乐
     */
    public void setChatMusicOn(boolean chatMusicOn) {
        // Same write-on-change rule as setChatImmersiveMode.
        if (isChatMusicOn == null || isChatMusicOn != chatMusicOn) {
            SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_IS_CHAT_MUSIC_ON, chatMusicOn);
        }
        this.isChatMusicOn = chatMusicOn;
    }

    public boolean isChatQuickSuggestion() {
        // Defaults to false when the preference has never been written.
        if (isChatQuickSuggestion == null) {
            isChatQuickSuggestion = SPUtil.getBoolean(EnjoyApplication.getAppInstance(), SP_KEY_IS_CHAT_QUICK_SUGGESTION, false);
        }
        return isChatQuickSuggestion;
    }

    public void setChatQuickSuggestion(boolean chatQuickSuggestion) {
        // Same write-on-change rule as the other chat settings.
        if (isChatQuickSuggestion == null || isChatQuickSuggestion != chatQuickSuggestion) {
            SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_IS_CHAT_QUICK_SUGGESTION, chatQuickSuggestion);
        }
        this.isChatQuickSuggestion = chatQuickSuggestion;
    }


    /**
     * On success the server result replaces cachedUserInfo, even when it is null, and only then is
     * it handed to dataCallback, which may be null.
     */
    public void refreshUserInfo(DataCallback<UserInfoVO> dataCallback) {

        RetrofitAPIManager.getInstance()
                .provideClientApi(LoginApiService.class)
                .getUserInfo()
                .enqueue(new CommonCallback<BaseResponse<UserInfoVO>, UserInfoVO>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserInfoVO>> call, Response<BaseResponse<UserInfoVO>> response, UserInfoVO chatUserInfo) {
                        // 缓存 userInfo
                        cachedUserInfo = chatUserInfo;
                        if (dataCallback != null) {
                            dataCallback.onSuccess(chatUserInfo);
                        }
                    }
                });
    }


    /**
     * Fetches user info together with UGC order info. User info is replaced only when the response
     * carries a non-null value. The order info is always overwritten, so a null order in the
     * response clears cachedUgcOrderInfo.
     */
    public void refreshUgcUserInfo(DataCallback<UserInfoOfUgcVO> dataCallback) {

        RetrofitAPIManager.getInstance()
                .provideClientApi(UGCApiService.class)
                .getUgcUserInfo()
                .enqueue(new CommonCallback<BaseResponse<UserInfoOfUgcVO>, UserInfoOfUgcVO>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserInfoOfUgcVO>> call, Response<BaseResponse<UserInfoOfUgcVO>> response, UserInfoOfUgcVO ugcUserInfo) {
                        // 缓存 userInfo、userOrder
                        if (ugcUserInfo.getUserInfo() != null) {
                            cachedUserInfo = ugcUserInfo.getUserInfo();
                        }
                        // UgcOrderInfoVO
                        cachedUgcOrderInfo = ugcUserInfo.getUgcOrderInfo();
                        if (dataCallback != null) {
                            dataCallback.onSuccess(ugcUserInfo);
                        }
                    }
                });
    }


    /**
     * 保存 HouseDetail 到 SharedPreferences，并更新内存缓存。
     *
     * @param houseId     房间 ID
     * @param houseDetail 房间对象
     */
    public void saveHouseDetail(Long houseId, HouseDetailVO houseDetail) {
        // The memory cache is updated first, so reads see the new value even if JSON writing
        // fails; that failure is swallowed and leaves the disk copy stale. ConcurrentHashMap
        // rejects null keys and values, so houseId and houseDetail must both be non-null.
        houseDetailCache.put(houseId, houseDetail);
        try {
            String json = gson.toJson(houseDetail);
            SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_HOUSE_DETAIL_PREFIX + houseId, json);
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取 HouseDetail，优先从内存缓存，回退到 SharedPreferences。
     *
     * @param houseId 房间 ID
     * @return 房间对象，如果没有则返回 {@code null}
     */
    public HouseDetailVO getHouseDetail(Long houseId) {
        // houseId must be non-null, since ConcurrentHashMap.get throws on a null key.
        HouseDetailVO cachedDetail = houseDetailCache.get(houseId);
        if (cachedDetail != null) {
            return cachedDetail;
        }
        try {
            // Each house has its own entry. For example, houseId 42 is stored under
            // "house_detail_42".
            String json = SPUtil.getString(EnjoyApplication.getAppInstance(), SP_KEY_HOUSE_DETAIL_PREFIX + houseId, null);
            if (!TextUtils.isEmpty(json)) {
                HouseDetailVO houseDetail = gson.fromJson(json, HouseDetailVO.class);
                if (houseDetail != null) {
                    // A disk hit is copied into memory, so later reads of the same id skip
                    // parsing.
                    houseDetailCache.put(houseId, houseDetail);
                }
                return houseDetail;
            }
        } catch (JsonSyntaxException ignored) {
        }
        return null;
    }

    /**
     * 移除 HouseDetail 的内存与本地缓存。
     *
     * @param houseId 房间 ID
     */
    public void removeHouseDetail(Long houseId) {
        // Clears both layers. Removing only the memory entry would let getHouseDetail reload the
        // old copy from disk.
        houseDetailCache.remove(houseId);
        SPUtil.remove(EnjoyApplication.getAppInstance(), SP_KEY_HOUSE_DETAIL_PREFIX + houseId);
    }

    /**
     * 保存 Chat 广告项倒计时起点。
     *
     * @param itemId        虚拟商品 ID
     * @param timeStampInMs 倒计时起点（毫秒）
     */
    public void saveChatItemCountdown(Long itemId, long timeStampInMs) {
        // A null itemId is ignored. Saving an existing id again restarts its countdown from the
        // new timestamp.
        if (itemId == null) {
            return;
        }
        chatAdvItemCountdown.put(itemId, timeStampInMs);
    }

    /**
     * 获取剩余倒计时（秒）。
     *
     * @param itemId 虚拟商品 ID
     * @return 剩余秒数，若超时或不存在则返回 {@code 0}
     */
    public int getChatItemCountdownSeconds(Long itemId) {
        // A null itemId, or an id with no saved start, reads as 0 seconds left.
        if (itemId == null) {
            return 0;
        }
        Long timestamp = chatAdvItemCountdown.get(itemId);
        if (timestamp == null) {
            chatAdvItemCountdown.remove(itemId);
            return 0;
        }
        // The window is 300 s, or 300000 ms. For example, a start saved 90500 ms ago gives left =
        // 209500 ms, which returns 209 seconds.
        long spend = System.currentTimeMillis() - timestamp;
        long left = CHAT_ITEM_COUNTDOWN_DURATION_SECONDS * 1000L - spend;
        // An expired entry is dropped here on read, so the map does not keep finished countdowns
        // and later calls take the no-entry path.
        if (left <= 0) {
            chatAdvItemCountdown.remove(itemId);
            left = 0L;
        }
        return (int) left / 1000;
    }

    /**
     * 获取直播分组列表缓存。
     */
    public List<LiveGroupVO> getLiveGroupList() {
        // Returns the held list itself, not a copy. It starts as an empty list but can become null
        // through setLiveGroupList.
        return liveGroupList;
    }

    /**
     * Null ids, a null list and null entries all lead to null. With duplicate group ids, the first
     * match wins.
     */
    public LiveGroupVO getLiveGroupById(Long groupId) {
        if (groupId == null || liveGroupList == null) {
            return null;
        }
        for (LiveGroupVO group : liveGroupList) {
            if (group != null && groupId.equals(group.getGroupId())) {
                return group;
            }
        }
        return null;
    }

    /**
     * 设置直播分组列表缓存。
     */
    public void setLiveGroupList(List<LiveGroupVO> liveGroupList) {
        this.liveGroupList = liveGroupList;
    }

    /**
     * 刷新全量阶段提示缓存。
     */
    public void refreshAllStageInfo(DataCallback<Boolean> dataCallback) {
        // The server map is converted by StageInfoModelMapper. A non-null result is saved to
        // memory and preferences and reported as success, even if some lines are empty. A null
        // result leaves the existing cache untouched and reports error -1.
        RetrofitAPIManager.getInstance()
                .provideClientApi(RelationApiService.class)
                .listStepAllIntimacySetting()
                .enqueue(new CommonCallback<BaseResponse<Map<String, List<IntimacyStepVO>>>, Map<String, List<IntimacyStepVO>>>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Map<String, List<IntimacyStepVO>>>> call, Response<BaseResponse<Map<String, List<IntimacyStepVO>>>> response, Map<String, List<IntimacyStepVO>> data) {
                        AllStageInfoResponse allStageInfoResponse = StageInfoModelMapper.fromApiMap(data);
                        if (allStageInfoResponse != null) {
                            saveAllStageInfoResponse(allStageInfoResponse);
                            if (dataCallback != null) {
                                dataCallback.onSuccess(true);
                            }
                        } else if (dataCallback != null) {
                            dataCallback.onError(-1, "empty stage info");
                        }
                    }
                });
    }

    /**
     * 确保阶段提示缓存可用。
     */
    public void ensureAllStageInfo(DataCallback<Boolean> dataCallback) {
        // Fetches only when hasCachedAllStageInfo says no usable data exists in memory or
        // preferences.
        if (hasCachedAllStageInfo()) {
            if (dataCallback != null) {
                dataCallback.onSuccess(true);
            }
            return;
        }
        refreshAllStageInfo(dataCallback);
    }

    /**
     * 是否已有阶段提示缓存。
     */
    public boolean hasCachedAllStageInfo() {
        // When memory already holds data, preferences are not re-read, even if that data fails the
        // line check. When memory is empty, a load from preferences is tried first.
        if (allStageInfoResponse != null) {
            return hasAnyStageLine(allStageInfoResponse);
        }
        loadAllStageInfoFromCache();
        return allStageInfoResponse != null && hasAnyStageLine(allStageInfoResponse);
    }

    /**
     * 获取指定关系线阶段列表。
     * 从阶段开始取前 8 个阶段（不足按实际返回）。
     */
    public List<StageInfoModel> getAllStageInfoModelArray(RelationLineEnum relationLineEnum) {
        // A null line falls back to RelationLineEnum.getDefault().
        RelationLineEnum targetLine = relationLineEnum != null ? relationLineEnum : RelationLineEnum.getDefault();
        AllStageInfoResponse data = getAllStageInfoResponse();
        if (data == null) {
            return null;
        }
        List<StageInfoModel> list;
        // Any line other than the three named cases, including romance, reads the romance list.
        switch (targetLine) {
            case FRIENDSHIP:
                list = data.getFriendship();
                break;
            case RIVALRY:
                list = data.getRivalry();
                break;
            case TOXIC_ROMANCE:
                list = data.getToxicRomance();
                break;
            default:
                list = data.getRomance();
                break;
        }
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Copies at most the first 8 entries. For example, 11 stages give 8 and 5 give 5. The copy
        // keeps caller edits from reaching the cached list.
        int limit = 8;
        return new ArrayList<>(list.subList(0, Math.min(list.size(), limit)));
    }

    /**
     * 获取成长阶段列表。
     * 取前 7 个成长阶段（不足按实际返回）。
     */
    public List<StageInfoModel> getGrowthStageInfoModelArray() {
        AllStageInfoResponse data = getAllStageInfoResponse();
        if (data == null) {
            return null;
        }
        List<StageInfoModel> list = data.getGrowthStage();
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Same copy rule with a cap of 7. For example, 10 growth stages give 7.
        int limit = 7;
        return new ArrayList<>(list.subList(0, Math.min(list.size(), limit)));
    }

    /**
     * 清理阶段缓存（内存与本地）。
     */
    public void clearAllStageInfoCache() {
        // Both layers must be cleared. Otherwise the next read would reload the old preference
        // copy into memory.
        allStageInfoResponse = null;
        SPUtil.remove(EnjoyApplication.getAppInstance(), SP_KEY_ALL_STAGE_INFO_RESPONSE);
    }

    private AllStageInfoResponse getAllStageInfoResponse() {
        if (allStageInfoResponse != null) {
            return allStageInfoResponse;
        }
        loadAllStageInfoFromCache();
        return allStageInfoResponse;
    }

    /**
     * A missing or empty preference leaves the field as it was. Malformed JSON resets it to null.
     */
    private void loadAllStageInfoFromCache() {
        try {
            String json = SPUtil.getString(EnjoyApplication.getAppInstance(), SP_KEY_ALL_STAGE_INFO_RESPONSE, null);
            if (!TextUtils.isEmpty(json)) {
                allStageInfoResponse = gson.fromJson(json, AllStageInfoResponse.class);
            }
        } catch (JsonSyntaxException e) {
            allStageInfoResponse = null;
        }
    }

    /**
     * Memory is set before serializing, so in-memory reads succeed even if the disk write fails
     * and the failure is swallowed.
     */
    private void saveAllStageInfoResponse(AllStageInfoResponse response) {
        allStageInfoResponse = response;
        try {
            String json = gson.toJson(response);
            SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_ALL_STAGE_INFO_RESPONSE, json);
        } catch (Exception ignored) {
        }
    }

    /**
     * Usable data needs at least one non-empty relationship line and also a non-empty growth stage
     * list. Romance data alone, without growth stages, counts as not cached.
     */
    private static boolean hasAnyStageLine(AllStageInfoResponse response) {
        boolean hasRelationshipLine = isNotEmpty(response.getRomance())
                || isNotEmpty(response.getFriendship())
                || isNotEmpty(response.getRivalry())
                || isNotEmpty(response.getToxicRomance());
        return hasRelationshipLine && isNotEmpty(response.getGrowthStage());
    }

    private static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    // --- Device Token

    public void saveFcmToken(String fcmToken) {
        // fcmToken must be non-null because equals is called on it. The old token is read before
        // the write, so the comparison sees the previous value. Saving the same token leaves the
        // synced flag as it is, and a different one resets it to false so the next sync sends it.
        String oldToken = getFcmToken();
        SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_FCM_TOKEN, fcmToken);
        if (!fcmToken.equals(oldToken)) {
            SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_FCM_TOKEN_SYNCED, false);
        }
    }

    public String getFcmToken() {
        // SPUtil answers null for a null default, so the default is empty (no token).
        return SPUtil.getString(EnjoyApplication.getAppInstance(), SP_KEY_FCM_TOKEN, "");
    }

    /**
     * Reads false until markFcmTokenSynced has run for the current token.
     */
    public boolean isFcmTokenSynced() {
        return SPUtil.getBoolean(EnjoyApplication.getAppInstance(), SP_KEY_FCM_TOKEN_SYNCED, false);
    }

    public void markFcmTokenSynced() {
        SPUtil.put(EnjoyApplication.getAppInstance(), SP_KEY_FCM_TOKEN_SYNCED, true);
    }

    /**
     * Sends the token at most once per distinct token. The flag is set only on success, so after a
     * failed update the next call tries again.
     */
    public void syncFcmTokenToServer() {
        String token = getFcmToken();
        // Token 为空或已同步，无需更新
        if (TextUtils.isEmpty(token) || isFcmTokenSynced()) {
            return;
        }
        // update userInfo deviceToken
        updateUserToken(token, new DataCallback<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO data) {
                markFcmTokenSynced();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * The request carries only the device token field.
     */
    private void updateUserToken(String token, DataCallback<UserInfoVO> callback) {

        UserUpdateReqVO request = new UserUpdateReqVO();
        request.setDeviceToken(token);

        RetrofitAPIManager.getInstance()
                .provideClientApi(UserApiService.class)
                .updateUserInfo(request)
                .enqueue(new CommonCallback<BaseResponse<UserInfoVO>, UserInfoVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserInfoVO>> call, Response<BaseResponse<UserInfoVO>> response, UserInfoVO data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });

    }
}
