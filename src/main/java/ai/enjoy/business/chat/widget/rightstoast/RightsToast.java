/*
 * Shows one top-aligned RightsToastView banner over an Activity, either in a separate window added
 * through WindowManager (OVERLAY) or inside a shared transparent FrameLayout placed in the
 * Activity's content view (IN_ACTIVITY). Each public show path first calls hide(), stores the
 * requested mode (downgraded to IN_ACTIVITY when overlay permission is missing), then posts the
 * real work through scheduleShow with a 100 ms delay on the main-thread Handler. That work
 * discards any leftover toast without animation, builds a new view, attaches it, animates it in
 * and schedules hide() after 2000 ms. The current view, the mode, the WindowManager, the container
 * and the two pending runnables are static fields shared by every call. Hide listeners are handed
 * to the view and taken back through consumeHideListener when it is removed, discarded or fails to
 * attach; a pending show that is cancelled gets its listener called directly.
 */
package ai.enjoy.business.chat.widget.rightstoast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * LevelUpToast - 顶部提示
 * 
 * 特点：
 * 1. 支持 OVERLAY 和 IN_ACTIVITY 两种模式
 * 2. 顶部对齐，左右留边距
 * 3. 位置考虑状态栏高度
 * 4. 动画从顶部滑入并淡入
 */
public class RightsToast {
    
    private static final String TAG = "LevelUpToast";
    /**
     * Delay used by scheduleAutoHide before it calls hide(); the duration arguments of show are
     * only passed to RightsToastView.setContent and do not change this delay.
     */
    private static final int DEFAULT_DURATION = 2000; // 默认显示时长（毫秒）
    /**
     * Both the delayed show and the auto-hide are posted on this one main-looper Handler, so
     * removeCallbacks on it can cancel either of them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /** 调度显示前的延迟（毫秒） */
    private static final int SHOW_DELAY = 100;
    /**
     * Converted with dpToPx and applied to both sides. For example, at density 3 on a 1080 px wide
     * screen the margin is 72 px and the toast is 1080 - 144 = 936 px wide.
     */
    private static final int HORIZONTAL_MARGIN_DP = 24; // 水平边距（左右各 24dp）
    private static final int MIN_HEIGHT_DP = 65; // 最小高度（dp）
    
    /**
     * 显示模式
     */
    public enum DisplayMode {
        /** 窗口创建模式：使用 WindowManager 创建独立窗口，悬浮在 Activity 之上，可显示在状态栏之下 */
        OVERLAY,
        /** 页面内模式：直接作为子布局添加到 Activity 的布局层级中 */
        IN_ACTIVITY
    }

    /**
     * Null when nothing is attached. It is set before the view is attached, so every failure path
     * must reset it, and it stays set during the exit animation until removeToastView runs.
     */
    private static RightsToastView currentToast; // 当前显示的 Toast View
    /**
     * Written by show before scheduling and read by the delayed work when it runs; removeToastView
     * clears it only when the removed view was still current.
     */
    private static DisplayMode currentDisplayMode; // 当前显示模式
    /**
     * Reassigned on every overlay show, and used by both removal paths for views attached in
     * OVERLAY mode.
     */
    private static WindowManager windowManager; // 用于 OVERLAY 模式
    /**
     * Reused across IN_ACTIVITY shows while it stays under the same content view. It is removed
     * and set to null once its last toast child leaves.
     */
    private static ViewGroup activityContainer; // 用于 IN_ACTIVITY 模式的容器
    /**
     * At most one auto-hide is pending at a time: scheduleAutoHide replaces it and cancelAutoHide
     * clears it.
     */
    private static Runnable autoHideRunnable; // 自动隐藏的 Runnable
    /** show() 前的延迟；被取消时需回收 pending listener */
    private static Runnable pendingShowRunnable;

    /**
     * Pairs the deferred show work with its listener, so that cancelling a show that never ran can
     * still call onHide.
     */
    private static final class PendingShow implements Runnable {
        final Runnable showWork;
        final OnHideListener listener;

        PendingShow(Runnable showWork, OnHideListener listener) {
            this.showWork = showWork;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The field is cleared before the work runs because the listener now passes to the new
            // view; a later cancelPendingShowRunnable will then not call it a second time.
            pendingShowRunnable = null;
            showWork.run();
        }
    }
    
    /**
     * 隐藏回调接口
     */
    public interface OnHideListener {
        /**
         * Toast 隐藏时调用（被替换的 toast、延迟队列未执行前被取消等路径也会调用）。
         */
        void onHide();
    }
    
    // MARK: - 默认使用 OVERLAY 模式（窗口创建模式）
    
    /**
     * 显示等级提升提示（默认使用 OVERLAY 模式）
     * @param context 上下文（必须是 Activity）
     * @param iconResId 图标资源 ID（可选）
     * @param textResId 文本资源 ID（可选）
     * @param duration 传给 RightsToastView.setContent 的数值
     */
    public static void show(Context context, @DrawableRes Integer iconResId, @StringRes Integer textResId, int duration) {
        show(context, iconResId, textResId, duration, DisplayMode.OVERLAY);
    }
    
    /**
     * 显示等级提升提示（默认使用 OVERLAY 模式）
     * @param context 上下文（必须是 Activity）
     * @param iconResId 图标资源 ID（可选）
     * @param textResId 文本资源 ID（可选）
     * @param duration 传给 RightsToastView.setContent 的数值
     * @param onHideListener 隐藏回调（可选）
     */
    public static void show(Context context, @DrawableRes Integer iconResId, @StringRes Integer textResId, 
                            int duration, @Nullable OnHideListener onHideListener) {
        show(context, iconResId, textResId, duration, DisplayMode.OVERLAY, false, onHideListener);
    }

    // MARK: - 指定模式显示方法
    
    /**
     * 显示等级提升提示（指定显示模式）
     * @param context 上下文（必须是 Activity）
     * @param iconResId 图标资源 ID（可选）
     * @param textResId 文本资源 ID（可选）
     * @param duration 传给 RightsToastView.setContent 的数值
     * @param displayMode 显示模式（OVERLAY：窗口创建模式；IN_ACTIVITY：页面内模式）
     */
    public static void show(Context context, @DrawableRes Integer iconResId, @StringRes Integer textResId,
                            int duration, DisplayMode displayMode) {
        show(context, iconResId, textResId, duration, displayMode, false, null);
    }
    
    /**
     * 显示等级提升提示（指定显示模式，功能完整版本）
     * @param context 上下文（必须是 Activity）
     * @param iconResId 图标资源 ID（可选）
     * @param textResId 文本资源 ID（可选）
     * @param duration 传给 RightsToastView.setContent 的数值
     * @param displayMode 显示模式（OVERLAY：窗口创建模式；IN_ACTIVITY：页面内模式）
     * @param clickToClose 是否点击关闭
     * @param onHideListener 隐藏回调（可选）
     */
    public static void show(Context context, @DrawableRes Integer iconResId, @StringRes Integer textResId,
                            int duration, DisplayMode displayMode, boolean clickToClose, @Nullable OnHideListener onHideListener) {
        // A non-Activity context returns before anything is scheduled, and the listener is not
        // called.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Context must be an Activity");
            return;
        }

        Activity activity = (Activity) context;

        // 先关闭当前显示的 toast
        hide();

        // 设置当前模式
        currentDisplayMode = displayMode;

        // 检查权限（OVERLAY 模式需要）
        if (displayMode == DisplayMode.OVERLAY && !Settings.canDrawOverlays(activity)) {
            // Only currentDisplayMode is downgraded; the delayed work reads that field and then
            // takes the IN_ACTIVITY branch.
            Log.w(TAG, "SYSTEM_ALERT_WINDOW permission not granted, falling back to IN_ACTIVITY mode");
            // 如果没有权限，降级到 IN_ACTIVITY 模式
            currentDisplayMode = DisplayMode.IN_ACTIVITY;
        }

        // The lambda reads the static currentDisplayMode when it runs 100 ms later. If another
        // show call arrives within that delay, its hide() cancels this pending work and calls this
        // listener, so only the latest request is displayed.
        scheduleShow(() -> {
            // 根据模式显示
            if (currentDisplayMode == DisplayMode.OVERLAY) {
                showInOverlay(activity, iconResId, textResId, duration, clickToClose, onHideListener);
            } else {
                showInActivity(activity, iconResId, textResId, duration, clickToClose, onHideListener);
            }
        }, onHideListener);
    }
    
    // MARK: - 纯文本模式显示方法
    
    /**
     * 显示纯文本提示（默认使用 OVERLAY 模式）
     * @param context 上下文（必须是 Activity）
     * @param text 要显示的文本内容
     */
    public static void show(Context context, String text) {
        show(context, text, DisplayMode.OVERLAY, false, null);
    }
    
    /**
     * 显示纯文本提示（指定显示模式）
     * @param context 上下文（必须是 Activity）
     * @param text 要显示的文本内容
     * @param displayMode 显示模式（OVERLAY：窗口创建模式；IN_ACTIVITY：页面内模式）
     */
    public static void show(Context context, String text, DisplayMode displayMode) {
        show(context, text, displayMode, false, null);
    }
    
    /**
     * 显示纯文本提示（默认使用 OVERLAY 模式）
     * @param context 上下文（必须是 Activity）
     * @param text 要显示的文本内容
     * @param clickToDismiss 是否点击关闭
     * @param onHideListener 隐藏回调（可选）
     */
    public static void show(Context context, String text, boolean clickToDismiss, @Nullable OnHideListener onHideListener) {
        show(context, text, DisplayMode.OVERLAY, clickToDismiss, onHideListener);
    }
    
    /**
     * 显示纯文本提示（指定显示模式，完整版本）
     * @param context 上下文（必须是 Activity）
     * @param text 要显示的文本内容
     * @param displayMode 显示模式（OVERLAY：窗口创建模式；IN_ACTIVITY：页面内模式）
     * @param clickToDismiss 是否点击关闭
     * @param onHideListener 隐藏回调（可选）
     */
    public static void show(Context context, String text, DisplayMode displayMode, 
                            boolean clickToDismiss, @Nullable OnHideListener onHideListener) {
        // Same flow as the resource-based variant, but the delayed work passes the raw string to
        // the view.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Context must be an Activity");
            return;
        }
        
        Activity activity = (Activity) context;

        // 先关闭当前显示的 toast
        hide();
        
        // 设置当前模式
        currentDisplayMode = displayMode;
        
        // 检查权限（OVERLAY 模式需要）
        if (displayMode == DisplayMode.OVERLAY && !Settings.canDrawOverlays(activity)) {
            Log.w(TAG, "SYSTEM_ALERT_WINDOW permission not granted, falling back to IN_ACTIVITY mode");
            // 如果没有权限，降级到 IN_ACTIVITY 模式
            currentDisplayMode = DisplayMode.IN_ACTIVITY;
        }
        
        // The mode is again read from the static field at run time, and onHideListener is stored
        // with the pending work so that cancellation can notify it.
        scheduleShow(() -> {
            // 根据模式显示
            if (currentDisplayMode == DisplayMode.OVERLAY) {
                showInOverlayWithText(activity, text, clickToDismiss, onHideListener);
            } else {
                showInActivityWithText(activity, text, clickToDismiss, onHideListener);
            }
        }, onHideListener);
    }
    
    /**
     * 若存在已调度但未执行的 show，先取消并按需通知 listener
     */
    private static void cancelPendingShowRunnable(boolean deliverHideToCancelledShow) {
        // With no pending show there is nothing to cancel and no listener to call.
        if (pendingShowRunnable == null) {
            return;
        }
        // Removing the callback before notifying keeps the cancelled show from running after its
        // listener has already been told it is hidden.
        mainHandler.removeCallbacks(pendingShowRunnable);
        // Every shown caller passes true, so the cancelled request's listener is called whenever
        // it has one.
        if (deliverHideToCancelledShow && pendingShowRunnable instanceof PendingShow) {
            notifyListenerOnce(((PendingShow) pendingShowRunnable).listener);
        }
        pendingShowRunnable = null;
    }
    
    /**
     * A null listener is ignored. Exceptions thrown by onHide are logged rather than thrown, so
     * cleanup that follows, such as the finally block in removeToastView, still completes.
     */
    private static void notifyListenerOnce(@Nullable OnHideListener listener) {
        if (listener == null) {
            return;
        }
        try {
            listener.onHide();
        } catch (Exception e) {
            Log.e(TAG, "Error in onHide callback", e);
        }
    }
    
    /**
     * Takes the listener back from the view through consumeHideListener and calls it; a null view
     * is ignored.
     */
    private static void deliverHideListener(@Nullable RightsToastView toastView) {
        if (toastView == null) {
            return;
        }
        notifyListenerOnce(toastView.consumeHideListener());
    }
    
    /**
     * Cancels the previous pending show, calling its listener, before storing and posting the new
     * one. For example, two calls 50 ms apart call the first listener and show only the second
     * request, about 100 ms after the second call.
     */
    private static void scheduleShow(Runnable showWork, @Nullable OnHideListener listener) {
        cancelPendingShowRunnable(true);
        pendingShowRunnable = new PendingShow(showWork, listener);
        mainHandler.postDelayed(pendingShowRunnable, SHOW_DELAY);
    }

    /**
     * The mode recorded on the view is preferred, because by the time an older view is removed
     * currentDisplayMode may describe a newer request. The fallback is currentDisplayMode, then
     * OVERLAY.
     */
    @NonNull
    private static DisplayMode attachModeFor(@Nullable View toast) {
        if (toast instanceof RightsToastView) {
            final DisplayMode m = ((RightsToastView) toast).getAttachDisplayMode();
            if (m != null) {
                return m;
            }
        }
        return currentDisplayMode != null ? currentDisplayMode : DisplayMode.OVERLAY;
    }

    /**
     * 拆卸当前 Toast，不走出场动画，但会回调其 Listener
     */
    private static void discardCurrentToastSilently() {
        // Called by each show path just before it creates a new view. It removes the view still
        // held in currentToast, for example one whose exit animation from hide() has not finished,
        // and it does so immediately.
        if (currentToast == null) {
            return;
        }
        // The view is captured locally so that the finally block clears currentToast only if it
        // still refers to this same view.
        final View toast = currentToast;
        if (toast instanceof RightsToastView) {
            // The listener is delivered before the view is detached, so it has run even if the
            // removal below throws.
            deliverHideListener((RightsToastView) toast);
        }
        // The attach mode decides whether the view is removed through the WindowManager or from
        // its parent ViewGroup.
        final DisplayMode mode = attachModeFor(toast);
        cancelAutoHide();
        // Stops any running slide or fade on the view before it is detached.
        toast.animate().cancel();
        try {
            // In OVERLAY mode, removeView is attempted only while the view still has a parent,
            // meaning it is still attached to its window.
            if (mode == DisplayMode.OVERLAY && windowManager != null && toast.getParent() != null) {
                windowManager.removeView(toast);
            } else if (mode == DisplayMode.IN_ACTIVITY) {
                ViewGroup parent = (ViewGroup) toast.getParent();
                if (parent != null) {
                    parent.removeView(toast);
                    // When the last toast leaves the shared container, the container is also taken
                    // out of the content view and dropped, so the next IN_ACTIVITY show builds a
                    // fresh one.
                    if (parent == activityContainer && activityContainer != null
                            && activityContainer.getChildCount() == 0 && activityContainer.getParent() != null) {
                        ((ViewGroup) activityContainer.getParent()).removeView(activityContainer);
                        activityContainer = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to discard toast", e);
        } finally {
            if (currentToast == toast) {
                currentToast = null;
            }
        }
    }
    
    /**
     * 在 OVERLAY 模式下显示（窗口创建模式，使用 SYSTEM_ALERT_WINDOW）
     */
    private static void showInOverlay(Activity activity, @DrawableRes Integer iconResId, @StringRes Integer textResId,
                                     int duration, boolean clickToClose, @Nullable OnHideListener onHideListener) {
        // The Activity may have finished during the 100 ms delay; in that case nothing is attached
        // and only the listener is called.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            notifyListenerOnce(onHideListener);
            return;
        }

        // 在创建一个全新 Toast 之前，拆卸上一层：不走 hide()/动画
        discardCurrentToastSilently();

        // 创建新的 Toast View（使用当前活动的context创建）
        RightsToastView toastView = new RightsToastView(activity);
        // Assigned before attaching; each failure branch below hands the listener back and resets
        // this field, so isShowing stays false.
        currentToast = toastView;
        // Records the mode on the view itself, so later removal uses it and not the shared
        // currentDisplayMode.
        toastView.setAttachDisplayMode(DisplayMode.OVERLAY);
        // From here the view holds the listener; later paths reach it through deliverHideListener,
        // not through the parameter.
        toastView.setHideListener(onHideListener);
        toastView.setContent(iconResId, textResId, duration);
        toastView.setClickToClose(clickToClose);

        // 获取 WindowManager
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the toast is never attached, so the listener is taken back from
        // the view and called at once.
        if (windowManager == null) {
            deliverHideListener(toastView);
            currentToast = null;
            return;
        }

        // 创建 LayoutParams
        WindowManager.LayoutParams params = createLayoutParams(activity);

        // 添加到 WindowManager
        try {
            // addView can throw, for example when the window type is rejected. The catch hands
            // back the listener and clears currentToast.
            windowManager.addView(currentToast, params);
            animateIn(currentToast);
            // The 2000 ms timer is started only after a successful attach.
            scheduleAutoHide();
        } catch (Exception e) {
            Log.e(TAG, "Failed to show toast in overlay", e);
            deliverHideListener(toastView);
            currentToast = null;
        }
    }

    /**
     * 在 IN_ACTIVITY 模式下显示（页面内模式，直接作为子 View 添加到 Activity）
     */
    private static void showInActivity(Activity activity, @DrawableRes Integer iconResId, @StringRes Integer textResId,
                                      int duration, boolean clickToClose, @Nullable OnHideListener onHideListener) {
        // Same guard as in the overlay path: a finished or destroyed Activity gets no view, only
        // the listener call.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            notifyListenerOnce(onHideListener);
            return;
        }

        // Runs before the container checks, so removing the old toast may already have removed and
        // dropped an empty container.
        discardCurrentToastSilently();

        // 获取 Activity 的根 View
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // Without the android.R.id.content view there is nowhere to attach, so the request ends
        // with a listener call.
        if (rootView == null) {
            Log.e(TAG, "Cannot find root view");
            notifyListenerOnce(onHideListener);
            return;
        }

        // 如果容器已存在但父容器不同，需要先移除
        if (activityContainer != null && activityContainer.getParent() != rootView) {
            // A container still held from a different content view, for example another
            // Activity's, is detached and dropped; a removal error is only logged, and the
            // reference is dropped anyway.
            try {
                if (activityContainer.getParent() != null) {
                    ((ViewGroup) activityContainer.getParent()).removeView(activityContainer);
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to remove old container", e);
            }
            activityContainer = null;
        }

        // 创建透明容器（如果不存在）
        if (activityContainer == null) {
            // A full-size container stacked over the content view; the toast inside it is
            // positioned by gravity and margins.
            activityContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            containerParams.setMargins(0, 0, 0, 0);
            activityContainer.setLayoutParams(containerParams);
            activityContainer.setClickable(false); // 容器本身不拦截点击
            activityContainer.setFocusable(false); // 容器本身不获取焦点

            // Added as the last child, so it is drawn above the content view's existing children.
            rootView.addView(activityContainer);
        }

        // 创建新的 Toast View（使用当前活动的context创建）
        RightsToastView toastView = new RightsToastView(activity);
        // Set before addView below; unlike the overlay path, no exception around the attach here
        // is caught.
        currentToast = toastView;
        toastView.setAttachDisplayMode(DisplayMode.IN_ACTIVITY);
        toastView.setHideListener(onHideListener);
        toastView.setContent(iconResId, textResId, duration);
        toastView.setClickToClose(clickToClose);

        // 计算位置：顶部对齐，左右各留边距
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The same width rule as the overlay window uses: screen width minus the margin on each
        // side.
        int horizontalMargin = dpToPx(activity, HORIZONTAL_MARGIN_DP);
        // Used as the top margin so the toast starts below the status bar; it is 0 when the
        // dimension resource is not found.
        int statusBarHeight = getStatusBarHeight(activity);

        // 创建 LayoutParams（固定宽度，添加到容器）
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                screenWidth - horizontalMargin * 2, // 固定宽度 = 屏幕宽度 - 左右边距
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // A fixed width with equal side margins and CENTER_HORIZONTAL places the toast centered
        // horizontally, just under the status bar.
        params.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL; // 顶部居中
        params.topMargin = statusBarHeight; // 考虑状态栏高度
        params.setMargins(horizontalMargin, statusBarHeight, horizontalMargin, 0); // 只设置左右和顶部，底部给 Toast 自适应高度

        // 添加到容器
        activityContainer.addView(currentToast, params);
        // The entrance animation starts right after addView, and the 2000 ms auto-hide begins at
        // the same moment.
        animateIn(currentToast);
        scheduleAutoHide();
    }
    
    /**
     * 在 OVERLAY 模式下显示纯文本（窗口创建模式，使用 SYSTEM_ALERT_WINDOW）
     */
    private static void showInOverlayWithText(Activity activity, String text, 
                                            boolean clickToDismiss, @Nullable OnHideListener onHideListener) {
        // Mirrors showInOverlay step for step; only the content setter differs and takes a string.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            notifyListenerOnce(onHideListener);
            return;
        }

        // 在创建新 Toast 之前，拆卸上一层
        discardCurrentToastSilently();

        // 创建新的 Toast View（使用当前活动的context创建）
        RightsToastView toastView = new RightsToastView(activity);
        currentToast = toastView;
        toastView.setAttachDisplayMode(DisplayMode.OVERLAY);
        toastView.setHideListener(onHideListener);
        // The text overload of setContent is used, and no duration value is passed to the view.
        toastView.setContent(text);
        toastView.setClickToClose(clickToDismiss);

        // 获取 WindowManager
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            deliverHideListener(toastView);
            currentToast = null;
            return;
        }

        // 创建 LayoutParams
        WindowManager.LayoutParams params = createLayoutParams(activity);

        // 添加到 WindowManager
        try {
            // Failure handling is the same as in showInOverlay: the listener is returned and
            // currentToast is cleared.
            windowManager.addView(currentToast, params);
            animateIn(currentToast);
            scheduleAutoHide();
        } catch (Exception e) {
            Log.e(TAG, "Failed to show toast in overlay", e);
            deliverHideListener(toastView);
            currentToast = null;
        }
    }

    /**
     * 在 IN_ACTIVITY 模式下显示纯文本（页面内模式，直接作为子 View 添加到 Activity）
     */
    private static void showInActivityWithText(Activity activity, String text, 
                                             boolean clickToDismiss, @Nullable OnHideListener onHideListener) {
        // Mirrors showInActivity step for step, with string content.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            notifyListenerOnce(onHideListener);
            return;
        }

        discardCurrentToastSilently();

        // 获取 Activity 的根 View
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            Log.e(TAG, "Cannot find root view");
            notifyListenerOnce(onHideListener);
            return;
        }

        // 如果容器已存在但父容器不同，需要先移除
        if (activityContainer != null && activityContainer.getParent() != rootView) {
            try {
                if (activityContainer.getParent() != null) {
                    ((ViewGroup) activityContainer.getParent()).removeView(activityContainer);
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to remove old container", e);
            }
            activityContainer = null;
        }

        // 创建透明容器（如果不存在）
        if (activityContainer == null) {
            activityContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            containerParams.setMargins(0, 0, 0, 0);
            activityContainer.setLayoutParams(containerParams);
            activityContainer.setClickable(false); // 容器本身不拦截点击
            activityContainer.setFocusable(false); // 容器本身不获取焦点

            rootView.addView(activityContainer);
        }

        // 创建新的 Toast View（使用当前活动的context创建）
        RightsToastView toastView = new RightsToastView(activity);
        currentToast = toastView;
        toastView.setAttachDisplayMode(DisplayMode.IN_ACTIVITY);
        toastView.setHideListener(onHideListener);
        // The text overload of setContent replaces the icon and text resource pair.
        toastView.setContent(text);
        toastView.setClickToClose(clickToDismiss);

        // 计算位置：顶部对齐，左右各留边距
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int horizontalMargin = dpToPx(activity, HORIZONTAL_MARGIN_DP);
        int statusBarHeight = getStatusBarHeight(activity);

        // 创建 LayoutParams（固定宽度，添加到容器）
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                screenWidth - horizontalMargin * 2, // 固定宽度 = 屏幕宽度 - 左右边距
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL; // 顶部居中
        params.topMargin = statusBarHeight; // 考虑状态栏高度
        params.setMargins(horizontalMargin, statusBarHeight, horizontalMargin, 0); // 只设置左右和顶部，底部给 Toast 自适应高度

        // 添加到容器
        activityContainer.addView(currentToast, params);
        animateIn(currentToast);
        scheduleAutoHide();
    }
    
    /**
     * 设置自动隐藏
     */
    private static void scheduleAutoHide() {
        // Any earlier timer is cancelled first, so at most one hide is pending. For example, a
        // toast attached at t = 0 starts hiding at 2000 ms, and its 300 ms exit ends with removal
        // and onHide at about 2300 ms.
        cancelAutoHide();
        autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        mainHandler.postDelayed(autoHideRunnable, DEFAULT_DURATION);
    }
    
    /**
     * 取消自动隐藏
     */
    private static void cancelAutoHide() {
        // Clearing the field as well as the callback lets later calls tell that no timer is
        // pending.
        if (autoHideRunnable != null) {
            mainHandler.removeCallbacks(autoHideRunnable);
            autoHideRunnable = null;
        }
    }
    
    /**
     * 创建 WindowManager 的 LayoutParams（用于 OVERLAY 模式）
     */
    private static WindowManager.LayoutParams createLayoutParams(Context context) {
        // TYPE_APPLICATION_OVERLAY windows require the permission checked with
        // Settings.canDrawOverlays in show, which is why a missing permission downgrades the mode
        // there.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        
        // 窗口类型：TYPE_APPLICATION_OVERLAY
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // 窗口标志：不获取焦点，不拦截窗口外的触摸，硬件加速
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        // 像素格式：透明
        params.format = PixelFormat.TRANSLUCENT;

        // 位置：顶部对齐，水平居中
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // 固定宽度 + WRAP_CONTENT 高度，让 Toast View 根据内容自适应高度
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int horizontalMargin = dpToPx(context, HORIZONTAL_MARGIN_DP);
        // For example, a 1440 px screen at density 3.5 gives a margin of 84 px and a window width
        // of 1272 px; the height is left to the view's content.
        int minWidth = screenWidth - horizontalMargin * 2; // 宽度 = 屏幕宽度 - 左右边距
        
        params.width = minWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 位置：顶部，考虑状态栏高度
        params.y = getStatusBarHeight(context);

        // With TOP gravity, y equal to the status bar height places the window's top edge just
        // below the status bar.
        return params;
    }
    
    /**
     * 入场动画：从顶部滑入并淡入
     */
    private static void animateIn(View view) {
        // 使用 translationY 实现滑入
        view.setTranslationY(-view.getHeight());
        // The view starts fully transparent and shifted up by its current height, then moves to
        // its resting position.
        view.setAlpha(0f);
        
        // setListener(null) clears the end listener that animateOut may have left on the view's
        // ViewPropertyAnimator, so the end of the entrance cannot trigger a removal.
        view.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .setListener(null)
                .start();
    }
    
    /**
     * 出场动画：向上滑出并淡出
     */
    private static void animateOut(View view, Runnable onComplete) {
        // The view moves up by its height while fading out over 300 ms; onComplete runs from the
        // end callback.
        view.animate()
                .translationY(-view.getHeight())
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A null callback is allowed; the animation then runs only for its visual
                        // effect.
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                })
                .start();
    }
    
    /**
     * 隐藏当前显示的 Toast
     */
    public static void hide() {
        // Cancelling the pending show first means a hide issued during the 100 ms delay prevents
        // that show and still calls its listener.
        cancelPendingShowRunnable(true);
        cancelAutoHide();

        // With nothing attached, only the cancellations above take effect.
        if (currentToast == null) {
            return;
        }

        // The view and its mode are captured now, because a later show may replace currentToast
        // before the exit animation ends.
        final View toastToHide = currentToast;
        final DisplayMode mode = attachModeFor(toastToHide);
        try {
            // currentToast stays set for the 300 ms exit, so isShowing remains true until
            // removeToastView runs at the end of the animation.
            animateOut(toastToHide, () -> {
                removeToastView(toastToHide, mode);
                /* onHide 已在 removeToastView 内 finally 执行 */
            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to hide toast", e);
            // If starting the animation throws, the view is removed immediately, so it is never
            // left attached.
            removeToastView(toastToHide, mode);
        }
    }
    
    /**
     * 移除 Toast View（安全清理，onHide 在 finally 中统一回调）
     */
    private static void removeToastView(View toastView, DisplayMode mode) {
        // Checked before removal; when a newer toast has become current in the meantime, the
        // finally block leaves the newer state untouched.
        final boolean wasCurrent = currentToast == toastView;
        try {
            if (mode == DisplayMode.OVERLAY && windowManager != null && toastView.getParent() != null) {
                windowManager.removeView(toastView);
            } else if (mode == DisplayMode.IN_ACTIVITY) {
                final ViewGroup parent = (ViewGroup) toastView.getParent();
                if (parent != null) {
                    parent.removeView(toastView);
                    if (parent == activityContainer && activityContainer != null
                            && activityContainer.getChildCount() == 0 && activityContainer.getParent() != null) {
                        ((ViewGroup) activityContainer.getParent()).removeView(activityContainer);
                        activityContainer = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to remove toast view", e);
        } finally {
            // The listener is delivered in finally, so it runs even when detaching the view
            // throws.
            if (toastView instanceof RightsToastView) {
                deliverHideListener((RightsToastView) toastView);
            }
            if (wasCurrent) {
                currentToast = null;
                // Clearing the mode together with the view means attachModeFor falls back to
                // OVERLAY until the next show sets a mode.
                currentDisplayMode = null;
            }
        }
    }
    
    /**
     * 是否正在显示
     */
    public static boolean isShowing() {
        // Returns false during the 100 ms before a scheduled show attaches its view, and true
        // through the exit animation.
        return currentToast != null;
    }
    
    /**
     * 将 dp 转换为像素
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel; for example, 24 dp at density 2.75 gives 66 px.
        return Math.round(dp * density);
    }
    
    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name in the android package.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, and then the height stays 0, so
        // the toast sits at the very top.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
