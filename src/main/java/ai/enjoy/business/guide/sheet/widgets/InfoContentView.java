/*
 * Stacks three centred bold text lines vertically: an orange figure, an orange caption beneath it,
 * and a white tagline. init builds all three in code with fixed default text, and updateContent
 * replaces all three at once. The second and third lines use negative top margins to pull them
 * 10dp closer to the line above.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 居民信息
 */
public class InfoContentView extends LinearLayout {
    
    private TextView residentCountLabel;
    private TextView residentLabel;
    private TextView meetLabel;
    
    public InfoContentView(Context context) {
        super(context);
        init(context);
    }
    
    public InfoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public InfoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        
        // 居民数量标签
        residentCountLabel = new TextView(context);
        // Default figure, shown until updateContent is called.
        residentCountLabel.setText("1,150,000");
        residentCountLabel.setTextColor(Color.parseColor("#F48723"));
        residentCountLabel.setTextSize(36);
        residentCountLabel.setGravity(Gravity.CENTER);
        // All three lines get their typeface through UIUtil at weight 700.
        UIUtil.applyHindTypefaceWithWeight(getContext(),residentCountLabel,700);
        // Added without explicit params, so LinearLayout's defaults apply. The two labels below
        // carry their own params for the negative margin.
        addView(residentCountLabel);
        
        // 居民标签
        residentLabel = new TextView(context);
        residentLabel.setText("Residents");
        residentLabel.setTextColor(Color.parseColor("#F48723"));
        residentLabel.setTextSize(36);
        residentLabel.setGravity(Gravity.CENTER);
        UIUtil.applyHindTypefaceWithWeight(getContext(),residentLabel,700);
        LayoutParams residentParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A negative margin overlaps the two text boxes by 10dp, tightening the gap between the
        // two 36sp lines.
        residentParams.topMargin = dpToPx(-10);
        residentLabel.setLayoutParams(residentParams);
        addView(residentLabel);
        
        // Meet标签
        meetLabel = new TextView(context);
        meetLabel.setText("Meet Anyone You want");
        meetLabel.setTextColor(0xFFFFFFFF);
        meetLabel.setTextSize(28);
        meetLabel.setGravity(Gravity.CENTER);
        UIUtil.applyHindTypefaceWithWeight(getContext(),meetLabel,700);
        LayoutParams meetParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        meetParams.topMargin = dpToPx(-10);
        meetLabel.setLayoutParams(meetParams);
        addView(meetLabel);
    }
    
    /**
     * 更新内容
     */
    public void updateContent(String count, String residentText, String meetText) {
        // Every line is overwritten, so a caller changing one line must pass the current text for
        // the other two.
        residentCountLabel.setText(count);
        residentLabel.setText(residentText);
        meetLabel.setText(meetText);
    }
    
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
