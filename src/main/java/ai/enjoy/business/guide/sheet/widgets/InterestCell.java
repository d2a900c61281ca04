/*
 * Renders one selectable interest row: a star icon, a title taken from a
 * SheetInterestFragment.InterestItem, and a right-hand circle that becomes a check when selected.
 * The cell has no click listener of its own, so callers set its state through configure or
 * updateSelection. Both of those call updateAppearance, which recolours the title and icons and
 * rebuilds the rounded background. A selected row has an orange stroke, an opaque fill and orange
 * content; an unselected row has a faint translucent fill and white content.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.SheetInterestFragment;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 兴趣Cell
 */
public class InterestCell extends LinearLayout {
    
    // UI组件
    private TextView titleLabel;
    private IconFontView iconLeftView;
    private IconFontView selectionIndicator;
    
    // 数据
    private SheetInterestFragment.InterestItem interestItem;
    /**
     * Changed only by configure and updateSelection; it is separate from View's own selected
     * state.
     */
    private boolean isSelectedState = false;
    
    public InterestCell(Context context) {
        super(context);
        init(context);
    }
    
    public InterestCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public InterestCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        
        // 设置布局参数
        setPadding(dpToPx(20), 0, dpToPx(20), 0);
        // These params apply only until a parent adds the cell with params of its own. The minimum
        // height still keeps the row at least 72dp tall.
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dpToPx(72)
        ));
        setMinimumHeight(dpToPx(72));
        setClickable(true);
        setFocusable(true);
        
        // 设置背景
        updateBackground(false);
        
        // 左侧图标
        iconLeftView = new IconFontView(getContext());
        iconLeftView.setIconCodeFromResource(R.string.icon_fat_star);
        iconLeftView.setTextSize(28);
        iconLeftView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        iconLeftView.setGravity(Gravity.CENTER);
        
        LinearLayout.LayoutParams iconLeftParams = new LinearLayout.LayoutParams(
            dpToPx(28), dpToPx(28)
        );
        iconLeftView.setLayoutParams(iconLeftParams);
        addView(iconLeftView);
        
        // 标题标签
        titleLabel = new TextView(context);
        titleLabel.setTextColor(0xFFFFFFFF);
        titleLabel.setTextSize(18);
        
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Width 0 with weight 1 gives the title the space between the icon and the indicator, with
        // a 16dp gap on each side.
        titleParams.weight = 1;
        titleParams.leftMargin = dpToPx(16);
        titleParams.rightMargin = dpToPx(16);
        titleLabel.setLayoutParams(titleParams);
        UIUtil.applyHindTypefaceWithWeight(getContext(),titleLabel,500);
        addView(titleLabel);
        
        // 选择指示器
        selectionIndicator = new IconFontView(getContext());
        selectionIndicator.setIconCodeFromResource(R.string.icon_circle_outline);
        selectionIndicator.setTextSize(20);
        selectionIndicator.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha_60));
        selectionIndicator.setGravity(Gravity.CENTER);
        
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
            dpToPx(20), dpToPx(20)
        );
        selectionIndicator.setLayoutParams(indicatorParams);
        addView(selectionIndicator);
    }
    
    /**
     * 配置Interest Cell
     */
    public void configure(SheetInterestFragment.InterestItem interest, boolean isSelected) {
        this.interestItem = interest;
        this.isSelectedState = isSelected;

        // The interest must be non-null. Its title is read once, so later changes to the item show
        // only after configure is called again.
        titleLabel.setText(interest.getTitle());
        updateAppearance();
    }
    
    /**
     * 更新选择状态
     */
    public void updateSelection(boolean isSelected) {
        this.isSelectedState = isSelected;
        updateAppearance();
    }
    
    /**
     * 更新外观
     */
    private void updateAppearance() {
        // Both branches set every element, so switching state in either direction leaves no
        // colours or icons from the other state.
        if (isSelectedState) {
            // 选中状态
            updateBackground(true);
            titleLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_600));
            iconLeftView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_600));
            selectionIndicator.setIconCodeFromResource(R.string.icon_solid_check);
            selectionIndicator.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_600));
        } else {
            // 未选中状态
            updateBackground(false);
            titleLabel.setTextColor(0xFFFFFFFF);
            iconLeftView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            selectionIndicator.setIconCodeFromResource(R.string.icon_circle_outline);
            selectionIndicator.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha_60));
        }
    }
    
    /**
     * 更新背景
     */
    private void updateBackground(boolean isSelected) {
        // A new drawable is built on each call; the previous background is simply replaced.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dpToPx(20));
        
        if (isSelected) {
            // 选中状态背景
            background.setColor(Color.parseColor("#FEF9F4"));
            // Both states use a 2dp stroke. The unselected stroke is fully transparent, so only
            // the border colour differs between the states.
            background.setStroke(dpToPx(2), Color.parseColor("#F48723"));
        } else {
            // 未选中状态背景
            background.setColor(Color.parseColor("#1AFFFFFF")); // 10%透明白色
            background.setStroke(dpToPx(2), 0x00000000);
        }
        
        setBackground(background);
    }
    
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
