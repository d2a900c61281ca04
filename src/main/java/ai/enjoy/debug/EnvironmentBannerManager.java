/*
 * Keeps an environment label pinned to the top-left of every activity window in debug and stage
 * builds. It adds a red warning line when the debug server URL differs from its default. After
 * init registers the singleton with the lifecycle manager, create and resume callbacks post
 * attachment to the UI thread, destroy removes the label, and refreshBanner forces a rebuild. The
 * label container records the density, width, text and URL flag it was built with. A later attach
 * rebuilds it only when one of these changes, and otherwise just raises it above the page.
 */
package ai.enjoy.debug;

import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.utils.EnjoyBuildConfig;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 全局调试环境角标。
 * <p>
 * 在 DEBUG / STAGE 包的每个 Activity 顶部左侧注入一个红色圆角角标，
 * 显示形如 "D0914" 的标签：
 * 单字母表示 DEBUG / STAGE，后接构建标识的末四位。
 * <p>
 * 实现要点：
 * 1. 通过 {@link ActivityLifecycleManager} 统一监听所有 Activity 生命周期。
 * 2. 直接将角标 View 添加到 Activity 的 DecorView 中，跟随页面本身，
 *    DecorView 销毁时角标自动随之回收。
 */
public final class EnvironmentBannerManager implements ActivityLifecycleManager.ActivityLifecycleListener {

    /**
     * Attach, refresh and remove all find the label by this tag, and attachBannerNow removes any
     * tagged view before adding a new one.
     */
    private static final String BANNER_TAG = "enjoy:env_banner";
    private static final String SERVER_URL_CHANGED_HINT = "serverUrl has been changed!!!";
    /** 角标与屏幕左边缘、顶部的默认间距，单位 dp */
    private static final int BANNER_MARGIN_DP = 12;
    /** 角标内部文字相对上下边的内边距，单位 dp */
    private static final int BANNER_VERTICAL_PADDING_DP = 4;
    /** 角标内部文字相对左右边的内边距，单位 dp */
    private static final int BANNER_HORIZONTAL_PADDING_DP = 10;
    /** 角标与服务地址提示之间的间距，单位 dp */
    private static final int SERVER_URL_HINT_MARGIN_DP = 6;
    /** 角标文字大小，单位 sp */
    private static final int BANNER_TEXT_SIZE_SP = 11;
    /** 角标背景色（红色） */
    private static final int BANNER_BACKGROUND = 0xFFE53935;
    /** 非常大的半径，实现完美的圆角胶囊形状 */
    private static final int BANNER_RADIUS_DP = 999;

    /**
     * Eager singleton; this same instance is the listener that init registers.
     */
    private static final EnvironmentBannerManager INSTANCE = new EnvironmentBannerManager();

    /**
     * Set only after a successful registration, so in a release build every init call checks the
     * build type again and returns.
     */
    private boolean initialized = false;

    private EnvironmentBannerManager() {
    }

    public static EnvironmentBannerManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化监听，仅在 DEBUG / STAGE 包生效。
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        if (!EnjoyBuildConfig.isDebugOrStage()) {
            return;
        }
        ActivityLifecycleManager.getInstance().registerListener(this);
        initialized = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        attachBanner(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume runs the attach again; if the label already exists and nothing changed,
        // attachBannerNow only brings it to the front.
        attachBanner(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeBanner(activity);
    }

    /**
     * 立即刷新当前 Activity 的角标提示。
     */
    public void refreshBanner(Activity activity) {
        final String label = bannerText();
        // A null label means a release build; a finishing activity is skipped because its window
        // is being torn down.
        if (TextUtils.isEmpty(label) || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Removing first means a fresh view is always built, whatever shouldRecreateBanner
            // would have decided.
            removeBanner(activity);
            attachBannerNow(activity, label);
        });
    }

    private void removeBanner(Activity activity) {
        final ViewGroup decorView = findDecorView(activity);
        if (decorView == null) {
            return;
        }
        final View banner = decorView.findViewWithTag(BANNER_TAG);
        if (banner != null) {
            decorView.removeView(banner);
        }
    }

    // ------ private helpers ------

    private void attachBanner(Activity activity) {
        // The label is worked out on the caller's thread before posting, so the posted task only
        // touches views.
        final String label = bannerText();
        if (TextUtils.isEmpty(label)) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        // 切换到主线程操作 View 树。
        activity.runOnUiThread(() -> attachBannerNow(activity, label));
    }

    private void attachBannerNow(Activity activity, String label) {
        // Checked again because the activity may begin finishing between posting and running.
        if (activity.isFinishing()) {
            return;
        }

        final ViewGroup decorView = findDecorView(activity);
        if (decorView == null) {
            return;
        }

        final View existing = decorView.findViewWithTag(BANNER_TAG);
        if (existing != null) {
            // 已存在：仅在密度、宽度、文案或服务地址状态变化时重建，否则只维持层级。
            if (!shouldRecreateBanner(activity, existing, label)) {
                // bringToFront only reorders the decor view's children, so elevate also raises the
                // z value to draw over siblings that have elevation.
                existing.bringToFront();
                elevate(existing);
                return;
            }
            decorView.removeView(existing);
        }

        // DecorView 是 FrameLayout，直接以 FrameLayout.LayoutParams 就位。
        // View 自身跟随 DecorView 销毁，无需主动从 WindowManager 移除。
        final View banner = createBannerView(activity, decorView, label);
        decorView.addView(banner);
        // addView 之后再 bringToFront，确保覆盖界面自身的大面积背景。
        banner.bringToFront();
        elevate(banner);
    }

    private ViewGroup findDecorView(Activity activity) {
        // Returning null for a destroyed or windowless activity makes every caller skip its work.
        if (activity.isDestroyed()) {
            return null;
        }
        if (activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return null;
        }
        if (!(activity.getWindow().getDecorView() instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private View createBannerView(Activity activity, View anchorView, String label) {
        // Read once, so the warning view and the stored flag always agree for later comparisons.
        final boolean serverUrlChanged = isServerUrlChangedFromDefault();
        final BannerContainer root = new BannerContainer(activity);
        root.setTag(BANNER_TAG);
        root.setClickable(false);
        root.setFocusable(false);
        root.setClipChildren(false);
        root.setClipToPadding(false);
        // These four fields are the snapshot that shouldRecreateBanner compares against.
        root.densityDpi = getDensityDpi(activity);
        // The anchor here is the decor view. If it hasn't been laid out yet, its width is 0, and
        // getRootWidth falls back to the display width.
        root.rootWidth = getRootWidth(activity, anchorView);
        root.bannerText = label;
        root.serverUrlChanged = serverUrlChanged;

        final FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rootLp.gravity = Gravity.START | Gravity.TOP;
        rootLp.leftMargin = dp(activity, BANNER_MARGIN_DP);
        rootLp.topMargin = dp(activity, BANNER_MARGIN_DP);
        root.setLayoutParams(rootLp);

        final TextView tv = new TextView(activity);
        tv.setText(label);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, BANNER_TEXT_SIZE_SP);
        tv.setTypeface(null, Typeface.BOLD);
        // Maximum elevation on the text as well as the container keeps the label drawn over any
        // elevated sibling.
        tv.setElevation(Float.MAX_VALUE);
        tv.setClickable(false);
        tv.setFocusable(false);
        tv.setPadding(
                dp(activity, BANNER_HORIZONTAL_PADDING_DP),
                dp(activity, BANNER_VERTICAL_PADDING_DP),
                dp(activity, BANNER_HORIZONTAL_PADDING_DP),
                dp(activity, BANNER_VERTICAL_PADDING_DP)
        );

        final GradientDrawable bg = new GradientDrawable();
        bg.setColor(BANNER_BACKGROUND);
        // A 999 dp radius is far larger than half the label's height, so each end draws as a full
        // round cap.
        bg.setCornerRadius(dp(activity, BANNER_RADIUS_DP));
        tv.setBackground(bg);

        final LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        root.addView(tv, tvLp);

        // The warning becomes the second child of the horizontal container, so it sits to the
        // right of the label, 6 dp away.
        if (serverUrlChanged) {
            final TextView warning = new TextView(activity);
            warning.setText(SERVER_URL_CHANGED_HINT);
            warning.setTextColor(Color.RED);
            warning.setIncludeFontPadding(false);
            warning.setTextSize(TypedValue.COMPLEX_UNIT_SP, BANNER_TEXT_SIZE_SP);
            warning.setTypeface(null, Typeface.BOLD);
            warning.setClickable(false);
            warning.setFocusable(false);

            final LinearLayout.LayoutParams warningLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            warningLp.leftMargin = dp(activity, SERVER_URL_HINT_MARGIN_DP);
            root.addView(warning, warningLp);
        }

        return root;
    }

    private boolean shouldRecreateBanner(Activity activity, View existing, String label) {
        // A tagged view that isn't a BannerContainer carries no snapshot, so it is always
        // replaced.
        if (!(existing instanceof BannerContainer)) {
            return true;
        }

        final BannerContainer banner = (BannerContainer) existing;
        final int currentDensityDpi = getDensityDpi(activity);
        final int currentRootWidth = getRootWidth(activity, banner);
        // A width counts only when both values are positive, so a missing measurement never forces
        // a rebuild. For example, a label built at width 1080 that now measures 2400 is rebuilt,
        // but 0 against 1080 is not. A density, text or URL-flag change always forces a rebuild.
        return banner.densityDpi != currentDensityDpi
                || (currentRootWidth > 0 && banner.rootWidth > 0 && banner.rootWidth != currentRootWidth)
                || !TextUtils.equals(banner.bannerText, label)
                || banner.serverUrlChanged != isServerUrlChangedFromDefault();
    }

    private boolean isServerUrlChangedFromDefault() {
        return DebugNetworkConfigBridge.isServerUrlChangedFromDefault();
    }

    private String bannerText() {
        final char envMark;
        if (EnjoyBuildConfig.isDebug()) {
            envMark = 'D';
        } else if (EnjoyBuildConfig.isStage()) {
            envMark = 'S';
        } else {
            // Release 包下不展示角标
            return null;
        }
        // Only the last four characters are shown. A debug build yields 'D' plus "0914", which is
        // "D0914", and a stage build yields "S0914".
        final String version = "2026070914";
        if (TextUtils.isEmpty(version) || version.length() < 4) {
            return Character.toString(envMark);
        }
        return envMark + version.substring(version.length() - 4);
    }

    private void elevate(View banner) {
        // Translation Z adds to elevation, so both are set to the maximum to put the label above
        // everything else in the window.
        banner.setElevation(Float.MAX_VALUE);
        banner.setTranslationZ(Float.MAX_VALUE);
    }

    private int dp(Activity activity, int dpValue) {
        // For example, 12 dp at density 2.75 gives 33.0, which rounds to 33 px.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                activity.getResources().getDisplayMetrics()
        ));
    }

    private int getDensityDpi(Activity activity) {
        return activity.getResources().getDisplayMetrics().densityDpi;
    }

    private int getRootWidth(Activity activity, View anchorView) {
        // Tries the anchor's root view width first, then the decor view's width, and finally the
        // display width in pixels. This way a view that isn't laid out yet still gets a non-zero
        // width.
        int rootWidth = anchorView != null && anchorView.getRootView() != null
                ? anchorView.getRootView().getWidth()
                : 0;
        if (rootWidth <= 0) {
            final ViewGroup decorView = findDecorView(activity);
            rootWidth = decorView != null ? decorView.getWidth() : 0;
        }
        return rootWidth > 0 ? rootWidth : activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Holds the label and optional warning in one horizontal row, and keeps the build-time
     * snapshot the rebuild check reads.
     */
    private static final class BannerContainer extends LinearLayout {
        private int densityDpi;
        private int rootWidth;
        private String bannerText;
        private boolean serverUrlChanged;

        private BannerContainer(Activity activity) {
            super(activity);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
