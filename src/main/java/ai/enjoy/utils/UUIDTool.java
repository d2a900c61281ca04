package ai.enjoy.utils;

import ai.enjoy.mgr.deviceid.DeviceIdManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * UUID 获取工具类
 * <p>
 * 使用 DeviceIdManager 进行 UUID 的生成、存储和获取
 */
public class UUIDTool {
    private static final String TAG = "UUIDTool";

    // 兼容性常量保留
    public static final String DEVICE_ID_PREFS_NAME = "ai.enjoy.world";
    /**
     * These names and keys are kept public for compatibility; nothing in this class reads them.
     */
    @Deprecated
    public static final String LEGACY_PREFS_NAME = "com.imile.deliveryApp";
    public static final String IMEI_KEY = "IMEI";
    public static final String GROUP_KEY = "A4TTLS8SP5.group.ai.enjoy.world";

    /**
     * 获取设备 UUID（推荐方法）
     * <p>
     * 使用统一的 DeviceIdManager 进行获取。
     *
     * @param context Android 上下文
     * @return 设备 UUID 字符串
     */
    public static String getUUID(Context context) {
        // Generation, storage and caching all happen in DeviceIdManager; this class only
        // delegates.
        return DeviceIdManager.getDeviceId(context);
    }

    /**
     * 重置设备 UUID
     *
     * @param context Android 上下文
     */
    public static void resetUUID(Context context) {
        // Logged after the reset returns, so an exception from DeviceIdManager skips the log line.
        DeviceIdManager.resetDeviceId(context);
        Log.i(TAG, "UUID reset successfully");
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Delegates entirely to DeviceIdManager; this class holds no cache of its own.
        DeviceIdManager.clearCache();
    }

    /**
     * 获取 UUID 诊断信息
     *
     * @param context Android 上下文
     * @return 诊断信息字符串
     */
    public static String getDiagnosticInfo(Context context) {
        // The diagnostic text comes unchanged from DeviceIdManager.
        return DeviceIdManager.getDiagnosticInfo(context);
    }

    // ========== 已废弃的方法（不推荐使用）==========

    /**
     * @deprecated 使用 getUUID() 替代此方法，避免直接调用生成逻辑
     */
    @Deprecated
    private static String generateDeviceUUID(Context context) {
        // 这个方法已不再使用
        throw new UnsupportedOperationException("This method is deprecated. Use getUUID(context) instead.");
    }

    /**
     * @deprecated 使用 getUUID() 替代此方法，避免直接操作存储
     */
    @Deprecated
    private static SharedPreferences getEncryptedPreferences(Context context, String prefsName) throws GeneralSecurityException, IOException {
        // 这个方法已不再使用
        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        return EncryptedSharedPreferences.create(
                context,
                prefsName,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }
}
