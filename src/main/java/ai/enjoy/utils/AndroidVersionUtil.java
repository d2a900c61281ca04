/*
 * Static checks on the running Android API level, made by comparing Build.VERSION.SDK_INT with the
 * constants declared here. Small helpers such as isOreoOrLater back the feature-named predicates,
 * for example supportsNotificationChannels, so a threshold is changed in one place. getSystemInfo
 * builds a four-line text from Build fields. isFragmentAvailable probes the classpath for the
 * AndroidX Fragment class. printCompatibilityInfo writes all of these results to standard output
 * between banner lines. The class holds no state, and each method reads build values at call time,
 * apart from the constants, which are resolved at compile time.
 */
package ai.enjoy.utils;

import android.os.Build;

/**
 * Android版本适配工具类
 * 统一处理不同Android版本之间的兼容性问题
 */
public class AndroidVersionUtil {

    // Android版本常量
    public static final int LOLLIPOP = Build.VERSION_CODES.LOLLIPOP;        // API 21
    /**
     * The VERSION_CODES values are compile-time constants, so these fields are fixed at build time
     * and do not depend on the device.
     */
    public static final int LOLLIPOP_MR1 = Build.VERSION_CODES.LOLLIPOP_MR1; // API 22
    public static final int MARSHMALLOW = Build.VERSION_CODES.M;            // API 23
    public static final int NOUGAT = Build.VERSION_CODES.N;                 // API 24
    public static final int OREO = Build.VERSION_CODES.O;                   // API 26
    public static final int PIE = Build.VERSION_CODES.P;                    // API 28
    public static final int Q = Build.VERSION_CODES.Q;                      // API 29
    public static final int R = Build.VERSION_CODES.R;                      // API 30
    public static final int S = Build.VERSION_CODES.S;                      // API 31
    public static final int S_V2 = Build.VERSION_CODES.S_V2;                // API 32
    public static final int TIRAMISU = Build.VERSION_CODES.TIRAMISU;        // API 33
    public static final int UPSIDE_DOWN_CAKE = Build.VERSION_CODES.UPSIDE_DOWN_CAKE; // API 34

    /**
     * 检查是否为Android 5.0+（LOLLIPOP）
     */
    public static boolean isLollipopOrLater() {
        // The comparison is inclusive, so a device running exactly API 21 returns true.
        return Build.VERSION.SDK_INT >= LOLLIPOP;
    }

    /**
     * 检查是否为Android 6.0+（MARSHMALLOW）
     * 运行时权限等特性
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= MARSHMALLOW;
    }

    /**
     * 检查是否为Android 8.0+（OREO）
     * 通知渠道、后台限制等特性
     */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= OREO;
    }

    /**
     * 检查是否为Android 10+（Q）
     * 更新的权限模型、分区存储等
     */
    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= Q;
    }

    /**
     * 检查是否为Android 13+（TIRAMISU）
     * 最新的权限模型、图标主题等
     */
    public static boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= TIRAMISU;
    }

    /**
     * 获取当前Android版本
     */
    public static int getCurrentVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取当前Android版本名称
     */
    public static String getCurrentVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 检查是否需要特殊处理返回键
     * Android 13+ 引入了新的返回键处理方式
     */
    public static boolean shouldUseNewBackPressedAPI() {
        // True on API 33 and above, the same threshold as isTiramisuOrLater.
        return isTiramisuOrLater();
    }

    /**
     * 检查是否需要处理Fragment的动画问题
     * 旧版本系统需要特殊处理
     */
    public static boolean needsFragmentAnimationWorkaround() {
        // True only below API 21, the inverse of isLollipopOrLater.
        return !isLollipopOrLater();
    }

    /**
     * 检查权限模型兼容性
     */
    public static boolean supportsRuntimePermissions() {
        return isMarshmallowOrLater();
    }

    /**
     * 检查通知渠道支持
     */
    public static boolean supportsNotificationChannels() {
        return isOreoOrLater();
    }

    /**
     * 检查手势导航支持
     */
    public static boolean supportsGestureNavigation() {
        return isQOrLater();
    }

    /**
     * 获取设备信息
     */
    public static String getSystemInfo() {
        // Four lines separated by newline characters, for example "Android Version: 13 (API 33)"
        // on the first line.
        return "Android Version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n" +
               "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" +
               "Brand: " + Build.BRAND + "\n" +
               "Product: " + Build.PRODUCT;
    }

    /**
     * 检查是否有可用的AndroidX Fragment框架
     */
    public static boolean isFragmentAvailable() {
        try {
            // Class.forName both loads and initializes the class; a ClassNotFoundException means
            // the library is not on the classpath.
            Class.forName("androidx.fragment.app.Fragment");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 打印Fragment框架兼容性信息
     */
    public static void printCompatibilityInfo() {
        // Writes to System.out rather than XLog, so the output goes to standard output only.
        System.out.println("===== Fragment Framework Compatibility Info =====");
        System.out.println(getSystemInfo());
        System.out.println("AndroidX Fragment Available: " + isFragmentAvailable());
        System.out.println("Should Use New Back API: " + shouldUseNewBackPressedAPI());
        System.out.println("Needs Animation Workaround: " + needsFragmentAnimationWorkaround());
        System.out.println("Supports Runtime Permissions: " + supportsRuntimePermissions());
        System.out.println("================================================");
    }
}
