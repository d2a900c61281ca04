/*
 * Builds, entirely in code, a pill-shaped badge that shows an ore count: a right-aligned
 * horizontal row holding the number, a coin icon and a round plus button, over a rounded
 * background resource. The constructors all funnel into initViews, which creates the children and
 * also sets this view's own layout params (24dp high, 4dp top and bottom margins). setOreNum keeps
 * the count field and the label text in step. A tap anywhere on the view, not just the plus
 * button, calls the registered OnAddClickListener if one is set.
 */
package ai.enjoy.business.rights.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * ore展示组件
 * 功能：以胶囊样式展示ore数量，支持动态更新ore值
 */
public class OreDisplayView extends FrameLayout {

    // 样式常量
    private static final int PILL_HEIGHT_DP = 24;          // 胶囊高度24dp
    private static final int PILL_RADIUS_DP = 12;          // 胶囊圆角（高度的一半）
    private static final int PILL_COLOR = 0x4D1B1B1B;      // ore填充色
    private static final int ICON_SIZE_DP = 18;            // ore图标大小18dp
    private static final int ADD_BTN_SIZE_DP = 24;         // 添加按钮24dp
    private static final int ADD_BTN_COLOR = 0xFFC32525;   // 添加按钮背景色
    private static final int PILL_VERTICAL_MARGIN_DP = 4;  // 胶囊上下margin

    private TextView numLabel;
    private ImageView iconView;
    private IconFontView addBtn;  // 使用自定义IconFontView
    /**
     * Mirrors the label text; starts at 0 to match the initial "0" set in initViews.
     */
    private int oreNum = 0;

    /**
     * Read at click time, so it may be set or replaced after construction; null means taps do
     * nothing.
     */
    private OnAddClickListener onAddClickListener;

    public OreDisplayView(@NonNull Context context) {
        this(context, null);
    }

    public OreDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OreDisplayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // 胶囊高度
        int pillHeight = dp(PILL_HEIGHT_DP);
        // 胶囊上下margin
        int verticalMargin = dp(PILL_VERTICAL_MARGIN_DP);
        // 圆角
        int radius = dp(PILL_RADIUS_DP);
        // 图标大小
        int iconSize = dp(ICON_SIZE_DP);
        // 添加按钮大小
        int addBtnSize = dp(ADD_BTN_SIZE_DP);

        // 根布局（胶囊背景在此）
        LayoutParams rootLp = (LayoutParams) getLayoutParams();
        // A view built in code has no layout params until it is added to a parent, so this branch
        // normally runs; when inflated from XML, the parent later replaces these params with the
        // XML ones, dropping the height and margins set here.
        if (rootLp == null) {
            // 默认宽度：WRAP_CONTENT（父视图可自行 setLayoutParams 覆盖宽度，保留上下 margin）
            rootLp = new LayoutParams(LayoutParams.WRAP_CONTENT, pillHeight);
        } else {
            rootLp.height = pillHeight;
        }
        rootLp.topMargin = verticalMargin;
        rootLp.bottomMargin = verticalMargin;
        setLayoutParams(rootLp);
        setBackgroundResource(R.drawable.bg_1b1b1b_t30_round_12);

        // 横向内容布局：左侧数字 + 中间图标 + 右侧添加按钮
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The row wraps its content and sits at the end edge, so if a caller gives the pill a
        // fixed width the extra space falls to the left of the number.
        LayoutParams contentLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        contentLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(contentLayout, contentLp);
        // Only start padding: the 24dp plus button sits flush on the end edge and fills the 24dp
        // pill height.
        contentLayout.setPadding(dp(16), 0, 0, 0);

        // 左侧数字
        numLabel = new TextView(getContext());
        numLabel.setTextColor(Color.WHITE);
        // Plain setTextSize uses sp, so the number scales with the user's font setting.
        numLabel.setTextSize(16);
        numLabel.setGravity(Gravity.CENTER);
        numLabel.setText("0");
        UIUtil.applyHindTypefaceWithWeight(getContext(), numLabel, 700);
        // Zero width with weight 1 gives the number whatever width the row has left after the icon
        // and button; centered gravity keeps the digits in the middle of that share.
        LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        contentLayout.addView(numLabel, numParams);

        // 中间ore图标
        iconView = new ImageView(getContext());
        iconView.setImageResource(R.drawable.icon_ore_coin);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMarginStart(dp(6));
        contentLayout.addView(iconView, iconParams);

        // 右侧添加按钮（使用自定义IconFontView）
        addBtn = new IconFontView(getContext());
        GradientDrawable addBtnBg = new GradientDrawable();
        addBtnBg.setShape(GradientDrawable.OVAL);
        addBtnBg.setColor(ADD_BTN_COLOR);
        addBtn.setBackground(addBtnBg);
        addBtn.setGravity(Gravity.CENTER);
        addBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        addBtn.setTextSize(14);
        addBtn.setIconCodeFromResource(R.string.plus_icon);
        int btnPadding = dp(5);
        // 5dp on each side of the 24dp button leaves a 14dp area for the glyph.
        addBtn.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        LinearLayout.LayoutParams addBtnParams = new LinearLayout.LayoutParams(addBtnSize, addBtnSize);
        addBtnParams.setMarginStart(dp(6));
        contentLayout.addView(addBtn, addBtnParams);

        // 整个组件点击时触发添加回调
        ThrottleUtils.setThrottleClick(this, v -> {
            if (onAddClickListener != null) {
                onAddClickListener.onAddClick();
            }
        });
    }

    /**
     * 设置ore数量
     */
    public void setOreNum(int num) {
        this.oreNum = num;
        // No formatting: 1200 shows as "1200" and negatives keep their minus sign.
        numLabel.setText(String.valueOf(num));
    }

    /**
     * 获取当前ore数量
     */
    public int getOreNum() {
        return oreNum;
    }

    /**
     * 设置添加按钮点击监听
     */
    public void setOnAddClickListener(OnAddClickListener listener) {
        this.onAddClickListener = listener;
    }

    private int dp(float value) {
        return DensityUtil.dpToPx(value);
    }

    /**
     * 添加按钮点击回调接口
     */
    public interface OnAddClickListener {
        void onAddClick();
    }
}
