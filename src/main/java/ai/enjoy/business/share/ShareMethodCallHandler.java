/*
 * Bridges Flutter method-channel share requests to ShareController. onMethodCall routes each
 * method name to a handler. Each handler fetches the foreground Activity from FlutterBoost, checks
 * its required arguments and fills in a default chooser title, then moves to the main thread and
 * calls the matching ShareController method. The controller's callback reports completion or
 * cancellation back to Dart as a success map, and failure as a SHARE_FAILED error. All handlers
 * share the one ShareController reference and the main-thread Handler held in fields.
 */
package ai.enjoy.business.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;
import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享方法调用处理器
 * 专门处理与分享功能相关的 Flutter 调用
 */
public class ShareMethodCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * Log tag passed to XLog for every error logged by this handler.
     */
    private static final String TAG = "ShareMethodCallHandler";

    private final Context context;
    /**
     * Obtained once in the constructor from ShareController.getInstance with the constructor's
     * context; every handler below uses this same reference.
     */
    private final ShareController shareController;
    private final MethodChannel methodChannel;
    /**
     * Bound to the main looper so runOnUiThread can post share work there when a call arrives on
     * another thread.
     */
    private final Handler mainHandler;

    public ShareMethodCallHandler(Context context, Activity activity, MethodChannel methodChannel) {
        this.context = context;
        this.methodChannel = methodChannel;
        this.shareController = ShareController.getInstance(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 统一获取当前 Activity
     * 从 FlutterBoost 获取，如果失败则返回 null
     */
    private Activity getCurrentActivity() {
        // Looked up on every request rather than cached, so a share always targets whatever
        // activity FlutterBoost reports as current at that moment, not the one present when this
        // handler was built.
        FlutterBoost boost = FlutterBoost.instance();
        Activity currentActivity = boost.currentActivity();

        // A null activity is only logged here; each caller turns it into a NO_ACTIVITY error
        // before reading any arguments.
        if (currentActivity == null) {
            XLog.tag(TAG).e("当前没有可用的 Activity");
        }

        return currentActivity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Method names are matched exactly; anything else goes to notImplemented, which the
        // Flutter framework surfaces on the Dart side as a MissingPluginException.
        switch (call.method) {
            case "shareText":
                handleShareText(call, result);
                break;
            case "shareImage":
                handleShareImage(call, result);
                break;
            case "shareFile":
                handleShareFile(call, result);
                break;
            case "shareMultipleFiles":
                handleShareMultipleFiles(call, result);
                break;
            case "shareUrl":
                handleShareUrl(call, result);
                break;
            case "shareTextWithImage":
                handleShareTextWithImage(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 处理分享文本请求
     */
    private void handleShareText(MethodCall call, MethodChannel.Result result) {
        // The try covers the activity lookup, argument reads and the runOnUiThread call; when
        // already on the main thread the share runs inline and its exceptions land here too, but
        // work posted through mainHandler runs later, outside this catch.
        try {
            // 统一获取当前 Activity
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                result.error("NO_ACTIVITY", "当前没有可用的 Activity，无法执行分享操作", null);
                return;
            }

            // call.argument is generic, so a non-String value sent from Dart throws
            // ClassCastException at this assignment and is reported through the catch block as an
            // ERROR result.
            String text = call.argument("text");
            String title = call.argument("title");

            // An empty string is rejected the same as a missing value, so no chooser is opened for
            // blank text.
            if (text == null || text.isEmpty()) {
                result.error("INVALID_ARGUMENT", "文本内容不能为空", null);
                return;
            }

            // Only a missing title gets the default; an empty string sent from Dart is passed
            // through unchanged as the chooser title.
            if (title == null) {
                title = "分享";
            }

            // title is reassigned above, so it is not effectively final and cannot be captured by
            // the lambda directly; this copy can.
            final String shareTitle = title; // 创建 final 副本用于 lambda

            // 使用 ShareController 进行分享
            runOnUiThread(() -> {
                // Every handler builds the same three-way callback: completion and cancellation
                // both answer via result.success, failure via result.error, so the Dart future
                // resolves in whichever branch the controller reports.
                shareController.shareText(currentActivity, text, shareTitle, new ShareController.ShareResultCallback() {
                    @Override
                    public void onShareCompleted(String targetApp, String targetComponent) {
                        // A completed share yields, for example, {success: true, status:
                        // "completed", targetApp: ..., targetComponent: ..., message: ...}, where
                        // the two target values are whatever the controller passes in.
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", true);
                        map.put("status", "completed");
                        map.put("targetApp", targetApp);
                        map.put("targetComponent", targetComponent);
                        map.put("message", "用户已选择分享目标");
                        result.success(map);
                    }

                    @Override
                    public void onShareCancelled() {
                        // Cancellation is answered with success rather than error so the Dart call
                        // does not throw; callers tell it apart from completion by success false
                        // and status "cancelled", and the map has no target keys.
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", false);
                        map.put("status", "cancelled");
                        map.put("message", "用户取消了分享");
                        result.success(map);
                    }

                    @Override
                    public void onShareFailed(String error) {
                        // The controller's error text becomes the PlatformException message on the
                        // Dart side, with no details object.
                        result.error("SHARE_FAILED", error, null);
                    }
                });
            });

        } catch (Exception e) {
            // The exception's message is appended to the error text, so a null message shows up
            // literally as "null".
            XLog.tag(TAG).e("处理分享文本失败", e);
            result.error("ERROR", "分享文本失败: " + e.getMessage(), null);
        }
    }

    /**
     * 处理分享图片请求
     */
    private void handleShareImage(MethodCall call, MethodChannel.Result result) {
        try {
            // 统一获取当前 Activity
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                result.error("NO_ACTIVITY", "当前没有可用的 Activity，无法执行分享操作", null);
                return;
            }

            // 从 arguments 中获取参数
            String imagePath = call.argument("imagePath");
            String title = call.argument("title");
            // The descriptive text is optional and is forwarded to the controller even when null;
            // only the image path is required.
            String text = call.argument("text"); // 可选的描述文本

            // Only presence is checked here; whether the path exists or is readable is left to the
            // controller.
            if (imagePath == null || imagePath.isEmpty()) {
                result.error("INVALID_ARGUMENT", "图片路径不能为空", null);
                return;
            }

            if (title == null) {
                title = "分享图片";
            }

            final String shareTitle = title; // 创建 final 副本用于 lambda

            // 使用 ShareController 进行分享
            runOnUiThread(() -> {
                shareController.shareImage(currentActivity, imagePath, shareTitle, text, new ShareController.ShareResultCallback() {
                    @Override
                    public void onShareCompleted(String targetApp, String targetComponent) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", true);
                        map.put("status", "completed");
                        map.put("targetApp", targetApp);
                        map.put("targetComponent", targetComponent);
                        map.put("message", "用户已选择分享目标");
                        result.success(map);
                    }

                    @Override
                    public void onShareCancelled() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", false);
                        map.put("status", "cancelled");
                        map.put("message", "用户取消了分享");
                        result.success(map);
                    }

                    @Override
                    public void onShareFailed(String error) {
                        result.error("SHARE_FAILED", error, null);
                    }
                });
            });

        } catch (Exception e) {
            XLog.tag(TAG).e("处理分享图片失败", e);
            result.error("ERROR", "分享图片失败: " + e.getMessage(), null);
        }
    }

    /**
     * 处理分享文件请求
     */
    private void handleShareFile(MethodCall call, MethodChannel.Result result) {
        try {
            // 统一获取当前 Activity
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                result.error("NO_ACTIVITY", "当前没有可用的 Activity，无法执行分享操作", null);
                return;
            }

            // 从 arguments 中获取参数
            String filePath = call.argument("filePath");
            // mimeType is not validated or defaulted and may reach the controller as null.
            String mimeType = call.argument("mimeType");
            String title = call.argument("title");

            if (filePath == null || filePath.isEmpty()) {
                result.error("INVALID_ARGUMENT", "文件路径不能为空", null);
                return;
            }

            if (title == null) {
                title = "分享文件";
            }

            final String shareTitle = title; // 创建 final 副本用于 lambda

            // 使用 ShareController 进行分享
            runOnUiThread(() -> {
                shareController.shareFile(currentActivity, filePath, mimeType, shareTitle, new ShareController.ShareResultCallback() {
                    @Override
                    public void onShareCompleted(String targetApp, String targetComponent) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", true);
                        map.put("status", "completed");
                        map.put("targetApp", targetApp);
                        map.put("targetComponent", targetComponent);
                        map.put("message", "用户已选择分享目标");
                        result.success(map);
                    }

                    @Override
                    public void onShareCancelled() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", false);
                        map.put("status", "cancelled");
                        map.put("message", "用户取消了分享");
                        result.success(map);
                    }

                    @Override
                    public void onShareFailed(String error) {
                        result.error("SHARE_FAILED", error, null);
                    }
                });
            });

        } catch (Exception e) {
            XLog.tag(TAG).e("处理分享文件失败", e);
            result.error("ERROR", "分享文件失败: " + e.getMessage(), null);
        }
    }

    /**
     * 处理分享多个文件请求
     */
    private void handleShareMultipleFiles(MethodCall call, MethodChannel.Result result) {
        try {
            // 统一获取当前 Activity
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                result.error("NO_ACTIVITY", "当前没有可用的 Activity，无法执行分享操作", null);
                return;
            }

            // 从 arguments 中获取参数
            List<String> filePaths = call.argument("filePaths");
            String mimeType = call.argument("mimeType");
            String title = call.argument("title");

            // A null or empty list is rejected, but the entries themselves are not checked, so a
            // list containing empty or null paths is forwarded as is.
            if (filePaths == null || filePaths.isEmpty()) {
                result.error("INVALID_ARGUMENT", "文件路径列表不能为空", null);
                return;
            }

            if (title == null) {
                title = "分享文件";
            }

            final String shareTitle = title; // 创建 final 副本用于 lambda
            // The controller takes an array; toArray with a zero-length seed allocates one sized
            // to the list, e.g. ["a.pdf", "b.pdf"] becomes a String[2] in the same order.
            final String[] finalFilePaths = filePaths.toArray(new String[0]);

            // 使用 ShareController 进行分享
            runOnUiThread(() -> {
                shareController.shareMultipleFiles(currentActivity, finalFilePaths, mimeType, shareTitle, new ShareController.ShareResultCallback() {
                    @Override
                    public void onShareCompleted(String targetApp, String targetComponent) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", true);
                        map.put("status", "completed");
                        map.put("targetApp", targetApp);
                        map.put("targetComponent", targetComponent);
                        map.put("message", "用户已选择分享目标");
                        result.success(map);
                    }

                    @Override
                    public void onShareCancelled() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", false);
                        map.put("status", "cancelled");
                        map.put("message", "用户取消了分享");
                        result.success(map);
                    }

                    @Override
                    public void onShareFailed(String error) {
                        result.error("SHARE_FAILED", error, null);
                    }
                });
            });

        } catch (Exception e) {
            XLog.tag(TAG).e("处理分享多个文件失败", e);
            result.error("ERROR", "分享多个文件失败: " + e.getMessage(), null);
        }
    }

    /**
     * 处理分享 URL/链接请求
     */
    private void handleShareUrl(MethodCall call, MethodChannel.Result result) {
        try {
            // 统一获取当前 Activity
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                result.error("NO_ACTIVITY", "当前没有可用的 Activity，无法执行分享操作", null);
                return;
            }

            // 从 arguments 中获取参数
            String url = call.argument("url");
            String title = call.argument("title");
            // subject is optional and forwarded unchanged, including null.
            String subject = call.argument("subject");

            // Only emptiness is checked; the URL's format is not validated before sharing.
            if (url == null || url.isEmpty()) {
                result.error("INVALID_ARGUMENT", "URL 不能为空", null);
                return;
            }

            if (title == null) {
                title = "分享链接";
            }

            final String shareTitle = title; // 创建 final 副本用于 lambda

            // 使用 ShareController 进行分享
            runOnUiThread(() -> {
                shareController.shareUrl(currentActivity, url, shareTitle, subject, new ShareController.ShareResultCallback() {
                    @Override
                    public void onShareCompleted(String targetApp, String targetComponent) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", true);
                        map.put("status", "completed");
                        map.put("targetApp", targetApp);
                        map.put("targetComponent", targetComponent);
                        map.put("message", "用户已选择分享目标");
                        result.success(map);
                    }

                    @Override
                    public void onShareCancelled() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", false);
                        map.put("status", "cancelled");
                        map.put("message", "用户取消了分享");
                        result.success(map);
                    }

                    @Override
                    public void onShareFailed(String error) {
                        result.error("SHARE_FAILED", error, null);
                    }
                });
            });

        } catch (Exception e) {
            XLog.tag(TAG).e("处理分享 URL 失败", e);
            result.error("ERROR", "分享链接失败: " + e.getMessage(), null);
        }
    }

    /**
     * 处理分享文本和图片请求（组合分享）
     */
    private void handleShareTextWithImage(MethodCall call, MethodChannel.Result result) {
        try {
            // 统一获取当前 Activity
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                result.error("NO_ACTIVITY", "当前没有可用的 Activity，无法执行分享操作", null);
                return;
            }

            // 从 arguments 中获取参数
            String text = call.argument("text");
            String imagePath = call.argument("imagePath");
            String title = call.argument("title");

            // Both text and image are required; text is checked first, so a call missing both
            // reports the empty-text error.
            if (text == null || text.isEmpty()) {
                result.error("INVALID_ARGUMENT", "文本内容不能为空", null);
                return;
            }

            if (imagePath == null || imagePath.isEmpty()) {
                result.error("INVALID_ARGUMENT", "图片路径不能为空", null);
                return;
            }

            if (title == null) {
                title = "分享";
            }

            final String shareTitle = title; // 创建 final 副本用于 lambda

            // 使用 ShareController 进行分享
            runOnUiThread(() -> {
                shareController.shareTextWithImage(currentActivity, text, imagePath, shareTitle, new ShareController.ShareResultCallback() {
                    @Override
                    public void onShareCompleted(String targetApp, String targetComponent) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", true);
                        map.put("status", "completed");
                        map.put("targetApp", targetApp);
                        map.put("targetComponent", targetComponent);
                        map.put("message", "用户已选择分享目标");
                        result.success(map);
                    }

                    @Override
                    public void onShareCancelled() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", false);
                        map.put("status", "cancelled");
                        map.put("message", "用户取消了分享");
                        result.success(map);
                    }

                    @Override
                    public void onShareFailed(String error) {
                        result.error("SHARE_FAILED", error, null);
                    }
                });
            });

        } catch (Exception e) {
            XLog.tag(TAG).e("处理分享文本和图片失败", e);
            result.error("ERROR", "分享文本和图片失败: " + e.getMessage(), null);
        }
    }

    /**
     * 确保在主线程上运行代码
     */
    private void runOnUiThread(Runnable runnable) {
        // Comparing the current thread's looper with the main looper decides the path: on the main
        // thread the work runs synchronously before the handler returns, otherwise it is queued
        // and the handler returns before the share starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // A posted runnable runs after the calling handler's try block has exited, so
            // exceptions it throws are not converted into a Flutter error result.
            mainHandler.post(runnable);
        }
    }
}
