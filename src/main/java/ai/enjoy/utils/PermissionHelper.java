/*
 * Checks and requests Android runtime permissions for activities and fragments, and reports the
 * outcome through a three-way callback. A request first filters out permissions that are already
 * held; if none remain it reports granted at once. Otherwise it stores the callback in a static
 * holder and issues the system request with a fixed request code. The host must forward its
 * onRequestPermissionsResult to the matching static method here, which reads the stored callback,
 * decides between granted, denied and permanently denied, and then clears the holder. The holder
 * keeps one callback, so only one request can be pending at a time.
 */
package ai.enjoy.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类 - 权限请求助手
 * 简化权限检查和请求流程，支持动态权限申请
 * <p>
 * 使用示例：
 * PermissionHelper.requestPermission(this, Manifest.permission.CAMERA, new PermissionCallback() {
 *     @Override
 *     public void onPermissionGranted() {
 *         // 权限已授予，执行操作
 *     }
 *
 *     @Override
 *     public void onPermissionDenied() {
 *         // 权限被拒绝
 *     }
 *
 *     @Override
 *     public void onPermissionDeniedPermanently() {
 *         // 权限被永久拒绝，引导用户到设置页
 *     }
 * });
 */
public class PermissionHelper {

    /**
     * 权限请求码
     */
    private static final int REQUEST_CODE_PERMISSION = 10001;

    /**
     * 常用权限常量
     */
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Resolved once, when the class loads: the media-specific permission on API 33 and later,
     * otherwise the older storage read permission. The video constant below follows the same rule.
     */
    public static final String PERMISSION_READ_MEDIA_IMAGES = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES
            : Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_MEDIA_VIDEO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_VIDEO
            : Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * 权限回调接口
     */
    public interface PermissionCallback {
        /**
         * 权限已授予
         */
        void onPermissionGranted();

        /**
         * 权限被拒绝
         */
        void onPermissionDenied();

        /**
         * 权限被永久拒绝
         */
        void onPermissionDeniedPermanently();
    }

    /**
     * 检查单个权限
     *
     * @param context 上下文
     * @param permission 权限字符串
     * @return true 表示已授予，false 表示未授予
     */
    public static boolean hasPermission(Context context, String permission) {

        // Below API 33 there is no notification runtime permission, so POST_NOTIFICATIONS is
        // answered by whether notifications are enabled. The granular media permissions do not
        // exist there either, so they count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }

            if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) ||
                    Manifest.permission.READ_MEDIA_VIDEO.equals(permission) ||
                    Manifest.permission.READ_MEDIA_AUDIO.equals(permission)) {
                return true;
            }
        }
        // Every other case, including every permission on API 33 and later, uses the standard
        // self-permission check.
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查多个权限（全部授予才返回 true）
     *
     * @param context     上下文
     * @param permissions 权限数组
     * @return true 表示全部已授予，false 表示有权限未授予
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求单个权限
     *
     * @param activity   Activity 对象
     * @param permission 权限字符串
     * @param callback   权限回调
     */
    public static void requestPermission(Activity activity, String permission,
                                         PermissionCallback callback) {
        requestPermissions(activity, new String[]{permission}, callback);
    }

    /**
     * 请求多个权限
     *
     * @param activity    Activity 对象
     * @param permissions 权限数组
     * @param callback    权限回调
     */
    public static void requestPermissions(Activity activity, String[] permissions,
                                          PermissionCallback callback) {
        // 检查是否都已授予
        List<String> permissionsNeedRequest = new ArrayList<>();
        // Example: with CAMERA held and RECORD_AUDIO missing, only RECORD_AUDIO is requested.
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                permissionsNeedRequest.add(permission);
            }
        }

        // 如果都已授予，直接回调
        if (permissionsNeedRequest.isEmpty()) {
            // The callback runs synchronously before the method returns, and nothing is stored in
            // the holder.
            callback.onPermissionGranted();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 a missing POST_NOTIFICATIONS means notifications are switched off,
            // which no request dialog can change, so it is dropped. If it was the only missing
            // permission, the result is reported as permanently denied without asking.
            permissionsNeedRequest.remove(Manifest.permission.POST_NOTIFICATIONS);
            if (permissionsNeedRequest.isEmpty()) {
                callback.onPermissionDeniedPermanently();
                return;
            }
        }

        // 保存回调
        PermissionCallbackHolder.setCallback(callback);
        // Callback and activity are stored before the request so onRequestPermissionsResult can
        // find them; a second request issued before the result arrives overwrites both.
        PermissionCallbackHolder.setActivity(activity);

        // 请求权限
        ActivityCompat.requestPermissions(
                activity,
                permissionsNeedRequest.toArray(new String[0]),
                REQUEST_CODE_PERMISSION);
    }

    /**
     * 请求单个权限（Fragment 版本）
     *
     * @param fragment   Fragment 对象
     * @param permission 权限字符串
     * @param callback   权限回调
     */
    public static void requestPermission(Fragment fragment, String permission,
                                         PermissionCallback callback) {
        requestPermissions(fragment, new String[]{permission}, callback);
    }

    /**
     * 请求多个权限（Fragment 版本）
     *
     * @param fragment    Fragment 对象
     * @param permissions 权限数组
     * @param callback    权限回调
     */
    public static void requestPermissions(Fragment fragment, String[] permissions,
                                          PermissionCallback callback) {
        // A fragment that is not attached has no context; the callback then reports denied without
        // asking.
        android.content.Context context = fragment.getContext();
        if (context == null) {
            callback.onPermissionDenied();
            return;
        }

        // 检查是否都已授予
        List<String> permissionsNeedRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                permissionsNeedRequest.add(permission);
            }
        }

        // 如果都已授予，直接回调
        if (permissionsNeedRequest.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }

        // Same notification filtering as the activity version. Here only the callback is stored,
        // because the fragment result handler receives the fragment directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionsNeedRequest.remove(Manifest.permission.POST_NOTIFICATIONS);
            if (permissionsNeedRequest.isEmpty()) {
                callback.onPermissionDeniedPermanently();
                return;
            }
        }

        // 保存回调
        PermissionCallbackHolder.setCallback(callback);

        // 请求权限
        fragment.requestPermissions(permissionsNeedRequest.toArray(new String[0]),
                REQUEST_CODE_PERMISSION);
    }

    /**
     * 处理权限请求结果
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 授权结果数组
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Results carrying another request code are ignored and leave the stored callback in
        // place.
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }

        PermissionCallback callback = PermissionCallbackHolder.getCallback();
        Activity activity = PermissionCallbackHolder.getActivity();
        // With no pending callback, the holder is still cleared so the stored activity reference
        // is dropped.
        if (callback == null) {
            PermissionCallbackHolder.clearCallback();
            return;
        }

        // The stored activity may be null if the request came from the fragment version; the
        // rationale check then falls back to false.
        handlePermissionResult(activity, null, permissions, grantResults, callback);
        PermissionCallbackHolder.clearCallback();
    }

    /**
     * 处理权限请求结果（Fragment 版本）
     *
     * @param fragment     Fragment 对象
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 授权结果数组
     */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }

        PermissionCallback callback = PermissionCallbackHolder.getCallback();
        if (callback == null) {
            PermissionCallbackHolder.clearCallback();
            return;
        }

        handlePermissionResult(null, fragment, permissions, grantResults, callback);
        PermissionCallbackHolder.clearCallback();
    }

    /**
     * 处理权限结果的通用方法
     */
    private static void handlePermissionResult(Activity activity, Fragment fragment,
                                               String[] permissions, int[] grantResults,
                                               PermissionCallback callback) {
        // 检查授权结果
        if (permissions.length == 0 || grantResults.length == 0) {
            // An empty result, which the system delivers when the request is interrupted, counts
            // as denied.
            callback.onPermissionDenied();
            return;
        }

        // 权限数与结果数不一致，视为拒绝
        if (permissions.length != grantResults.length) {
            // Counts that do not match cannot be paired by index, so the request is treated as
            // denied.
            callback.onPermissionDenied();
            return;
        }

        // 检查所有权限是否都已授予
        boolean allGranted = true;
        // The context is used to re-check each permission, so a notification result is judged by
        // hasPermission's rules as well as by its grant code.
        android.content.Context context = activity != null
                ? activity
                : fragment != null ? fragment.getContext() : null;
        // Each permission must pass both the grant code and a fresh hasPermission check; the first
        // failure ends the loop.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
            if (context != null && !hasPermission(context, permissions[i])) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            // 权限已授予
            callback.onPermissionGranted();
        } else {
            // 检查是否被永久拒绝
            boolean permanentlyDenied = false;
            // The result is permanently denied if any permission that is still missing has no
            // rationale to show. Example: CAMERA denied with rationale true and RECORD_AUDIO
            // denied with rationale false gives permanently denied.
            for (int i = 0; i < permissions.length; i++) {
                // Without a context nothing can be checked, so the loop finds nothing and the
                // result falls back to plain denied.
                if (context == null || hasPermission(context, permissions[i])) {
                    continue;
                }
                boolean shouldShowRationale;
                if (activity != null) {
                    shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            activity, permissions[i]);
                } else if (fragment != null) {
                    shouldShowRationale = fragment.shouldShowRequestPermissionRationale(permissions[i]);
                } else {
                    shouldShowRationale = false;
                }

                // After a denial, a false rationale means the system will not show the request
                // dialog again.
                if (!shouldShowRationale) {
                    // 用户选择了"不再询问"
                    permanentlyDenied = true;
                    break;
                }
            }

            if (permanentlyDenied) {
                callback.onPermissionDeniedPermanently();
            } else {
                callback.onPermissionDenied();
            }
        }
    }

    /**
     * 检查权限是否被永久拒绝
     *
     * @param activity   Activity 对象
     * @param permission 权限字符串
     * @return true 表示被永久拒绝
     */
    public static boolean isPermissionDeniedPermanently(Activity activity, String permission) {
        // The rationale is also false for a permission that was never requested, so this returns
        // true before the first request as well as after a final denial.
        return !hasPermission(activity, permission) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 打开应用设置页面
     *
     * @param activity Activity 对象
     */
    public static void openAppSettings(Activity activity) {
        // Opens this app's details screen through a package: URI; the return reaches the host's
        // onActivityResult with REQUEST_CODE_SETTINGS.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        android.net.Uri uri = android.net.Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity,intent, REQUEST_CODE_SETTINGS);
    }

    /**
     * 打开应用设置页面（Fragment 版本）
     *
     * @param fragment Fragment 对象
     */
    public static void openAppSettings(Fragment fragment) {
        // A detached fragment opens nothing.
        android.content.Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        android.net.Uri uri = android.net.Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(fragment,intent, REQUEST_CODE_SETTINGS);
    }

    /**
     * 获取存储权限（根据 Android 版本）
     *
     * @return 存储权限数组
     */
    public static String[] getStoragePermissions() {
        // On API 33 and later the array is empty, and hasPermissions on an empty array is true, so
        // storage counts as held there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 使用细分的媒体权限
            return new String[]{};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11-12 只需要读取权限
            return new String[]{PERMISSION_READ_EXTERNAL_STORAGE};
        } else {
            // Android 10 及以下需要读写权限
            return new String[]{
                    PERMISSION_READ_EXTERNAL_STORAGE,
                    PERMISSION_WRITE_EXTERNAL_STORAGE
            };
        }
    }

    /**
     * 权限回调持有者
     * <p>
     * callback 和 activity 会在 onRequestPermissionsResult 中清理。
     */
    private static class PermissionCallbackHolder {
        /**
         * A single shared slot for the pending request; because it is static, it outlives the
         * activity instances until it is cleared.
         */
        private static PermissionCallback sCallback;
        private static Activity sActivity; // 静态持有 Activity，清理前可能存在泄漏

        static void setCallback(PermissionCallback callback) {
            sCallback = callback;
        }

        static PermissionCallback getCallback() {
            return sCallback;
        }

        static void setActivity(Activity activity) {
            sActivity = activity;
        }

        static Activity getActivity() {
            return sActivity;
        }

        /**
         * Both fields are cleared together, so the activity reference is released here.
         */
        static void clearCallback() {
            sCallback = null;
            sActivity = null;
        }
    }

    /**
     * Request code for the settings screen, kept distinct from REQUEST_CODE_PERMISSION.
     */
    private static final int REQUEST_CODE_SETTINGS = 10002;

    /**
     * Logs a debug line, does nothing for a null intent, and otherwise starts the intent for a
     * result from the activity.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent requestedIntent, int requestCode) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        Intent intent = requestedIntent;
        if(intent == null)
        {
            return;
        }

        activity.startActivityForResult(requestedIntent, requestCode);


    }

    /**
     * Fragment counterpart with the same null check; the fragment starts the intent, so the result
     * is delivered to that fragment.
     */
    public static void safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(Fragment fragment, Intent requestedIntent, int requestCode) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        Intent intent = requestedIntent;
        if(intent == null)
        {
            return;
        }

        fragment.startActivityForResult(requestedIntent, requestCode);


    }
}
