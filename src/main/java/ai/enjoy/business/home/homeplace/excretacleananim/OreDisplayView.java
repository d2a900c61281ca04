/*
 * Builds a rounded-corner badge in code that shows an ore count as bold white text followed by a
 * fixed-size coin icon. setOreCount keeps the stored count and the shown text in step. updateUI
 * redraws the text from the stored value, and setOreIcon swaps the image after construction.
 */
package ai.enjoy.business.home.homeplace.excretacleananim;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 矿数量显示
 */
public class OreDisplayView extends LinearLayout {

    private TextView countView;
    private ImageView iconView;
    /**
     * Last value passed to setOreCount; it starts at zero to match the initial "0" text.
     */
    private int oreCount = 0;

    public OreDisplayView(Context context) {
        this(context, null);
    }

    public OreDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OreDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs once from the three-argument constructor, which the other two constructors chain to, so
     * every instance gets the same children and styling; attrs reach only the superclass.
     */
    private void init(Context context) {
        // 设置水平排列
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        // 创建文字视图
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        countView.setTypeface(null, android.graphics.Typeface.BOLD);
        countView.setText("0");

        // 设置文字布局参数
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 4dp gap sits on the right of the text because the icon is added second and follows
        // the number.
        countParams.rightMargin = dpToPx(context, 4);
        addView(countView, countParams);

        // 创建图标视图
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageResource(R.drawable.icon_ore_coin);

        // 设置图标布局参数（固定大小）
        int iconSize = dpToPx(context, 24);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        addView(iconView, iconParams);

        // 设置整体样式
        setPadding(dpToPx(context, 8), dpToPx(context, 4), dpToPx(context, 8), dpToPx(context, 4));
        // The 12dp radius is converted to pixels before it is passed as the float corner radius.
        setBackground(createRoundedBackground(dpToPx(context, 12)));
    }

    private Drawable createRoundedBackground(float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(0x4D1B1B1B);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    /**
     * Writes both the field and the text, so reading getOreCount afterwards returns exactly what
     * is displayed; the count-up animator calls this on every frame.
     */
    public void setOreCount(int oreCount) {
        this.oreCount = oreCount;
        countView.setText(String.valueOf(oreCount));
    }

    public int getOreCount() {
        return oreCount;
    }

    /**
     * Re-renders the text from the stored count without changing it; right after setOreCount it
     * produces the same text again.
     */
    public void updateUI() {
        countView.setText(String.valueOf(oreCount));
    }

    // 设置图标（可选）
    public void setOreIcon(int resId) {
        iconView.setImageResource(resId);
    }

    private int dpToPx(Context context, int dp) {
        return DensityUtil.dpToPx(context, dp);
    }
}
