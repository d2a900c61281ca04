/*
 * Keeps one process-wide Ably realtime connection and tracks the channel listeners and push work
 * that must outlive reconnects and client-id changes. Callers get the singleton and then call
 * initialize with an API key and updateClientId in either order. Whichever of the two runs second
 * builds the connection, because a client id that arrives before the key is held in
 * pendingClientId. The connection-state listener drives the follow-up work: on connected it runs
 * any pending push activation, repeats the push subscription for the saved user channel and resets
 * the backoff. On failed or suspended it schedules a reconnect on a private handler thread with
 * doubling delays.
 */
package ai.enjoy.mgr;

import ai.enjoy.business.notification.handler.NotificationHandler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.elvishew.xlog.XLog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.ChannelState;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.realtime.ConnectionStateListener;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AblyManager {
    private static final String TAG = "AblyManager";
    /**
     * Created lazily under the class lock and shared by the whole process; release does not clear
     * it.
     */
    private static AblyManager instance;
    private AblyRealtime ablyRealtime;
    private Context context;
    private String currentApiKey;
    /**
     * True only while the last reported state is connected; every other state clears it, so
     * publishMessage refuses and activatePush defers.
     */
    private boolean isConnected = false;
    /**
     * Set by activatePush when there is no live connection and cleared only after push activation
     * succeeds, so a failed activation is tried again on the next connected event.
     */
    private boolean pendingPushActivation = false; // 是否有待激活的Push操作
    /**
     * Holds a client id given before any API key exists; initialize consumes it.
     */
    private String pendingClientId; // 暂存的clientId
    /**
     * Holds the "user:<id>" channel whose push subscription is repeated on every connected event.
     */
    private String pushChannelName; // Push订阅的通道名称
    /**
     * Exponent for the reconnect backoff; clearReconnectCallbacks sets it back to zero.
     */
    private int reconnectAttempts = 0;
    private Handler reconnectHandler;
    private HandlerThread reconnectThread;
    /**
     * Separates a fresh connection's first connect from later reconnects; closeConnection resets
     * it, so a rebuilt connection skips the reattach on its first connect.
     */
    private boolean hasEverConnected = false;
    private static final int MAX_RECONNECT_DELAY_MS = 60_000;
    /**
     * Maps a channel name to the Ably listener added by subscribeChannel, so the listener can be
     * replaced, resubscribed after a rebuild, or reattached after an interruption; subscribeEvent
     * listeners are not recorded here.
     */
    private final Map<String, Channel.MessageListener> subscribedChannels = new ConcurrentHashMap<>();

    // 消息监听器接口
    public interface MessageListener {
        /**
         * Both wrappers in this class pass the message's name as the first argument, not the
         * channel it arrived on.
         */
        void onMessageReceived(String channelName, String message, long timestamp);
    }

    private AblyManager(Context context) {
        this.context = context;
    }

    /**
     * 获取Ably管理器实例
     */
    public static synchronized AblyManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the long-lived singleton holds no reference to the
            // caller's component; the context passed on later calls is ignored.
            instance = new AblyManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 初始化Ably服务
     * 
     * @param ablyApiKey Ably API密钥
     */
    public void initialize(String ablyApiKey) throws AblyException {
        // A second call is ignored once a connection exists, even with a different key; if no
        // connection was built yet, the new key simply replaces the stored one.
        if (ablyRealtime != null) {
            XLog.tag(TAG).w("Ably已经初始化");
            return;
        }

        // 打印 Firebase 配置信息
        printFirebaseConfig();

        currentApiKey = ablyApiKey;

        // 检查是否有暂存的clientId，优先使用
        XLog.tag(TAG).i("initialize: {} {}" + pendingClientId, currentApiKey);
        // The client id was stored by an earlier updateClientId, so the key is the last missing
        // piece and the connection is built now.
        if (pendingClientId != null) {
            XLog.tag(TAG).i("检测到待处理的clientId，立即建立连接: {}" + pendingClientId, currentApiKey);
            String clientId = pendingClientId;

            // 清除暂存状态
            pendingClientId = null;

            // 立即建立Ably连接
            createAblyConnection(clientId);
        } else {
            XLog.tag(TAG).i("pendingClientId is null, skip createAblyConnection. currentApiKey: {}", currentApiKey);
        }
    }

    /**
     * 打印 Firebase 配置信息
     */
    private void printFirebaseConfig() {
        // Any exception, for example when no default FirebaseApp exists, is only logged, and
        // initialization carries on.
        try {
            FirebaseApp firebaseApp = FirebaseApp.getInstance();
            FirebaseOptions options = firebaseApp.getOptions();

            XLog.tag(TAG).i("=== Firebase 配置信息 ===");
            XLog.tag(TAG).i("GCM Sender ID: " + options.getGcmSenderId());
            XLog.tag(TAG).i("Project ID: " + options.getProjectId());
            XLog.tag(TAG).i("Application ID: " + options.getApplicationId());
            XLog.tag(TAG).i("API KEY: " + options.getApiKey());
        } catch (Exception e) {
            XLog.tag(TAG).e("获取 Firebase 配置失败: " + e.getMessage(), e);
        }
    }

    /**
     * 更新clientId并重新初始化连接
     * 
     * @param newClientId 新的客户端ID
     */
    public void updateClientId(String newClientId) throws AblyException {
        // With no key yet, only the id is stored; a later call replaces it, and initialize
        // connects with the latest one.
        if (currentApiKey == null) {
            XLog.tag(TAG).w("updateClient Ably尚未初始化，暂存clientId待apiKey就绪后自动连接: " + newClientId);
            pendingClientId = String.valueOf(newClientId);
            return;
        }

        String newClientIdStr = String.valueOf(newClientId);
        // This is null while no connection exists, so the first id given after the key always
        // leads to a connection being built.
        String currentClientId = getClientId();

        // 如果clientId没有变化，直接返回
        if (newClientIdStr.equals(currentClientId)) {
            XLog.tag(TAG).w("clientId未变化，跳过重建: " + newClientIdStr);
            return;
        }

        XLog.tag(TAG).i("更新clientId: " + currentClientId + " -> " + newClientIdStr);

        // 保存当前的频道订阅
        Map<String, Channel.MessageListener> subs = new ConcurrentHashMap<>(subscribedChannels);

        // 关闭现有连接
        boolean pushPending = pendingPushActivation;
        closeConnection();
        pendingPushActivation = pushPending;

        // 创建新连接
        createAblyConnection(newClientIdStr);

        // 恢复频道订阅
        for (Map.Entry<String, Channel.MessageListener> entry : subs.entrySet()) {
            try {
                Channel ch = ablyRealtime.channels.get(entry.getKey());
                ch.subscribe(entry.getValue());
                subscribedChannels.put(entry.getKey(), entry.getValue());
                XLog.tag(TAG).i("恢复频道订阅: " + entry.getKey());
            } catch (AblyException e) {
                XLog.tag(TAG).e("恢复频道订阅失败: " + entry.getKey(), e);
            }
        }
    }

    /**
     * 关闭连接
     */
    private void closeConnection() {
        // Keeps the key, the pending client id and the push channel name, so the connection can be
        // rebuilt; the reconnect thread also stays alive and only its queued tasks are dropped.
        if (ablyRealtime != null) {
            ablyRealtime.close();
            ablyRealtime = null;
        }
        isConnected = false;
        hasEverConnected = false;
        subscribedChannels.clear();
        clearReconnectCallbacks();

        // 重置Push激活状态
        pendingPushActivation = false;
    }

    /**
     * 创建Ably连接
     */
    private void createAblyConnection(String clientId) throws AblyException {
        // autoConnect makes the client start connecting as soon as it is constructed, and the
        // state listener below receives the transitions.
        ClientOptions options = new ClientOptions();
        options.key = currentApiKey;
        options.clientId = clientId;
        options.autoConnect = true; // 自动连接

        // 添加超时配置
        options.realtimeRequestTimeout = 10000; // 实时通信超时 10秒
        options.httpOpenTimeout = 5000; // HTTP连接超时 5秒
        options.httpRequestTimeout = 10000; // HTTP请求超时 10秒

        // 断线重连配置
        options.fallbackRetryTimeout = 10 * 60 * 1000;

        // 设置日志级别
        options.logLevel = 2;

        ablyRealtime = new AblyRealtime(options);
        // Passes the stored application context to the client before any push call made through
        // this class.
        ablyRealtime.setAndroidContext(context);

        // 监听连接状态
        ablyRealtime.connection.on(new ConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(ConnectionStateChange stateChange) {
                XLog.tag(TAG).d("连接状态改变: " + stateChange.current.name()
                        + ", previous: " + stateChange.previous.name()
                        + ", recovered: " + (stateChange.reason == null ? "null" : stateChange.reason.message));
                // Runs on the client's callback thread and sets the flag again on every
                // transition.
                isConnected = stateChange.current == ConnectionState.connected;
                switch (stateChange.current) {
                    case connected:
                        XLog.tag(TAG).i("已成功连接到Ably");
                        // Example: a fresh connection going from connecting to connected only sets
                        // the flag; a later move from disconnected or connecting to connected
                        // reattaches channels; a connected-to-connected update does neither.
                        if (stateChange.previous == ConnectionState.connecting && !hasEverConnected) {
                            hasEverConnected = true;
                        } else if (stateChange.previous != ConnectionState.connected) {
                            reattachChannelsIfNeeded();
                        }

                        // 如果有待激活的Push操作，现在可以执行了
                        if (pendingPushActivation) {
                            XLog.tag(TAG).i("执行待激活的Push激活");
                            executePushActivation();
                        }

                        // 发起Push通道订阅
                        performPushSubscription();

                        // After a successful connect, the next failure starts the backoff again at
                        // one second.
                        resetReconnectDelay();
                        break;
                    // No reconnect is scheduled here; only failed and suspended states schedule
                    // one.
                    case disconnected:
                        XLog.tag(TAG).w("与Ably断开连接");
                        break;
                    case failed:
                        XLog.tag(TAG).e("连接失败: " + stateChange.reason);
                        scheduleReconnect();
                        break;
                    case suspended:
                        XLog.tag(TAG).w("连接已挂起");
                        scheduleReconnect();
                        break;
                }
            }
        });
    }

    /**
     * 订阅频道
     * 
     * @param channelName 频道名称
     * @param listener    消息监听器
     */
    public void subscribeChannel(String channelName, MessageListener listener) {
        // Without a connection the call is dropped and the listener is not stored, so it is not
        // applied later.
        if (ablyRealtime == null) {
            XLog.tag(TAG).e("Ably未初始化");
            return;
        }

        try {
            Channel channel = ablyRealtime.channels.get(channelName);

            // Only one listener from this method stays on a channel name: an earlier one is
            // unsubscribed before the new one is added.
            Channel.MessageListener oldListener = subscribedChannels.remove(channelName);
            if (oldListener != null) {
                channel.unsubscribe(oldListener);
                XLog.tag(TAG).w("频道 " + channelName + " 已有订阅，先移除旧 listener");
            }

            Channel.MessageListener newlistener = new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    XLog.tag(TAG).d("收到消息 - 频道: " + message.name + ", 内容: " + message.data);
                    // A null listener is allowed; the message is then only logged.
                    if (listener != null) {
                        listener.onMessageReceived(message.name, message.data.toString(), message.timestamp);
                    }
                }
            };

            channel.subscribe(newlistener);
            XLog.tag(TAG).i("成功订阅频道: " + channelName);
            subscribedChannels.put(channelName, newlistener);
        } catch (AblyException e) {
            XLog.tag(TAG).e("订阅频道失败: " + e.getMessage(), e);
        }
    }

    /**
     * Subscribes to "user:<id>" and passes each message body to one NotificationHandler, which is
     * created once per call and shared by all messages on that subscription.
     */
    public void enjoySubscribeChannel(long userId) {
        NotificationHandler notificationHandler = new NotificationHandler();
        subscribeChannel(String.format(Locale.US, "user:%d", userId), new MessageListener() {
            @Override
            public void onMessageReceived(String channelName, String message, long timestamp) {
                XLog.tag(TAG).d("ably onMessageReceived: eventName=%s | timestamp=%d | data=%s", channelName, timestamp,
                        message);
                notificationHandler.handleNotification(message);
            }
        });
    }

    /**
     * 订阅指定频道的Push通知
     * 
     * @param userId 用户ID
     */
    public void subscribePushNotification(long userId) {
        // 保存频道名称供后续使用
        pushChannelName = String.format(Locale.US, "user:%d", userId);

        // 如果连接已经建立，立即执行订阅
        if (ablyRealtime != null && isConnected) {
            // The channel name stays stored either way, so this subscription is also repeated by
            // the connected handler after every reconnect.
            performPushSubscription();
        } else {
            XLog.tag(TAG).i("Ably未连接，Push订阅将在连接建立后自动执行: " + pushChannelName);
        }
    }

    /**
     * 执行Push通道订阅
     */
    private void performPushSubscription() {
        // Quietly does nothing until both a connection and a push channel name exist.
        if (ablyRealtime == null || pushChannelName == null) {
            return;
        }

        // The client and device subscriptions are both requested without waiting; results are only
        // logged, and the next connected event tries again.
        Channel channel = ablyRealtime.channels.get(pushChannelName);

        // 订阅客户端Push通知
        channel.push.subscribeClientAsync(new CompletionListener() {
            @Override
            public void onSuccess() {
                XLog.tag(TAG).i("Push subscribeClient成功: " + pushChannelName);
            }

            @Override
            public void onError(ErrorInfo reason) {
                XLog.tag(TAG).e("Push subscribeClient失败: " + pushChannelName + ", " + reason.message);
            }
        });

        // 订阅设备Push通知
        channel.push.subscribeDeviceAsync(new CompletionListener() {
            @Override
            public void onSuccess() {
                XLog.tag(TAG).i("Push subscribeDevice成功: " + pushChannelName);
            }

            @Override
            public void onError(ErrorInfo reason) {
                XLog.tag(TAG).e("Push subscribeDevice失败: " + pushChannelName + ", " + reason.toString());
            }
        });

        XLog.tag(TAG).i("已发起Push通道订阅: " + pushChannelName);
    }

    /**
     * 订阅事件
     * 
     * @param channelName 频道名称
     * @param eventName   事件名称
     * @param listener    消息监听器
     */
    public void subscribeEvent(String channelName, String eventName, MessageListener listener) {
        // This listener is not recorded in subscribedChannels, so it is not restored after
        // updateClientId or reattached here; each call adds another listener.
        if (ablyRealtime == null) {
            XLog.tag(TAG).e("Ably未初始化");
            return;
        }

        try {
            Channel channel = ablyRealtime.channels.get(channelName);
            channel.subscribe(eventName, new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    XLog.tag(TAG).d("收到事件消息 - 事件: " + message.name + ", 内容: " + message.data);
                    if (listener != null) {
                        listener.onMessageReceived(message.name, message.data.toString(), message.timestamp);
                    }
                }
            });
            XLog.tag(TAG).i("成功订阅事件: " + eventName + " 在频道: " + channelName);
        } catch (AblyException e) {
            XLog.tag(TAG).e("订阅事件失败: " + e.getMessage(), e);
        }
    }

    /**
     * 发送消息
     * 
     * @param channelName 频道名称
     * @param eventName   事件名称
     * @param data        消息数据
     */
    public void publishMessage(String channelName, String eventName, Object data) {
        if (ablyRealtime == null) {
            XLog.tag(TAG).e("Ably未初始化");
            return;
        }

        // Messages are refused rather than queued while not connected.
        if (!isConnected) {
            XLog.tag(TAG).w("未连接到Ably，无法发送消息");
            return;
        }

        try {
            Channel channel = ablyRealtime.channels.get(channelName);
            channel.publish(eventName, data, new CompletionListener() {
                @Override
                public void onSuccess() {
                    XLog.tag(TAG).i("消息发送成功");
                }

                @Override
                public void onError(ErrorInfo reason) {
                    XLog.tag(TAG).e("消息发送失败: " + reason.message);
                }
            });
        } catch (AblyException e) {
            XLog.tag(TAG).e("发送消息异常: " + e.getMessage(), e);
        }
    }

    /**
     * 取消订阅频道
     * 
     * @param channelName 频道名称
     */
    public void unsubscribeChannel(String channelName) {
        if (ablyRealtime == null) {
            return;
        }

        try {
            // A failure here is logged and the stored entry is then left in place.
            Channel channel = ablyRealtime.channels.get(channelName);
            // Removes every listener on the channel and drops any subscribedChannels entry, so a
            // later reattach or updateClientId does not subscribe the stored listener again.
            channel.unsubscribe();
            subscribedChannels.remove(channelName);
            XLog.tag(TAG).i("已取消订阅频道: " + channelName);
        } catch (Exception e) {
            XLog.tag(TAG).e("取消订阅失败: " + e.getMessage(), e);
        }
    }

    /**
     * 检查连接状态
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 获取客户端ID
     */
    public String getClientId() {
        // Null until a connection has been built.
        if (ablyRealtime != null && ablyRealtime.auth != null) {
            return ablyRealtime.auth.clientId;
        }
        return null;
    }

    /**
     * 获取Ably实例（谨慎使用）
     */
    public AblyRealtime getAblyRealtime() {
        return ablyRealtime;
    }

    /**
     * 激活Push功能
     * 如果Ably已经连接，立即激活；如果未连接，等待连接成功后自动激活
     */
    public void activatePush() {
        // Both deferred branches only set the flag; the connected handler performs the activation
        // later.
        if (ablyRealtime == null) {
            XLog.tag(TAG).w("Ably未初始化，Push激活将在初始化并连接建立后自动执行");
            pendingPushActivation = true;
            return;
        }

        if (!isConnected) {
            XLog.tag(TAG).w("Ably未连接，Push激活将在连接建立后自动执行");
            pendingPushActivation = true;
            return;
        }

        // 连接已建立，直接执行Push激活
        executePushActivation();
    }

    /**
     * 执行Push激活操作
     */
    private void executePushActivation() {
        if (ablyRealtime == null) {
            XLog.tag(TAG).w("执行Push激活时Ably已释放");
            return;
        }

        try {
            // The pending flag is cleared only after activate returns, so an exception keeps it
            // set for the next connected event.
            ablyRealtime.push.activate();
            XLog.tag(TAG).i("Ably Push已激活");
            pendingPushActivation = false; // 重置待激活状态
        } catch (AblyException e) {
            XLog.tag(TAG).e("激活Push失败: " + e.getMessage(), e);
        }
    }

    /**
     * 停用Push功能
     */
    public void deactivatePush() {
        // There is no deferred deactivation: without a connection the request is only logged.
        if (ablyRealtime == null) {
            XLog.tag(TAG).w("Ably未初始化，无需停用Push");
            return;
        }

        try {
            ablyRealtime.push.deactivate();
            XLog.tag(TAG).i("Ably Push已停用");
        } catch (AblyException e) {
            XLog.tag(TAG).e("停用Push失败: " + e.getMessage(), e);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Closes the connection first, which empties the reconnect queue, then stops the thread;
        // with the key and ids cleared, later use needs initialize and updateClientId again on the
        // same instance.
        closeConnection();
        shutdownReconnectHandler();
        currentApiKey = null;
        pendingClientId = null;
        pushChannelName = null;
        XLog.tag(TAG).i("Ably资源已释放");
    }

    // region 重连调度与频道重附着
    private void ensureReconnectHandler() {
        // The thread is created on the first scheduled reconnect and reused until
        // shutdownReconnectHandler.
        if (reconnectHandler != null) {
            return;
        }
        reconnectThread = new HandlerThread("AblyReconnect");
        reconnectThread.start();
        reconnectHandler = new Handler(reconnectThread.getLooper());
    }

    /**
     * Drops every queued reconnect task and sets the backoff exponent back to zero.
     */
    private void clearReconnectCallbacks() {
        reconnectAttempts = 0;
        Handler handler = reconnectHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Setting both fields to null lets ensureReconnectHandler start a new thread if a reconnect is
     * scheduled afterwards.
     */
    private void shutdownReconnectHandler() {
        clearReconnectCallbacks();
        if (reconnectThread != null) {
            reconnectThread.quitSafely();
            reconnectThread = null;
        }
        reconnectHandler = null;
    }

    private void scheduleReconnect() {
        ensureReconnectHandler();
        // Delay is 2^attempts seconds, capped at 60000 ms: attempts 0 gives 1000, 3 gives 8000,
        // and 6 gives 64000, capped to 60000. Each call queues its own task.
        int delay = Math.min((int) (Math.pow(2, reconnectAttempts) * 1000), MAX_RECONNECT_DELAY_MS);
        reconnectAttempts++;
        reconnectHandler.postDelayed(() -> {
            // The task checks the connection again when it runs, because close or release may have
            // removed it, and it skips the reconnect if the client is already connected or
            // connecting.
            if (ablyRealtime == null)
                return;
            if (ablyRealtime.connection.state != ConnectionState.connected &&
                    ablyRealtime.connection.state != ConnectionState.connecting) {
                XLog.tag(TAG).i("主动触发重连，第 " + reconnectAttempts + " 次");
                ablyRealtime.connection.connect();
            }
        }, delay);
    }

    private void resetReconnectDelay() {
        // 连接建立后，清空重试计数与待执行任务
        clearReconnectCallbacks();
    }

    /**
     * Called only from the state listener of a live connection, so ablyRealtime is set; channels
     * already attached by the client are skipped.
     */
    private void reattachChannelsIfNeeded() {
        for (Map.Entry<String, Channel.MessageListener> entry : subscribedChannels.entrySet()) {
            try {
                Channel ch = ablyRealtime.channels.get(entry.getKey());
                if (ch.state == ChannelState.attached) {
                    XLog.tag(TAG).i("频道已由SDK自动恢复，跳过手动reattach: " + entry.getKey());
                    continue;
                }
                XLog.tag(TAG).i("频道未自动恢复(state=" + ch.state.name() + ")，手动reattach: " + entry.getKey());
                // Removes the stored listener first, so it is not registered twice.
                // Subscribing then attaches the channel again.
                ch.unsubscribe(entry.getValue());
                ch.subscribe(entry.getValue());
            } catch (AblyException e) {
                XLog.tag(TAG).e("重新附着频道失败: " + entry.getKey(), e);
            }
        }
    }
    // endregion
}
