/*
 * Shows the progress of a single generation task as a pill-shaped overlay whose width moves
 * between a 44dp circle and a 167dp pill with a status label. Each updateProcess call chooses one
 * of two modes. A queued task shows a looping Lottie spinner and an "N in line" label. A started
 * task shows a ring with a percentage, advanced by a per-second timer or set from the reported
 * ratio. Width changes are animated, and the target comes from the shared expanded flag on
 * AIGenProgressManager. A tap runs the external listener and then navigates through
 * AIGenProgressClickHandler, and detaching from the window stops all timers and animations.
 */
package ai.enjoy.business.allprogress;

import ai.enjoy.net.api.common.AiGeneratorProgressVO;
import ai.enjoy.net.api.cultivation.AiGeneratorPlanVO;
import ai.enjoy.utils.UIUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * AIGenProgressView - 小画中画进度条视图
 *
 * 特性：
 * - 收起/展开动画 (44dp ↔ 167dp)
 * - 环形进度条 (1-99%)
 * - Lottie Loading 动画
 * - "Converting" / "in line" 状态文字
 * - 2秒延迟展开
 */
public class AIGenProgressView extends FrameLayout {

    // 尺寸常量 (收起 44x44, 展开 167x44)
    private static final int WIDTH_EXPANDED = 167;
    /**
     * All sizes here are in dp and go through dpToPx; the collapsed width equals HEIGHT, so
     * collapsed the view is a square.
     */
    private static final int WIDTH_COLLAPSED = 44;
    private static final int HEIGHT = 44;
    private static final int CIRCLE_SIZE = 36;

    // 动画时长
    private static final long EXPAND_DELAY = 2000; // 2秒延迟展开
    /**
     * Used for both the expand and the collapse animator.
     */
    private static final long EXPAND_ANIMATION_DURATION = 500; // 0.5秒动画

    // 子视图
    private FrameLayout circleView;
    /**
     * Sits inside circleView and is swapped with animationView depending on whether the task is
     * queued.
     */
    private CircularProgressView circularProgressBar;
    private TextView progressLabel;
    private TextView convertLabel;
    private LottieAnimationView animationView;

    // Handler
    private Handler mainHandler;
    /**
     * Kept so a delayed expand can be removed from mainHandler before it fires.
     */
    private Runnable pendingExpandAction;
    /**
     * Non-null only while an expand or collapse runs; the end listener resets it to null.
     */
    private ValueAnimator expandCollapseAnimator;

    // 数据
    private AiGeneratorPlanVO model;
    /**
     * Ticks on its own background thread, and each tick is posted to mainHandler so the UI is
     * touched only on the main thread.
     */
    private Timer progressTimer;
    /**
     * Percent shown by the ring, held between 1 and 99 while the timer drives it.
     */
    private int currentProgress = 0;
    private View.OnClickListener clickListener;
    private AIGenProgressClickHandler clickHandler;

    public AIGenProgressView(Context context) {
        this(context, null);
    }

    public AIGenProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AIGenProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Bound to the main looper so timer ticks and delayed expands run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

        // Lets child content draw past this view's bounds instead of being cut off.
        setClipChildren(false);
        setClipToPadding(false);

        // 背景
        setupBackground();

        // 初始化各子视图
        initCircleView();
        initProgressViews();
        initConvertLabel();
        initAnimationView();

        // 点击处理
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            handleViewTapped();
        });
    }

    /**
     * 设置背景样式 (圆角 + 半透明 + 描边)
     */
    private void setupBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#66000000")); // 黑色 40%
        // Radius is half the height (22dp), so both ends are fully round and the collapsed 44x44
        // view is a circle.
        background.setCornerRadius(dpToPx(HEIGHT / 2));
        background.setStroke(dpToPx(1), Color.WHITE);
        setBackground(background);
    }

    /**
     * 初始化圆形背景视图
     */
    private void initCircleView() {
        circleView = new FrameLayout(getContext());
        GradientDrawable circleBackground = new GradientDrawable();
        circleBackground.setColor(Color.parseColor("#3DFFFFFF")); // 白色 24%
        circleBackground.setCornerRadius(dpToPx(CIRCLE_SIZE / 2));
        circleView.setBackground(circleBackground);

        LayoutParams circleParams = new LayoutParams(dpToPx(CIRCLE_SIZE), dpToPx(CIRCLE_SIZE));
        circleParams.leftMargin = dpToPx(4);
        // (44 - 36) / 2 = 4dp, which together with the 4dp left margin centres the circle inside
        // the collapsed square.
        circleParams.topMargin = dpToPx((HEIGHT - CIRCLE_SIZE) / 2);
        circleParams.gravity = Gravity.START | Gravity.TOP;
        addView(circleView, circleParams);
    }

    /**
     * 初始化进度条和百分比文字
     */
    private void initProgressViews() {
        // 环形进度条
        circularProgressBar = new CircularProgressView(getContext());
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        circleView.addView(circularProgressBar, progressParams);

        // 百分比文字
        progressLabel = new TextView(getContext());
        progressLabel.setText("1%");
        progressLabel.setTextColor(Color.WHITE);
        progressLabel.setTextSize(14);
        progressLabel.setGravity(Gravity.CENTER);
        // Removing font padding keeps the percentage text vertically centred inside the 36dp
        // circle.
        progressLabel.setIncludeFontPadding(false); // 移除字体填充
        // 设置 Hind 字体 (weight: 700)
        UIUtil.applyHindTypefaceWithWeight(getContext(), progressLabel, 700);
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        labelParams.gravity = Gravity.CENTER;
        circleView.addView(progressLabel, labelParams);
    }

    /**
     * 初始化转换状态文字
     */
    private void initConvertLabel() {
        convertLabel = new TextView(getContext());
        convertLabel.setText("Converting");
        convertLabel.setTextColor(Color.WHITE);
        convertLabel.setTextSize(12); // fontSize: 12, weight: regular
        convertLabel.setMaxLines(2);
        convertLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // 设置 Roboto 字体 (weight: regular)
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), convertLabel, 400);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // 50dp clears the 4dp margin plus the 36dp circle and leaves a 10dp gap, so the label is
        // revealed only as the width grows past the circle.
        labelParams.leftMargin = dpToPx(50);
        labelParams.rightMargin = dpToPx(10);
        addView(convertLabel, labelParams);
    }

    /**
     * 初始化 Lottie 动画视图
     */
    private void initAnimationView() {
        animationView = new LottieAnimationView(getContext());
        animationView.setAnimation("loading.json");
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        animationView.setVisibility(GONE); // 默认隐藏

        // leftMargin 2dp, topMargin 5dp
        LayoutParams animParams = new LayoutParams(dpToPx(50), dpToPx(50));
        // At 50dp the spinner is larger than the 36dp circle that holds it, and the margins shift
        // it down and right from centre.
        animParams.gravity = Gravity.CENTER;
        animParams.leftMargin = dpToPx(2);
        animParams.topMargin = dpToPx(5);
        circleView.addView(animationView, animParams);
    }

    // ==================== 展开/收起动画 ====================

    /**
     * 展开视图 (带可选延迟)
     */
    public void expand(AIGenProgressManager manager, boolean delayed) {
        cancelExpandCollapseAnimation();

        // A view with no layout params counts as width 0, so it is never treated as already
        // expanded.
        int currentWidth = getLayoutParams() != null ? getLayoutParams().width : 0;
        // A 5 px tolerance absorbs rounding: at density 3, 167dp is 501 px, so any width from 497
        // to 505 counts as expanded and only the manager flag is set.
        if (Math.abs(currentWidth - dpToPx(WIDTH_EXPANDED)) < 5) {
            manager.setGlobalExpanded(true);
            return;
        }

        // The start width is read when the action runs, not when it is scheduled, because the
        // width may change during the 2 s delay.
        Runnable expandAction = () -> {
            // Cleared first so a later cancel does not try to remove an action that has already
            // run.
            pendingExpandAction = null;

            int startWidth = getLayoutParams() != null ? getLayoutParams().width : 0;
            int endWidth = dpToPx(WIDTH_EXPANDED);

            expandCollapseAnimator = ValueAnimator.ofInt(startWidth, endWidth);
            expandCollapseAnimator.setDuration(EXPAND_ANIMATION_DURATION);
            expandCollapseAnimator.addUpdateListener(animation -> {
                int width = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params != null) {
                    params.width = width;
                    // The width is written back each frame, which makes the parent lay the view
                    // out again at the new size.
                    setLayoutParams(params);
                }
            });
            expandCollapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    expandCollapseAnimator = null;
                    // The shared flag turns true only after the animation ends, not when the
                    // expand is requested.
                    manager.setGlobalExpanded(true);
                }
            });
            expandCollapseAnimator.start();
        };

        if (delayed) {
            // Stored so cancelExpandCollapseAnimation, or a later collapse, can drop the expand
            // before the 2 s have passed.
            pendingExpandAction = expandAction;
            mainHandler.postDelayed(pendingExpandAction, EXPAND_DELAY);
        } else {
            expandAction.run();
        }
    }

    /**
     * 收起视图
     */
    public void collapse(AIGenProgressManager manager) {
        // Drops any pending delayed expand as well, so a collapse issued during the delay wins.
        cancelExpandCollapseAnimation();

        int currentWidth = getLayoutParams() != null ? getLayoutParams().width : 0;
        if (Math.abs(currentWidth - dpToPx(WIDTH_COLLAPSED)) < 5) {
            manager.setGlobalExpanded(false);
            return;
        }

        // Unlike expand, collapse is never delayed and animates from the width read above.
        int startWidth = currentWidth;
        int endWidth = dpToPx(WIDTH_COLLAPSED);

        expandCollapseAnimator = ValueAnimator.ofInt(startWidth, endWidth);
        expandCollapseAnimator.setDuration(EXPAND_ANIMATION_DURATION);
        expandCollapseAnimator.addUpdateListener(animation -> {
            int width = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = width;
                setLayoutParams(params);
            }
        });
        expandCollapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expandCollapseAnimator = null;
                manager.setGlobalExpanded(false);
            }
        });
        expandCollapseAnimator.start();
    }

    /**
     * 取消正在进行的展开/收起动画
     */
    private void cancelExpandCollapseAnimation() {
        if (pendingExpandAction != null) {
            mainHandler.removeCallbacks(pendingExpandAction);
            pendingExpandAction = null;
        }
        // Only a running animator is cancelled; this keeps two width animations from writing
        // layout params at the same time.
        if (expandCollapseAnimator != null && expandCollapseAnimator.isRunning()) {
            expandCollapseAnimator.cancel();
            expandCollapseAnimator = null;
        }
    }

    /**
     * 立即设置展开/收起状态 (无动画)
     */
    public void setExpandedImmediately(boolean expanded) {
        // Only the layout width changes: no animation is cancelled, the manager flag is left
        // unchanged, and nothing happens if the view has no layout params yet.
        int width = expanded ? dpToPx(WIDTH_EXPANDED) : dpToPx(WIDTH_COLLAPSED);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            setLayoutParams(params);
        }
    }

    // ==================== 进度更新 ====================

    /**
     * 更新进度数据
     */
    public void updateProcess(AiGeneratorPlanVO model, AIGenProgressManager manager) {
        // Stored before the null checks so getModel and tap handling always see the latest value,
        // even null.
        this.model = model;

        // With no model or no progress, the timer stops but the views keep whatever they last
        // showed.
        if (model == null) {
            stopProgressTimer();
            return;
        }

        AiGeneratorProgressVO progress = model.getAiTaskProgress();
        if (progress == null) {
            stopProgressTimer();
            return;
        }

        Integer queueCount = progress.getQueueCount();

        // Only an explicit 0 means the task has started; a null queue count falls through to the
        // queued branch.
        if (queueCount != null && queueCount == 0) {
            // 任务已开始
            animationView.setVisibility(GONE);
            animationView.cancelAnimation();
            circularProgressBar.setVisibility(VISIBLE);
            progressLabel.setVisibility(VISIBLE);

            Boolean finish = progress.getFinish();
            // Only an explicit false starts the timer; true or null shows the reported ratio as a
            // fixed value.
            if (finish != null && !finish) {
                // 按新逻辑启动进度条
                setupNewProgressLogic(model);
            } else {
                stopProgressTimer();
                // A missing ratio shows 99; for example, ratio 45 draws a 0.45 ring and the text
                // "45%".
                int ratio = progress.getRatio() != null ? progress.getRatio() : 99;
                circularProgressBar.setProgress(ratio / 100f);
                String progressText = ratio + "%";
                progressLabel.setText(progressText);
            }

            updateConvertLabel(model);
        } else {
            // 任务在队列中
            stopProgressTimer(); // 停止进度计时器

            // The spinner replaces the ring while the task is queued, and any timer was stopped
            // above so it cannot overwrite this state.
            animationView.setVisibility(VISIBLE);
            animationView.playAnimation();
            circularProgressBar.setVisibility(GONE);
            progressLabel.setVisibility(GONE);
            // A queue count of 3 gives "3 in line"; a null count is shown as 1.
            int count = queueCount != null ? queueCount : 1;
            String queueText = count + " in line";
            convertLabel.setText(queueText);
        }

        // Runs after every non-null update, so a view that is reused or newly added picks up the
        // shared expanded state.
        syncExpandState(manager);
    }

    /**
     * 同步展开/收起状态
     */
    private void syncExpandState(AIGenProgressManager manager) {
        int currentWidth = getLayoutParams() != null ? getLayoutParams().width : 0;
        int expandedWidth = dpToPx(WIDTH_EXPANDED);
        int collapsedWidth = dpToPx(WIDTH_COLLAPSED);

        // The view counts as expanded only within 5 px of the expanded width; any other width,
        // including mid-animation, counts as collapsed.
        boolean isExpanded = Math.abs(currentWidth - expandedWidth) < 5;
        boolean shouldBeExpanded = manager.isGlobalExpanded();

        if (isExpanded == shouldBeExpanded) {
            return; // 状态已同步
        }

        if (shouldBeExpanded) {
            // Expanding waits 2 s, while collapsing (below) starts at once.
            expand(manager, true); // 带延迟展开
        } else {
            collapse(manager);
        }
    }

    /**
     * 更新转换标签文字
     */
    private void updateConvertLabel(AiGeneratorPlanVO model) {
        // With display name "Cat", family name "Tabby" and a subFeatureType other than "outfit",
        // the label reads "Creating Cat Tabby".
        String text = "Creating ";
        if (model.getDisplayName() != null) {
            text = "Creating " + model.getDisplayName();
        }
        if (model.getFamilyName() != null && !"outfit".equals(model.getSubFeatureType())) {
            text = text + " " + model.getFamilyName();
        }
        convertLabel.setText(text);
    }

    /**
     * 新模型进度逻辑
     */
    private void setupNewProgressLogic(AiGeneratorPlanVO model) {
        // Stops any earlier timer first so that two timers never increment currentProgress
        // together.
        stopProgressTimer();

        long currentTimestamp = System.currentTimeMillis();
        AiGeneratorProgressVO progress = model.getAiTaskProgress();
        // progressTime is subtracted from System.currentTimeMillis, so it must be epoch
        // milliseconds; if it is missing, elapsed time is 0.
        long progressTime = progress.getProgressTime() != null ? progress.getProgressTime() : currentTimestamp;

        // 计算初始进度
        int initialProgress = (int) ((currentTimestamp - progressTime) / 1000);
        // One percent per elapsed second, clamped to 1..99: started 30 s ago shows 30%, 200 s ago
        // shows 99%, and a start time now or in the future shows 1%.
        currentProgress = initialProgress >= 99 ? 99 : (initialProgress <= 0 ? 1 : initialProgress);

        // 更新UI
        updateProgressUI();

        // 启动每秒更新
        progressTimer = new Timer();
        // The first tick comes one second after the initial value is drawn, and then once every
        // second.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(() -> updateProgressEverySecond());
            }
        }, 1000, 1000);
    }

    /**
     * 每秒更新进度
     */
    private void updateProgressEverySecond() {
        // Adds one percent per tick; at 99 the timer stops, so the timer alone never shows 100%.
        currentProgress++;

        if (currentProgress >= 99) {
            currentProgress = 99;
            stopProgressTimer();
        }

        updateProgressUI();
    }

    /**
     * 更新进度条 UI
     */
    private void updateProgressUI() {
        // Converts the percent to the 0..1 fraction that CircularProgressView expects, so 37
        // becomes 0.37.
        circularProgressBar.setProgress(currentProgress / 100f);
        progressLabel.setText(currentProgress + "%");
    }

    /**
     * 停止进度计时器
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            // A cancelled Timer cannot be reused, so the field is nulled and setupNewProgressLogic
            // creates a fresh one.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    // ==================== 事件处理 ====================

    /**
     * 处理视图点击
     */
    private void handleViewTapped() {
        // 跳转逻辑
        if (model != null && model.getFeatureType() != null) {
            // Navigation needs an Activity resolved from the context; the click handler is created
            // on the first tap and reused after that.
            if (UIUtil.getActivity(getContext()) != null) {
                if (clickHandler == null) {
                    clickHandler = new AIGenProgressClickHandler(UIUtil.getActivity(getContext()));
                }
                clickHandler.handleClick(model);
            }
        }
    }

    /**
     * 设置点击监听器
     */
    public void setOnViewClickListener(OnClickListener listener) {
        // Runs before the built-in navigation on every tap; passing null leaves only the
        // navigation.
        this.clickListener = listener;
    }

    /**
     * 获取关联的模型
     */
    public AiGeneratorPlanVO getModel() {
        return model;
    }

    /**
     * 清理资源
     */
    public void cleanup() {
        stopProgressTimer();
        cancelExpandCollapseAnimation();
        if (animationView != null) {
            animationView.cancelAnimation();
        }
        // Also removes any ticks already posted by the timer and any pending delayed expand still
        // queued on the handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the timer, so it no longer keeps posting updates for a view that is
        // gone.
        cleanup();
    }

    // ==================== 工具方法 ====================

    private int dpToPx(int dp) {
        // Truncates toward zero: 167dp at density 2.75 gives 459.25, which becomes 459 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}
