/*
 * Shows a short-lived banner at the top of the current activity's window, with an optional icon, a
 * click callback and swipe-up dismissal. show validates and normalizes the Payload on the calling
 * thread, checks that the app is in the foreground, and posts showInternal to the main thread.
 * showInternal removes any banner still shown and schedules renderBanner after renderDelayMs.
 * renderBanner attaches the view to the window root, animates it in and schedules its
 * auto-dismiss. The static banner, root and dismiss-task fields track at most one banner, and they
 * and showRequestSerial are only touched on the main thread.
 */
package ai.enjoy.business.notification.handler;

import ai.enjoy.R;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.blur.FrostedGlassView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;

/**
 * Android 应用内通知管理器
 * 
 * <p>功能说明：</p>
 * <ul>
 *   <li>应用在前台时显示应用内通知</li>
 *   <li>支持统一的显示样式和动画</li>
 * </ul>
 * 
 * <p>使用方式：</p>
 * <pre>{@code
 * InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload("Success");
 * payload.style = InAppNotificationManager.Style.SUCCESS;
 * InAppNotificationManager.show(payload);
 * }</pre>
 */
public final class InAppNotificationManager {

    /**
     * One main-looper handler is used for both the show post and the delayed render.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Used by show(String), by Payload's default, and as the replacement when a payload's duration
     * is zero or negative.
     */
    private static final long DEFAULT_DURATION_MS = 2_000L;
    /**
     * Default wait between removing the old banner and rendering the new one.
     */
    private static final long DEFAULT_RENDER_DELAY_MS = 100L;

    /**
     * These three fields are set together in renderBanner and cleared together by dismissCurrent's
     * removal step.
     */
    private static View currentBannerView;
    private static ViewGroup currentRootView;
    private static Runnable currentDismissTask;

    /**
     * Incremented by each showInternal call, and a delayed render runs only if its serial is still
     * the latest. For example, two shows within 100 ms get serials 1 and 2, and only serial 2
     * renders.
     */
    private static long showRequestSerial = 0;

    private InAppNotificationManager() {
    }

    /**
     * 显示简单文本通知
     * 
     * @param message 通知文本
     * @return true 表示已提交显示请求，false 表示被拒绝（应用不在前台或消息无效）
     */
    public static boolean show(String message) {
        if (TextUtils.isEmpty(message)) return false;
        Payload payload = new Payload(message);
        payload.style = Style.NORMAL;
        payload.durationMs = DEFAULT_DURATION_MS;
        return show(payload);
    }

    /**
     * 显示应用内通知
     * 
     * <p>如果应用不在前台，或消息无效，会直接返回 false，不显示通知。</p>
     * 
     * @param payload 通知数据
     * @return true 表示已提交显示请求，false 表示被拒绝
     */
    public static boolean show(Payload payload) {
        // A whitespace-only title passes this check and is caught after trimming.
        if (payload == null || TextUtils.isEmpty(payload.title)) return false;
        String title = payload.title.trim();
        if (TextUtils.isEmpty(title)) return false;
        // 过滤无效消息（如 "{}" 或模板变量占位符）
        if ("{}".equals(title) || title.matches("^\\{[a-zA-Z_][a-zA-Z0-9_]*\\}$")) {
            return false;
        }
        // The trimmed title is written back into the caller's own Payload object.
        payload.title = title;
        // For example, durationMs = 0 becomes 2000, so the banner stays for 2 s.
        if (payload.durationMs <= 0) {
            payload.durationMs = DEFAULT_DURATION_MS;
        }

        ActivityLifecycleManager manager = ActivityLifecycleManager.getInstance();
        // The foreground and activity checks happen on the calling thread, so true only means a
        // render was posted; showInternal checks the activity again.
        if (!manager.isApplicationInForeground()) {
            return false;
        }

        Activity activity = manager.getCurrentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        final Activity finalActivity = activity;
        final Payload finalPayload = payload;
        MAIN.post(() -> showInternal(finalActivity, finalPayload));
        return true;
    }

    /**
     * 内部显示通知实现
     */
    private static void showInternal(Activity activity, Payload payload) {
        // The activity may have finished between the post and this run.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        ViewGroup rootView = findRootView(activity);
        if (rootView == null) return;

        // The old banner is removed at once, without animation, so it never overlaps the one about
        // to render.
        dismissCurrent(false);

        // The captured copy is compared with the field inside the delayed Runnable, and it matches
        // only while no later showInternal has incremented the counter.
        final long requestSerial = ++showRequestSerial;

        MAIN.postDelayed(() -> {
            if (requestSerial != showRequestSerial) return;
            renderBanner(activity, rootView, payload);
        }, payload.renderDelayMs);
    }

    /**
     * 渲染通知视图（带动画）
     */
    private static void renderBanner(Activity activity, ViewGroup rootView, Payload payload) {
        // Checked again because the activity may have ended during the render delay.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        FrameLayout banner = createBannerView(activity, payload);
        // The height is fixed at 65 dp with 24 dp side margins, and the title auto-sizes to fit
        // inside it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 65)
        );
        params.gravity = Gravity.TOP;
        params.leftMargin = params.rightMargin = dp(activity, 24);
        // 增加状态栏高度 8dp 间距，避免遮挡状态栏
        params.topMargin = getSafeAreaTopInset(rootView, activity) + dp(activity, 8);
        // The root is normally the decor view, so the banner is placed over the whole window, not
        // just the content area.
        rootView.addView(banner, params);
        // The high elevation and translation Z keep the banner drawn above its siblings in the
        // same parent.
        banner.setElevation(dp(activity, 100));
        banner.setTranslationZ(dp(activity, 100));
        // The fields are recorded only after the banner is attached, so dismissCurrent has nothing
        // to remove until a banner is on screen.
        currentBannerView = banner;
        currentRootView = rootView;

        // 入场动画：从上方滑入 + 淡入
        banner.setAlpha(0f);
        // The banner starts 20 dp above its final place and fades in over 220 ms.
        banner.setTranslationY(-dp(activity, 20));
        banner.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(220)
                .start();

        // 自动消失
        currentDismissTask = () -> dismissCurrent(true);
        banner.removeCallbacks(currentDismissTask);
        // The auto-dismiss is posted on the banner view itself, so dismissCurrent can cancel it
        // through that view when a click, a swipe or a newer show closes the banner first.
        banner.postDelayed(currentDismissTask, payload.durationMs);
    }

    /**
     * 移除当前显示的通知
     */
    private static void dismissCurrent(boolean animate) {
        // Does nothing when no banner is tracked.
        if (currentBannerView == null || currentRootView == null) return;

        // Locals pin this banner, because the fields may point at a newer banner by the time the
        // exit animation ends.
        View bannerToDismiss = currentBannerView;
        ViewGroup rootViewToDismiss = currentRootView;

        // Cancels the pending auto-dismiss so it cannot fire for this banner after an early close.
        if (currentDismissTask != null) {
            bannerToDismiss.removeCallbacks(currentDismissTask);
        }

        Runnable remove = () -> {
            // Any failure from removeView is swallowed so the fields below are still cleared.
            try {
                rootViewToDismiss.removeView(bannerToDismiss);
            } catch (Exception ignored) {
            }
            // The fields are cleared only if they still point at this banner, so a newer banner
            // registered during the exit animation stays tracked.
            if (currentBannerView == bannerToDismiss) {
                currentBannerView = null;
                currentRootView = null;
                currentDismissTask = null;
            }
        };

        // The non-animated path is used by showInternal, which needs the old banner gone before it
        // schedules a replacement.
        if (!animate) {
            remove.run();
            return;
        }

        // 退出动画：向上滑出 + 淡出
        bannerToDismiss.animate()
                .alpha(0f)
                .translationY(-bannerToDismiss.getHeight())
                .setDuration(180)
                .withEndAction(remove)
                .start();
    }

    /**
     * 查找可用的根视图
     */
    private static ViewGroup findRootView(Activity activity) {
        // The decor view is preferred; android.R.id.content is used only when the decor view is
        // not a ViewGroup.
        View decor = activity.getWindow().getDecorView();
        if (decor instanceof ViewGroup) return (ViewGroup) decor;
        View content = activity.findViewById(android.R.id.content);
        return content instanceof ViewGroup ? (ViewGroup) content : null;
    }

    /**
     * 创建通知视图
     */
    private static FrameLayout createBannerView(Activity activity, Payload payload) {
        // renderBanner adds the banner with its own params, which replace these.
        FrameLayout container = new FrameLayout(activity);
        container.setMinimumHeight(dp(activity, 65));
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 65)
        ));
        // Being clickable makes the banner consume taps, so they reach its listener and not the
        // views beneath it.
        container.setClickable(true);
        container.setFocusable(true);

        // 背景层（磨砂效果）
        View background = createBackgroundLayer(activity);
        container.addView(background, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // 内容层（图标 + 文本）
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // NORMAL hides the icon and gets a 20 dp left inset; every other style uses 16 dp.
        int horizontalPadding = payload.style == Style.NORMAL ? dp(activity, 20) : dp(activity, 16);
        content.setPadding(horizontalPadding, dp(activity, 7), dp(activity, 20), dp(activity, 7));

        // 图标视图
        ImageView icon = new ImageView(activity);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(activity, 32), dp(activity, 32));
        icon.setLayoutParams(iconParams);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A transparent oval outline with clipping crops local icons to a circle, and URL images
        // are also circle-cropped by Glide.
        icon.setBackground(createIconMask());
        icon.setClipToOutline(true);
        // This must run before the title's left margin is set, because the margin reads the icon's
        // visibility.
        bindIcon(icon, payload, activity);

        // 标题文本
        TextView title = new TextView(activity);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        titleLp.leftMargin = icon.getVisibility() == View.VISIBLE ? dp(activity, 14) : 0;
        title.setLayoutParams(titleLp);
        title.setText(payload.title);
        title.setTextColor(Color.parseColor("#512E11"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setSingleLine(false);
        title.setMaxLines(Integer.MAX_VALUE); // 允许多行
        title.setIncludeFontPadding(false);
        title.setMinLines(1);
        // The text shrinks in 1 sp steps from 16 down to 10 sp to fit the fixed banner height.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                title, 10, 16, 1, TypedValue.COMPLEX_UNIT_SP);
        UIUtil.applyRobotoTypefaceWithWeight(title.getContext(), title, 500);

        content.addView(icon);
        content.addView(title);
        container.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL
        ));

        // 点击处理：执行回调并消失
        container.setOnClickListener(v -> {
            // The callback runs before the dismiss animation starts.
            if (payload.onClick != null) {
                payload.onClick.run();
            }
            dismissCurrent(true);
        });

        // 滑动手势：上滑超过 24dp 时关闭通知
        container.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: the Y where the finger went down, and whether this gesture
            // already closed the banner.
            private float startY;
            private boolean isSwipe = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen Y is used so the delta is not affected by the banner's own
                        // translation.
                        startY = event.getRawY();
                        isSwipe = false;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float delta = event.getRawY() - startY;
                        // For example, at density 3 the threshold is -72 px, so moving from y 500
                        // to 420 (a delta of -80) closes the banner.
                        if (delta < -dp(activity, 24)) { // 向上滑超过 24dp
                            isSwipe = true;
                            dismissCurrent(true); // 上滑关闭
                            return true; // 已消费
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Returning false lets the view's own touch handling turn a plain tap into
                        // a click. After a swipe, the UP is consumed so no click follows.
                        if (!isSwipe) return false; // 交给点击处理
                        return true;
                }
                return false;
            }
        });
        return container;
    }

    /**
     * 创建背景层（使用磨砂效果）
     */
    private static View createBackgroundLayer(Activity activity) {
        // Any Throwable while creating or setting up the frosted view falls back to a plain
        // rounded view.
        try {
            FrostedGlassView glass = new FrostedGlassView(activity);
            glass.setCornerRadius(dp(activity, 18));
            glass.setBlurRadius(20f);
            glass.setDownSampleFactor(2f);
            glass.setOverlayColor(Color.parseColor("#CCFFFFFF"));
            glass.setBlurAlpha(0.9f);
            glass.setBlurEnabled(true);
            return glass;
        } catch (Throwable ignored) {
            View fallback = new View(activity);
            fallback.setBackground(createRoundedBackground(activity));
            return fallback;
        }
    }

    /**
     * 创建圆形图标遮罩
     */
    private static GradientDrawable createIconMask() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.TRANSPARENT);
        return drawable;
    }

    /**
     * 绑定图标
     */
    private static void bindIcon(ImageView iconView, Payload payload, Activity activity) {
        // IMAGE_URL with an empty imageUrl also hides the icon, so the title gets no left margin.
        switch (payload.style) {
            case SUCCESS:
                setLocalIcon(iconView, R.drawable.chat_note_success_tip);
                break;
            case FAIL:
                setLocalIcon(iconView, R.drawable.chat_note_failer_tip);
                break;
            case IMAGE:
                setLocalIcon(iconView, R.drawable.icon_coin);
                break;
            case ORE_IMAGE:
                setLocalIcon(iconView, R.drawable.icon_ore_coin);
                break;
            case IMAGE_URL:
                if (!TextUtils.isEmpty(payload.imageUrl)) {
                    iconView.setVisibility(View.VISIBLE);
                    // Glide is bound to the activity, so the load follows that activity's
                    // lifecycle.
                    Glide.with(activity)
                            .load(payload.imageUrl)
                            .circleCrop()
                            .into(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                break;
            case NORMAL:
            default:
                iconView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置本地图标
     */
    private static void setLocalIcon(ImageView iconView, int resId) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(resId);
    }

    /**
     * 创建圆角背景
     */
    private static GradientDrawable createRoundedBackground(Activity activity) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#E6FFFFFF"));
        drawable.setCornerRadius(dp(activity, 18));
        return drawable;
    }

    /**
     * dp 转 px
     */
    private static int dp(Activity activity, int dp) {
        // The result is truncated by the int cast; for example, 65 dp at density 2.625 is 170.625
        // px, returned as 170.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                activity.getResources().getDisplayMetrics()
        );
    }

    /**
     * 获取安全区域顶部内边距
     */
    private static int getSafeAreaTopInset(View anchorView, Activity activity) {
        // The largest of the status bar, system bars, cutout and visibility-ignoring status bar
        // tops is used, so the banner clears the status bar area even while the bar is hidden.
        WindowInsetsCompat insetsCompat = ViewCompat.getRootWindowInsets(anchorView);
        if (insetsCompat != null) {
            int statusBar = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            int systemBars = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            int cutout = insetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout()).top;
            int ignoringVisibility = insetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).top;
            return Math.max(Math.max(statusBar, systemBars), Math.max(cutout, ignoringVisibility));
        }

        // 回退方案
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null) {
                // The cutout is null on screens without one, and the larger of the cutout and the
                // status bar height wins.
                return Math.max(cutout.getSafeInsetTop(), getStatusBarHeight(activity));
            }
        }
        return getStatusBarHeight(activity);
    }

    /**
     * 获取状态栏高度（兼容性方案）
     */
    private static int getStatusBarHeight(Activity activity) {
        int resourceHeight = 0;
        // The platform dimen is looked up by name, and the result is 0 when it is not found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            resourceHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return resourceHeight;
    }

    /**
     * 应用内通知样式
     */
    public enum Style {
        /**
         * Text only; the icon is hidden.
         */
        NORMAL,
        SUCCESS,
        FAIL,
        /**
         * IMAGE and ORE_IMAGE show the local drawables icon_coin and icon_ore_coin.
         */
        IMAGE,
        ORE_IMAGE,
        /**
         * Loads imageUrl through Glide, and hides the icon when imageUrl is empty.
         */
        IMAGE_URL
    }

    /**
     * 应用内通知数据载体
     */
    public static final class Payload {
        /**
         * 通知标题（必填）
         */
        public String title;

        /**
         * 通知样式
         */
        public Style style = Style.NORMAL;

        /**
         * 显示时长（毫秒），默认 2000ms
         */
        public long durationMs = DEFAULT_DURATION_MS;

        /**
         * 渲染延迟（毫秒），默认 100ms
         */
        public long renderDelayMs = DEFAULT_RENDER_DELAY_MS;

        /**
         * 图片 URL（仅当 style 为 IMAGE_URL 时有效）
         */
        public String imageUrl;

        /**
         * 点击回调（可选）
         */
        public Runnable onClick;

        /**
         * Only the title is set here; the other fields keep their defaults until assigned, and
         * show may rewrite title and durationMs on this same object.
         */
        public Payload(String title) {
            this.title = title;
        }
    }

}
