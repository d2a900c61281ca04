/*
 * Builds a horizontal bar of three equal-size entries in fixed order: a create pill, the dice
 * entry and a story pill. Taps on each entry go through their own lambda to a single
 * OnEntryClickListener. Setters forward state to the story pill and the dice entry. Getters expose
 * the create and dice views so callers can anchor other UI to them.
 */
package ai.enjoy.business.home.homepage.widgets.bottombar;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class HomepageBottomBarView extends LinearLayout {

    /**
     * One callback per entry. A callback fires only when a listener has been set at the time of
     * the tap.
     */
    public interface OnEntryClickListener {
        void onCreateClick();
        void onDiceClick();
        void onStoryClick();
    }

    private final TownGradientPillView createView;
    private final HomepageDiceEntryView diceView;
    private final TownGradientPillView storyView;

    /**
     * Stays null until setOnEntryClickListener is called. The click lambdas read it on each tap,
     * so a listener set after construction still receives clicks, and taps before that are
     * dropped.
     */
    private OnEntryClickListener listener;

    public HomepageBottomBarView(Context context) {
        this(context, null);
    }

    public HomepageBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row itself takes no clicks or focus; taps land on the three entries it holds.
        setClickable(false);
        setFocusable(false);
        // Children may draw past the row's bounds without being cut off.
        setClipChildren(false);
        setClipToPadding(false);

        // All three entries share this pixel size. Spacing comes only from the dice entry's
        // margins below.
        int buttonWidth = DensityUtil.dpToPx(HomepageBottomBarMetrics.BUTTON_WIDTH_DP);
        int buttonHeight = DensityUtil.dpToPx(HomepageBottomBarMetrics.BUTTON_HEIGHT_DP);
        int buttonGap = DensityUtil.dpToPx(HomepageBottomBarMetrics.BUTTON_GAP_DP);

        createView = new TownGradientPillView(context);
        createView.setStyle(0);
        createView.showPlusIcon(true);
        createView.setLabelText(context.getString(R.string.homepage_bottom_create));

        diceView = new HomepageDiceEntryView(context);

        storyView = new TownGradientPillView(context);
        storyView.setStyle(0);
        storyView.setIconFont(R.string.icon_tent);
        storyView.setLabelText(context.getString(R.string.homepage_bottom_story));

        LayoutParams createParams = new LayoutParams(buttonWidth, buttonHeight);
        LayoutParams diceParams = new LayoutParams(buttonWidth, buttonHeight);
        // The gap appears only on both sides of the middle entry, which gives one gap between each
        // pair of neighbours.
        diceParams.leftMargin = buttonGap;
        diceParams.rightMargin = buttonGap;
        LayoutParams storyParams = new LayoutParams(buttonWidth, buttonHeight);

        addView(createView, createParams);
        addView(diceView, diceParams);
        addView(storyView, storyParams);

        // Each lambda checks the listener at tap time rather than capturing it, so replacing or
        // clearing the listener takes effect immediately.
        createView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCreateClick();
            }
        });
        diceView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDiceClick();
            }
        });
        storyView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onStoryClick();
            }
        });
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        this.listener = listener;
    }

    /**
     * True switches the story pill to style 1 with the continue label. False restores the style 0
     * and story label it was built with.
     */
    public void setStoryContinueMode(boolean continueMode) {
        storyView.setStyle(continueMode ? 1 : 0);
        storyView.setLabelText(getContext().getString(
                continueMode
                        ? R.string.homepage_bottom_continue
                        : R.string.homepage_bottom_story
        ));
    }

    public void setDiceFree(boolean free) {
        diceView.setFree(free);
    }

    public void setDiceProgress(float progress) {
        diceView.setProgress(progress);
    }

    public void setDiceRolling(boolean rolling) {
        diceView.setRolling(rolling);
    }

    public View getCreateEntryView() {
        return createView;
    }

    public View getDiceEntryView() {
        return diceView;
    }

    /**
     * Fades the dice entry to 60% alpha over 150 ms. The end action then fades it back to full
     * over 300 ms, so the second step starts only after the first finishes, about 450 ms in total.
     */
    public void playDicePressFeedback() {
        diceView.animate()
                .alpha(0.6f)
                .setDuration(150)
                .withEndAction(() -> {
                    diceView.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .start();
                })
                .start();
    }
}
