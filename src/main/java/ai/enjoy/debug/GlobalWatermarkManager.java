/*
 * Keeps a text watermark laid over the top of every activity window that is not excluded. After
 * init registers the singleton with ActivityLifecycleManager, the create and resume callbacks
 * attach a tagged container to the window's decor view, and the destroy callback calls the removal
 * path. The container holds one centered text and three hidden part texts. Its window-insets
 * listener checks on each inset pass for a top display cutout near the screen center, splits the
 * text around that cutout when all three parts fit, and otherwise shows the single centered text.
 * A container is rebuilt when screen density or root width changes, and pages matched by class
 * name, identifier or identifier prefix get no watermark.
 */
package ai.enjoy.debug;

import ai.enjoy.R;
import ai.enjoy.base.IPageIdentifier;
import ai.enjoy.business.share.ShareChooserTrampolineActivity;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.utils.UIUtil;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.HashSet;
import java.util.List;

/**
 * Single process-wide instance; every view change is posted through Activity.runOnUiThread, so it
 * runs on that activity's UI thread even when a caller is on another thread.
 */
public final class GlobalWatermarkManager implements ActivityLifecycleManager.ActivityLifecycleListener {

    /**
     * Stores the density and root width seen when it was built so shouldRecreateWatermark can spot
     * a configuration change; the instanceof check there also tells it apart from any other view
     * carrying the same tag.
     */
    private static final class WatermarkContainer extends FrameLayout {

        private int densityDpi;
        private int rootWidth;

        private WatermarkContainer(@NonNull Activity activity) {
            super(activity);
        }
    }

    /**
     * Matched exactly, both against an activity's canonical class name and against its
     * IPageIdentifier identifier.
     */
    public final static HashSet<String> pageBlacklist = new HashSet<>(List.of(
            ShareChooserTrampolineActivity.class.getCanonicalName()
    ));
    /**
     * Matched only against IPageIdentifier identifiers, never against class names; empty entries
     * are skipped.
     */
    public final static HashSet<String> pagePrefixBlacklist = new HashSet<>();

    /**
     * The tag is how an existing watermark is found again through findViewWithTag, so each decor
     * view is treated as holding at most one.
     */
    private static final String WATERMARK_TAG = "enjoy:global_watermark";
    private static final String WATERMARK_TEXT_LEFT = "enjoy";
    private static final String WATERMARK_TEXT_CENTER = "ai";
    private static final String WATERMARK_TEXT_RIGHT = "town";
    private static final float WATERMARK_TEXT_SIZE_SP = 16f;
    private static final int WATERMARK_TOP_MARGIN_DP = 4;
    private static final int WATERMARK_SIDE_PADDING_DP = 2;
    private static final int WATERMARK_CUTOUT_SAFE_INSET_DP = 2;
    private static final int WATERMARK_CUTOUT_OUTER_GAP_DP = 2;
    /**
     * Together with the step below, the size search tries 16, 15.5 and so on down to 4 sp: 25
     * sizes at most.
     */
    private static final float WATERMARK_MIN_TEXT_SIZE_SP = 4f;
    private static final float WATERMARK_TEXT_SIZE_STEP_SP = 0.5f;
    /**
     * A cutout whose center lies farther than this from the screen center is ignored, and the
     * single centered layout is used.
     */
    private static final int WATERMARK_CUTOUT_ALIGN_THRESHOLD_DP = 72;
    private static final GlobalWatermarkManager INSTANCE = new GlobalWatermarkManager();

    public static GlobalWatermarkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Read and written only inside the synchronized init, so the listener is registered once.
     */
    private boolean initialized = false;

    private GlobalWatermarkManager() {
    }

    /**
     * Calling this again does nothing; before it runs no lifecycle callback reaches this class,
     * and no watermark appears unless refreshWatermark is called.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        ActivityLifecycleManager.getInstance().registerListener(this);
        initialized = true;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        attachWatermark(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        attachWatermark(activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        removeWatermark(activity);
    }

    /**
     * Always drops the current container and builds a new one, unlike the attach path, which
     * reuses a container that still matches.
     */
    public void refreshWatermark(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Both steps run in one posted task so no other attach can run between the removal and the
        // rebuild.
        activity.runOnUiThread(() -> {
            removeWatermark(activity);
            attachWatermarkNow(activity);
        });
    }

    /**
     * Only the first view found with the tag is removed; a missing decor view or watermark is not
     * an error.
     */
    private void removeWatermark(@NonNull Activity activity) {
        ViewGroup decorView = findDecorView(activity);
        if (decorView == null) {
            return;
        }
        View watermarkView = decorView.findViewWithTag(WATERMARK_TAG);
        if (watermarkView == null) {
            return;
        }
        decorView.removeView(watermarkView);
    }

    private void attachWatermark(@NonNull Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> attachWatermarkNow(activity));
    }

    /**
     * getCanonicalName returns null for anonymous and local classes, hence the empty check; such
     * pages can still be matched through their identifier.
     */
    public static boolean isPageBlacklisted(@NonNull Activity activity) {
        String clsName = activity.getClass().getCanonicalName();
        if (!TextUtils.isEmpty(clsName) && pageBlacklist.contains(clsName)) {
            return true;
        }
        if (activity instanceof IPageIdentifier) {
            return isIdentifierBlacklisted(((IPageIdentifier) activity).getIdentifier());
        }
        return false;
    }

    /**
     * A null or empty identifier never matches. Otherwise an exact match is tried first, then each
     * prefix in turn.
     */
    private static boolean isIdentifierBlacklisted(@Nullable String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return false;
        }
        if (pageBlacklist.contains(identifier)) {
            return true;
        }
        for (String prefix : pagePrefixBlacklist) {
            if (!TextUtils.isEmpty(prefix) && identifier.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread. A page that is now excluded also loses any watermark it already had,
     * so a page whose identifier changed is handled on its next resume or refresh.
     */
    private void attachWatermarkNow(@NonNull Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (isPageBlacklisted(activity)) {
            removeWatermark(activity);
            return;
        }
        ViewGroup decorView = findDecorView(activity);
        if (decorView == null) {
            return;
        }
        View watermarkView = decorView.findViewWithTag(WATERMARK_TAG);
        if (watermarkView != null) {
            if (!shouldRecreateWatermark(activity, watermarkView)) {
                watermarkView.bringToFront();
                elevate(watermarkView);
                // Asking for insets again makes the container's listener recompute its cutout or
                // default layout for the current window.
                ViewCompat.requestApplyInsets(watermarkView);
                return;
            }
            decorView.removeView(watermarkView);
        }
        // Added last and raised to the front so it draws above the page content.
        watermarkView = createWatermarkView(activity, decorView);
        decorView.addView(watermarkView);
        watermarkView.bringToFront();
        elevate(watermarkView);
        ViewCompat.requestApplyInsets(watermarkView);
    }

    /**
     * Returns null for a destroyed activity or a window without a ViewGroup decor view; every
     * caller treats null as "nothing to do".
     */
    private ViewGroup findDecorView(@NonNull Activity activity) {
        if (activity.isDestroyed()) {
            return null;
        }
        if (activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return null;
        }
        if ((activity.getWindow().getDecorView() instanceof ViewGroup)) {
            return (ViewGroup) activity.getWindow().getDecorView();
        }
        return null;
    }

    /**
     * The container spans the full width, so child left margins are effectively screen x positions
     * and match cutout rects in the same coordinates. The default top margin of 4 dp applies until
     * the insets listener runs.
     */
    private WatermarkContainer createWatermarkView(@NonNull Activity activity, @NonNull View decorView) {
        WatermarkContainer container = new WatermarkContainer(activity);
        container.setTag(WATERMARK_TAG);
        container.setClickable(false);
        container.setFocusable(false);
        container.densityDpi = getDensityDpi(activity);
        container.rootWidth = getRootWidth(activity, decorView);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        containerLp.gravity = Gravity.TOP | Gravity.START;
        containerLp.topMargin = dp(activity, WATERMARK_TOP_MARGIN_DP);
        container.setLayoutParams(containerLp);

        TextView textView = new TextView(activity);
        textView.setText(R.string.global_watermark_text);
        applyTextStyle(activity, textView);
        // The centered text is styled the same as the parts but is shown at the fixed 16 sp size,
        // so its width is never checked against the screen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, WATERMARK_TEXT_SIZE_SP);
        FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        container.addView(textView, textLp);

        // The three parts stay hidden until a cutout layout succeeds; they are positioned by left
        // margin, so they use start/top gravity.
        TextView leftTextView = new TextView(activity);
        leftTextView.setText(WATERMARK_TEXT_LEFT);
        applyTextStyle(activity, leftTextView);
        leftTextView.setVisibility(View.GONE);
        container.addView(leftTextView, startTopLayoutParams());

        TextView centerTextView = new TextView(activity);
        centerTextView.setText(WATERMARK_TEXT_CENTER);
        applyTextStyle(activity, centerTextView);
        centerTextView.setVisibility(View.GONE);
        container.addView(centerTextView, startTopLayoutParams());

        TextView rightTextView = new TextView(activity);
        rightTextView.setText(WATERMARK_TEXT_RIGHT);
        applyTextStyle(activity, rightTextView);
        rightTextView.setVisibility(View.GONE);
        container.addView(rightTextView, startTopLayoutParams());

        // Runs on every inset dispatch, including the ones requested in attachWatermarkNow, and
        // returns the insets unchanged so the page's own views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(container, (view, insets) -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (!(params instanceof FrameLayout.LayoutParams)) {
                return insets;
            }
            FrameLayout.LayoutParams watermarkLp = (FrameLayout.LayoutParams) params;
            Rect cutoutRect = findTopCutoutRect(insets, activity, view);
            // The cutout layout is tried only when a usable cutout was found; if it reports no
            // fitting size, the default layout takes over.
            boolean shouldAlignToCutout = cutoutRect != null &&
                    applyCenterCutoutLayout(activity, view, watermarkLp, cutoutRect, textView, leftTextView, centerTextView, rightTextView);
            if (!shouldAlignToCutout) {
                applyDefaultLayout(activity, view, watermarkLp, textView, leftTextView, centerTextView, rightTextView);
            }
            return insets;
        });
        return container;
    }

    /**
     * Density must match exactly, but width counts only when both values are positive. For
     * example, a container built at 1080 px now measuring 2400 px after rotation is rebuilt, and a
     * stored width of 0 never forces a rebuild.
     */
    private boolean shouldRecreateWatermark(@NonNull Activity activity, @NonNull View watermarkView) {
        if (!(watermarkView instanceof WatermarkContainer)) {
            return true;
        }
        WatermarkContainer container = (WatermarkContainer) watermarkView;
        int currentDensityDpi = getDensityDpi(activity);
        int currentRootWidth = getRootWidth(activity, container);
        return container.densityDpi != currentDensityDpi
                || (currentRootWidth > 0 && container.rootWidth > 0 && container.rootWidth != currentRootWidth);
    }

    /**
     * Returns the top cutout closest to the screen center, or null. With a top safe inset of 100
     * px at density 2.75, cutouts whose top is within 100 + 22 = 122 px qualify; without a safe
     * inset the limit is 48 dp.
     */
    private Rect findTopCutoutRect(@NonNull WindowInsetsCompat insets, @NonNull Activity activity, @NonNull View targetView) {
        DisplayCutoutCompat cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        List<Rect> cutoutRects = cutout.getBoundingRects();
        if (cutoutRects == null || cutoutRects.isEmpty()) {
            return null;
        }
        int rootWidth = targetView.getRootView() != null ? targetView.getRootView().getWidth() : 0;
        if (rootWidth <= 0) {
            rootWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        int screenCenterX = rootWidth / 2;
        int topCutoutThreshold = cutout.getSafeInsetTop() > 0
                ? cutout.getSafeInsetTop() + dp(activity, 8)
                : dp(activity, 48);
        Rect matchedRect = null;
        int minDistance = Integer.MAX_VALUE;
        for (Rect rect : cutoutRects) {
            if (rect == null || rect.isEmpty() || rect.top > topCutoutThreshold) {
                continue;
            }
            // On a 1080 px screen the center is 540, so a cutout centered at 560 is 20 px off; at
            // density 2.75 anything beyond 198 px (72 dp) is rejected below.
            int distance = Math.abs(rect.centerX() - screenCenterX);
            if (matchedRect == null || distance < minDistance) {
                matchedRect = rect;
                minDistance = distance;
            }
        }
        if (matchedRect == null) {
            return null;
        }
        if (minDistance > dp(activity, WATERMARK_CUTOUT_ALIGN_THRESHOLD_DP)) {
            return null;
        }
        return matchedRect;
    }

    /**
     * Returns false, leaving every view untouched, when no text size from 16 down to 4 sp fits;
     * otherwise it shows the three parts at the size found.
     */
    private boolean applyCenterCutoutLayout(
            @NonNull Activity activity,
            @NonNull View watermarkView,
            @NonNull FrameLayout.LayoutParams watermarkLp,
            @NonNull Rect cutoutRect,
            @NonNull TextView fallbackTextView,
            @NonNull TextView leftTextView,
            @NonNull TextView centerTextView,
            @NonNull TextView rightTextView) {
        int rootWidth = watermarkView.getRootView() != null ? watermarkView.getRootView().getWidth() : 0;
        if (rootWidth <= 0) {
            rootWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        Rect safeMaskRect = buildSafeMaskRect(activity, cutoutRect);
        float fitTextSize = resolveCenterCutoutTextSize(activity, rootWidth, cutoutRect, safeMaskRect, leftTextView, centerTextView, rightTextView);
        if (fitTextSize <= 0f) {
            return false;
        }
        fallbackTextView.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        centerTextView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fitTextSize);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fitTextSize);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fitTextSize);

        int outerGap = dp(activity, WATERMARK_CUTOUT_SAFE_INSET_DP);
        int sidePadding = dp(activity, WATERMARK_SIDE_PADDING_DP);
        int leftWidth = measureTextWidth(leftTextView, WATERMARK_TEXT_LEFT);
        int centerWidth = measureTextWidth(centerTextView, WATERMARK_TEXT_CENTER);
        int rightWidth = measureTextWidth(rightTextView, WATERMARK_TEXT_RIGHT);
        int textHeight = measureTextHeight(centerTextView);
        // Centers the text vertically on the safe mask. For example, a mask center at y 50 with a
        // 40 px text height gives a top margin of 30, never below 0.
        int targetTopMargin = Math.max(0, safeMaskRect.centerY() - textHeight / 2);
        // The left part ends one gap before the cutout but never starts inside the side padding.
        // With the cutout's left edge at 480, a 6 px gap and a 100 px wide text, it starts at 374.
        int leftClipLeft = Math.max(sidePadding, cutoutRect.left - outerGap - leftWidth);
        // The middle part is centered on the safe mask and clamped so it stays fully on screen.
        int centerTextLeft = clamp(safeMaskRect.centerX() - centerWidth / 2, 0, Math.max(0, rootWidth - centerWidth));
        // The right part starts one gap past the cutout but is pulled left if it would cross the
        // side padding at the right edge.
        int rightClipLeft = Math.min(rootWidth - rightWidth - sidePadding, cutoutRect.right + outerGap);

        updateChildPosition(leftTextView, leftClipLeft);
        updateChildPosition(centerTextView, centerTextLeft);
        updateChildPosition(rightTextView, rightClipLeft);

        boolean layoutChanged = false;
        if (watermarkLp.topMargin != targetTopMargin) {
            watermarkLp.topMargin = targetTopMargin;
            layoutChanged = true;
        }
        if (watermarkView.getTranslationX() != 0f) {
            watermarkView.setTranslationX(0f);
        }
        // setLayoutParams requests a new layout, so it is called only when the margin actually
        // changed.
        if (layoutChanged) {
            watermarkView.setLayoutParams(watermarkLp);
        }
        return true;
    }

    /**
     * Restores the single centered text at 16 sp and the 4 dp top margin; it undoes what a
     * previous cutout layout set.
     */
    private void applyDefaultLayout(
            @NonNull Activity activity,
            @NonNull View watermarkView,
            @NonNull FrameLayout.LayoutParams watermarkLp,
            @NonNull TextView fallbackTextView,
            @NonNull TextView leftTextView,
            @NonNull TextView centerTextView,
            @NonNull TextView rightTextView) {
        fallbackTextView.setVisibility(View.VISIBLE);
        fallbackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, WATERMARK_TEXT_SIZE_SP);
        leftTextView.setVisibility(View.GONE);
        centerTextView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);

        boolean layoutChanged = false;
        int targetTopMargin = dp(activity, WATERMARK_TOP_MARGIN_DP);
        if (watermarkLp.topMargin != targetTopMargin) {
            watermarkLp.topMargin = targetTopMargin;
            layoutChanged = true;
        }
        if (watermarkView.getTranslationX() != 0f) {
            watermarkView.setTranslationX(0f);
        }
        if (layoutChanged) {
            watermarkView.setLayoutParams(watermarkLp);
        }
    }

    // Largest text size at which all three parts fit around the cutout, or 0 if none fits.
    private float resolveCenterCutoutTextSize(
            @NonNull Activity activity,
            int rootWidth,
            @NonNull Rect cutoutRect,
            @NonNull Rect safeMaskRect,
            @NonNull TextView leftTextView,
            @NonNull TextView centerTextView,
            @NonNull TextView rightTextView) {
        int sidePadding = dp(activity, WATERMARK_SIDE_PADDING_DP);
        int outerGap = dp(activity, WATERMARK_CUTOUT_SAFE_INSET_DP);
        // Each try sets the size on the views themselves, so the views keep the last size tried;
        // the caller sets the chosen size again afterwards.
        for (float textSize = WATERMARK_TEXT_SIZE_SP; textSize >= WATERMARK_MIN_TEXT_SIZE_SP; textSize -= WATERMARK_TEXT_SIZE_STEP_SP) {
            leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            int leftWidth = measureTextWidth(leftTextView, WATERMARK_TEXT_LEFT);
            int centerWidth = measureTextWidth(centerTextView, WATERMARK_TEXT_CENTER);
            int rightWidth = measureTextWidth(rightTextView, WATERMARK_TEXT_RIGHT);
            int textHeight = measureTextHeight(centerTextView);
            boolean centerFits = centerWidth <= safeMaskRect.width() && textHeight <= safeMaskRect.height();
            // The left part needs the space between the side padding and one gap before the
            // cutout, and the right part needs the same space on the other side.
            boolean leftFits = leftWidth <= cutoutRect.left - outerGap - sidePadding;
            boolean rightFits = rightWidth <= rootWidth - cutoutRect.right - outerGap - sidePadding;
            if (centerFits && leftFits && rightFits) {
                return textSize;
            }
        }
        return 0f;
    }

    /**
     * Shrinks the cutout by a sixth of its size on each side, or by 2 dp if that is larger, capped
     * so at least one pixel is left. For a 120 x 90 px cutout at density 3 this gives insets of 20
     * and 15, leaving 80 x 60.
     */
    @NonNull
    private Rect buildSafeMaskRect(@NonNull Activity activity, @NonNull Rect cutoutRect) {
        int innerInset = dp(activity, WATERMARK_SIDE_PADDING_DP);
        int horizontalInset = Math.min(
                Math.max(innerInset, cutoutRect.width() / 6),
                Math.max(0, (cutoutRect.width() - 1) / 2)
        );
        int verticalInset = Math.min(
                Math.max(innerInset, cutoutRect.height() / 6),
                Math.max(0, (cutoutRect.height() - 1) / 2)
        );
        Rect safeRect = new Rect(cutoutRect);
        safeRect.inset(horizontalInset, verticalInset);
        // For a zero-size cutout even the capped insets leave nothing, so the whole cutout is
        // used.
        if (safeRect.isEmpty()) {
            return new Rect(cutoutRect);
        }
        return safeRect;
    }

    /**
     * Font padding is turned off so the measured font metrics match the drawn height used when
     * placing text around the cutout.
     */
    private void applyTextStyle(@NonNull Activity activity, @NonNull TextView textView) {
        textView.setTextColor(activity.getColor(R.color.global_watermark_text_color));
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        UIUtil.applyRobotoTypefaceWithWeight(activity, textView, 700);
        textView.setClickable(false);
        textView.setFocusable(false);
    }

    private FrameLayout.LayoutParams startTopLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        return layoutParams;
    }

    /**
     * Forces a zero top margin so every part sits on the container's top edge, and skips
     * setLayoutParams when nothing would change.
     */
    private void updateChildPosition(@NonNull View child, int leftMargin) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
        if (lp.leftMargin == leftMargin && lp.topMargin == 0) {
            return;
        }
        lp.leftMargin = leftMargin;
        lp.topMargin = 0;
        child.setLayoutParams(lp);
    }

    /**
     * Rounded up so a fractional width never lets text overrun the space it was checked against.
     */
    private int measureTextWidth(@NonNull TextView textView, @NonNull String text) {
        return (int) Math.ceil(textView.getPaint().measureText(text));
    }

    /**
     * Measures top to bottom of the font metrics, which is taller than ascent to descent, so
     * fitting is judged on the full glyph extent.
     */
    private int measureTextHeight(@NonNull TextView textView) {
        Paint.FontMetrics metrics = textView.getPaint().getFontMetrics();
        return (int) Math.ceil(metrics.bottom - metrics.top);
    }

    /**
     * An inverted range returns min; the caller already keeps max at 0 or above.
     */
    private int clamp(int value, int min, int max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The largest elevation and translation keep the watermark drawn above any sibling that sets
     * its own elevation.
     */
    private void elevate(@NonNull View watermarkView) {
        watermarkView.setElevation(Float.MAX_VALUE);
        watermarkView.setTranslationZ(Float.MAX_VALUE);
    }

    /**
     * Rounded to the nearest pixel: 2 dp at density 2.625 is 5.25, which gives 5 px.
     */
    private int dp(@NonNull Activity activity, int value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                activity.getResources().getDisplayMetrics()
        ));
    }

    private int getDensityDpi(@NonNull Activity activity) {
        return activity.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Tries the anchor's root view first, then the decor view, then the display width, so a view
     * that has not been laid out yet still gets a positive width.
     */
    private int getRootWidth(@NonNull Activity activity, @Nullable View anchorView) {
        int rootWidth = anchorView != null && anchorView.getRootView() != null
                ? anchorView.getRootView().getWidth()
                : 0;
        if (rootWidth <= 0) {
            ViewGroup decorView = findDecorView(activity);
            rootWidth = decorView != null ? decorView.getWidth() : 0;
        }
        if (rootWidth <= 0) {
            rootWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        return rootWidth;
    }
}
