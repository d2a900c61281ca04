/*
 * Keeps the app's session: it logs in anonymously, through Google or by email against the login
 * API, stores the returned token and token name in private preferences, and after each successful
 * login sets up push, attribution, analytics, FCM token sync and an A/B refresh. A single
 * process-wide instance holds the token in memory and refills it lazily from preferences, while
 * profile data lives in BusinessDataCacheManager's cached user info; being logged in simply means
 * having a non-empty token. Google sign-in first tries a one-tap flow, falls back to the classic
 * flow on two error codes, and races both against a one-minute main-thread timeout so only one
 * credential outcome reaches the caller. Logout and account deletion call the server and then wipe
 * preferences, caches and the Google session.
 */
package ai.enjoy.business.login;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.LoginDialogActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.adjust.AdjustManager;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.business.home.floatbar.FloatBarModel;
import ai.enjoy.debug.DebugDeviceIdHistoryBridge;
import ai.enjoy.mgr.ABTestManager;
import ai.enjoy.mgr.AblyManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.deviceid.DeviceIdManager;
import ai.enjoy.mgr.firebase.FirebaseAnalyticsManager;
import ai.enjoy.mgr.firebase.FirebaseUserAttrSyncManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.login.DeleteAuthReqVO;
import ai.enjoy.net.api.login.LoginApiService;
import ai.enjoy.net.api.login.LoginRequest;
import ai.enjoy.net.api.login.UserAuthTypeEnum;
import ai.enjoy.net.api.login.UserInfoOfLoginVO;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.UserDeleteVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.UIUtil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import io.ably.lib.types.AblyException;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录管理器
 * 负责统一管理应用的登录逻辑和状态
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed manager to other threads.
     */
    private static volatile LoginManager instance;
    /**
     * Always the application context (see the constructor), so the long-lived singleton never
     * keeps an Activity alive.
     */
    private final Context context;
    /**
     * The private "login_prefs" store; saveLoginInfo writes the token, token name and logged-in
     * flag, and clearLoginInfo wipes every key in it.
     */
    private final SharedPreferences preferences;
    
    // SharedPreferences键名
    private static final String PREF_NAME = "login_prefs";
    private static final String KEY_USER_INFO = "user_info_json";
    /**
     * Read only by getUserId as a fallback when the cached profile has no id; a stored value of 0
     * or less counts as absent.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_NAME = "token_name";
    /**
     * Set to true on each successful login; only loadUserInfoFromLocal reads it, while isLoggedIn
     * checks the token itself.
     */
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    /**
     * Reported through onLoginFailed when neither the passed Activity nor the tracked foreground
     * Activity is active.
     */
    private static final int ERROR_GOOGLE_ACTIVITY_INVALID = -1;
    /**
     * Reported when the credential flow yields no success, failure or cancel within
     * GOOGLE_CREDENTIAL_TIMEOUT_MS.
     */
    private static final int ERROR_GOOGLE_TIMEOUT = -2004;
    /**
     * 60 * 1000 = 60,000 ms, counted from the moment startGoogleSignIn schedules the timeout, not
     * from each individual flow.
     */
    private static final long GOOGLE_CREDENTIAL_TIMEOUT_MS = 60 * 1000L;
    
    // 当前缓存的Token
    private String currentToken;
    
    // 当前缓存的Token名称
    private String currentTokenName;
    
    // 登录结果回调列表
    private final CopyOnWriteArrayList<LoginCallback> loginResultListeners = new CopyOnWriteArrayList<>();

    // Google 登录相关
    public static final int RC_GOOGLE_SIGN_IN = 9001;
    /**
     * Server client id passed to both the one-tap and the classic Google flows.
     */
    public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Created lazily by ensureGoogleLoginInitialized and reset to null after a successful Google
     * sign-out, so a later sign-in builds a fresh helper.
     */
    private GoogleCredentialLoginHelper googleLoginHelper;
    /**
     * Id token from the most recent Google credential; startBindGoogleSignInWithOverwrite uses it
     * to retry without prompting again, and clearLoginInfo resets it.
     */
    private String lastGoogleIdToken;
    /**
     * Bound to the main looper, so the timeout runnable always runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one pending timeout; a new sign-in replaces it and the first credential result
     * removes it.
     */
    private Runnable googleCredentialTimeoutRunnable;
    
    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        /**
         * In handleLoginResponse this is called after the token has been persisted and the
         * post-login side effects have started.
         */
        void onLoginSuccess(UserInfoOfLoginVO loginInfo);
        /**
         * Codes are either server codes passed through from BaseResponse or local ones, such as
         * -1001 when no HTTP response arrived and -1005 when the body is missing.
         */
        void onLoginFailed(int errorCode, String errorMessage);
    }
    
    /**
     * 登出回调接口
     */
    public interface LogoutCallback {
        /**
         * The logout methods call this both after a server answer and after a transport failure,
         * because local state is cleared either way.
         */
        void onLogoutSuccess();
    }

    /**
     * 删除账户回调接口
     */
    public interface DeleteAccountCallback {
        /**
         * Called only after a successful server response, once local state has been cleared and
         * the login page launched.
         */
        void onSuccess();
        /**
         * -100 is used both for a missing body and for a transport failure; only in the transport
         * case is local state also cleared.
         */
        void onFailed(int errorCode, String errorMessage);
    }

    public interface UserInfoCallback {
        void onSuccess(UserInfoOfLoginVO userInfo);
        void onFailed(int errorCode, String errorMessage);
    }
    
    /**
     * 私有构造函数
     * @param context 应用上下文
     */
    private LoginManager(Context context) {
        // Converting to the application context keeps the singleton from holding whichever
        // Activity happened to create it.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        
        // 加载本地存储的用户信息
        loadUserInfoFromLocal();
    }
    
    /**
     * 获取LoginManager实例
     * @param context 应用上下文
     * @return LoginManager单例
     */
    public static LoginManager getInstance(Context context) {
        // The outer check avoids locking once the instance exists; the inner check inside the lock
        // stops two threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used; context arguments of all later
                    // calls are ignored.
                    instance = new LoginManager(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 获取LoginManager实例（使用默认上下文）
     * @return LoginManager单例
     */
    public static LoginManager getInstance() {
        // Resolves to the same singleton as the Context overload, using the application object as
        // context.
        return getInstance(EnjoyApplication.getAppInstance());
    }
    
    /**
     * 创建登录API服务
     * @return LoginApiService实例
     */
    private LoginApiService createRetrofitService() {
        // A service is obtained from RetrofitAPIManager on each call; this class keeps no
        // reference to it.
        return RetrofitAPIManager.getInstance().provideClientApi(LoginApiService.class);
    }
    
    /**
     * 获取登录API服务
     * @return LoginApiService实例
     */
    private LoginApiService getApiService() {
        return createRetrofitService();
    }
    
    /**
     * 初始化登录管理器
     * 检查用户登录状态，如果未登录则执行匿名登录
     * @param callback 登录回调
     */
    public void init(LoginCallback callback) {
        XLog.tag(TAG).d("init: default forceUpdateUserInfo");
        // Defaults to trusting the cached profile over a network refresh.
        init(false, callback);
    }

    /**
     * Three paths: a token with a cached profile and no forced update answers at once; a token
     * without a profile, or a forced update, refreshes the profile from the server; no token at
     * all triggers an anonymous login.
     */
    public void init(boolean forceUpdateUserInfo, LoginCallback callback) {
        XLog.tag(TAG).d("init: forceUpdateUserInfo=%s", String.valueOf(forceUpdateUserInfo));
        // 检查本地是否已有登录信息
        if (isLoggedIn()) {
            // 已登录，从本地加载登录信息
            if (getUserInfo() != null && !forceUpdateUserInfo) {
                // Built from the stored token pair and the cached profile; a null result is
                // reported as -10001 rather than as a login.
                UserInfoOfLoginVO loginInfo = UserInfoOfLoginVO.build(getTokenName(), getToken(), getUserInfo());
                if (loginInfo != null) {
                    // Runs the post-login side effects even though no network login happened, so
                    // push, Adjust and analytics are set up on a cold start with a saved session;
                    // listeners are not notified on this path.
                    handleLoginSuccess();
                    if (callback != null) {
                        callback.onLoginSuccess(loginInfo);
                    }
                } else {
                    handleLoginFailed();
                    if (callback != null) {
                        callback.onLoginFailed(-10001, "当前用户信息类型错误");
                    }
                }
            } else {
                // 用户信息不存在或需要强制更新，重新获取用户信息
                BusinessDataCacheManager.getInstance().refreshUserInfo(new DataCallback<UserInfoVO>() {
                    @Override
                    public void onSuccess(UserInfoVO userInfo) {
                        // The refreshed profile is used for the result, but the token name and
                        // value still come from this manager's stored values.
                        handleLoginSuccess();
                        if (callback != null) {
                            UserInfoOfLoginVO loginInfo = UserInfoOfLoginVO.build(getTokenName(), getToken(), userInfo);
                            if (loginInfo != null) {
                                callback.onLoginSuccess(loginInfo);
                            } else {
                                callback.onLoginFailed(-10001, "build UserInfoOfLoginVO failed");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A failed refresh leaves the saved token in place; only the caller learns
                        // of the error.
                        handleLoginFailed();
                        if (callback != null) {
                            callback.onLoginFailed(errorCode, errorMessage);
                        }
                    }
                });
            }
        } else {
            // 未登录，执行匿名登录
            loginWithDeviceId(callback);
        }
    }
    

    /**
     * 执行deviceId登录
     * @param callback 登录回调
     * @return Call<BaseResponse<UserInfoOfLoginVO>> 请求对象
     */
    public Call<BaseResponse<UserInfoOfLoginVO>> loginWithDeviceId(LoginCallback callback) {
        LoginRequest loginRequest = new LoginRequest();
        // Only the auth type is set on the request here.
        loginRequest.setAuthType(UserAuthTypeEnum.ANONYMITY);
        
        // The request runs asynchronously; the returned Call lets the caller cancel it.
        Call<BaseResponse<UserInfoOfLoginVO>> call = getApiService().login(loginRequest);
        call.enqueue(new Callback<BaseResponse<UserInfoOfLoginVO>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserInfoOfLoginVO>> call, Response<BaseResponse<UserInfoOfLoginVO>> response) {
                // Retrofit gives a null body for a non-2xx HTTP response, which
                // handleLoginResponse reports as -1005 with "登录失败".
                handleLoginResponse(response.body(), callback);
            }
            
            @Override
            public void onFailure(Call<BaseResponse<UserInfoOfLoginVO>> call, Throwable t) {
                handleLoginFailed();
                if (callback != null) {
                    // -1001 marks a transport failure where no HTTP response arrived, kept apart
                    // from server error codes.
                    callback.onLoginFailed(-1001, "网络请求失败: " + t.getMessage());
                }
            }
        });
        
        return call;
    }
    
    /**
     * 执行Google idToken登录
     * @param idToken Google登录返回的idToken
     * @param callback 登录回调
     * @return Call<BaseResponse<UserInfoOfLoginVO>> 请求对象
     */
    public Call<BaseResponse<UserInfoOfLoginVO>> loginWithGoogle(String idToken, LoginCallback callback) {
        // Plain Google login with overwrite left false.
        return loginWithGoogle(idToken, false, callback);
    }

    /**
     * 执行Google idToken登录（支持强制覆盖）
     * @param idToken Google登录返回的idToken
     * @param overwrite 是否强制覆盖登录
     * @param callback  登录回调
     * @return Call<BaseResponse<UserInfoOfLoginVO>> 请求对象
     */
    public Call<BaseResponse<UserInfoOfLoginVO>> loginWithGoogle(String idToken, boolean overwrite, LoginCallback callback) {
        LoginRequest loginRequest = LoginRequest.forGoogle(idToken);
        // overwrite is sent to the server as given; startBindGoogleSignInWithOverwrite passes true
        // to resend the same id token.
        loginRequest.setOverwrite(overwrite);
        
        Call<BaseResponse<UserInfoOfLoginVO>> call = getApiService().login(loginRequest);
        call.enqueue(new Callback<BaseResponse<UserInfoOfLoginVO>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserInfoOfLoginVO>> call, Response<BaseResponse<UserInfoOfLoginVO>> response) {
                handleLoginResponse(response.body(), callback);
            }
            
            @Override
            public void onFailure(Call<BaseResponse<UserInfoOfLoginVO>> call, Throwable t) {
                XLog.tag(TAG).e("Login failed", t);
                handleLoginFailed();
                if (callback != null) {
                    callback.onLoginFailed(-1001, "网络请求失败: " + t.getMessage());
                }
            }
        });

        return call;
    }

    /**
     * 执行Google idToken绑定登录
     * @param idToken Google登录返回的idToken
     * @param callback 登录回调
     * @return Call<BaseResponse<Void>> 请求对象
     */
    public Call<BaseResponse<Void>> loginBindWithGoogle(String idToken, LoginCallback callback) {
        return loginBindWithGoogle(idToken, false, callback);
    }
    
    /**
     * 执行Google idToken绑定登录（支持强制覆盖）
     * @param idToken Google登录返回的idToken
     * @param overwrite 是否强制覆盖登录
     * @param callback 登录回调
     * @return Call<BaseResponse<Void>> 请求对象
     */
    public Call<BaseResponse<Void>> loginBindWithGoogle(String idToken, boolean overwrite, LoginCallback callback) {
        LoginRequest loginRequest = LoginRequest.forGoogle(idToken);
        loginRequest.setOverwrite(overwrite);

        // bindLogin returns no user data, so on success the result is rebuilt from the session
        // this manager already holds.
        Call<BaseResponse<Void>> call = getApiService().bindLogin(loginRequest);
        call.enqueue(new Callback<BaseResponse<Void>>() {
            @Override
            public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> response) {
                // Code 100010 is checked first and passed to the caller with its server message,
                // separate from the generic failure branch.
                if(response.body() != null && response.body().getCode() == 100010) {
                    handleLoginFailed();
                    if (callback != null) {
                        callback.onLoginFailed(100010, response.body().getMessage());
                    }
                } else if (response.body() == null || !response.body().isSuccess()) {
                    handleLoginFailed();
                    if (callback != null) {
                        callback.onLoginFailed(response.body() != null ? response.body().getCode() : -1005,
                                response.body() != null ? response.body().getMessage() : "登录失败");
                    }
                } else {
                    // The current token pair and cached profile are wrapped in a fresh response
                    // and handed to handleLoginResponse, which applies its usual success check; if
                    // build returns null, its data-null test sends it down the failure branch.
                    BaseResponse<UserInfoOfLoginVO> loginResponse = new BaseResponse<>();
                    loginResponse.setData(UserInfoOfLoginVO.build(getTokenName(), getToken(), getUserInfo()));
                    handleLoginResponse(loginResponse, callback);
                }
            }
            
            @Override
            public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                XLog.tag(TAG).e("bindLogin failed", t);
                handleLoginFailed();
                if (callback != null) {
                    callback.onLoginFailed(-1001, "网络请求失败: " + t.getMessage());
                }
            }
        });
        
        return call;
    }
    
    /**
     * 执行邮箱登录
     * @param email 邮箱
     * @param password 密码
     * @param callback 登录回调
     * @return Call<BaseResponse<UserInfoOfLoginVO>> 请求对象
     */
    public Call<BaseResponse<UserInfoOfLoginVO>> loginWithEmail(String email, String password, LoginCallback callback) {
        // Email and password go into the request as given; nothing is validated here.
        LoginRequest loginRequest = LoginRequest.forEmail(email, password);
        
        Call<BaseResponse<UserInfoOfLoginVO>> call = getApiService().login(loginRequest);
        call.enqueue(new Callback<BaseResponse<UserInfoOfLoginVO>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserInfoOfLoginVO>> call, Response<BaseResponse<UserInfoOfLoginVO>> response) {
                handleLoginResponse(response.body(), callback);
            }
            
            @Override
            public void onFailure(Call<BaseResponse<UserInfoOfLoginVO>> call, Throwable t) {
                XLog.tag(TAG).e("Login failed", t);
                handleLoginFailed();
                if (callback != null) {
                    callback.onLoginFailed(-1001, "网络请求失败: " + t.getMessage());
                }
            }
        });
        
        return call;
    }
    
    /**
     * 处理登录响应
     * @param response 响应对象
     * @param callback 回调
     */
    private void handleLoginResponse(BaseResponse<UserInfoOfLoginVO> response, LoginCallback callback) {
        // A body, a success flag and non-null data must all be present; any other combination
        // takes the failure branch.
        if (response != null && response.isSuccess() && response.getData() != null) {
            // Order matters: saveLoginInfo runs first so that handleLoginSuccess, which reads
            // getUserId and getUserInfo, sees the new session, and listeners hear the result
            // before the per-call callback.
            UserInfoOfLoginVO data = response.getData();
            
            // 保存登录信息
            saveLoginInfo(data);
            
            // 初始化Ably，判断是否进行推送
            handleLoginSuccess();

            XLog.tag(TAG).i("Login success, userId: " + data.getUserId());
            
            // 通知所有监听器
            notifyLoginSuccess(data);
            
            if (callback != null) {
                callback.onLoginSuccess(data);
            }
        } else {
            handleLoginFailed();

            // A null response yields -1005 and "登录失败"; otherwise the server's message and code are
            // used, even when only the data was missing.
            String errorMsg = response != null ? response.getMessage() : "登录失败";
            int errorCode = response != null ? response.getCode() : -1005;
            XLog.tag(TAG).e("Login failed: " + errorMsg);
            
            // 通知所有监听器
            notifyLoginFailed(errorCode, errorMsg);
            
            if (callback != null) {
                callback.onLoginFailed(errorCode, errorMsg);
            }
        }
    }
    
    /**
     * 处理登录失败（如果有）
     */
    private void handleLoginFailed() {
        // 登录失败不影响Token状态
    }

    /**
     * 初始化Ably
     */
    private void handleLoginSuccess() {
        // Any of the three Ably calls may throw; the first exception skips the remaining Ably
        // steps but not the Adjust, Firebase, A/B and device-id steps below.
        try {
            // getUserId returns a Long that may be null, and String.valueOf then gives the text
            // "null" as the client id.
            AblyManager.getInstance(context).updateClientId(String.valueOf(getUserId()));
            AblyManager.getInstance(context).activatePush();
            AblyManager.getInstance(context).subscribePushNotification(getUserId());
        } catch (AblyException e) {
            XLog.tag(TAG).e("handleLoginSuccess: ", e);
        }

        // 初始化Adjust
        AdjustManager.getInstance().initAdjustSDK(context);
        // 通知Adjust用户登录
        AdjustManager.getInstance().onUserLogin();

        // 登录成功后立即同步FCM Token
        syncFcmTokenAfterLogin();
        // Binds the analytics user id read from the profile just cached by saveLoginInfo or the
        // refresh.
        FirebaseAnalyticsManager.bindUserId(getUserId());
        FirebaseUserAttrSyncManager.getInstance().syncCachedFirebaseAppId();

        // 重新拉取 ABTest
        refreshAbTestAfterLogin();
        // 记录设备 ID 历史
        recordDebugDeviceIdHistory();

        // 上报一次设备信息事件
        FirebaseAnalyticsManager.deviceInfoOnceEvent();
    }

    /**
     * The device id arrives asynchronously, so the user id and name are read when it arrives, not
     * when login finished.
     */
    private void recordDebugDeviceIdHistory() {
        DeviceIdManager.getDeviceIdAsync(context, new DeviceIdManager.DeviceIdCallback() {
            @Override
            public void onSuccess(String deviceId) {
                DebugDeviceIdHistoryBridge.recordOnLogin(deviceId, getUserId(), getUsername());
            }

            @Override
            public void onError(Exception e) {
                // 调试工具失败不影响登录流程
            }
        });
    }

    private void refreshAbTestAfterLogin() {
        UserInfoVO userInfo = getUserInfo();
        // Boolean.TRUE.equals treats a null tutorial flag as not completed, so such users skip the
        // refresh.
        if (userInfo == null || !Boolean.TRUE.equals(userInfo.getTutorialCompleted())) {
            return;
        }

        // 已完成教程时，登录后再次拉取所有实验功能开关
        ABTestManager.getInstance().checkAB(GuideConstants.getAllExperimentFeatureIds());
    }

    /**
     * 登录成功后同步FCM Token
     */
    private void syncFcmTokenAfterLogin() {
        // getToken is asynchronous; the listener runs after handleLoginSuccess has already
        // returned.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    String token = task.getResult();
                    XLog.tag(TAG).i("主动获取FCM token成功");
                    BusinessDataCacheManager.getInstance().saveFcmToken(token);
                    // The token is saved before syncing so the server receives the value just
                    // fetched.
                    BusinessDataCacheManager.getInstance().syncFcmTokenToServer();
                } else {
                    XLog.tag(TAG).e("获取FCM token失败", task.getException());
                    // 即使获取失败，也尝试同步已缓存的token
                    BusinessDataCacheManager.getInstance().syncFcmTokenToServer();
                }
            });
    }

    /**
     * 处理登出
     */
    private void handleLogout(){
        // 推送取消激活
        AblyManager.getInstance(context).deactivatePush();

        // 清除本地登录信息
        clearLoginInfo();

        // 退出Google登录会话
        signOutFromGoogle();

        //登出ADJUST
        AdjustManager.getInstance().onUserLogout();
    }

    private void ensureGoogleLoginInitialized() {
        // The helper is reused across sign-ins until signOutFromGoogle drops it.
        if (googleLoginHelper == null) {
            googleLoginHelper = new GoogleCredentialLoginHelper(context);
        }
    }

    /**
     * Prefers the Activity the caller passed, then the tracked foreground Activity; returns null
     * when neither is active, which callers turn into ERROR_GOOGLE_ACTIVITY_INVALID.
     */
    private Activity resolveActiveActivity(Activity preferredActivity) {
        if (UIUtil.isActivityActive(preferredActivity)) {
            return preferredActivity;
        }

        Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (UIUtil.isActivityActive(currentActivity)) {
            XLog.tag(TAG).d("resolveActiveActivity: fallback to current activity=%s",
                    currentActivity.getClass().getSimpleName());
            return currentActivity;
        }

        return null;
    }

    /**
     * Removing the runnable and clearing the field stops a stale timeout from firing after a
     * result; does nothing when no timeout is pending.
     */
    private void clearGoogleCredentialTimeout() {
        if (googleCredentialTimeoutRunnable != null) {
            mainHandler.removeCallbacks(googleCredentialTimeoutRunnable);
            googleCredentialTimeoutRunnable = null;
        }
    }

    private void scheduleGoogleCredentialTimeout(AtomicBoolean credentialFinished, LoginCallback callback) {
        // Any earlier timeout is cancelled first, so only the latest sign-in attempt can time out.
        clearGoogleCredentialTimeout();
        googleCredentialTimeoutRunnable = () -> {
            // compareAndSet makes the timeout and the credential callbacks mutually exclusive:
            // whoever flips the flag first reports, and every later arrival returns silently.
            if (!credentialFinished.compareAndSet(false, true)) {
                return;
            }

            XLog.tag(TAG).e("Google credential request timed out");
            // Cancels the helper's flow; a credential that still arrives afterwards finds the flag
            // already set and is dropped.
            cancelGoogleSignIn();
            handleLoginFailed();
            if (callback != null) {
                callback.onLoginFailed(ERROR_GOOGLE_TIMEOUT, "Google login timeout");
            }
        };
        // Fires 60,000 ms later on the main thread unless a credential result clears it first.
        mainHandler.postDelayed(googleCredentialTimeoutRunnable, GOOGLE_CREDENTIAL_TIMEOUT_MS);
    }

    /**
     * 取消当前正在进行的 Google 登录流程。
     */
    public void cancelGoogleSignIn() {
        // Does nothing before the first sign-in or after a successful Google sign-out, when the
        // helper is null.
        if (googleLoginHelper != null) {
            googleLoginHelper.cancelSignIn();
        }
    }

    /**
     * 启动Google登录
     * 
     * @param activity 当前的Activity
     * @param callback 登录回调
     */
    public void startGoogleSignIn(Activity activity, boolean isBindAuth, LoginCallback callback) {
        Activity activeActivity = resolveActiveActivity(activity);
        // resolveActiveActivity returns only active activities or null, so this test fails only
        // when no Activity could be found.
        if (!UIUtil.isActivityActive(activeActivity)) {
            XLog.tag(TAG).e("startGoogleSignIn: no active activity");
            handleLoginFailed();
            if (callback != null) {
                callback.onLoginFailed(ERROR_GOOGLE_ACTIVITY_INVALID, "Activity is null for Google sign in");
            }
            return;
        }

        ensureGoogleLoginInitialized();
        // One flag per attempt, shared by the timeout and every callback below, including those of
        // the fallback flow.
        final AtomicBoolean credentialFinished = new AtomicBoolean(false);
        // Armed before the helper starts, so a flow that never calls back still ends in
        // ERROR_GOOGLE_TIMEOUT after one minute.
        scheduleGoogleCredentialTimeout(credentialFinished, callback);
        XLog.tag(TAG).d("startGoogleSignIn: activity=%s, isBindAuth=%s",
                activeActivity.getClass().getSimpleName(), isBindAuth);
        
        // 尝试智能登录模式（One Tap + 传统登录）
        googleLoginHelper.smartOneTapSignIn(activeActivity, GOOGLE_WEB_CLIENT_ID, new GoogleCredentialLoginHelper.LoginCallback() {
            @Override
            public void onSuccess(GoogleCredentialLoginHelper.GoogleUserInfo userInfo) {
                // Returns when the timeout or another callback already ended this attempt, so a
                // late success starts no server login.
                if (!credentialFinished.compareAndSet(false, true)) {
                    return;
                }
                clearGoogleCredentialTimeout();
                // The credential stage ends here; the server login that follows reports through
                // loginWithGoogle or loginBindWithGoogle.
                handleGoogleLoginSuccess(userInfo, isBindAuth, callback);
            }
            
            @Override
            public void onFailure(GoogleCredentialLoginHelper.LoginError error) {
                // 错误码 1：One Tap 失败；5：需要重新授权
                if (error.getCode() == 1 || error.getCode() == 5) {
                    // One Tap失败，尝试传统登录
                    XLog.tag(TAG).d("One Tap failed or reauth required, fallback to traditional login");
                    // The flag is not set before falling back, so the same timeout keeps running
                    // across both flows; the minute counts from the first start.
                    Activity fallbackActivity = resolveActiveActivity(activeActivity);
                    if (!UIUtil.isActivityActive(fallbackActivity)) {
                        if (credentialFinished.compareAndSet(false, true)) {
                            clearGoogleCredentialTimeout();
                            handleGoogleLoginFailure(new GoogleCredentialLoginHelper.LoginError(ERROR_GOOGLE_ACTIVITY_INVALID,
                                    "Activity is null for Google sign in"), callback);
                        }
                        return;
                    }
                    // Called again because a Google sign-out in between may have reset the helper
                    // to null.
                    ensureGoogleLoginInitialized();
                    googleLoginHelper.signInWithGoogle(fallbackActivity, GOOGLE_WEB_CLIENT_ID, new GoogleCredentialLoginHelper.LoginCallback() {
                        @Override
                        public void onSuccess(GoogleCredentialLoginHelper.GoogleUserInfo userInfo) {
                            // Same guard as in the one-tap flow: a success after the timeout is
                            // ignored.
                            if (!credentialFinished.compareAndSet(false, true)) {
                                return;
                            }
                            clearGoogleCredentialTimeout();
                            handleGoogleLoginSuccess(userInfo, isBindAuth, callback);
                        }
                        
                        @Override
                        public void onFailure(GoogleCredentialLoginHelper.LoginError error) {
                            if (!credentialFinished.compareAndSet(false, true)) {
                                return;
                            }
                            clearGoogleCredentialTimeout();
                            handleGoogleLoginFailure(error, callback);
                        }
                        
                        @Override
                        public void onCancel() {
                            // A cancel here is reported as -2002, distinct from -2001 for a cancel
                            // in the one-tap flow.
                            if (credentialFinished.compareAndSet(false, true)) {
                                clearGoogleCredentialTimeout();
                                handleLoginFailed();
                                if (callback != null) {
                                    callback.onLoginFailed(-2002, "Google login canceled");
                                }
                            }
                        }
                    });
                } else {
                    // Any other one-tap error ends the attempt without trying the classic flow.
                    if (credentialFinished.compareAndSet(false, true)) {
                        clearGoogleCredentialTimeout();
                        handleGoogleLoginFailure(error, callback);
                    }
                }
            }
            
            @Override
            public void onCancel() {
                // Cancelling one-tap ends the attempt without a fallback and reports -2001.
                if (credentialFinished.compareAndSet(false, true)) {
                    clearGoogleCredentialTimeout();
                    handleLoginFailed();
                    if (callback != null) {
                        callback.onLoginFailed(-2001, "Google login canceled");
                    }
                }
            }
        });
    }

    /**
     * 重试绑定Google登录（使用上次的idToken并覆盖）
     */
    public void startBindGoogleSignInWithOverwrite(LoginCallback callback) {
        // Empty when no Google credential was obtained since startup or since clearLoginInfo;
        // reported as -2003 without any network call.
        if (TextUtils.isEmpty(lastGoogleIdToken)) {
            if (callback != null) {
                callback.onLoginFailed(-2003, "Google login session expired");
            }
            return;
        }
        // Sends the stored id token to the login endpoint with overwrite set to true.
        loginWithGoogle(lastGoogleIdToken, true, callback);
    }
    
    /**
     * 处理Google登录成功
     * 
     * @param userInfo Google用户信息
     * @param callback 登录回调
     */
    private void handleGoogleLoginSuccess(GoogleCredentialLoginHelper.GoogleUserInfo userInfo, boolean isBindAuth, LoginCallback callback) {
        XLog.tag(TAG).d("Google login success: " + userInfo.toString());
        // 使用Google idToken进行登录
        String idToken = userInfo.getIdToken();
        XLog.tag(TAG).d("Google login success: hasToken=" + !TextUtils.isEmpty(idToken));

        // Stored before the server call, so an overwrite retry stays possible even if this attempt
        // fails.
        lastGoogleIdToken = idToken;

        // isBindAuth chooses between attaching Google to the current account and a full login that
        // replaces the session.
        if (isBindAuth) {
            loginBindWithGoogle(userInfo.getIdToken(), callback);
        } else {
            loginWithGoogle(userInfo.getIdToken(), callback);
        }
    }
    
    /**
     * 处理Google登录失败
     * 
     * @param error 错误信息
     * @param callback 登录回调
     */
    private void handleGoogleLoginFailure(GoogleCredentialLoginHelper.LoginError error, LoginCallback callback) {
        // The helper's own error code and message are passed through unchanged.
        XLog.tag(TAG).e("Google login failed: " + error.toString());
        handleLoginFailed();
        if (callback != null) {
            callback.onLoginFailed(error.getCode(), error.getMessage());
        }
    }
    
    /**
     * 登出Google账号
     */
    public void signOutFromGoogle() {
        if (googleLoginHelper != null) {
            // On success the helper is reset to null so the next sign-in builds a new one; on
            // failure the existing helper is kept.
            googleLoginHelper.signOut(new GoogleCredentialLoginHelper.LogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    // 清理Google登录助手
                    googleLoginHelper = null;
                }
                
                @Override
                public void onLogoutFailure(String error) {
                }
            });
        }
    }
    
    /**
     * 保存登录信息
     * @param loginInfo 登录信息
     */
    private void saveLoginInfo(UserInfoOfLoginVO loginInfo) {
        // 更新缓存的用户信息
        BusinessDataCacheManager.getInstance().setCachedUserInfo(loginInfo);
        
        // 更新内存中的token信息
        this.currentToken = loginInfo.getTokenValue();
        this.currentTokenName = loginInfo.getTokenName();
        
        // 在LoginManager内部单独保存token信息
        SharedPreferences.Editor editor = preferences.edit();
        // Token, token name and the logged-in flag are written together; no user id is written
        // here, so getUserId depends on the cached profile.
        editor.putString(KEY_TOKEN, loginInfo.getTokenValue());
        editor.putString(KEY_TOKEN_NAME, loginInfo.getTokenName());
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        // apply writes asynchronously; until it lands, getToken returns the in-memory fields set
        // above.
        editor.apply();
    }
    
    /**
     * 从本地存储加载用户信息
     */
    private void loadUserInfoFromLocal() {
        // 检查本地是否有以前的登录信息
        if (preferences.getBoolean(KEY_IS_LOGGED_IN, false)) {
            // Only when the flag is set; otherwise the fields stay null and getToken still falls
            // back to preferences on first access.
            this.currentToken = preferences.getString(KEY_TOKEN, null);
            this.currentTokenName = preferences.getString(KEY_TOKEN_NAME, null);
        }
    }

    /**
     * 清除登录信息
     */
    public void clearLoginInfo() {
        // 清除缓存的用户信息
        BusinessDataCacheManager.getInstance().setCachedUserInfo(null);
        
        // 清除内存中的token信息
        this.currentToken = null;
        this.currentTokenName = null;
        // Clearing the id token makes a later startBindGoogleSignInWithOverwrite fail with -2003
        // until a new Google credential arrives.
        this.lastGoogleIdToken = null;
        
        // 清除LoginManager的SharedPreferences
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in login_prefs, including any stored user id, not only the token
        // entries.
        editor.clear();
        editor.apply();
        // 清除悬浮栏缓存
        FloatBarModel.getInstance().clearCache();
        // 清除临时退出数据
        TempExitManager.getInstance().clearAllTempExitData();
    }
    
    /**
     * 登出（清除本地登录信息）
     */
    public void logout() {
        // The cast selects the LogoutCallback overload; the returned Call is discarded.
        logout((LogoutCallback) null);
    }

    /**
     * 登出（清除本地登录信息）
     */
    public Call<BaseResponse<Void>> logout(LogoutCallback callback) {
        // Without a token there is no server session, so only local cleanup runs, success is
        // reported at once and null is returned.
        if (TextUtils.isEmpty(getToken())) {
            handleLogout();
            if (callback != null) {
                callback.onLogoutSuccess();
            }
            return null;
        }

        Call<BaseResponse<Void>> call = getApiService().logout();
        call.enqueue(new Callback<BaseResponse<Void>>() {
            @Override
            public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> response) {

                // Runs for any HTTP response, whatever its status or body, because Retrofit calls
                // onResponse for every response that arrives.
                handleLogout();

                // 跳转到登录页
                LoginDialogActivity.launch();

                // On this path the login page is launched before the callback; the
                // transport-failure path below does not launch it.
                if (callback != null) {
                    callback.onLogoutSuccess();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                // 即使网络请求失败，本地登出也要执行
                handleLogout();
                // Reports success even though the server may never have seen the logout.
                if (callback != null) {
                    callback.onLogoutSuccess();
                }
            }
        });

        return call;
    }

    /**
     * 删除账户
     * @param password 密码（作为mark提交）
     * @param reason 删除原因
     * @param callback 回调
     * @return 请求对象，未登录时返回null
     */
    public Call<BaseResponse<Void>> deleteAccount(String password, String reason, DeleteAccountCallback callback) {
        // Same shortcut as logout: with no token, the account is treated as gone and only local
        // state is cleared.
        if (TextUtils.isEmpty(getToken())) {
            handleLogout();
            if (callback != null) {
                callback.onSuccess();
            }
            return null;
        }
        UserDeleteVO userDeleteVO = new UserDeleteVO();
        // The password is sent in the mark field of the request.
        userDeleteVO.setMark(password);
        userDeleteVO.setReason(reason);

        Call<BaseResponse<Void>> call = getApiService().delete(userDeleteVO);
        call.enqueue(new Callback<BaseResponse<Void>>() {
            @Override
            public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> response) {

                // A successful response counts as deleted. Local state is cleared first, then the page
                // is launched and the event logged.
                if (response.body() == null || !response.body().isSuccess()) {
                    // On a server refusal the session stays intact: no handleLogout, only onFailed
                    // with the server code, or -100 when the body is missing.
                    if (callback != null) {
                        callback.onFailed(response.body() != null ? response.body().getCode() : -100,
                                response.body() != null ? response.body().getMessage() : "delete account failed");
                    }
                    return;
                }
                // Local logout precedes the page launch so the login screen starts with no saved
                // token.
                handleLogout();

                // 跳转到登录页
                LoginDialogActivity.launch();

                // Firebase 账户删除埋点
                FirebaseAnalyticsManager.onDeleteAccount();

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                // 即使网络请求失败，本地登出也要执行
                handleLogout();
                if (callback != null) {
                    // The local session has already been cleared here, yet the caller receives
                    // onFailed(-100).
                    callback.onFailed(-100, "delete account failed");
                }
            }
        });

        return call;
    }

    /**
     * 解绑定账户
     * @param callback 回调函数
     */
    public Call<BaseResponse<Void>> unBindGoogleLogin(DataCallback<Void> callback) {
        DeleteAuthReqVO deleteAuthReqVO = new DeleteAuthReqVO();
        // Only the Google auth type is named; the request removes that binding for the current
        // token's user.
        deleteAuthReqVO.setAuthType(UserAuthTypeEnum.GOOGLE);

        Call<BaseResponse<Void>> call = getApiService().unbindLogin(deleteAuthReqVO);
        call.enqueue(new Callback<BaseResponse<Void>>() {
            @Override
            public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> response) {

                // onSuccess(null) is reported for any HTTP response; the body is not inspected.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    // Only transport failures reach onError, always with -100.
                    callback.onError(-100, "unbind account failed");
                }
            }
        });

        return call;
    }

    /**
     * 判断用户是否已登录
     * @return 是否已登录
     */
    public boolean isLoggedIn() {
        // 检查token是否存在
        if (!TextUtils.isEmpty(getToken())) {
            // Goes through getToken, so a token present only in preferences also counts as logged
            // in.
            return true;
        }
        
        return false;
    }
    
    /**
     * 获取用户ID
     * @return 用户ID，未登录返回null
     */
    public Long getUserId() {
        // 优先从缓存的用户信息中获取
        UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        // The cached profile wins; the preference lookup below runs only when no profile or no id
        // is cached.
        if (userInfo != null && userInfo.getUserId() != null) {
            return userInfo.getUserId();
        }
        
        // 尝试从LoginManager的SharedPreferences获取用户ID
        long userId = preferences.getLong(KEY_USER_ID, 0);
        // 0 or less maps to null; for example, an absent key reads as the default 0 and returns
        // null.
        return userId > 0 ? userId : null;
    }

    /**
     * 获取用户名
     * @return 用户全名，未登录返回null
     */
    public String getUsername() {
        // Like the other profile getters below, this reads the same cache as getUserInfo and
        // returns null when no profile is cached.
        UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        if (userInfo != null) {
            return userInfo.getFullName();
        }
        return null;
    }

    /**
     * 获取 given name（名）
     * @return given name，未登录或无此字段返回 null
     */
    public String getGivenName() {
        UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        return userInfo != null ? userInfo.getGivenName() : null;
    }

    /**
     * 获取 family name（姓）
     * @return family name，未登录或无此字段返回 null
     */
    public String getFamilyName() {
        UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        return userInfo != null ? userInfo.getFamilyName() : null;
    }

    /**
     * 获取用户头像
     * @return 头像URL，未登录返回null
     */
    public String getAvatar() {
        UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        if (userInfo != null) {
            return userInfo.getAvatar();
        }
        return null;
    }

    /**
     * 获取用户token
     * @return token，未登录返回null
     */
    public String getToken() {
        // 如果内存中没有token但已经保存在SharedPreferences中，则重新加载
        if (TextUtils.isEmpty(currentToken)) {
            // An empty string is treated like null and re-read; after clearLoginInfo the key is
            // gone, so this stays null until the next saveLoginInfo.
            currentToken = preferences.getString(KEY_TOKEN, null);
        }
        // The value read from preferences is cached in memory for later calls.
        return currentToken;
    }

    /**
     * 获取用户token名称
     * @return token名称，未登录返回null
     */
    public String getTokenName() {
        // 如果内存中没有tokenName但已经保存在SharedPreferences中，则重新加载
        if (TextUtils.isEmpty(currentTokenName)) {
            // Same lazy reload as getToken, applied to the token name.
            currentTokenName = preferences.getString(KEY_TOKEN_NAME, null);
        }
        return currentTokenName;
    }
    
    /**
     * 获取完整用户信息
     * @return 用户信息，未登录返回null
     */
    public UserInfoVO getUserInfo() {

        // 从缓存中获取
        return BusinessDataCacheManager.getInstance().getCachedUserInfo();
    }
    
    /**
     * 添加登录结果监听器
     * @param callback 登录回调
     */
    public void addLoginResultListener(LoginCallback callback) {
        // Duplicates are skipped by equality; the copy-on-write list lets the notify loops iterate
        // over a snapshot while listeners are added or removed.
        if (!loginResultListeners.contains(callback)) {
            loginResultListeners.add(callback);
        }
    }
    
    /**
     * 移除登录结果监听器
     * @param callback 登录回调
     */
    public void removeLoginResultListener(LoginCallback callback) {
        // Removing a listener that was never added leaves the list unchanged.
        loginResultListeners.remove(callback);
    }
    
    /**
     * 通知登录成功
     * @param loginInfo 登录信息
     */
    private void notifyLoginSuccess(UserInfoOfLoginVO loginInfo) {
        // Called only from handleLoginResponse, so init's cached-session path, bind failures and
        // Google credential failures never reach listeners.
        for (LoginCallback callback : loginResultListeners) {
            callback.onLoginSuccess(loginInfo);
        }
    }
    
    /**
     * 通知登录失败
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    private void notifyLoginFailed(int errorCode, String errorMessage) {
        // A listener that throws stops the loop, and the remaining listeners and the per-call
        // callback are not reached.
        for (LoginCallback callback : loginResultListeners) {
            callback.onLoginFailed(errorCode, errorMessage);
        }
    }
}
