/*
 * A 32dp circular music toggle. Switching it to disabled briefly unrolls a rounded pill to its
 * right that holds a one-line text tip. The pill starts at the button's width behind its top-left
 * corner, widens to fit the label, stays for two seconds from the start of the opening, then
 * shrinks back and hides. isTipShowing blocks further toggles during that cycle. cancelTip resets
 * everything at once and is what ExpandableMenu calls on collapse.
 */
package ai.enjoy.business.chat.widget.expandablemenu;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.IconFontView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 音乐提示控件，采用独立的View封装
 */
public class MusicTipsView extends FrameLayout {

    private static final int SIZE_DP = 32;
    private static final int ICON_SIZE_SP = 24;
    /**
     * ARGB color with partial alpha for the translucent pill.
     */
    private static final int TIP_BG_COLOR = 0x66000000;
    private static final int TIP_CORNER_RADIUS_DP = 16;
    private static final int ICON_COLOR = Color.parseColor("#C6C2BF");

    /**
     * Added to the measured label width: the 40dp left margin plus the 10dp right margin, and 2dp
     * more.
     */
    private static final int TIP_FULL_WIDTH_EXTRA_DP = 52;

    /**
     * Leaves room for the 32dp button, which overlaps the left end of the pill.
     */
    private static final int TIP_LABEL_LEFT_MARGIN_DP = 40;

    private static final int TIP_LABEL_RIGHT_MARGIN_DP = 10;

    private IconFontView musicBtn;
    private FrameLayout tipBgView;
    private TextView tipLabel;

    private boolean isMusicDisabled = false;
    /**
     * True from showDisableTip until the shrink animation ends or cancelTip runs.
     */
    private boolean isTipShowing = false;
    private OnMusicToggleListener listener;
    /**
     * Kept so cancelTip can remove the pending shrink before it starts.
     */
    private Runnable hideTipRunnable;

    private static final long TIP_SHOW_DURATION = 2000;
    private static final long TIP_ANIM_DURATION = 250;

    public interface OnMusicToggleListener {
        void onMusicToggle(boolean isDisabled);
    }

    public MusicTipsView(Context context) {
        super(context);
        init(context);
    }

    public MusicTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnMusicToggleListener(OnMusicToggleListener listener) {
        this.listener = listener;
    }

    public void setMusicDisabled(boolean disabled) {
        // Updates only the glyph; the listener is not called and no tip is shown.
        this.isMusicDisabled = disabled;
        updateIcon();
    }

    public boolean isMusicDisabled() {
        return isMusicDisabled;
    }

    public boolean isTipShowing() {
        return isTipShowing;
    }

    public void cancelTip() {
        // Removing the pending runnable stops a queued shrink. The pill is then snapped to its
        // collapsed width and hidden, and the button's oval is restored.
        if (hideTipRunnable != null) {
            removeCallbacks(hideTipRunnable);
            hideTipRunnable = null;
        }
        if (tipBgView != null) {
            tipBgView.setVisibility(GONE);
            LayoutParams tipBgLp = (LayoutParams) tipBgView.getLayoutParams();
            tipBgLp.width = dp(SIZE_DP);
            tipBgView.setLayoutParams(tipBgLp);
        }
        if (musicBtn != null) {
            musicBtn.setBackgroundResource(R.drawable.bg_black_t40_oval);
        }
        isTipShowing = false;
    }

    private void init(Context context) {
        // Clipping is off so the pill can extend past this view's 32dp bounds.
        setClipChildren(false);
        setClipToPadding(false);

        int size = dp(SIZE_DP);

        // The pill is added before the button, so the button draws on top of its left end.
        tipBgView = new FrameLayout(context);
        GradientDrawable tipBgDrawable = new GradientDrawable();
        tipBgDrawable.setShape(GradientDrawable.RECTANGLE);
        tipBgDrawable.setColor(TIP_BG_COLOR);
        tipBgDrawable.setCornerRadius(dp(TIP_CORNER_RADIUS_DP));
        tipBgView.setBackground(tipBgDrawable);
        tipBgView.setVisibility(GONE);
        tipLabel = new TextView(context);
        tipLabel.setText(R.string.music_off_tips);
        tipLabel.setTextColor(0xFFFFFFFF);
        tipLabel.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 11);
        // A single line keeps the measured width equal to the full text width used for the
        // expanded pill.
        tipLabel.setSingleLine(true);
        tipLabel.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tipLabelLp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tipLabelLp.leftMargin = dp(TIP_LABEL_LEFT_MARGIN_DP);
        tipLabelLp.rightMargin = dp(TIP_LABEL_RIGHT_MARGIN_DP);
        tipBgView.addView(tipLabel, tipLabelLp);

        // The pill shares the button's top-left origin, so it grows to the right.
        LayoutParams tipBgLp = new LayoutParams(size, size);
        tipBgLp.gravity = Gravity.START | Gravity.TOP;
        addView(tipBgView, tipBgLp);

        musicBtn = new IconFontView(context);
        musicBtn.setGravity(Gravity.CENTER);
        musicBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, ICON_SIZE_SP);
        musicBtn.setTextColor(ICON_COLOR);
        musicBtn.setIconCodeFromResource(R.string.icon_music);
        musicBtn.setBackgroundResource(R.drawable.bg_black_t40_oval);
        ThrottleUtils.setThrottleClick(musicBtn, v -> {
            handleClick();
        });
        LayoutParams musicLp = new LayoutParams(size, size);
        addView(musicBtn, musicLp);
    }
    private void handleClick() {
        // Taps are ignored while the tip is open, so the state cannot flip back mid-animation.
        if (isTipShowing) return;

        isMusicDisabled = !isMusicDisabled;
        updateIcon();

        if (listener != null) {
            listener.onMusicToggle(isMusicDisabled);
        }

        // The tip appears only when switching to disabled; re-enabling just swaps the glyph.
        if (isMusicDisabled) {
            showDisableTip();
        }
    }

    private void updateIcon() {
        if (musicBtn == null) return;

        if (isMusicDisabled) {
            musicBtn.setIconCodeFromResource(R.string.icon_music_disabled);
        } else {
            musicBtn.setIconCodeFromResource(R.string.icon_music);
        }
    }

    private void showDisableTip() {
        // The flag is set before any animation starts, so taps during the opening are already
        // blocked.
        isTipShowing = true;

        int collapsedWidth = dp(SIZE_DP);

        // The button's own oval is removed, so the pill is the only background behind the icon
        // while the tip is open.
        musicBtn.setBackground(null);

        LayoutParams tipBgLp = (LayoutParams) tipBgView.getLayoutParams();
        tipBgLp.width = collapsedWidth;
        tipBgView.setLayoutParams(tipBgLp);
        tipBgView.setVisibility(VISIBLE);

        // Measured with an unconstrained width and an exact 32dp height to get the label's natural
        // one-line width. For example, a 100px label at 2x density (52dp = 104px) gives a 204px
        // pill.
        tipLabel.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(collapsedWidth, View.MeasureSpec.EXACTLY));
        int expandedWidth = tipLabel.getMeasuredWidth() + dp(TIP_FULL_WIDTH_EXTRA_DP);

        final int finalExpandedWidth = expandedWidth;
        final int finalCollapsedWidth = collapsedWidth;

        ValueAnimator expandAnimator = ValueAnimator.ofInt(collapsedWidth, finalExpandedWidth);
        expandAnimator.addUpdateListener(animation -> {
            int width = (int) animation.getAnimatedValue();
            LayoutParams lp = (LayoutParams) tipBgView.getLayoutParams();
            lp.width = width;
            tipBgView.setLayoutParams(lp);
        });
        expandAnimator.setDuration(TIP_ANIM_DURATION);
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.start();

        // Captures the computed widths so the shrink mirrors the opening exactly, from expanded
        // back to 32dp.
        hideTipRunnable = () -> {
            ValueAnimator shrinkAnimator = ValueAnimator.ofInt(finalExpandedWidth, finalCollapsedWidth);
            shrinkAnimator.addUpdateListener(animation -> {
                int width = (int) animation.getAnimatedValue();
                LayoutParams lp = (LayoutParams) tipBgView.getLayoutParams();
                lp.width = width;
                tipBgView.setLayoutParams(lp);
            });
            shrinkAnimator.setDuration(TIP_ANIM_DURATION);
            shrinkAnimator.setInterpolator(new DecelerateInterpolator());
            shrinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the shrink, the pill is hidden, the button's oval returns and toggling
                    // is allowed again.
                    tipBgView.setVisibility(GONE);
                    musicBtn.setBackgroundResource(R.drawable.bg_black_t40_oval);
                    isTipShowing = false;
                }
            });
            shrinkAnimator.start();
        };
        // Posted at the start of the opening, so the pill stays fully open for about 1750 ms
        // before the 250 ms shrink.
        postDelayed(hideTipRunnable, TIP_SHOW_DURATION);
    }

    private int dp(int value) {
        return DensityUtil.dpToPx(getContext(), value);
    }
}
