/*
 * A square pet action button with an optional two-step confirm mode. init inflates the layout,
 * wires the background tap and the confirm button, hides the right-hand panel and sizes the button
 * to 64x64 dp. When isConfirmBtn is true, each background tap flips isConfirmMode. Entering
 * confirm mode fades the panel in and widens the button from 64 to 172 dp over 300 ms; leaving it
 * fades the panel out and shrinks the button back. The mode-change listener then receives the new
 * state. Otherwise a tap goes to normalClickListener. The confirm button calls its own listener,
 * with short dimming and a one-second lock.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 宠物操作按钮组件
 * 支持两种状态：普通状态和确认状态
 * 包含：背景图、图标、名称、Heart按钮、确认按钮
 */
public class PetActionButton extends FrameLayout {

    // 按钮状态监听接口
    public interface ConfirmModeChangeListener {
        /**
         * Called after isConfirmMode has been updated, with the new value.
         */
        void onConfirmModeChanged(boolean isConfirmMode);
    }

    // UI组件
    private FrameLayout rightBgView;
    private View rightBg;
    private FrameLayout bgBtn;
    private ImageView backgroundImageView;
    private ImageView iconImageView;
    private TextView nameLabel;
    private LinearLayout heartButton;
    private TextView heartButtonNumLabel;
    private ImageView heartButtonImageView;
    private TextView confirmButton;

    // 状态管理
    private boolean isConfirmMode = false; // 是否处于确认状态
    /**
     * When false, background taps never change isConfirmMode and go to normalClickListener
     * instead.
     */
    private boolean isConfirmBtn = false; // 是否支持确认状态切换
    private ConfirmModeChangeListener confirmModeChangeListener;
    private View.OnClickListener normalClickListener;
    private View.OnClickListener confirmClickListener;

    // 尺寸配置
    public static final int NORMAL_WIDTH_IN_DP = 64;
    /**
     * Width in confirm mode; at a density of 2 this is 344 px, against 128 px collapsed.
     */
    public static final int EXPANDED_WIDTH_IN_DP = 172;
    private static final int NORMAL_HEIGHT_IN_DP = 64;


    public PetActionButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PetActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PetActionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化视图
     */
    private void init(Context context) {
        // The layout is attached to this FrameLayout, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_pet_action_button, this, true);

        // 初始化UI组件
        rightBgView = findViewById(R.id.right_bg_view);
        rightBg = findViewById(R.id.right_bg);
        bgBtn = findViewById(R.id.bg_btn);
        backgroundImageView = findViewById(R.id.bg_image);
        iconImageView = findViewById(R.id.icon_image);
        nameLabel = findViewById(R.id.name_label);
        heartButton = findViewById(R.id.heart_button);
        heartButtonImageView = findViewById(R.id.heart_button_image);
        heartButtonNumLabel = findViewById(R.id.heart_button_num_label);
        confirmButton = findViewById(R.id.confirm_button);

        // 设置点击事件
        bgBtn.setOnClickListener(v -> onBgBtnClick());
        confirmButton.setOnClickListener(v -> onConfirmClick());

        // 初始状态：隐藏右侧背景视图
        rightBgView.setVisibility(GONE);
        // The panel starts gone and fully transparent, which gives showConfirmUI a known starting
        // point for its fade-in.
        rightBgView.setAlpha(0f);

        // 设置PetActionButton自身的尺寸
        ViewGroup.LayoutParams params = getLayoutParams();
        // getLayoutParams is null until a parent assigns params, so 64x64 dp params are created in
        // that case; existing params are overwritten with the same size.
        if (params == null) {
            params = new ViewGroup.LayoutParams(dpToPx(NORMAL_WIDTH_IN_DP), dpToPx(NORMAL_HEIGHT_IN_DP));
            setLayoutParams(params);
        } else {
            params.width = dpToPx(NORMAL_WIDTH_IN_DP);
            params.height = dpToPx(NORMAL_HEIGHT_IN_DP);
            setLayoutParams(params);
        }
    }

    /**
     * 背景按钮点击
     */
    private void onBgBtnClick() {
        // In confirm-capable mode a background tap only toggles the state, and normalClickListener
        // is not called.
        if (isConfirmBtn) {
            // 切换确认状态
            boolean newConfirmMode = !isConfirmMode;
            // The animation starts before the flag flips, but the flag is set before the listener
            // runs, so the listener sees the new mode.
            if (newConfirmMode) {
                showConfirmUI();
            } else {
                showNormalUI();
            }
            isConfirmMode = newConfirmMode;

            // 通知监听器
            if (confirmModeChangeListener != null) {
                confirmModeChangeListener.onConfirmModeChanged(isConfirmMode);
            }
        } else if (normalClickListener != null) {
            // 执行普通点击
            normalClickListener.onClick(this);
        }
    }

    /**
     * 处理确认按钮点击
     */
    private void onConfirmClick() {
        // 点击反馈动画：变暗
        confirmButton.setAlpha(0.5f);
        // Dims for 100 ms as press feedback.
        confirmButton.postDelayed(() -> confirmButton.setAlpha(1.0f), 100);

        // 防连点
        confirmButton.setEnabled(false);
        // The button stays disabled for 1000 ms, so further taps within a second are ignored; the
        // first tap still reaches the callback below.
        confirmButton.postDelayed(() -> confirmButton.setEnabled(true), 1000);

        // 调用外部回调
        if (confirmClickListener != null) {
            confirmClickListener.onClick(confirmButton);
        }
    }

    /**
     * 显示确认状态的UI
     */
    private void showConfirmUI() {
        // 1. 显示背景视图，背景渐显动画
        rightBgView.setVisibility(VISIBLE);
        // Alpha is reset to zero so the fade always starts from invisible, even if an earlier
        // fade-out stopped partway.
        rightBgView.setAlpha(0f);
        rightBgView.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        // 2 修改自身size
        int targetWidth = dpToPx(EXPANDED_WIDTH_IN_DP);
        // Expansion always starts from the collapsed width, not from the current width.
        animateWidth(dpToPx(NORMAL_WIDTH_IN_DP), targetWidth, 300);
    }

    /**
     * 恢复普通状态的UI
     */
    private void showNormalUI() {
        // 背景动画（消失）
        rightBgView.animate()
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> rightBgView.setVisibility(GONE))
                .start();

        // 2 修改自身size
        int targetWidth = dpToPx(NORMAL_WIDTH_IN_DP);
        // Collapse starts from the width the params hold now; when already collapsed it animates
        // 64 to 64 dp. The panel above is set to GONE only when its fade ends.
        animateWidth(getLayoutParams().width, targetWidth, 300);
    }

    /**
     * 重置为普通状态
     */
    public void resetToNormal() {
        // Clears the flag and collapses without calling confirmModeChangeListener, unlike a
        // background tap.
        isConfirmMode = false;
        showNormalUI();
    }

    /**
     * 宽度动画
     */
    private void animateWidth(int fromWidth, int toWidth, long duration) {
        // Each frame writes the interpolated width into the current layout params and reapplies
        // them, which triggers a relayout; the height keeps its init value. A frame with no params
        // is skipped.
        ValueAnimator animator = ValueAnimator.ofInt(fromWidth, toWidth);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = value;
                setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * 设置按钮类型
     */
    public void setButtonType(ButtonType type) {
        // Each type sets the icon, background image and name together; the names are fixed English
        // strings, not resources.
        switch (type) {
            case PHOTO:
                setIcon(R.drawable.icon_photo);
                setButtonBackground(R.drawable.icon_photo_bg);
                setName("Photo");
                break;
            case RELOCATE:
                setIcon(R.drawable.icon_relocate);
                setButtonBackground(R.drawable.icon_relocate_bg);
                setName("Relocate");
                break;
            case FEED:
                setIcon(R.drawable.icon_pet_feed);
                setButtonBackground(R.drawable.icon_pet_feed_bg);
                setName("Feed");
                break;
            case OUTFIT:
                setIcon(R.drawable.icon_outfit);
                setButtonBackground(R.drawable.icon_outfit_bg);
                setName("Outfit");
                break;
            case GO_OUT:
                setIcon(R.drawable.icon_goout);
                setButtonBackground(R.drawable.icon_goout_bg);
                setName("Go out");
                break;
        }
    }

    /**
     * 设置按钮背景图片
     */
    public void setButtonBackground(int resId) {
        if (backgroundImageView != null) {
            backgroundImageView.setImageResource(resId);
        }
    }

    /**
     * 设置按钮图标
     */
    public void setIcon(int resId) {
        if (iconImageView != null) {
            iconImageView.setImageResource(resId);
        }
    }

    /**
     * 设置按钮名称
     */
    public void setName(String name) {
        if (nameLabel != null) {
            nameLabel.setText(name);
        }
    }

    /**
     * 设置Heart按钮价格
     */
    public void setPrice(int price) {
        if (heartButtonNumLabel != null) {
            // The price is shown as plain decimal text, so 25 is shown as "25".
            heartButtonNumLabel.setText(String.valueOf(price));
        }
    }

    /**
     * 设置是否支持确认状态切换
     * @param isConfirmBtn true：点击切换确认状态；false：点击执行普通操作
     */
    public void setIsConfirmBtn(boolean isConfirmBtn) {
        // Changing this does not reset isConfirmMode; resetToNormal does that.
        this.isConfirmBtn = isConfirmBtn;
    }

    /**
     * 获取当前是否处于确认模式
     */
    public boolean isConfirmMode() {
        return isConfirmMode;
    }


    // ============ 回调设置 ============

    /**
     * 设置普通模式点击监听器
     */
    public void setNormalClickListener(OnClickListener listener) {
        this.normalClickListener = listener;
    }

    /**
     * 设置确认按钮点击监听器
     */
    public void setConfirmClickListener(OnClickListener listener) {
        this.confirmClickListener = listener;
    }

    /**
     * 设置确认状态变更监听器
     */
    public void setConfirmModeChangeListener(ConfirmModeChangeListener listener) {
        this.confirmModeChangeListener = listener;
    }

    // ==================== 工具方法 ====================

    /**
     * dp转px
     */
    private int dpToPx(float dp) {
        // Uses the application instance as the context, so the result does not depend on this
        // view's context.
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }

    public enum ButtonType {
        PHOTO,          // 照片
        RELOCATE,       // 重新安置
        FEED,           // 喂食
        OUTFIT,         // 装扮
        GO_OUT,         // 外出

    }

}
