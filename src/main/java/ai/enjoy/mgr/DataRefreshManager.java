/*
 * Refreshes app data when the app returns to the foreground and cancels delayed work when it goes
 * to the background. init registers a lifecycle listener. Its foreground callback runs refreshData
 * and both purchase-restore methods, and its background callback removes the pending reward
 * request. cleanup unregisters that listener. The handler and runnable fields are the state shared
 * between refreshData and cancelPendingRequests. Each restore method acts at once when logged in,
 * and otherwise waits for the next login result through a callback that removes itself after one
 * result.
 */
package ai.enjoy.mgr;

import ai.enjoy.business.event.ChatRealityStatusEventResolver;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.purchase.PurchaseManager;
import ai.enjoy.business.purchase.google.GooglePayment;
import ai.enjoy.business.purchase.stripe.StripePayment;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.net.api.login.UserInfoOfLoginVO;

import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;

/**
 * @description 数据刷新管理（应用回到前台时刷新数据）
 */
public class DataRefreshManager {
    
    /**
     * Bound to the main looper, so the delayed reward request runs on the main thread whichever
     * thread posts it.
     */
    private final Handler rewardGetHandler = new Handler(Looper.getMainLooper());
    /**
     * Held so cancelPendingRequests can remove the runnable posted by the latest refreshData; it
     * is reset to null only after cancellation.
     */
    private Runnable rewardGetRunnable;
    
    /**
     * Kept so cleanup can unregister the same listener instance; it stays null until init runs,
     * which makes cleanup a no-op before then.
     */
    private ActivityLifecycleManager.AppLifecycleListener appListener;
    
    public static DataRefreshManager getInstance() {
        return DataRefreshManager.SingletonLoader.INSTANCE;
    }
    
    /**
     * Must run before lifecycle events can reach this class; calling it again replaces the stored
     * listener reference, and cleanup only unregisters the one stored last.
     */
    public void init() {
        // 监听应用进入前台/后台
        appListener = new ActivityLifecycleManager.AppLifecycleListener() {
            @Override
            public void onAppForeground() {
                // 前台显示时，刷新数据并恢复未完成的购买
                refreshData();
                restoreGooglePayPurchases();
                restoreStripePayPurchases();
            }
            
            @Override
            public void onAppBackground() {
                // 当app退入后台时，取消一些需要延迟的操作
                cancelPendingRequests();
            }
        };
        ActivityLifecycleManager.getInstance().registerAppLifecycleListener(appListener);
    }
    
    /**
     * 清理资源
     */
    public void cleanup() {
        if (appListener != null) {
            ActivityLifecycleManager.getInstance().unregisterAppLifecycleListener(appListener);
        }
    }
    
    /**
     * Login is checked again inside the runnable because the user may log out during the 10000 ms
     * delay. The user info refresh and group check run immediately, and only if the user is logged
     * in at call time.
     */
    private void refreshData() {
        // 延迟获取一次奖励信息
        rewardGetRunnable = new Runnable() {
            @Override
            public void run() {
                if (LoginManager.getInstance().isLoggedIn()) {
                    RightsManager.getInstance().rewardGetRequest();
                }
            }
        };
        rewardGetHandler.postDelayed(rewardGetRunnable, 10000);// 十秒后
        // 已登录时刷新用户信息
        if (LoginManager.getInstance().isLoggedIn()) {
            XLog.d("------------refreshData-------------");
            BusinessDataCacheManager.getInstance().refreshUserInfo(null);
            ChatRealityStatusEventResolver.postGroupCheck();
        }
    }
    
    /**
     * Nulling the field after removal makes a second background event do nothing.
     */
    private void cancelPendingRequests() {
        if(rewardGetRunnable != null){
            rewardGetHandler.removeCallbacks(rewardGetRunnable);
            rewardGetRunnable = null;
        }
    }

    /**
     * When logged out, the pending-purchase query is deferred to the next login result. The
     * callback removes itself on success or failure, so it handles one result only.
     */
    public void restoreGooglePayPurchases() {
        if(LoginManager.getInstance().isLoggedIn()){
            PurchaseManager.getInstance().providePayment(GooglePayment.class).queryPendingPurchases();
        }else{
            final LoginManager.LoginCallback mLoginCallback = new LoginManager.LoginCallback() {
                @Override
                public void onLoginSuccess(UserInfoOfLoginVO userInfoVO) {
                    PurchaseManager.getInstance().providePayment(GooglePayment.class).queryPendingPurchases();
                    LoginManager.getInstance().removeLoginResultListener(this);
                }

                @Override
                public void onLoginFailed(int errcode, String errMsg) {
                    LoginManager.getInstance().removeLoginResultListener(this);
                }
            };
            LoginManager.getInstance().addLoginResultListener(mLoginCallback);
        }
    }

    /**
     * Instead of querying, this passes StripePayment a success result with the fixed arguments
     * shown, reusing its result handling. The logged-out path defers the same call to the next
     * login result, as the Google method does.
     */
    public void restoreStripePayPurchases() {
        if(LoginManager.getInstance().isLoggedIn()){
            // 手动通知一次支付结果
            PurchaseManager.getInstance().providePayment(StripePayment.class).onStripePaymentResult(true, "restoreStripePayPurchases", "-1","");
        }else{
            final LoginManager.LoginCallback mLoginCallback = new LoginManager.LoginCallback() {
                @Override
                public void onLoginSuccess(UserInfoOfLoginVO userInfoVO) {
                    PurchaseManager.getInstance().providePayment(StripePayment.class).onStripePaymentResult(true, "restoreStripePayPurchases", "-1","");
                    LoginManager.getInstance().removeLoginResultListener(this);
                }

                @Override
                public void onLoginFailed(int errcode, String errMsg) {
                    LoginManager.getInstance().removeLoginResultListener(this);
                }
            };
            LoginManager.getInstance().addLoginResultListener(mLoginCallback);
        }
    }
    
    /**
     * Holder class: INSTANCE is built lazily, once, by JVM class initialization on the first
     * getInstance call.
     */
    private static class SingletonLoader {
        private static final DataRefreshManager INSTANCE = new DataRefreshManager();
    }
}
