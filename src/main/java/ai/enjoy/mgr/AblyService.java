/*
 * A deprecated Android service that exposes the shared AblyManager singleton: onCreate fetches it,
 * onStartCommand initializes it when the start intent carries an "api_key" extra, and LocalBinder
 * returns the service to clients bound in the same process. The service asks to be recreated if
 * killed, and destroying it only drops its reference and leaves the singleton running.
 */
package ai.enjoy.mgr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import io.ably.lib.types.AblyException;

/**
 * Ably服务
 * 提供Ably功能的后台服务
 * 
 * @deprecated 请直接使用AblyManager类来管理Ably连接和消息处理
 */
@Deprecated
public class AblyService extends Service {
    private static final String TAG = "AblyService";
    private final IBinder binder = new LocalBinder();
    private AblyManager ablyManager;

    /**
     * 本地服务绑定器
     */
    public class LocalBinder extends Binder {
        /**
         * Only usable by clients in the same process, since it returns the service object itself.
         */
        public AblyService getService() {
            return AblyService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service创建");
        ablyManager = AblyManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service启动");
        
        // 可以从Intent中获取API密钥进行初始化
        if (intent != null && intent.hasExtra("api_key")) {
            // initialize ignores this key if the manager already has a connection.
            String apiKey = intent.getStringExtra("api_key");

            try {
                ablyManager.initialize(apiKey);
                Log.i(TAG, "Ably初始化成功");
            } catch (AblyException e) {
                Log.e(TAG, "Ably初始化失败", e);
            }
        }

        // 如果服务被杀死，系统会尝试重新创建服务
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Service绑定");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Service解绑");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service销毁");
        
        // 仅断开对共享Ably实例的引用
        if (ablyManager != null) {
            // The shared singleton is left running, since other users of AblyManager still rely
            // on it; only this service's reference is dropped.
            ablyManager = null;
        }
    }

    /**
     * 获取AblyManager实例
     */
    public AblyManager getAblyManager() {
        // Null after onDestroy.
        return ablyManager;
    }
}
