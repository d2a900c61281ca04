/*
 * Signs a user in with Google through the androidx Credential Manager and signs them out again by
 * clearing credential state and local preference files. Each login entry point builds a
 * GetCredentialRequest, with either a GetGoogleIdOption or a GetSignInWithGoogleOption, and passes
 * it to executeCredentialRequest. That method hands the async result to handleSignInResult or
 * handleSignInError, which turn it into exactly one LoginCallback call. smartOneTapSignIn chains
 * two such requests. Logout first clears credential state, then on both its success and failure
 * paths empties the SharedPreferences named by the static sLogoutConfig, which every instance and
 * static method shares. Instance results arrive on the helper's single-thread executor, not on the
 * caller's thread.
 */
package ai.enjoy.business.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.elvishew.xlog.XLog;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Google Credential Manager 登录帮助类
 * 使用 Android Credential Manager API 实现 Google 登录
 * 提供专业的 One Tap 登录体验，并支持完整的用户退出登录功能
 * 
 * 功能特性：
 * - Google 账号登录（One Tap UI）
 * - 完整的用户退出登录流程（清除 Credential 状态 + 清除本地数据）
 * - 可自定义需要清除的 SharedPreferences（全局配置）
 */
public class GoogleCredentialLoginHelper {
    
    /**
     * Static, so the static clear and sign-out methods log under the same tag as instance calls.
     */
    private static final String TAG = "GoogleCredentialLogin";

    /**
     * Holds the application context even when an Activity is passed in, so this long-lived field
     * never keeps an Activity alive; sign-out uses it to reach SharedPreferences.
     */
    private final Context context;
    /**
     * Created once per helper from the application context; every instance sign-in request and
     * instance credential clear goes through it.
     */
    private final CredentialManager credentialManager;
    /**
     * Tracks only the most recent sign-in request, because each executeCredentialRequest call
     * replaces it. It stays null until the first request, and cancelSignIn can reach only that
     * latest signal.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Credential Manager invokes its callbacks on this executor, so every LoginCallback and
     * ClearStateCallback from an instance runs on this one background thread. A caller that
     * updates UI from them must switch to the main thread itself.
     */
    private final Executor executor;

    // 全局登出配置，默认清除 "user_prefs" 和 "auth_prefs"
    // 通过 setLogoutConfig() 配置后，所有登出操作将使用此配置
    private static LogoutConfig sLogoutConfig = new LogoutConfig();

    /**
     * 登出配置类
     * 用于配置登出时需要清除的 SharedPreferences
     */
    public static class LogoutConfig {
        /**
         * Stores the caller's array reference as given, and the getter returns that same array.
         * Editing the array after passing it in therefore changes which files a later logout
         * clears.
         */
        private String[] prefsNames;

        /**
         * 创建默认的登出配置（清除 "user_prefs" 和 "auth_prefs"）
         */
        public LogoutConfig() {
            // The no-argument constructor is the one Java picks for new LogoutConfig(), because a
            // fixed-arity match wins over varargs, so that call gets these two defaults rather
            // than an empty list.
            this.prefsNames = new String[]{"user_prefs", "auth_prefs"};
        }

        /**
         * 创建一个登出配置
         *
         * @param prefsNames 需要清除的 SharedPreferences 名称列表
         */
        public LogoutConfig(String... prefsNames) {
            // Called with an explicit empty array this yields zero names, and logout then clears
            // no preference files at all. A null array makes later length reads throw.
            this.prefsNames = prefsNames;
        }

        /**
         * 获取需要清除的 SharedPreferences 名称列表
         *
         * @return SharedPreferences 名称数组
         */
        public String[] getPrefsNames() {
            return prefsNames;
        }

        /**
         * 设置需要清除的 SharedPreferences 名称列表
         *
         * @param prefsNames SharedPreferences 名称列表
         */
        public void setPrefsNames(String... prefsNames) {
            // Replaces the whole list rather than appending to it; use addPrefsName to keep the
            // current entries.
            this.prefsNames = prefsNames;
        }

        /**
         * 添加需要清除的 SharedPreferences
         *
         * @param prefsName SharedPreferences 名称
         */
        public void addPrefsName(String prefsName) {
            // Grows the array by one slot on each call, copying the old entries first. For
            // example, the defaults ["user_prefs", "auth_prefs"] plus "session" give a length-3
            // array with "session" last. Duplicates are not checked, so a name added twice is
            // simply cleared twice.
            String[] newArray = new String[this.prefsNames.length + 1];
            System.arraycopy(this.prefsNames, 0, newArray, 0, this.prefsNames.length);
            newArray[newArray.length - 1] = prefsName;
            this.prefsNames = newArray;
        }
    }

    /**
     * 设置全局登出配置
     * 设置后，所有登出操作（实例方法、静态方法、快速登出）都将使用此配置
     *
     * @param config 登出配置
     */
    public static void setLogoutConfig(LogoutConfig config) {
        // The new config takes effect at once for every instance and for the static sign-out
        // paths, since they all read this field at call time. config must be non-null, because the
        // log line dereferences it.
        sLogoutConfig = config;
        XLog.tag(TAG).d("登出配置已更新，SharedPreferences数量: " + config.getPrefsNames().length);
    }

    /**
     * 获取当前登出配置
     *
     * @return 当前配置的登出配置
     */
    public static LogoutConfig getLogoutConfig() {
        // Returns the live shared instance, so calling setPrefsNames or addPrefsName on the result
        // changes the global logout behaviour without going through setLogoutConfig.
        return sLogoutConfig;
    }

    /**
     * Google 登录结果回调
     */
    public interface LoginCallback {
        /**
         * 登录成功
         * 
         * @param userInfo Google 用户信息
         */
        void onSuccess(GoogleUserInfo userInfo);

        /**
         * 登录失败
         * 
         * @param error 错误信息
         */
        void onFailure(LoginError error);

        /**
         * 用户取消登录
         */
        void onCancel();
    }

    /**
     * 清除凭证状态回调
     */
    public interface ClearStateCallback {
        /**
         * 清除成功
         */
        void onSuccess();

        /**
         * 清除失败
         * 
         * @param error 错误信息
         */
        void onFailure(String error);
    }

    /**
     * 登出结果回调
     * 用于通知登出操作的结果
     */
    public interface LogoutCallback {
        /**
         * 登出成功
         */
        void onLogoutSuccess();

        /**
         * 登出失败
         * 
         * @param error 错误信息
         */
        void onLogoutFailure(String error);
    }

    /**
     * Google 用户信息
     */
    public static class GoogleUserInfo {
        /**
         * Immutable value built in handleSignInResult from a Google ID token credential; any field
         * other than id and idToken may be null when Google does not supply it.
         */
        private final String id;
        private final String email;
        private final String displayName;
        private final String givenName;
        private final String familyName;
        private final String profilePictureUrl;
        private final String idToken;
        private final String phoneNumber;

        /**
         * Parameter order differs from field order: idToken comes third, after email and before
         * displayName. Callers must pass it in that slot.
         */
        public GoogleUserInfo(String id, String email, String idToken, String displayName,
                            String givenName, String familyName, String profilePictureUrl,
                            String phoneNumber) {
            this.id = id;
            this.email = email;
            this.idToken = idToken;
            this.displayName = displayName;
            this.givenName = givenName;
            this.familyName = familyName;
            this.profilePictureUrl = profilePictureUrl;
            this.phoneNumber = phoneNumber;
        }

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getIdToken() {
            return idToken;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getProfilePictureUrl() {
            return profilePictureUrl;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        @Override
        public String toString() {
            // Leaves idToken out, so logging a GoogleUserInfo does not print the token itself.
            return "GoogleUserInfo{" +
                    "id='" + id + '\'' +
                    ", email='" + email + '\'' +
                    ", displayName='" + displayName + '\'' +
                    ", givenName='" + givenName + '\'' +
                    ", familyName='" + familyName + '\'' +
                    ", profilePictureUrl='" + profilePictureUrl + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    '}';
        }
    }

    /**
     * 登录错误信息
     */
    public static class LoginError {
        // 错误码常量
        public static final int ERROR_NO_CREDENTIALS = 1;
        public static final int ERROR_PARSE_FAILED = 2;
        public static final int ERROR_INVALID_CONTEXT = 3;
        public static final int ERROR_INTERRUPTED = 4;
        public static final int ERROR_REAUTH_FAILED = 5;
        public static final int ERROR_UNKNOWN = -1;

        /**
         * Holds one of the ERROR_ constants. handleSignInError produces 1, 4, 5 and -1,
         * handleSignInResult produces 2 and -1, and smartOneTapSignIn retries only on 1 or 5.
         */
        private final int code;
        private final String message;

        public LoginError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "LoginError{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * 构造函数
     * 
     * @param context Activity 或 Application 的 Context
     */
    public GoogleCredentialLoginHelper(Context context) {
        // Passing an Activity is fine because only its application context is kept. Credential
        // requests still need an Activity, which each sign-in method receives separately.
        this.context = context.getApplicationContext();
        this.credentialManager = CredentialManager.create(this.context);
        // Each helper instance owns its own single background thread, which is used for both
        // sign-in and clear-state callbacks.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 智能登录（推荐使用）
     * 优先使用已授权账号，如果失败则显示所有可用账号
     * 
     * @param activity     Activity 上下文
     * @param webClientId  Web 客户端 ID（从 Google Cloud Console 获取）
     * @param callback     登录回调
     */
    public void smartOneTapSignIn(Activity activity, String webClientId, LoginCallback callback) {
        // A null nonce tells oneTapSignIn to call generateNonce, so each of the two steps gets its
        // own fresh nonce.
        smartOneTapSignIn(activity, webClientId, null, callback);
    }

    /**
     * 智能登录（推荐使用）
     * 优先使用已授权账号，如果失败则显示所有可用账号
     * 
     * @param activity     Activity 上下文
     * @param webClientId  Web 客户端 ID（从 Google Cloud Console 获取）
     * @param nonce        用于生成 ID token 的可空字符串
     * @param callback     登录回调
     */
    public void smartOneTapSignIn(Activity activity, String webClientId, String nonce, 
                                 LoginCallback callback) {
        // Runs in two steps: first only accounts that have already authorized this client, then
        // all accounts. The second step runs only for ERROR_NO_CREDENTIALS or ERROR_REAUTH_FAILED.
        // For example, a user who has never signed in here gets NoCredentialException, which maps
        // to code 1 and triggers the unfiltered request. A cancel in either step goes straight to
        // onCancel.
        XLog.tag(TAG).d("Smart One Tap: 第一步 - 尝试使用已授权账号登录");
        
        // 第一步：使用已授权账号登录
        oneTapSignIn(activity, webClientId, nonce, true, new LoginCallback() {
            @Override
            public void onSuccess(GoogleUserInfo userInfo) {
                XLog.tag(TAG).d("Smart One Tap: 使用已授权账号登录成功");
                callback.onSuccess(userInfo);
            }

            // Any other code, such as a parse failure or an interruption, is passed through
            // unchanged without a second attempt.
            @Override
            public void onFailure(LoginError error) {
                // 如果是无凭证错误，或者是自动重定向失败，尝试第二步
                if (error.getCode() == LoginError.ERROR_NO_CREDENTIALS || 
                    error.getCode() == LoginError.ERROR_REAUTH_FAILED) {
                    // The second request reuses the same webClientId and nonce argument; when the
                    // nonce is null, generateNonce runs again and produces a different value from
                    // step one.
                    XLog.tag(TAG).d("Smart One Tap: " + 
                          (error.getCode() == LoginError.ERROR_REAUTH_FAILED ? 
                           "自动重定向失败" : "没有已授权账号") + "，显示所有可用账号");
                    
                    // 第二步：显示所有可用账号
                    oneTapSignIn(activity, webClientId, nonce, false, new LoginCallback() {
                        @Override
                        public void onSuccess(GoogleUserInfo userInfo) {
                            XLog.tag(TAG).d("Smart One Tap: 使用新账号登录成功");
                            callback.onSuccess(userInfo);
                        }

                        @Override
                        public void onFailure(LoginError error) {
                            // Only the second step's error reaches the caller; the first step's
                            // error was consumed by the retry decision.
                            XLog.tag(TAG).e("Smart One Tap: 第二步也失败了");
                            callback.onFailure(error);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }
                    });
                } else {
                    // 其他错误直接返回
                    XLog.tag(TAG).e("Smart One Tap: 非凭证相关错误: " + error.getMessage());
                    callback.onFailure(error);
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * 使用 One Tap UI 登录
     * 仅使用已授权账号
     * 
     * @param activity     Activity 上下文
     * @param webClientId  Web 客户端 ID（从 Google Cloud Console 获取）
     * @param callback     登录回调
     */
    public void oneTapSignIn(Activity activity, String webClientId, LoginCallback callback) {
        // Defaults to the authorized-accounts-only filter with a generated nonce. Unlike
        // smartOneTapSignIn, it does not fall back to the full account list on
        // ERROR_NO_CREDENTIALS.
        oneTapSignIn(activity, webClientId, null, true, callback);
    }

    /**
     * 使用 One Tap UI 登录
     * 
     * @param activity                      Activity 上下文
     * @param webClientId                   Web 客户端 ID（从 Google Cloud Console 获取）
     * @param filterByAuthorizedAccounts    true=仅使用已授权账号（优先），false=显示所有可用账号
     * @param callback                      登录回调
     */
    public void oneTapSignIn(Activity activity, String webClientId, 
                          boolean filterByAuthorizedAccounts, LoginCallback callback) {
        oneTapSignIn(activity, webClientId, null, filterByAuthorizedAccounts, callback);
    }

    /**
     * 使用 One Tap UI 登录
     * 
     * @param activity                      Activity 上下文
     * @param webClientId                   Web 客户端 ID（从 Google Cloud Console 获取）
     * @param nonce                         用于生成 ID token 的可空字符串
     * @param filterByAuthorizedAccounts    true=仅使用已授权账号（优先），false=显示所有可用账号
     * @param callback                      登录回调
     */
    public void oneTapSignIn(Activity activity, String webClientId, String nonce, 
                          boolean filterByAuthorizedAccounts, LoginCallback callback) {
        // The try covers only synchronous work: the log line, which throws if activity is null,
        // building the option and request, and starting the async call. Those failures become
        // ERROR_UNKNOWN, while failures from the request itself arrive later through
        // handleSignInError.
        try {
            // The builder below sets the server client ID so the returned ID token is issued for
            // that web client. The filter flag selects which accounts are offered, auto-select is
            // enabled, and a generated nonce replaces a null one.
            XLog.tag(TAG).d("oneTapSignIn: webClientId=%s, activity=%s", webClientId, activity.getClass().getSimpleName());

            // 创建 Google ID 选项
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setServerClientId(webClientId)
                    .setFilterByAuthorizedAccounts(filterByAuthorizedAccounts)
                    .setAutoSelectEnabled(true)
                    .setNonce(nonce != null ? nonce : generateNonce())
                    .build();

            // 构建凭证请求
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();

            // 执行请求
            executeCredentialRequest(activity, request, callback);

        } catch (Exception e) {
            // Reported through the same callback as async failures, so callers see one failure
            // path whichever stage failed.
            XLog.tag(TAG).e("One Tap sign in failed", e);
            callback.onFailure(new LoginError(LoginError.ERROR_UNKNOWN, 
                    "Failed to initialize One Tap sign in: " + e.getMessage()));
        }
    }

    /**
     * 使用传统 Google Sign-In Button 登录
     * 
     * @param activity     Activity 上下文
     * @param webClientId  Web 客户端 ID（从 Google Cloud Console 获取）
     * @param callback     登录回调
     */
    public void signInWithGoogle(Activity activity, String webClientId, LoginCallback callback) {
        // Passes a null nonce so a fresh one is generated inside the overload below.
        signInWithGoogle(activity, webClientId, null, callback);
    }

    /**
     * 使用传统 Google Sign-In Button 登录
     * 
     * @param activity     Activity 上下文
     * @param webClientId  Web 客户端 ID（从 Google Cloud Console 获取）
     * @param nonce        用于生成 ID token 的可空字符串
     * @param callback     登录回调
     */
    public void signInWithGoogle(Activity activity, String webClientId, String nonce, 
                             LoginCallback callback) {
        // Here activity is dereferenced before the try, so a null activity throws to the caller
        // instead of reaching onFailure as it does in oneTapSignIn.
        XLog.tag(TAG).d("signInWithGoogle: webClientId=%s, activity=%s", webClientId, activity.getClass().getSimpleName());

        // GetSignInWithGoogleOption takes the client ID in its builder and has no account filter,
        // so the request is not limited to accounts that have already authorized this client.
        try {
            // 创建 Sign in with Google 选项
            GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(webClientId)
                    .setNonce(nonce != null ? nonce : generateNonce())
                    .build();

            // 构建凭证请求
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(signInWithGoogleOption)
                    .build();

            // 执行请求
            executeCredentialRequest(activity, request, callback);

        } catch (Exception e) {
            // Covers only errors thrown while building or starting the request; the outcome of the
            // request comes through executeCredentialRequest's callback.
            XLog.tag(TAG).e("Sign in with Google failed", e);
            callback.onFailure(new LoginError(LoginError.ERROR_UNKNOWN, 
                    "Failed to initialize sign in: " + e.getMessage()));
        }
    }

    /**
     * 执行凭证请求
     */
    private void executeCredentialRequest(Activity activity, GetCredentialRequest request, 
                                         LoginCallback callback) {
        // 创建取消信号
        CancellationSignal signal = cancellationSignal = new CancellationSignal();

        // 异步获取凭证
        credentialManager.getCredentialAsync(
                activity,
                request,
                signal,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    // Runs on this.executor; Credential Manager calls exactly one of onResult or
                    // onError for a request, so each request ends in one LoginCallback outcome.
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // A response may still carry a credential of another kind, which
                        // handleSignInResult reports as ERROR_UNKNOWN.
                        handleSignInResult(result, callback);
                    }

                    // Cancellation through cancelSignIn also ends here, as a Credential Manager
                    // exception mapped by handleSignInError.
                    @Override
                    public void onError(GetCredentialException e) {
                        handleSignInError(e, callback);
                    }
                }
        );
    }

    /**
     * 处理登录成功结果
     */
    private void handleSignInResult(GetCredentialResponse result, LoginCallback callback) {
        // Accepts only a CustomCredential whose type is the Google ID token type; every other
        // combination is reported as ERROR_UNKNOWN with the class or type in the log.
        Credential credential = result.getCredential();

        if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                // GoogleIdTokenCredential.createFrom reads the credential's data bundle; if that
                // fails, the catch reports ERROR_PARSE_FAILED rather than ERROR_UNKNOWN.
                try {
                    // 使用 GoogleIdTokenCredential 解析凭证
                    GoogleIdTokenCredential googleIdTokenCredential = 
                            GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                    
                    // 提取用户信息
                    String userId = googleIdTokenCredential.getId();
                    String idToken = googleIdTokenCredential.getIdToken();
                    String email = userId;    // email 就是 ID
                    String displayName = googleIdTokenCredential.getDisplayName();
                    String givenName = googleIdTokenCredential.getGivenName();
                    String familyName = googleIdTokenCredential.getFamilyName();
                    // The profile picture is a Uri that may be absent, so it is turned into a
                    // string only when present and stays null otherwise.
                    String profilePictureUrl = googleIdTokenCredential.getProfilePictureUri() != null ?
                            googleIdTokenCredential.getProfilePictureUri().toString() : null;
                    String phoneNumber = googleIdTokenCredential.getPhoneNumber();
                    
                    GoogleUserInfo userInfo = new GoogleUserInfo(
                            userId, 
                            email, 
                            idToken, 
                            displayName, 
                            givenName, 
                            familyName, 
                            profilePictureUrl, 
                            phoneNumber);
                    // Called on the executor thread, not the thread that started sign-in.
                    callback.onSuccess(userInfo);
                } catch (Exception e) {
                    XLog.tag(TAG).e("Failed to parse Google ID token credential", e);
                    callback.onFailure(new LoginError(LoginError.ERROR_PARSE_FAILED, 
                            "Failed to parse credential: " + e.getMessage()));
                }
            } else {
                // A CustomCredential of some other type, which the request options here do not ask
                // for, is rejected rather than parsed.
                XLog.tag(TAG).e("Unexpected credential type: " + credential.getType());
                callback.onFailure(new LoginError(LoginError.ERROR_UNKNOWN, 
                        "Unexpected credential type: " + credential.getType()));
            }
        } else {
            // Non-custom credentials, such as other credential classes, cannot carry a Google ID
            // token and are rejected.
            XLog.tag(TAG).e("Unexpected credential class: " + credential.getClass().getName());
            callback.onFailure(new LoginError(LoginError.ERROR_UNKNOWN, 
                    "Unexpected credential class"));
        }
    }

    /**
     * 处理登录失败
     */
    private void handleSignInError(GetCredentialException e, LoginCallback callback) {
        // Maps each exception class to one callback outcome: reauth-failure cancellation gives
        // ERROR_REAUTH_FAILED, other cancellations give onCancel, NoCredentialException gives
        // ERROR_NO_CREDENTIALS, interruption gives ERROR_INTERRUPTED, and anything else gives
        // ERROR_UNKNOWN.
        XLog.tag(TAG).e("Get credential failed: " + e.getClass().getSimpleName() + " - " + e.getMessage());
        
        // A cancellation is split on its message text because the reauth failure arrives as the
        // same exception class as a user dismissing the sheet; smartOneTapSignIn needs them told
        // apart to decide whether to retry.
        if (e instanceof GetCredentialCancellationException) {
            // 检查是否是自动重定向失败错误
            String errorMessage = e.getMessage();
            // Case-sensitive substring match on the exception message; a null message falls
            // through to onCancel.
            if (errorMessage != null && errorMessage.contains("Account reauth failed")) {
                XLog.tag(TAG).w("Detected account reauth failure, reporting as LoginError");
                callback.onFailure(new LoginError(LoginError.ERROR_REAUTH_FAILED, 
                        "Account reauth failed: " + errorMessage));
            } else {
                // A plain user dismissal is not an error, so it goes to onCancel and
                // smartOneTapSignIn does not retry it.
                callback.onCancel();
            }
        } else if (e instanceof NoCredentialException) {
            // This is the code smartOneTapSignIn treats as "no authorized account yet" and answers
            // with the unfiltered second request.
            callback.onFailure(new LoginError(LoginError.ERROR_NO_CREDENTIALS, 
                    "No credentials available"));
        } else if (e instanceof GetCredentialInterruptedException) {
            // Interruption is not retried by smartOneTapSignIn; it returns this error directly.
            callback.onFailure(new LoginError(LoginError.ERROR_INTERRUPTED, 
                    "Request was interrupted"));
        } else {
            // The exception message is appended so the caller sees the platform's reason.
            callback.onFailure(new LoginError(LoginError.ERROR_UNKNOWN, 
                    "Credential request failed: " + e.getMessage()));
        }
    }

    /**
     * 取消当前的登录请求
     */
    public void cancelSignIn() {
        // Does nothing when no request has started or the latest one is already canceled. Only the
        // most recent request's signal is reachable, so earlier overlapping requests cannot be
        // canceled from here.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    /**
     * 清除凭证状态
     * 建议在用户注销时调用此方法
     * 
     * @param context   Activity 或 Application 上下文
     * @param callback  清除状态回调
     */
    public void clearCredentialState(Context context, ClearStateCallback callback) {
        // Clears through the instance CredentialManager, and the callback runs on the instance
        // executor. The method returns before clearing finishes.
        XLog.tag(TAG).d("清除Credential状态");
        
        // 创建取消信号
        CancellationSignal cancellationSignal = new CancellationSignal();
        
        // 异步清除凭证状态
        credentialManager.clearCredentialStateAsync(
                new ClearCredentialStateRequest(),
                cancellationSignal,
                executor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        XLog.tag(TAG).d("Credential状态清除成功");
                        // A null callback is allowed, which is how clearCredentialStateSync fires
                        // and forgets.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        XLog.tag(TAG).e("清除Credential状态失败", e);
                        if (callback != null) {
                            callback.onFailure("清除凭证状态失败: " + e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * 清除凭证状态（不带回调）
     * 注意：建议使用带回调的版本，以便处理清除失败的情况
     * 
     * @param context Activity 或 Application 上下文
     */
    public void clearCredentialStateSync(Context context) {
        // Returns immediately; clearing continues asynchronously, and its outcome shows up only in
        // the log because no callback is given.
        clearCredentialState(context, null);
    }

    /**
     * 静态方法：清除凭证状态（供外部调用）
     * 不需要创建 GoogleCredentialLoginHelper 实例
     * 
     * @param context   Context 上下文
     * @param callback  清除状态回调
     */
    public static void clearCredentialStateStatic(Context context, ClearStateCallback callback) {
        // Needs no helper instance: it creates a CredentialManager from the given context and a
        // new single-thread executor on every call. The callback runs on that new thread.
        XLog.tag(TAG).d("静态方法：清除Credential状态");
        
        // 创建临时的 CredentialManager 实例
        CredentialManager credentialManager = CredentialManager.create(context);
        
        // 创建取消信号
        CancellationSignal cancellationSignal = new CancellationSignal();
        
        // 创建临时的执行器
        ExecutorService executor = Executors.newSingleThreadExecutor();
        
        // 异步清除凭证状态
        credentialManager.clearCredentialStateAsync(
                new ClearCredentialStateRequest(),
                cancellationSignal,
                executor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        // Null-checked like the instance version, so callers may pass no callback.
                        XLog.tag(TAG).d("Credential状态清除成功（静态）");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        // Failure is only logged and forwarded; static signOut still clears local
                        // data after this.
                        XLog.tag(TAG).e("清除Credential状态失败（静态）", e);
                        if (callback != null) {
                            callback.onFailure("清除凭证状态失败: " + e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * 清除本地用户数据（SharedPreferences）
     * 使用全局登出配置中定义的 SharedPreferences
     *
     * @param context Activity 或 Application 的 Context
     */
    public static void clearLocalUserData(Context context) {
        // Reads the global config at call time, so a setLogoutConfig made earlier, even from
        // another place, decides which files are emptied.
        String[] prefsToClean = sLogoutConfig.getPrefsNames();
        
        XLog.tag(TAG).d("使用全局配置清除用户数据，SharedPreferences: " + 
              Arrays.toString(prefsToClean));
        
        clearLocalUserData(context, prefsToClean);
    }

    /**
     * 清除本地用户数据（SharedPreferences）
     * 可以传入自定义的 SharedPreferences 名称列表
     * 
     * @param context         Context
     * @param prefsNames      需要清除的 SharedPreferences 名称列表
     */
    public static void clearLocalUserData(Context context, String... prefsNames) {
        // Each file is emptied independently: a failure is logged and the loop moves on, so one
        // bad name does not stop the rest. apply() empties the in-memory copy at once and writes
        // to disk in the background. An empty array clears nothing, and a null array throws here.
        XLog.tag(TAG).d("清除本地用户数据，SharedPreferences数量: " + prefsNames.length);
        
        for (String prefsName : prefsNames) {
            try {
                // Calling clearLocalUserData(context) with no names selects the single-argument
                // overload, not this varargs one, so the global config is used.
                SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                prefs.edit().clear().apply();
                XLog.tag(TAG).d("已清除SharedPreferences: " + prefsName);
            } catch (Exception e) {
                XLog.tag(TAG).e("清除SharedPreferences失败: " + prefsName, e);
            }
        }
        
        XLog.tag(TAG).d("本地用户数据清除完成");
    }

    /**
     * 清除特定的 SharedPreferences keys
     * 
     * @param context       Context
     * @param prefsName     SharedPreferences 名称
     * @param keys          需要删除的 key 列表
     */
    public static void clearSpecificKeys(Context context, String prefsName, String... keys) {
        // A null keys array throws here, outside the try; an empty one leads to an apply with no
        // changes.
        XLog.tag(TAG).d("清除指定的keys，SharedPreferences: " + prefsName + ", keys数量: " + keys.length);
        
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // All removals go into one editor and are written by a single apply, so readers do not
            // see a half-removed set; removing a key that is absent has no effect.
            SharedPreferences.Editor editor = prefs.edit();
            
            for (String key : keys) {
                editor.remove(key);
                XLog.tag(TAG).d("已删除key: " + key);
            }
            
            editor.apply();
            XLog.tag(TAG).d("指定keys清除完成");
        } catch (Exception e) {
            XLog.tag(TAG).e("清除指定keys失败", e);
        }
    }

    /**
     * 清除所有 SharedPreferences（谨慎使用）
     * 遍历应用 shared_prefs 目录，清空其中每个 SharedPreferences 的内容
     * 
     * 注意：文件本身不会被删除，仅清空其中的数据
     * 适合在完全重置应用时使用
     * 
     * @param context    Context
     */
    public static void clearAllSharedPreferences(Context context) {
        XLog.tag(TAG).w("警告：即将清除所有SharedPreferences");
        
        try {
            // Looks at the shared_prefs folder under the app's data directory, the folder whose
            // XML files back the SharedPreferences on disk.
            File sharedPrefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
            if (sharedPrefsDir.exists() && sharedPrefsDir.isDirectory()) {
                // list() can return null on an I/O error, which is checked before the loop; a
                // missing folder is skipped and still logged as done.
                String[] files = sharedPrefsDir.list();
                if (files != null) {
                    for (String file : files) {
                        // 移除 .xml 扩展名获取 SharedPreferences 名称
                        String prefsName = file.replace(".xml", "");
                        // Each file name is turned into a preferences name, for example
                        // "user_prefs.xml" becomes "user_prefs", then opened and emptied; the file
                        // itself stays on disk.
                        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                              .edit()
                              .clear()
                              .apply();
                        XLog.tag(TAG).d("已清除: " + prefsName);
                    }
                }
            }
            // Logged even when the folder did not exist and nothing was cleared.
            XLog.tag(TAG).d("所有SharedPreferences已清除");
        } catch (Exception e) {
            XLog.tag(TAG).e("清除所有SharedPreferences失败", e);
        }
    }

    /**
     * 完整的用户退出登录
     * 包括：清除 Credential 状态 + 清除本地用户数据
     * 使用全局配置自动清除所有标记为需要清除的 SharedPreferences
     *
     * @param logoutCallback 登出结果回调（可选）
     */
    public void signOut(LogoutCallback logoutCallback) {
        // Local data is cleared on both branches, so the outcome depends only on the local step:
        // onLogoutSuccess is reported even when clearing credential state failed. Both callbacks
        // run on the instance executor thread.
        XLog.tag(TAG).d("开始完整登出流程（实例方法）");
        
        // 步骤1：清除 Credential 状态
        clearCredentialState(context, new ClearStateCallback() {
            @Override
            public void onSuccess() {
                XLog.tag(TAG).d("Credential状态清除成功，继续清除本地数据");
                
                // 步骤2：清除本地用户数据（使用全局配置）
                try {
                    // Runs only after clearing credential state finishes, so local preferences are
                    // emptied after the credential step rather than in parallel with it.
                    clearLocalUserData(context);
                    
                    XLog.tag(TAG).d("登出流程完成");
                    
                    // logoutCallback is optional; with null the logout still runs and its outcome
                    // is only logged.
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutSuccess();
                    }
                } catch (Exception e) {
                    // clearLocalUserData catches per-file errors itself, so this catch sees only
                    // failures outside that loop, such as a null global config.
                    XLog.tag(TAG).e("清除本地数据失败", e);
                    
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutFailure("清除本地数据失败: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // The credential error is only logged, and it is not passed to the caller when
                // local clearing then succeeds.
                XLog.tag(TAG).w("清除Credential状态失败，但继续清除本地数据: " + error);
                
                // 即使清除 Credential 状态失败，也继续清除本地数据
                try {
                    // 清除本地用户数据（使用全局配置）
                    clearLocalUserData(context);
                    
                    XLog.tag(TAG).d("本地数据已清除（Credential状态清除失败）");
                    
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutSuccess(); // 视为成功，因为本地数据已清除
                    }
                } catch (Exception e) {
                    XLog.tag(TAG).e("清除本地数据也失败", e);
                    
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutFailure("登出失败: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 完整的用户退出登录（静态方法，供外部调用）
     * 包括：清除 Credential 状态 + 清除本地用户数据
     * 
     * @param context           Context
     * @param logoutCallback    登出结果回调（可选）
     */
    public static void signOut(Context context, LogoutCallback logoutCallback) {
        // Same two-step sequence as the instance signOut, but it clears credentials through
        // clearCredentialStateStatic, so it needs no helper instance and its callbacks run on a
        // fresh executor thread.
        XLog.tag(TAG).d("开始完整登出流程（静态方法）");
        
        // 步骤1：清除 Credential 状态
        clearCredentialStateStatic(context, new ClearStateCallback() {
            @Override
            public void onSuccess() {
                XLog.tag(TAG).d("Credential状态清除成功，继续清除本地数据");
                
                // 步骤2：清除本地用户数据（使用全局配置）
                try {
                    // Uses the global config, the same as the instance version and quickSignOut.
                    clearLocalUserData(context);
                    
                    XLog.tag(TAG).d("登出流程完成");
                    
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutSuccess();
                    }
                } catch (Exception e) {
                    XLog.tag(TAG).e("清除本地数据失败", e);
                    
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutFailure("清除本地数据失败: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                XLog.tag(TAG).w("清除Credential状态失败，但继续清除本地数据: " + error);
                
                // 即使清除 Credential 状态失败，也继续清除本地数据
                try {
                    // 清除本地用户数据（使用全局配置）
                    clearLocalUserData(context);
                    
                    XLog.tag(TAG).d("本地数据已清除（Credential状态清除失败）");
                    
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutSuccess(); // 视为成功，因为本地数据已清除
                    }
                } catch (Exception e) {
                    XLog.tag(TAG).e("清除本地数据也失败", e);
                    
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutFailure("登出失败: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 快速登出（仅清除本地数据）
     * 使用全局配置自动清除所有标记为需要清除的 SharedPreferences
     * 适用于不需要清除 Credential 状态的场景
     * 
     * @param context Context
     */
    public static void quickSignOut(Context context) {
        // Runs synchronously on the caller's thread and leaves Credential Manager state untouched,
        // so a later smartOneTapSignIn may still offer the same account.
        XLog.tag(TAG).d("快速登出（仅清除本地数据）");
        clearLocalUserData(context);
    }

    /**
     * 生成 nonce
     */
    private String generateNonce() {
        // Hashes a random UUID with SHA-256 and returns the 32-byte digest as 64 lowercase hex
        // characters; if SHA-256 is unavailable, the plain 36-character UUID string is returned
        // instead.
        String nonce = UUID.randomUUID().toString();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(nonce.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0 to 255 before hex conversion:
                // byte -1 gives "ff" rather than "ffffffff", and byte 10 gives "a", which the next
                // check pads to "0a".
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            XLog.tag(TAG).e("Failed to generate nonce", e);
            // The fallback nonce is still random, just not hashed.
            return nonce;
        }
    }
}
