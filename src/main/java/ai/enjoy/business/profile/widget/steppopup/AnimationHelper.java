/*
 * Provides static helpers that animate a View's scale, alpha and vertical translation with
 * ObjectAnimator, either alone or grouped in an AnimatorSet that plays its parts at the same time.
 * Each method builds its animators from the arguments, sets the duration and, in most cases, an
 * interpolator, and starts at once. The methods share no state. All of them except elasticScale
 * and cancelAllAnimations take an optional Runnable that runs from onAnimationEnd. Every method
 * returns without doing anything when the view is null.
 */
package ai.enjoy.business.profile.widget.steppopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Common animation utility class
 * Provides spring animation, fade animation, scale animation, and other common animations
 */
public class AnimationHelper {

    /**
     * Show with spring animation
     */
    public static void showSpringAnimation(View view,
                                           float fromScale,
                                           float toScale,
                                           float fromAlpha,
                                           float toAlpha,
                                           long duration,
                                           float springDamping,
                                           Runnable completion) {
        // A null view returns at once, so the completion Runnable is never run in that case.
        if (view == null) return;

        // The start values are written to the view before the set starts, so the view is already
        // at fromScale and fromAlpha when this method returns, ahead of the first animation frame.
        view.setScaleX(fromScale);
        view.setScaleY(fromScale);
        view.setAlpha(fromAlpha);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, alpha);
        set.setDuration(duration);
        // The argument is OvershootInterpolator's tension: 0 gives no overshoot, and larger values
        // push scale and alpha further past toScale and toAlpha before they settle (for example,
        // 2.0 overshoots more than 0.5).
        set.setInterpolator(new OvershootInterpolator(springDamping));
        // AnimatorSet calls onAnimationEnd after a cancel as well as after a normal finish, so
        // completion runs in both cases.
        if (completion != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        set.start();
    }

    /**
     * Hide with animation
     */
    public static void hideAnimation(View view,
                                     float fromScale,
                                     float toScale,
                                     float fromAlpha,
                                     float toAlpha,
                                     long duration,
                                     Runnable completion) {
        // Unlike showSpringAnimation, the start values are not set on the view beforehand and no
        // interpolator is set, so each animator keeps the default accelerate-decelerate timing.
        if (view == null) return;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, alpha);
        set.setDuration(duration);
        if (completion != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        set.start();
    }

    /**
     * Fade in
     */
    public static void fadeIn(View view, long duration, Runnable completion) {
        if (view == null) return;

        // Alpha is forced to 0 first, so the fade always starts fully transparent, whatever the
        // view's current alpha is.
        view.setAlpha(0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        if (completion != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        animator.start();
    }

    /**
     * Fade out
     */
    public static void fadeOut(View view, long duration, Runnable completion) {
        if (view == null) return;

        // The fade always runs from 1 to 0. A view that is already partly transparent jumps to
        // fully opaque on the first frame.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (completion != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        animator.start();
    }

    /**
     * Scale animation
     */
    public static void scale(View view,
                             float fromScale,
                             float toScale,
                             long duration,
                             Runnable completion) {
        if (view == null) return;

        view.setScaleX(fromScale);
        view.setScaleY(fromScale);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(duration);
        // A fixed tension of 0.5 gives only a slight overshoot past toScale.
        set.setInterpolator(new OvershootInterpolator(0.5f));
        if (completion != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        set.start();
    }

    /**
     * Elastic scale animation
     */
    public static void elasticScale(View view, float scale, long duration) {
        if (view == null) return;

        // Three keyframes make one out-and-back pulse: with scale 1.2, the view grows to 1.2
        // around the middle of the duration and returns to 1.0. The overshoot interpolator then
        // carries it briefly past 1.0 before it settles. There is no completion callback.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale, 1.0f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleUpX, scaleUpY);
        set.setDuration(duration);
        set.setInterpolator(new OvershootInterpolator(2.0f));
        set.start();
    }

    /**
     * Slide In (from bottom)
     */
    public static void slideInFromBottom(View view, long duration, Runnable completion) {
        if (view == null) return;

        // getHeight() is 0 until the view has been laid out, so the slide distance is then 0 and
        // only the fade is visible. With a height of 300 px, the view starts 300 px below its
        // resting place and moves up to 0.
        float height = (float) view.getHeight();
        view.setTranslationY(height);
        view.setAlpha(0f);

        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", height, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateY, alpha);
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        if (completion != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        set.start();
    }

    /**
     * Slide Out (to bottom)
     */
    public static void slideOutToBottom(View view, long duration, Runnable completion) {
        if (view == null) return;

        // The view ends transparent and shifted down by its own height, but it keeps its
        // visibility and layout space. Hiding or removing it is left to the completion callback.
        float height = (float) view.getHeight();

        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", 0f, height);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateY, alpha);
        set.setDuration(duration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        if (completion != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    completion.run();
                }
            });
        }
        set.start();
    }

    /**
     * Cancel the view's property animator
     */
    public static void cancelAllAnimations(View view) {
        if (view == null) return;
        // Acts on the view's ViewPropertyAnimator, obtained through view.animate().
        view.animate().cancel();
    }
}
