/*
 * Keeps one shared copy of the float bar's data (connection count, avatar URL and left icon list),
 * loads it once from the remote connection-count request and caches it. Each of the three field
 * getters answers from the cache when it is loaded. Otherwise it goes through fetchDataFromRemote,
 * which queues callers so that concurrent ones share a single in-flight request. handleCallbacks
 * caches a successful result, drains that queue and answers every queued caller on the main
 * thread. Local updates change the cached object in place and push it to the registered change
 * listeners on the main thread, while the membership level is passed straight through from its
 * repository without caching.
 */
package ai.enjoy.business.home.floatbar;

import ai.enjoy.business.home.floatbar.FloatBarContract.DataCallback;
import ai.enjoy.business.home.floatbar.FloatBarContract.FloatBarData;
import ai.enjoy.business.home.floatbar.FloatBarContract.IconData;
import ai.enjoy.business.home.floatbar.FloatBarContract.OnDataChangedListener;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.membership.MembershipLevelRepository;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.relation.RelationApiService;
import ai.enjoy.net.response.BaseResponse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * desc：悬浮导航条 Model层
 * 单例模式，数据缓存
 */
public class FloatBarModel implements FloatBarContract.Model {

    // 单例实例
    private static FloatBarModel sInstance;
    /**
     * Guards singleton creation and also the cache writes in clearCache, setData and
     * updateDataAndNotify.
     */
    private static final Object LOCK = new Object();

    // 缓存数据
    private FloatBarContract.FloatBarData cachedData;
    /**
     * Set true only by a successful fetch or by setData; isDataCached also requires cachedData to
     * be non-null.
     */
    private boolean isDataLoaded = false;

    // 请求锁，防止并发请求
    private boolean isLoading = false;

    // 待处理的回调队列
    private List<FloatBarContract.DataCallback<FloatBarContract.FloatBarData>> pendingCallbacks = new ArrayList<>();

    // 数据变化监听器列表
    private final List<OnDataChangedListener> dataChangedListeners = new ArrayList<>();

    // 主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 私有构造方法
     */
    private FloatBarModel() {
    }

    /**
     * 获取单例实例
     */
    public static FloatBarModel getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new FloatBarModel();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void getConnectCount(DataCallback<Integer> callback) {
        // 如果数据已缓存，直接返回
        if (isDataCached()) {
            // On the cached path the callback runs synchronously on the caller's thread, while the
            // fetch path delivers later through the main-thread handler.
            callback.onSuccess(cachedData.connectCount);
            return;
        }

        // 从远程获取数据
        fetchDataFromRemote(new DataCallback<FloatBarData>() {
            @Override
            public void onSuccess(FloatBarData data) {
                callback.onSuccess(data.connectCount);
            }

            @Override
            public void onError(String error) {
                // A failed shared fetch reaches this caller as an error, so it gets no connection
                // count at all.
                callback.onError(error);
            }
        });
    }

    @Override
    public void getUserAvatar(DataCallback<String> callback) {
        // 如果数据已缓存，直接返回
        if (isDataCached()) {
            callback.onSuccess(cachedData.avatarUrl);
            return;
        }

        // 从远程获取数据
        fetchDataFromRemote(new DataCallback<FloatBarData>() {
            @Override
            public void onSuccess(FloatBarData data) {
                callback.onSuccess(data.avatarUrl);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void getLeftIcons(DataCallback<List<FloatBarContract.IconData>> callback) {
        // 如果数据已缓存，直接返回
        if (isDataCached()) {
            callback.onSuccess(cachedData.leftIcons);
            return;
        }

        // 从远程获取数据
        fetchDataFromRemote(new DataCallback<FloatBarData>() {
            @Override
            public void onSuccess(FloatBarData data) {
                callback.onSuccess(data.leftIcons);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void fetchDataFromRemote(DataCallback<FloatBarData> callback) {
        // 添加回调到队列
        synchronized (pendingCallbacks) {
            // The callback is queued before the isLoading check so a caller arriving mid-request
            // is still answered. For example, if three getters run before the response, the first
            // starts the request, the other two only queue, and one response answers all three.
            pendingCallbacks.add(callback);

            // 如果正在请求中，不重复请求
            if (isLoading) {
                return;
            }
            // Setting the flag inside the same lock lets exactly one caller per round go on to
            // issue the request.
            isLoading = true;
        }

        // 从远程获取数据
        RelationApiService relationApiService = RetrofitAPIManager.getInstance().provideClientApi(RelationApiService.class);
        Call<BaseResponse<Integer>> call = relationApiService.userConnectionsCount();
        call.enqueue(new Callback<BaseResponse<Integer>>() {
            @Override
            public void onResponse(Call<BaseResponse<Integer>> call, Response<BaseResponse<Integer>> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    // A successful response with null data counts as zero connections.
                    int connectCount = response.body().getData() != null ? response.body().getData() : 0;

                    // 头像取当前登录用户，左侧图标使用默认列表
                    FloatBarData data = new FloatBarData(
                        connectCount,
                        LoginManager.getInstance().getAvatar(),
                        FloatBarView.DEFAULT_ICON_LIST
                    );

                    handleCallbacks(data, true);
                } else {
                    // 请求失败，返回默认数据
                    FloatBarData data = new FloatBarData(
                        0,
                        LoginManager.getInstance().getAvatar(),
                        FloatBarView.DEFAULT_ICON_LIST
                    );
                    // A missing body or a non-success flag counts as a failure, so nothing is
                    // cached and the next getter fetches again.
                    handleCallbacks(data, false);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Integer>> call, Throwable t) {
                // 请求异常，返回默认数据
                FloatBarData data = new FloatBarData(
                    0,
                    LoginManager.getInstance().getAvatar(),
                    FloatBarView.DEFAULT_ICON_LIST
                );
                // Network or parsing exceptions take the same failure route as an unsuccessful
                // response.
                handleCallbacks(data, false);
            }
        });
    }

    /**
     * 拉取会员等级信息
     */
    @Override
    public void fetchMembershipLevel(DataCallback<MembershipLevelVO> callback) {
        // Not cached here, so every call asks the repository again, and a null level is turned
        // into an error for the caller.
        MembershipLevelRepository.requestCurrentLevel(new MembershipLevelRepository.LevelCallback() {
            @Override
            public void onResult(MembershipLevelVO level) {
                if (level != null) {
                    callback.onSuccess(level);
                } else {
                    callback.onError("membership unavailable");
                }
            }
        });
    }

    /**
     * 处理回调
     */
    private void handleCallbacks(FloatBarData data, boolean isSuccess) {
        // Only success replaces the cache, so a failed refetch leaves any earlier data in place.
        if (isSuccess) {
            // 缓存数据
            this.cachedData = data;
            this.isDataLoaded = true;
        }

        // 在主线程回调
        List<DataCallback<FloatBarData>> callbacks;
        synchronized (pendingCallbacks) {
            // Copying and clearing the queue and resetting isLoading in one locked block means a
            // caller arriving after this point starts a fresh request instead of being dropped or
            // answered twice.
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            isLoading = false;
        }

        // Delivery is posted to the main looper so callbacks can touch views, and it runs after
        // the lock is released.
        mainHandler.post(() -> {
            for (DataCallback<FloatBarData> cb : callbacks) {
                if (isSuccess) {
                    cb.onSuccess(data);
                } else {
                    cb.onError("Failed to fetch data: ");
                }
            }
        });
    }

    @Override
    public boolean isDataCached() {
        return isDataLoaded && cachedData != null;
    }

    @Override
    public void clearCache() {
        // Also resets isLoading, so the next fetch sends a new request even if one is still in
        // flight; that earlier response still caches its data and answers whatever is queued when
        // it returns.
        synchronized (LOCK) {
            this.cachedData = null;
            this.isDataLoaded = false;
            this.isLoading = false;
        }
    }

    /**
     * 获取缓存的数据
     */
    public FloatBarContract.FloatBarData getCachedData() {
        return cachedData;
    }

    /**
     * 设置数据（供外部更新）
     */
    public void setData(FloatBarContract.FloatBarData data) {
        // Marks the data as loaded even when it is null, though isDataCached still reports false
        // for a null value.
        synchronized (LOCK) {
            this.cachedData = data;
            this.isDataLoaded = true;
        }
    }

    /**
     * 添加数据变化监听器
     */
    @Override
    public void addOnDataChangedListener(OnDataChangedListener listener) {
        // Null listeners are ignored, and a listener already registered is not added a second
        // time.
        if (listener == null) return;
        synchronized (dataChangedListeners) {
            if (!dataChangedListeners.contains(listener)) {
                dataChangedListeners.add(listener);
            }
        }
    }

    /**
     * 移除数据变化监听器
     */
    @Override
    public void removeOnDataChangedListener(OnDataChangedListener listener) {
        if (listener == null) return;
        synchronized (dataChangedListeners) {
            dataChangedListeners.remove(listener);
        }
    }

    /**
     * 数据变化时通知所有监听器
     */
    private void notifyDataChanged(FloatBarData data) {
        List<OnDataChangedListener> listeners;
        synchronized (dataChangedListeners) {
            // Dispatching from a snapshot lets listeners add or remove themselves during
            // notification without disturbing the loop.
            listeners = new ArrayList<>(dataChangedListeners);
        }

        mainHandler.post(() -> {
            for (OnDataChangedListener listener : listeners) {
                listener.onDataChanged(data);
            }
        });
    }

    /**
     * 通用数据更新方法
     * @param updater 数据更新函数，用于修改FloatBarData的特定字段
     */
    public void updateDataAndNotify(DataUpdater updater) {
        FloatBarData newData;
        synchronized (LOCK) {
            // When nothing is cached, the update is applied to default data (zero count, the login
            // avatar and the default icon list).
            if (cachedData == null) {
                cachedData = new FloatBarData(
                        0,
                        LoginManager.getInstance().getAvatar(),
                        FloatBarView.DEFAULT_ICON_LIST
                );
                this.isDataLoaded = false;
            }
            // The updater mutates the cached object in place under LOCK, so the cache and every
            // notified listener hold this same instance.
            updater.update(cachedData);
            // An update built from defaults leaves the cache not loaded, so later getters still fetch.
            newData = cachedData;
        }
        // Listeners are notified outside LOCK, on the main thread, every time, even when the cache
        // remains unloaded.
        notifyDataChanged(newData);
    }

    /**
     * 数据更新函数接口
     */
    public interface DataUpdater {
        void update(FloatBarData data);
    }

    // ==================== 链接数相关 ====================

    /**
     * 更新链接数
     */
    public static void updateConnectCount(int connectCount) {
        // Each static helper changes a single field through updateDataAndNotify on the singleton.
        getInstance().updateDataAndNotify(data -> data.connectCount = connectCount);
    }

    // ==================== 用户头像相关 ====================

    /**
     * 更新用户头像URL
     */
    public static void updateAvatarUrl(String avatarUrl) {
        getInstance().updateDataAndNotify(data -> data.avatarUrl = avatarUrl);
    }

    // ==================== 左侧图标相关 ====================

    /**
     * 更新左侧图标列表
     */
    public static void updateLeftIcons(List<IconData> leftIcons) {
        getInstance().updateDataAndNotify(data -> data.leftIcons = leftIcons);
    }
}
