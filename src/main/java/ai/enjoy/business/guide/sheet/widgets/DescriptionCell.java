/*
 * Builds a speech-bubble card entirely in code: a translucent rounded card holding a star icon and
 * a wrapping text label, with a small up-arrow image pinned above the card's top-right corner.
 * Every constructor runs init, which creates the whole view tree. configure only replaces the
 * label text, so it can be called repeatedly on the same cell. The arrow is pushed partly outside
 * the frame by a negative top margin, and that is why child clipping is turned off.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输出描述
 */
public class DescriptionCell extends FrameLayout {
    
    // 小箭头
    private ImageView arrowImageView;
    
    // 内容卡片
    private LinearLayout contentLayout;
    
    // 图标
    private ImageView iconView;
    
    // 描述文字
    private TextView descriptionLabel;
    
    public DescriptionCell(Context context) {
        super(context);
        init(context);
    }
    
    public DescriptionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public DescriptionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        // 允许子视图超出边界（小箭头会超出顶部）
        setClipChildren(false);
        setClipToPadding(false);

        // 设置基本属性
        setMinimumHeight(dpToPx(86));
        
        // 小箭头 (朝上)
        arrowImageView = new ImageView(context);
        arrowImageView.setImageResource(R.drawable.form_arrow_up);
        arrowImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(
                dpToPx(10), dpToPx(7)
        );
        // The arrow is 10x7dp at the top-end corner and raised by its full 7dp height, so its
        // bottom edge meets the card's top edge. It sits 30dp in from the right.
        arrowParams.gravity = Gravity.TOP | Gravity.END;
        arrowParams.topMargin = -dpToPx(7);
        arrowParams.rightMargin = dpToPx(30);
        addView(arrowImageView, arrowParams);
        
        // 内容卡片
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 20dp of inner padding on every side keeps the icon and text clear of the 20dp rounded
        // corners.
        contentLayout.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));
        
        GradientDrawable contentBg = new GradientDrawable();
        contentBg.setShape(GradientDrawable.RECTANGLE);
        contentBg.setCornerRadius(dpToPx(20));
        contentBg.setColor(Color.parseColor("#33FFFFFF"));
        contentLayout.setBackground(contentBg);
        
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        addView(contentLayout, contentParams);
        
        // 图标
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.form_header_star);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(24), dpToPx(24)
        );
        contentLayout.addView(iconView, iconParams);
        
        // 描述文字
        descriptionLabel = new TextView(context);
        descriptionLabel.setTextColor(Color.parseColor("#99FFFFFF"));
        descriptionLabel.setTextSize(13);
        // With an effectively unlimited line count, long descriptions wrap fully and the
        // WRAP_CONTENT card grows to fit them.
        descriptionLabel.setMaxLines(Integer.MAX_VALUE);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(),descriptionLabel,400);
        // A width of 0 with weight 1 gives the label all the row width left after the icon and its
        // 6dp margin, so long text wraps instead of pushing past the card.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelParams.weight = 1;
        labelParams.leftMargin = dpToPx(6);
        contentLayout.addView(descriptionLabel, labelParams);
    }
    
    /**
     * 配置描述内容
     */
    public void configure(String text) {
        // Only the label changes here; the icon, arrow and styling stay as init built them.
        descriptionLabel.setText(text);
    }
    
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
