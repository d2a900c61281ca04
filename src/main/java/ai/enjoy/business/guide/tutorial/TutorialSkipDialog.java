/*
 * Shows a full-screen, non-cancelable dialog that offers to skip the tutorial for a coin reward,
 * with five feature tiles that only show toasts. Confirming disables the OK button, shows a
 * loading indicator and asks TutorialModel to record the skip. On success it marks the guide as
 * ENDING, updates the cached user info, refreshes coins, launches a coin fly animation and then
 * fades out. Cancelling only fades out. Each fade dismisses the dialog before it runs the matching
 * listener, so callers act after the dialog is gone. The disabled state of the OK button is shared
 * state that blocks a second close while one is in progress.
 */
package ai.enjoy.business.guide.tutorial;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.rights.EnjoyFlyAnimationHelper;
import ai.enjoy.business.rights.RightsManager;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 选择跳过引导-帮助进入主流程弹窗
 */
public class TutorialSkipDialog extends Dialog {
    private Context mContext;
    
    /**
     * Created once per dialog, so every confirm tap reuses the same model for the skip request.
     */
    private TutorialModel model;
    
    // Views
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
    private EnjoyButton cancelButton;
    
    // Callbacks
    private Runnable confirmListener;
    private Runnable cancelListener;
    
    // Loading
    private GlobalLoadingDialog loadingDialog;
    
    /**
     * Coin amount shown as "+N" and passed to the fly animation; it stays 0 unless setGoldNum is
     * called.
     */
    private int goldNum = 0;
    
    /**
     * Resolves an owner Activity either directly or by unwrapping a ContextWrapper; toasts, the
     * fly animation and the dedicated loading dialog all depend on it being found.
     */
    public TutorialSkipDialog(@NonNull Context context) {
        super(context);
        if(context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }else if (context instanceof ContextWrapper) {
            Activity activity = UIUtil.getActivity(context);
            if (activity != null) {
                setOwnerActivity(activity);
            }
        }
        this.mContext = context;
        model = new TutorialModel();
        // Without an owner Activity there is no dedicated loading dialog, and
        // showLoading/hideLoading fall back to GlobalLoadingHelper.
        if(getOwnerActivity() != null){
            loadingDialog = new ai.enjoy.widgets.loading.GlobalLoadingDialog(getOwnerActivity());
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_tutorial_skip_dialog);
        
        // Make dialog full screen
        Window window = getWindow();
        if (window != null) {
            // A transparent window background plus MATCH_PARENT layout lets the layout's own
            // background fill the screen edge to edge.
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        
        // Back presses and outside taps cannot close the dialog, so it can only leave through the
        // OK or Not now buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        initViews();
        // configUI needs the views that initViews found; after it runs, the entrance animation
        // starts with a 500 ms delay.
        configUI();
        
        // 延迟启动动画
        new Handler(Looper.getMainLooper()).postDelayed(this::showAnimation, 500);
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
        cancelButton = findViewById(R.id.cancel_button);
    }
    
    private void configUI() {
        // 设置背景
        bgView.setImageResource(R.drawable.skip_bg_long);
        
        // 设置金币背景
        coinShowBgView.setImageResource(R.drawable.guide_complete_coin_bg);
        coinIcon.setImageResource(R.drawable.icon_coin);
        
        // 设置文本
        titleLabel.setText(getContext().getString(R.string.skip_tutorial));
        contentLabel.setText(getContext().getString(R.string.guide_skip_coin_content));
        
        // 设置金币数量
        goldText.setText("+" + goldNum);
        
        // 设置各个功能项
        setupFeatureViews();
        
        // 设置按钮
        setupClickListeners();
        okButton.setText(getContext().getString(R.string.confirm));
        cancelButton.setText(getContext().getString(R.string.not_now));
    }
    
    private void setupFeatureViews() {
        // Deepen relationships
        deepenIcon.setImageResource(R.drawable.guide_complete_deepen);
        deepenLabel.setText(getContext().getString(R.string.deepen_relationships));
        
        // Build your own characters
        ugcIcon.setImageResource(R.drawable.guide_complete_ugc);
        ugcLabel.setText(getContext().getString(R.string.build_your_own_characters));
        
        // Create venues
        venuesIcon.setImageResource(R.drawable.guide_complete_venues);
        venuesLabel.setText(getContext().getString(R.string.create_venues));
        
        // Design outfits
        outfitIcon.setImageResource(R.drawable.guide_complete_outfit);
        outfitLabel.setText(getContext().getString(R.string.design_outfits));
        
        // Decorate your home
        decorateIcon.setImageResource(R.drawable.guide_complete_decorate);
        decorateLabel.setText(getContext().getString(R.string.decorate_your_home));
    }
    
    /**
     * The five tiles only show fixed English toasts, while the two buttons drive the whole close
     * flow.
     */
    private void setupClickListeners() {
        // Feature item click listeners - 显示吐司
        deepenView.setOnClickListener(v -> showToast("Establish the relationships that you need to thrive."));
        
        ugcView.setOnClickListener(v -> showToast("Create residents that live in your story."));
        
        venuesView.setOnClickListener(v -> showToast("Design venues in which your adventures take place."));
        
        outfitView.setOnClickListener(v -> showToast("Witness the outfit that you have in mind come to life."));
        
        decorateView.setOnClickListener(v -> showToast("Dream home? It's no longer a dream!"));
        
        // Button click listeners
        okButton.setOnClickListener(v -> sureAction());
        cancelButton.setOnClickListener(v -> cancelClick());
    }
    
    /**
     * When there is no owner Activity the message is dropped silently, including error messages
     * from a failed skip request.
     */
    private void showToast(String message) {
        if (getOwnerActivity() != null) {
            EToast.showCustom(getOwnerActivity(), message, android.widget.Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Disabling OK blocks repeat taps, and cancelClick also reads it as a sign that a close is
     * under way.
     */
    private void sureAction() {
        // 防双击
        if(okButton != null){
            okButton.setEnabled(false);
        }
        
        showLoading();
        // The callback runs the success steps in a fixed order: hide loading, set the guide step,
        // update the cache, refresh coins, fly the coins, then fade and notify.
        model.setTutorialSkip(new DataCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The loading indicator is hidden before the fade starts, so it never stays on
                // screen after the dialog is gone.
                hideLoading();
                
                // 设置引导步骤为结束
                GuideManager.getInstance().setGuideStep(GuideStepEnum.ENDING);
                
                // 更新用户信息中的 tutorialCompleted 字段
                updateUserInfoTutorialCompleted();
                
                // 刷新金币信息
                RightsManager.getInstance().refreshCoin(null);
                
                // 添加飞行动画
                addFlyAnimation();
                
                // 渐隐关闭弹窗
                hideAnimation(() -> {
                    if (confirmListener != null) {
                        confirmListener.run();
                    }
                });
            }
            
            @Override
            public void onError(int errorCode, String message) {
                // Re-enabling OK restores both retry and Cancel, because cancelClick ignores taps
                // while OK is disabled.
                hideLoading();
                if (okButton != null) {
                    okButton.setEnabled(true);
                }
                // The server message is shown as is; if there is no owner Activity, nothing is
                // shown.
                showToast(message);
            }
        });
    }
    
    /**
     * Cancel never calls the model; it only fades the dialog out and then runs cancelListener.
     */
    private void cancelClick() {
        // A disabled OK button means a close is already under way.
        if (okButton != null) {
            // This covers a confirm request in flight and a close already started, so Cancel
            // cannot start a second fade.
            if (!okButton.isEnabled()) {
                return;
            }
            okButton.setEnabled(false);
        }
        hideAnimation(() -> {
            if (cancelListener != null) {
                cancelListener.run();
            }
        });
    }
    
    /**
     * 更新用户信息中的 tutorialCompleted 字段为 true
     */
    private void updateUserInfoTutorialCompleted() {
        // If no user info is cached, nothing is updated and the flag is not stored anywhere else.
        if (BusinessDataCacheManager.getInstance().getCachedUserInfo() != null) {
            BusinessDataCacheManager.getInstance().getCachedUserInfo().setTutorialCompleted(true);
        }
    }
    
    /**
     * Uses the dialog tied to the owner Activity when there is one, otherwise the global helper
     * with a possibly null Activity.
     */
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
    
    /**
     * Runs 500 ms after onCreate: the container starts at 1.1x scale and eases to 1x while alpha
     * goes from 0 to 1 over 250 ms.
     */
    private void showAnimation() {
        ConstraintLayout container = containerView;
        if (container == null) {
            return;
        }
        
        // 设置初始状态：放大1.1倍
        container.setScaleX(1.1f);
        container.setScaleY(1.1f);
        
        // 使用 PropertyValuesHolder 同时处理缩放和透明度
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        
        // A single animator drives all three properties, so scale and fade finish together.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(container, scaleX, scaleY, alpha);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
    
    /**
     * Fades the container from alpha 1 to 0 over 250 ms, then dismisses the dialog and runs the
     * completion.
     */
    private void hideAnimation(Runnable completion) {
        ConstraintLayout container = containerView;
        // If views were never bound, the completion runs at once and the dialog is not dismissed
        // here.
        if (container == null) {
            if (completion != null) {
                completion.run();
            }
            return;
        }
        
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(container, View.ALPHA, 1f, 0f);
        alphaAnimator.setDuration(250);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // dismiss() runs before the completion, so the listener sees the dialog already
                // closed.
                dismiss();
                if (completion != null) {
                    completion.run();
                }
            }
        });
        alphaAnimator.start();
    }
    
    /**
     * 添加飞行动画
     */
    private void addFlyAnimation() {
        // Called before the fade, while the coin area is still on screen, so getLocationOnScreen
        // gives real coordinates.
        if (goldButtonContainer != null) {
            int[] location = new int[2];
            goldButtonContainer.getLocationOnScreen(location);
            // Centre in screen pixels with integer division: a box at (100, 400) that is 200 by 81
            // gives (200, 440).
            int centerX = location[0] + goldButtonContainer.getWidth() / 2;
            int centerY = location[1] + goldButtonContainer.getHeight() / 2;
            Point flyFromPoint = new Point(centerX, centerY);
            
            // 从金币区域中心发起飞行动画
            if(getOwnerActivity() != null){
                // The coins fly from the centre of the coin area; 0 and null are passed through as
                // they stand.
                EnjoyFlyAnimationHelper.addFlyAnimation(getOwnerActivity(), flyFromPoint, 0, goldNum, null);
            }
        }
    }
    
    /**
     * Before onCreate, goldText is still null, so only the field is stored and configUI shows it
     * later; after onCreate, the label updates at once, e.g. 30 shows "+30".
     */
    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
        if (goldText != null) {
            goldText.setText("+" + goldNum);
        }
    }
    
    /**
     * Runs only after a successful skip request and after the fade has dismissed the dialog.
     */
    public void setConfirmListener(Runnable confirmListener) {
        this.confirmListener = confirmListener;
    }
    
    /**
     * Runs after the cancel fade has dismissed the dialog.
     */
    public void setCancelListener(Runnable cancelListener) {
        this.cancelListener = cancelListener;
    }
}
