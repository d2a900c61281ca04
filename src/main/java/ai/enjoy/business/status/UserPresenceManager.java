/*
 * Tells the server when the logged-in user enters and leaves the app. After login, the first enter
 * is sent once a Google Play country code lookup has finished, whatever its outcome. From then on,
 * going to the background sends a leave and sets a flag, and returning to the foreground sends an
 * enter only if that flag is set. The two flags, guarded by this object's lock, tie these paths
 * together, and every step is skipped while LoginManager reports no login. Background and
 * foreground changes are handled only after init has been called.
 */
package ai.enjoy.business.status;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.purchase.google.GooglePayment;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.VoidCallback;
import ai.enjoy.net.api.user.UserPresenceApiService;
import ai.enjoy.utils.DeviceTerritoryUtil;

/**
 * 用户冷/热启动的进场与离场管理
 * 登录成功后调用 {@link #onColdStartLoginSuccess()}；
 * 之后前台只处理“曾退到后台”后的回到前台热启动。
 */
public class UserPresenceManager {

    /**
     * Keeps init from registering the lifecycle listener more than once.
     */
    private boolean initialized = false;

    /**
     * Set by the cold-start enter; until then a background switch sends no leave.
     */
    private boolean hasEntered = false;

    /**
     * True only between a leave sent on backgrounding and the next enter.
     */
    private boolean enteredBackgroundAfterEnter = false;

    private ActivityLifecycleManager.AppLifecycleListener appLifecycleListener;

    public static UserPresenceManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }

        appLifecycleListener = new ActivityLifecycleManager.AppLifecycleListener() {
            @Override
            public void onAppForeground() {
                handleAppForeground();
            }

            @Override
            public void onAppBackground() {
                handleAppBackground();
            }
        };
        ActivityLifecycleManager.getInstance().registerAppLifecycleListener(appLifecycleListener);

        initialized = true;
    }

    /**
     * 冷启动登录成功后的第一次进场。
     * 仅在已登录时尝试进场，进场前先确保已获取 Google Play 国家码
     */
    public synchronized void onColdStartLoginSuccess() {
        if (!canRequestPresence()) {
            return;
        }
        ensureGooglePlayCountryCodeThenColdStartEnter();
    }

    /**
     * A non-null cached code means the lookup is already done, so the enter goes out at once.
     * Otherwise the lookup runs, and both success and error continue to the enter, so a failed
     * lookup never blocks it.
     */
    private void ensureGooglePlayCountryCodeThenColdStartEnter() {
        String cached = GooglePayment.getInstance().getCountryCode();
        if (cached != null) {
            completeColdStartEnter();
            return;
        }
        GooglePayment.getInstance().getCountryCode(new DataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                completeColdStartEnter();
            }

            @Override
            public void onError(int code, String msg) {
                completeColdStartEnter();
            }
        });
    }

    /**
     * Login is checked again because the country code callback can arrive after the user has
     * logged out. Resetting the background flag keeps a later foreground switch from sending a
     * second enter.
     */
    private synchronized void completeColdStartEnter() {
        if (!canRequestPresence()) {
            return;
        }

        userEnterRequest(null);

        hasEntered = true;
        enteredBackgroundAfterEnter = false;
    }

    /**
     * 处理应用回到前台热启动逻辑，只有当前命中“退到后台”分支时才发起一次进场。
     */
    private void handleAppForeground() {
        // The flags are checked and changed under the lock, but the network call below is made
        // only after the lock is released.
        synchronized (this) {
            // 若当前未处于登录状态，则直接跳过进场动作
            if (!canRequestPresence()) {
                return;
            }

            // 当前不是“已进场后退到后台”状态，无需补本次进场
            if (!enteredBackgroundAfterEnter) {
                return;
            }

            // 开始处理“离场后回到前台”的进场逻辑，先清掉标记，避免重复触发
            enteredBackgroundAfterEnter = false;
            // 当前已重新回到前台，标记用户已处于进场状态
            hasEntered = true;
        }

        // 之前已经离场，回到前台需要重新请求一次进场
        userEnterRequest(null);
    }

    /**
     * 处理应用退到后台的离场逻辑，并记录“后续回到前台时需要再次进场”
     */
    private void handleAppBackground() {
        synchronized (this) {
            // 若当前未处于登录状态，则直接跳过离场动作
            if (!canRequestPresence()) {
                return;
            }

            // 当前尚未进场，无需补本次离场
            if (!hasEntered) {
                return;
            }

            // 进场后才开始记录离场，后续回到前台需要重新请求一次进场
            enteredBackgroundAfterEnter = true;
        }

        // 已经进场过，退到后台时需要通知服务端一次离场
        userLeaveRequest(null);
    }

    /**
     * UserPresence 进场/离场接口仅在用户已成功登录后调用；未登录时跳过该逻辑
     */
    private boolean canRequestPresence() {
        return LoginManager.getInstance().isLoggedIn();
    }

    /**
     * Sends the device territory from DeviceTerritoryUtil with the enter call. It is public and
     * does not touch the flags, so a direct call does not change when later enters or leaves are
     * sent.
     */
    public void userEnterRequest(DataCallback<Void> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(UserPresenceApiService.class).userEnter(
                DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance())
        ).enqueue(new VoidCallback(callback));
    }

    public void userLeaveRequest(DataCallback<Void> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(UserPresenceApiService.class).userLeave().enqueue(new VoidCallback(callback));
    }

    /**
     * Holder class: the single instance is created on the first getInstance call.
     */
    private static class SingletonLoader {
        private static final UserPresenceManager INSTANCE = new UserPresenceManager();
    }

}
