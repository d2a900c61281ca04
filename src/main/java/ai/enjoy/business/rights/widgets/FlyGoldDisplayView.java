/*
 * Draws a gold pill in code: a white count followed by a coin icon, with no plus button and no
 * click handling. setGoldCount stores the count and shows it, and getGoldCount returns the stored
 * value rather than reading the label text back. The pill starts at 0.
 */
package ai.enjoy.business.rights.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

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
 * 飞行动画的金币槽：胶囊样式展示金币数量，EnjoyFlyAnimationHelper 把它从屏幕右侧滑入、更新数量后滑出。
 */
public class FlyGoldDisplayView extends LinearLayout {

    private static final int PILL_HEIGHT_DP = 24;
    private static final int ICON_SIZE_DP = 18;

    private TextView numLabel;
    private int goldCount = 0;

    public FlyGoldDisplayView(@NonNull Context context) {
        this(context, null);
    }

    public FlyGoldDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A minimum height rather than a fixed one, because the parent that adds this view decides
        // its layout params. The pill can grow but never becomes shorter than 24dp.
        setMinimumHeight(DensityUtil.dpToPx(PILL_HEIGHT_DP));
        setBackgroundResource(R.drawable.bg_1b1b1b_t30_round_12);
        // Has 8dp of end padding, unlike CurrencyTopShowView's pill, which has none there because
        // its plus circle sits against the edge; here the icon is the last child.
        setPadding(DensityUtil.dpToPx(12), 0, DensityUtil.dpToPx(8), 0);

        numLabel = new TextView(context);
        numLabel.setTextColor(Color.WHITE);
        numLabel.setTextSize(16);
        numLabel.setText("0");
        addView(numLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.icon_coin);
        LayoutParams iconParams = new LayoutParams(DensityUtil.dpToPx(ICON_SIZE_DP), DensityUtil.dpToPx(ICON_SIZE_DP));
        iconParams.setMarginStart(DensityUtil.dpToPx(6));
        addView(iconView, iconParams);
    }

    public void setGoldCount(int count) {
        // No range check is made: negative or very large counts are shown exactly as
        // String.valueOf prints them.
        this.goldCount = count;
        numLabel.setText(String.valueOf(count));
    }

    public int getGoldCount() {
        return goldCount;
    }
}
