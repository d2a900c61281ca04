/*
 * Plays a full-window overlay that lifts an item image over its source view, swaps it for an ore
 * image and flies it to an ore counter that slides in from the right. The counter counts up to the
 * new total and then slides back out. The constructor captures the display size and status-bar
 * height and builds both children at fixed positions. show() attaches the overlay to the decor
 * view, starts the first stage one frame later and separately schedules dismissal after
 * TOTAL_DURATION. The stages chain through animator end listeners, and dismissal removes the
 * overlay and calls the optional completion listener.
 */
package ai.enjoy.business.home.homeplace.excretacleananim;

import ai.enjoy.R;
import ai.enjoy.net.api.cultivation.PetExcretaEnum;
import ai.enjoy.utils.DensityUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvishew.xlog.XLog;

/**
 * StoneAnimationView - 石头掉落动画View
 * 添加到Activity的decorView上，与页面布局解耦
 */
public class StoneAnimationView extends FrameLayout {

    private static final String TAG = "StoneAnimationView";

    // 动画时长配置（毫秒）
    private static final int FIRST_STAGE_DURATION = 600;   // 第一阶段：物品缩进+蹦开 0.6s
    private static final int SECOND_STAGE_DURATION = 800;  // 第二阶段：物品飞入矿 0.8s
    private static final int ORE_VIEW_EXIT_DURATION = 800; // 矿视图退场 0.8s
    /**
     * With the first stage posted one frame after attach, the stages end at about 600ms, 1400ms
     * and 2200ms, leaving roughly 300ms before the timed dismissal at 2500ms; a stage lengthened
     * past that gap is cut off when the overlay is removed.
     */
    private static final int TOTAL_DURATION = 2500;        // 总时长 2.5s

    // 组件
    private ImageView excretaImageView;
    private OreDisplayView oreDisplayView;

    // 数据
    private PetExcretaEnum excretaType;
    private int excretaImgResId;
    private int gainOre;
    /**
     * Used directly as margins inside the decor view, so the image lands over the source only
     * while the decor view's origin matches the screen origin.
     */
    private Rect startRect;  // 屏幕坐标系中的起始位置
    private int currentOre;

    // 屏幕数据
    private int screenWidth;
    private int screenHeight;
    /**
     * Zero when the platform dimension cannot be found, and the counter then sits 100dp from the
     * very top.
     */
    private int statusBarHeight;

    // 动画完成回调
    private OnAnimationCompleteListener onCompleteListener;

    /**
     * 构造函数
     *
     * @param context Context
     * @param excretaType 排泄物类型
     * @param excretaImgResId 排泄物图片资源ID
     * @param gainOre 获得的石头数量
     * @param startRect 起始位置矩形（屏幕坐标系）
     * @param currentOre 当前石头数量
     */
    public StoneAnimationView(Context context,
                              PetExcretaEnum excretaType,
                              int excretaImgResId,
                              int gainOre,
                              Rect startRect,
                              int currentOre) {
        super(context);

        this.excretaType = excretaType;
        this.excretaImgResId = excretaImgResId;
        this.gainOre = gainOre;
        this.startRect = startRect;
        this.currentOre = currentOre;

        // 获取屏幕尺寸
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics come from the default display, because this view has not been measured yet and
        // its own width would still be zero here.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        // 获取状态栏高度
        this.statusBarHeight = getStatusBarHeight();

        // init must run after the screen fields above are set, since createUI places the counter
        // relative to screenWidth and statusBarHeight.
        init();
    }

    /**
     * 初始化视图
     */
    private void init() {
        // 铺满父布局
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));

        setBackgroundColor(Color.TRANSPARENT);
        // Being clickable makes the full-window overlay consume taps, so the page underneath
        // cannot be touched until dismissal.
        setClickable(true);  // 阻止点击事件穿透

        XLog.tag(TAG).d("init: type=%s, gainOre=%d, startRect=%s, currentOre=%d",
                excretaType, gainOre, startRect, currentOre);

        // 创建UI组件
        createUI();
    }

    /**
     * 创建UI组件
     */
    private void createUI() {
        // 创建排泄物ImageView，使用传入的起始位置
        if (startRect != null) {
            // Without a rectangle no image is created; the first stage then returns early, and
            // only the hidden counter exists until the timed dismissal.
            excretaImageView = new ImageView(getContext());
            excretaImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            excretaImageView.setImageResource(excretaImgResId);

            // 使用起始位置设置布局参数
            LayoutParams excretaLayoutParams = new LayoutParams(
                    startRect.width(),
                    startRect.height()
            );
            // The margins place the top-left corner and the layout size copies the rectangle, so
            // at rest the image exactly covers the source view's transformed bounds.
            excretaLayoutParams.leftMargin = startRect.left;  // 屏幕坐标
            excretaLayoutParams.topMargin = startRect.top;    // 屏幕坐标

            excretaImageView.setLayoutParams(excretaLayoutParams);
            addView(excretaImageView);
        }

        // 创建矿UI，放在右侧屏幕外
        oreDisplayView = new OreDisplayView(getContext());
        // The counter starts at the total before the reward; updateUI repeats the text that
        // setOreCount already wrote.
        oreDisplayView.setOreCount(currentOre);
        oreDisplayView.updateUI();
        oreDisplayView.setOreIcon(R.drawable.icon_ore_coin);
        // 初始位置在右侧屏幕外
        int oreViewWidth = dpToPx(100);
        int oreViewHeight = dpToPx(32);
        int oreViewTopMargin = statusBarHeight + dpToPx(100); // 状态栏下方100dp

        LayoutParams oreLayoutParams = new LayoutParams(oreViewWidth, oreViewHeight);
        // A left margin equal to the display width puts the counter just past the right edge; the
        // stages move it only through translationX, so this margin stays its off-screen home.
        oreLayoutParams.leftMargin = screenWidth;  // 在屏幕外右侧
        oreLayoutParams.topMargin = oreViewTopMargin;

        oreDisplayView.setLayoutParams(oreLayoutParams);
        addView(oreDisplayView);
    }

    /**
     * 显示动画（添加到Activity的decorView）
     *
     * @param activity 当前 Activity
     */
    public void show(android.app.Activity activity) {
        // A finishing activity gets no overlay, no scheduled dismissal and so no completion
        // callback.
        if (activity == null || activity.isFinishing()) {
            XLog.tag(TAG).w("show: activity is null or finishing");
            return;
        }

        // 添加到 Activity 的 decorView
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this);
        XLog.tag(TAG).d("show: added to decorView");

        // 延迟一帧启动动画，确保view已经layout
        post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the first stage until after the attach has been handled, so the
                // animated views have laid-out positions.
                startAnimation();
            }
        });

        // 动画结束后移除view
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            // This timer runs on its own clock and is tied to no animator, so it fires 2500ms
            // after show whatever state the stages are in.
            @Override
            public void run() {
                dismiss();
            }
        }, TOTAL_DURATION);
    }

    /**
     * 关闭并移除动画View
     */
    private void dismiss() {
        // The view is removed only while it is still attached, but the listener below is called
        // either way.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            XLog.tag(TAG).d("dismiss: removed from parent");
        }

        // 触发完成回调
        if (onCompleteListener != null) {
            onCompleteListener.onComplete();
        }
    }

    /**
     * 设置动画完成监听器
     *
     * @param listener 监听器
     */
    public void setOnAnimationCompleteListener(OnAnimationCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        startFirstStageAnimation();
    }

    /**
     * 第一阶段动画：物品快速缩进图片 + 蹦开到右上角
     */
    private void startFirstStageAnimation() {
        // Returning here also skips the counter slide-in and every later stage.
        if (excretaImageView == null) {
            XLog.tag(TAG).w("startFirstStageAnimation: excretaImageView is null");
            return;
        }

        // 创建动画集合
        AnimatorSet animatorSet = new AnimatorSet();

        // 排泄物向上蹦出并淡出，换成矿石图片后再淡入
        ObjectAnimator scaleDownAnimator = ObjectAnimator.ofFloat(excretaImageView, "translationY",
                0, -dpToPx(30));
        // The fades split the 600ms stage: the fade-out runs from 0 to 300ms, then its end
        // listener swaps in the ore image, and the fade-in runs from 300 to 600ms, so the swap
        // happens while the image is invisible.
        ObjectAnimator alphaOutAnimator = ObjectAnimator.ofFloat(excretaImageView, "alpha",
                1f, 0f);
        alphaOutAnimator.setDuration(300);
        alphaOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The type stored at construction picks the stone image; getOreImageRes returns 0
                // for types it does not list.
                excretaImageView.setImageResource(getOreImageRes(excretaType));
            }
        });

        ObjectAnimator alphaInAnimator = ObjectAnimator.ofFloat(excretaImageView, "alpha",
                0f, 1f);
        alphaInAnimator.setStartDelay(300);
        alphaInAnimator.setDuration(300);

        // 同时矿UI从右侧屏幕外滑入
        int oreTargetX = screenWidth - dpToPx(80); // 在屏幕右侧
        ObjectAnimator oreJumpAnimator = ObjectAnimator.ofFloat(oreDisplayView, "translationX",
                0, oreTargetX - screenWidth);

        // 组合动画
        animatorSet.playTogether(scaleDownAnimator, alphaOutAnimator, alphaInAnimator, oreJumpAnimator);
        // Only the lift and the counter slide get the full 600ms; the fades keep their own 300ms
        // because the set has no duration of its own, and the set's decelerate interpolator
        // applies to all four.
        scaleDownAnimator.setDuration(FIRST_STAGE_DURATION);
        oreJumpAnimator.setDuration(FIRST_STAGE_DURATION);
        animatorSet.setInterpolator(new DecelerateInterpolator());

        // 动画结束时启动第二阶段
        animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startSecondStageAnimation();
            }
        });

        animatorSet.start();
        XLog.tag(TAG).d("startFirstStageAnimation: animation started");
    }

    /**
     * 第二阶段动画：物品飞入停在矿的位置旁边，同时矿数字增加
     */
    private void startSecondStageAnimation() {
        if (excretaImageView == null) {
            XLog.tag(TAG).w("startSecondStageAnimation: excretaImageView is null");
            return;
        }

        // 计算最终位置：停在矿UI的旁边
        int targetX = screenWidth - dpToPx(80); // 和矿UI放在同一x
        int targetY = statusBarHeight + dpToPx(100); // 和矿UI在同一Y轴

        // 创建动画集合
        AnimatorSet animatorSet = new AnimatorSet();

        // 排泄物飞行动画
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(excretaImageView, "x",
                excretaImageView.getX(), targetX);
        // The start values come from getX and getY, which include the 30dp lift from the first
        // stage, so the flight continues from the lifted spot; animating x and y changes the
        // translation, not the margins.
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(excretaImageView, "y",
                excretaImageView.getY(), targetY);

        // 排泄物逐渐变淡
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(excretaImageView, "alpha",
                1f, 0.2f);

        // 组合动画
        animatorSet.playTogether(xAnimator, yAnimator, scaleAnimator);
        // Setting the set's duration overrides each child's duration, so all three run for 800ms.
        animatorSet.setDuration(SECOND_STAGE_DURATION);
        animatorSet.setInterpolator(new DecelerateInterpolator());

        // 动画结束时启动矿视图退场动画
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // The image is removed as soon as it arrives, and only then does the counter start to
            // leave.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 移除排泄物View
                removeView(excretaImageView);
                // 启动矿视图退场动画
                startOreDisplayViewExitAnimation();
            }
        });

        // 同时更新矿数字
        animateOreCount(currentOre, currentOre + gainOre);

        // The count-up started just above runs for the same 800ms but separately from this set:
        // for currentOre 12 and gainOre 5, the badge steps from 12 to 17 while the image flies.
        animatorSet.start();
        XLog.tag(TAG).d("startSecondStageAnimation: animation started");
    }

    /**
     * 启动矿视图退场动画：向右滑回屏幕外
     */
    private void startOreDisplayViewExitAnimation() {
        // 创建动画
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(oreDisplayView, "translationX",
                oreDisplayView.getTranslationX(), 0f);
        // Animating translationX back to 0 returns the counter to its off-screen margin; this last
        // animation has no end listener, so removal relies on the dismissal timer.
        translateAnimator.setDuration(ORE_VIEW_EXIT_DURATION);
        translateAnimator.setInterpolator(new DecelerateInterpolator());
        translateAnimator.start();
        XLog.tag(TAG).d("startOreDisplayViewExitAnimation: ore display view exit started");
    }

    /**
     * 矿数字增加动画
     */
    private void animateOreCount(int fromValue, int toValue) {
        // ofInt interpolates whole numbers, so each frame writes an int straight to setOreCount;
        // when fromValue equals toValue the text never changes.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromValue, toValue);
        valueAnimator.setDuration(SECOND_STAGE_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                oreDisplayView.setOreCount(animatedValue);
            }
        });
        valueAnimator.start();
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, hence the zero default.
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * 获取掉落物图片资源ID
     */
    private int getOreImageRes(PetExcretaEnum excretaType) {
        // Each listed type maps to one of three stone images, with two pairs of types sharing an
        // image; any other type falls through to 0.
        switch (excretaType) {
            case PAW_PRINT_2:
                return R.drawable.icon_stone_1;
            case POOP_1:
                return R.drawable.icon_stone_2;
            case POOP_2:
                return R.drawable.icon_stone_3;
            case BABY_POOP_1:
                return R.drawable.icon_stone_1;
            case BABY_POOP_2:
                return R.drawable.icon_stone_3;
        }

        return 0; // 默认返回0，表示不设置图片
    }

    /**
     * 动画完成监听器接口
     */
    public interface OnAnimationCompleteListener {
        /**
         * Called once per dismissal on the main thread, after the overlay has been detached.
         */
        void onComplete();
    }
}
