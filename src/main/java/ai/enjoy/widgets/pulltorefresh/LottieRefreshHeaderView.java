/*
 * Fills a fixed-height pull header with a looping Lottie animation, 72 by 48dp, placed at the
 * bottom center. The pulling, release and loading callbacks all start playback only if it isn't
 * already running, so one continuous loop runs from the first pull until resetState cancels it and
 * rewinds to the start. hideContent and showContent switch the animation between INVISIBLE and
 * VISIBLE, so the header keeps its height. Detaching from the window cancels the animation.
 */
package ai.enjoy.widgets.pulltorefresh;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class LottieRefreshHeaderView extends FrameLayout implements IPullToLoadHeaderView {
    /**
     * Together with the 48dp height this gives a 3:2 box, which the animation is drawn into.
     */
    private static final int ANIMATION_WIDTH_DP = 72; // 动画宽度
    private static final int ANIMATION_HEIGHT_DP = 48; // 动画高度
    /**
     * The name of the Lottie JSON asset used when none is given.
     */
    private static final String DEFAULT_ANIMATION = "memory_detail_animation_header.json";
    
    private LottieAnimationView animationView;
    private FrameLayout contentContainer;
    private String animationFileName;

    public LottieRefreshHeaderView(Context context, float headerHeight) {
        this(context, headerHeight, DEFAULT_ANIMATION);
    }

    public LottieRefreshHeaderView(Context context, float headerHeight, String animationFileName) {
        super(context);
        // Must be set before init, because init passes it to setAnimation.
        this.animationFileName = animationFileName;
        init(context, headerHeight);
    }

    private void init(Context context, float headerHeight) {
        // The float height is truncated to whole pixels; for example, 120.7 becomes 120.
        setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 
            (int) headerHeight
        ));
        setBackgroundColor(0); // 完全透明背景

        // 内容容器 - 仅包含动画
        contentContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // With bottom gravity the 12dp bottom margin keeps the animation 12dp above the header's
        // lower edge.
        containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        containerParams.bottomMargin = dpToPx(context, 12);
        containerParams.topMargin = dpToPx(context, 12);
        contentContainer.setLayoutParams(containerParams);

        // Lottie动画 - 使用自定义宽高比例
        animationView = new LottieAnimationView(context);
        int animationWidth = dpToPx(context, ANIMATION_WIDTH_DP);
        int animationHeight = dpToPx(context, ANIMATION_HEIGHT_DP);
        FrameLayout.LayoutParams animParams = new FrameLayout.LayoutParams(
            animationWidth, animationHeight
        );
        animParams.gravity = Gravity.CENTER;
        animationView.setLayoutParams(animParams);
        
        // 设置动画资源
        animationView.setAnimation(animationFileName);
        
        // 设置循环播放
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        // INFINITE with RESTART replays from the first frame on each loop instead of reversing.
        animationView.setRepeatMode(LottieDrawable.RESTART);

        contentContainer.addView(animationView);
        addView(contentContainer);
    }

    private int dpToPx(Context context, int dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    @Override
    public void hideContent() {
        if (contentContainer != null) {
            // INVISIBLE keeps the container's layout space, unlike GONE.
            contentContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showContent() {
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPullingState() {
        // 拉动过程中播放动画
        if (animationView != null && !animationView.isAnimating()) {
            animationView.playAnimation();
        }
    }

    @Override
    public void setReleaseState() {
        // 释放状态继续播放动画
        if (animationView != null && !animationView.isAnimating()) {
            animationView.playAnimation();
        }
    }

    @Override
    public void setLoadingState() {
        // 加载状态播放动画
        if (animationView != null && !animationView.isAnimating()) {
            animationView.playAnimation();
        }
    }

    @Override
    public void resetState() {
        // 重置状态停止动画
        if (animationView != null) {
            // Cancelling and then setting progress 0 leaves the first frame showing, ready for the
            // next pull.
            animationView.cancelAnimation();
            animationView.setProgress(0f);
        }
    }

    @Override
    public View asView() {
        return this;
    }

    /**
     * 设置动画资源文件
     */
    public void setAnimationFileName(String animationFileName) {
        // After construction the field is only stored; the new animation reaches the view through
        // this call alone.
        this.animationFileName = animationFileName;
        if (animationView != null) {
            animationView.setAnimation(animationFileName);
        }
    }

    /**
     * 获取动画View，用于进一步自定义
     */
    public LottieAnimationView getAnimationView() {
        return animationView;
    }

    /**
     * 设置动画播放速度
     */
    public void setAnimationSpeed(float speed) {
        if (animationView != null) {
            // The new speed applies to the current and later playback of this view.
            animationView.setSpeed(speed);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationView != null) {
            // cancelAnimation stops the Lottie playback, and clearAnimation drops any View
            // animation attached to it.
            animationView.cancelAnimation();
            animationView.clearAnimation();
        }
    }
}
