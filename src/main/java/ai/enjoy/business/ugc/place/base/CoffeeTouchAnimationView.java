/*
 * Shows a looping hand-touch Lottie animation, 200dp square and centred in this full-size layout,
 * and starts playing it as soon as the view is built. The first ACTION_DOWN that reaches this view
 * starts a 300 ms fade-out. When the fade ends, the animation is cancelled, the view is set to
 * GONE and it removes itself if its parent is a FrameLayout. Touches are never consumed here, so
 * they still reach whatever lies beneath.
 */
package ai.enjoy.business.ugc.place.base;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class CoffeeTouchAnimationView extends FrameLayout {
    private final LottieAnimationView lottieView;

    public CoffeeTouchAnimationView(Context context) {
        super(context);
        lottieView = new LottieAnimationView(context);
        lottieView.setAnimation("annimation_hands_touch.json");
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.setRepeatMode(LottieDrawable.RESTART);
        
        int sizePx = DensityUtil.dp2px(context, 200);
        LayoutParams params = new LayoutParams(sizePx, sizePx);
        params.gravity = Gravity.CENTER;
        addView(lottieView, params);
        lottieView.playAnimation();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fadeOutAndRemove();
        }
        // Returning false without calling super keeps every touch away from the child and reports
        // it unhandled, so the parent goes on to offer the touch to views underneath.
        return false;
    }

    private void fadeOutAndRemove() {
        animate().alpha(0f).setDuration(300).withEndAction(() -> {
            lottieView.cancelAnimation();
            setVisibility(GONE);
            if (getParent() instanceof FrameLayout) {
                ((FrameLayout)getParent()).removeView(this);
            }
        }).start();
    }

    public void dispose() {
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }
}
