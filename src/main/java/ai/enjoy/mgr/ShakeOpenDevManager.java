/*
 * Opens a native debug tools screen when the device is shaken twice within a short window, in
 * debug or stage builds. init registers for app foreground and background callbacks so the
 * accelerometer listener runs only while the app is visible; destroy undoes this. onSensorChanged
 * filters readings by force, debounce and a counting window, then tryOpenDevPage applies a
 * cooldown, picks the visible activity and posts the launch onto its UI thread. The screen class
 * is looked up by name at run time, and launching is skipped in the official flavor.
 */
package ai.enjoy.mgr;

import ai.enjoy.utils.EnjoyBuildConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

/**
 * 连续摇晃启动开发者调试页。
 * 仅在 debug/stage 且非 official 包内启用原生入口，official 包不启用摇晃开发页入口。
 */
public class ShakeOpenDevManager implements SensorEventListener, ActivityLifecycleManager.AppLifecycleListener {
    private static final String TAG = "ShakeOpenDevManager";
    private static final String DEBUG_TOOLS_ACTIVITY = "ai.enjoy.debug.DebugToolsActivity";
    /**
     * Threshold in units of gravity: readings are divided by standard gravity, so a phone at rest
     * measures about 1.0.
     */
    private static final float SHAKE_THRESHOLD_G = 2.7f;
    private static final long SHAKE_COUNT_WINDOW_MS = 2000L;
    private static final long SHAKE_EVENT_DEBOUNCE_MS = 500L;
    private static final long SHAKE_OPEN_COOLDOWN_MS = 3000L;
    private static final int SHAKE_COUNT_THRESHOLD = 2;

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ShakeOpenDevManager sInstance;
    private static final Object LOCK = new Object();

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Application application;

    private boolean initialized = false;
    private boolean listening = false;
    private long lastShakeEventAtMs = 0L;
    private long firstShakeAtMs = 0L;
    private int shakeCount = 0;
    /**
     * Static cooldown stamp for the last time the debug screen was opened.
     */
    private static long sLastOpenDevPageAtMs = 0L;

    private ShakeOpenDevManager() {
    }

    public static ShakeOpenDevManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new ShakeOpenDevManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A no-op outside debug/stage builds, on a second call, or for a null application.
     */
    public synchronized void init(Application application) {
        if (!EnjoyBuildConfig.isDebugOrStage()
                || initialized
                || application == null) {
            return;
        }
        this.application = application;
        this.sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // Registered before the foreground check below, so the listener is running either way once
        // init returns.
        ActivityLifecycleManager.getInstance().registerAppLifecycleListener(this);
        initialized = true;

        // 初始化时如果应用已在前台，立即启动监听
        if (ActivityLifecycleManager.getInstance().isApplicationInForeground()) {
            startListening();
        }
    }

    public synchronized void destroy() {
        if (!initialized) {
            return;
        }
        stopListening();
        ActivityLifecycleManager.getInstance().unregisterAppLifecycleListener(this);
        sensorManager = null;
        accelerometer = null;
        application = null;
        initialized = false;
    }

    /**
     * 应用进入前台时启动摇晃监听
     */
    @Override
    public void onAppForeground() {
        startListening();
    }

    /**
     * 应用进入后台时停止摇晃监听
     */
    @Override
    public void onAppBackground() {
        stopListening();
    }

    private synchronized void startListening() {
        if (!EnjoyBuildConfig.isDebugOrStage()) return;
        if (listening || sensorManager == null || accelerometer == null) return;
        // listening takes the result of registerListener, so a failed registration leaves it false
        // and a later foreground event can try again.
        listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    private synchronized void stopListening() {
        if (!listening || sensorManager == null) return;
        sensorManager.unregisterListener(this);
        listening = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!EnjoyBuildConfig.isDebugOrStage()) return;
        if (event == null || event.values == null || event.values.length < 3) return;

        float ax = event.values[0] / SensorManager.GRAVITY_EARTH;
        float ay = event.values[1] / SensorManager.GRAVITY_EARTH;
        float az = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: values (0, 9.81, 26.5) m/s² give about (0, 1.0, 2.70) g and a magnitude near
        // 2.88, which passes the 2.7 threshold.
        double gForce = Math.sqrt(ax * ax + ay * ay + az * az);
        if (gForce < SHAKE_THRESHOLD_G) {
            return;
        }

        long nowMs = System.currentTimeMillis();
        // Strong readings closer than 500 ms to the previous counted one are dropped, so one
        // physical shake is counted once.
        if (nowMs - lastShakeEventAtMs < SHAKE_EVENT_DEBOUNCE_MS) {
            return;
        }
        lastShakeEventAtMs = nowMs;

        // Starts a new 2 s window when the last one has expired; because firstShakeAtMs starts at
        // 0 and is reset to 0 after a trigger, the first counted shake always opens a window.
        // Shakes at 0 ms and 800 ms trigger; shakes at 0 ms and 2500 ms leave the count at 1.
        if (nowMs - firstShakeAtMs > SHAKE_COUNT_WINDOW_MS) {
            firstShakeAtMs = nowMs;
            shakeCount = 0;
        }

        shakeCount += 1;
        if (shakeCount >= SHAKE_COUNT_THRESHOLD) {
            shakeCount = 0;
            firstShakeAtMs = 0L;
            tryOpenDevPage(nowMs);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }

    private void tryOpenDevPage(long nowMs) {
        // A 3 s cooldown on top of the counting window keeps repeated shakes from stacking debug
        // screens.
        if (nowMs - sLastOpenDevPageAtMs < SHAKE_OPEN_COOLDOWN_MS) {
            return;
        }
        // 优先取当前页面，没有则取栈顶页面
        ActivityLifecycleManager lifecycleManager = ActivityLifecycleManager.getInstance();
        Activity top = lifecycleManager.getCurrentActivity();
        if (top == null) {
            top = lifecycleManager.getTopActivity();
        }
        if (top == null || top.isFinishing() || top.isDestroyed()) {
            return;
        }
        // Skipped when the debug tools screen is already on top.
        if (DEBUG_TOOLS_ACTIVITY.equals(top.getClass().getName())) {
            return;
        }
        sLastOpenDevPageAtMs = nowMs;
        final Activity activity = top;
        activity.runOnUiThread(() -> launchDebugToolsActivity(activity));
        XLog.d(TAG, "Shake detected, opened native debug tools");
    }

    private void launchDebugToolsActivity(Activity topActivity) {
        if (EnjoyBuildConfig.isOfficialFlavor()) {
            return;
        }
        try {
            // Looked up by name, so this code compiles and runs in builds that do not contain that
            // activity; ClassNotFoundException is swallowed.
            Class<?> debugToolsClass = Class.forName(DEBUG_TOOLS_ACTIVITY);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(topActivity, new Intent(topActivity, debugToolsClass));
        } catch (ClassNotFoundException e) {
            // 未包含 DebugToolsActivity 时直接忽略
        }
    }

    /**
     * Writes a debug log line, then starts the activity; a null intent returns without starting
     * anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
