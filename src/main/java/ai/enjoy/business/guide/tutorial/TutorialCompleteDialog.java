/*
 * Shows a full-screen dialog that marks the end of the tutorial with a coin reward and five
 * feature tiles, then reports completion through TutorialModel when the OK button is pressed. The
 * constructor finds an owner activity and, if it finds one, creates a dedicated loading dialog.
 * onCreate binds the views, fills in images and text, and schedules an entrance animation half a
 * second later. On success the OK flow starts a coin fly animation from the gold container and
 * updates the cached user info. It then fades the dialog out, dismisses it and runs the completion
 * listener; on failure only a toast appears and the dialog stays open.
 */
package ai.enjoy.business.guide.tutorial;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.rights.EnjoyFlyAnimationHelper;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.pages.presenters.tutorial.TutorialModel;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Tutorial Complete Dialog
 * 教程完成弹窗，显示完成信息和奖励
 */
public class TutorialCompleteDialog extends Dialog {
    
    // UI Components
    private ConstraintLayout containerView;
    private ImageView bgView;
    private TextView titleLabel;
    private ImageView coinShowBgView;
    private LinearLayout goldButtonContainer;
    private ImageView coinIcon;
    private TextView goldText;
    private TextView contentLabel;
    private LinearLayout deepenView;
    private ImageView deepenIcon;
    private TextView deepenLabel;
    private LinearLayout ugcView;
    private ImageView ugcIcon;
    private TextView ugcLabel;
    private LinearLayout venuesView;
    private ImageView venuesIcon;
    private TextView venuesLabel;
    private LinearLayout outfitView;
    private ImageView outfitIcon;
    private TextView outfitLabel;
    private LinearLayout decorateView;
    private ImageView decorateIcon;
    private TextView decorateLabel;
    private EnjoyButton okButton;
    
    // Data
    private int goldNum = 0;
    private TutorialModel model;
    /**
     * Created only when an owner activity was found; while null, showLoading and hideLoading fall
     * back to GlobalLoadingHelper instead.
     */
    private GlobalLoadingDialog loadingDialog;
    /**
     * Run only after a successful completion call, and only once the fade-out has dismissed this
     * dialog.
     */
    private Runnable completeListener;
    private Context mContext;
    
    public TutorialCompleteDialog(Context context) {
        super(context);
        
        // An Activity context is used as is, and any other ContextWrapper is unwrapped through
        // UIUtil.getActivity. If neither yields an activity, the dialog has no owner, so toasts
        // and the fly animation are silently skipped.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        } else if (context instanceof ContextWrapper) {
            Activity activity = UIUtil.getActivity(context);
            if (activity != null) {
                setOwnerActivity(activity);
            }
        }
        
        this.mContext = context;
        this.model = new TutorialModel();
        
        // Relies on the owner activity set just above, so this check must stay after that block.
        if (getOwnerActivity() != null) {
            this.loadingDialog = new GlobalLoadingDialog(getOwnerActivity());
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog requires window features to be requested before setContentView, so these two
        // calls cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_tutorial_complete_dialog);
        
        Window window = getWindow();
        if (window != null) {
            // A transparent window background plus match-parent size lets the layout's own
            // background cover the whole screen instead of a default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 
                            ViewGroup.LayoutParams.MATCH_PARENT);
        }
        
        // initViews must run first because configUI and its helpers use every bound field without
        // null checks.
        initViews();
        configUI();
        
        // 延迟显示动画
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            View decorView = findViewById(android.R.id.content);
            if (decorView != null && decorView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) decorView.getParent();
            }
            // Runs on the main thread 500 ms after onCreate, so the scale-and-fade entrance starts
            // after the window has appeared.
            showAnimation();
        }, 500);
    }
    
    private void initViews() {
        containerView = findViewById(R.id.container_view);
        bgView = findViewById(R.id.bg_view);
        titleLabel = findViewById(R.id.title_label);
        coinShowBgView = findViewById(R.id.coin_show_bg_view);
        goldButtonContainer = findViewById(R.id.gold_button_container);
        coinIcon = findViewById(R.id.coin_icon);
        goldText = findViewById(R.id.gold_text);
        contentLabel = findViewById(R.id.content_label);
        deepenView = findViewById(R.id.deepen_view);
        deepenIcon = findViewById(R.id.deepen_icon);
        deepenLabel = findViewById(R.id.deepen_label);
        ugcView = findViewById(R.id.ugc_view);
        ugcIcon = findViewById(R.id.ugc_icon);
        ugcLabel = findViewById(R.id.ugc_label);
        venuesView = findViewById(R.id.venues_view);
        venuesIcon = findViewById(R.id.venues_icon);
        venuesLabel = findViewById(R.id.venues_label);
        outfitView = findViewById(R.id.outfit_view);
        outfitIcon = findViewById(R.id.outfit_icon);
        outfitLabel = findViewById(R.id.outfit_label);
        decorateView = findViewById(R.id.decorate_view);
        decorateIcon = findViewById(R.id.decorate_icon);
        decorateLabel = findViewById(R.id.decorate_label);
        okButton = findViewById(R.id.ok_button);
    }
    
    private void configUI() {
        // 设置背景图片
        bgView.setImageResource(R.drawable.guide_complete_bg);
        coinShowBgView.setImageResource(R.drawable.guide_complete_coin_bg);
        
        // 设置金币图标
        coinIcon.setImageResource(R.drawable.icon_coin);
        
        // 设置标题和内容
        titleLabel.setText( getContext().getString(R.string.that_is_it));
        contentLabel.setText( getContext().getString(R.string.here_some_enjoy_coins));
        
        // 设置金币文本
        goldText.setText(String.valueOf(goldNum));
        
        // 设置功能图标
        setupFeatureViews();
        
        // 设置点击事件
        setupClickListeners();
        
        // 设置按钮文本
        okButton.setText("Complete Tutorial");
    }
    
    private void setupFeatureViews() {
        // 投入感测
        deepenIcon.setImageResource(R.drawable.guide_complete_deepen);
        deepenLabel.setText( getContext().getString(R.string.deepen_relationships));
        
        // 塑造独特性
        ugcIcon.setImageResource(R.drawable.guide_complete_ugc);
        ugcLabel.setText( getContext().getString(R.string.build_your_own_characters));
        
        // 创造情境
        venuesIcon.setImageResource(R.drawable.guide_complete_venues);
        venuesLabel.setText( getContext().getString(R.string.create_venue));
        
        // 增强表达
        outfitIcon.setImageResource(R.drawable.guide_complete_outfit);
        outfitLabel.setText( getContext().getString(R.string.design_outfits));
        
        // 构建情感家园
        decorateIcon.setImageResource(R.drawable.guide_complete_decorate);
        decorateLabel.setText( getContext().getString(R.string.decorate_your_home));
    }
    
    private void setupClickListeners() {
        // Each feature tile only shows a fixed toast message and never dismisses the dialog.
        deepenView.setOnClickListener(v -> {
            showToast("Establish the relationships that you need to thrive.");
        });
        
        ugcView.setOnClickListener(v -> {
            showToast("Create residents that live in your story.");
        });
        
        venuesView.setOnClickListener(v -> {
            showToast("Design venues in which your adventures take place.");
        });
        
        outfitView.setOnClickListener(v -> {
            showToast("Witness the outfit that you have in mind come to life.");
        });
        
        decorateView.setOnClickListener(v -> {
            showToast("Dream home? It's no longer a dream!");
        });
        
        okButton.setOnClickListener(v -> sureAction());
    }
    
    private void showToast(String message) {
        // Without an owner activity there is nothing to attach the toast to, so the message is
        // dropped.
        if (getOwnerActivity() != null) {
            EToast.showCustom(getOwnerActivity(), message, 0);
        }
    }
    
    private void sureAction() {
        // Loading is shown before the request and hidden in the callback for both outcomes, so it
        // never stays up after a response.
        showLoading();
        
        finishGuide(success -> {
            hideLoading();
            
            if (success) {
                // 添加飞行动画
                addFlyAnimation();

                // 更新用户信息缓存
                updateUserInfoTutorialCompleted();
                
                // 隐藏动画
                hideAnimation( () -> {
                    if (completeListener != null) {
                        completeListener.run();
                    }
                });
            } else {
                // The dialog stays open on failure, so the user can press OK again to retry.
                showToast("Failed to complete guide");
            }
        });
    }
    
    private void finishGuide(GuideCallback callback) {
        // 调用真实的API
        model.setTutorialCompleted(new DataCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (callback != null) {
                    callback.onComplete(true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }
    
    private void updateUserInfoTutorialCompleted() {
        // Does nothing when no user info is cached yet.
        if (BusinessDataCacheManager.getInstance().getCachedUserInfo() != null) {
            BusinessDataCacheManager.getInstance().getCachedUserInfo().setTutorialCompleted(true);
        }
    }
    
    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        } else {
            GlobalLoadingHelper.showLoading(getOwnerActivity());
        }
    }
    
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        } else {
            GlobalLoadingHelper.hideLoading();
        }
    }
    
    private void showAnimation() {
        if (containerView == null) return;
        
        // Sets the scale the animator begins from, keeping the view consistent with the first
        // animation frame.
        containerView.setScaleX(1.1f);
        containerView.setScaleY(1.1f);
        
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f, 1.0f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1.0f);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f);
        
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(containerView, 
            scaleXHolder, scaleYHolder, alphaHolder);
        // Over 250 ms the container shrinks from 1.1 to 1.0 while fading from alpha 0 to 1,
        // slowing toward the end.
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
    
    private void hideAnimation( Runnable completion) {
        // If either view is missing, this returns without calling completion, so the dialog is not
        // dismissed and the listener never runs.
        if (containerView == null || okButton == null) return;
        
        ObjectAnimator containerAlphaAnimator = ObjectAnimator.ofFloat(containerView, View.ALPHA, 1f, 0f);
        ObjectAnimator buttonAlphaAnimator = ObjectAnimator.ofFloat(okButton, View.ALPHA, 1f, 0f);
        
        containerAlphaAnimator.setDuration(250);
        buttonAlphaAnimator.setDuration(250);
        
        // Only the container animator carries the end listener; both animators last 250 ms, so the
        // button has finished fading by then.
        containerAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 在动画结束后移除背景视图
                if (bgView != null && bgView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) bgView.getParent();
                    parent.removeView(bgView);
                }

                if (okButton != null && okButton.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) okButton.getParent();
                    parent.removeView(okButton);
                }

                // 尝试隐藏系统框架背景
                View decorView = findViewById(android.R.id.content);
                if (decorView != null && decorView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) decorView.getParent();
                    if (parent.getChildCount() > 0) {
                        View background = parent.getChildAt(0);
                        background.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                // Dismiss dialog并触发completion，确保在动画完成后执行
                dismiss();
                if (completion != null) {
                    completion.run();
                }
            }
        });
        
        containerAlphaAnimator.start();
        buttonAlphaAnimator.start();
    }
    
    private void addFlyAnimation() {
        // 获取金币按钮的位置作为起始点
        if (goldButtonContainer != null) {
            int[] location = new int[2];
            goldButtonContainer.getLocationOnScreen(location);
            // The start point is the container's centre on screen; for example, a location of
            // (100, 400) with width 200 and height 80 gives (200, 440).
            int centerX = location[0] + goldButtonContainer.getWidth() / 2;
            int centerY = location[1] + goldButtonContainer.getHeight() / 2;

            Point sourcePoint = new Point(centerX, centerY);

            // The amount is captured in a local at call time, so the animation uses the current
            // goldNum.
            int flyGold = goldNum;
            // 使用Activity来调用addFlyAnimation
            if (getOwnerActivity() != null) {
                EnjoyFlyAnimationHelper.addFlyAnimation(getOwnerActivity(), sourcePoint, 0, flyGold, null);
            }
        }
    }
    
    // Configuration methods
    public void setGoldNum(int goldNum) {
        // Safe to call before onCreate: goldText is still null then, the value is just stored, and
        // configUI displays it later.
        this.goldNum = goldNum;
        if (goldText != null) {
            goldText.setText(String.valueOf(goldNum));
        }
    }
    
    public void setCompleteListener(Runnable completeListener) {
        // Store the action that should follow a successful completion and fade-out; a null value
        // means nothing runs.
        this.completeListener = completeListener;
    }
    
    // Callback interface
    private interface GuideCallback {
        /**
         * Receives true only when TutorialModel reported success, otherwise false.
         */
        void onComplete(boolean success);
    }
}
