/*
 * Shares text, links, images and files through the Android system chooser, and can report which
 * target the user picked or that the user closed the chooser. Each share method builds an
 * ACTION_SEND or ACTION_SEND_MULTIPLE intent, then createChooserWithCallback stores the caller's
 * callback and, when one is given, attaches a broadcast PendingIntent to the chooser;
 * launchChooser then starts it through a headless fragment, a trampoline activity, or a plain
 * startActivity. A pick arrives as a broadcast handled by handleShareResult, while the chooser
 * closing goes through onChooserDismissed, which reports cancellation only if no broadcast set
 * shareTargetSelected first. The pending callback, its lifecycle observer, that flag and the
 * trampoline reference are shared state guarded by callbackLock, and each new share replaces the
 * previous pending callback.
 */
package ai.enjoy.business.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 分享控制器
 * 基于系统 ACTION_SEND（Intent Chooser）实现，支持多种类型的分享
 * 支持接收分享结果回调，获取用户选择的分享目标
 * 
 * 在单例中持有 Application Context
 * 分享回调使用 BroadcastReceiver 接收系统广播
 * 
 * 使用方式：
 * ShareController controller = ShareController.getInstance(context);
 * controller.shareText(activity, "Hello World", "标题");
 */
public class ShareController {
    private static final String TAG = "ShareController";
    /**
     * The PendingIntent's callback intent and the receiver's filter both use this action, so they
     * must stay equal; a change to only one of them means no pick is ever reported.
     */
    private static final String SHARE_RESULT_ACTION = "ai.enjoy.SHARE_RESULT";
    
    // 单例实例
    private static volatile ShareController instance;
    
    // Application Context（用于 FileProvider、注册广播等长期操作）
    private final Context context;
    /**
     * Guards currentCallback, the lifecycle owner and observer, shareTargetSelected and
     * trampolineRef, which the share calls, the receiver and the posted dismissal check all read
     * and write.
     */
    private final Object callbackLock = new Object();
    /**
     * Bound to the main looper so the cancellation check in onChooserDismissed always runs on the
     * main thread, whatever thread delivered the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a pair with currentLifecycleObserver so the observer can later be removed from the
     * same lifecycle it was added to.
     */
    private LifecycleOwner currentLifecycleOwner;

    /**
     * At most one share is tracked at a time; attachCallback replaces this value for every new
     * share, including with null.
     */
    private ShareResultCallback currentCallback;
    private LifecycleEventObserver currentLifecycleObserver;
    /**
     * Registered once in the constructor and unregistered only in destroy.
     */
    private BroadcastReceiver shareResultReceiver;
    // 收到分享结果广播后置为 true，用于在 Chooser 关闭时区分"已选择目标"与"取消"
    private boolean shareTargetSelected;

    /**
     * A weak reference, so a trampoline that has gone away can still be collected; bindTrampoline
     * finishes the previous one before storing a new one.
     */
    private WeakReference<ShareChooserTrampolineActivity> trampolineRef;

    /**
     * 分享回调接口
     */
    public interface ShareResultCallback {
        /**
         * 分享完成
         * @param targetPackage 用户选择的分享目标包名
         * @param targetClass 用户选择的分享目标类名
         */
        void onShareCompleted(String targetPackage, String targetClass);

        /**
         * 分享失败
         * @param error 错误信息
         */
        void onShareFailed(String error);
        
        /**
         * 分享被取消（用户关闭选择器没有选择）
         */
        void onShareCancelled();
    }

    /**
     * 获取 ShareController 单例实例
     * 
     * 使用 Application Context 避免内存泄漏
     * 自动注册广播接收器以接收分享结果
     * 
     * @param context 任意 Context（会自动从中提取 Application Context）
     * @return ShareController 实例
     */
    public static ShareController getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first call's context is used, and
        // later calls ignore their argument.
        if (instance == null) {
            synchronized (ShareController.class) {
                if (instance == null) {
                    instance = new ShareController(context);
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     * 使用 Application Context 避免内存泄漏
     */
    private ShareController(Context context) {
        // 使用 ApplicationContext 作为成员变量
        this.context = context.getApplicationContext();
        // The receiver is registered for the controller's whole life, so a pick broadcast can be
        // handled for any share made while this instance exists.
        setupReceiver();
    }

    /**
     * 设置广播接收器来监听分享结果
     * 
     * 自动在构造函数中调用，无需手动初始化
     */
    private void setupReceiver() {
        shareResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The filter already matches only this action; the check just keeps other intents
                // away from handleShareResult.
                if (SHARE_RESULT_ACTION.equals(intent.getAction())) {
                    handleShareResult(intent);
                }
            }
        };

        // 注册广播接收器
        // 使用 Application Context 避免内存泄漏
        IntentFilter filter = new IntentFilter(SHARE_RESULT_ACTION);
        ContextCompat.registerReceiver(context, shareResultReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 处理分享结果广播
     * 当用户从 Chooser 中选择应用后，系统会发送回调 Intent
     */
    private void handleShareResult(Intent intent) {
        synchronized (callbackLock) {
            // The flag is set before the null check, so the dismissal check that runs after it
            // treats this share as picked and not as cancelled.
            shareTargetSelected = true;
            if (currentCallback == null) return;

            // The system adds EXTRA_CHOSEN_COMPONENT to the IntentSender's fill-in intent when the
            // user picks a target in the chooser.
            ComponentName chosenComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);

            if (chosenComponent != null) {
                String targetPackage = chosenComponent.getPackageName();
                String targetClass = chosenComponent.getClassName();

                XLog.tag(TAG).d("用户选择了分享目标: %s / %s", targetPackage, targetClass);
                currentCallback.onShareCompleted(targetPackage, targetClass);
            } else {
                // In this branch neither completion nor cancellation is reported, yet
                // detachCallback below still runs.
                XLog.tag(TAG).w("收到分享结果广播但无目标组件信息");
            }

            // Detaching ends the share: the lifecycle observer is removed, and onChooserDismissed
            // later finds no callback to cancel.
            detachCallback();
        }
    }

    /**
     * 分享文本（带回调）
     * 
     * @param activity 当前 Activity
     * @param text 要分享的文本内容
     * @param title 分享选择器的标题
     * @param callback 分享结果回调（可为 null）
     */
    public void shareText(Activity activity, String text, String title, ShareResultCallback callback) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            // EXTRA_TITLE is added only on Android Q and later with a non-empty title; the same
            // title is still passed to createChooser on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && title != null && !title.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            }

            // Building the chooser attaches this callback as the current one, so any earlier
            // pending callback gets onShareCancelled here, before the new chooser is even shown.
            Intent chooser = createChooserWithCallback(activity, shareIntent, title, callback);
            launchChooser(activity, chooser, callback);
            // This logs once the chooser has been started; at this point no target has been picked
            // yet.
            XLog.tag(TAG).d("分享文本成功: %s", text);
        } catch (Exception e) {
            // Any exception from building or launching the chooser is reported through
            // onShareFailed with the exception's message, which may be null.
            XLog.tag(TAG).e("分享文本失败", e);
            if (callback != null) {
                callback.onShareFailed(e.getMessage());
            }
        }
    }

    /**
     * 分享文本（不带回调，兼容旧代码）
     * 
     * @param activity 当前 Activity
     * @param text 要分享的文本内容
     * @param title 分享选择器的标题
     */
    public void shareText(Activity activity, String text, String title) {
        // With a null callback no PendingIntent is attached and the chooser starts plainly, so
        // nothing is ever reported back; a callback still pending from an earlier share is
        // cancelled, because null differs from it.
        shareText(activity, text, title, null);
    }

    /**
     * 分享图片（通过 FileProvider）
     * 
     * @param activity 当前 Activity
     * @param imagePath 图片路径
     * @param title 分享选择器的标题
     * @param text 图片说明文本
     * @param callback 分享结果回调（可为 null）
     */
    public void shareImage(Activity activity, String imagePath, String title, String text, ShareResultCallback callback) {
        try {
            File imageFile = new File(imagePath);
            // A missing file fails at once, with no chooser; the earlier pending callback is left
            // as it is, because attachCallback is not reached.
            if (!imageFile.exists()) {
                String error = "图片文件不存在: " + imagePath;
                XLog.tag(TAG).e(error);
                if (callback != null) {
                    callback.onShareFailed(error);
                }
                return;
            }

            // 使用 Application Context 获取 FileProvider URI
            Uri imageUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    imageFile
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Grants the receiving app read access to the content URI; without it the target could
            // not open the stream.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (text != null && !text.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && title != null && !title.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            }

            Intent chooser = createChooserWithCallback(activity, shareIntent, title, callback);
            launchChooser(activity, chooser, callback);
            XLog.tag(TAG).d("分享图片成功: %s", imagePath);
        } catch (Exception e) {
            XLog.tag(TAG).e("分享图片失败", e);
            if (callback != null) {
                callback.onShareFailed(e.getMessage());
            }
        }
    }

    /**
     * 分享图片（不带回调，兼容旧代码）
     * 
     * @param activity 当前 Activity
     * @param imagePath 图片路径
     * @param title 分享选择器的标题
     * @param text 图片说明文本
     */
    public void shareImage(Activity activity, String imagePath, String title, String text) {
        shareImage(activity, imagePath, title, text, null);
    }

    /**
     * 分享文件（带回调）
     * 
     * @param activity 当前 Activity
     * @param filePath 文件路径
     * @param mimeType MIME 类型（如 "image/*", "video/*", "application/pdf" 等）
     * @param title 分享选择器的标题
     * @param callback 分享结果回调（可为 null）
     */
    public void shareFile(Activity activity, String filePath, String mimeType, String title, ShareResultCallback callback) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                String error = "文件不存在: " + filePath;
                XLog.tag(TAG).e(error);
                if (callback != null) {
                    callback.onShareFailed(error);
                }
                return;
            }

            // 使用 Application Context 获取 FileProvider URI
            Uri fileUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    file
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType != null ? mimeType : "*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && title != null && !title.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            }

            Intent chooser = createChooserWithCallback(activity, shareIntent, title, callback);
            launchChooser(activity, chooser, callback);
            XLog.tag(TAG).d("分享文件成功: %s", filePath);
        } catch (Exception e) {
            XLog.tag(TAG).e("分享文件失败", e);
            if (callback != null) {
                callback.onShareFailed(e.getMessage());
            }
        }
    }

    /**
     * 分享文件（不带回调，兼容旧代码）
     * 
     * @param activity 当前 Activity
     * @param filePath 文件路径
     * @param mimeType MIME 类型（如 "image/*", "video/*", "application/pdf" 等）
     * @param title 分享选择器的标题
     */
    public void shareFile(Activity activity, String filePath, String mimeType, String title) {
        shareFile(activity, filePath, mimeType, title, null);
    }

    /**
     * 分享多个文件（带回调）
     * 
     * @param activity 当前 Activity
     * @param filePaths 文件路径数组
     * @param mimeType MIME 类型（如 "image/*"）
     * @param title 分享选择器的标题
     * @param callback 分享结果回调（可为 null）
     */
    public void shareMultipleFiles(Activity activity, String[] filePaths, String mimeType, String title, ShareResultCallback callback) {
        try {
            // A null or empty array fails before any file is checked.
            if (filePaths == null || filePaths.length == 0) {
                String error = "文件路径数组为空";
                XLog.tag(TAG).e(error);
                if (callback != null) {
                    callback.onShareFailed(error);
                }
                return;
            }

            ArrayList<Uri> fileUris = new ArrayList<>();
            // Missing files are skipped with a warning, not failed; for example, three paths with
            // one missing share two URIs, and the log below reports 2.
            for (String filePath : filePaths) {
                File file = new File(filePath);
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".fileprovider",
                            file
                    );
                    fileUris.add(uri);
                } else {
                    XLog.tag(TAG).w("文件不存在，已跳过: %s", filePath);
                }
            }

            // Only when every path is missing does the whole share fail.
            if (fileUris.isEmpty()) {
                String error = "没有有效的文件可分享";
                XLog.tag(TAG).e(error);
                if (callback != null) {
                    callback.onShareFailed(error);
                }
                return;
            }

            // Several streams need ACTION_SEND_MULTIPLE, with the URIs passed as an ArrayList
            // under EXTRA_STREAM.
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType(mimeType != null ? mimeType : "*/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && title != null && !title.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            }

            Intent chooser = createChooserWithCallback(activity, shareIntent, title, callback);
            launchChooser(activity, chooser, callback);
            XLog.tag(TAG).d("分享多个文件成功，共 %d 个文件", fileUris.size());
        } catch (Exception e) {
            XLog.tag(TAG).e("分享多个文件失败", e);
            if (callback != null) {
                callback.onShareFailed(e.getMessage());
            }
        }
    }

    /**
     * 分享多个文件（不带回调，兼容旧代码）
     * 
     * @param activity 当前 Activity
     * @param filePaths 文件路径数组
     * @param mimeType MIME 类型（如 "image/*"）
     * @param title 分享选择器的标题
     */
    public void shareMultipleFiles(Activity activity, String[] filePaths, String mimeType, String title) {
        shareMultipleFiles(activity, filePaths, mimeType, title, null);
    }

    /**
     * 分享 URL（带回调）
     * 
     * @param activity 当前 Activity
     * @param url 要分享的 URL
     * @param title 分享选择器的标题
     * @param subject URL 前的说明文本（可选）
     * @param callback 分享结果回调（可为 null）
     */
    public void shareUrl(Activity activity, String url, String title, String subject, ShareResultCallback callback) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Without a subject the text is just the URL.
            String shareText = url;
            if (subject != null && !subject.isEmpty()) {
                // No separator is inserted, so for subject "See: " and url "x" the text is "See:
                // x"; the subject must carry its own trailing space.
                shareText = subject + url;
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && title != null && !title.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            }

            Intent chooser = createChooserWithCallback(activity, shareIntent, title, callback);
            launchChooser(activity, chooser, callback);
            XLog.tag(TAG).d("分享链接成功: %s", url);
        } catch (Exception e) {
            XLog.tag(TAG).e("分享链接失败", e);
            if (callback != null) {
                callback.onShareFailed(e.getMessage());
            }
        }
    }

    /**
     * 分享 URL（不带回调，兼容旧代码）
     * 
     * @param activity 当前 Activity
     * @param url 要分享的 URL
     * @param title 分享选择器的标题
     * @param subject URL 前的说明文本（可选）
     */
    public void shareUrl(Activity activity, String url, String title, String subject) {
        shareUrl(activity, url, title, subject, null);
    }

    /**
     * 分享文本和图片（带回调）
     * 
     * @param activity 当前 Activity
     * @param text 要分享的文本
     * @param imagePath 图片路径
     * @param title 分享选择器的标题
     * @param callback 分享结果回调（可为 null）
     */
    public void shareTextWithImage(Activity activity, String text, String imagePath, String title, ShareResultCallback callback) {
        // Note the argument order: text and imagePath swap places when passed on, and text becomes
        // the image caption.
        shareImage(activity, imagePath, title, text, callback);
    }

    /**
     * 分享文本和图片（不带回调，兼容旧代码）
     * 
     * @param activity 当前 Activity
     * @param text 要分享的文本
     * @param imagePath 图片路径
     * @param title 分享选择器的标题
     */
    public void shareTextWithImage(Activity activity, String text, String imagePath, String title) {
        shareImage(activity, imagePath, title, text, null);
    }

    /**
     * 创建带回调的 Chooser
     * 
     * 使用 BroadcastReceiver 接收分享结果
     * 
     * @param shareIntent 分享 Intent
     * @param title 选择器标题
     * @param callback 分享回调（可为 null）
     * @return 带 PendingIntent 的 Chooser Intent
     */
    private Intent createChooserWithCallback(Activity activity, Intent shareIntent, String title, ShareResultCallback callback) {
        // Only a LifecycleOwner host gets the auto-clear on destroy; a plain Activity keeps its
        // callback until a result, a new share, or clearCallback.
        LifecycleOwner lifecycleOwner = activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;

        // Called even when callback is null, so a new share without a callback still cancels and
        // drops the previous pending one.
        attachCallback(callback, lifecycleOwner);

        if (callback != null) {
            Intent callbackIntent = new Intent(SHARE_RESULT_ACTION);
            // The explicit package limits the broadcast to this app, where the non-exported
            // receiver picks it up.
            callbackIntent.setPackage(context.getPackageName());

            // Request code 0 is fixed, so every share reuses one PendingIntent and
            // FLAG_UPDATE_CURRENT refreshes it; FLAG_MUTABLE is required on S and later because
            // the system must fill in EXTRA_CHOSEN_COMPONENT.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }

            PendingIntent callbackPendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    callbackIntent,
                    flags
            );
            // The IntentSender form of createChooser makes the system fire the broadcast when a
            // target is picked.
            return Intent.createChooser(shareIntent, title, callbackPendingIntent.getIntentSender());
        }

        return Intent.createChooser(shareIntent, title);
    }

    private void launchChooser(Activity activity, Intent chooser, ShareResultCallback callback) {
        // This path uses an activity-result launcher, so any return from the chooser, picked or
        // backed out, calls onChooserDismissed.
        if (callback != null && activity instanceof FragmentActivity) {
            // 首选路径：依附到宿主 Activity 上的 headless Fragment，无需中转 Activity
            ShareResultFragment.getOrCreate((FragmentActivity) activity).launchChooser(chooser);
            return;
        }

        // A host that is not a FragmentActivity cannot hold the fragment, so the chooser goes to
        // the trampoline activity, whose instances bindTrampoline and unbindTrampoline take.
        if (callback != null) {
            // 兜底：宿主非 FragmentActivity 时走 trampoline
            ShareChooserTrampolineActivity.launch(activity, chooser);
            return;
        }

        // Without a callback no result is tracked, so a plain start is enough.
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, chooser);
    }

    /**
     * 基于 {@link ActivityResultLauncher} 的 headless {@link Fragment}：
     * 通过它发起分享选择器，选择器返回时通知 ShareController 判定是否取消。
     */
    public static class ShareResultFragment extends Fragment {
        /**
         * The fixed tag lets getOrCreate find an existing instance, so each host activity has at
         * most one of these fragments.
         */
        private static final String FRAGMENT_TAG = "ShareController.ShareResultFragment";

        private ActivityResultLauncher<Intent> shareLauncher;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // registerForActivityResult has to be called before the fragment is started, which is
            // why this happens in onCreate; the result's contents are ignored and only the return
            // itself matters.
            shareLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // The static field is read directly rather than through getInstance, so
                        // after destroy has cleared it a late result does nothing and no new
                        // controller is created.
                        ShareController controller = ShareController.instance;
                        if (controller != null) controller.onChooserDismissed();
                    });
        }

        void launchChooser(@NonNull Intent intent) {
            // commitNow in getOrCreate applies the add at once and brings the fragment up to the
            // host's state, so for a created host onCreate has already set shareLauncher.
            shareLauncher.launch(intent);
        }

        static ShareResultFragment getOrCreate(@NonNull FragmentActivity activity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // After a configuration change the FragmentManager restores the fragment under the
            // same tag, and it is reused here rather than added twice.
            ShareResultFragment fragment = (ShareResultFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new ShareResultFragment();
                fragmentManager.beginTransaction()
                        .add(fragment, FRAGMENT_TAG)
                        .commitNow();
            }
            return fragment;
        }
    }

    /**
     * 绑定当前的 trampoline Activity。
     *
     * <p>绑定前会先关闭上一个仍存活的 trampoline，防止残留实例堆积。
     */
    void bindTrampoline(@NonNull ShareChooserTrampolineActivity activity) {
        synchronized (callbackLock) {
            // Finishing the previous trampoline first keeps at most one of them referenced and
            // alive.
            finishTrampolineLocked();
            trampolineRef = new WeakReference<>(activity);
        }
    }

    /** 解绑 trampoline：仅当引用仍指向该实例时才清除，防止把后面绑定的新实例误清掉。 */
    void unbindTrampoline(@NonNull ShareChooserTrampolineActivity activity) {
        synchronized (callbackLock) {
            // The identity check matters when the calls overlap: after A is bound, then B, a late
            // unbind from A finds the reference pointing at B and leaves it in place.
            if (trampolineRef != null && trampolineRef.get() == activity) {
                trampolineRef = null;
            }
        }
    }

    private void finishTrampolineLocked() {
        ShareChooserTrampolineActivity old = trampolineRef != null ? trampolineRef.get() : null;
        // The reference is cleared before finishing, so a nested unbind or bind sees no stale
        // instance.
        trampolineRef = null;
        // The activity is skipped if it has been collected or is already finishing.
        if (old != null && !old.isFinishing()) {
            old.finishWithoutAnimation();
        }
    }

    /** Chooser 返回时调用：未选择目标则通知取消并清空回调，再关闭 trampoline。 */
    void onChooserDismissed() {
        // The main-thread receiver and this check are ordered as messages on one looper; posting
        // lets a pick broadcast that is already queued set shareTargetSelected before the check
        // runs.
        mainHandler.post(() -> {
            synchronized (callbackLock) {
                // Cancellation needs both conditions: no target was picked, and a callback is
                // still pending.
                if (!shareTargetSelected && currentCallback != null) {
                    XLog.tag(TAG).d("用户取消了分享");
                    // A throwing callback is caught and logged, so detaching and finishing the
                    // trampoline still happen.
                    try {
                        currentCallback.onShareCancelled();
                    } catch (Exception e) {
                        XLog.tag(TAG).e("通知取消回调失败", e);
                    }
                    detachCallback();
                }
                // Runs whether or not cancellation was reported, so the trampoline is closed after
                // every chooser return.
                finishTrampolineLocked();
            }
        });
    }

    private void attachCallback(ShareResultCallback callback, LifecycleOwner lifecycleOwner) {
        synchronized (callbackLock) {
            // Only a different pending callback gets onShareCancelled; passing the same instance
            // again for a new share replaces it silently.
            if (currentCallback != null && currentCallback != callback) {
                try {
                    currentCallback.onShareCancelled();
                } catch (Exception e) {
                    XLog.tag(TAG).e("通知前一个回调取消失败", e);
                }
            }

            // The old observer is removed before the new one is stored, so a destroyed earlier
            // host cannot clear the new share's callback.
            detachLifecycleObserver();
            currentCallback = callback;
            shareTargetSelected = false;

            // The observer is added only when there is both a callback and a lifecycle to follow.
            if (callback != null && lifecycleOwner != null) {
                currentLifecycleOwner = lifecycleOwner;
                currentLifecycleObserver = (owner, event) -> {
                    // On destroy the callback is dropped without any notice, through
                    // clearCallback, which takes callbackLock again; that works because Java
                    // monitors are re-entrant.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        clearCallback();
                    }
                };
                lifecycleOwner.getLifecycle().addObserver(currentLifecycleObserver);
            }
        }
    }

    /**
     * Drops the pending callback without calling onShareCancelled, and also closes any trampoline
     * still open.
     */
    public void clearCallback() {
        synchronized (callbackLock) {
            detachCallback();
            // 同时关闭残留的 trampoline
            finishTrampolineLocked();
        }
    }

    /**
     * Callers hold callbackLock; this leaves shareTargetSelected untouched.
     */
    private void detachCallback() {
        detachLifecycleObserver();
        currentCallback = null;
    }

    private void detachLifecycleObserver() {
        if (currentLifecycleOwner != null && currentLifecycleObserver != null) {
            // Removal uses the stored owner, which may differ from the current share's activity.
            currentLifecycleOwner.getLifecycle().removeObserver(currentLifecycleObserver);
        }
        currentLifecycleOwner = null;
        currentLifecycleObserver = null;
    }

    /**
     * 销毁 ShareController，清理资源
     */
    public void destroy() {
        try {
            // The order matters: the callback is dropped, then the receiver is unregistered, then
            // the singleton is cleared, so the next getInstance builds a new controller with a
            // fresh receiver.
            clearCallback();

            if (shareResultReceiver != null) {
                // unregisterReceiver throws if the receiver is not registered; the catch below
                // logs it instead of letting it propagate.
                context.unregisterReceiver(shareResultReceiver);
                shareResultReceiver = null;
            }

            synchronized (ShareController.class) {
                instance = null;
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("销毁 ShareController 失败", e);
        }
    }

    /**
     * Logs a fixed message through the imported Logger and returns without starting anything for a
     * null intent; an error from startActivity, such as no matching activity, propagates to the
     * calling share method's catch.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
        activity.startActivity(intent);
    }
}
