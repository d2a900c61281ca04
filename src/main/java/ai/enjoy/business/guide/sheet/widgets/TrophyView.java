/*
 * Shows one centred 177x198dp cup image and, when showTrophyAnimation is called, plays a
 * one-second entrance. The entrance fades the image in, raises it 150dp and grows it from 0.3 to
 * full size, all at once.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.R;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * TrophyView - 奖杯视图组件
 * 显示带动画效果的奖杯图片
 */
public class TrophyView extends FrameLayout {
    
    /**
     * The only child, reset and animated on each showTrophyAnimation call.
     */
    private ImageView trophyImageView;
    
    public TrophyView(Context context) {
        super(context);
        init(context);
    }
    
    public TrophyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public TrophyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        trophyImageView = new ImageView(context);
        trophyImageView.setImageResource(R.drawable.login_cup);
        trophyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // 设置布局参数，确保居中
        LayoutParams params = new LayoutParams(
            dpToPx(177), dpToPx(198) // 奖杯尺寸 (177*198)
        );
        // Centre gravity keeps the fixed-size image in the middle when this FrameLayout is larger
        // than 177x198dp.
        params.gravity = Gravity.CENTER;
        addView(trophyImageView, params);
    }
    
    /**
     * 显示奖杯动画
     */
    public void showTrophyAnimation() {
        // 初始状态：透明且在底部
        trophyImageView.setAlpha(0f);
        // Converted once here and again in the animator below; at density 3 the image starts 450px
        // below its rest position.
        trophyImageView.setTranslationY(dpToPx(150));
        trophyImageView.setScaleX(0.3f);
        trophyImageView.setScaleY(0.3f);
        
        // 渐显动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(trophyImageView, "alpha", 0f, 1f);
        alphaAnimator.setDuration(1000);
        
        // 向上移动动画
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(trophyImageView, "translationY", dpToPx(150), 0f);
        translationAnimator.setDuration(1000);
        // Tension 0.8 gives a smaller overshoot than the default 2.0, and the alpha animator keeps
        // the default interpolator, so it does not overshoot.
        translationAnimator.setInterpolator(new OvershootInterpolator(0.8f));
        
        // 缩放动画
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(trophyImageView, "scaleX", 0.3f, 1f);
        scaleXAnimator.setDuration(1000);
        scaleXAnimator.setInterpolator(new OvershootInterpolator(0.8f));
        
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(trophyImageView, "scaleY", 0.3f, 1f);
        scaleYAnimator.setDuration(1000);
        scaleYAnimator.setInterpolator(new OvershootInterpolator(0.8f));
        
        // 组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        // All four animators last 1000ms and run together, so the fade, rise and scale end at the
        // same moment.
        animatorSet.playTogether(alphaAnimator, translationAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.start();
    }
    
    /**
     * Rounds to the nearest pixel, so 177dp at density 2.75 gives 486.75, rounded to 487px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
