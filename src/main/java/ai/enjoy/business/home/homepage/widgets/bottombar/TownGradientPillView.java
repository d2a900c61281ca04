/*
 * Pill-shaped Town button built in code. A background container stacks a yellow and a green pill
 * view at full size, and above them sits a centered column with an icon slot and a bold label.
 * setStyle chooses which background is visible. The icon slot shows either a plus glyph or a
 * caller-chosen icon-font glyph, and showPlusIcon and setIconFont together keep at most one of
 * them visible. Until one of those two methods is called, both icons are hidden and only the label
 * shows.
 */
package ai.enjoy.business.home.homepage.widgets.bottombar;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * 首页 Town 按钮：圆角胶囊，黄底层与绿底层两张独立 View，按样式切换显示。
 */
public class TownGradientPillView extends FrameLayout {

    /**
     * Any value other than STYLE_GREEN selects the yellow background.
     */
    public static final int STYLE_YELLOW = 0;
    public static final int STYLE_GREEN = 1;

    private final FrameLayout backgroundContainer;
    private final View yellowBackground;
    private final View greenBackground;
    private final IconFontView iconFontView;
    private final IconFontView plusIconView;
    private final TextView labelView;

    /**
     * Delegates with null attributes. The two-argument constructor also allows inflation from a
     * layout file.
     */
    public TownGradientPillView(@NonNull Context context) {
        this(context, null);
    }

    public TownGradientPillView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pill as a whole receives clicks; none of its children is made clickable here.
        setClickable(true);
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);

        // Holds both backgrounds full size behind the content column, which is added to the pill
        // afterwards and so draws over them.
        backgroundContainer = new FrameLayout(context);
        backgroundContainer.setClipChildren(false);
        yellowBackground = new View(context);
        greenBackground = new View(context);
        yellowBackground.setBackground(TownGradientPillDrawable.createYellowPill(TownGradientPillDrawable.PILL_CORNER_RADIUS_DP));
        greenBackground.setBackground(TownGradientPillDrawable.createGreenPill(TownGradientPillDrawable.PILL_CORNER_RADIUS_DP));
        backgroundContainer.addView(yellowBackground, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the yellow view, so it draws on top. Until setStyle is called both are
        // visible and the green layer covers the yellow one.
        backgroundContainer.addView(greenBackground, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(backgroundContainer, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Its glyph is set later by setIconFont; it stays hidden until then.
        iconFontView = new IconFontView(context);
        iconFontView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        iconFontView.setTextSize(20);
        iconFontView.setVisibility(GONE);

        plusIconView = new IconFontView(context);
        plusIconView.setText(R.string.plus_icon);
        plusIconView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        plusIconView.setTextSize(20);
        plusIconView.setVisibility(GONE);

        labelView = new TextView(context);
        labelView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        labelView.setTextSize(12);
        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
        labelView.setGravity(Gravity.CENTER);
        labelView.setIncludeFontPadding(false);

        // Both icons share one centered slot, so they occupy the same spot. The slot's size
        // follows whichever icon is visible, and it collapses when neither is.
        FrameLayout iconContainer = new FrameLayout(context);
        iconContainer.addView(iconFontView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        iconContainer.addView(plusIconView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        LinearLayout pillContentLayout = new LinearLayout(context);
        pillContentLayout.setOrientation(LinearLayout.VERTICAL);
        pillContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        pillContentLayout.addView(iconContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps a 2dp gap between the icon slot and the label.
        labelParams.topMargin = DensityUtil.dpToPx(2);
        pillContentLayout.addView(labelView, labelParams);

        LayoutParams contentParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the icon-and-label column within the pill, over both backgrounds.
        contentParams.gravity = Gravity.CENTER;
        addView(pillContentLayout, contentParams);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden layer is skipped in both layout and drawing.
     */
    public void setStyle(int style) {
        boolean greenStyle = style == STYLE_GREEN;
        yellowBackground.setVisibility(greenStyle ? GONE : VISIBLE);
        greenBackground.setVisibility(greenStyle ? VISIBLE : GONE);
    }

    /**
     * Hiding the plus glyph does not bring the icon-font glyph back; setIconFont must be called
     * again to show it.
     */
    public void showPlusIcon(boolean showPlus) {
        plusIconView.setVisibility(showPlus ? VISIBLE : GONE);
        if (showPlus) {
            iconFontView.setVisibility(GONE);
        }
    }

    /**
     * res is a string resource whose text is drawn by the icon font. Showing it always hides the
     * plus glyph.
     */
    public void setIconFont(int res) {
        plusIconView.setVisibility(GONE);
        iconFontView.setText(res);
        iconFontView.setVisibility(VISIBLE);
    }

    public void setLabelText(CharSequence text) {
        labelView.setText(text);
    }
}
