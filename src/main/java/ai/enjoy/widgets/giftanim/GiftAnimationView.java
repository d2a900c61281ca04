/*
 * A full-size overlay that animates one gift at a time. The gift image moves along a curve from a
 * start point to the centre while growing and fading in, holds there, then shrinks and fades
 * toward an end point. A looping particle animation plays behind it, with an optional xN badge on
 * top. The phases take 550 ms, 1500 ms and 700 ms, so a run ends 2750 ms after it starts, and the
 * particle fade-out and badge timings are set to finish inside that window. A non-null
 * currentCompletion marks a run in progress; calls made during it are chained onto it and replayed
 * in order once the run ends.
 */
package ai.enjoy.widgets.giftanim;

import ai.enjoy.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class GiftAnimationView extends FrameLayout {
    // 动画参数
    private static final long MOVE_IN_DURATION = 550L;
    /**
     * The time the gift rests at the centre. The exit, and the particle fade that accompanies it,
     * start MOVE_IN_DURATION + PAUSE_DURATION = 2050 ms into a run.
     */
    private static final long PAUSE_DURATION = 1500L;
    private static final long MOVE_OUT_DURATION = 700L;

    // 粒子动画视图
    private LottieAnimationView lottieView;
    // 数字视图
    private GiftNumberView numberView;

    // 当前动画的完成回调，新的动画会排在其后执行
    private Runnable currentCompletion;

    public GiftAnimationView(@NonNull Context context) {
        super(context);
        init();
    }

    public GiftAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the two persistent parts. The particle view becomes a full-size child that loops
     * without end but stays hidden at alpha 0. The badge is only prepared here and becomes a child
     * during each run.
     */
    private void init() {
        // 设置基本属性
        setClickable(false);
        setFocusable(false);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        // 初始化粒子动画
        lottieView = new LottieAnimationView(getContext());
        // Lottie loads this by file name from the app's assets.
        lottieView.setAnimation("gift_particle.json");
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(lottieView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lottieView.setAlpha(0f);

        // 初始化数字视图
        numberView = new GiftNumberView(getContext());
        // These are FrameLayout.LayoutParams, which playNumberAnimation casts back to set margins.
        // The 44 dp height matches what GiftNumberView measures itself to.
        numberView.setLayoutParams(new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(44)));
        numberView.setAlpha(0f);
    }

    /**
     * Starts a run, or queues it if one is in progress. The view must already be laid out, because
     * the centre point comes from getWidth and getHeight. completion runs once, after the gift
     * container and badge have been removed.
     */
    public void playGiftAnimation(
        Drawable giftDrawable,
        PointF startPoint,
        PointF endPoint,
        int count,
        Runnable completion
    ) {
        // 如果有正在播放的动画，等待其结束再播放新的动画
        if (currentCompletion != null) {
            // The pending completion is wrapped so the previous caller's completion runs first and
            // then this call is replayed with the same arguments and the visibility it was made
            // with (the previous completion may have hidden the overlay). Several calls nest, so
            // they play in order.
            Runnable previousCompletion = currentCompletion;
            int visibility = getVisibility();
            currentCompletion = () -> {
                previousCompletion.run();
                setVisibility(visibility);
                playGiftAnimation(giftDrawable, startPoint, endPoint, count, completion);
            };
            return;
        }
        // Marking the run active here is what makes overlapping calls queue. Without it, the badge
        // view would be added a second time, which throws because it already has a parent.
        currentCompletion = completion;

        // 中间位置点
        PointF midPoint = new PointF(getWidth() / 2f, getHeight() / 2f);

        // 创建礼物容器（作为父容器）
        FrameLayout giftContainer = new FrameLayout(getContext());
        // A 340 dp square. Both move animations read this width and height back from the params to
        // centre the container on their points.
        giftContainer.setLayoutParams(new LayoutParams(dpToPx(340), dpToPx(340)));

        // 创建礼物图片
        ImageView giftImageView = new ImageView(getContext());
        giftImageView.setLayoutParams(new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        giftImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        giftImageView.setImageDrawable(giftDrawable);
        giftContainer.addView(giftImageView);

        // 初始位置：容器中心位于中间位置点
        int offsetX = dpToPx(170);
        int offsetY = dpToPx(170);
        // Subtracting half of 340 dp puts the container's centre, not its top-left corner, on the
        // midpoint. At density 2 on a 1080×1920 overlay, the midpoint is (540, 960) and the
        // top-left is (200, 620).
        giftContainer.setX(midPoint.x - offsetX);
        giftContainer.setY(midPoint.y - offsetY);
        // Added after the particle view, so it draws above it; the badge, added next, draws above
        // the gift.
        addView(giftContainer);

        // 添加数字视图
        addView(numberView);

        // 开始粒子动画
        playLottieAnimation();
        // 开始数字动画
        if (count > 1) {
            // A single send gets no animated badge. The badge view is still added but stays at
            // alpha 0.
            playNumberAnimation(count);
        }

        // 配置礼物容器动画
        AnimatorSet animatorSet = new AnimatorSet();

        // 进入动画
        AnimatorSet moveInAnimator = createMoveInAnimation(
            giftContainer, startPoint, midPoint
        );

        // 退出动画
        AnimatorSet moveOutAnimator = createMoveOutAnimation(
            giftContainer, midPoint, endPoint
        );

        animatorSet.play(moveInAnimator);
        // The exit is scheduled 2050 ms after the set starts, so the 550 ms entry is followed by a
        // 1500 ms still hold before the gift leaves.
        animatorSet.play(moveOutAnimator).after(MOVE_IN_DURATION + PAUSE_DURATION);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 清理资源
                removeView(giftContainer);
                removeView(numberView);
                // Stops the looping particles even if their separate fade-out has not reached its
                // end yet.
                lottieView.cancelAnimation();
                lottieView.removeAllAnimatorListeners();
                lottieView.setAlpha(0.0f);

                // 执行完成回调
                Runnable completedCompletion = currentCompletion;
                // The field is read at end time rather than the completion argument, because calls
                // made during the run have wrapped it. Clearing it before running lets the
                // replayed call start a fresh run instead of queuing again.
                currentCompletion = null;
                if (completedCompletion != null) {
                    completedCompletion.run();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 创建进入动画
     */
    private AnimatorSet createMoveInAnimation(View giftContainer, PointF startPoint, PointF midPoint) {
        // Moves the container's top-left along a cubic curve, so its centre travels from
        // startPoint to midPoint. At the same time alpha goes 0→1 and scale 0.1→1, all
        // decelerating over 550 ms, and scaling about the default centre pivot keeps the shrunken
        // image centred on the path. Example at density 2 on a 1080×1920 overlay, with start (984,
        // 1824): half size 340, top-left from (644, 1484) to (200, 620).
        AnimatorSet animatorSet = new AnimatorSet();

        // 容器中心偏移
        int halfWidth = giftContainer.getLayoutParams().width / 2;
        int halfHeight = giftContainer.getLayoutParams().height / 2;

        // 计算实际位置
        float startX = startPoint.x - halfWidth;
        float startY = startPoint.y - halfHeight;
        float endX = midPoint.x - halfWidth;
        float endY = midPoint.y - halfHeight;

        // 创建路径动画
        Path path = new Path();
        path.moveTo(startX, startY);
        // The first control point equals the start. The second sits at the right edge, inset by
        // half the container, at the target height (740, 620 in the example), so the path swings
        // out to the right before settling.
        path.cubicTo(
            startX, startY,
            getWidth() - halfWidth, endY,
            endX, endY
        );

        // With two properties and a Path, X and Y are set together from each point along the path.
        ObjectAnimator pathAnimator = ObjectAnimator.ofFloat(giftContainer, View.X, View.Y, path);
        pathAnimator.setDuration(MOVE_IN_DURATION);
        pathAnimator.setInterpolator(new DecelerateInterpolator());

        // 透明度动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(giftContainer, View.ALPHA, 0.0f, 1.0f);
        alphaAnimator.setDuration(MOVE_IN_DURATION);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());

        // 缩放动画
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(giftContainer, View.SCALE_X, 0.1f, 1.0f);
        scaleXAnimator.setDuration(MOVE_IN_DURATION);
        scaleXAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(giftContainer, View.SCALE_Y, 0.1f, 1.0f);
        scaleYAnimator.setDuration(MOVE_IN_DURATION);
        scaleYAnimator.setInterpolator(new DecelerateInterpolator());

        animatorSet.playTogether(pathAnimator, alphaAnimator, scaleXAnimator, scaleYAnimator);
        return animatorSet;
    }

    /**
     * 创建退出动画
     */
    private AnimatorSet createMoveOutAnimation(View giftContainer, PointF midPoint, PointF endPoint) {
        // Moves the container in a straight line from where the entry left it (midpoint minus half
        // the size) to endPoint minus half the size, so its centre lands on endPoint. Alpha goes
        // 1→0 and scale 1→0.1, accelerating over 700 ms. With endPoint (96, 96) and half size 340,
        // the top-left ends at (-244, -244).
        AnimatorSet animatorSet = new AnimatorSet();

        int halfWidth = giftContainer.getLayoutParams().width / 2;
        int halfHeight = giftContainer.getLayoutParams().height / 2;

        // 起点（中间位置）
        float startX = midPoint.x;
        float startY = midPoint.y;

        // 终点
        float endX = endPoint.x - halfWidth;
        float endY = endPoint.y - halfHeight;

        // 位置动画
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(giftContainer, View.X, startX - halfWidth, endX);
        xAnimator.setDuration(MOVE_OUT_DURATION);
        xAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(giftContainer, View.Y, startY - halfHeight, endY);
        yAnimator.setDuration(MOVE_OUT_DURATION);
        yAnimator.setInterpolator(new AccelerateInterpolator());

        // 透明度动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(giftContainer, View.ALPHA, 1.0f, 0.0f);
        alphaAnimator.setDuration(MOVE_OUT_DURATION);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());

        // 缩放动画
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(giftContainer, View.SCALE_X, 1.0f, 0.1f);
        scaleXAnimator.setDuration(MOVE_OUT_DURATION);
        scaleXAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(giftContainer, View.SCALE_Y, 1.0f, 0.1f);
        scaleYAnimator.setDuration(MOVE_OUT_DURATION);
        scaleYAnimator.setInterpolator(new AccelerateInterpolator());

        animatorSet.playTogether(xAnimator, yAnimator, alphaAnimator, scaleXAnimator, scaleYAnimator);
        return animatorSet;
    }

    /**
     * 播放粒子动画
     */
    private void playLottieAnimation() {
        // 设置初始状态
        lottieView.setAlpha(0.0f);
        // Fades the looping particles in to 30% over 100 ms. These animators run apart from the
        // gift's AnimatorSet, which is why that set's end listener also cancels playback.
        lottieView.playAnimation();

        // 入场闪光
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(lottieView, View.ALPHA, 0.0f, 0.3f);
        showAnimator.setDuration(100L);
        showAnimator.start();

        // 礼物消失时，粒子效果也随之一同消失
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(lottieView, View.ALPHA, 0.3f, 0.0f);
        hideAnimator.setDuration(MOVE_OUT_DURATION);
        // Lines the particle fade-out up with the gift's exit window, 2050–2750 ms.
        hideAnimator.setStartDelay(MOVE_IN_DURATION + PAUSE_DURATION);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.cancelAnimation();
            }
        });
        hideAnimator.start();
    }

    /**
     * 播放数字动画
     */
    private void playNumberAnimation(int number) {
        // 设置数字位置（距左侧3/4宽度处，垂直居中）
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) numberView.getLayoutParams();
        // The badge's left edge sits at three quarters of the width, vertically centred. Example:
        // a 1080×1920 overlay at density 2 gives a left margin of 810 and a top margin of (1920 −
        // 88) / 2 = 916.
        layoutParams.leftMargin = (int) (getWidth() * 0.75);
        layoutParams.topMargin = (getHeight() - dpToPx(44)) / 2;
        numberView.setLayoutParams(layoutParams);

        // 设置数字
        numberView.setNumber(number);

        // 初始状态
        numberView.setAlpha(0.0f);
        numberView.setScaleX(1.0f);
        numberView.setScaleY(1.0f);

        // 入场淡入动画
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(numberView, View.ALPHA, 0.0f, 1.0f);
        // Badge timeline: it fades in over 0–500 ms and grows to 1.5× over 250–750 ms. It shrinks
        // back and fades out over 1750–2550 ms, before the run end at 2750 ms removes it.
        alphaIn.setDuration(500L);
        alphaIn.start();

        AnimatorSet animatorSetIn = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(numberView, View.SCALE_X, 1.0f, 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(numberView, View.SCALE_Y, 1.0f, 1.5f);
        // The set's duration overrides each child's, so both scale animators last 500 ms.
        animatorSetIn.setDuration(500L);
        animatorSetIn.setStartDelay(250L);
        animatorSetIn.playTogether(scaleX, scaleY);
        animatorSetIn.start();

        AnimatorSet animatorSetOut = new AnimatorSet();
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(numberView, View.SCALE_X, 1.5f, 1.0f);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(numberView, View.SCALE_Y, 1.5f, 1.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(numberView, View.ALPHA, 1.0f, 0.0f);
        animatorSetOut.setDuration(800L);
        animatorSetOut.setStartDelay(1750L);
        animatorSetOut.playTogether(scaleXOut, scaleYOut, alphaAnimator);
        animatorSetOut.start();
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 170 dp at density 2.625 is 446.25, giving 446.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Stops the particle playback and clears any view animation on it.
     */
    public void cleanup() {
        lottieView.cancelAnimation();
        lottieView.clearAnimation();
    }
}
