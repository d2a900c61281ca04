/*
 * Finds the package that installed an app and tells whether that installer is the Play Store
 * package. isInstalledFromGooglePlay compares the result of getInstallerPackageNameCompat with a
 * fixed store package name, so a null, empty or different installer yields false. The lookup uses
 * InstallSourceInfo on API 30 and later, and falls back to the older PackageManager call on
 * earlier versions or when that path throws.
 */
package ai.enjoy.utils;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

/**
 * 统一处理应用安装来源判断，只用于区分 Google Play。
 */
public final class InstallSourceUtil {
    private static final String TAG = "InstallSourceUtil";
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    private InstallSourceUtil() {
    }

    public static boolean isInstalledFromGooglePlay(Context context) {
        // Checks the calling app's own package.
        return isInstalledFromGooglePlay(context, context.getPackageName());
    }

    public static boolean isInstalledFromGooglePlay(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Calling equals on the constant means a null installer returns false instead of throwing.
        return GOOGLE_PLAY_PACKAGE_NAME.equals(getInstallerPackageNameCompat(context, packageName));
    }

    /**
     * 兼容不同 Android 版本读取安装来源包名。
     *
     * <p>API 30+ 优先读取安装来源详情，旧版本和读取失败时回退到兼容方法。
     */
    public static String getInstallerPackageNameCompat(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // getInstallSourceInfo throws for an unknown package; the exception is logged and
                // the code falls through to the older call.
                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                // Order of preference: the installing package, then the initiating package, then
                // the originating package, which may itself be null.
                String installingPackageName = installSourceInfo.getInstallingPackageName();
                if (!TextUtils.isEmpty(installingPackageName)) {
                    return installingPackageName;
                }
                String initiatingPackageName = installSourceInfo.getInitiatingPackageName();
                if (!TextUtils.isEmpty(initiatingPackageName)) {
                    return initiatingPackageName;
                }
                return installSourceInfo.getOriginatingPackageName();
            } catch (Exception e) {
                XLog.tag(TAG).e("getInstallerPackageNameCompat: ", e);
            }
        }
        // Reached below API 30, or after the API 30 path threw; this older call is deprecated from
        // API 30 on, and any exception it throws yields null.
        try {
            return packageManager.getInstallerPackageName(packageName);
        } catch (Exception e) {
            XLog.tag(TAG).e("getInstallerPackageNameCompat: ", e);
            return null;
        }
    }
}
