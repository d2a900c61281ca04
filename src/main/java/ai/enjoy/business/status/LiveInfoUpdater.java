/*
 * Sends the user's online status for the current place to the server as a heartbeat. A main-thread
 * Handler repeats the request every 10 seconds, and each app foreground or background switch sends
 * one at once. The place comes from a weakly held PlaceInfoProvider that callers set, or from a
 * built-in one that reads cached bar data. The group, chatting, inviting and background values are
 * plain fields copied into each request. On success the result goes to TempExitManager and is
 * posted to the chat-reality, venue and house companion event resolvers. The singleton starts
 * polling and registers its lifecycle listener the first time it is accessed.
 */
package ai.enjoy.business.status;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.event.ChatRealityLiveEventResolver;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.VenuesCompanionsRefreshEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.UpdateOnlineInfoReqVO;
import ai.enjoy.net.api.user.UpdateOnlineInfoVO;
import ai.enjoy.net.response.BaseResponse;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class LiveInfoUpdater {

    /**
     * Gap between heartbeats. The first heartbeat runs as soon as polling starts, not after this
     * delay.
     */
    private static final long POLLING_INTERVAL_MS = 10000;

    /**
     * Held weakly so a screen that registered itself as the provider can still be collected. Once
     * it is, heartbeats stop without any error until another provider is set.
     */
    private WeakReference<PlaceInfoProvider> placeInfoProviderWR;
    private Long groupId;
    private Boolean isChatting;
    private Boolean isInviting;
    private final Handler pollingHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by this object's lock. The runnable checks it again before rescheduling, so
     * stopPolling also ends an iteration that is already running.
     */
    private boolean isPolling = false;

    // 标记是否已注册监听器
    private boolean appLifecycleListenerRegistered = false;

    private final Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            // The request goes out outside the lock; only the decision to reschedule is
            // synchronized with start and stop.
            updateOnlineInfoRequest(null);

            synchronized (LiveInfoUpdater.this) {
                if (!isPolling) {
                    return;
                }
                pollingHandler.postDelayed(this, POLLING_INTERVAL_MS);
            }
        }
    };

    /**
     * Each switch updates backgroundMode before sending, so the server sees the new state at once
     * instead of up to 10 seconds later at the next poll.
     */
    private final ActivityLifecycleManager.AppLifecycleListener appLifecycleListener = new ActivityLifecycleManager.AppLifecycleListener() {
        @Override
        public void onAppForeground() {
            backgroundMode = false;
            updateOnlineInfoRequest(null);
        }

        @Override
        public void onAppBackground() {
            backgroundMode = true;
            updateOnlineInfoRequest(null);
        }
    };

    /**
     * Fallback provider for the bar. It reads ids from BusinessDataCacheManager each time it is
     * asked, always reports no companions and the normal scene, and reports CoffeeShop instead of
     * Bar when the cached user info marks daytime.
     */
    private final PlaceInfoProvider cachedBarPlaceInfoProvider = new PlaceInfoProvider() {
        @Override
        public Long getLocationId() {
            return BusinessDataCacheManager.getInstance().getBarLocationId();
        }

        @Override
        public Long getUserLocationId() {
            return BusinessDataCacheManager.getInstance().getBarUserLocationId();
        }

        @Override
        public LocationTypeEnum getLocationType() {
            UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
            if (userInfo != null && userInfo.getDayTime()) {
                return LocationTypeEnum.CoffeeShop;
            }
            return LocationTypeEnum.Bar;
        }

        @Override
        public List<Long> getCompanionUserIds() {
            return Collections.emptyList();
        }

        @Override
        public java.util.List<UserCompanionVO> getCompanionList() {
            return Collections.emptyList();
        }

        @Override
        public InteractivitySceneEnum getScene() {
            return InteractivitySceneEnum.normal;
        }
    };

    /**
     * Set in the constructor from the current foreground state, then kept current by the lifecycle
     * listener or by setBackgroundMode.
     */
    private Boolean backgroundMode;

    public static LiveInfoUpdater getInstance() {
        return SingletonLoader.INSTANCE;
    }

    /**
     * backgroundMode is set before startPolling so the first posted heartbeat carries the right
     * flag.
     */
    private LiveInfoUpdater() {
        // 根据当前前后台状态初始化backgroundMode
        backgroundMode = !ActivityLifecycleManager.getInstance().isApplicationInForeground();

        // 注册AppLifecycleListener
        registerAppLifecycleListenerIfNeeded();

        // 启动轮询
        startPolling();
    }

    /**
     * A null argument is ignored and the previous provider stays in place; clearPlaceInfo is the
     * way to drop it.
     */
    public void setPlaceInfo(PlaceInfoProvider placeInfoProvider) {
        if (null != placeInfoProvider) {
            placeInfoProviderWR = new WeakReference<>(placeInfoProvider);
        }
    }

    public void clearPlaceInfo() {
        placeInfoProviderWR = null;
    }

    public void setCachedBarPlaceInfo() {
        // The fallback is a field of this singleton, so this weak reference never clears by
        // itself.
        placeInfoProviderWR = new WeakReference<>(cachedBarPlaceInfoProvider);
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setChatting(Boolean isChatting) {
        this.isChatting = isChatting;
    }

    /**
     * While TempExitManager still holds temporary-exit sessions, the user stays marked as chatting
     * with the group id it resolves for the heartbeat; otherwise both values are cleared. A
     * heartbeat is then attempted at once, subject to the provider checks.
     */
    public void resetChatting() {
        if (TempExitManager.getInstance().hasTempExitSessions()) {
            this.isChatting = true;
            this.groupId = TempExitManager.getInstance().resolveHeartbeatGroupId();
        } else {
            this.isChatting = false;
            this.groupId = null;
        }
        updateOnlineInfoRequest(null);
    }

    public void setInviting(Boolean isInviting) {
        this.isInviting = isInviting;
    }

    public Boolean getInviting() { return isInviting;}

    public void setBackgroundMode(Boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public synchronized void startPolling() {
        // A second call while polling returns early, so the loop is never doubled. removeCallbacks
        // before post also drops any run still pending.
        if (isPolling) {
            return;
        }
        isPolling = true;
        pollingHandler.removeCallbacks(pollingRunnable);
        pollingHandler.post(pollingRunnable);
    }

    public synchronized void stopPolling() {
        isPolling = false;
        pollingHandler.removeCallbacks(pollingRunnable);
    }

    private synchronized void registerAppLifecycleListenerIfNeeded() {
        if (appLifecycleListenerRegistered) {
            return;
        }
        ActivityLifecycleManager.getInstance().registerAppLifecycleListener(appLifecycleListener);
        appLifecycleListenerRegistered = true;
    }

    public void updateOnlineInfoRequest(DataCallback<UpdateOnlineInfoVO> callback) {
        // Copied to a local so that a concurrent clearPlaceInfo cannot null the field between the
        // check and get().
        WeakReference<PlaceInfoProvider> providerRef = placeInfoProviderWR;
        if (null == providerRef) {
            return;
        }

        PlaceInfoProvider placeInfoProvider = providerRef.get();

        if (null == placeInfoProvider) {
            return;
        }

        // Example: a locationId of 0 or a null userLocationId ends here with no request sent, and
        // the callback is never called.
        if (null == placeInfoProvider.getLocationId() || placeInfoProvider.getLocationId() <= 0 || null == placeInfoProvider.getUserLocationId() || placeInfoProvider.getUserLocationId() <= 0) {
            return;
        }

        UpdateOnlineInfoReqVO reqVO = new UpdateOnlineInfoReqVO();
        reqVO.setLocationId(placeInfoProvider.getLocationId());
        reqVO.setUserLocationId(placeInfoProvider.getUserLocationId());
        reqVO.setLocationType(placeInfoProvider.getLocationType());
        // Only house providers carry a room id; for every other provider the room id stays unset.
        if (placeInfoProvider instanceof HouseInfoProvider) {
            reqVO.setRoomId(((HouseInfoProvider) placeInfoProvider).getRoomId());
        }
        reqVO.setGroupId(groupId);
        reqVO.setBackgroundMode(backgroundMode);
        reqVO.setChatting(isChatting);
        reqVO.setInviting(isInviting);

        updateOnlineInfoRequest(reqVO, new DataCallback<UpdateOnlineInfoVO>() {
            @Override
            public void onSuccess(UpdateOnlineInfoVO result) {
                TempExitManager.getInstance().handleUpdateOnlineResult(result);
                // Reads the groupId field as it is when the response arrives, not the value that
                // was put in the request.
                ChatRealityLiveEventResolver.postUpdateInfo(result, groupId);

                if (null != result.getGlobalStatus()) {
                    // A missing IRL user set is replaced by an empty one so both resolvers always
                    // receive a non-null set.
                    Set<Long> irlUserIds = (null == result.getIrlUserIdsInLocation()) ? new HashSet<>() : result.getIrlUserIdsInLocation();
                    VenuesCompanionsRefreshEventResolver.postRefreshToIRL(result.getGlobalStatus().getLocationId(), result.getGlobalStatus().getUserLocationId(), irlUserIds);
                    HouseCompanionsRefreshEventResolver.postRefreshToIRL(result.getGlobalStatus().getLocationId(), result.getGlobalStatus().getUserLocationId(), result.getGlobalStatus().getUserLocationAreaId(), irlUserIds);
                }
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != callback) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Enqueues the call asynchronously; a successful payload is handed to the callback from
     * onResponseDo.
     */
    private void updateOnlineInfoRequest(UpdateOnlineInfoReqVO reqVO, DataCallback<UpdateOnlineInfoVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class).updateOnlineInfo(reqVO).enqueue(new CommonCallback<BaseResponse<UpdateOnlineInfoVO>, UpdateOnlineInfoVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UpdateOnlineInfoVO>> call, Response<BaseResponse<UpdateOnlineInfoVO>> response, UpdateOnlineInfoVO payload) {
                if (null != callback) {
                    callback.onSuccess(payload);
                }
            }
        });
    }

    /**
     * Compares the server's IRL user ids with the ids of the place's NORMAL-type companions and
     * returns true when the two sets are equal. Otherwise it clears diffUserIds, fills it with
     * every IRL id plus the ids of all non-NORMAL companions, and returns false. Example: IRL {1,
     * 2} with a NORMAL companion 1 and a non-normal companion 5 returns false, with diff holding
     * 1, 2 and 5.
     */
    public static boolean compareIrlUsersWithPlaceCompanions(java.util.Set<Long> irlUserIds, java.util.List<UserCompanionVO> placeCompanionList, java.util.List<Long> diffUserIds) {
        diffUserIds.clear();

        java.util.List<UserCompanionVO> sourceList = placeCompanionList == null ? Collections.emptyList() : placeCompanionList;

        List<UserCompanionVO> copyList;
        try {
            // Iterates over a snapshot copy. If copying throws, the method returns false with
            // diffUserIds left empty.
            copyList = new ArrayList<>(sourceList);
        } catch (Exception e) {
            return false;
        }

        java.util.Set<Long> normalUserIds = new java.util.HashSet<>();
        java.util.Set<Long> otherUserIds = new java.util.HashSet<>();

        for (UserCompanionVO companion : copyList) {
            // Null entries and entries without a companion user id take no part in the comparison.
            if (companion == null) {
                continue;
            }
            Long companionUserIdObj = companion.getCompanionUserId();
            if (companionUserIdObj == null) {
                continue;
            }
            long companionUserId = companionUserIdObj;

            if (companion.getUserType() == UserTypeEnum.NORMAL) {
                normalUserIds.add(companionUserId);
            } else {
                otherUserIds.add(companionUserId);
            }
        }

        if (normalUserIds.equals(irlUserIds)) {
            return true;
        }

        diffUserIds.addAll(irlUserIds);
        diffUserIds.addAll(otherUserIds);
        return false;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and polling and
     * listener registration start with it.
     */
    private static class SingletonLoader {
        private static final LiveInfoUpdater INSTANCE = new LiveInfoUpdater();
    }

}
