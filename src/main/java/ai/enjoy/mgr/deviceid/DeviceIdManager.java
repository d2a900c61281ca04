package ai.enjoy.mgr.deviceid;

import ai.enjoy.mgr.AppExecutors;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Device ID manager SDK entry point.
 * <p>
 * Core responsibilities:
 * - Context initialization and lifecycle management.
 * - Thread-safe Device ID retrieval.
 * - Asynchronous Device ID retrieval without blocking the main thread.
 * - Provision of public APIs such as get/reset/setDeviceId.
 * - Device ID preheating to avoid blocking the first main-thread call, which could
 *   interfere with Android Keystore round-trips and risk ANR.
 * <p>
 * Usage guide:
 * 1. Initialize in Application.onCreate():
 *    DeviceIdManager.init(this);
 * <p>
 * 2. Fetch Device ID in a background thread:
 *    new Thread(() -> {
 *        String deviceId = DeviceIdManager.getDeviceId();
 *    }).start();
 * <p>
 * 3. Or fetch asynchronously with a {@link DeviceIdCallback}:
 *    DeviceIdManager.getDeviceIdAsync(context, callback);
 *    // Callback methods run on the main thread
 */
public class DeviceIdManager {
    private static final String TAG = "DeviceIdManager";

    /**
     * The handler is bound to the main looper at class load, so everything posted here runs on the
     * main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Application context. Must be the Application context to avoid memory leaks.
     */
    private static Context appContext;

    /**
     * Initialization flag.
     */
    private static volatile boolean initialized = false;

    /**
     * Device ID preload flag to prevent duplicate warmup work.
     */
    private static boolean preloadStarted = false;

    /**
     * Initializes DeviceIdManager.
     * <p>
     * This must be called during the Application startup phase before any other method.
     * It can safely be called more than once, but only the first call takes effect.
     *
     * @param context context object
     * @throws IllegalArgumentException if context is null
     */
    public static synchronized void init(@NonNull Context context) {
        // The flag is checked before the null test, so once initialized, a null context is ignored
        // with a warning instead of throwing.
        if (initialized) {
            Log.w(TAG, "DeviceIdManager already initialized");
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        // Keep only the Application context to avoid Activity leaks
        if (context instanceof Application) {
            // appContext is assigned before the volatile write to initialized, so any thread that
            // later reads initialized as true also sees this context. An Application instance is
            // kept as is; any other context is swapped for its application context.
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }

        // 标记初始化完成
        initialized = true;

        // Preload/warm up Device ID in a background thread to avoid first-call blocking on the main thread
        preloadDeviceId();

        Log.i(TAG, "DeviceIdManager initialized; Device ID preload scheduled");
    }

    /**
     * Gets the Device ID.
     * <p>
     * This method is thread-safe and may be called from any thread.
     * It performs synchronous work, so run it in a background thread for long operations.
     * <p>
     * 注意：必须先调用 init(context) 完成初始化，否则会抛出异常
     *
     * @return Device ID (UUID format)
     * @throws IllegalStateException if init(context) has not been called
     */
    @NonNull
    public static String getDeviceId() {
        checkInitialized();
        warnIfMainThread();
        return DeviceIdStorage.getDeviceId(appContext);
    }

    /**
     * Gets the Device ID (compatible with the legacy API).
     * <p>
     * If not initialized, this method will initialize automatically.
     * <p>
     * Recommendation: call init(context) explicitly during Application startup for clearer lifecycle behavior.
     *
     * @param context context object
     * @return Device ID (UUID format)
     */
    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        // This check is not synchronized, so two threads may both call init. init is synchronized
        // and rechecks the flag, so only the first one sets the context.
        if (!initialized) {
            Log.w(TAG, "DeviceIdManager not initialized, auto-initializing...");
            init(context);
        }
        // Unlike getDeviceId(), this path may also initialize. A first load here can still block
        // on Keystore when called on the main thread.
        warnIfMainThread();
        return DeviceIdStorage.getDeviceId(appContext);
    }

    /**
     * Gets the Device ID asynchronously and returns the result on the main thread.
     * <p>
     * Use this in UI code that runs on the main thread.
     *
     * @param context  context object
     * @param callback callback executed on the main thread
     */
    public static void getDeviceIdAsync(@NonNull Context context, @Nullable DeviceIdCallback callback) {
        // A null callback returns before init, so the call then neither initializes nor loads
        // anything.
        if (callback == null) {
            return;
        }

        if (!initialized) {
            init(context);
        }

        // Any exception thrown while loading is passed to onError. Both callbacks go through
        // MAIN_HANDLER, so they run on the main thread even when the caller was elsewhere.
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
            try {
                String deviceId = DeviceIdStorage.getDeviceId(appContext);
                MAIN_HANDLER.post(() -> callback.onSuccess(deviceId));
            } catch (Exception e) {
                MAIN_HANDLER.post(() -> callback.onError(e));
            }
        });
    }

    /**
     * Resets the Device ID.
     * <p>
     * Clears all stored Device ID values, including memory cache,
     * encrypted SharedPreferences, legacy storage, and file backups.
     * A new Device ID is generated the next time it is requested.
     * <p>
     * IMPORTANT: Call this method from a background thread.
     */
    public static void resetDeviceId() {
        // After this, the next read walks the fallback chain again. With a usable ANDROID_ID it
        // re-derives the same UUID as before; use resetToNewDeviceId for a random one.
        checkInitialized();
        DeviceIdStorage.resetDeviceId(appContext);
        Log.i(TAG, "Device ID reset");
    }

    /**
     * Resets the Device ID, compatible with the legacy API.
     *
     * @param context context object
     */
    public static void resetDeviceId(@NonNull Context context) {
        if (!initialized) {
            init(context);
        }
        DeviceIdStorage.resetDeviceId(appContext);
    }

    /**
     * Manually sets the Device ID.
     * <p>
     * Use this only in special cases such as manual provisioning or data migration.
     * The ID must be a valid UUID. If stored Device ID values already exist, they
     * will be replaced with this value.
     *
     * @param deviceId Device ID (UUID format)
     * @return normalized uppercase Device ID after the set operation
     * @throws IllegalStateException    if init() has not been called
     * @throws IllegalArgumentException if deviceId is null or not a valid UUID
     */
    @NonNull
    public static String setDeviceId(@NonNull String deviceId) {
        checkInitialized();
        String normalizedDeviceId = DeviceIdStorage.setDeviceId(appContext, deviceId);
        Log.i(TAG, "Device ID set: " + normalizedDeviceId);
        return normalizedDeviceId;
    }

    /**
     * Manually sets the Device ID, compatible with the legacy API.
     *
     * @param context  context object
     * @param deviceId Device ID (UUID format)
     * @return normalized uppercase Device ID after the set operation
     * @throws IllegalArgumentException if deviceId is null or not a valid UUID
     */
    @NonNull
    public static String setDeviceId(@NonNull Context context, @NonNull String deviceId) {
        if (!initialized) {
            init(context);
        }
        String normalizedDeviceId = DeviceIdStorage.setDeviceId(appContext, deviceId);
        Log.i(TAG, "Device ID set: " + normalizedDeviceId);
        return normalizedDeviceId;
    }

    /**
     * Resets and generates a brand-new Device ID.
     * <p>
     * Unlike {@link #resetDeviceId(Context)}, this API always replaces the current
     * Device ID with a newly generated UUID and saves it immediately.
     * <p>
     * Note: 此方法会删除所有旧数据并生成新的UUID
     * This deletes all old data and generates a new UUID.
     *
     * @param context context object
     * @return newly generated Device ID (UUID format)
     */
    @NonNull
    public static String resetToNewDeviceId(@NonNull Context context) {
        if (!initialized) {
            init(context);
        }
        // This always stores a random UUID, never the ANDROID_ID-derived one, so it can differ
        // from what resetDeviceId followed by a read returns.
        String newDeviceId = DeviceIdStorage.replaceWithNewDeviceId(appContext);
        Log.i(TAG, "Device ID reset to new value: " + newDeviceId);
        return newDeviceId;
    }

    /**
     * Clears the in-memory cache.
     * <p>
     * Usually not needed. Use it in special cases, such as forcing a refresh
     * after data migration from old persistent storage, unit testing, or manual
     * control for debugging.
     * <p>
     * Does not delete persisted Device ID data.
     */
    public static void clearCache() {
        // This needs no init. Only the memory copy is dropped; the next read reloads from
        // encrypted SharedPreferences or the fallbacks.
        DeviceIdStorage.clearCache();
        Log.d(TAG, "Device ID cache cleared");
    }

    /**
     * Gets diagnostic information for troubleshooting.
     * <p>
     * Returns the state of memory, SharedPreferences, and file backups.
     * Useful during development or for troubleshooting customer-reported issues.
     *
     * @return diagnostic report containing all visible Device ID values
     * @throws IllegalStateException if init(context) has not been called
     */
    @NonNull
    public static String getDiagnosticInfo() {
        checkInitialized();
        return DeviceIdStorage.getDiagnosticInfo(appContext);
    }

    /**
     * Gets diagnostic information for troubleshooting (compatible with the legacy API version).
     *
     * @param context context object
     * @return diagnostic report containing all visible Device ID values
     */
    @NonNull
    public static String getDiagnosticInfo(@NonNull Context context) {
        if (!initialized) {
            init(context);
        }
        return DeviceIdStorage.getDiagnosticInfo(appContext);
    }

    /**
     * Checks whether the SDK has been initialized (internal use).
     */
    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException(
                    "DeviceIdManager not initialized. Call DeviceIdManager.init(context) first.");
        }
    }

    /**
     * Reports whether DeviceIdManager has finished initialization.
     *
     * @return true when initialized, false otherwise
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Preloads Device ID asynchronously so the first main-thread call does not block
     * on Android Keystore. Runs only once.
     */
    private static synchronized void preloadDeviceId() {
        // init reaches this only once, but the flag keeps a repeated call from queuing a second
        // warmup. The flag is guarded by the class lock that init also holds.
        if (preloadStarted) {
            return;
        }
        preloadStarted = true;

        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
            // DeviceIdStorage.getDeviceId is synchronized, so a caller arriving while this warmup
            // runs waits for it and then gets the cached value instead of loading a second time.
            String deviceId = DeviceIdStorage.getDeviceId(appContext);
            Log.i(TAG, "Device ID preloaded: " + deviceId);
        });
    }

    private static void warnIfMainThread() {
        // On a thread without a looper, myLooper() returns null, which never equals the main
        // looper, so only the main thread is warned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "Synchronous Device ID load on main thread may block Android Keystore");
        }
    }

    /**
     * Callback for asynchronous Device ID retrieval.
     */
    public interface DeviceIdCallback {
        /**
         * Device ID retrieved successfully.
         *
         * @param deviceId Device ID value
         */
        void onSuccess(@NonNull String deviceId);

        /**
         * Device ID retrieval failed.
         *
         * @param e exception information
         */
        void onError(@NonNull Exception e);
    }
}
