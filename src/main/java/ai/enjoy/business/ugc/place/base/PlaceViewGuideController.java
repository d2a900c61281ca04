package ai.enjoy.business.ugc.place.base;

import ai.enjoy.R;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Place View Guide Controller
 * 
 * 负责处理 Guide 的 UI 表现。
 * 
 * 功能：
 * - Pick someone 标签显示/隐藏
 * - Touch Animation 显示/隐藏
 * - Timer 计时管理
 * - 滚动检测和事件处理
 * 
 * Guide 相关的状态保存在 GuideManager 中。
 */
public class PlaceViewGuideController {
    
    /**
     * Timer ticks and the delayed show run on the main looper, so fields are only touched from the
     * main thread.
     */
    private final Context context;
    
    // Guide Overlay Container（需要从外部设置）
    private ViewGroup guideOverlayContainer = null;
    
    // Guide 相关 UI
    private TextView pickSomeoneLabel;  // "Pick someone" 标签
    private CoffeeTouchAnimationView coffeeTouchAnimationView;  // 触摸动画
    
    // Guide 相关 Timer
    private final Handler guideTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * The runnable's identity marks the live timer. stopTimer nulls it, and a tick that finds it
     * replaced stops rescheduling.
     */
    private Runnable guideTimerRunnable = null;
    private boolean guideIsScrollDetected = false;  // 是否检测到滚动
    
    // 生命周期管理
    private boolean isDisposed = false;
    
    /**
     * 构造函数
     * 
     * @param context Context
     */
    public PlaceViewGuideController(Context context) {
        this.context = context;
    }
    
    /**
     * 设置 Guide Overlay Container
     * 
     * Guide 的 UI 元素（标签、动画等）需要添加到这个 container 中。
     * 
     * @param container Guide Overlay Container
     */
    public void setGuideOverlayContainer(ViewGroup container) {
        this.guideOverlayContainer = container;
    }
    
    /**
     * 设置 Guide 数据
     * 显示 Pick someone 标签，显示 touch animation，并启动 timer
     */
    public void setupCafeGuide() {
        // 检查全局状态：如果 guide 已完成，直接返回
        if (GuideManager.getInstance().isFinished()) {
            // Returns before resetting, so a finished guide's data in GuideManager is left as is.
            return;
        }
        
        // 重置 guide 数据
        GuideManager.getInstance().resetCoffeeGuideData();
        
        // 重置滚动状态
        guideIsScrollDetected = false;
        
        // 显示标签
        showPickSomeoneLabel();
        
        // 显示触摸动画
        showTouchAnimation();
        
        // 启动定时器
        startTimer();
    }
    
    /**
     * 显示 "Pick someone" 标签（白色文字，水平居中，靠近顶部）
     */
    private void showPickSomeoneLabel() {
        // With no container yet, nothing is shown, but setupCafeGuide still starts the timer.
        if (guideOverlayContainer == null) {
            return;
        }
        
        // 如果已经显示，不重复创建
        if (pickSomeoneLabel == null) {
            pickSomeoneLabel = new TextView(context);
            pickSomeoneLabel.setText(R.string.select_first_ai_firend);
            pickSomeoneLabel.setTextColor(Color.WHITE);
            pickSomeoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            UIUtil.applyHindTypefaceWithWeight(context,pickSomeoneLabel,700);
            pickSomeoneLabel.setGravity(Gravity.CENTER);
            
            // 创建 LayoutParams（水平居中，顶部位置）
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;  // 顶部水平居中
            params.topMargin = DensityUtil.dp2px(context, 80);  // 顶部留出一些空间
            
            guideOverlayContainer.addView(pickSomeoneLabel, params);
        }
        
        pickSomeoneLabel.setVisibility(View.VISIBLE);
    }
    
    /**
     * 移除 "Pick someone" 标签（完全移除）
     */
    private void removePickSomeoneLabel() {
        if (pickSomeoneLabel != null) {
            if (pickSomeoneLabel.getParent() != null) {
                ((ViewGroup) pickSomeoneLabel.getParent()).removeView(pickSomeoneLabel);
            }
            pickSomeoneLabel = null;
        }
    }
    
    /**
     * 显示触摸动画（全屏覆盖层，动画居中）
     * 
     * 用户按下时动画淡出并移除，触摸事件不被拦截。
     */
    public void showTouchAnimation() {
        // Unlike the label, the animation is not recreated after dispose.
        if (guideOverlayContainer == null || isDisposed) {
            return;
        }

        
        // 如果已经显示，先移除
        removeTouchAnimation();

        // The overlay is full screen so a press anywhere fades it out. Its touches pass through to
        // the list below.
        coffeeTouchAnimationView = new CoffeeTouchAnimationView(context);
        
        // 使用全屏 LayoutParams（MATCH_PARENT, MATCH_PARENT）
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        
        // 添加到 guideOverlayContainer
        guideOverlayContainer.addView(coffeeTouchAnimationView, params);
    }
    
    /**
     * 移除触摸动画
     */
    private void removeTouchAnimation() {
        if (coffeeTouchAnimationView != null) {
            coffeeTouchAnimationView.dispose();
            if (coffeeTouchAnimationView.getParent() != null) {
                ((ViewGroup) coffeeTouchAnimationView.getParent()).removeView(coffeeTouchAnimationView);
            }
            coffeeTouchAnimationView = null;
        }
    }
    
    /**
     * 启动 Guide Timer
     * 每秒检查一次用户行为：
     * - 如果用户滚动后停止滚动达到 2 秒，再延迟 2 秒显示 Touch Animation
     * - 如果用户点击了 Companion，停止 Timer
     */
    private void startTimer() {
        stopTimer();  // 先停止旧的 Timer
        
        guideTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // 检查组件是否已销毁
                if (isDisposed) {
                    return;
                }
                
                // 每秒触发一次
                onTimerTick();
                
                // 继续下一次（如果组件仍然有效）
            if (guideTimerRunnable == this) {
                    // Reschedules only while this is still the current runnable, so a tick that
                    // calls stopTimer ends the chain.
                    guideTimerHandler.postDelayed(this, 1000);
                }
            }
        };
        
        // The first tick comes one second after start, not immediately.
        guideTimerHandler.postDelayed(guideTimerRunnable, 1000);
    }
    
    /**
     * 停止 Guide Timer
     */
    private void stopTimer() {
        if (guideTimerRunnable != null) {
            guideTimerHandler.removeCallbacks(guideTimerRunnable);
            guideTimerRunnable = null;
        }
    }
    
    /**
     * Timer 每秒触发时的逻辑
     */
    private void onTimerTick() {
        GuideManager guideManager = GuideManager.getInstance();
        
        // 如果用户点击了 Companion，停止计数
        if (guideManager.isUserTouchCompanion()) {
            stopTimer();
            return;
        }
        
        // 如果用户有滚动，且停止滚动时间 >= 2秒，就触发动画
        if (guideManager.isUserTouchScroller() && guideManager.getUserStopScrollerTime() >= 2) {
            // The stop time is bumped once per tick and reset by onScrollEnd, so this fires only
            // after two or more quiet ticks. The timer is not restarted here; only setupCafeGuide
            // starts it again.
            stopTimer();  // 停止 timer（不再需要检测）
            // 延迟2秒后再显示 touch animation
            guideTimerHandler.postDelayed(() -> {
                if (!isDisposed && !guideManager.isUserTouchCompanion()) {
                    showTouchAnimation();
                }
            }, 2000);
            return;
        }
        
        // 累计停止滚动时间
        guideManager.incrementUserStopScrollerTime();
    }
    
    /**
     * 当滚动结束时调用
     * 第一次放下时标记为已滚动
     */
    public void onScrollEnd() {
        // 第一次放下时标记为已滚动
        if (!guideIsScrollDetected) {
            // Reported to GuideManager once per setup. setupCafeGuide clears the flag.
            guideIsScrollDetected = true;
            GuideManager.getInstance().setUserTouchScroller(true);
        }
        
        // 每次放下时重置停止滚动时间
        GuideManager.getInstance().setUserStopScrollerTime(0);
    }
    
    /**
     * 处理用户点击 Companion 后的 Guide UI 处理
     * 移除 Touch Animation 并停止 Timer
     */
    public void onCompanionClicked() {
        // 检查全局状态：如果 guide 已完成，直接返回
        if (GuideManager.getInstance().isFinished()) {
            return;
        }
        
        // 标记用户已点击
        GuideManager.getInstance().setUserTouchCompanion(true);
        
        // 停止 timer
        stopTimer();
        
        // 移除触摸动画
        removeTouchAnimation();
    }
    
    /**
     * 通知 Guide UI 用户已进入聊天界面
     * 
     * UI 处理：
     * - 隐藏标签
     * - 移除 Touch Animation
     * - 停止 Timer
     */
    public void onGuideEnterChat() {
        // 隐藏标签
        if (pickSomeoneLabel != null) {
            // Hidden, not removed, so onGuideExitChat can show it again. Only dispose removes it.
            pickSomeoneLabel.setVisibility(View.GONE);
        }
        
        // 移除 Touch Animation
        removeTouchAnimation();
        
        // 停止 Timer
        stopTimer();
    }
    
    /**
     * 通知 Guide UI 用户已退出聊天界面
     * 
     * UI 处理：
     * - 显示标签（如果 Guide 未完成）
     */
    public void onGuideExitChat() {
        // 恢复标签显示
        if (pickSomeoneLabel != null) {
            // 检查是否已完成，如果未完成则显示标签
            boolean isFinished = GuideManager.getInstance().isFinished();
            // Reads the finished state on each exit, so a guide completed inside chat keeps the
            // label hidden.
            pickSomeoneLabel.setVisibility(isFinished ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * 通知 Guide UI Guide Flow 已完成
     * 
     * UI 处理：
     * - 停止 Timer
     * - 移除 Touch Animation
     * - 隐藏标签
     */
    public void onGuideFinished() {
        // 停止 Timer
        stopTimer();
        
        // 移除 Touch Animation
        removeTouchAnimation();
        
        // 隐藏标签
        if (pickSomeoneLabel != null) {
            pickSomeoneLabel.setVisibility(View.GONE);
        }
    }
    
    /**
     * 清理资源
     */
    public void dispose() {
        // Set first so that any tick or delayed show already queued returns without touching
        // views.
        isDisposed = true;
        
        // 停止 Guide Timer
        stopTimer();
        
        // 移除 UI 元素
        removePickSomeoneLabel();
        removeTouchAnimation();
    }
}
