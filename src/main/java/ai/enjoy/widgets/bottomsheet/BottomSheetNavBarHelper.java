/*
 * Makes a BottomSheetDialog draw edge to edge. The window stops fitting system windows, and the
 * padding, margins and backgrounds that would keep the sheet off the screen edges are cleared on
 * the decor, content frame, coordinator and the sheet's ancestor chain. The sheet then reaches
 * under the navigation bar, so a strip in the bar color is placed at the bottom of the decor view,
 * and an optional content view gets bottom padding. Both are sized by resolveNavigationBarHeight
 * on every insets dispatch and once more from a posted run. Any step whose window or view cannot
 * be found is skipped, so the call only has full effect once the dialog's views exist.
 */
package ai.enjoy.widgets.bottomsheet;

import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.UIUtil;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Edge-to-Edge helpers for BottomSheetDialog (gesture / 3-button nav).
 */
public final class BottomSheetNavBarHelper {

    /**
     * Tag used to find the strip again, so repeated calls on the same dialog reuse one strip
     * instead of stacking new ones.
     */
    private static final String TAG_DECOR_NAV_FILL = "bottom_sheet_decor_nav_fill";

    private BottomSheetNavBarHelper() {
    }

    /** Full-screen sheet: dialog window transparent + nav bar color in decor strip. */
    public static void applyEdgeToEdge(@NonNull BottomSheetDialog dialog, @ColorInt int navigationBarColor) {
        // Passes no content view, so only the window, sheet and color strip are set up and no
        // content padding is applied.
        applyEdgeToEdge(dialog, navigationBarColor, null, 0);
    }

    /**
     * @param contentView     nullable; use for content bottom padding only
     * @param bottomPaddingPx extra bottom padding added on top of the navigation bar height
     */
    public static void applyEdgeToEdge(@NonNull BottomSheetDialog dialog,
                                       @ColorInt int navigationBarColor,
                                       @Nullable View contentView,
                                       int bottomPaddingPx) {
        setupDialogWindow(dialog, navigationBarColor);
        disableBottomSheetSystemWindowPadding(dialog);
        ensureDecorNavFill(dialog, navigationBarColor);

        // The coordinator is the Material layout holding the sheet; with fitsSystemWindows off and
        // padding cleared it no longer pushes the sheet inward for the bars, leaving that space to
        // the strip and the content padding.
        View coordinator = dialog.findViewById(R.id.coordinator);
        if (coordinator != null) {
            coordinator.setFitsSystemWindows(false);
            coordinator.setPadding(0, 0, 0, 0);
            coordinator.setBackgroundColor(Color.TRANSPARENT);
        }

        if (contentView != null) {
            applyBottomSafeAreaPadding(dialog, contentView, bottomPaddingPx);
        }
    }

    /**
     * Clears the vertical insets padding of the sheet and its parents, makes the sheet transparent
     * and lets it expand to the top while ignoring the bottom gesture inset.
     */
    private static void disableBottomSheetSystemWindowPadding(@NonNull BottomSheetDialog dialog) {
        // Material's sheet container; when it is not found, none of the sheet changes below are
        // made.
        View sheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        // Clears the sheet and every ancestor up to the root, not only the sheet itself.
        clearSheetSystemInsetsPadding(sheet);
        sheet.setBackgroundColor(Color.TRANSPARENT);
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(sheet);
        // An expanded offset of 0 lets the fully expanded sheet reach the top edge of its parent.
        behavior.setExpandedOffset(0);
        // The behavior then does not raise the sheet for the bottom gesture area; the strip and
        // content padding cover that space instead.
        behavior.setGestureInsetBottomIgnored(true);
    }

    /**
     * Lets the dialog window lay out under both system bars while still painting a navigation bar
     * color; returns early without a window.
     */
    private static void setupDialogWindow(@NonNull BottomSheetDialog dialog, @ColorInt int navigationBarColor) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Bar colors set on the window only take effect with this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Content now lays out under the bars and receives their insets instead of being shrunk by
        // them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setNavigationBarColor(navigationBarColor);
        // From Android 10 the system may draw a contrast scrim over the navigation bar; turning it
        // off keeps the exact color passed in.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }

        View decor = window.getDecorView();
        // The decor adds no padding of its own and draws no foreground over its children.
        decor.setPadding(0, 0, 0, 0);
        if (decor instanceof FrameLayout) {
            ((FrameLayout) decor).setForeground(null);
        }
        // A transparent content frame leaves only the sheet and the strip painting the area under
        // the bars.
        View content = window.findViewById(android.R.id.content);
        if (content != null) {
            content.setPadding(0, 0, 0, 0);
            content.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Adds (once) a strip at the bottom of the decor view painted with the navigation bar color,
     * and keeps its height in sync with the navigation bar inset.
     */
    private static void ensureDecorNavFill(@NonNull BottomSheetDialog dialog, @ColorInt int navigationBarColor) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (!(decorView instanceof FrameLayout)) {
            return;
        }
        FrameLayout decorFrame = (FrameLayout) decorView;
        // On repeat calls the existing strip is kept and only its color and insets listener are
        // updated.
        View fill = decorFrame.findViewWithTag(TAG_DECOR_NAV_FILL);
        if (fill == null) {
            fill = new View(decorFrame.getContext());
            fill.setTag(TAG_DECOR_NAV_FILL);
            fill.setClickable(false);
            fill.setFocusable(false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            lp.gravity = Gravity.BOTTOM;
            // Index 0 puts the strip behind the decor's other children so the sheet draws over it;
            // its height stays 0 until applyHeight runs.
            decorFrame.addView(fill, 0, lp);
        }
        fill.setBackgroundColor(navigationBarColor);

        final View navFill = fill;
        // Used when no positive navigation bar inset is reported: the activity's navigation bar
        // height, or 34dp when the context does not lead to an activity.
        final int fallbackNavPx;
        Activity activity = UIUtil.getActivity(decorFrame.getContext());
        if (activity != null) {
            fallbackNavPx = ImmersiveUtil.getNavigationBarHeight(activity);
        } else {
            fallbackNavPx = DensityUtil.dpToPx(decorFrame.getContext(), 34);
        }

        // Resizes the strip to the resolved height and hides it when that height is 0, which only
        // happens when the fallback is 0 as well.
        Runnable applyHeight = () -> {
            int navHeightPx = resolveNavigationBarHeight(dialog, decorFrame, fallbackNavPx);
            ViewGroup.LayoutParams lp = navFill.getLayoutParams();
            if (lp == null) {
                return;
            }
            lp.height = navHeightPx;
            navFill.setLayoutParams(lp);
            navFill.setVisibility(navHeightPx > 0 ? View.VISIBLE : View.GONE);
        };

        // Replaces any insets listener already on the decor; the insets are returned untouched, so
        // the dispatch still reaches the decor's children.
        ViewCompat.setOnApplyWindowInsetsListener(decorFrame, (v, insets) -> {
            applyHeight.run();
            return insets;
        });
        // Requests a fresh insets dispatch so the listener runs with current values.
        ViewCompat.requestApplyInsets(decorFrame);
        // The posted run sizes the strip once on the UI thread even if no insets dispatch arrives.
        decorFrame.post(applyHeight);
    }

    /**
     * Content bottom safe-area padding: the given base padding plus the navigation bar height from
     * {@link #resolveNavigationBarHeight}.
     */
    private static void applyBottomSafeAreaPadding(@NonNull BottomSheetDialog dialog,
                                                   @NonNull View contentView,
                                                   int baseBottomPaddingPx) {
        final int fallbackNavPx;
        Activity activity = UIUtil.getActivity(contentView.getContext());
        if (activity != null) {
            fallbackNavPx = ImmersiveUtil.getNavigationBarHeight(activity);
        } else {
            fallbackNavPx = DensityUtil.dpToPx(contentView.getContext(), 34);
        }
        // Left, top and right are captured once, so each rerun sets only the bottom and never adds
        // on top of itself: with a base of 16px and a 48px bar, the bottom is 64px on every pass.
        final int paddingLeft = contentView.getPaddingLeft();
        final int paddingTop = contentView.getPaddingTop();
        final int paddingRight = contentView.getPaddingRight();

        Runnable applyPadding = () -> {
            int navHeightPx = resolveNavigationBarHeight(dialog, contentView, fallbackNavPx);
            contentView.setPadding(paddingLeft, paddingTop, paddingRight,
                    baseBottomPaddingPx + navHeightPx);
        };
        // Fires only when a dispatch reaches the content view, and replaces any listener the
        // caller had set there.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            applyPadding.run();
            return insets;
        });
        // The request goes to the decor so the dispatch starts from the top of the window's
        // hierarchy.
        View decor = dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null;
        if (decor != null) {
            ViewCompat.requestApplyInsets(decor);
        }
        // The posted run applies the padding once even if no dispatch reaches the content view.
        contentView.post(applyPadding);
    }

    /**
     * Tries the decor's root insets first, then the given view's root insets, then the fallback. A
     * source reporting 0 falls through, so with both insets at 0 and a fallback of 126px, the
     * result is 126px.
     */
    private static int resolveNavigationBarHeight(@NonNull BottomSheetDialog dialog,
                                                  @NonNull View contentView,
                                                  int fallbackHeightPx) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowInsetsCompat decorInsets = ViewCompat.getRootWindowInsets(window.getDecorView());
            if (decorInsets != null) {
                int fromDecor = decorInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                if (fromDecor > 0) {
                    return fromDecor;
                }
            }
        }
        WindowInsetsCompat answer = ViewCompat.getRootWindowInsets(contentView);
        if (answer != null) {
            int fromAttached = answer.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            if (fromAttached > 0) {
                return fromAttached;
            }
        }
        return fallbackHeightPx;
    }

    /** Clear vertical padding and margins but keep horizontal padding on the sheet and its parents. */
    private static void clearSheetSystemInsetsPadding(@NonNull View child) {
        // Walks from the given view up through each parent that is a View, stopping at the root,
        // whose parent is not a View.
        View current = child;
        while (current != null) {
            current.setPadding(current.getPaddingLeft(), 0, current.getPaddingRight(), 0);
            ViewGroup.LayoutParams params = current.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                mlp.topMargin = 0;
                mlp.bottomMargin = 0;
                current.setLayoutParams(mlp);
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
    }

}
