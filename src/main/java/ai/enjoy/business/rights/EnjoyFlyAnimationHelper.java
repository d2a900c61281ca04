/*
 * Animates a coin flying from a screen point into a gold counter that slides in from the right
 * edge of the activity's decor view. Once the coin lands, the counter shows the new total, stays
 * for one second, slides back out and is removed, and then an optional completion callback runs.
 * All the public overloads lead to the five-argument version. That version adds the counter just
 * past the right edge and posts executeAnimation, which starts the slide-in and the coin flight
 * together and chains the slide-out from the flight's end listener. The debug method shows a red
 * counter at the slid-in position for five seconds, with no animation.
 */
package ai.enjoy.business.rights;

import ai.enjoy.R;
import ai.enjoy.business.rights.widgets.FlyGoldDisplayView;
import ai.enjoy.utils.DensityUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 货币飞行动画辅助类.
 */
public class EnjoyFlyAnimationHelper {

    /**
     * 页面位置枚举.
     */
    public enum FlyPage {
        /** 每日奖励. */
        DAILY_REWARD,
        /** 等级升级页面. */
        LEVEL_UP,
        /** lucky day礼包. */
        LUCKY_DAY,
        /** 问卷调查完成. */
        SURVEY_COMPLETE,
        /** 新手引导. */
        HOME_GUIDE,
        /** 新手引导跳过. */
        SKIP_GUIDE,
    }

    /**
     * 添加飞行动画的便捷方法
     * @param activity                Activity
     * @param sourceViewLocationPoint 源view的绝对位置(XY)
     * @param rewardCount             飞行的奖励货币个数
     * @param currentGoldCount        当前货币总数（执行动画前的数值）
     */
    public static void addFlyAnimation(Activity activity, Point sourceViewLocationPoint, int rewardCount, int currentGoldCount) {
        // Passes a null completion, so nothing runs after the counter slides out.
        addFlyAnimation(activity, sourceViewLocationPoint, rewardCount, currentGoldCount, null);
    }

    /**
     * 添加飞行动画的便捷方法（以当前缓存的金币数为起始值，支持完成回调）
     * @param activity                Activity
     * @param sourceViewLocationPoint 源view的绝对位置(XY)
     * @param rewardCount             飞行的奖励货币个数
     * @param completion              动画完成回调
     */
    public static void addFlyAnimation(Activity activity, Point sourceViewLocationPoint, int rewardCount, Runnable completion) {
        // The start value is RightsManager's cached coin count at call time. The animation only
        // changes the counter view and never writes back to that cache.
        addFlyAnimation(activity, sourceViewLocationPoint, rewardCount, RightsManager.getInstance().getCoinNum(), completion);
    }

    /**
     * 添加飞行动画的便捷方法（支持完成回调）
     * @param activity                Activity
     * @param sourceViewLocationPoint 源view的绝对位置(XY)
     * @param rewardCount             飞行的奖励货币个数
     * @param currentGoldCount        当前货币总数（执行动画前的数值）
     * @param completion              动画完成回调（将在金币槽滑回隐藏后执行）
     */
    public static void addFlyAnimation(Activity activity, Point sourceViewLocationPoint, int rewardCount, int currentGoldCount, Runnable completion) {
        // If the activity is null or finishing, no view is added and the completion callback is
        // never run.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The margins set below position the counter and coin only because
        // FrameLayout.LayoutParams are used with the decor view.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        FlyGoldDisplayView goldDisplayView = new FlyGoldDisplayView(activity);
        // 初始货币数量（传入执行动画前的数值）
        goldDisplayView.setGoldCount(currentGoldCount);

        // A left margin equal to the screen width puts the counter just past the right edge, so it
        // stays hidden until the slide-in moves it left by its own width.
        int initialLeftMargin =
                activity.getResources().getDisplayMetrics().widthPixels;
        int topMargin = dpToPx(activity, 120);
        // The counter is measured before it is attached, with an unspecified width and an exact
        // 24dp height. This gives its natural width, which sets both the slide distance and the
        // coin's landing point.
        goldDisplayView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(dpToPx(activity, 24), View.MeasureSpec.EXACTLY)
        );
        int goldViewWidth = goldDisplayView.getMeasuredWidth();
        Log.d("FlyAnimation", "GoldDisplayView measured width: " + goldViewWidth);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = initialLeftMargin;
        layoutParams.topMargin = topMargin;
        rootView.addView(goldDisplayView, layoutParams);
        Log.d("FlyAnimation", "GoldDisplayView added to rootView at leftMargin: " + initialLeftMargin + ", topMargin: " + topMargin);
        // Posted to the view's queue so the animations start after the add has been handled. The
        // width measured here is passed on rather than measured again.
        goldDisplayView.post(() -> executeAnimation(activity, rootView, goldDisplayView, sourceViewLocationPoint, rewardCount, currentGoldCount, completion, goldViewWidth));
    }

    private static void executeAnimation(Activity activity, ViewGroup rootView, FlyGoldDisplayView goldDisplayView,
                                         Point sourceViewLocationPoint, int rewardCount, int currentGoldCount, Runnable completion, int goldViewWidth) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int topMargin = dpToPx(activity, 120);
        Log.d("FlyAnimation", "executeAnimation - goldViewWidth: " + goldViewWidth + ", screenWidth: " + screenWidth);

        // Falls back to 100dp when the measurement gave zero or less, so the slide distance and
        // target are never zero.
        if (goldViewWidth <= 0) {
            goldViewWidth = dpToPx(activity, 100);
            Log.w("FlyAnimation", "goldViewWidth is 0, using default: " + goldViewWidth);
        }

        ImageView flyingCoin = new ImageView(activity);
        flyingCoin.setImageResource(R.drawable.icon_coin);
        int startCoinSize = dpToPx(activity, 40);
        FrameLayout.LayoutParams startParams = new FrameLayout.LayoutParams(
                startCoinSize,
                startCoinSize
        );
        // Centres the 40dp coin on the source point. For example, at 3x density the coin is 120px,
        // so a source at (500, 800) gives margins of 440 and 740.
        startParams.leftMargin = sourceViewLocationPoint.x - startCoinSize / 2;
        startParams.topMargin = sourceViewLocationPoint.y - startCoinSize / 2;
        rootView.addView(flyingCoin, startParams);
        // The target is 25dp in from the left edge of the slid-in counter and 12dp below its top,
        // which is half its 24dp height. For example, with a 1080px screen, a 300px counter and 3x
        // density, the target is (855, 396).
        int iconTargetX = screenWidth - goldViewWidth + dpToPx(activity, 25) ;
        int iconTargetY = topMargin + dpToPx(activity, 12);
        int targetWidth = dpToPx(activity, 24);
        // Moves translationX from 0 to minus the width over 250ms, which brings the counter flush
        // with the right edge of the screen.
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(goldDisplayView, "translationX", 0f, -goldViewWidth);
        slideInAnimator.setDuration(250);
        slideInAnimator.setInterpolator(new DecelerateInterpolator());
        Log.d("FlyAnimation", "Starting gold slide-in animation, translationX: 0 -> " + (-(float) goldViewWidth));
        final int finalGoldViewWidth = goldViewWidth;
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Turns the final translation into a real position by setting leftMargin to
                // screenWidth minus the width and resetting translationX to 0. Without this, the
                // slide-out, which animates from 0 to plus the width, would start from the wrong
                // place.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) goldDisplayView.getLayoutParams();
                params.leftMargin = screenWidth - finalGoldViewWidth;
                goldDisplayView.setLayoutParams(params);
                goldDisplayView.setTranslationX(0);
                Log.d("FlyAnimation", "Gold slide-in animation ended, final leftMargin: " + params.leftMargin);
            }
        });
        // Sets the end position as the target minus half of 24dp, so the shrunken coin's centre
        // lands on the target. For example, an x target of 855 at 3x density gives an end x of
        // 819.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(flyingCoin, "x",
                sourceViewLocationPoint.x - startCoinSize / 2f,
                iconTargetX - targetWidth / 2f);

        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(flyingCoin, "y",
                sourceViewLocationPoint.y - startCoinSize / 2f,
                iconTargetY - targetWidth / 2f);

        // Shrinks the coin from 40dp to 24dp by rewriting its layout size on every frame, while
        // the x and y animators move its top-left corner.
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(startCoinSize, targetWidth);
        sizeAnimator.addUpdateListener(animation -> {
            int currentSize = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = flyingCoin.getLayoutParams();
            params.width = currentSize;
            params.height = currentSize;
            flyingCoin.setLayoutParams(params);
        });
        // The set's 500ms duration and decelerate interpolator apply to all three child animators.
        // The flight therefore takes twice as long as the 250ms slide-in.
        AnimatorSet flyAnimatorSet = new AnimatorSet();
        flyAnimatorSet.playTogether(xAnimator, yAnimator, sizeAnimator);
        flyAnimatorSet.setDuration(500);
        flyAnimatorSet.setInterpolator(new android.view.animation.DecelerateInterpolator());
        flyAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The counter changes only after the coin arrives. For example, a start of 120 and
                // a reward of 30 shows 150.
                goldDisplayView.setGoldCount(currentGoldCount + rewardCount);
                Log.d("FlyAnimation", "Coin fly animation ended, updated gold count to: " + (currentGoldCount + rewardCount));
                rootView.removeView(flyingCoin);
                // If the activity is finishing when the one-second hold ends, the counter is not
                // slid out or removed, and the completion callback does not run.
                goldDisplayView.postDelayed(() -> {
                    if (activity.isFinishing()) return;
                    Log.d("FlyAnimation", "Starting gold slide-out animation after 1s delay");
                    // Because leftMargin is now screenWidth minus the width, moving translationX
                    // by plus the width pushes the counter back past the right edge.
                    ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(goldDisplayView, "translationX", 0f, finalGoldViewWidth);
                    slideOutAnimator.setDuration(250);
                    slideOutAnimator.setInterpolator(new DecelerateInterpolator());
                    slideOutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The counter is removed before the completion callback runs, so the
                            // callback sees the counter already gone.
                            rootView.removeView(goldDisplayView);
                            Log.d("FlyAnimation", "Gold slide-out animation ended, view removed");
                            // 金币槽滑回隐藏后，执行完成回调
                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
                    slideOutAnimator.start();
                }, 1000);
            }
        });
        // Both animations start in the same frame. The counter is in place halfway through the
        // coin's 500ms flight.
        slideInAnimator.start();
        flyAnimatorSet.start();
    }

    /**
     * Delegates to DensityUtil, which does the conversion itself.
     */
    private static int dpToPx(Activity activity, float dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Adds a counter directly at the position it reaches after sliding in, with no animation. It
     * is used to check measurement and placement by eye.
     */
    public static void showGoldDisplayViewDebug(Activity activity, int goldCount) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        FlyGoldDisplayView goldDisplayView = new FlyGoldDisplayView(activity);
        goldDisplayView.setGoldCount(goldCount);
        // The red background and the 10dp elevation make the counter's bounds visible above other
        // content.
        goldDisplayView.setBackgroundColor(0xFFFF0000);
        goldDisplayView.setElevation(dpToPx(activity, 10));

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int topMarginVal = dpToPx(activity, 120);

        goldDisplayView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(dpToPx(activity, 24), View.MeasureSpec.EXACTLY)
        );
        int goldViewWidth = goldDisplayView.getMeasuredWidth();

        Log.d("FlyAnimationDebug", "=== Debug Info ===");
        Log.d("FlyAnimationDebug", "Screen width: " + screenWidth);
        Log.d("FlyAnimationDebug", "Measured width: " + goldViewWidth);
        Log.d("FlyAnimationDebug", "Top margin: " + topMarginVal);

        // Uses the same formula as the slide-in's end listener, so it shows where the animated
        // counter would settle.
        int targetLeftMargin = screenWidth - goldViewWidth;
        Log.d("FlyAnimationDebug", "Target position: (" + targetLeftMargin + ", " + topMarginVal + ")");

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = targetLeftMargin;
        layoutParams.topMargin = topMarginVal;
        rootView.addView(goldDisplayView, layoutParams);
        Log.d("FlyAnimationDebug", "View added at target position with RED background, will auto-remove after 5s");
        // Removes the counter after five seconds. Each call adds its own counter and its own
        // removal.
        goldDisplayView.postDelayed(() -> {
            rootView.removeView(goldDisplayView);
            Log.d("FlyAnimationDebug", "View removed");
        }, 5000);
    }
}
