/*
 * Builds a vertical block with a row of five star icons above a fixed "30K RATINGS" label, with
 * every star hidden and shrunk when built. Calling startStarAnimation reveals the stars one after
 * another. The stars live in starViews, and their list order drives both their layout order and
 * their start delays. Both this view and the row turn off child clipping so the scale-up can draw
 * past each star's slot.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * RatingView - 评分视图组件
 * 显示五个星级动画和"30K RATINGS"文字
 */
public class RatingView extends LinearLayout {
    
    /**
     * Horizontal row that holds only the stars, so the label below is laid out separately by this
     * vertical layout.
     */
    private LinearLayout starsContainer;
    private TextView ratingLabel;
    /**
     * Holds the same five IconFontView instances that were added to starsContainer, in
     * left-to-right order; startStarAnimation uses each index to work out that star's delay.
     */
    private List<IconFontView> starViews = new ArrayList<>();
    
    public RatingView(Context context) {
        super(context);
        init(context);
    }
    
    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        // 设置垂直布局
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Clipping is disabled here and on starsContainer because stars scaled to 1.2, and past it
        // while the overshoot runs, are larger than their 36x34dp slots.
        setClipChildren(false);
        
        // 创建星级容器
        starsContainer = new LinearLayout(context);
        starsContainer.setOrientation(LinearLayout.HORIZONTAL);
        starsContainer.setGravity(Gravity.CENTER);
        starsContainer.setClipChildren(false); // 允许子视图超出边界
        addView(starsContainer);
        
        // 创建5个星级图标
        for (int i = 0; i < 5; i++) {
            IconFontView star = new IconFontView(getContext());
            star.setIconCodeFromResource(R.string.icon_star_filled);
            star.setTextSize(34);
            star.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_200));
            star.setGravity(Gravity.CENTER);
            
            // 设置星星的布局参数
            LayoutParams starParams = new LayoutParams(
                dpToPx(36), dpToPx(34)
            );
            // Only stars after the first get a left margin, so the row is 5*36 + 4*8 = 212dp wide
            // with no leading gap.
            if (i > 0) {
                starParams.leftMargin = dpToPx(8); // 星星之间的间距
            }
            star.setLayoutParams(starParams);
            
            // 初始设置为不可见
            star.setAlpha(0f);
            starsContainer.addView(star);
            starViews.add(star);
        }
        
        // 创建评分标签
        ratingLabel = new TextView(context);
        ratingLabel.setText("30K RATINGS");
        ratingLabel.setTextColor(Color.parseColor("#9F9C9C"));
        ratingLabel.setTextSize(16);
        ratingLabel.setGravity(Gravity.CENTER);
        // 设置字体
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), ratingLabel, 500);
        
        LayoutParams labelParams = new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelParams.topMargin = dpToPx(16); // 与星星之间的间距
        ratingLabel.setLayoutParams(labelParams);
        addView(ratingLabel);
        
        // 初始设置所有星星为较小尺寸
        post(() -> {
            for (IconFontView star : starViews) {
                star.setScaleX(0.1f);
                star.setScaleY(0.1f);
            }
        });
    }
    
    /**
     * 开始星级动画
     */
    public void startStarAnimation() {
        for (int i = 0; i < starViews.size(); i++) {
            final IconFontView star = starViews.get(i);
            // Star i starts at i*200ms, so the fifth star (i=4) starts at 800ms, reaches 1.2 at
            // 1200ms and settles at 1.0 at 1400ms.
            final int delay = i * 200; // 每个星星延迟200ms
            
            postDelayed(() -> {
                // 缩放和透明度动画
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(star, "alpha", 0f, 1f);
                alphaAnimator.setDuration(400);
                
                // The default OvershootInterpolator goes briefly past 1.2 before ending at 1.2,
                // and the settle-back phase below then brings the star down to 1.0.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(star, "scaleX", 0.1f, 1.2f);
                scaleXAnimator.setDuration(400);
                scaleXAnimator.setInterpolator(new OvershootInterpolator());
                
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(star, "scaleY", 0.1f, 1.2f);
                scaleYAnimator.setDuration(400);
                scaleYAnimator.setInterpolator(new OvershootInterpolator());
                
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
                animatorSet.start();
                
                // 回弹效果
                postDelayed(() -> {
                    ObjectAnimator scaleXBack = ObjectAnimator.ofFloat(star, "scaleX", 1.2f, 1.0f);
                    scaleXBack.setDuration(200);
                    
                    ObjectAnimator scaleYBack = ObjectAnimator.ofFloat(star, "scaleY", 1.2f, 1.0f);
                    scaleYBack.setDuration(200);
                    
                    AnimatorSet backSet = new AnimatorSet();
                    backSet.playTogether(scaleXBack, scaleYBack);
                    backSet.start();
                }, 400);
                
            }, delay);
        }
    }
    
    /**
     * Passes the conversion on to DensityUtil, unlike the sibling widgets, which compute it from
     * the display density.
     */
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
