/*
 * Hosts a Lottie animation view that fills this frame and, once started, loops the fireworks.json
 * animation with no end. Every constructor runs init, which loads the asset and sets infinite
 * repeat but does not start playback. Callers must call startFireworksAnimation to show motion.
 * Because the loop never finishes on its own, stopFireworksAnimation is the only way to end it,
 * for example when the view is hidden.
 */
package ai.enjoy.business.guide.sheet.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * 烟火特效视图，使用Lottie动画实现烟花特效
 */
public class FireworksView extends FrameLayout {
    
    private LottieAnimationView animationView;
    
    public FireworksView(Context context) {
        super(context);
        init(context);
    }
    
    public FireworksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public FireworksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        setClickable(false); // 不拦截点击事件
        
        // 创建Lottie动画视图
        animationView = new LottieAnimationView(context);
        // Lottie resolves this name against the app's assets folder.
        animationView.setAnimation("fireworks.json");
        // INFINITE repeat means no end callback ever fires on its own; playback ends only through
        // cancellation.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(animationView, params);
    }
    
    /**
     * 开始烟花动画
     */
    public void startFireworksAnimation() {
        if (animationView != null) {
            // Uses the repeat count set in init, so playback runs until it is cancelled.
            animationView.playAnimation();
        }
    }
    
    /**
     * 停止烟花动画
     */
    public void stopFireworksAnimation() {
        if (animationView != null) {
            // Stops the infinite loop that startFireworksAnimation began.
            animationView.cancelAnimation();
        }
    }
}
