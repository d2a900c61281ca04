/*
 * A static toast helper that sends a message either to the platform Toast (RAW) or to a view added
 * directly into a top-level window's hierarchy (CUSTOM). Overloads resolve resource ids to strings
 * and fill in defaultMode, then funnel into show or showWithDuration with an explicit mode. CUSTOM
 * takes effect only when the context is an Activity; otherwise the message falls back to the raw
 * path, which shows something only while rawModeEnabled is true. One custom toast is tracked at a
 * time through three shared static fields. removeCurrentToast clears them before each new toast,
 * and so does the delayed removal runnable. These calls add and remove views, so they belong on
 * the UI thread.
 */
package ai.enjoy.widgets;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Toast用法说明（用法完全一致，与原Toast兼容）
 *
 * 【基本用法】
 * EToast.show(this, "消息内容", EToast.LENGTH_SHORT);
 *
 * 【模式切换】
 * EToast.setDefaultMode(EToast.ToastMode.RAW);      // 设置为系统原生模式（默认）
 * EToast.setDefaultMode(EToast.ToastMode.CUSTOM);   // 设置为自定义模式
 *
 * EToast.show(this, "消息内容", EToast.LENGTH_SHORT);                                     // 使用默认模式
 * EToast.show(this, "消息内容", EToast.LENGTH_SHORT, EToast.ToastMode.RAW);              // 使用原生模式
 * EToast.show(this, "消息内容", EToast.LENGTH_SHORT, EToast.ToastMode.CUSTOM);           // 使用自定义模式
 *
 * 【便捷方法】
 * EToast.showRaw(this, "消息", EToast.LENGTH_SHORT);        // 原生Toast
 * EToast.showCustom(this, "消息", EToast.LENGTH_SHORT);     // 自定义Toast
 * EToast.showSystem("消息", EToast.LENGTH_SHORT);           // 使用Application上下文的原生Toast，不受默认模式影响
 *
 * 【自定义时长】
 * EToast.showCustomWithDuration(this, "消息", 1000);        // 1秒显示
 * EToast.showCustomWithDuration(this, "消息", 2000);        // 2秒显示
 * EToast.showCustomWithDuration(this, "消息", 3000);        // 3秒显示
 */
public class EToast {
    
    /**
     * Aliases of the platform constants, so the same values work on either path and in the
     * 2000/5000 ms mapping below.
     */
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    
    /**
     * Checked only in showRawToast. While false, RAW calls and the non-Activity CUSTOM fallbacks
     * show nothing; showSystem ignores this flag.
     */
    private static boolean rawModeEnabled = false;
    
    /**
     * Used by the overloads that take no mode.
     */
    private static ToastMode defaultMode = ToastMode.RAW;


    /**
     * The three fields describe the single live custom toast. They are set together after the view
     * is added and cleared together.
     */
    private static View currentToastView = null;
    private static Runnable currentRemoveRunnable = null;
    private static ViewGroup currentRootView = null;

    public enum ToastMode {
        RAW,
        CUSTOM
    }
    
    public static void setRawModeEnabled(boolean enabled) {
        rawModeEnabled = enabled;
    }

    public static boolean isRawModeEnabled() {
        return rawModeEnabled;
    }


    public static void setDefaultMode(ToastMode mode) {
        // A null mode resets to RAW, so later mode checks never see null.
        defaultMode = mode != null ? mode : ToastMode.RAW;
    }

    public static ToastMode getDefaultMode() {
        return defaultMode;
    }


    /**
     * Removes only the custom overlay; a platform Toast already shown is not affected.
     */
    public static void cancel() {
        removeCurrentToast();
    }


    /**
     * 显示Toast（默认模式）
     */
    public static void show(Context context, String message, int duration) {
        show(context, message, duration, defaultMode);
    }

    /**
     * 显示Toast（资源ID）
     */
    public static void show(Context context, int message, int duration) {
        show(context, message, duration, defaultMode);
    }

    /**
     * 显示Toast（自定义duration，单位：毫秒）
     */
    public static void showWithDuration(Context context, String message, long durationMs) {
        showWithDuration(context, message, durationMs, defaultMode);
    }

    /**
     * 显示Toast（资源ID，自定义duration，单位：毫秒）
     */
    public static void showWithDuration(Context context, int message, long durationMs) {
        showWithDuration(context, message, durationMs, defaultMode);
    }



    public static void showRaw(Context context, String message, int duration) {
        show(context, message, duration, ToastMode.RAW);
    }

    public static void showRaw(Context context, int message, int duration) {
        show(context, message, duration, ToastMode.RAW);
    }

    /**
     * Goes straight to Toast with the application context, so neither defaultMode nor
     * rawModeEnabled applies. Null or empty messages are dropped.
     */
    public static void showSystem(String message, int duration) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(EnjoyApplication.getAppInstance().getApplicationContext(), message, duration).show();
        }
    }

    /**
     * The context is used only to resolve the string resource.
     */
    public static void showSystem(Context context, int message, int duration) {
        showSystem(context.getString(message), duration);
    }


    /**
     * Unwraps the context first so that a wrapped Activity still gets the overlay. Without an
     * Activity, show with CUSTOM falls back to the raw path, which is gated by rawModeEnabled.
     */
    public static void showCustom(Context context, String message, int duration) {
        Activity activity = getActivity(context);
        if (activity != null) {
            showCustom(activity, message, duration);
        } else {
            show(context, message, duration, ToastMode.CUSTOM);
        }
    }
    
    /**
     * 从Context中找到Activity（向上逐层查找）
     */
    private static Activity getActivity(Context context) {
        // Follows getBaseContext down the wrapper chain and stops at the first Activity. If it
        // reaches a non-wrapper context, it returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showCustom(Activity activity, String message, int duration) {
        show(activity, message, duration, ToastMode.CUSTOM);
    }

    /**
     * 显示自定义Toast（Activity的资源ID）- Activity专用
     */
    public static void showCustom(Activity activity, int message, int duration) {
        show(activity, message, duration, ToastMode.CUSTOM);
    }

    /**
     * 显示自定义Toast（SpannableString，支持链接点击）- Activity专用
     */
    public static void showCustom(Activity activity, SpannableString message, int duration) {
        // The Spannable path never consults mode or rawModeEnabled; it always uses the overlay or
        // shows nothing.
        if (activity == null || message == null || message.length() == 0) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // LENGTH_SHORT maps to 2000 ms; any other value, LENGTH_LONG included, maps to 5000 ms.
        long durationMs = (duration == LENGTH_SHORT) ? 2000 : 5000;
        showCustomToast(activity, message, durationMs);
    }

    public static void showCustomWithDuration(Activity activity, String message, long durationMs) {
        showWithDuration(activity, message, durationMs, ToastMode.CUSTOM);
    }

    /**
     * 显示自定义Toast（Activity资源ID，自定义duration，单位：毫秒）
     */
    public static void showCustomWithDuration(Activity activity, int message, long durationMs) {
        showWithDuration(activity, message, durationMs, ToastMode.CUSTOM);
    }

    public static void show(Context context, String message, int duration, ToastMode mode) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        if (mode == ToastMode.RAW) {
            showRawToast(context, message, duration);
        } else {
            if (context instanceof Activity) {
                // The same short/long mapping as the Spannable overload, because the overlay needs
                // milliseconds.
                long durationMs = (duration == LENGTH_SHORT) ? 2000 : 5000;
                showCustomToast((Activity) context, message, durationMs);
            } else {
                showRawToast(context, message, duration);
            }
        }
    }

    public static void show(Context context, int message, int duration, ToastMode mode) {
        if (context == null) {
            return;
        }
        // An unknown resource id makes getString throw Resources.NotFoundException.
        String messageStr = context.getString(message);
        show(context, messageStr, duration, mode);
    }

    /**
     * 显示Toast（自定义duration，单位：毫秒）
     */
    public static void showWithDuration(Context context, String message, long durationMs, ToastMode mode) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        if (mode == ToastMode.RAW) {
            // Millisecond durations are folded back into the two platform lengths: 2000 gives
            // LENGTH_SHORT and 2001 gives LENGTH_LONG.
            showRawToast(context, message, durationMs > 2000 ? LENGTH_LONG : LENGTH_SHORT);
        } else {
            if (context instanceof Activity) {
                showCustomToast((Activity) context, message, durationMs);
            } else {
                showRawToast(context, message, durationMs > 2000 ? LENGTH_LONG : LENGTH_SHORT);
            }
        }
    }

    /**
     * 显示Toast（资源ID，自定义duration，单位：毫秒）
     */
    public static void showWithDuration(Context context, int message, long durationMs, ToastMode mode) {
        if (context == null) {
            return;
        }
        String messageStr = context.getString(message);
        showWithDuration(context, messageStr, durationMs, mode);
    }


    /**
     * 通过反射获取WindowManagerGlobal中最上层可见的根视图，失败时回退到Activity的DecorView
     */
    private static ViewGroup getTopMostRootView(Activity activity) {
        // Uses reflection on the platform's hidden WindowManagerGlobal to see every root view in
        // the process, including dialogs and popups, so the overlay can go above them. Any failure
        // here is swallowed and ends in the Activity fallback below.
        try {
            Class<?> wmgClass = Class.forName("android.view.WindowManagerGlobal");
            Object wmgInstance = wmgClass.getMethod("getInstance").invoke(null);
            Object viewsObj = null;
            try {
                // Tries the private mViews field first, then two method names; each later attempt
                // runs only while viewsObj is still null.
                Field mViewsField = wmgClass.getDeclaredField("mViews");
                mViewsField.setAccessible(true);
                viewsObj = mViewsField.get(wmgInstance);
            } catch (Exception ignore) {}
            if (viewsObj == null) {
                try {
                    Method m = wmgClass.getMethod("getRootViews");
                    viewsObj = m.invoke(wmgInstance);
                } catch (NoSuchMethodException ignore) {}
            }
            if (viewsObj == null) {
                try {
                    Method m = wmgClass.getMethod("getWindowViews");
                    viewsObj = m.invoke(wmgInstance);
                } catch (NoSuchMethodException ignore) {}
            }
            if (viewsObj instanceof List) {
                @SuppressWarnings("unchecked") List<View> roots = (List<View>) viewsObj;
                // Scans from the end of the list and returns the last root that is both shown and
                // a ViewGroup.
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View v = roots.get(i);
                    if (v != null && v.isShown() && v instanceof ViewGroup) {
                        return (ViewGroup) v;
                    }
                }
            }
        } catch (Exception ignored) {}
        // Fallback is the Activity's decor view, or its content view if the decor is not a
        // ViewGroup.
        View decorView = activity.getWindow().getDecorView();
        return decorView instanceof ViewGroup ? (ViewGroup) decorView : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static void showRawToast(Context context, String message, int duration) {
        // rawModeEnabled starts false, so raw toasts stay silent until setRawModeEnabled(true) is
        // called.
        if (!rawModeEnabled) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }
    
    /**
     * 使用FrameLayout在顶级视图中显示自定义Toast
     * 将View直接添加到最上层的根视图中，覆盖全局
     */
    private static void showCustomToast(Activity activity, String message, long durationMs) {
        // Skips adding views to a window whose Activity is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        
        // Drops the previous overlay and cancels its pending removal, so toasts never stack and
        // the shared fields track only the new one.
        removeCurrentToast();

        View toastView = createCustomToastView(activity, message);
        
        ViewGroup rootView = getTopMostRootView(activity);
        if (rootView != null) {
            // Wrap-content size, centred, with 50 dp start and end margins to keep long text away
            // from the screen sides.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            params.setMarginStart(dpToPx(activity, 50));
            params.setMarginEnd(dpToPx(activity, 50));
            rootView.addView(toastView, params);
            
            // 设置Z轴，确保显示在最上层
            toastView.setElevation(dpToPx(activity, 100));
            toastView.setTranslationZ(dpToPx(activity, 100));
            currentToastView = toastView;
            currentRootView = rootView;
            // The runnable captures this toast's activity, root and view. It does nothing if the
            // activity is finishing or destroyed. It clears the shared fields only if they still
            // point at this view, so a newer toast stays tracked.
            currentRemoveRunnable = () -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        rootView.removeView(toastView);
                    } catch (Exception ignore) {
                    }
                    if (currentToastView == toastView) {
                        currentToastView = null;
                        currentRootView = null;
                        currentRemoveRunnable = null;
                    }
                }
            };
            // 延迟移除
            toastView.postDelayed(currentRemoveRunnable, durationMs);
        }
    }

    /**
     * The same flow as the String version, but it uses the link-capable view and adds no side
     * margins.
     */
    private static void showCustomToast(Activity activity, SpannableString message, long durationMs) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        
        // 先移除已存在的Toast
        removeCurrentToast();
        
        // 创建支持链接的文本View
        View toastView = createSpannableToastView(activity, message);
        
        // 获取顶级ViewGroup
        ViewGroup rootView = getTopMostRootView(activity);
        if (rootView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            // 添加View到顶级视图
            rootView.addView(toastView, params);
            
            // 设置Z轴，确保显示在最上层
            toastView.setElevation(dpToPx(activity, 100));
            toastView.setTranslationZ(dpToPx(activity, 100));
            currentToastView = toastView;
            currentRootView = rootView;
            currentRemoveRunnable = () -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        rootView.removeView(toastView);
                    } catch (Exception ignore) {
                    }
                    if (currentToastView == toastView) {
                        currentToastView = null;
                        currentRootView = null;
                        currentRemoveRunnable = null;
                    }
                }
            };
            // 延迟移除
            toastView.postDelayed(currentRemoveRunnable, durationMs);
        }
    }
    
    /**
     * Does nothing when no toast is tracked. Otherwise it cancels the pending removal, detaches
     * the view (swallowing any exception) and resets all three fields.
     */
    private static void removeCurrentToast() {
        View view = currentToastView;
        ViewGroup root = currentRootView;
        if (view != null && root != null) {
            if (currentRemoveRunnable != null) {
                view.removeCallbacks(currentRemoveRunnable);
            }
            try {
                root.removeView(currentToastView);
            } catch (Exception ignore) {
            }
            currentToastView = null;
            currentRootView = null;
            currentRemoveRunnable = null;
        }
    }
    
    /**
     * 创建自定义Toast视图
     * 支持普通文本字符串
     */
    private static View createCustomToastView(Context context, String message) {
        // 使用FrameLayout实现灰色圆角背景
        FrameLayout container = new FrameLayout(context);
        // The container pads the text by 22 dp horizontally and 15 dp vertically; its rounded
        // background then wraps the text.
        int padding = dpToPx(context, 15);
        int paddingHorizontal = dpToPx(context, 22);
        container.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);
        container.setBackground(createRoundedBackground(context));

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(0xFFFFFFFF);
        // The single-argument setTextSize is in sp units.
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER); // 使用Gravity.CENTER确保完全居中

        textView.setIncludeFontPadding(false);
        UIUtil.applyHindTypefaceWithWeight(context, textView, 600);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER;
        container.addView(textView, textParams);
        return container;
    }
    
    /**
     * 创建自定义Toast视图（SpannableString，支持链接）
     */
    private static View createSpannableToastView(Context context, SpannableString message) {
        // 使用FrameLayout实现灰色圆角背景
        FrameLayout container = new FrameLayout(context);
        int padding = dpToPx(context, 16);
        container.setPadding(padding, padding, padding, padding);
        container.setBackground(createRoundedBackground(context));

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER); // 使用Gravity.CENTER确保完全居中
        // Lets the link spans in the text respond to taps; the transparent highlight removes the
        // coloured flash on the tapped span.
        textView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        textView.setHighlightColor(0x00000000);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER;
        container.addView(textView, textParams);
        
        return container;
    }
    
    /**
     * 创建圆角背景（半透明黑色）
     */
    private static GradientDrawable createRoundedBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#99000000")); // 半透明黑色（60%不透明度）
        background.setCornerRadius(dpToPx(context, 8));
        return background;
    }
    
    /**
     * dp转px
     */
    private static int dpToPx(Context context, float dp) {
        // Without a context, a density of 3 is assumed. For example, 50 dp at density 2.75 gives
        // 137.5 + 0.5, truncated to 138 px.
        float density = context != null ? context.getResources().getDisplayMetrics().density : 3;
        return (int) (dp * density + 0.5f);
    }
}
