/*
 * Shows a full-screen stage-up overlay by adding a FrameLayout straight into an Activity's decor
 * view instead of using a Dialog. The public show methods first ask BusinessDataCacheManager to
 * make sure all-stage info is cached. On success, showInternal runs on the UI thread: it removes
 * any earlier overlay, builds a dimmed backdrop, a margin-padded animation container and an
 * AllStageShowView, fades in after a short delay and can play a sound. dismiss runs a hide
 * animation, then calls the close listener and the optional action, releases references through
 * cleanup and detaches the view. The static lookup helpers find overlays by scanning the decor
 * view's direct children.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.sound.SoundEffect;
import ai.enjoy.mgr.sound.SoundEffectManager;
import ai.enjoy.utils.DensityUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 升阶弹框浮层容器
 * 
 * 功能：使用FrameLayout全屏覆盖显示AllStageShowView内容框，
 * 不是Dialog弹框，而是直接添加到Activity的根视图中显示
 */
public class StageUpDialogView extends FrameLayout {
    
    // 内容框视图
    private AllStageShowView stageShowView;
    
    // 半透明背景层
    private FrameLayout backgroundOverlay;
    
    // 动画容器（用于缩放、淡入淡出等动画）
    private FrameLayout animationContainer;
    
    // 关闭回调
    private OnCloseListener closeListener;
    
    // 升阶数据
    private NotificationStageUp stageUpData;
    
    // 宿主Activity
    private Activity attachedActivity;
    
    public StageUpDialogView(Context context) {
        super(context);
        init(context);
    }
    
    public StageUpDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        // MATCH_PARENT in both directions makes the overlay cover the whole window once it is
        // added to the decor view.
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        initViews();
    }

    /**
     * Children are added in z-order: the backdrop first, then the animation container on top of
     * it, with the content view nested inside the container.
     */
    private void initViews() {
        // 视图初始化

        // 禁止视图边界裁切
        setClipChildren(false);
        setClipToPadding(false);
        
        // 半透明背景层
        backgroundOverlay = new FrameLayout(getContext());
        // In ARGB form the alpha byte 0x60 is 96 of 255, so this is black at roughly 38% opacity.
        backgroundOverlay.setBackgroundColor(Color.parseColor("#60000000"));
        backgroundOverlay.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Because the backdrop fills the overlay and gets a click listener below, touches outside
        // the content never reach the Activity's own views.
        addView(backgroundOverlay);
        
        // 动画容器（用于缩放动画，带左右边距）
        animationContainer = new FrameLayout(getContext());
        LayoutParams animContainerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The 20 dp side margins keep the content away from the screen edges, and with
        // WRAP_CONTENT height plus CENTER gravity the box is centred vertically.
        animContainerParams.leftMargin = dpToPx(20);
        animContainerParams.rightMargin = dpToPx(20);
        animContainerParams.gravity = Gravity.CENTER;
        animationContainer.setLayoutParams(animContainerParams);
        animationContainer.setClipChildren(false);
        animationContainer.setClipToPadding(false);
        addView(animationContainer);
        
        // 内容框视图
        stageShowView = new AllStageShowView(getContext());
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        stageShowView.setLayoutParams(contentParams);
        stageShowView.setClipChildren(false);
        stageShowView.setClipToPadding(false);
        // The content sits inside animationContainer, so the show and hide animations scale and
        // fade it as one unit.
        animationContainer.addView(stageShowView);
        
        // 禁止点击背景关闭（消费点击事件）
        backgroundOverlay.setOnClickListener(v -> {});
    }
    
    /**
     * 设置升阶数据
     */
    public void setStageUpData(NotificationStageUp stageUpData) {
        this.stageUpData = stageUpData;
        if (stageShowView != null) {
            // The content's OK button is wired to dismiss, so confirming closes the overlay
            // through the animated path.
            stageShowView.setStageUpData(stageUpData);
            stageShowView.setOnOkClickListener(() -> dismiss());
        }
    }
    
    /**
     * 显示弹框（便捷方法）
     * @param activity 宿主Activity
     * @param stageUpData 升阶数据
     */
    public static StageUpDialogView show(Activity activity, NotificationStageUp stageUpData) {
        return show(activity, stageUpData, true, null);
    }
    
    /**
     * 显示弹框（便捷方法）
     * @param activity 宿主Activity
     * @param stageUpData 升阶数据
     * @param playSound 是否播放音效
     */
    public static StageUpDialogView show(Activity activity, NotificationStageUp stageUpData, boolean playSound) {
        return show(activity, stageUpData, playSound, null);
    }
    
    /**
     * 显示弹框（完整参数）
     * @param activity 宿主Activity
     * @param stageUpData 升阶数据
     * @param playSound 是否播放音效
     * @param listener 关闭回调
     */
    public static StageUpDialogView show(Activity activity, NotificationStageUp stageUpData, boolean playSound, OnCloseListener listener) {
        // A null activity or null data returns at once without touching the cache.
        if (activity == null || stageUpData == null) {
            return null;
        }

        // This method returns null on every path, because the overlay is only built inside this
        // callback; a caller can reach it afterwards through getCurrentInstance.
        BusinessDataCacheManager.getInstance().ensureAllStageInfo(new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The callback can arrive after the Activity has started to close, and adding
                // views to a finishing window is skipped here.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The build is posted with runOnUiThread because view work must run on the main
                // thread, whatever thread the callback uses.
                activity.runOnUiThread(() -> showInternal(activity, stageUpData, playSound, listener));
            }

            // On error, no overlay is built and the close listener is never called.
            @Override
            public void onError(int code, String message) {

            }

        });

        return null;
    }

    private static StageUpDialogView showInternal(Activity activity, NotificationStageUp stageUpData, boolean playSound, OnCloseListener listener) {
        // If the cache still lacks all-stage info at this point, nothing is shown.
        if (!BusinessDataCacheManager.getInstance().hasCachedAllStageInfo()) {
            return null;
        }

        // 获取Activity的根视图
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        
        // 清理已存在的弹框
        removeExistingDialog(rootView);
        
        // 创建新的弹框视图
        StageUpDialogView dialogView = new StageUpDialogView(activity);
        // attachedActivity is assigned straight to the private field, which is allowed because
        // this static method belongs to the same class.
        dialogView.attachedActivity = activity;
        dialogView.setStageUpData(stageUpData);
        if (listener != null) {
            dialogView.setCloseListener(listener);
        }
        
        // ⚠️ 关键：设置初始状态为透明，防止在添加到视图树时闪现
        dialogView.setAlpha(0f);
        
        // 添加到根视图（在透明状态下）
        rootView.addView(dialogView);
        
        // 延迟后再恢复可见并开始动画，确保视图已完全添加到视图树
        dialogView.postDelayed(() -> {
            // 先恢复可见，然后开始动画
            dialogView.showAnimation();
        }, 100L);
        
        // 播放音效
        if (playSound) {
            // The sound starts at once, about 100 ms before the overlay becomes visible through
            // the delayed showAnimation.
            SoundEffectManager.getInstance().play(SoundEffect.BIG_UPGRADE_ALERT);
        }
        
        return dialogView;
    }
    
    /**
     * 移除已存在的弹框
     */
    private static void removeExistingDialog(ViewGroup rootView) {
        if (rootView == null) {
            return;
        }
        // The loop walks backwards so that removeViewAt does not shift the indices of children it
        // has not visited yet; each overlay is cleaned before it is detached.
        for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
            if (rootView.getChildAt(i) instanceof StageUpDialogView) {
                StageUpDialogView existing = (StageUpDialogView) rootView.getChildAt(i);
                existing.cleanup();
                rootView.removeViewAt(i);
            }
        }
    }

    /**
     * 销毁弹框并清理所有资源，防止内存泄漏。
     */
    private void cleanup() {
        // 停止所有动画和异步回调
        removeCallbacks(null);

        // Pending view animations are cancelled before references are released.
        if (animationContainer != null) {
            animationContainer.clearAnimation();
            animationContainer.animate().cancel();
        }

        if (stageShowView != null) {
            stageShowView.clearAnimation();
            stageShowView.animate().cancel();
        }

        // 释放外部回调引用
        closeListener = null;
        attachedActivity = null;
        stageUpData = null;

        // 移除点击监听
        if (backgroundOverlay != null) {
            backgroundOverlay.setOnClickListener(null);
        }

        // 释放内容视图回调
        if (stageShowView != null) {
            stageShowView.setOnOkClickListener(null);
        }

        // 移除所有子视图，释放子视图引用
        if (animationContainer != null) {
            animationContainer.removeAllViews();
        }
        removeAllViews();
    }
    
    /**
     * 显示动画
     */
    private void showAnimation() {
        // Alpha goes back to 1 here, undoing the 0 set in showInternal, just before the spring
        // animation starts on the container.
        setAlpha(1f);
        // 动画前 0.7f ；动画后 1.0f 
        AnimationHelper.showSpringAnimation(animationContainer, 0.7f, 1.0f, 0f, 1f, 500, 0.6f, null);
    }
    
    /**
     * 关闭弹框
     */
    public void dismiss() {
        dismiss(null);
    }
    
    /**
     * 关闭弹框
     * @param action 关闭后执行的操作
     */
    public void dismiss(Runnable action) {


        // Inside the end callback the order matters: cleanup sets closeListener to null, so the
        // listener has to be notified first. Removal comes last, and the getParent check covers a
        // view that is already detached.
        AnimationHelper.hideAnimation(animationContainer, 1.0f, 0.9f, 1f, 0f, 250, () -> {
            // 通知关闭监听器
            if (closeListener != null) {
                closeListener.onClose();
            }

            // 执行回调
            if (action != null) {
                action.run();
            }

            // 清理所有资源，防止内存泄漏
            cleanup();

            // 从父视图移除
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        });
    }
    

    /**
     * 设置关闭监听器
     */
    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }
    
    /**
     * 拦截返回键
     */
    public boolean handleBackPressed() {
        // This always returns true, telling the caller that the back press is consumed; the
        // overlay then closes through the animated dismiss.
        dismiss();
        return true; // 事件已消费
    }
    
    /**
     * 关闭回调接口
     */
    public interface OnCloseListener {
        void onClose();
    }
    
    /**
     * 是否正在显示弹框
     */
    public static boolean isShowing(Activity activity) {
        if (activity == null) {
            return false;
        }
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are checked, which is where showInternal adds
        // overlays. An overlay still running its hide animation counts as showing until it is
        // removed.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i) instanceof StageUpDialogView) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取当前显示的弹框
     */
    public static StageUpDialogView getCurrentInstance(Activity activity) {
        if (activity == null) {
            return null;
        }
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        // When several overlays are present, the one with the lowest child index is returned.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i) instanceof StageUpDialogView) {
                return (StageUpDialogView) rootView.getChildAt(i);
            }
        }
        return null;
    }
    
    /**
     * 关闭所有弹框
     */
    public static void dismissAll(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        // Each dismiss detaches its overlay only after its own hide animation ends, so this loop
        // starts those animations without changing the child list while it runs.
        for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
            if (rootView.getChildAt(i) instanceof StageUpDialogView) {
                ((StageUpDialogView) rootView.getChildAt(i)).dismiss();
            }
        }
    }
    
    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        // Density comes from the application instance rather than the view's context.
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
