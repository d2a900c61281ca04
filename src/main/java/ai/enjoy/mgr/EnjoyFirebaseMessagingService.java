/*
 * Handles FCM token refreshes and incoming FCM messages. A new token is always cached locally. It
 * is sent to the server only when the user is logged in, otherwise it is left cached for later
 * sync. Ably is then told to re-register push, and any exception from that step is logged. Each
 * incoming message is logged and passed to handleCustomMessage. That method keeps only family
 * pushes without a notification payload. It routes them to the current activity when the app is in
 * the foreground, and to a data-only notification otherwise.
 */
package ai.enjoy.mgr;

import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.handler.FamilyPushCoordinator;

import com.elvishew.xlog.XLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * 自定义FCM消息服务
 * 处理FCM消息接收和token更新
 */
public class EnjoyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "EnjoyFCMService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        
        XLog.tag(TAG).i("FCM token更新: " + token);
        
        // 1. 总是本地缓存token
        BusinessDataCacheManager.getInstance().saveFcmToken(token);
        
        // 2. 如果用户已登录，立即同步到服务器
        if (LoginManager.getInstance().isLoggedIn()) {
            BusinessDataCacheManager.getInstance().syncFcmTokenToServer();
        } else {
            XLog.tag(TAG).i("用户未登录，FCM token已缓存，待登录后同步");
        }
        
        // 3. 通知Ably SDK使用新FCM token重新注册
        try {
            // The try block keeps an Ably failure from propagating out of onNewToken; the token
            // has already been cached and, if logged in, synced by this point.
            AblyManager ablyManager = AblyManager.getInstance(this);
            ablyManager.activatePush();
            XLog.tag(TAG).i("已通知Ably SDK使用新FCM token重新注册");
        } catch (Exception e) {
            XLog.tag(TAG).e("通知Ably更新FCM token失败: " + e.getMessage(), e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        
        XLog.tag(TAG).d("收到FCM消息: from=%s, data=%s", 
                       message.getFrom(), 
                       message.getData());

        // 处理自定义消息
        handleCustomMessage(message);
    }
    
    /**
     * 处理自定义消息
     */
    private void handleCustomMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        XLog.tag(TAG).d("处理自定义FCM消息: %s", data);

        // Non-family pushes are dropped here; an absent key reaches isFamilyPush as null because
        // Map.get returns null for missing keys.
        if (!FamilyPushCoordinator.isFamilyPush(
                data.get("notificationType"),
                data.get("taskType"))) {
            return;
        }

        // Returning here avoids showing a second notification for a message the system tray
        // already displays.
        if (message.getNotification() != null) {
            // 携带notification的payload由系统托盘展示
            XLog.tag(TAG).d("Family FCM notification payload uses system tray display");
            return;
        }

        ActivityLifecycleManager lifecycleManager = ActivityLifecycleManager.getInstance();
        // Foreground pushes go to the visible activity for in-app handling. Background ones use
        // the application context, because an activity may not be available then.
        if (lifecycleManager.isApplicationInForeground()) {
            FamilyPushCoordinator.tryHandleFamilyPush(lifecycleManager.getCurrentActivity(), data);
        } else {
            FamilyPushCoordinator.showFamilyDataOnlyNotification(getApplicationContext(), data);
        }
    }
}
