/*
 * A FrameLayout that fades itself in and out over 300 ms. It tracks an in-progress fade-out in the
 * hiding flag so that a show or toggle during the fade wins over the pending hide. A completed
 * hide sets the view to GONE and restores alpha to 1.
 */
package ai.enjoy.business.ugc.place.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 地点单元格自定义View
 * 支持显示/隐藏动画
 */
public class PlaceCellView extends FrameLayout {

    private static final int ANIMATION_DURATION = 300;

    /**
     * True while an animated hide is fading out.
     */
    private boolean hiding;

    public PlaceCellView(Context context) {
        super(context);
    }

    public PlaceCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示容器（带动画）
     */
    public void show() {
        show(true);
    }

    /**
     * 显示容器
     * @param animated 是否使用动画
     */
    public void show(boolean animated) {
        // During a fade-out the view is still VISIBLE, so hiding must also be checked. Otherwise a
        // show during the fade would be ignored and the hide would finish.
        if (getVisibility() == View.VISIBLE && !hiding) {
            return;
        }
        // Clearing hiding before cancel matters: cancelling runs the hide listener's end callback,
        // which then returns early instead of setting the view to GONE.
        hiding = false;
        animate().cancel();

        if (animated) {
            setVisibility(View.VISIBLE);
            // The fade always restarts from 0, even when it interrupts a partial fade-out.
            setAlpha(0f);
            animate()
                    .alpha(1f)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(null);
        } else {
            setVisibility(View.VISIBLE);
            setAlpha(1f);
        }
    }

    /**
     * 隐藏容器（带动画）
     */
    public void hide() {
        hide(true);
    }

    /**
     * 隐藏容器
     * @param animated 是否使用动画
     */
    public void hide(boolean animated) {
        // A view that is already GONE or INVISIBLE is left as is. A second animated hide during a
        // fade restarts the fade from the current alpha.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        if (animated) {
            hiding = true;
            animate()
                    .alpha(0f)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!hiding) {
                                return;
                            }
                            hiding = false;
                            setVisibility(View.GONE);
                            // Alpha is restored to 1 so that a plain visibility change later makes
                            // the view fully opaque.
                            setAlpha(1f);
                        }
                    });
        } else {
            setVisibility(View.GONE);
            setAlpha(1f);
        }
    }

    /**
     * 切换显示/隐藏状态
     */
    public void toggle() {
        // A view that is fading out counts as hidden, so toggling it starts a show.
        if (getVisibility() == View.VISIBLE && !hiding) {
            hide();
        } else {
            show();
        }
    }
}
