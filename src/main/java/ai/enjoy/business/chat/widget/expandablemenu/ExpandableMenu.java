/*
 * A vertical pop-out menu built entirely in code. When collapsed it shows a rounded translucent
 * background holding a menu icon, a down arrow and an optional red dot. When expanded it shows a
 * top close button, up to three optional items (mirror button, immersive toggle, a MusicTipsView)
 * and a bottom arrow that collapses it again. Every child shares the FrameLayout's top edge, is
 * centered horizontally, and gets its vertical position only from a topMargin assigned during
 * expandMenu. expandMenu grows the background to the height from calculateExpandedHeight, then
 * places and fades in the items; collapseMenu fades them out, shrinks the background and restores
 * the collapsed icons. The show flags are read only at expand time, so they take effect on the
 * next expansion.
 */
package ai.enjoy.business.chat.widget.expandablemenu;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.IconFontView;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * 可展开收起的菜单控件
 */
public class ExpandableMenu extends FrameLayout {

    private static final int ICON_COLOR_NORMAL = 0xFFFFFFFF;
    /**
     * The background is a MENU_SIZE_DP square while collapsed and returns to this height on every
     * collapse.
     */
    private static final int MENU_SIZE_DP = 44;
    private static final int ITEM_SIZE_DP = 32;
    private static final int CLOSE_SIZE_DP = 32;
    /**
     * Inserted only between two consecutive optional items, never next to either close button.
     */
    private static final int ITEM_GAP_DP = 8;
    private static final int TOP_OFFSET_DP = 3;
    private static final int COLLAPSED_ARROW_SIZE_DP = 14;
    private static final int MENU_ICON_SIZE_SP = 24;
    private static final int ITEM_ICON_SIZE_SP = 24;
    private static final int CLOSE_ICON_SIZE_SP = 18;
    private static final int BG_CORNER_RADIUS_DP = 22;

    /**
     * Animation lengths in milliseconds.
     */
    private static final long EXPAND_DURATION = 300;
    private static final long COLLAPSE_DURATION = 200;

    private static final String PREF_NAME = "expandable_menu_prefs";
    private static final String KEY_IMMERSIVE_MODE = "isImmersiveMode";

    private View menuBackView;
    private IconFontView menuBtn;
    private IconFontView seeSelfBtn;
    private IconFontView immersiveModeBtn;
    private MusicTipsView musicView;
    private IconFontView topCloseView;
    private IconFontView bottomCloseView;
    private IconFontView collapsedArrowView;

    private OnMenuActionListener listener;

    /**
     * Guards expandMenu and collapseMenu so repeated clicks do not restart an animation that is
     * already heading the same way.
     */
    private boolean isExpanded = false;
    /**
     * Read by expandMenu and calculateExpandedHeight to decide which optional items are stacked
     * and counted.
     */
    private boolean showSeeSelf = true;
    private boolean showImmersiveMode = true;
    private boolean showMusic = true;

    /**
     * Flipped locally on each immersive click and overwritten by setImmersiveMode; the icon colors
     * follow it through updateImmersiveModeIcon.
     */
    private boolean isImmersiveMode = false;
    /**
     * Passed unchanged to onSeeSelfClick on each mirror button click.
     */
    private boolean isSeeSelfSelected = false;

    /**
     * onImmersiveModeClick receives the state after the local flip, and onMusicClick receives the
     * disabled state MusicTipsView has just switched to.
     */
    public interface OnMenuActionListener {
        void onSeeSelfClick(boolean isSelected);
        void onImmersiveModeClick(boolean isImmersiveMode);
        void onMusicClick(boolean isDisabled);
    }

    public ExpandableMenu(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ExpandableMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnMenuActionListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    public void setShowSeeSelf(boolean show) {
        // When shown, the button becomes INVISIBLE so it stays hidden until expandMenu makes it
        // VISIBLE; when not shown, it becomes GONE.
        this.showSeeSelf = show;
        if (seeSelfBtn != null) {
            seeSelfBtn.setVisibility(show ? INVISIBLE : GONE);
        }
    }

    public void setShowImmersiveMode(boolean show) {
        this.showImmersiveMode = show;
        if (immersiveModeBtn != null) {
            immersiveModeBtn.setVisibility(show ? INVISIBLE : GONE);
        }
    }

    public void setShowMusic(boolean show) {
        // Only stores the flag; musicView's visibility is left alone until the next expansion
        // reads it.
        this.showMusic = show;
    }

    public void setMusicDisabled(boolean isDisabled) {
        // Updates the music icon without invoking onMusicClick.
        if (musicView != null) {
            musicView.setMusicDisabled(isDisabled);
        }
    }

    public void setImmersiveMode(boolean isImmersive) {
        // Refreshes the icon but does not call the listener, so host-driven changes are not echoed
        // back.
        this.isImmersiveMode = isImmersive;
        updateImmersiveModeIcon();
    }

    public void setRedDotVisible(boolean visible) {
        // expandMenu sets the dot to GONE, so it must be set visible again after each expansion if
        // still needed.
        if (redDotView != null) {
            redDotView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public boolean isMenuExpanded() {
        return isExpanded;
    }

    private View redDotView;

    private void init(@NonNull Context context) {
        // Clipping is turned off here, in MusicTipsView and on the parent, so the music tip pill
        // can draw wider than its 32dp slot.
        setClipChildren(false);
        setClipToPadding(false);

        int menuSize = dp(MENU_SIZE_DP);         // 44dp
        int itemSize = dp(ITEM_SIZE_DP);         // 32dp
        int closeSize = dp(CLOSE_SIZE_DP);       // 32dp
        int arrowHeight = dp(COLLAPSED_ARROW_SIZE_DP); // 14dp

        menuBackView = new View(context);
        // The corner radius of 22dp is half of the 44dp side, so the square renders as a circle
        // and becomes a pill as its height grows.
        menuBackView.setBackground(createBackgroundDrawable());
        LayoutParams bgLp = new LayoutParams(menuSize, menuSize);
        bgLp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(menuBackView, bgLp);

        // Children are added bottom to top in drawing order, so the collapsed icons and the red
        // dot added later draw over the background.
        topCloseView = createIconFontView(context, R.string.icon_close, CLOSE_ICON_SIZE_SP, ICON_COLOR_NORMAL);
        topCloseView.setVisibility(INVISIBLE);
        ThrottleUtils.setThrottleClick(topCloseView, v -> collapseMenu());
        addView(topCloseView, buildItemLp(closeSize));

        int iconColorGray = 0xFFC6C2BF;
        seeSelfBtn = createIconFontView(context, R.string.icon_side_mirror, ITEM_ICON_SIZE_SP, iconColorGray);
        seeSelfBtn.setVisibility(INVISIBLE);
        seeSelfBtn.setBackgroundResource(R.drawable.bg_black_t40_oval);
        // Throttled click; the current selection is reported and the icon is not changed here.
        ThrottleUtils.setThrottleClick(seeSelfBtn, v -> {
            if (listener != null) {
                listener.onSeeSelfClick(isSeeSelfSelected);
            }
        });
        addView(seeSelfBtn, buildItemLp(itemSize));

        immersiveModeBtn = createIconFontView(context, R.string.icon_clock, ITEM_ICON_SIZE_SP, iconColorGray);
        immersiveModeBtn.setVisibility(INVISIBLE);
        immersiveModeBtn.setBackgroundResource(R.drawable.bg_black_t40_oval);
        updateImmersiveModeIcon();
        ThrottleUtils.setThrottleClick(immersiveModeBtn, v -> {
            // The button stays disabled for 2000 ms after each toggle, on top of the throttle, so
            // rapid taps cannot flip the mode repeatedly.
            immersiveModeBtn.setEnabled(false);
            // Flipped before the icon update and the callback, so both see the new state.
            isImmersiveMode = !isImmersiveMode;
            updateImmersiveModeIcon();
            if (listener != null) {
                listener.onImmersiveModeClick(isImmersiveMode);
            }
            postDelayed(() -> immersiveModeBtn.setEnabled(true), 2000); // 防止快速连续点击
        });
        addView(immersiveModeBtn, buildItemLp(itemSize));

        musicView = new MusicTipsView(context);
        musicView.setVisibility(INVISIBLE);
        // MusicTipsView has already toggled its own state when this fires; the value is only
        // forwarded.
        musicView.setOnMusicToggleListener(isDisabled -> {
            if (listener != null) {
                listener.onMusicClick(isDisabled);
            }
        });
        addView(musicView, buildItemLp(itemSize));

        bottomCloseView = createIconFontView(context, R.string.icon_filled_arrow_up, CLOSE_ICON_SIZE_SP, ICON_COLOR_NORMAL);
        bottomCloseView.setVisibility(INVISIBLE);
        ThrottleUtils.setThrottleClick(bottomCloseView, v -> collapseMenu());
        addView(bottomCloseView, buildItemLp(closeSize));

        // The menu icon occupies 6dp to 26dp and the arrow 26dp to 40dp, so both fit inside the
        // 44dp collapsed background.
        int menuBtnHeight = dp(20);
        int menuBtnTop = dp(6);

        menuBtn = createIconFontView(context, R.string.icon_menu, MENU_ICON_SIZE_SP, ICON_COLOR_NORMAL);
        ThrottleUtils.setThrottleClick(menuBtn, v -> expandMenu());
        LayoutParams menuBtnLp = new LayoutParams(menuSize, menuBtnHeight);
        menuBtnLp.gravity = Gravity.CENTER_HORIZONTAL;
        menuBtnLp.topMargin = menuBtnTop;
        addView(menuBtn, menuBtnLp);

        collapsedArrowView = createIconFontView(context, R.string.icon_filled_arrow_down, CLOSE_ICON_SIZE_SP, ICON_COLOR_NORMAL);
        ThrottleUtils.setThrottleClick(collapsedArrowView, v -> expandMenu());
        LayoutParams arrowLp = new LayoutParams(menuSize, arrowHeight);
        arrowLp.gravity = Gravity.CENTER_HORIZONTAL;
        // 6dp + 20dp = 26dp, placing the arrow directly under the menu icon.
        arrowLp.topMargin = menuBtnTop + menuBtnHeight;
        addView(collapsedArrowView, arrowLp);

        redDotView = new View(context);
        int redDotSize = dp(8);
        LayoutParams redDotLp = new LayoutParams(redDotSize, redDotSize);
        // With CENTER_HORIZONTAL, the 14dp left margin shifts the dot that far right of center,
        // near the top-right of the menu icon.
        redDotLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        redDotLp.leftMargin = dp(14);
        redDotLp.topMargin = dp(4);
        redDotView.setBackgroundResource(R.drawable.expandable_menu_red_dot);
        redDotView.setVisibility(GONE);
        addView(redDotView, redDotLp);
    }

    @Override
    protected void onAttachedToWindow() {
        // Applies the same no-clipping settings to the direct parent, so this view's children can
        // also draw past its own bounds.
        super.onAttachedToWindow();
        // 确保父容器不裁剪子视图
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
            ((ViewGroup) getParent()).setClipToPadding(false);
        }
    }

    // ==================== 辅助方法 ====================

    private IconFontView createIconFontView(Context context, int iconResId, int textSizeSp, int textColor) {
        // Icon views render a glyph string as text, so textSizeSp sets the icon size.
        IconFontView view = new IconFontView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(textColor);
        view.setIconCodeFromResource(iconResId);
        return view;
    }

    /**
     * 创建圆角半透明背景Drawable
     */
    private GradientDrawable createBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(BG_COLOR);
        drawable.setCornerRadius(dp(BG_CORNER_RADIUS_DP));
        return drawable;
    }

    /**
     * ARGB color with a low alpha, giving a translucent dark background.
     */
    private static final int BG_COLOR = 0x33000000;     

    private static final int ICON_COLOR_GRAY =
            Color.parseColor("#C6C2BF");  
    private static final int ICON_COLOR_SELECTED =
            Color.parseColor("#0B0B0B");  

    /**
     * Swaps both the glyph and the color according to isSeeSelfSelected; returns early before init
     * has created the button.
     */
    private void updateSeeSelfIcon() {
        if (seeSelfBtn == null) {
            return;
        }
        if (isSeeSelfSelected) {
            seeSelfBtn.setIconCodeFromResource(R.string.icon_side_mirror_self);
            seeSelfBtn.setTextColor(ICON_COLOR_SELECTED);
        } else {
            seeSelfBtn.setIconCodeFromResource(R.string.icon_side_mirror);
            seeSelfBtn.setTextColor(ICON_COLOR_NORMAL);
        }
    }

    private void updateImmersiveModeIcon() {
        if (immersiveModeBtn == null) {
            return;
        }
        // Immersive on gives the gray glyph on bg_black_t40_oval; off gives ICON_COLOR_SELECTED on
        // bg_white_t80_oval.
        immersiveModeBtn.setTextColor(isImmersiveMode ? ICON_COLOR_GRAY : ICON_COLOR_SELECTED);
        immersiveModeBtn.setBackgroundResource(isImmersiveMode ? R.drawable.bg_black_t40_oval : R.drawable.bg_white_t80_oval);
    }

    private LayoutParams buildItemLp(int sizePx) {
        // Each item starts at the top with no margin; expandMenu assigns the real topMargin before
        // the item is shown.
        LayoutParams lp = new LayoutParams(sizePx, sizePx);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    // ==================== 动画逻辑 ====================

    /**
     * 展开菜单
     * 1. 展示所有元素
     * 2. 背景从上往下扩展
     */
    private void expandMenu() {
        if (isExpanded) return;
        isExpanded = true;

        // Opening the menu also clears the red dot.
        redDotView.setVisibility(GONE);

        menuBtn.setVisibility(INVISIBLE);
        collapsedArrowView.setVisibility(INVISIBLE);

        int itemSize = dp(ITEM_SIZE_DP);
        int spacing = dp(ITEM_GAP_DP);

        // The first optional item starts right below the top close button, which spans 0 to 32dp
        // (CLOSE_SIZE_DP equals ITEM_SIZE_DP).
        int currentTop = itemSize; // topCloseView 的高度

        final int finalItemSize = itemSize;
        final int finalSpacing = spacing;

        // Read from the layout params, so an expand that starts during a collapse continues from
        // the partly shrunk height.
        int startHeight = ((LayoutParams) menuBackView.getLayoutParams()).height;

        int targetHeight = calculateExpandedHeight();

        // Re-applying the layout params each frame triggers a relayout; the background has no
        // vertical gravity, so it grows downward from the top.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(startHeight, targetHeight);
        heightAnimator.addUpdateListener(animation -> {
            int height = (int) animation.getAnimatedValue();
            LayoutParams lp = (LayoutParams) menuBackView.getLayoutParams();
            lp.height = height;
            menuBackView.setLayoutParams(lp);
        });
        heightAnimator.setDuration(EXPAND_DURATION);
        heightAnimator.setInterpolator(new FastOutSlowInInterpolator());
        heightAnimator.start();

        final int finalCurrentTop = currentTop;
        // Items are placed 100 ms after the background starts growing. With all three shown, the
        // tops are 32, 32+32+8=72 and 72+32+8=112dp, and the bottom close sits at 144dp.
        postDelayed(() -> {
            int elementTop = finalCurrentTop;

            // 1. 显示顶部关闭按钮
            topCloseView.setVisibility(VISIBLE);
            // The top close button always sits flush with the top edge.
            setItemTopMargin(topCloseView, 0);

            // 2. 显示所见即我
            if (showSeeSelf) {
                seeSelfBtn.setVisibility(VISIBLE);
                setItemTopMargin(seeSelfBtn, elementTop);
                elementTop += finalItemSize;
            }

            // 3. 显示沉浸模式
            if (showImmersiveMode) {
                // The gap is added only when an earlier item was placed, matching
                // calculateExpandedHeight so the items fill the animated background exactly.
                if (showSeeSelf) {
                    elementTop += finalSpacing; // 添加间距
                }
                immersiveModeBtn.setVisibility(VISIBLE);
                setItemTopMargin(immersiveModeBtn, elementTop);
                elementTop += finalItemSize;
            }

            // 4. 显示音乐
            if (showMusic) {
                if (showSeeSelf || showImmersiveMode) {
                    elementTop += finalSpacing;
                }
                musicView.setVisibility(VISIBLE);
                setItemTopMargin(musicView, elementTop);
                elementTop += finalItemSize;
            }

            // 5. 显示底部关闭按钮
            bottomCloseView.setVisibility(VISIBLE);
            // The bottom close button follows the last item with no gap.
            setItemTopMargin(bottomCloseView, elementTop);

            // 元素淡入
            fadeInItems();

        }, 100);
    }

    /**
     * 收起菜单
     * 1. 背景从下往上收缩
     * 2. 隐藏所有元素
     * 3. 显示MENU_ICON和COLLAPSED_ARROW
     */
    private void collapseMenu() {
        if (!isExpanded) return;
        // The flag is cleared first. The music tip is then cancelled and the items fade out while
        // the background shrinks, so no tip stays open after collapsing.
        isExpanded = false;

        // 取消提示
        musicView.cancelTip();

        // 元素淡出
        fadeOutItems();

        // 背景高度动画
        int startHeight = ((LayoutParams) menuBackView.getLayoutParams()).height;
        // The target is always the collapsed 44dp height in pixels, whatever the current height
        // is.
        int targetHeight = dp(MENU_SIZE_DP);

        ValueAnimator heightAnimator = ValueAnimator.ofInt(startHeight, targetHeight);
        heightAnimator.addUpdateListener(animation -> {
            int height = (int) animation.getAnimatedValue();
            LayoutParams lp = (LayoutParams) menuBackView.getLayoutParams();
            lp.height = height;
            menuBackView.setLayoutParams(lp);
        });
        heightAnimator.setDuration(COLLAPSE_DURATION);
        heightAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.start();

        // The collapsed icons reappear only after COLLAPSE_DURATION, when the background is back
        // to its square size.
        postDelayed(() -> {
            // 展示MENU_ICON和COLLAPSED_ARROW
            menuBtn.setVisibility(VISIBLE);
            collapsedArrowView.setVisibility(VISIBLE);
        }, COLLAPSE_DURATION);
    }

    /**
     * 计算展开后的高度
     */
    private int calculateExpandedHeight() {
        // The result is two close buttons plus the visible items with gaps between them. All three
        // shown gives 32+32+8+32+8+32+32=176dp; only music gives 96dp; none gives 64dp.
        int itemSize = dp(ITEM_SIZE_DP);
        int spacing = dp(ITEM_GAP_DP);

        int height = itemSize; // topCloseView
        int itemCount = 0;

        if (showSeeSelf) {
            height += itemSize;
            itemCount++;
        }
        if (showImmersiveMode) {
            if (itemCount > 0) {
                height += spacing;
            }
            height += itemSize;
            itemCount++;
        }
        if (showMusic) {
            if (itemCount > 0) {
                height += spacing;
            }
            height += itemSize;
            itemCount++;
        }

        height += itemSize; // bottomCloseView
        return height;
    }

    /**
     * 设置元素的topMargin
     */
    private void setItemTopMargin(View view, int topMargin) {
        // The cast relies on each child having FrameLayout params, as buildItemLp provides;
        // setLayoutParams requests a relayout.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);
    }

    /**
     * 子元素淡入动画
     */
    private void fadeInItems() {
        View[] items = getExpandedMenuItems();
        // Only items made VISIBLE by this expansion are faded in; those left INVISIBLE or GONE are
        // skipped.
        for (View item : items) {
            if (item.getVisibility() == VISIBLE) {
                item.setAlpha(0f);
                item.animate().alpha(1f).setDuration(150).start();
            }
        }
    }

    /**
     * 子元素淡出动画
     */
    private void fadeOutItems() {
        View[] items = getExpandedMenuItems();
        for (View item : items) {
            // Only currently visible items are animated. A menu collapsed before the 100 ms
            // placement can still reveal items afterwards, because isExpanded is not rechecked
            // there.
            if (item.getVisibility() == VISIBLE) {
                item.animate()
                        .alpha(0f)
                        .setDuration(100)
                        .withEndAction(() -> {
                            // Alpha is reset to 1 after hiding, so the next fadeInItems starts
                            // from its own 0 to 1 animation.
                            item.setVisibility(INVISIBLE);
                            item.setAlpha(1f);
                        })
                        .start();
            }
        }
    }

    private View[] getExpandedMenuItems() {
        // Same top-to-bottom order as the stacking in expandMenu.
        return new View[]{
                topCloseView,
                seeSelfBtn,
                immersiveModeBtn,
                musicView,
                bottomCloseView
        };
    }

    private int dp(int value) {
        return DensityUtil.dpToPx(getContext(), value);
    }
}
