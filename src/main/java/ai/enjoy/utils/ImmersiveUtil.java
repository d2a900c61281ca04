/*
 * Static helpers that switch an Android window between hidden, shown and edge-to-edge system bars,
 * and pad views so content clears the bars. Activity overloads only null-check and forward to the
 * Window overloads. setupImmersive picks a path by API level: on R and later it uses the platform
 * WindowInsetsController and hides the status bar, and below R it sets legacy systemUiVisibility
 * layout flags without hiding anything. fitSystemWindows installs an insets listener that
 * recomputes padding on every insets pass. When it applies the bottom inset, it also records that
 * value in the shared static cachedNavigationBarHeight.
 */
package ai.enjoy.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class ImmersiveUtil {


    // 隐藏状态栏和导航栏（完全沉浸式）
    public static void hideSystemBars(Activity activity) {
        if (activity == null) {
            return;
        }
        hideSystemBars(activity.getWindow());
    }

    /**
     * 显示状态栏和导航栏
     */
    public static void showSystemBars(Activity activity) {
        if (activity == null) {
            return;
        }
        showSystemBars(activity.getWindow());
    }

    public static void hideSystemBars(Window window) {
        if (window == null) {
            return;
        }
        // Turning off decor fitting lets content draw under the bars, so hidden bars leave no
        // empty band where they used to be.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // The controller is created per call and not kept; each call re-applies its settings
        // directly to the window.
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        // Status and navigation bar types are OR-ed so both bars hide in a single call.
        insetsController.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
        // 系统栏通过滑动边缘短暂出现，然后自动隐藏
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public static void showSystemBars(Window window) {
        if (window == null) {
            return;
        }
        // Restores decor fitting, which hideSystemBars turned off, so content is laid out inside
        // the bars again; the swipe behaviour set by hideSystemBars is left as it was.
        WindowCompat.setDecorFitsSystemWindows(window, true);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.show(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
    }

    /**
     * 将所属根 Window 配置为透明系统栏 + edge-to-edge。
     * 只在 ComponentActivity 上生效。
     */
    public static void applyTransparentSystemBars(Activity activity) {
        // Pattern-matching instanceof both checks the type and binds componentActivity; a plain
        // Activity or null makes no change, since EdgeToEdge.enable needs a ComponentActivity.
        if (!(activity instanceof ComponentActivity componentActivity)) {
            return;
        }
        // SystemBarStyle.auto takes a light-theme and a dark-theme scrim colour; transparent for
        // both keeps the status and navigation bars see-through in either theme.
        EdgeToEdge.enable(componentActivity,
                SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
                SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT));

        // The contrast-enforcement setters exist only from API 29 (Q); left on, the system may
        // draw a translucent scrim behind the bars despite the transparent colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setStatusBarContrastEnforced(false);
                window.setNavigationBarContrastEnforced(false);
            }
        }

        // Cutout mode comes last, so edge-to-edge layout also extends into cutout areas on the
        // short edges.
        applyLayoutInDisplayCutoutShortEdges(activity.getWindow());
    }

    /**
     * Sets SHORT_EDGES cutout mode so the window may draw into a display cutout on the short
     * screen edges, in portrait and in landscape; a null window is ignored.
     */
    public static void applyLayoutInDisplayCutoutShortEdges(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The params are written back with setAttributes; changing the returned object alone does
        // not reliably update the window.
        window.setAttributes(params);
    }

    /**
     * 将内容显示到屏幕真实边缘，并清理 DecorView 和内容区域的状态栏/导航栏占位内边距。
     */
    public static void applyFullscreenOverlayWindow(Window window) {
        if (window == null) {
            return;
        }

        WindowCompat.setDecorFitsSystemWindows(window, false);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colour setters to take effect,
        // and FLAG_TRANSLUCENT_STATUS is cleared because it would override the transparent status
        // bar colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        applyLayoutInDisplayCutoutShortEdges(window);

        View decorView = window.getDecorView();
        // Padding left on the decor view by earlier inset handling is dropped, so nothing keeps
        // reserving space for the bars.
        decorView.setPadding(0, 0, 0, 0);
        // These legacy flags only change layout: content goes behind the status and navigation
        // bars while both stay visible, and LAYOUT_STABLE keeps the reported insets steady as bars
        // come and go.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // android.R.id.content is the frame that holds the activity layout; its padding and
        // fitsSystemWindows are reset so it does not push content back inside the bars. If the
        // frame is not found, only the window-level changes apply.
        View content = window.findViewById(android.R.id.content);
        if (content != null) {
            content.setPadding(0, 0, 0, 0);
            content.setFitsSystemWindows(false);
        }
    }


    // 设置全屏沉浸式模式（根据 Android 版本选择方式）
    public static void setupImmersive(Activity activity) {
        if (activity == null) {
            return;
        }
        setupImmersive(activity.getWindow());
    }

    public static void setupImmersive(Window window) {
        if (window == null) {
            return;
        }
        // The decor view is only used by the pre-R path.
        View decorView = window.getDecorView();

        // Example: on API 30 setupForR runs and the status bar is hidden; on API 28 setupForP runs
        // and both bars stay visible, with content laid out beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 使用新的 WindowInsetsController
            setupForR(window);
        } else {
            // Android 11 以下使用 systemUiVisibility
            setupForP(window, decorView);
        }
    }

    /**
     * 针对 Android 11+ 的实现
     */
    private static void setupForR(Window window) {
        // 设置透明状态栏
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // 启用 edge-to-edge
        window.setDecorFitsSystemWindows(false);

        // 获取 WindowInsetsController
        WindowInsetsController insetsController = window.getInsetsController();
        // getInsetsController can return null when the window has no decor yet; then icon
        // appearance and hiding are skipped, but colours, edge-to-edge and cutout mode still
        // apply. Passing APPEARANCE_LIGHT_STATUS_BARS as both value and mask sets only that bit,
        // which gives dark status bar icons.
        if (insetsController != null) {
            // 设置状态栏文字为深色
            insetsController.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            );


            // 隐藏状态栏
            insetsController.hide(WindowInsetsCompat.Type.statusBars());
        }


        // Same cutout setup as applyLayoutInDisplayCutoutShortEdges, done inline.
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }

    /**
     * 针对 Android 11 以下的实现
     */
    private static void setupForP(Window window, View decorView) {
        // 设置透明状态栏
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // Unlike the R path, these flags only lay content under the bars and request dark status
        // icons; no bar is hidden here.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;          // 深色状态栏文字
        decorView.setSystemUiVisibility(flags);

        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);

    }

    /**
     * 针对 Android 5.0-8.1 的实现
     */
    private static void setupForLollipop(Window window, View decorView) {
        // Same layout flags as setupForP, set before the bar colours.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;          // 深色状态栏文字
        decorView.setSystemUiVisibility(flags);

        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // 设置导航栏为浅色样式（深色图标）
        int currentFlags = decorView.getSystemUiVisibility();
        // The current flags are read back and OR-ed with LIGHT_NAVIGATION_BAR, so the earlier
        // flags are kept and the navigation bar gets dark icons.
        decorView.setSystemUiVisibility(currentFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /**
     * 让内容区域留出状态栏和导航栏的空间
     * 这是一个通用的边距设置方法
     */
    public static void fitSystemWindows(View rootView,
                                        boolean applyTop,
                                        boolean applyBottom) {
        // Delegates with minTopPadding 0 and no sync view, so the top padding equals the top inset
        // exactly.
        fitSystemWindows(rootView, applyTop, applyBottom, 0);
    }

    public static void fitSystemWindows(View rootView,
                                        boolean applyTop,
                                        boolean applyBottom,
                                        int minTopPadding) {
        // With no sync view, minTopPadding is simply added on top of the inset.
        fitSystemWindows(rootView, applyTop, applyBottom, minTopPadding, null);
    }

    public static void fitSystemWindows(View rootView,
                                        boolean applyTop,
                                        boolean applyBottom,
                                        int minTopPadding,
                                        View topHeightSyncView) {
        if (rootView == null) {
            return;
        }
        // 使用 ViewCompat 监听窗口插入变化
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // Asking for system bars together with the display cutout gives, per side, the larger
            // of the two insets, so a notch deeper than the status bar is still cleared.
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout()
            );

            // 应用内边距
            int topPadding = applyTop ? insets.top : v.getPaddingTop();
            // Sides that are not applied keep the view's current padding; the left and right sides
            // always take the insets.
            int bottomPadding = applyBottom ? insets.bottom : v.getPaddingBottom();

            // 如果指定了顶部控件，根据其高度动态调整额外的顶部内边距
            if (applyTop && topHeightSyncView != null) {
                // The height is read when insets are dispatched and is 0 before the sync view has
                // been laid out, so a second pass is requested further down.
                int topControlHeight = topHeightSyncView.getHeight();
                // Example: top inset 24, sync view height 56, minTopPadding 8 gives max(8, max(0,
                // 56 - 24)) + 24 = 32 + 24 = 56, matching the sync view. With a height of 10 it
                // gives max(8, 0) + 24 = 32.
                int calculatedPadding = Math.max(minTopPadding, Math.max(0, topControlHeight - topPadding)) + topPadding;
                topPadding = calculatedPadding;
            } else if (applyTop) {
                // Without a sync view the minimum is just added: an inset of 24 and minTopPadding
                // 8 give 32.
                topPadding = topPadding + minTopPadding;
            }
            if (applyBottom) {
                // Only updated when the bottom is applied; it then holds insets.bottom from the
                // latest pass.
                cachedNavigationBarHeight = bottomPadding;
            }
            // Math.max keeps the left and right padding from going below zero.
            v.setPadding(
                    Math.max(insets.left, 0),
                    topPadding,
                    Math.max(insets.right, 0),
                    bottomPadding
            );

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });

        // 如果指定了顶部控件，监听其高度变化
        if (applyTop && topHeightSyncView != null) {
            // A new insets pass is requested only when the sync view's bottom edge moves, which
            // covers height changes for a view whose top stays fixed.
            topHeightSyncView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (bottom != oldBottom) {
                    // 高度发生变化，重新应用内边距
                    ViewCompat.requestApplyInsets(rootView);
                }
            });

            // 也在布局完成后立即触发一次
            rootView.post(() -> {
                // Posting runs the request after the current layout, when the sync view's height
                // is known.
                ViewCompat.requestApplyInsets(rootView);
            });
        }
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier looks up the framework dimension by name at runtime and returns 0 if it
        // does not exist, in which case the method returns 0. The result is the configured
        // resource size, not the live inset.
        int resourceId = activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Written by fitSystemWindows with the bottom inset whenever it applies bottom padding; it
     * stays 0 until the first such pass.
     */
    public static int cachedNavigationBarHeight = 0;

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        int result = 0;
        // Same lookup as getStatusBarHeight, and likewise returns 0 when the framework has no such
        // dimension.
        int resourceId = activity.getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
