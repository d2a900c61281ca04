/*
 * Animates a chat screen's bottom area and the views around it. One pair of calls slides the area
 * up from below while optional mask, card and background views fade in, or slides it back down
 * while they fade out. The other pair swaps the fake input row for a taller interactivity grid and
 * back, shifting the bottom area so the size change plays as motion. The class holds no fields of
 * its own. The grid transition keeps its state as tags on the grid view: a Boolean busy flag and
 * the current translation animator. While that flag is set, other show or hide calls on the same
 * grid are dropped, and a forced hide can cancel the running animator first. Every animator here
 * runs for the same fixed duration.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.utils.DensityUtil;
import ai.enjoy.world.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 聊天区域动画工具类
 * 
 * 用于处理聊天底部区域的显示/隐藏动画，以及交互区域的过渡动画
 */
public class ChatAreaAnimator {

    /**
     * Duration in milliseconds, shared by the slide and fade animators of both show/hide pairs.
     */
    private static final long ANIMATION_DURATION = 500;

    // 使用固定 ID 在视图上标记互动动画状态与当前的 ObjectAnimator
    private static final int TAG_ANIMATION_RUNNING = R.id.ALT;
    private static final int TAG_INTERACTIVITY_ANIMATOR = R.id.BOTTOM_END;

    /**
     * 检查交互区域动画是否正在运行
     */
    public static boolean isInteractivityAnimationRunning(View interactivityGridArea) {
        // A null view, a missing tag or a non-Boolean tag all count as not running, so only an
        // explicit true blocks a transition.
        if (interactivityGridArea == null) return false;
        Object tag = interactivityGridArea.getTag(TAG_ANIMATION_RUNNING);
        return tag instanceof Boolean && (Boolean) tag;
    }

    /**
     * The flag is autoboxed into the view's keyed tag; a null view is ignored silently.
     */
    private static void setAnimationRunning(View view, boolean running) {
        if (view != null) view.setTag(TAG_ANIMATION_RUNNING, running);
    }

    private static void setInteractivityAnimator(View view, Animator animator) {
        if (view != null) view.setTag(TAG_INTERACTIVITY_ANIMATOR, animator);
    }

    private static void clearInteractivityAnimator(View view) {
        setInteractivityAnimator(view, null);
    }

    /**
     * 取消正在进行的互动区域动画，用于避免状态卡死
     * 
     * @param interactivityGridArea 交互区域视图
     */
    private static void cancelRunningInteractivityAnimation(View interactivityGridArea) {
        // The tag is cleared before cancel(), so nothing can still find this animator while its
        // listeners run. cancel() reports onAnimationCancel and then onAnimationEnd, so the
        // listeners below also run their end handling. The busy flag is reset even when no
        // animator is stored, which clears a flag left set without one.
        if (interactivityGridArea == null) return;
        Object tag = interactivityGridArea.getTag(TAG_INTERACTIVITY_ANIMATOR);
        if (tag instanceof Animator) {
            Animator animator = (Animator) tag;
            clearInteractivityAnimator(interactivityGridArea);
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        setAnimationRunning(interactivityGridArea, false);
    }

    /**
     * 显示聊天底部区域（带动画）
     */
    public static void showChatArea(View chatBottomArea, View maskContainer, View chatUserCard, View chatBottomBg, AnimatorListenerAdapter listener) {
        // Without the bottom area nothing is animated and the listener is never called.
        if (chatBottomArea == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the view in layout, so the next pass gives it a real
        // height to slide by.
        chatBottomArea.setVisibility(View.INVISIBLE);
        // A zero height means no layout has happened yet; posting defers the work through the
        // view's message queue so a layout pass can run first. doShowAnimation still measures if
        // the height is 0 when it runs.
        if (chatBottomArea.getHeight() == 0) {
            chatBottomArea.post(new Runnable() {
                @Override
                public void run() {
                    doShowAnimation(chatBottomArea, maskContainer, chatUserCard, chatBottomBg, listener);
                }
            });
        } else {
            doShowAnimation(chatBottomArea, maskContainer, chatUserCard, chatBottomBg, listener);
        }
    }

    /**
     * Slide-only variant: no companion fades and no listener.
     */
    public static void showChatBottomArea(View view) {
        showChatArea(view, null, null, null, null);
    }

    /**
     * Same as the full form without a completion listener.
     */
    public static void showChatArea(View chatBottomArea, View maskContainer, View chatUserCard, View chatBottomBg) {
        showChatArea(chatBottomArea, maskContainer, chatUserCard, chatBottomBg, null);
    }

    /**
     * Starts all animators at once. The slide begins one full height below the resting position
     * and ends at 0, and the fades run in parallel over the same duration, so everything finishes
     * together.
     */
    private static void doShowAnimation(View chatBottomArea, View maskContainer, View chatUserCard, View chatBottomBg, AnimatorListenerAdapter listener) {
        // 获取聊天底部区域的高度
        int chatAreaHeight = chatBottomArea.getHeight();
        // Fallback measure: the width is fixed to the current width, or the screen width if that
        // is still 0, and the height is unconstrained. This yields the content's natural height
        // for use as the slide distance only; the layout itself is unchanged.
        if (chatAreaHeight == 0) {
            // 如果视图还没有测量，先测量获取高度
            chatBottomArea.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            chatBottomArea.getWidth() > 0 ? chatBottomArea.getWidth() : chatBottomArea.getContext().getResources().getDisplayMetrics().widthPixels,
                            View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            chatAreaHeight = chatBottomArea.getMeasuredHeight();
        }

        // 先设置遮罩和会话卡片为透明，然后设置为可见
        if (maskContainer != null) {
            // Alpha is set to 0 before VISIBLE, so a companion view never shows for a frame at
            // full opacity before its fade begins.
            maskContainer.setAlpha(0f);
            maskContainer.setVisibility(View.VISIBLE);
        }
        if (chatUserCard != null) {
            chatUserCard.setAlpha(0f);
            chatUserCard.setVisibility(View.VISIBLE);
        }
        if (chatBottomBg != null) {
            chatBottomBg.setAlpha(0f);
            chatBottomBg.setVisibility(View.VISIBLE);
        }

        // 设置初始位置在屏幕外（向下）
        chatBottomArea.setTranslationY(chatAreaHeight);

        // 创建上移动画，从屏幕外移动到屏幕内
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(chatBottomArea, "translationY", chatAreaHeight, 0f);
        // For example, a measured height of 300 px gives a slide from translationY 300 to 0 over
        // the shared duration.
        translateAnimator.setDuration(ANIMATION_DURATION);

        // The fades are started here but are not tracked or tagged, so nothing in this class can
        // cancel them.
        if (maskContainer != null) {
            ObjectAnimator maskAlphaAnimator = ObjectAnimator.ofFloat(maskContainer, "alpha", 0f, 1f);
            maskAlphaAnimator.setDuration(ANIMATION_DURATION);
            maskAlphaAnimator.start();
        }
        if (chatUserCard != null) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(chatUserCard, "alpha", 0f, 1f);
            alphaAnimator.setDuration(ANIMATION_DURATION);
            alphaAnimator.start();
        }
        if (chatBottomBg != null) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(chatBottomBg, "alpha", 0f, 1f);
            alphaAnimator.setDuration(ANIMATION_DURATION);
            alphaAnimator.start();
        }

        // 添加动画监听器
        if (listener != null) {
            // The caller's listener is attached only to the slide, so its callbacks follow the
            // slide and not the fades.
            translateAnimator.addListener(listener);
        }

        translateAnimator.start();
    }

    /**
     * 隐藏聊天底部区域（带动画）
     *
     * @param chatBottomArea 聊天底部区域视图
     * @param maskContainer 遮罩容器（可为null）
     * @param chatUserCard 会话卡片（可为null）
     * @param chatBottomBg 底部背景（可为null）
     * @param listener 动画结束后的回调（可为null）
     */
    public static void hideChatArea(View chatBottomArea, View maskContainer, View chatUserCard, View chatBottomBg, AnimatorListenerAdapter listener) {
        // Without the bottom area nothing is hidden and the listener is never called.
        if (chatBottomArea == null) {
            return;
        }

        // 获取聊天底部区域的高度
        int areaHeight = chatBottomArea.getHeight();
        // If the view was never laid out or measured, both heights are 0; the animator then runs
        // for the full duration with no movement before hiding.
        if (areaHeight == 0) {
            areaHeight = chatBottomArea.getMeasuredHeight();
        }

        // 如果有遮罩容器，添加淡出动画
        if (maskContainer != null) {
            // Each fade starts from the view's current alpha, so a hide issued while a show is
            // still fading carries on from there without a jump.
            ObjectAnimator maskAlphaAnimator = ObjectAnimator.ofFloat(maskContainer, "alpha", maskContainer.getAlpha(), 0f);
            maskAlphaAnimator.setDuration(ANIMATION_DURATION);
            maskAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only visibility is changed at the end; alpha stays at 0, which
                    // doShowAnimation resets before each fade-in anyway.
                    maskContainer.setVisibility(View.GONE);
                }
            });
            maskAlphaAnimator.start();
        }

        // 如果有会话卡片，添加淡出动画
        if (chatUserCard != null) {
            ObjectAnimator cardAlphaAnimator = ObjectAnimator.ofFloat(chatUserCard, "alpha", chatUserCard.getAlpha(), 0f);
            cardAlphaAnimator.setDuration(ANIMATION_DURATION);
            cardAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    chatUserCard.setVisibility(View.GONE);
                }
            });
            cardAlphaAnimator.start();
        }
        if (chatBottomBg != null) {
            ObjectAnimator bottomBgAlphaAnimator = ObjectAnimator.ofFloat(chatBottomBg, "alpha", chatBottomBg.getAlpha(), 0f);
            bottomBgAlphaAnimator.setDuration(ANIMATION_DURATION);
            bottomBgAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    chatBottomBg.setVisibility(View.GONE);
                }
            });
            bottomBgAlphaAnimator.start();
        }

        // 创建下移动画
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(chatBottomArea, "translationY", chatBottomArea.getTranslationY(), areaHeight);
        // The slide starts from the current translationY, so a hide during the show slide
        // continues from the area's present position down to its full height.
        translateAnimator.setDuration(ANIMATION_DURATION);
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden first and then its translation is reset to 0, so the jump
                // back is never drawn and the next show starts from a clean offset. Of the
                // caller's listener, only onAnimationEnd is forwarded.
                chatBottomArea.setVisibility(View.GONE);
                chatBottomArea.setTranslationY(0f);
                if (listener != null) listener.onAnimationEnd(animation);
            }
        });
        translateAnimator.start();
    }

    public static void hideChatBottomArea(View view) {
        hideChatArea(view, null, null, null, null);
    }

    /**
     * 隐藏聊天底部区域（带动画，无回调）
     */
    public static void hideChatArea(View chatBottomArea, View maskContainer, View chatUserCard, View bottomBg) {
        hideChatArea(chatBottomArea, maskContainer, chatUserCard, bottomBg, null);
    }

    /**
     * 显示交互展示区域（带过渡动画，无回调）
     * 
     * @param chatFakeInputView 假输入框视图
     * @param interactivityGridArea 交互展示区域
     * @param chatBottomButtonContainer 底部按钮容器
     * @param chatBottomArea 底部区域视图（执行上移动画）
     */
    public static void showInteractivityView(View chatFakeInputView, View interactivityGridArea, View chatBottomBg, View personalCardView, View chatBottomButtonContainer, View chatBottomArea) {
        // Same transition without a completion listener.
        showInteractivityView(chatFakeInputView, interactivityGridArea, chatBottomBg, personalCardView, chatBottomButtonContainer, chatBottomArea, null);
    }
    
    /**
     * 显示交互展示区域（带过渡动画和回调）
     * 
     * @param chatFakeInputView 假输入框视图
     * @param interactivityGridArea 交互展示区域
     * @param chatBottomButtonContainer 底部按钮容器
     * @param chatBottomArea 底部区域视图（执行上移动画）
     * @param listener 动画结束后的回调
     */
    public static void showInteractivityView(View chatFakeInputView, View interactivityGridArea, View chatBottomBg, View personalCardView, View chatBottomButtonContainer, View chatBottomArea, AnimatorListenerAdapter listener) {
        // Only the fake input and the grid are required; each other view is skipped when null.
        if (chatFakeInputView == null || interactivityGridArea == null) {
            return;
        }
        
        // 等待布局完成后再执行动画
        if (chatFakeInputView.getHeight() == 0) {
            // The global-layout listener removes itself on its first callback so the transition
            // runs once. That callback does not guarantee a non-zero height, which is why the
            // animation step measures again.
            chatFakeInputView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    chatFakeInputView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    doShowInteractivityAnimation(chatFakeInputView, interactivityGridArea, chatBottomBg, personalCardView, chatBottomButtonContainer, chatBottomArea, listener);
                }
            });
        } else {
            doShowInteractivityAnimation(chatFakeInputView, interactivityGridArea, chatBottomBg, personalCardView, chatBottomButtonContainer, chatBottomArea, listener);
        }
    }


    /**
     * 执行显示交互展示区域的动画
     * 
     * 1. 计算交互区域高度（屏幕高度一半减 90dp，不足时取假输入框高度加 100dp）
     * 2. 调整 chatBottomBg 的底部 margin，隐藏卡片与假输入框
     * 3. 展开交互区域，底部区域从下方上滑回到原位
     */
    private static void doShowInteractivityAnimation(View chatFakeInputView, View interactivityGridArea, View chatBottomBg, View personalCardView, View chatBottomButtonContainer, View finalChatBottomArea, AnimatorListenerAdapter listener) {
        // A second transition on the same grid is dropped while one runs, and its listener is
        // never called. The flag is set before any view is touched.
        if (isInteractivityAnimationRunning(interactivityGridArea)) {
            return;
        }
        setAnimationRunning(interactivityGridArea, true);
        
        Context context = chatFakeInputView.getContext();
        int fakeInputHeight = chatFakeInputView.getHeight();
        if (fakeInputHeight == 0) {
            chatFakeInputView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            chatFakeInputView.getWidth() > 0 ? chatFakeInputView.getWidth() : context.getResources().getDisplayMetrics().widthPixels,
                            View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            fakeInputHeight = chatFakeInputView.getMeasuredHeight();
        }
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Worked numbers: with a screen height of 2400 px and dp2px returning 270, 300 and 210 for
        // 90, 100 and 70 dp, the grid height is 1200 − 270 = 930. A 150 px input keeps that value.
        int interactivityGridAreaHeight = screenHeight / 2 - dp2px(context, 90);
        
        // 设置 chatBottomBg 的底部 margin = 交互区域高度 - 假输入框高度 - 70dp
        if (interactivityGridAreaHeight <= fakeInputHeight) {
            // Fallback for short screens: at 600 px, 300 − 270 = 30 is not above a 150 px input,
            // so the grid becomes 150 + 300 = 450.
            interactivityGridAreaHeight = fakeInputHeight + dp2px(context, 100);
        }
        if (chatBottomBg != null) {
            // In the first example the margin is 930 − 150 − 210 = 570. It turns negative when the
            // grid is less than 70 dp taller than the input.
            int bgMargin = interactivityGridAreaHeight - fakeInputHeight - dp2px(context, 70);
            // This cast requires the background's parent to hand out RelativeLayout.LayoutParams;
            // any other type throws ClassCastException.
            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) chatBottomBg.getLayoutParams();
            bgParams.bottomMargin = bgMargin;
            chatBottomBg.setLayoutParams(bgParams);
        }
        if (personalCardView != null) {
            // Only the card's alpha drops here; its visibility is untouched, and the hide path
            // restores both alpha and visibility.
            personalCardView.setAlpha(0);
        }
        // The fake input is removed at once with no fade; the grid takes its place in the same
        // frame.
        chatFakeInputView.setAlpha(0);
        chatFakeInputView.setVisibility(View.GONE);
        
        // A view with no params gets MATCH_PARENT width and the computed height; otherwise only
        // the height is changed, and the other params are kept.
        ViewGroup.LayoutParams interactivityParams = interactivityGridArea.getLayoutParams();
        if (interactivityParams == null) {
            interactivityParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    interactivityGridAreaHeight
            );
        } else {
            interactivityParams.height = interactivityGridAreaHeight;
        }
        interactivityGridArea.setLayoutParams(interactivityParams);
        interactivityGridArea.setVisibility(View.VISIBLE);
        interactivityGridArea.setAlpha(1f);
        
        // The offset is the grid's extra height over the input it replaces, 930 − 150 = 780 in the
        // first example. The bottom area starts that far down and slides to 0.
        int translationY = interactivityGridAreaHeight - fakeInputHeight;
        if (finalChatBottomArea != null) {
            finalChatBottomArea.setTranslationY(translationY);
            // The hardware layer lasts only for the slide; both the end and the cancel paths set
            // it back to LAYER_TYPE_NONE.
            finalChatBottomArea.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            ObjectAnimator bottomAreaTranslationAnimator = ObjectAnimator.ofFloat(
                    finalChatBottomArea, "translationY", translationY, 0f);
            bottomAreaTranslationAnimator.setDuration(ANIMATION_DURATION);
            // The animator is stored on the grid so a forced hide can find and cancel it.
            setInteractivityAnimator(interactivityGridArea, bottomAreaTranslationAnimator);
            bottomAreaTranslationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleanup runs before the caller's listener, so that listener already sees the
                    // flag cleared and can start another transition. Because cancel() also ends
                    // the animator, this handler and the listener run on cancellation as well.
                    clearInteractivityAnimator(interactivityGridArea);
                    finalChatBottomArea.setLayerType(View.LAYER_TYPE_NONE, null);
                    setAnimationRunning(interactivityGridArea, false);
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // The cancel handler snaps the area to its resting position; the end handler
                    // then follows and repeats the cleanup.
                    clearInteractivityAnimator(interactivityGridArea);
                    finalChatBottomArea.setTranslationY(0f);
                    finalChatBottomArea.setLayerType(View.LAYER_TYPE_NONE, null);
                    setAnimationRunning(interactivityGridArea, false);
                }
            });
            bottomAreaTranslationAnimator.start();
        } else {
            // With no bottom area nothing animates: the flag clears at once and the listener runs
            // synchronously with a null animation, so listeners must tolerate null.
            setAnimationRunning(interactivityGridArea, false);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    /**
     * 隐藏交互展示区域（带过渡动画）
     * 
     * 动画流程：
     * 1. bottomArea 从 0 下滑到 交互区域高度 - 假输入框高度 的位置
     * 2. 动画结束后交互区域隐藏并缩为 1dp，bottomArea 归位
     * 3. 恢复 chat_bottom_bg 的 margin，恢复卡片与假输入框
     * 
     * @param chatFakeInputView 假输入框视图
     * @param interactivityGridArea 交互展示区域
     * @param chatBottomButtonContainer 底部按钮容器
     * @param chatBottomArea 底部区域视图（执行下移动画，可为null）
     * @param listener 动画结束后的回调（可为null）
     * @param forceCancel 为 true 时先取消正在运行的互动动画
     */
    public static void hideInteractivityView(View chatFakeInputView, View interactivityGridArea, View chatBottomBg, View personalCardView, View chatBottomButtonContainer, View chatBottomArea, AnimatorListenerAdapter listener, boolean forceCancel) {
        // A grid that is not VISIBLE counts as already hidden, so the call returns without calling
        // the listener.
        if (chatFakeInputView == null || interactivityGridArea == null) {
            return;
        }
        if (interactivityGridArea.getVisibility() != View.VISIBLE) {
            return;
        }
        // With forceCancel, a running show or hide is cancelled first. Its end handlers still run,
        // including the earlier caller's listener, and the cleared flag lets this hide go ahead.
        // Without forceCancel, a running transition makes this hide a silent no-op.
        if (forceCancel && isInteractivityAnimationRunning(interactivityGridArea)) {
            cancelRunningInteractivityAnimation(interactivityGridArea);
        }
        doHideInteractivityAnimation(chatFakeInputView, interactivityGridArea, chatBottomBg, personalCardView, chatBottomButtonContainer, chatBottomArea, listener);
    }

    /**
     * Non-forcing variant: a transition that is already running makes this call do nothing.
     */
    public static void hideInteractivityView(View chatFakeInputView, View interactivityGridArea, View chatBottomBg, View personalCardView, View chatBottomButtonContainer, View chatBottomArea, AnimatorListenerAdapter listener) {
        hideInteractivityView(chatFakeInputView, interactivityGridArea, chatBottomBg, personalCardView, chatBottomButtonContainer, chatBottomArea, listener, false);
    }

    /**
     * Non-forcing variant with no completion listener.
     */
    public static void hideInteractivityView(View chatFakeInputView, View interactivityGridArea, View chatBottomBg, View personalCardView, View chatBottomButtonContainer, View chatBottomArea) {
        hideInteractivityView(chatFakeInputView, interactivityGridArea, chatBottomBg, personalCardView, chatBottomButtonContainer, chatBottomArea, null, false);
    }


    /**
     * 执行隐藏交互展示区域的动画
     * 
     * 有 bottomArea 时，交互区域在下移动画结束后才隐藏并缩为 1dp；
     * 否则立即隐藏。其余 View 立即恢复可见。
     */
    private static void doHideInteractivityAnimation(View chatFakeInputView, View interactivityGridArea, View chatBottomBg, View personalCardView, View chatBottomButtonContainer, View finalChatBottomArea, AnimatorListenerAdapter listener) {
        // A hide is dropped while any grid transition runs, whether a show or another hide, and
        // its listener is never called.
        if (isInteractivityAnimationRunning(interactivityGridArea)) return;
        setAnimationRunning(interactivityGridArea, true);
        Context context = chatFakeInputView.getContext();

        // 获取各View的高度
        int interactivityGridAreaHeight = interactivityGridArea.getHeight();
        // The grid's laid-out height is preferred; the measured height is the fallback if no
        // layout has happened yet.
        if (interactivityGridAreaHeight == 0) {
            interactivityGridAreaHeight = interactivityGridArea.getMeasuredHeight();
        }

        // 获取fakeInput的高度（确保不为0）
        int fakeInputOriginalVisibility = chatFakeInputView.getVisibility();
        // A GONE input is switched to INVISIBLE for the height lookup and set back to GONE right
        // after; both changes happen within this call.
        if (fakeInputOriginalVisibility == View.GONE) {
            chatFakeInputView.setVisibility(View.INVISIBLE);
        }
        int fakeInputHeight = chatFakeInputView.getHeight();
        if (fakeInputHeight == 0) {
            chatFakeInputView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            chatFakeInputView.getWidth() > 0 ? chatFakeInputView.getWidth() : context.getResources().getDisplayMetrics().widthPixels,
                            View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            fakeInputHeight = chatFakeInputView.getMeasuredHeight();
        }
        // If both the laid-out and the measured height are 0, a 50 dp default keeps the slide
        // distance meaningful.
        if (fakeInputHeight == 0) {
            fakeInputHeight = dp2px(context, 50); // 默认高度
        }
        if (fakeInputOriginalVisibility == View.GONE) {
            chatFakeInputView.setVisibility(fakeInputOriginalVisibility);
        }

        // 下移距离
        int bufferValue = interactivityGridAreaHeight - fakeInputHeight;

        // 主视图下移动画：translation 从 0 移动到下移距离，结束后归位
        if (finalChatBottomArea != null) {
            finalChatBottomArea.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The slide always starts at 0, the reverse of the show slide. With the example
            // heights the area moves from 0 to 930 − 150 = 780.
            float fromY = 0f;
            float toY = bufferValue;
            ObjectAnimator bottomAreaTranslationAnimator = ObjectAnimator.ofFloat(
                    finalChatBottomArea, "translationY", fromY, toY);
            bottomAreaTranslationAnimator.setDuration(ANIMATION_DURATION);
            setInteractivityAnimator(interactivityGridArea, bottomAreaTranslationAnimator);
            bottomAreaTranslationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    clearInteractivityAnimator(interactivityGridArea);
                    // The area jumps back to 0 at the same moment the grid is hidden and shrunk to
                    // 1 dp; if the grid has no params, only its visibility changes.
                    finalChatBottomArea.setTranslationY(0);
                    finalChatBottomArea.setLayerType(View.LAYER_TYPE_NONE, null);
                    interactivityGridArea.setVisibility(View.GONE);
                    ViewGroup.LayoutParams interactivityParams = interactivityGridArea.getLayoutParams();
                    if (interactivityParams != null) {
                        interactivityParams.height = dp2px(context, 1);
                        interactivityGridArea.setLayoutParams(interactivityParams);
                    }
                    setAnimationRunning(interactivityGridArea, false);
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // On cancel the translation is reset here, and the end handler that follows
                    // still hides and shrinks the grid and calls the listener.
                    clearInteractivityAnimator(interactivityGridArea);
                    finalChatBottomArea.setTranslationY(0f);
                    finalChatBottomArea.setLayerType(View.LAYER_TYPE_NONE, null);
                    setAnimationRunning(interactivityGridArea, false);
                }
            });
            bottomAreaTranslationAnimator.start();
        } else {
            // 没有 finalChatBottomArea，直接设置缩为1dp
            interactivityGridArea.setVisibility(View.GONE);
            ViewGroup.LayoutParams interactivityParams = interactivityGridArea.getLayoutParams();
            if (interactivityParams != null) {
                interactivityParams.height = dp2px(context, 1);
                interactivityGridArea.setLayoutParams(interactivityParams);
            }
            setAnimationRunning(interactivityGridArea, false);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }

        // 恢复背景 margin，以及背景、卡片、假输入框的可见性与透明度
        if (chatBottomBg != null) {
            // The same RelativeLayout params requirement applies. This restore runs right away
            // rather than after the slide, so the background, card and input reappear while the
            // bottom area is still moving down.
            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) chatBottomBg.getLayoutParams();
            bgParams.bottomMargin = 0;
            chatBottomBg.setLayoutParams(bgParams);
            chatBottomBg.setVisibility(View.VISIBLE);
            chatBottomBg.setAlpha(1f);
        }
        if (personalCardView != null) {
            personalCardView.setVisibility(View.VISIBLE);
            personalCardView.setAlpha(1f);
        }
        // The input returns at full opacity with no fade, undoing the GONE state and alpha 0 set
        // by the show path.
        chatFakeInputView.setVisibility(View.VISIBLE);
        chatFakeInputView.setAlpha(1f);
    }

    /**
     * All dp values go through DensityUtil.dpToPx, so any rounding it applies feeds every height,
     * margin and offset above.
     */
    private static int dp2px(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }
}
