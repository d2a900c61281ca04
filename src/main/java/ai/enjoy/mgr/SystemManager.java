/*
 * Gathers device and app facts from Build, the package manager and the default time zone,
 * formatted as display strings, along with the device-type constants used for a request header.
 * Getters read the system on each call and turn null or failing values into empty strings rather
 * than throwing. The singleton also owns one FlutterChannelManager created with it. The
 * constructor reads the application context from EnjoyApplication, so getInstance must not be
 * called before that application instance exists.
 */
package ai.enjoy.mgr;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.mgr.flutter.FlutterChannelManager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 统一管理设备信息（不调用远程下发接口）
 */
public class SystemManager {

    /** 设备类型取值 */
    public static final String DEVICE_TYPE_ANDROID = "Android";

    /** HTTP Header：Android 端设备类型 */
    public static final String HEADER_DEVICE_TYPE = "Device-Type";

    // Flutter Channel 管理器
    private final FlutterChannelManager flutterChannelManager;
    
    private Context context;

    // 单例实现
    private static class SingletonLoader {
        private static final SystemManager INSTANCE = new SystemManager();
    }

    public static SystemManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    /**
     * Runs once, on the first getInstance call through the holder class.
     */
    private SystemManager() {
        this.context = EnjoyApplication.getAppInstance().getApplicationContext();
        this.flutterChannelManager = new FlutterChannelManager();
    }
    
    /**
     * 获取 Flutter Channel 管理器
     *
     * @return FlutterChannelManager实例
     */
    public FlutterChannelManager getFlutterChannelManager() {
        return flutterChannelManager;
    }

    public String getDeviceType() {
        return DEVICE_TYPE_ANDROID;
    }

    /**
     * 当前 App 版本号。
     */
    public String getDeviceVersion() {
        // Any exception from the package lookup, like a null versionName, yields "".
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Android 系统版本，格式为「版本号 (API 级别)」，例如：14 (API 34)。
     */
    public String getAndroidVersion() {
        String release = androidReleaseOrCodename();
        // Example: release "14" on SDK 34 gives "14 (API 34)"; an empty release gives " (API 34)".
        return release + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public String getAndroidSystemName() {
        String release = androidReleaseOrCodename();
        // Falls back to just "Android" when the release string is empty.
        if (TextUtils.isEmpty(release)) return "Android";
        return "Android " + release;
    }

    private static String androidReleaseOrCodename() {
        // RELEASE_OR_CODENAME exists only from API 30 (R); older releases use RELEASE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return safeString(Build.VERSION.RELEASE_OR_CODENAME);
        }
        return safeString(Build.VERSION.RELEASE);
    }

    /**
     * 由 Build 字段拼接的 Android 变体信息（品牌、设备、构建信息等）。
     */
    public String getAndroidVariant() {
        // Non-empty, trimmed Build fields are joined with " | " in fixed order; empty ones are
        // skipped, e.g. only MANUFACTURER "acme" and MODEL "X1" give "acme | X1".
        StringBuilder builder = new StringBuilder(128);
        appendVariantSegment(builder, safeString(Build.MANUFACTURER));
        appendVariantSegment(builder, safeString(Build.BRAND));
        appendVariantSegment(builder, safeString(Build.DEVICE));
        appendVariantSegment(builder, safeString(Build.PRODUCT));
        appendVariantSegment(builder, safeString(Build.MODEL));
        appendVariantSegment(builder, safeString(Build.DISPLAY));
        appendVariantSegment(builder, safeString(Build.VERSION.INCREMENTAL));
        appendVariantSegment(builder, safeString(Build.TAGS));
        appendVariantSegment(builder, safeString(Build.TYPE));
        return builder.length() > 0 ? builder.toString() : "";
    }

    private static void appendVariantSegment(StringBuilder builder, String segment) {
        if (TextUtils.isEmpty(segment)) return;
        if (builder.length() > 0) builder.append(" | ");
        builder.append(segment);
    }

    /**
     * 设备型号（Model）。
     * 型号不以厂商名开头时会在前面加上厂商名（若型号为空则返回厂商名）
     */
    public String getDeviceModel() {
        // Manufacturer is lowercased so the prefix test below ignores case. Example: "Acme" with
        // model "X100" gives "Acme X100"; model "ACME X100" is returned unchanged.
        String manufacturer = safeString(android.os.Build.MANUFACTURER).toLowerCase(Locale.US);
        String model = safeString(android.os.Build.MODEL);
        if (TextUtils.isEmpty(model)) {
            return capitalizeWords(manufacturer);
        }

        if (!TextUtils.isEmpty(manufacturer) && !model.toLowerCase(Locale.US).startsWith(manufacturer)) {
            return capitalizeWords(manufacturer) + " " + model;
        }
        return model;
    }

    private static String safeString(String value) {
        return value == null ? "" : value.trim();
    }

    private static String capitalizeWords(String value) {
        if (TextUtils.isEmpty(value)) return "";
        // Splits on runs of whitespace and uppercases only each word's first character, leaving
        // the rest as is; empty pieces from leading spaces are skipped.
        String[] words = value.split("\\s+");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (words[i].isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(words[i].charAt(0)));
            if (words[i].length() > 1) builder.append(words[i].substring(1));
        }
        return builder.toString();
    }

    /**
     * 时区 ID（如 Asia/Shanghai）。
     */
    public String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the ID of the JVM default time zone, e.g. "Asia/Shanghai".
        return tz != null ? tz.getID() : "";
    }

}
