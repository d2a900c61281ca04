/*
 * Shows a welcome overlay that inflates its layout into itself, gives it a blurred rounded
 * background and switches between a loading animation and a description area. Both the continue
 * button and the whole description area report taps through one OnActionListener callback.
 * showLoading, showContent and hideContent move between the states: showContent fades the
 * description in, and hideContent fades it out and then hides the whole view.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.blur.BlurConfig;
import ai.enjoy.widgets.blur.BlurView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * 欢迎引导页视图
 * 无 Presenter，所有逻辑直接在 View 内部处理
 */
public class VenuesWelcomeView extends FrameLayout {
    
    /**
     * Length in milliseconds of both the fade-in and the fade-out.
     */
    private static final int ANIMATION_DURATION = 300;
    
    // 视图组件
    private LottieAnimationView loadingLAV;
    private RelativeLayout descArea;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView continueButton;
    private BlurView blurView;
    
    // 回调接口
    private OnActionListener actionListener;

    public interface OnActionListener {
        void onContinueClick();
    }
    
    public VenuesWelcomeView(Context context) {
        super(context);
        init(context, null);
    }
    
    public VenuesWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public VenuesWelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        // Inflation must come first, because initViews finds children that exist only after the
        // layout is attached, and the click setup needs those children.
        inflateLayout(context);
        initViews();
        setupClickListeners();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_venues_welcome, this, true);
    }

    private void initViews() {
        loadingLAV = findViewById(R.id.loading_lav);
        descArea = findViewById(R.id.descinfo_area);
        titleTextView = findViewById(R.id.title_tv);
        descriptionTextView = findViewById(R.id.content_tv);
        continueButton = findViewById(R.id.continue_tv);
        blurView = findViewById(R.id.blur_bg);

        // Blur radius 15 and a 27dp corner radius converted to pixels through the application
        // context; the overlay colour is given as four components.
        BlurConfig config = new BlurConfig.Builder()
                .blurRadius(15f)
                .cornerRadius(DensityUtil.dp2px(EnjoyApplication.getAppInstance().getApplicationContext(), 27f))
                .overlayColor(70, 255, 255, 255)
                .build();
        config.applyTo(blurView);
    }
    
    private void setupClickListeners() {
        if (continueButton != null) {
            // The listener field is read at click time, so a listener set after construction still
            // receives taps.
            continueButton.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onContinueClick();
                }
            });
        }
        
        // 设置整个descArea也可点击
        if (descArea != null) {
            descArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onContinueClick();
                    }
                }
            });
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * 设置描述
     */
    public void setDescription(String description) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(description);
        }
    }
    
    /**
     * 设置操作监听器
     */
    public void setOnActionListener(OnActionListener listener) {
        // Passing null stops taps from being reported.
        this.actionListener = listener;
    }
    
    /**
     * 显示加载状态
     * 只显示 loading，隐藏 description area
     */
    public void showLoading() {
        if (descArea != null) {
            descArea.setVisibility(GONE);
        }
        if (loadingLAV != null) {
            loadingLAV.setVisibility(VISIBLE);
        }
    }
    
    /**
     * 显示内容
     * 隐藏 loading，通过透明度动画显示 description area
     */
    public void showContent() {
        // 隐藏 loading
        if (loadingLAV != null) {
            loadingLAV.setVisibility(GONE);
            // Hiding alone does not stop the Lottie playback, so it is cancelled explicitly.
            loadingLAV.cancelAnimation();
        }
        
        // 通过透明度动画显示 descArea
        if (descArea != null) {
            // The fade runs only on a hidden-to-visible change, so repeated calls do not restart
            // it from alpha 0.
            if (descArea.getVisibility() != VISIBLE) {
                descArea.setVisibility(VISIBLE);
                descArea.setAlpha(0f);
                // Clearing the listener matters because a ViewPropertyAnimator keeps its last
                // listener. Otherwise the one left by hideContent would hide the whole view when
                // this fade-in ends.
                descArea.animate()
                    .alpha(1f)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(null);
            }
        }
    }
    
    /**
     * 隐藏整个视图
     */
    public void hideContent() {
        // 淡出动画
        descArea.animate()
                .alpha(0f)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    // Runs after the fade-out, hiding the whole view and resetting its own alpha
                    // to 1; the description area's alpha stays at 0.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 动画结束后隐藏整个视图并恢复透明度
                        setVisibility(GONE);
                        setAlpha(1f);
                    }
                });
    }
}
