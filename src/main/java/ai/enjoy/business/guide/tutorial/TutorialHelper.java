/*
 * Puts a full-window guide overlay over an Activity and removes it, and runs the dialogs that end
 * the tutorial. A GuideConfig carries every option. The short showGuide variants fill one in and
 * pass it to the full showGuide, which attaches a TutorialOverlayView to the window's decor view.
 * In a task posted to that overlay it then adds the highlight hole, an optional bubble placed
 * above or below the target, and an optional skip button. The bubble button and the skip button
 * each call the caller's listener first and then remove the overlay when autoDismiss is set. The
 * complete and skip flows show a dialog whose callback sets the guide step to ENDING, runs the
 * caller's listener and, 1.5 s later, opens the one-time-offer Flutter page.
 */
package ai.enjoy.business.guide.tutorial;

import ai.enjoy.R;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.mgr.ABTestManager;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 教程引导遮罩便捷工具类
 * 
 * <p><b>快速使用示例：</b></p>
 * <pre>{@code
 * // 1. 简单使用（带遮罩背景 + 悬浮气泡提示）
 * TutorialHelper.showGuide(this, targetView, "这是功能按钮", (v) -> {
 *     // 点击"知道了"后的回调
 * });
 * 
 * // 2. 自定义配置
 * GuideConfig config = new TutorialHelper.GuideConfig();
 * config.targetView = targetView;
 * config.tipText = "点击这里开始";
 * config.subText = "了解更多";
 * config.onSubTextClick = (v) -> { /* 跳转详情 *\/ };
 * config.onButtonClick = (v) -> { /* 完成 *\/ };
 * TutorialHelper.showGuide(this, config);
 * }</pre>
 *
 * @see TutorialOverlayView
 * @see TutorialBubbleView
 */
public class TutorialHelper {
    
    /**
     * 引导配置类
     * <p>
     * 用于配置引导遮罩的所有参数
     */
    public static class GuideConfig {
        /** 目标 View（必填） */
        public View targetView;
        
        /** 提示文字 */
        public String tipText;
        
        /** 辅助文字（可选，带下划线样式） */
        public String subText;
        
        /** 按钮文字 */
        public String buttonText = "知道了";
        
        /** 点击后是否自动消失 */
        public boolean autoDismiss = true;
        
        /** 高亮形状类型 */
        public HighlightShape shape = HighlightShape.CIRCLE;
        
        /** 高亮区域额外扩展（dp），正值扩大，负值缩小 */
        public int padding = 20;
        
        /** 圆角半径（仅 ROUND_RECT 有效） */
        public int cornerRadius = 12;
        
        /** 气泡水平对齐方式 */
        public BubbleAlignment bubbleAlignment = BubbleAlignment.CENTER;
        
        /** 高亮区域是否可点击（true=点击透传到目标View，false=阻止穿透） */
        public boolean highlightAreaClickable = true;

        /** 是否显示跳过按钮 */
        public boolean showSkipButton = true;

        /** 跳过按钮点击事件 */
        public View.OnClickListener onSkipClick;
        
        /** 辅助文字点击事件 */
        public View.OnClickListener onSubTextClick;
        
        /** 按钮点击事件 */
        public View.OnClickListener onButtonClick;

        /** Deprecated: 请使用 {@link #onButtonClick} */
        @Deprecated
        public View.OnClickListener onNext;
        
        /** 遮罩颜色（默认半透明黑色） */
        public int maskColor = 0xCC000000;

        /** 点击 Overlay 区域（非高亮区）是否自动 dismiss（默认 false） */
        public boolean dismissOnClickOutside = false;
    }
    
    /**
     * 高亮形状类型
     */
    public enum HighlightShape {
        /**
         * The padding value grows the circle's radius here, but grows every side of the rectangle
         * for the two rectangular shapes.
         */
        CIRCLE,       // 圆形
        RECT,         // 矩形
        ROUND_RECT    // 圆角矩形
    }
    
    /**
     * 气泡水平对齐方式
     */
    public enum BubbleAlignment {
        /**
         * LEFT lines up the bubble's left edge with the target's left edge, RIGHT lines up the
         * right edges, and CENTER centres it on the target; each result is then clamped to the
         * screen width.
         */
        LEFT,
        CENTER,
        RIGHT
    }
    
    /**
     * Deprecated: 气泡位置由系统自动决定
     */
    @Deprecated
    public enum TipPosition {
        AUTO, TOP, BOTTOM, LEFT, RIGHT
    }
    
    /**
     * 显示引导遮罩
     * 
     * @param activity Activity 上下文
     * @param targetView 目标 View
     * @param tipText 提示文字
     * @param onNext 下一步回调
     * @return TutorialOverlayView 实例（可用于手动关闭）
     */
    public static TutorialOverlayView showGuide(Activity activity, View targetView, String tipText, final View.OnClickListener onNext) {
        // Every other option keeps its default: circle shape, 20 dp padding, skip button shown,
        // auto dismiss on. The full showGuide copies onNext into onButtonClick.
        GuideConfig config = new GuideConfig();
        config.targetView = targetView;
        config.tipText = tipText;
        config.onNext = onNext;
        return showGuide(activity, config);
    }
    
    /**
     * 显示圆形高亮引导遮罩（带悬浮气泡）
     * 
     * @param activity Activity 上下文
     * @param targetView 目标 View
     * @param tipText 提示文字
     * @param onNext 下一步回调
     * @return TutorialOverlayView 实例
     */
    public static TutorialOverlayView showCircleGuide(Activity activity, View targetView, String tipText, final View.OnClickListener onNext) {
        // CIRCLE is already the default shape, so this returns the same kind of overlay as the
        // four-argument showGuide.
        GuideConfig config = new GuideConfig();
        config.targetView = targetView;
        config.tipText = tipText;
        config.shape = HighlightShape.CIRCLE;
        config.onNext = onNext;
        return showGuide(activity, config);
    }
    
    /**
     * 显示圆角矩形高亮引导遮罩
     * 
     * @param activity Activity 上下文
     * @param targetView 目标 View
     * @param tipText 提示文字
     * @param onNext 下一步回调
     * @return TutorialOverlayView 实例
     */
    public static TutorialOverlayView showRoundRectGuide(Activity activity, View targetView, String tipText, final View.OnClickListener onNext) {
        // The corner radius stays at the default of 12 dp, and the overlay converts it to pixels.
        GuideConfig config = new GuideConfig();
        config.targetView = targetView;
        config.tipText = tipText;
        config.shape = HighlightShape.ROUND_RECT;
        config.onNext = onNext;
        return showGuide(activity, config);
    }
    
    /**
     * 显示引导遮罩（完整配置）
     * 
     * @param activity Activity 上下文
     * @param config 引导配置
     * @return TutorialOverlayView 实例（可用于手动关闭）
     */
    public static TutorialOverlayView showGuide(Activity activity, GuideConfig config) {
        // Without a target nothing is attached and null is returned; dismissGuide accepts that
        // null.
        if (config.targetView == null) {
            return null;
        }
        
        // 向后兼容：如果使用了旧的 onNext，将其赋值给 onButtonClick
        if (config.onNext != null && config.onButtonClick == null) {
            // The config object itself is changed, so reusing it later keeps the copied listener,
            // and an explicit onButtonClick always wins over onNext.
            config.onButtonClick = config.onNext;
        }
        
        // 获取根视图
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        
        // 创建引导遮罩视图
        final TutorialOverlayView guideOverlay = new TutorialOverlayView(activity);
        // Only the mask colour and the click-through flag are set before the overlay is attached;
        // holes and child views come later in the posted task.
        guideOverlay.setMaskColor(config.maskColor);
        guideOverlay.setHighlightAreaClickable(config.highlightAreaClickable);
        
        // 添加到根视图
        decorView.addView(guideOverlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        
        // 等待布局完成后添加高亮区域和气泡
        guideOverlay.post(() -> {
            // 添加高亮区域
            addHighlight(guideOverlay, config);
            
            // 添加悬浮气泡（如果有提示文字）
            if (config.tipText != null && !config.tipText.isEmpty()) {
                // This runs in the task posted to the overlay after addView, so addHighlight and
                // addBubbleView read window positions only once the overlay is attached. No bubble
                // is built when tipText is null or empty, but the skip button below does not
                // depend on the bubble.
                addBubbleView(guideOverlay, config);
            }

            // 添加跳过按钮
            if (config.showSkipButton) {
                // The skip button uses the same autoDismiss flag as the bubble button.
                addSkipButton(guideOverlay, config);
            }
        });
        
        // 点击遮罩时关闭引导
        if (config.dismissOnClickOutside) {
            guideOverlay.setOnClickListener(v -> dismissGuide(guideOverlay));
        }

        // The overlay is returned before the posted task runs, so at this point it has no hole,
        // bubble or skip button yet.
        return guideOverlay;
    }
    
    /**
     * 添加高亮区域
     */
    private static void addHighlight(TutorialOverlayView guideOverlay, GuideConfig config) {
        // RECT goes through the rounded-rectangle path with a corner radius of 0. Both padding and
        // cornerRadius are in dp and are converted to pixels by the overlay.
        switch (config.shape) {
            case CIRCLE:
                guideOverlay.addCircleHighlightForView(config.targetView, config.padding);
                break;
            case RECT:
                guideOverlay.addRoundRectHighlightForView(config.targetView, config.padding, 0);
                break;
            case ROUND_RECT:
                guideOverlay.addRoundRectHighlightForView(config.targetView, config.padding, config.cornerRadius);
                break;
        }
    }
    
    /**
     * 添加悬浮气泡（带智能防遮挡）
     */
    private static void addBubbleView(TutorialOverlayView guideOverlay, GuideConfig config) {
        // Measures the bubble at a fixed width of 314 dp, picks whether it goes below or above the
        // target, clamps it horizontally, points its arrow at the target's centre and adds it to
        // the overlay as a margin-positioned child.
        Context context = guideOverlay.getContext();
        
        // 创建气泡视图
        TutorialBubbleView bubbleView = new TutorialBubbleView(context);
        bubbleView.setContent(config.tipText, config.subText, config.buttonText);
        
        // 设置辅助文字点击事件
        if (config.subText != null && !config.subText.isEmpty()) {
            // A click listener is attached to the sub text only when that text is non-empty.
            bubbleView.setSubTextClickListener(v -> {
                if (config.onSubTextClick != null) {
                    config.onSubTextClick.onClick(v);
                }
            });
        }
        
        // 设置按钮点击事件
        bubbleView.setButtonClickListener(v -> {
            // The caller's listener runs before the overlay is removed, so it still sees the
            // overlay attached.
            if (config.onButtonClick != null) {
                config.onButtonClick.onClick(v);
            }
            if (config.autoDismiss) {
                dismissGuide(guideOverlay);
            }
        });
        
        // 获取目标 View 位置
        int[] location = new int[2];
        // The overlay fills the decor view, so these window coordinates are used directly as the
        // bubble's margins inside it.
        config.targetView.getLocationInWindow(location);
        
        // The display size from the display metrics is used as the bounds for both the vertical
        // choice and the horizontal clamping.
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int targetCenterX = location[0] + config.targetView.getWidth() / 2;
        int targetCenterY = location[1] + config.targetView.getHeight() / 2;
        int targetTop = location[1];
        int targetBottom = location[1] + config.targetView.getHeight();
        
        // 气泡宽度314dp，边距16dp
        int bubbleWidth = dpToPx(context, 314);
        int overlayPadding = dpToPx(context, 16); // 贴紧边界留用的安全距离
        // Side padding is 0 dp, so horizontal clamping lets the bubble touch the screen edges.
        int overlaySidePadding = dpToPx(context, 0);
        int bubbleSpacing = dpToPx(context, 12); // 气泡与目标区域之间的间隙
        
        // 测量气泡高度
        bubbleView.measure(
                View.MeasureSpec.makeMeasureSpec(bubbleWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The bubble is measured with an exact width and an unbounded height, and that height
        // drives the vertical placement.
        int bubbleHeight = bubbleView.getMeasuredHeight();
        
        // ========== 智能计算气泡位置 ==========
        // 判断是向上展开还是向下展开
        // 气泡所需的最小高度
        int minBubbleHeight = bubbleHeight + bubbleSpacing + overlayPadding;
        // Example: screenHeight 2000 and targetBottom 1800 give spaceBelow 200, which is less than
        // 256, so the space above is checked.
        int spaceBelow = screenHeight - targetBottom; // 目标区域下方可用空间
        
        // 判断气泡是显示在目标上方还是下方（true=气泡在目标下方，false=气泡在目标上方）
        final boolean finalShowAbove;
        int finalTopAdjusted;
        if (spaceBelow < minBubbleHeight) {
            // 下方空间不足，检查上方空间
            // 上方可用空间（从顶部到目标上方）
            int spaceAbove = targetTop;
            
            if (spaceAbove >= minBubbleHeight) {
                // 上方空间足够，气泡在目标上方（从下往上展开）
                finalShowAbove = false;
                // Above the target the gap is bubbleSpacing plus overlayPadding. Example:
                // targetTop 1700 gives 1700 - 200 - 24 - 32 = 1444.
                finalTopAdjusted = targetTop - bubbleHeight - bubbleSpacing - overlayPadding;
            } else {
                // 上下都不够，选择空间较大的一侧
                if (spaceBelow > spaceAbove) {
                    // 下方空间较大，气泡在目标下方（从上往下展开）
                    finalShowAbove = true;
                    // The bubble starts overlayPadding below the target with no clamp here, so it
                    // can run past the bottom of the screen.
                    finalTopAdjusted = targetBottom + overlayPadding;
                } else {
                    // 上方空间较大或相等，气泡在目标上方（从下往上展开）
                    finalShowAbove = false;
                    // 确保气泡不会超出屏幕顶部
                    finalTopAdjusted = Math.max(overlayPadding, targetTop - bubbleHeight - bubbleSpacing - overlayPadding);
                }
            }
        } else {
            // 下方空间足够，气泡在目标下方（从上往下展开）
            finalShowAbove = true;
            // Below the target the gap is overlayPadding only; bubbleSpacing was counted in
            // minBubbleHeight but is not added here.
            finalTopAdjusted = targetBottom + overlayPadding;
        }
        
        // 根据对齐方式计算水平位置
        final int finalLeft;
        // Math.min keeps the right edge inside the screen and Math.max keeps the left edge at or
        // after 0; max wins when the bubble is wider than the screen. Example, CENTER: screenWidth
        // 1080, bubbleWidth 628, targetCenterX 1000 gives min(686, 452) = 452.
        switch (config.bubbleAlignment) {
            case LEFT:
                finalLeft = Math.max(overlaySidePadding, Math.min(location[0], screenWidth - bubbleWidth - overlaySidePadding));
                break;
            case RIGHT:
                finalLeft = Math.max(overlaySidePadding, Math.min(location[0] + config.targetView.getWidth() - bubbleWidth, screenWidth - bubbleWidth - overlaySidePadding));
                break;
            case CENTER:
            default:
                finalLeft = Math.max(overlaySidePadding, Math.min(targetCenterX - bubbleWidth / 2, screenWidth - bubbleWidth - overlaySidePadding));
                break;
        }
        
        // 计算箭头水平位置（指向目标中心）
        float bubbleLeft = finalLeft;
        // arrowX is measured from the bubble's left edge and kept at least 24 dp from either end.
        // Continuing the example at density 2: 1000 - 452 = 548, which lies inside [48, 580], so
        // it stays 548.
        float arrowX = targetCenterX - bubbleLeft;
        arrowX = Math.max(dpToPx(context, 24), Math.min(arrowX, bubbleWidth - dpToPx(context, 24)));
        
        // finalShowAbove is passed as is, so true here means the bubble sits below the target.
        bubbleView.setArrowPosition(finalShowAbove, arrowX);
        
        // 设置布局参数
        FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(
                bubbleWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // No gravity is set, so the margins are measured from the overlay's top-left corner.
        bubbleParams.leftMargin = finalLeft;
        bubbleParams.topMargin = finalTopAdjusted;
        
        guideOverlay.addView(bubbleView, bubbleParams);
    }

    /**
     * Builds a fixed 115×32 dp pill with the localized skip text and a 12 dp arrow icon, pinned to
     * the top-right corner with margins of 60 dp at the top and 20 dp at the right.
     */
    private static void addSkipButton(TutorialOverlayView guideOverlay, GuideConfig config) {
        Context context = guideOverlay.getContext();

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        btnLayout.setBackgroundResource(R.drawable.bg_white_t10_round_32);

        // 文字
        TextView tvText = new TextView(context);
        tvText.setText(context.getString(R.string.skip_tutorial));
        tvText.setTextColor(Color.WHITE);
        tvText.setTextSize(12);
        // Applies the Roboto typeface at weight 400 to the label.
        UIUtil.applyRobotoTypefaceWithWeight(context, tvText, 400);

        // The order is the same as the bubble button: the caller's listener first, then removal if
        // autoDismiss is set.
        btnLayout.setOnClickListener(v -> {
            if (config.onSkipClick != null) {
                config.onSkipClick.onClick(v);
            }
            if (config.autoDismiss) {
                dismissGuide(guideOverlay);
            }
        });

        // 箭头符号
        IconFontView tvArrow = new IconFontView(context);
        tvArrow.setIconCodeFromResource(R.string.icon_arrow_right);
        tvArrow.setTextSize(12);
        tvArrow.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvArrow.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(dpToPx(context, 12), dpToPx(context, 12));

        btnLayout.addView(tvText);
        btnLayout.addView(tvArrow, arrowParam);

        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
                dpToPx(context, 115),
                dpToPx(context, 32)
        );
        btnParams.gravity = Gravity.TOP | Gravity.RIGHT;
        btnParams.topMargin = dpToPx(context, 60);
        btnParams.rightMargin = dpToPx(context, 20);

        guideOverlay.addView(btnLayout, btnParams);
    }
    
    /**
     * 关闭引导遮罩
     * 
     * @param guideOverlay 引导遮罩视图
     */
    public static void dismissGuide(TutorialOverlayView guideOverlay) {
        // Removes the overlay from whatever parent holds it. A second call does nothing, because
        // the parent is then null.
        if (guideOverlay != null && guideOverlay.getParent() != null) {
            ((ViewGroup) guideOverlay.getParent()).removeView(guideOverlay);
        }
    }
    
    // ========== 私有工具方法 ==========
    
    /**
     * 创建按钮背景
     */
    private static Drawable createButtonBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(context, 20));
        drawable.setColor(0x66FFFFFF);
        return drawable;
    }
    
    /**
     * dp 转 px（委托给 DensityUtil）
     */
    private static int dpToPx(Context context, int dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    /**
     * 显示恭喜完成任务弹窗, 并处理后续流程：
     * 1. 将引导步骤设置为 ENDING
     * 2. 延迟 1.5 秒后显示 OneTimeOffer
     *
     * @param activity 当前Activity
     * @param completeListener 完成任务监听器（可选）
     * @param oneTimeOfferListener OneTimeOffer 显示后的监听器（可选）
     */
    public static void tutorialCompleteFlow(Activity activity, Runnable completeListener, Runnable oneTimeOfferListener) {
        // Everything inside runs only when the dialog calls this runnable. If
        // showTutorialCompleteDialog returns early, the step is not changed and no offer is shown.
        // The delayed launch is scheduled first, but the step change and completeListener run at
        // once, about 1.5 s before the offer page opens.
        TutorialHelper.showTutorialCompleteDialog(activity, new Runnable() {
            @Override
            public void run() {
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TutorialHelper.showOneTimeOfferView(activity);
                        if (oneTimeOfferListener != null) {
                            oneTimeOfferListener.run();
                        }
                    }
                },  1500L);

                GuideManager.getInstance().setGuideStep(GuideStepEnum.ENDING);

                if (completeListener != null) {
                    completeListener.run();
                }
            }
        });
    }

    /**
     * 显示跳过教程弹窗，确认跳过后，再显示OneTimeOffer
     * 
     * @param activity 当前Activity
     * @param confirmListener 确认监听器（可选）
     * @param oneTimeOfferListener OneTimeOffer 显示后的监听器（可选）
     */
    public static void tutorialSkipFlow(Activity activity, Runnable confirmListener, Runnable oneTimeOfferListener) {
        // Same order as the complete flow, but built on the skip dialog, whose guard checks fewer
        // conditions.
        TutorialHelper.showTutorialSkipDialog(activity, new Runnable() {
            @Override
            public void run() {
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TutorialHelper.showOneTimeOfferView(activity);
                        if (oneTimeOfferListener != null) {
                            oneTimeOfferListener.run();
                        }
                    }
                }, 1500L);

                GuideManager.getInstance().setGuideStep(GuideStepEnum.ENDING);

                if (confirmListener != null) {
                    confirmListener.run();
                }
            }
        });
    }

    /**
     * 显示恭喜完成任务弹窗
     * 
     * @param activity 当前Activity
     * @param completeListener 完成监听器（可选）
     */
    public static void showTutorialCompleteDialog(Activity activity, Runnable completeListener) {
        // When any condition holds the method returns silently, so completeListener never runs and
        // the rest of the completion flow does not happen.
        if (GuideManager.getInstance().isFinished() || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        TutorialCompleteDialog dialog = new TutorialCompleteDialog(activity);
        // The coin count is read once, when the dialog is created.
        dialog.setGoldNum(RightsManager.getInstance().getCoinNum());
        dialog.setCompleteListener(completeListener);
        dialog.show();
    }
    
    /**
     * 显示跳过教程弹窗
     * 
     * @param activity 当前Activity
     * @param confirmListener 确认监听器（可选）
     */
    public static void showTutorialSkipDialog(Activity activity, Runnable confirmListener) {
        // Only the finished state and a null activity are checked here, not whether the activity
        // is finishing or destroyed.
        if (GuideManager.getInstance().isFinished() || activity == null) {
            return;
        }

        TutorialSkipDialog dialog = new TutorialSkipDialog(activity);
        dialog.setGoldNum(RightsManager.getInstance().getCoinNum());
        dialog.setConfirmListener(confirmListener);
        dialog.show();
    }

    /**
     * 显示一次性OneTimeOffer
     *
     * @param activity 当前Activity
     */
    public static void showOneTimeOfferView(Activity activity) {
        Map<String, Object> map = new HashMap<>();
        // The variant is the name of the A/B test's free-trial type, with ENJOY as the fallback
        // when none is set.
        map.put("variant", ABTestManager.getInstance().getTutorialFreeTrialType() == null ? GuideConstants.TutorialFreeTrialType.ENJOY.getName() : ABTestManager.getInstance().getTutorialFreeTrialType().getName());
        // The route path and the variant map are passed to the Flutter page.
        RouterNav.launchFlutterActivity(activity, "/flutter/one-time-offer", map);
    }
}
