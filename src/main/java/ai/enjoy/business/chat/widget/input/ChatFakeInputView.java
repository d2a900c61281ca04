/*
 * Draws a chat bottom bar that looks like an input field but only forwards taps: a back arrow, a
 * pill-shaped prompt or a voice view, and up to three right-hand icon buttons (switch, camera,
 * seen). Every tap goes through a throttled handler that checks the interaction and social flags,
 * shows a toast when blocked, and otherwise calls the OnActionListener. Which right buttons show
 * comes from a caller flag combined with a cached feature-gate flag, and any change runs a fixed
 * sequence: set visibility, recompute the prompt's right margin from the visible count, reposition
 * the visible icons from the right, then request layout. A feature-gate event resolver is
 * registered in the constructor and again on attach, unregistered on detach, and re-reads the gate
 * when its event fires. The seen button asks for camera permission and, once granted, plays a
 * timed overlay animation on the main-looper handler, which detach clears.
 */
package ai.enjoy.business.chat.widget.input;

import ai.enjoy.R;
import ai.enjoy.business.event.FeatureGateRefreshEventResolver;
import ai.enjoy.business.featuregate.FeatureGateUtils;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.IconFontView;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

/**
 * 聊天假输入区域（只是进入对话的蒙层，不是真实输入）
 * 特点：
 * 1. 没有键盘相关设置
 * 2. 使用getActivity()获取Activity
 * 3. 有setCompanionName、setAllowInteraction、setAllowSocialAction三个设置方法
 */
public class ChatFakeInputView extends FrameLayout {

    /**
     * TEXT shows inputButton and VOICE shows voiceView, and the switch icon always shows the mode
     * the user would switch to.
     */
    public enum InputType { TEXT, VOICE }

    /**
     * Callbacks come from the click handlers below; onSwitchInputType fires only from
     * toggleInputType, not from setInputType or reset.
     */
    public interface OnActionListener {
        void onInputClick();
        void onCameraClick();
        void onSceneClick();
        void onSwitchInputType(InputType type);
        void onBackClick();
    }

    // ==================== 常量定义 ====================

    // 尺寸常量
    private static final int BACK_BUTTON_SIZE_DP = 52;
    /**
     * Right icons are square at this size, separated by ICON_BUTTON_MARGIN_DP, and the same two
     * values drive both icon placement and the prompt's right margin.
     */
    private static final int ICON_BUTTON_SIZE_DP = 32;
    private static final int ICON_BUTTON_MARGIN_DP = 12;
    private static final int INPUT_BUTTON_HEIGHT_DP = 44;
    /**
     * Used as the prompt's right margin only when the caller has hidden all right action buttons.
     */
    private static final int INPUT_AREA_RIGHT_MARGIN_WHEN_ACTIONS_HIDDEN_DP = 16;

    // ==================== 成员变量 ====================

    private IconFontView backButton;
    private TextView inputButton;
    private IconFontView switchButton;
    private IconFontView cameraButton;
    private IconFontView seenButton;
    private ChatVoiceInputView voiceView;

    /**
     * Starts as TEXT, which createInputButton relies on when it sets the first prompt text.
     */
    private InputType currentInputType = InputType.TEXT;
    private OnActionListener actionListener;
    /**
     * Null and empty both fall back to the generic prompt text in updateInputButtonText.
     */
    private String companionName = "";
    /**
     * Checked only when a click arrives; setAllowInteraction also dims the buttons, but clicks
     * still reach the handlers so they can show a toast.
     */
    private boolean isAllowInteraction = true;
    /**
     * Has no visual effect; it only blocks the camera and seen clicks with a toast.
     */
    private boolean isAllowSocialAction = true;
    /**
     * Cached result of FeatureGateUtils.isUnlocked(); while false, camera and seen stay GONE even
     * if the caller allows right buttons.
     */
    private boolean isFeatureGateUnlocked = false;
    /**
     * Caller-controlled switch that wins over the gate: when false all three right buttons are
     * GONE regardless of isFeatureGateUnlocked.
     */
    private boolean rightActionButtonsVisible = true;
    /**
     * Guards against registering the resolver twice, since both the constructor and
     * onAttachedToWindow call registerFeatureGateRefresh.
     */
    private boolean featureGateRefreshRegistered = false;

    private FrameLayout beSeenShowView;
    private LottieAnimationView eyeAnimationViewOne;
    private LottieAnimationView eyeAnimationViewTwo;
    private Handler animationHandler;
    /**
     * Set when the seen overlay starts and cleared only when the hide animation ends or is
     * cancelled, or on detach, so repeated seen taps in between are ignored.
     */
    private boolean isBeSeenAnimating = false;
    /**
     * When its event arrives the gate is re-read and the right buttons and margins are recomputed.
     */
    private final FeatureGateRefreshEventResolver featureGateRefreshEventResolver =
            new FeatureGateRefreshEventResolver(new FeatureGateRefreshEventResolver.Runnable() {
                @Override
                public void run() {
                    refreshFeatureGateState();
                }
            });

    // ==================== 构造函数 ====================

    public ChatFakeInputView(Context context) {
        this(context, null);
    }

    public ChatFakeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers run after super returns, so the resolver exists before
     * registerFeatureGateRefresh is called here; registration comes before initView, so
     * refreshFeatureGateState can be triggered before buttons exist, which the null checks in
     * applyRightActionButtonsVisibility tolerate.
     */
    public ChatFakeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Bound to the main looper so the delayed eye start and delayed hide run on the UI thread
        // that owns these views.
        animationHandler = new Handler(Looper.getMainLooper());
        registerFeatureGateRefresh();
        initView();
    }

    private void initView() {
        // 设置底部padding
        int bottomPadding = getBottomSafeHeight() + dp2px(10);
        // getBottomSafeHeight returns 0, so the bottom padding is just 10dp.
        setPadding(0, 0, 0, bottomPadding);

        // 创建返回按钮
        backButton = createBackButton();
        // Children are added in drawing order; beSeenShowView is added last, so the overlay draws
        // above the prompt and icons.
        addView(backButton);

        // 创建输入按钮
        inputButton = createInputButton();
        addView(inputButton);

        // 创建语音输入视图
        voiceView = createVoiceInputView();
        addView(voiceView);

        // 创建各个按钮
        switchButton = createIconButton(R.string.voice_icon);
        addView(switchButton);

        cameraButton = createIconButton(R.string.camera_icon);
        addView(cameraButton);

        seenButton = createIconButton(R.string.beseen_icon);
        addView(seenButton);

        // 创建透视动画遮罩层
        createBeSeenViews();

        // 设置默认状态
        setupClickListeners();
        // Must run after all three right buttons exist, because it sets their visibility and then
        // sizes the prompt from how many are visible.
        refreshFeatureGateState();
    }

    // 重置输入类型和陪伴者名
    public void reset() {
        // setInputType does not notify the listener, so a reset never produces onSwitchInputType.
        this.setInputType(InputType.TEXT);
        this.setCompanionName("");
    }

    // ==================== 创建按钮方法 ====================

    private IconFontView createBackButton() {
        IconFontView button = new IconFontView(getContext());
        button.setIconCodeFromResource(R.string.back_arrow_icon);
        button.setTextSize(30);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        button.setGravity(Gravity.CENTER);

        int size = dp2px(BACK_BUTTON_SIZE_DP);
        LayoutParams params = new LayoutParams(size, size);
        // Sits at the start edge; its 52dp width matches the prompt's 52dp left margin, so the
        // prompt begins right after it.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.leftMargin = 0;
        button.setLayoutParams(params);

        return button;
    }

    private TextView createInputButton() {
        TextView button = new TextView(getContext());
        // 初始化时立即设置正确的文字
        updateInputButtonText(button);
        button.setTextSize(16);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_input_text));
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(dp2px(20), 0, dp2px(20), 0);
        button.setSingleLine(true);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), button, 300);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
        drawable.setCornerRadius(dp2px(24));
        button.setBackground(drawable);

        int height = dp2px(INPUT_BUTTON_HEIGHT_DP);
        LayoutParams params = new LayoutParams(0, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = dp2px(52);
        // Initial margin reserves room for three icons: 32*3 + 12*2 + 23 = 143dp;
        // refreshFeatureGateState replaces it with the value for the actually visible buttons.
        params.rightMargin = dp2px(32) * 3 + dp2px(12) * 2 + dp2px(23);
        params.width = LayoutParams.MATCH_PARENT;
        button.setLayoutParams(params);

        return button;
    }

    private ChatVoiceInputView createVoiceInputView() {
        ChatVoiceInputView view = new ChatVoiceInputView(getContext());
        // Hidden at start because the default mode is TEXT; toggleInputType and setInputType swap
        // it with inputButton.
        view.setVisibility(GONE);

        int height = dp2px(44);
        LayoutParams params = new LayoutParams(0, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = dp2px(52);
        // Same geometry as the prompt so the two occupy the same slot when swapped, and
        // updateInputAreaLayout keeps both margins in step.
        params.rightMargin = dp2px(32) * 3 + dp2px(12) * 2 + dp2px(23);
        params.width = LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        return view;
    }

    private IconFontView createIconButton(int iconResId) {
        IconFontView button = new IconFontView(getContext());
        button.setIconCodeFromResource(iconResId);
        button.setTextSize(32);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        button.setGravity(Gravity.CENTER);

        int size = dp2px(ICON_BUTTON_SIZE_DP);
        LayoutParams params = new LayoutParams(size, size);
        // END gravity anchors each icon at the right edge; its horizontal position comes only from
        // the rightMargin set in layoutRightButtons.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        button.setLayoutParams(params);

        return button;
    }

    // ==================== 事件处理 ====================

    private void setupClickListeners() {
        // The back button ignores the interaction flag, so it works even when the bar is dimmed.
        ThrottleUtils.setThrottleClick(backButton, v -> {
            if (actionListener != null) {
                actionListener.onBackClick();
            }
        });

        ThrottleUtils.setThrottleClick(inputButton, v -> {
            if (!isAllowInteraction) {
                showToast(R.string.chat_interaction_disabled);
                return;
            }
            if (actionListener != null) {
                actionListener.onInputClick();
            }
        });

        // Blocked only by the interaction flag; the social flag does not apply to switching modes.
        ThrottleUtils.setThrottleClick(switchButton, v -> {
            if (!isAllowInteraction) {
                showToast(R.string.chat_interaction_disabled);
                return;
            }
            toggleInputType();
        });

        // The camera click does not request permission itself; it leaves that to the listener.
        ThrottleUtils.setThrottleClick(cameraButton, v -> {
            if (!isAllowInteraction) {
                showToast(R.string.chat_interaction_disabled);
                return;
            }
            if (!isAllowSocialAction) {
                showToast(R.string.not_currently_supported_social);
                return;
            }
            if (actionListener != null) {
                actionListener.onCameraClick();
            }
        });

        ThrottleUtils.setThrottleClick(seenButton, v -> {
            if (!isAllowInteraction) {
                showToast(R.string.chat_interaction_disabled);
                return;
            }
            if (!isAllowSocialAction) {
                showToast(R.string.not_currently_supported_social);
                return;
            }
            
            // 点击透视按钮有相机权限才播放动画，无权限不播放
            requestCameraPermission(() -> {
                doBeSeenAnimation();
                // 权限允许后调用原有的点击处理
                if (actionListener != null) {
                    actionListener.onSceneClick();
                }
            });
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 布局完成后，动态调整右侧三个Icon的位置
        if (changed) {
            layoutRightButtons();
        }
    }

    /**
     * 布局右侧三个Icon按钮
     * seen、camera、switch中可见的按钮从右向左排列
     */
    private void layoutRightButtons() {
        int buttonSize = dp2px(ICON_BUTTON_SIZE_DP);
        int marginEnd = dp2px(ICON_BUTTON_MARGIN_DP);
        // Each visible icon gets the running margin, then it grows by icon plus gap: with all
        // three visible, seen gets 12dp, camera 56dp and switch 100dp; with the gate locked only
        // switch shows, at 12dp.
        int rightMargin = marginEnd;

        View[] rightButtons = {
            seenButton,
            cameraButton,
            switchButton
        };
        // Order sets the right-to-left placement, so hidden buttons leave no gap.
        for (View view : rightButtons) {
            if (view == null || view.getVisibility() != VISIBLE) {
                continue;
            }
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.rightMargin = rightMargin;
            view.setLayoutParams(params);
            rightMargin += buttonSize + marginEnd;
        }
    }

    // ==================== 输入方式切换 ====================

    public void toggleInputType() {
        // Unlike setInputType, this always flips the mode and always notifies the listener, even
        // if the new mode equals what a caller set before.
        if (currentInputType == InputType.TEXT) {
            // 切换入语音
            currentInputType = InputType.VOICE;
            switchButton.setIconCodeFromResource(R.string.keyboard_icon);
            inputButton.setVisibility(GONE);
            voiceView.setVisibility(VISIBLE);
        } else {
            // 切换输入文字
            currentInputType = InputType.TEXT;
            switchButton.setIconCodeFromResource(R.string.voice_icon);
            inputButton.setVisibility(VISIBLE);
            voiceView.setVisibility(GONE);
            // Refreshes the prompt in case the companion name changed while voice mode was
            // showing.
            updateInputButtonText();
        }

        if (actionListener != null) {
            actionListener.onSwitchInputType(currentInputType);
        }
    }

    // ==================== 更新文字 ====================

    private void updateInputButtonText() {
        updateInputButtonText(null);
    }

    private void updateInputButtonText(TextView buttonView) {
        TextView button = buttonView != null ? buttonView : inputButton;
        // Covers calls made before inputButton is assigned, such as setCompanionName during
        // construction by a subclass or caller.
        if (button == null) return;
        if (currentInputType == InputType.TEXT) {
            // A non-empty name is formatted into chat_message_with_name; null or "" falls back to
            // chat_message.
            if (companionName != null && !companionName.isEmpty()) {
                String placeholder = getContext().getString(R.string.chat_message_with_name, companionName);
                button.setText(placeholder);
            } else {
                button.setText(getContext().getString(R.string.chat_message));
            }
        } else {
            button.setText(getContext().getString(R.string.chat_hold_to_talk));
        }
    }

    // ==================== 权限处理 ====================

    private void requestCameraPermission() {
        requestCameraPermission(null);
    }

    private void requestCameraPermission(Runnable onGranted) {
        Activity activity = getActivity();
        // With no Activity found, nothing happens, neither a callback nor a toast.
        if (activity == null) return;

        PermissionHelper.requestPermission(activity, Manifest.permission.CAMERA, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // A supplied callback takes over; with none, a grant is reported as onCameraClick.
                if (onGranted != null) {
                    onGranted.run();
                } else if (actionListener != null) {
                    actionListener.onCameraClick();
                }
            }

            @Override
            public void onPermissionDenied() {
                showToast(R.string.permission_camera_denied);
            }

            @Override
            public void onPermissionDeniedPermanently() {
                showToast(R.string.permission_camera_denied_permanently);
                // Toast comes first, then the app settings screen opens so the user can grant the
                // permission manually.
                PermissionHelper.openAppSettings(activity);
            }
        });
    }

    // ==================== 公共方法 ====================

    /**
     * 设置陪伴者名
     */
    public void setCompanionName(String companionName) {
        this.companionName = companionName;
        updateInputButtonText();
    }

    /**
     * 设置是否允许交互
     */
    public void setAllowInteraction(boolean allowInteraction) {
        this.isAllowInteraction = allowInteraction;
        // Only dims the prompt and the three right icons; the back button stays fully opaque.
        float alpha = allowInteraction ? 1.0f : 0.3f;
        inputButton.setAlpha(alpha);
        switchButton.setAlpha(alpha);
        cameraButton.setAlpha(alpha);
        seenButton.setAlpha(alpha);
    }

    /**
     * 设置是否支持社交行为
     */
    public void setAllowSocialAction(boolean allowSocialAction) {
        // Takes effect on the next camera or seen tap; nothing is redrawn.
        this.isAllowSocialAction = allowSocialAction;
    }

    /**
     * 控制 Switch / Camera / BeSeen 三个右侧动作按钮是否允许显示。
     */
    public void setRightActionButtonsVisible(boolean visible) {
        // Skips the relayout when the value is unchanged.
        if (rightActionButtonsVisible == visible) {
            return;
        }
        rightActionButtonsVisible = visible;
        // Visibility must be set first because updateInputAreaLayout and layoutRightButtons both
        // count or place only the visible buttons.
        applyRightActionButtonsVisibility();
        updateInputAreaLayout();
        layoutRightButtons();
        requestLayout();
    }

    public boolean isRightActionButtonsVisible() {
        return rightActionButtonsVisible;
    }

    /**
     * 设置输入类型
     */
    public void setInputType(InputType type) {
        // Applies the same view swap as toggleInputType but silently and only on a real change, so
        // repeated calls with the same mode do nothing.
        if (currentInputType != type) {
            currentInputType = type;
            if (type == InputType.TEXT) {
                switchButton.setIconCodeFromResource(R.string.voice_icon);
                inputButton.setVisibility(VISIBLE);
                voiceView.setVisibility(GONE);
                updateInputButtonText();
            } else {
                switchButton.setIconCodeFromResource(R.string.keyboard_icon);
                inputButton.setVisibility(GONE);
                voiceView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 获取当前输入类型
     */
    public InputType getInputType() {
        return currentInputType;
    }

    /**
     * 设置监听器
     */
    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 根据 FeatureGate 状态刷新右侧动作按钮。
     */
    public void refreshFeatureGateState() {
        // Re-reads the gate each time and then reapplies visibility and margins, so it can be
        // called at any time after construction.
        isFeatureGateUnlocked = FeatureGateUtils.isUnlocked();
        applyFeatureGateState();
    }

    private void registerFeatureGateRefresh() {
        if (featureGateRefreshEventResolver == null || featureGateRefreshRegistered) {
            return;
        }
        featureGateRefreshEventResolver.register(FeatureGateRefreshEventResolver.FeatureGateRefreshEvent.class);
        featureGateRefreshRegistered = true;
    }

    private void unregisterFeatureGateRefresh() {
        if (featureGateRefreshEventResolver == null || !featureGateRefreshRegistered) {
            return;
        }
        featureGateRefreshEventResolver.unregister();
        featureGateRefreshRegistered = false;
    }

    /**
     * Same order as in setRightActionButtonsVisible: visibility, then prompt margin, then icon
     * positions, then a layout pass.
     */
    private void applyFeatureGateState() {
        applyRightActionButtonsVisibility();
        updateInputAreaLayout();
        layoutRightButtons();
        requestLayout();
    }

    /**
     * Switch depends only on the caller flag; camera and seen also need the gate unlocked.
     */
    private void applyRightActionButtonsVisibility() {
        if (!rightActionButtonsVisible) {
            if (switchButton != null) {
                switchButton.setVisibility(GONE);
            }
            if (cameraButton != null) {
                cameraButton.setVisibility(GONE);
            }
            if (seenButton != null) {
                seenButton.setVisibility(GONE);
            }
            return;
        }
        if (switchButton != null) {
            switchButton.setVisibility(VISIBLE);
        }
        if (cameraButton != null) {
            cameraButton.setVisibility(isFeatureGateUnlocked ? VISIBLE : GONE);
        }
        if (seenButton != null) {
            seenButton.setVisibility(isFeatureGateUnlocked ? VISIBLE : GONE);
        }
    }

    private void updateInputAreaLayout() {
        updateInputAreaLayoutParams(inputButton);
        updateInputAreaLayoutParams(voiceView);
    }

    private void updateInputAreaLayoutParams(View view) {
        if (view == null) return;
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.rightMargin = calculateInputAreaRightMargin();
        view.setLayoutParams(params);
    }

    /**
     * Room is icon widths plus the gaps between them plus 23dp: three visible gives 32*3 + 12*2 +
     * 23 = 143dp, one visible gives 32 + 23 = 55dp.
     */
    private int calculateInputAreaRightMargin() {
        if (!rightActionButtonsVisible) {
            return dp2px(INPUT_AREA_RIGHT_MARGIN_WHEN_ACTIONS_HIDDEN_DP);
        }
        // 根据 switch、camera 和 seen 的可见性计算右侧空间
        View[] rightButtons = {
            switchButton,
            cameraButton,
            seenButton
        };
        int visibleCount = 0;
        for (View view : rightButtons) {
            if (view != null && view.getVisibility() == VISIBLE) {
                visibleCount++;
            }
        }
        // With no visible icon the gap term would be 12*(-1), giving 11dp, so this returns the
        // plain 23dp instead.
        if (visibleCount <= 0) {
            return dp2px(23);
        }
        return dp2px(ICON_BUTTON_SIZE_DP) * visibleCount
                + dp2px(ICON_BUTTON_MARGIN_DP) * (visibleCount - 1)
                + dp2px(23);
    }

    /**
     * 获取语音视图
     */
    public ChatVoiceInputView getVoiceView() {
        return voiceView;
    }

    /**
     * 获取输入按钮
     */
    public TextView getInputButton() {
        return inputButton;
    }

    // ==================== 工具方法 ====================

    private int dp2px(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

    /**
     * 获取Activity
     */
    private Activity getActivity() {
        Context context = getContext();
        // Walks the ContextWrapper chain until it reaches an Activity; a context that is not
        // wrapped, such as an application context, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void showToast(int resId) {
        EToast.showCustom(UIUtil.getActivity(getContext()), resId, 0);
    }

    /**
     * 获取底部安全区域高度
     */
    private int getBottomSafeHeight() {
        // Returns 0 here, so initView's bottom padding is only the fixed 10dp.
        return 0;
    }

    // ==================== 透视按钮动画相关方法 ====================

    /**
     * 创建透视动画相关的视图
     */
    private void createBeSeenViews() {
        // 创建黑底圆角遮罩层
        beSeenShowView = new FrameLayout(getContext());
        GradientDrawable blackBackground = new GradientDrawable();
        blackBackground.setColor(0xFF000000);
        // The 25dp radius on a box sized to the prompt's height rounds the ends, like the
        // 24dp-radius prompt it covers.
        blackBackground.setCornerRadius(dp2px(25)); // 圆角
        beSeenShowView.setBackground(blackBackground);
        beSeenShowView.setVisibility(GONE);
        beSeenShowView.setAlpha(0f);

        // 创建两个动画视图
        eyeAnimationViewOne = createEyeAnimationView();
        eyeAnimationViewTwo = createEyeAnimationView();

        // 添加到遮罩层
        beSeenShowView.addView(eyeAnimationViewOne);
        beSeenShowView.addView(eyeAnimationViewTwo);

        // 添加到主界面
        addView(beSeenShowView);
    }

    /**
     * 创建单个眼睛动画视图
     */
    private LottieAnimationView createEyeAnimationView() {
        LottieAnimationView view = new LottieAnimationView(getContext());
        // The asset loops, so the eyes keep playing until hideBeSeenAnimation pauses them or
        // detach cancels them.
        view.setAnimation("annimation_eye.json");
        view.loop(true);
        view.setAlpha(0f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp2px(44), dp2px(44));
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);

        return view;
    }

    /**
     * 执行透视动画
     */
    public void doBeSeenAnimation() {
        // Ignores taps while a run is in progress, including the 1.5s pause and the hide phase,
        // until isBeSeenAnimating is cleared.
        if (isBeSeenAnimating) {
            return; // 防止重复点击
        }

        isBeSeenAnimating = true;

        // 延迟执行，确保布局已完成
        inputButton.post(() -> {
            // 获取屏幕宽度
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;

            // 获取inputButton的位置信息
            int inputButtonLeft = inputButton.getLeft();
            int inputButtonTop = inputButton.getTop();
            int inputButtonHeight = inputButton.getHeight();

            // 设置beSeenShowView初始位置 - 初始隐藏在右侧
            int initialWidth = dp2px(50);
            // Starts as a 50dp box whose right edge is 16dp from the screen edge.
            int initialLeft = screenWidth - initialWidth - dp2px(16);
            int initialTop = inputButtonTop;

            FrameLayout.LayoutParams beSeenParams = new FrameLayout.LayoutParams(initialWidth, inputButtonHeight);
            beSeenParams.leftMargin = initialLeft;
            beSeenParams.topMargin = initialTop;
            beSeenShowView.setLayoutParams(beSeenParams);
            beSeenShowView.setVisibility(VISIBLE);
            beSeenShowView.setAlpha(0f); // 初始透明度为0

            // 设置两个眼睛动画的初始位置
            FrameLayout.LayoutParams eye1Params = (FrameLayout.LayoutParams) eyeAnimationViewOne.getLayoutParams();
            eye1Params.gravity = Gravity.CENTER;
            eye1Params.leftMargin = dp2px(22);
            eyeAnimationViewOne.setLayoutParams(eye1Params);

            FrameLayout.LayoutParams eye2Params = (FrameLayout.LayoutParams) eyeAnimationViewTwo.getLayoutParams();
            eye2Params.gravity = Gravity.CENTER;
            // With CENTER gravity, FrameLayout adds leftMargin to the centered x, so the two eyes
            // sit 22dp right and 22dp left of the overlay's center.
            eye2Params.leftMargin = -dp2px(22);
            eyeAnimationViewTwo.setLayoutParams(eye2Params);

            // 初始隐藏眼睛
            eyeAnimationViewOne.setAlpha(0f);
            eyeAnimationViewTwo.setAlpha(0f);

            // 延迟1秒后开始播放眼睛动画
            animationHandler.postDelayed(() -> {
                eyeAnimationViewOne.playAnimation();
                eyeAnimationViewTwo.playAnimation();
                eyeAnimationViewOne.setAlpha(1f);
                eyeAnimationViewTwo.setAlpha(1f);
            }, 1000);

            // 创建透明度动画 - 先从透明开始渐显
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
            alphaAnimator.setDuration(500);
            alphaAnimator.addUpdateListener(animation -> {
                float alpha = (float) animation.getAnimatedValue();
                beSeenShowView.setAlpha(alpha);
            });

            // 创建宽度动画 - 从初始宽度增长到最终宽度
            ValueAnimator widthAnimator = ValueAnimator.ofInt(initialWidth, screenWidth - dp2px(16) - inputButtonLeft);
            widthAnimator.setDuration(1000);
            widthAnimator.addUpdateListener(animation -> {
                int width = (int) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) beSeenShowView.getLayoutParams();
                params.width = width;
                beSeenShowView.setLayoutParams(params);
            });

            // 创建位置动画 - 从右侧移动到inputButton位置
            ValueAnimator positionAnimator = ValueAnimator.ofInt(initialLeft, inputButtonLeft);
            positionAnimator.setDuration(1000);
            positionAnimator.addUpdateListener(animation -> {
                int left = (int) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) beSeenShowView.getLayoutParams();
                params.leftMargin = left;
                beSeenShowView.setLayoutParams(params);
            });

            // 组合动画
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnimator, widthAnimator, positionAnimator);
            animatorSet.addListener(new android.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {}

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // 动画播放完毕后，延迟1.5秒后移除遮罩
                    animationHandler.postDelayed(() -> {
                        hideBeSeenAnimation();
                    }, 1500);
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {}

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {}
            });

            animatorSet.start();
        });
    }

    /**
     * 隐藏透视动画
     */
    private void hideBeSeenAnimation() {
        // 逆序动画：从当前位置透明化消失
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int inputButtonTop = inputButton.getTop();
        int inputButtonHeight = inputButton.getHeight();

        // 获取当前位置
        FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) beSeenShowView.getLayoutParams();
        int currentWidth = currentParams.width;
        int currentLeft = currentParams.leftMargin;

        // 目标位置：回到右侧
        int targetWidth = dp2px(50);
        int targetLeft = screenWidth - targetWidth - dp2px(16);

        // 隐藏眼睛
        eyeAnimationViewOne.setAlpha(0f);
        eyeAnimationViewTwo.setAlpha(0f);
        // Pausing rather than cancelling stops the looping eyes while they are hidden; the next
        // run's playAnimation starts them again.
        eyeAnimationViewOne.pauseAnimation();
        eyeAnimationViewTwo.pauseAnimation();

        // 创建逆序动画
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        ValueAnimator widthAnimator = ValueAnimator.ofInt(currentWidth, targetWidth);
        ValueAnimator positionAnimator = ValueAnimator.ofInt(currentLeft, targetLeft);

        alphaAnimator.setDuration(300);
        widthAnimator.setDuration(300);
        positionAnimator.setDuration(300);

        alphaAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            beSeenShowView.setAlpha(alpha);
        });

        widthAnimator.addUpdateListener(animation -> {
            int width = (int) animation.getAnimatedValue();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) beSeenShowView.getLayoutParams();
            params.width = width;
            beSeenShowView.setLayoutParams(params);
        });

        positionAnimator.addUpdateListener(animation -> {
            int left = (int) animation.getAnimatedValue();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) beSeenShowView.getLayoutParams();
            params.leftMargin = left;
            beSeenShowView.setLayoutParams(params);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, widthAnimator, positionAnimator);
        animatorSet.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {}

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Hides the overlay and clears the guard so the seen button can start a new run.
                beSeenShowView.setVisibility(GONE);
                isBeSeenAnimating = false;
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                // Cancellation resets the same state as a normal end, so the guard cannot stay
                // set.
                beSeenShowView.setVisibility(GONE);
                isBeSeenAnimating = false;
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {}
        });

        animatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach, and the flag stops the constructor's registration from
        // being repeated; the refresh picks up gate changes missed while detached.
        registerFeatureGateRefresh();
        refreshFeatureGateState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops gate events from reaching this view while it is off screen; onAttachedToWindow
        // restores them.
        unregisterFeatureGateRefresh();
        if (animationHandler != null) {
            // Drops the pending eye start and delayed hide, so clearing isBeSeenAnimating below
            // lets the next seen tap start fresh.
            animationHandler.removeCallbacksAndMessages(null);
        }
        if (beSeenShowView != null) {
            beSeenShowView.setVisibility(GONE);
            beSeenShowView.setAlpha(0f);
        }
        isBeSeenAnimating = false;
        if (eyeAnimationViewOne != null) {
            eyeAnimationViewOne.cancelAnimation();
            eyeAnimationViewOne.clearAnimation();
        }
        if (eyeAnimationViewTwo != null) {
            eyeAnimationViewTwo.cancelAnimation();
            eyeAnimationViewTwo.clearAnimation();
        }
    }
}
