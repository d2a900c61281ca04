/*
 * Builds a top currency bar entirely in code, with no layout file. The constructor creates three
 * pills, adds them in a fixed order and starts in the COINS state. setShowType switches their
 * visibility, and the getters hand each pill to callers so they can set counts and click
 * listeners. PillView draws one number, one icon and a plus circle, and forwards throttled clicks
 * on the whole pill to its listener. LoveView also animates count changes, and the animations
 * build on the stored num field rather than on the label text.
 */
package ai.enjoy.business.rights.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 页面顶部的货币栏：金币、爱心、矿石三个胶囊，按 ShowType 显示其中一组。
 * 数量由调用方从 RightsManager 填入，点击胶囊回调 OnAddClickListener（打开对应的购买页）。
 */
public class CurrencyTopShowView extends LinearLayout {

    /**
     * HIDDEN works because neither comparison in setShowType matches it, so all three pills become
     * GONE.
     */
    public enum ShowType {
        /** 金币和矿石 */
        COINS,
        /** 爱心 */
        HEARTS,
        /** 全部隐藏 */
        HIDDEN
    }

    private final GoldView goldView;
    private final LoveView loveView;
    private final OreDisplayView oreView;

    public CurrencyTopShowView(@NonNull Context context) {
        this(context, null);
    }

    public CurrencyTopShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The addPill order fixes the left-to-right order: gold, love, ore. The setShowType(COINS)
        // call that follows means the love pill starts hidden until a caller changes the type.
        goldView = new GoldView(context);
        loveView = new LoveView(context);
        oreView = new OreDisplayView(context);
        addPill(goldView);
        addPill(loveView);
        addPill(oreView);
        setShowType(ShowType.COINS);
    }

    private void addPill(android.view.View pill) {
        // The height is fixed at PILL_HEIGHT_DP (24dp) converted to pixels, the same size as each
        // pill's plus circle, so the circle fills the pill's height. The width wraps the content.
        // Every pill, the first included, gets an 8dp start margin.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(PillView.PILL_HEIGHT_DP));
        lp.setMarginStart(DensityUtil.dpToPx(8));
        addView(pill, lp);
    }

    public void setShowType(ShowType type) {
        // GONE rather than INVISIBLE, so hidden pills take no space, and the gravity set in the
        // constructor packs the visible ones against the end edge.
        goldView.setVisibility(type == ShowType.COINS ? VISIBLE : GONE);
        oreView.setVisibility(type == ShowType.COINS ? VISIBLE : GONE);
        loveView.setVisibility(type == ShowType.HEARTS ? VISIBLE : GONE);
    }

    public GoldView getGoldView() {
        return goldView;
    }

    public LoveView getLoveView() {
        return loveView;
    }

    public OreDisplayView getOreView() {
        return oreView;
    }

    /** 胶囊：数量 + 图标 + 添加按钮，整体可点击。 */
    public static class PillView extends LinearLayout {
        /**
         * Package-private, so the outer addPill and the plus button both use the same height.
         */
        static final int PILL_HEIGHT_DP = 24;

        protected final TextView numLabel;
        /**
         * Mirrors the number on the label. LoveView's increase and decrease compute their targets
         * from it, so a caller must change the count through setNum or the animations to keep the
         * two in step.
         */
        protected int num;
        /**
         * Typed with OreDisplayView's listener interface, so the same listener type serves every
         * pill. It stays null until set, and a click made while it is null does nothing.
         */
        private OreDisplayView.OnAddClickListener onAddClickListener;

        PillView(Context context, int iconRes) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundResource(R.drawable.bg_1b1b1b_t30_round_12);
            // Padding only at the start and none at the end, so the plus circle sits flush against
            // the right edge of the rounded background.
            setPadding(DensityUtil.dpToPx(12), 0, 0, 0);

            numLabel = new TextView(context);
            numLabel.setTextColor(Color.WHITE);
            numLabel.setTextSize(16);
            numLabel.setText("0");
            addView(numLabel);

            ImageView iconView = new ImageView(context);
            iconView.setImageResource(iconRes);
            LayoutParams iconParams = new LayoutParams(DensityUtil.dpToPx(18), DensityUtil.dpToPx(18));
            iconParams.setMarginStart(DensityUtil.dpToPx(6));
            addView(iconView, iconParams);

            TextView addBtn = new TextView(context);
            addBtn.setText("+");
            addBtn.setTextColor(Color.WHITE);
            addBtn.setGravity(Gravity.CENTER);
            addBtn.setBackgroundResource(R.drawable.bg_brand_600_oval);
            LayoutParams addParams = new LayoutParams(DensityUtil.dpToPx(PILL_HEIGHT_DP), DensityUtil.dpToPx(PILL_HEIGHT_DP));
            addParams.setMarginStart(DensityUtil.dpToPx(6));
            addView(addBtn, addParams);

            // The whole pill is the click target, not only the plus circle. The listener is read
            // when the click happens, so a listener set after construction still works.
            ThrottleUtils.setThrottleClick(this, v -> {
                if (onAddClickListener != null) {
                    onAddClickListener.onAddClick();
                }
            });
        }

        protected void setNum(int num) {
            this.num = num;
            numLabel.setText(String.valueOf(num));
        }

        public void setOnAddClickListener(OreDisplayView.OnAddClickListener listener) {
            this.onAddClickListener = listener;
        }
    }

    public static class GoldView extends PillView {
        GoldView(Context context) {
            super(context, R.drawable.icon_coin);
        }

        public void setGoldNum(int num) {
            setNum(num);
        }
    }

    public static class LoveView extends PillView {
        LoveView(Context context) {
            super(context, R.drawable.icon_heart);
        }

        public void setHeartNum(int num) {
            setNum(num);
        }

        /** 数量减少：数字下移淡出再回到新值。 */
        public void animateDecrease(int amount) {
            // A positive offset moves the label down. For example, with num 10 and amount 3 the
            // target is 7: the old 10 slides 6dp down while fading out, then 7 appears 6dp above
            // and slides back into place. No lower bound is applied, so the result can go
            // negative.
            animateChange(num - amount, DensityUtil.dpToPx(6));
        }

        /** 数量增加：数字上移淡出再回到新值。 */
        public void animateIncrease(int amount) {
            animateChange(num + amount, -DensityUtil.dpToPx(6));
        }

        /**
         * num is set to the target before the animation starts. A cancelled ViewPropertyAnimator
         * does not run its end action, so when a second change arrives mid-animation it still
         * builds on the latest target. For example, 10 plus 2 sets num to 12 at once, and a quick
         * plus 1 cancels the first animation and shows 13.
         */
        private void animateChange(int target, float offset) {
            numLabel.animate().cancel();
            num = target;
            numLabel.animate().translationY(offset).alpha(0f).setDuration(150).withEndAction(() -> {
                setNum(target);
                // The label jumps to the opposite side of its rest position, so the new value
                // enters from the side the old one did not leave through.
                numLabel.setTranslationY(-offset);
                numLabel.animate().translationY(0f).alpha(1f).setDuration(150).start();
            }).start();
        }
    }
}
