/*
 * Lays out a vertical stack of trait labels inside a translucent rounded panel capped at 125dp
 * wide and 230dp high. showTraitsTags clears the old labels and cleans each trait, then wraps it
 * at spaces or ellipsizes it to one line. It measures each one with a throwaway TextView styled
 * exactly like a real label and adds labels while they fit with a safety margin. It then trims
 * again by measurement, adds "..." to the last label on overflow, sets an exact height and reveals
 * the panel after layout. The panel is scaled about a top-centre pivot, and size changes apply
 * only when the parent uses FrameLayout.LayoutParams.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 性格特征标签视图
 */
public class TraitTagListView extends LinearLayout {
    /** 性格特征标签的最大宽度 */
    private static final int TRAITS_MAX_WIDTH_DP = 125;
    /** 性格特征标签的最大高度 */
    private static final int TRAITS_MAX_HEIGHT_DP = 230;
    /** 位置需要向下偏移的高度 */
    private static final int TRAITS_ANCHOR_TOP_DP = 69;

    /**
     * About 5/6. The 125dp panel therefore appears roughly 104dp wide on screen, while layout
     * still reserves the unscaled size.
     */
    private static final float TRAITS_TAG_SCALE = 0.8333333F;

    /** 性格特征标签超出高度时候就进行裁剪 */

    private static final int TRAITS_OVERFLOW_SAFETY_DP = 6;
    /**
     * Applied to real labels and to measuring probes alike, so measured heights match what is
     * drawn.
     */
    private static final int TRAIT_TEXT_LINE_HEIGHT_DP = 22;
    /**
     * Created on first use and reused for each later showTraitsTags call.
     */
    private GradientDrawable traitsContainerBackground;

    public TraitTagListView(Context context) {
        this(context, null);
    }

    public TraitTagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TraitTagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(GONE);
        setBackground(null);
        setPadding(
                DensityUtil.dpToPx(8f),
                DensityUtil.dpToPx(5f),
                DensityUtil.dpToPx(8f),
                DensityUtil.dpToPx(4f)
        );
        // Scaling uses the pivot set in updateTraitsScalePivot, which needs the final width, so it
        // is refreshed on size change and on reveal.
        setScaleX(TRAITS_TAG_SCALE);
        setScaleY(TRAITS_TAG_SCALE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pivot depends on width, so it must follow every resize or the scaled panel would
        // drift sideways.
        updateTraitsScalePivot();
    }

    /**
     * 设置性格特征标签列表
     */
    public void showTraitsTags(List<String> traits) {
        // Starts from an empty, hidden panel so labels from an earlier call never remain. traits
        // must be non-null, because isEmpty is called on it directly.
        hideTraitsTags();
        if (traits.isEmpty()) {
            return;
        }

        int maxWidthPx = DensityUtil.dpToPx(TRAITS_MAX_WIDTH_DP);
        int maxHeightPx = DensityUtil.dpToPx(TRAITS_MAX_HEIGHT_DP);
        int safeOverflowPx = DensityUtil.dpToPx(TRAITS_OVERFLOW_SAFETY_DP);
        int lineHeightPx = DensityUtil.dpToPx(TRAIT_TEXT_LINE_HEIGHT_DP);
        // Usable area is the cap minus padding. At density 2 this is 250 − 16 − 16 = 218px wide
        // and 460 − 10 − 8 = 442px high. Math.max keeps both values at least 1.
        int contentWidthPx = Math.max(1, maxWidthPx - getPaddingLeft() - getPaddingRight());
        int contentHeightPx = Math.max(1, maxHeightPx - getPaddingTop() - getPaddingBottom());

        int spacingPx = DensityUtil.dpToPx(3f);
        int usedHeightPx = 0;
        int addedCount = 0;
        boolean hasOverflow = false;

        for (int i = 0; i < traits.size(); i++) {
            // Each trait is cleaned and skipped if blank. The prepared text is checked again
            // because wrapping can also yield an empty string.
            String sourceText = sanitizeTraitSource(traits.get(i));
            if (!hasDisplayableText(sourceText)) {
                continue;
            }
            String text = prepareTraitDisplayText(sourceText, contentWidthPx);
            if (!hasDisplayableText(text)) {
                continue;
            }

            // Spacing is counted only between labels, never above the first.
            int verticalSpacing = addedCount > 0 ? spacingPx : 0;
            int remainingHeightPx = contentHeightPx - usedHeightPx - verticalSpacing;
            // When no height remains even before measuring, the rest is treated as overflow.
            if (remainingHeightPx <= 0) {
                hasOverflow = true;
                break;
            }

            int candidateHeightPx = measureTraitTagHeight(text, contentWidthPx, lineHeightPx);
            if (candidateHeightPx <= 0) {
                continue;
            }

            // The fit test includes the safety margin. With 100px remaining and a 12px margin, a
            // 95px label fails because 107 > 100. Only the first label is shortened to fit; any
            // later label that does not fit is dropped and flags overflow.
            if (candidateHeightPx + safeOverflowPx > remainingHeightPx) {
                if (addedCount == 0) {
                    String fitText = fitTraitTextToMaxHeight(
                            text,
                            contentWidthPx,
                            remainingHeightPx - safeOverflowPx,
                            lineHeightPx
                    );
                    if (hasDisplayableText(fitText)) {
                        addTraitTagView(fitText, contentWidthPx, lineHeightPx, 0);
                        addedCount++;
                    }
                }
                hasOverflow = true;
                break;
            }

            addTraitTagView(text, contentWidthPx, lineHeightPx, addedCount > 0 ? spacingPx : 0);
            usedHeightPx += verticalSpacing + candidateHeightPx;
            addedCount++;
        }

        // 再次按测量高度裁剪，防止超出最大高度。
        boolean trimmed = trimOverflowTraitChildren(contentWidthPx, contentHeightPx, spacingPx, safeOverflowPx, lineHeightPx);
        if (hasOverflow || trimmed) {
            appendOverflowEllipsisToLastTrait(contentWidthPx, lineHeightPx);
        }

        // The child count is checked as well because the trim can remove every label even after
        // some were added.
        if (addedCount > 0 && getChildCount() > 0) {
            applyTraitsContainerBackground();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                // Fixed to the full cap so that labels of contentWidthPx plus the side padding
                // fill the panel exactly.
                params.width = maxWidthPx;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(params);
            }
            // Height is re-measured from the final children because the ellipsis step may have
            // changed the last label's text.
            applyTraitsContainerExactHeight(contentWidthPx, contentHeightPx, spacingPx, lineHeightPx);
            revealTraitsContainerAfterLayout();
        } else {
            hideTraitsTags();
        }
    }

    /**
     * INVISIBLE keeps the panel in layout so it gets measured without being seen. The posted task
     * runs later on the UI thread: if the labels were cleared in between it hides the panel,
     * otherwise it sets the pivot from the laid-out width and shows it.
     */
    private void revealTraitsContainerAfterLayout() {
        setVisibility(INVISIBLE);
        requestLayout();
        post(() -> {
            if (getChildCount() <= 0) {
                hideTraitsTags();
                return;
            }
            updateTraitsScalePivot();
            setVisibility(VISIBLE);
        });
    }

    /**
     * Width is fixed to contentWidthPx so the label wraps at the same width used when measuring
     * it.
     */
    private void addTraitTagView(String text, int contentWidthPx, int lineHeightPx, int topMarginPx) {
        TextView textView = createTraitTagView(text);
        applyTraitLineHeightPx(textView, lineHeightPx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                contentWidthPx,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        if (topMarginPx > 0) {
            layoutParams.topMargin = topMarginPx;
        }
        addView(textView, layoutParams);
    }

    /**
     * Text containing a space, an ASCII comma or a full-width comma goes to word wrapping without
     * trailing dots. Wrapping splits only on whitespace, so a comma without a space stays inside
     * one word. Other text is kept if it fits one line; otherwise it is cut with an end ellipsis
     * at contentWidthPx.
     */
    private String prepareTraitDisplayText(String sourceText, int contentWidthPx) {
        String text = sanitizeTraitSource(sourceText);
        if (!hasDisplayableText(text)) {
            return "";
        }
        if (text.contains(" ") || text.contains(",") || text.contains("，")) {
            return wrapTraitTextByWords(text, contentWidthPx, false);
        }

        // The probe is used only for its paint, so widths are measured with the label's own 14sp
        // font.
        TextView probe = createTraitTagView("");
        TextPaint paint = probe.getPaint();
        float maxWidthPx = contentWidthPx;
        if (paint.measureText(text) <= maxWidthPx) {
            return text;
        }

        CharSequence ellipsized = TextUtils.ellipsize(
                text,
                paint,
                maxWidthPx,
                TextUtils.TruncateAt.END
        );
        return ellipsized == null ? "" : ellipsized.toString();
    }

    /**
     * Returns null when not even "..." fits. Text already ending in "..." is accepted or rejected
     * as it is, not shortened further. Otherwise a binary search over prefix length finds the
     * longest prefix + "..." whose measured height is within maxHeightPx, which assumes height
     * never shrinks as text grows.
     */
    private String fitTraitTextToMaxHeight(String text, int contentWidthPx, int maxHeightPx, int lineHeightPx) {
        if (!hasDisplayableText(text) || maxHeightPx <= 0) {
            return null;
        }
        if (measureTraitTagHeight(text, contentWidthPx, lineHeightPx) <= maxHeightPx) {
            return text;
        }

        String source = text.trim();
        if (source.endsWith("...")) {
            return measureTraitTagHeight(source, contentWidthPx, lineHeightPx) <= maxHeightPx ? source : null;
        }

        int low = 0;
        int high = source.length();
        String best = null;
        while (low <= high) {
            // The prefix is trimmed so no space comes before the dots. mid = 0 tests a bare "...",
            // so best stays null only when even that is too tall.
            int mid = (low + high) / 2;
            String prefix = source.substring(0, mid).trim();
            String candidate = TextUtils.isEmpty(prefix) ? "..." : prefix + "...";
            int candidateHeight = measureTraitTagHeight(candidate, contentWidthPx, lineHeightPx);
            if (candidateHeight <= maxHeightPx) {
                best = candidate;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return best;
    }

    /**
     * Also callable from outside. It returns the panel to its initial state of GONE, with no
     * children and no background, and resets size to wrap_content when the parent uses
     * FrameLayout.LayoutParams.
     */
    public void hideTraitsTags() {
        setVisibility(GONE);
        removeAllViews();
        setBackground(null);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }

    private void applyTraitsContainerBackground() {
        if (traitsContainerBackground == null) {
            traitsContainerBackground = new GradientDrawable();
            traitsContainerBackground.setColor(Color.argb(165, 255, 255, 255));
            traitsContainerBackground.setCornerRadius(DensityUtil.dpToPx(11f));
        }
        setBackground(traitsContainerBackground);
    }

    /**
     * Removes zero-width space and byte-order-mark characters before trimming, so text made only
     * of them counts as blank. Null passes through as null.
     */
    static String sanitizeTraitSource(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\u200B", "")
                .replace("\uFEFF", "")
                .trim();
    }

    /**
     * False for null or for text that is empty after cleaning.
     */
    static boolean hasDisplayableText(String text) {
        String normalized = sanitizeTraitSource(text);
        return normalized != null && !normalized.isEmpty();
    }

    /**
     * 设置性格特征标签顶部锚点边距（px）
     */
    public void setAnchorTopMarginPx(int topMarginPx) {
        // Params are reassigned only when the margin actually changes, which avoids requesting a
        // layout for nothing.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            if (params.topMargin != topMarginPx) {
                params.topMargin = topMarginPx;
                setLayoutParams(params);
            }
        }
    }

    public static int defaultAnchorTopMarginPx() {
        return DensityUtil.dpToPx(TRAITS_ANCHOR_TOP_DP);
    }

    private void updateTraitsScalePivot() {
        // A top-centre pivot keeps the top edge fixed and the panel centred horizontally when
        // scaled, so the anchor margin still marks where the panel starts.
        setPivotX(getWidth() / 2f);
        setPivotY(0f);
    }

    /**
     * Sums each label's re-measured height plus spacing, caps the sum at the content limit and
     * adds vertical padding. For example, labels of 52px and 32px with 6px spacing give 90px, plus
     * 18px padding, for 108px. No safety margin is added here.
     */
    private void applyTraitsContainerExactHeight(int contentWidthPx, int maxHeightPx, int spacingPx, int lineHeightPx) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            return;
        }

        int contentHeightPx = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView item = (TextView) child;
            CharSequence text = item.getText() == null ? "" : item.getText().toString();
            int spacing = i > 0 ? spacingPx : 0;
            contentHeightPx += measureTraitTagHeight(text.toString(), contentWidthPx, lineHeightPx) + spacing;
        }
        int heightPx = Math.min(maxHeightPx, Math.max(0, contentHeightPx)) + getPaddingTop() + getPaddingBottom();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        params.height = heightPx;
        setLayoutParams(params);
    }

    /**
     * Builds both real labels and measuring probes, so any style change here affects measurement
     * and display equally. Unlimited lines let wrapped text grow in height. Simple breaking
     * without hyphenation keeps line breaks predictable.
     */
    private TextView createTraitTagView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#575757"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        textView.setSingleLine(false);
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(178, 255, 255, 255));
        background.setCornerRadius(DensityUtil.dpToPx(12f));
        textView.setBackground(background);
        textView.setPadding(0, DensityUtil.dpToPx(5f), 0, DensityUtil.dpToPx(5f));
        textView.setMinHeight(DensityUtil.dpToPx(20f));
        return textView;
    }

    /**
     * A non-positive value leaves the TextView's default line spacing.
     */
    private void applyTraitLineHeightPx(TextView textView, int lineHeightPx) {
        if (lineHeightPx <= 0) {
            return;
        }
        textView.setLineHeight(lineHeightPx);
    }

    /**
     * An exact width with unspecified height yields the label's natural height at that width. The
     * probe is never attached to the window.
     */
    private int measureTraitTagHeight(String text, int contentWidthPx, int lineHeightPx) {
        TextView probe = createTraitTagView(text);
        applyTraitLineHeightPx(probe, lineHeightPx);
        probe.measure(
                MeasureSpec.makeMeasureSpec(contentWidthPx, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        return probe.getMeasuredHeight();
    }

    /**
     * Adds up label heights from the top and finds the first label whose bottom plus the safety
     * margin passes the cap. It removes that label and everything after it, working from the end
     * so the indices stay valid. Returns true only if something was removed.
     */
    private boolean trimOverflowTraitChildren(int contentWidthPx, int maxHeightPx, int spacingPx, int safeOverflowPx, int lineHeightPx) {
        if (getChildCount() == 0) {
            return false;
        }

        int usedHeightPx = 0;
        int firstOverflowIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView item = (TextView) child;
            int spacing = i > 0 ? spacingPx : 0;
            CharSequence rawText = item.getText() == null ? "" : item.getText().toString();
            int itemHeight = measureTraitTagHeight(rawText.toString(), contentWidthPx, lineHeightPx);
            if (usedHeightPx + spacing + itemHeight + safeOverflowPx > maxHeightPx) {
                firstOverflowIndex = i;
                break;
            }
            usedHeightPx += spacing + itemHeight;
        }

        if (firstOverflowIndex < 0) {
            return false;
        }
        for (int i = getChildCount() - 1; i >= firstOverflowIndex; i--) {
            removeViewAt(i);
        }
        return true;
    }

    /**
     * Adds "..." to the last label without making it taller. If text + "..." measures no taller,
     * it is used as is; otherwise a binary search finds the longest prefix + "..." that fits the
     * current height. For example, "Brave" on one line becomes "Brave..." if that still fits one
     * line. Labels already ending in "..." are left alone.
     */
    private void appendOverflowEllipsisToLastTrait(int contentWidthPx, int lineHeightPx) {
        if (getChildCount() == 0) {
            return;
        }

        View child = getChildAt(getChildCount() - 1);
        if (!(child instanceof TextView)) {
            return;
        }
        TextView item = (TextView) child;
        String rawText = item.getText() == null ? "" : item.getText().toString().trim();
        if (TextUtils.isEmpty(rawText) || rawText.endsWith("...")) {
            return;
        }

        int contentHeightPx = measureTraitTagHeight(rawText, contentWidthPx, lineHeightPx);
        CharSequence plusDots = rawText + "...";
        int plusDotsHeight = measureTraitTagHeight(plusDots.toString(), contentWidthPx, lineHeightPx);
        if (plusDotsHeight <= contentHeightPx) {
            item.setText(plusDots);
            return;
        }

        // If no prefix fits, the label becomes a bare "...".
        int low = 1;
        int high = rawText.length();
        String best = "...";
        while (low <= high) {
            int mid = (low + high) / 2;
            String prefix = rawText.substring(0, mid).trim();
            String candidate = TextUtils.isEmpty(prefix) ? "..." : prefix + "...";
            int candidateHeight = measureTraitTagHeight(candidate, contentWidthPx, lineHeightPx);
            if (candidateHeight <= contentHeightPx) {
                best = candidate;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        item.setText(best);
    }

    /**
     * Collapses runs of whitespace, then fills lines greedily by measured width and joins them
     * with newlines. A single word wider than the line gets its own ellipsized line. With
     * forceWrap set, "..." is added to the last line, and that line is ellipsized if the dots do
     * not fit.
     */
    private String wrapTraitTextByWords(String text, int contentWidthPx, boolean forceWrap) {
        String source = sanitizeTraitSource(text);
        if (!hasDisplayableText(source)) {
            return "";
        }

        String normalized = source.replaceAll("\\s+", " ");
        if (TextUtils.isEmpty(normalized)) {
            return "";
        }

        TextView probe = createTraitTagView("");
        TextPaint paint = probe.getPaint();
        String[] mergedWords = normalized.split(" ");
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();

        for (String word : mergedWords) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            // The candidate grows one word at a time while it fits. At 218px, if "kind and"
            // measures 60px it stays on the current line.
            String candidate = current.length() == 0 ? word : current + " " + word;
            if (paint.measureText(candidate) <= contentWidthPx) {
                current.setLength(0);
                current.append(candidate);
                continue;
            }

            // The full line is saved before the overflowing word starts a new one.
            if (current.length() > 0) {
                lines.add(current.toString());
                current.setLength(0);
            }

            if (paint.measureText(word) <= contentWidthPx) {
                current.append(word);
                continue;
            }

            // The oversized word is cut to fit on its own line. current stays empty, so the next
            // word starts a fresh line.
            CharSequence ellipsized = TextUtils.ellipsize(
                    word,
                    paint,
                    contentWidthPx,
                    TextUtils.TruncateAt.END
            );
            lines.add(ellipsized.toString());
        }

        if (current.length() > 0) {
            lines.add(current.toString());
        }

        if (lines.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                result.append('\n');
            }
            result.append(lines.get(i));
        }

        if (forceWrap) {
            float available = contentWidthPx;
            float lastLineWithDots = paint.measureText(lines.get(lines.size() - 1) + "...");
            if (lastLineWithDots <= available) {
                return result + "...";
            }
            CharSequence fallback = TextUtils.ellipsize(
                    lines.get(lines.size() - 1) + "...",
                    paint,
                    available,
                    TextUtils.TruncateAt.END
            );
            // Only the last line is replaced by the ellipsized fallback; earlier lines stay as
            // they are.
            int lastBreak = result.lastIndexOf("\n");
            if (lastBreak >= 0) {
                return result.substring(0, lastBreak + 1) + fallback;
            }
            return fallback.toString();
        }

        return result.toString();
    }

}
