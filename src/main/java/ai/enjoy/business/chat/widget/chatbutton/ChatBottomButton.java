/*
 * A collapsible chat action button, built as a FrameLayout. A fixed 56dp-wide background image, an
 * icon, a name label and a badge sit on top of a translucent rounded panel. That panel fills the
 * whole button and holds the cost, confirm, kiss-confirm and video sub-buttons. Callers set a
 * ChatInteractiveType and an IconButtonState, and most setters refresh the view from shared fields
 * such as currentType, currentState, the costs and the flags. A state change first re-renders and
 * resizes the view through an ObjectAnimator that drives setAnimatedWidth and setAnimatedHeight,
 * then fades panel sub-buttons in or out by type. Throttled clicks on the root, the confirm
 * buttons and the video button are forwarded to listeners supplied through the setters.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * 聊天底部按钮（可展开/收起）
 * <p>
 * 使用 ObjectAnimator 实现尺寸动画
 */
public class ChatBottomButton extends FrameLayout {

    // ==================== 尺寸常量（dp） ====================
    private static final int BASE_WIDTH_DP = 56;
    /**
     * Height per state, chosen by getTargetHeight; the 63dp SELECT height is used only for the
     * types listed in shouldUseExpandedHeight, and other SELECT types get 56dp.
     */
    private static final int START_HEIGHT_DP = 44;
    private static final int NORMAL_HEIGHT_DP = 56;
    private static final int SELECT_HEIGHT_DP = 63;

    // 展开后宽度
    private static final int EXPANDED_WIDTH_DEFAULT_DP = 172;
    /**
     * Expanded widths apply only in SELECT for types whose isChangeFrame() is true; e.g. KISS/HUG
     * need 260dp because kiss-confirm (94dp at right margin 107) ends 201dp from the right edge,
     * leaving 59dp for the 56dp background image.
     */
    private static final int EXPANDED_WIDTH_KISS_HUG_DP = 260;
    private static final int EXPANDED_WIDTH_ROLL_EYES_DP = 151;

    // 名称标签尺寸
    private static final int NAME_LABEL_WIDTH_DP = 52;
    private static final int NAME_LABEL_HEIGHT_DP = 16;
    /**
     * Default label top, 2dp lower than the compact value so the fixed 16dp label sits a little
     * below the icon.
     */
    private static final int NAME_LABEL_TOP_MARGIN_DP = 35;
    // 紧凑布局下名称标签的顶部边距
    // 图标占用区域 = lp(9dp) + iconheight(24dp) = 33dp
    private static final int COMPACT_NAME_LABEL_TOP_MARGIN_DP = 33;

    // 爱心按钮尺寸
    private static final int HEART_BUTTON_WIDTH_DP = 28;
    /**
     * Heart cost column; with its 87dp right margin it ends 115dp from the right, so the 172dp
     * default expanded width leaves 57dp for the 56dp image.
     */
    private static final int HEART_BUTTON_HEIGHT_DP = 36;

    // 确认按钮尺寸
    private static final int CONFIRM_BUTTON_WIDTH_DP = 76;
    private static final int CONFIRM_BUTTON_HEIGHT_DP = 36;

    // KISS确认按钮宽度
    private static final int KISS_CONFIRM_BUTTON_WIDTH_DP = 94;

    // VIDEO按钮宽度
    private static final int VIDEO_BUTTON_WIDTH_DP = 94;

    // 动画时长（毫秒）
    private static final int ANIMATION_DURATION_MS = 300;
    /**
     * 300ms is used for fading sub-buttons out and for non-SELECT resizes; 400ms for fading in,
     * resizing into SELECT, and the delayed panel hide.
     */
    private static final int ANIMATION_DURATION_EXPAND_MS = 400;

    // 透明度
    private static final float ENABLED_ALPHA = 1.0f;
    /**
     * DISABLED_ALPHA is used both for the whole disabled button and for the video button while
     * otherAutoPilot is set.
     */
    private static final float DISABLED_ALPHA = 0.3f;

    // ==================== 私有属性 ====================
    // 背景图片
    private ImageView bgImageView;
    // 图标
    private ImageView iconImageView;
    // 名称标签
    private TextView nameLabel;
    // 新徽章（免费试用）
    private View newBadge;

    // 右侧背景视图（展开状态时显示）
    private FrameLayout rightBgView;

    // 爱心按钮
    private View heartButton;
    private ImageView heartIcon;
    private TextView heartNumLabel;

    // 确认按钮
    private View confirmButton;
    private TextView confirmLabel;

    // KISS专用（爱心 + 确认）
    private View kissConfirmButton;
    private ImageView kissConfirmHeartIcon;
    private TextView kissConfirmHeartNum;
    private TextView kissConfirmLabel;

    // VIDEO按钮
    private View videoButton;
    private TextView videoLabel;

    // 当前状态
    private ChatInteractiveType currentType = ChatInteractiveType.ERROR_NULL;
    private IconButtonState currentState = IconButtonState.START;
    /**
     * Combined with isSocialEnabled in updateEnableState; only both being true gives full opacity.
     */
    private boolean isEnabled = true;
    private boolean isSocialEnabled = true;
    private int costLove = 0;
    private int costCoin = 0;
    // 免费试用标识
    private boolean isFreeTry = false;
    /**
     * Only read for KISS/HUG, where it lowers the video button's alpha to 0.3.
     */
    private boolean otherAutoPilot = false;
    // 激活态（影响背景图）
    private boolean isActivated = true;
    // 当前关系线（影响背景图）
    private RelationLineEnum relationLine;
    // 紧凑布局标识
    private boolean compactLayout = false;

    // 动画引用
    private ObjectAnimator sizeAnimator;

    // 点击回调
    private OnClickListener onNormalClickListener;
    /**
     * Shared by the confirm and kiss-confirm buttons; none of these listeners is invoked if it is
     * null.
     */
    private OnClickListener onConfirmClickListener;
    private OnClickListener onVideoClickListener;

    public ChatBottomButton(@NonNull Context context) {
        this(context, null);
    }

    public ChatBottomButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBottomButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 初始化基础布局参数
        setLayoutParams(new LayoutParams(dp2px(BASE_WIDTH_DP), dp2px(START_HEIGHT_DP)));

        // 创建右侧背景视图（展开状态时显示）
        rightBgView = new FrameLayout(getContext());
        // Stays GONE until showConfirmButtons makes it visible.
        rightBgView.setVisibility(GONE);
        
        GradientDrawable rightBg = new GradientDrawable();
        rightBg.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_30));
        // A 28dp radius is half the 56dp base size, which makes the panel a pill at normal height.
        rightBg.setCornerRadius(dp2px(28));
        rightBgView.setBackground(rightBg);
        // MATCH_PARENT makes the panel follow the button's animated width and height.
        addView(rightBgView, new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 创建确认状态视图
        initConfirmViews();

        // 创建背景图片视图（必须在 rightBgView 之后添加，确保层级在上面）
        bgImageView = new ImageView(getContext());
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Width stays at 56dp and pinned top-left while the button widens, so the image stays in
        // place and the panel appears to grow out to its right.
        LayoutParams bgParams = new LayoutParams(dp2px(BASE_WIDTH_DP), dp2px(START_HEIGHT_DP));
        bgParams.gravity = Gravity.START | Gravity.TOP;
        addView(bgImageView, bgParams);

        // 创建图标视图（布局：FrameLayout 左上对齐 + lp(15dp, 9dp) + 24×24dp）
        iconImageView = new ImageView(getContext());
        LayoutParams iconParams = new LayoutParams(dp2px(24), dp2px(24));
        iconParams.leftMargin = dp2px(15);
        iconParams.topMargin = dp2px(9);
        iconParams.gravity = Gravity.START | Gravity.TOP;
        addView(iconImageView, iconParams);

        // 创建名称标签（布局：lp(2dp, 35dp) + 52×16dp）
        nameLabel = new TextView(getContext());
        nameLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        nameLabel.setTextSize(10);
        nameLabel.setGravity(Gravity.CENTER);
        nameLabel.setMaxLines(2);
        nameLabel.setVisibility(GONE);
        // 使用 Hind 字体，渲染权重 600（SemiBold）
        UIUtil.applyHindTypefaceWithWeight(getContext(), nameLabel, 600);
        // 2dp left margin + 52dp + 2dp centres the label in the 56dp column.
        LayoutParams nameParams = new LayoutParams(dp2px(NAME_LABEL_WIDTH_DP), dp2px(NAME_LABEL_HEIGHT_DP));
        nameParams.topMargin = dp2px(NAME_LABEL_TOP_MARGIN_DP);
        nameParams.leftMargin = dp2px(2);
        nameParams.gravity = Gravity.START | Gravity.TOP;
        addView(nameLabel, nameParams);

        // 创建新徽章
        newBadge = new View(getContext());
        newBadge.setBackgroundResource(R.drawable.chat_new_badge);
        newBadge.setVisibility(GONE);
        LayoutParams newParams = new LayoutParams(dp2px(8), dp2px(8));
        newParams.topMargin = dp2px(2);
        newParams.rightMargin = dp2px(2);
        // END gravity is relative to the whole button, so when the button expands the badge moves
        // to the right edge of the widened view.
        newParams.gravity = Gravity.END | Gravity.TOP;
        addView(newBadge, newParams);

        // 设置点击事件（防抖）
        ThrottleUtils.setThrottleClick(this, v -> {
            if (onNormalClickListener != null) {
                onNormalClickListener.onClick(v);
            }
        });
    }

    private void initConfirmViews() {
        // 爱心按钮
        heartButton = createHeartButton();
        rightBgView.addView(heartButton);

        // 确认按钮
        confirmButton = createConfirmButton();
        rightBgView.addView(confirmButton);

        // KISS专用确认按钮
        kissConfirmButton = createKissConfirmButton();
        rightBgView.addView(kissConfirmButton);

        // VIDEO按钮
        videoButton = createVideoButton();
        rightBgView.addView(videoButton);
    }

    private View createHeartButton() {
        FrameLayout container = new FrameLayout(getContext());
        container.setVisibility(GONE);
        container.setAlpha(0f);
        
        LayoutParams params = new LayoutParams(dp2px(HEART_BUTTON_WIDTH_DP), dp2px(HEART_BUTTON_HEIGHT_DP));
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // 87dp = 9dp confirm margin + 76dp confirm width + 2dp gap, so the heart column sits just
        // left of the confirm button.
        params.rightMargin = dp2px(87);
        container.setLayoutParams(params);

        // 爱心图标
        heartIcon = new ImageView(getContext());
        heartIcon.setImageResource(R.drawable.chat_heart);
        LayoutParams heartIconParams = new LayoutParams(dp2px(12), dp2px(12));
        heartIconParams.topMargin = dp2px(5);
        heartIconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        container.addView(heartIcon, heartIconParams);

        // 爱心数量
        heartNumLabel = new TextView(getContext());
        // Placeholder until updateCostDisplay writes the real cost.
        heartNumLabel.setText("0");
        heartNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        heartNumLabel.setTextSize(12);
        heartNumLabel.setGravity(Gravity.CENTER);
        LayoutParams numParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(19));
        numParams.topMargin = dp2px(15);
        numParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        container.addView(heartNumLabel, numParams);

        return container;
    }

    private View createConfirmButton() {
        FrameLayout container = new FrameLayout(getContext());
        container.setVisibility(GONE);
        container.setAlpha(0f);
        container.setBackgroundResource(R.drawable.btn_bg_interactive_brand);
        
        LayoutParams params = new LayoutParams(dp2px(CONFIRM_BUTTON_WIDTH_DP), dp2px(CONFIRM_BUTTON_HEIGHT_DP));
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // Confirm button hugs the panel's right edge; the video button uses the same 9dp margin,
        // and the two are never shown together.
        params.rightMargin = dp2px(9);
        container.setLayoutParams(params);

        confirmLabel = new TextView(getContext());
        confirmLabel.setText(R.string.confirm);
        confirmLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_50));
        confirmLabel.setTextSize(14);
        confirmLabel.setGravity(Gravity.CENTER);
        // 使用 Hind 字体，渲染权重 500（Medium）
        UIUtil.applyHindTypefaceWithWeight(getContext(), confirmLabel, 500);
        container.addView(confirmLabel, new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 点击事件（防抖）
        ThrottleUtils.setThrottleClick(container, v -> {
            animateButtonClick(v);
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onClick(v);
            }
        });

        return container;
    }

    private View createKissConfirmButton() {
        FrameLayout container = new FrameLayout(getContext());
        container.setVisibility(GONE);
        container.setAlpha(0f);
        container.setBackgroundResource(R.drawable.btn_bg_interactive_brand);
        
        LayoutParams params = new LayoutParams(dp2px(KISS_CONFIRM_BUTTON_WIDTH_DP), dp2px(CONFIRM_BUTTON_HEIGHT_DP));
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // 107dp = 9dp video margin + 94dp video width + 4dp gap, placing kiss-confirm just left of
        // the video button.
        params.rightMargin = dp2px(107);
        container.setLayoutParams(params);

        // 爱心图标
        kissConfirmHeartIcon = new ImageView(getContext());
        kissConfirmHeartIcon.setImageResource(R.drawable.chat_heart);
        // Heart icon and cost number stack at the left of the button, at the same top offsets (5dp
        // and 15dp) as the plain heart column.
        LayoutParams heartIconParams = new LayoutParams(dp2px(11), dp2px(9));
        heartIconParams.leftMargin = dp2px(10);
        heartIconParams.topMargin = dp2px(5);
        heartIconParams.gravity = Gravity.START | Gravity.TOP;
        container.addView(kissConfirmHeartIcon, heartIconParams);

        // 爱心数量
        kissConfirmHeartNum = new TextView(getContext());
        kissConfirmHeartNum.setText("0");
        kissConfirmHeartNum.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        kissConfirmHeartNum.setTextSize(12);
        kissConfirmHeartNum.setGravity(Gravity.CENTER);
        // 使用 Roboto 字体，渲染权重 500（Medium）
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), kissConfirmHeartNum, 500);
        LayoutParams numParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(19));
        numParams.leftMargin = dp2px(10);
        numParams.topMargin = dp2px(15);
        numParams.gravity = Gravity.START | Gravity.TOP;
        container.addView(kissConfirmHeartNum, numParams);

        // 确认文字
        kissConfirmLabel = new TextView(getContext());
        kissConfirmLabel.setText(R.string.confirm);
        kissConfirmLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_50));
        kissConfirmLabel.setTextSize(14);
        kissConfirmLabel.setGravity(Gravity.CENTER);
        // 使用 Hind 字体，渲染权重 500（Medium）
        UIUtil.applyHindTypefaceWithWeight(getContext(), kissConfirmLabel, 500);
        LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The label fills the button but is shifted 15dp right, so its centred text sits to the
        // right of the heart column.
        labelParams.leftMargin = dp2px(15);
        container.addView(kissConfirmLabel, labelParams);

        // 点击事件（防抖）
        ThrottleUtils.setThrottleClick(container, v -> {
            animateButtonClick(v);
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onClick(v);
            }
        });

        return container;
    }

    private View createVideoButton() {
        FrameLayout container = new FrameLayout(getContext());
        container.setVisibility(GONE);
        container.setAlpha(0f);
        container.setBackgroundResource(R.drawable.btn_bg_interactive_brand);
        
        LayoutParams params = new LayoutParams(dp2px(VIDEO_BUTTON_WIDTH_DP), dp2px(CONFIRM_BUTTON_HEIGHT_DP));
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.rightMargin = dp2px(9);
        container.setLayoutParams(params);

        videoLabel = new TextView(getContext());
        videoLabel.setText(R.string.video);
        videoLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        videoLabel.setTextSize(14);
        videoLabel.setGravity(Gravity.CENTER);
        // 使用 Hind 字体，渲染权重 500（Medium）
        UIUtil.applyHindTypefaceWithWeight(getContext(), videoLabel, 500);
        container.addView(videoLabel, new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 点击事件（防抖）
        ThrottleUtils.setThrottleClick(container, v -> {
            if (onVideoClickListener != null) {
                onVideoClickListener.onClick(v);
            }
        });

        return container;
    }

    // ==================== 配置方法 ====================

    /**
     * 设置按钮类型
     */
    public void setType(@NonNull ChatInteractiveType type) {
        // Same-type calls return early; a type change re-renders with animated=false and does not
        // call handleStateTransition, so the panel keeps the sub-buttons chosen at the last state
        // change.
        if (this.currentType == type) {
            return;
        }
        this.currentType = type;
        updateUI(false);
    }

    /**
     * 设置按钮状态
     */
    public void setState(@NonNull IconButtonState state) {
        // State changes animate by default.
        setState(state, true);
    }

    /**
     * 设置按钮状态
     */
    public void setState(@NonNull IconButtonState state, boolean animated) {
        if (this.currentState == state) {
            return;
        }
        IconButtonState oldState = this.currentState;
        this.currentState = state;
        // currentState is assigned before updateUI, so getTargetWidth and getTargetHeight already
        // see the new state; sub-buttons fade only after the resize has started.
        updateUI(animated);
        handleStateTransition(oldState, state, animated);
    }

    private void handleStateTransition(IconButtonState fromState, IconButtonState toState, boolean animated) {
        // NORMAL hides every sub-button; SELECT shows them only for isChangeFrame types; moving to
        // START touches no sub-button.
        if (toState == IconButtonState.NORMAL) {
            hideConfirmButtons(animated);
        } else if (toState == IconButtonState.SELECT) {
            if (shouldChangeFrame()) {
                showConfirmButtons(animated);
            }
        }
    }

    private void showConfirmButtons(boolean animated) {
        rightBgView.setVisibility(VISIBLE);

        // Three layouts: confirm alone, kiss-confirm plus video for KISS/HUG, otherwise heart
        // column plus confirm. Sub-buttons not used are hidden at once without fading.
        if (currentType == ChatInteractiveType.BACK_FRIEND
            || currentType == ChatInteractiveType.BREAK_UP
            || currentType == ChatInteractiveType.ROLL_EYES) {
            // 只显示确认按钮
            showView(confirmButton, animated);
            hideView(heartButton, false);
            hideView(kissConfirmButton, false);
            hideView(videoButton, false);
        } else if (currentType == ChatInteractiveType.KISS
            || currentType == ChatInteractiveType.HUG) {
            // 显示KISS确认按钮和VIDEO按钮
            showView(kissConfirmButton, animated);
            // Video fades only to 0.3 when otherAutoPilot is set; it stays visible but dimmed.
            showView(videoButton, animated, otherAutoPilot ? DISABLED_ALPHA : ENABLED_ALPHA);
            hideView(heartButton, false);
            hideView(confirmButton, false);
        } else {
            // 显示爱心和确认按钮
            showView(heartButton, animated);
            showView(confirmButton, animated);
            hideView(kissConfirmButton, false);
            hideView(videoButton, false);
        }

        // 例外处理：ROLL_EYES始终不显示爱心
        if (currentType == ChatInteractiveType.ROLL_EYES) {
            hideView(heartButton, false);
        }
    }

    private void hideConfirmButtons(boolean animated) {
        hideView(heartButton, animated);
        hideView(confirmButton, animated);
        hideView(kissConfirmButton, animated);
        hideView(videoButton, animated);

        // The panel is hidden 400ms later, after the 300ms fades end; the state check keeps it
        // visible if SELECT was set again within that delay.
        if (!animated) {
            rightBgView.setVisibility(GONE);
        } else {
            // 延迟隐藏 rightBgView
            postDelayed(() -> {
                if (currentState != IconButtonState.SELECT) {
                    rightBgView.setVisibility(GONE);
                }
            }, ANIMATION_DURATION_EXPAND_MS);
        }
    }

    private void showView(View view, boolean animated) {
        showView(view, animated, ENABLED_ALPHA);
    }

    private void showView(View view, boolean animated, float targetAlpha) {
        view.setVisibility(VISIBLE);
        // Cancelling drops a pending hide's end action, which would otherwise set the view GONE
        // after it was just shown.
        view.animate().cancel();
        if (animated) {
            view.animate().alpha(targetAlpha).setDuration(ANIMATION_DURATION_EXPAND_MS).start();
        } else {
            view.setAlpha(targetAlpha);
        }
    }

    private void hideView(View view, boolean animated) {
        if (animated) {
            // GONE is set only after the fade ends, so the view keeps its layout space while
            // fading.
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).withEndAction(() -> {
                view.setVisibility(GONE);
            }).start();
        } else {
            view.setVisibility(GONE);
            view.setAlpha(0f);
        }
    }

    // ==================== UI 更新 ====================

    private void updateUI(boolean animated) {
        // Background height and container size both come from getTargetHeight, so they are
        // computed from the same state.
        updateBackgroundImage();
        updateIcon();
        updateText();
        updateSize(animated);
        updateNewBadge();
        updateCostDisplay();
        updateEnableState();
    }

    private void updateBackgroundImage() {
        // The resource depends on type, state, activation flag and relation line; see
        // ChatInteractiveType for the mapping.
        int bgImageResId = currentType.getBgImageResId(currentState, isActivated, relationLine);
        bgImageView.setImageResource(bgImageResId);
        
        // 更新背景图尺寸（高度按当前 SELECT/NORMAL/START 状态对应的高度取）
        LayoutParams currentLayoutParams = (LayoutParams) bgImageView.getLayoutParams();
        if (currentLayoutParams != null) {
            currentLayoutParams.width = dp2px(BASE_WIDTH_DP);
            currentLayoutParams.height = getTargetHeight();
            bgImageView.setLayoutParams(currentLayoutParams);
        }
    }

    private void updateIcon() {
        int iconResId = currentType.getIconResId();
        iconImageView.setImageResource(iconResId);
    }

    private void updateText() {
        String title = currentType.getTitle(getContext());

        // COCKTAIL 类型特殊处理：根据 serverName 获取显示名称
        if (ChatInteractiveType.COCKTAIL.equals(currentType)) {
            ChatInteractiveType resolvedType = ChatInteractiveType.fromServerKey(currentType.getServerName());
            title = ChatInteractiveType.ERROR_NULL.equals(resolvedType)
                ? currentType.getServerName()
                : resolvedType.getTitle(getContext());
        }

        // 紧凑布局时应用紧凑行高，否则使用默认排版
        updateNameLabelDisplayText(title);

        // Any other state leaves the label's visibility as it was.
        if (currentState == IconButtonState.NORMAL || currentState == IconButtonState.SELECT) {
            // NORMAL 和 SELECT 状态都显示文字
            nameLabel.setVisibility(VISIBLE);
        } else if (currentState == IconButtonState.START) {
            // START 状态隐藏文字
            nameLabel.setVisibility(GONE);
        }
    }

    /**
     * 设置是否使用紧凑布局
     * <p>
     * true：名称标签高度自适应、上移至图标下方并收紧行高。
     * false：默认布局。
     */
    public void setCompactLayout(boolean compact) {
        if (this.compactLayout == compact) {
            return;
        }
        this.compactLayout = compact;
        // Layout and line style are applied first; updateText then rewrites the text, adding or
        // dropping the tight span.
        applyNameLabelLayoutStyle();
        // 重新写入文本，使紧凑样式生效 / 撤销
        updateText();
    }

    /**
     * 是否处于紧凑布局模式
     */
    public boolean isCompactLayout() {
        return compactLayout;
    }

    /**
     * 根据 compactLayout 状态更新 nameLabel 在 ChatBottomButton 内的位置 / 尺寸
     */
    private void applyNameLabelLayoutStyle() {
        // Null only before the label is added in initView; afterwards the params set there are
        // reused.
        LayoutParams lp = (LayoutParams) nameLabel.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = dp2px(NAME_LABEL_WIDTH_DP);
        lp.leftMargin = dp2px(2);
        if (compactLayout) {
            // 紧凑样式：高度自适应，紧贴图标下方
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.topMargin = dp2px(COMPACT_NAME_LABEL_TOP_MARGIN_DP);
            applyCompactNameLabelLineStyle();
        } else {
            // 默认样式：恢复默认布局参数与行高
            lp.height = dp2px(NAME_LABEL_HEIGHT_DP);
            lp.topMargin = dp2px(NAME_LABEL_TOP_MARGIN_DP);
            resetNameLabelLineStyle();
        }
        nameLabel.setLayoutParams(lp);
    }

    /**
     * 紧凑样式：关闭 includeFontPadding、清零 padding，并使用收紧后的行高。
     */
    private void applyCompactNameLabelLineStyle() {
        // 1. 关闭内部顶底额外空间
        nameLabel.setIncludeFontPadding(false);
        nameLabel.setPadding(0, 0, 0, 0);
        // 2. 使用收紧后的行高
        int tightHeight = getNameLabelTightLineHeightPx();
        nameLabel.setLineHeight(tightHeight);
    }

    /**
     * 恢复为默认行样式
     */
    private void resetNameLabelLineStyle() {
        nameLabel.setIncludeFontPadding(true);
        nameLabel.setLineSpacing(0.0f, 1.0f);
        Paint.FontMetricsInt fm = nameLabel.getPaint().getFontMetricsInt();
        // Default line height is the font's full top-to-bottom extent.
        nameLabel.setLineHeight(fm.bottom - fm.top);
    }

    /**
     * 紧凑行高：比字体默认 descent-ascent 收紧 3dp；字体高度无效时取字号。
     */
    private int getNameLabelTightLineHeightPx() {
        Paint.FontMetricsInt fm = nameLabel.getPaint().getFontMetricsInt();
        // E.g. ascent -28 and descent 7 give 35px; if 3dp converts to 9px, the tight height is
        // 26px.
        int fontHeight = fm.descent - fm.ascent;
        if (fontHeight > 0) {
            return fontHeight - dp2px(3);
        }
        // Fallback when the metrics give no positive height: the rounded text size in pixels.
        return Math.round(nameLabel.getTextSize());
    }

    /**
     * 写入名称文本；紧凑布局时为文字加 TightLineHeightSpan 紧凑行高。
     */
    private void updateNameLabelDisplayText(String title) {
        // Null or empty titles, and all titles in default layout, are set without a span.
        if (compactLayout && title != null && !title.isEmpty()) {
            SpannableString ss = new SpannableString(title);
            int tight = getNameLabelTightLineHeightPx();
            // One span covers the whole title, so every line, including wrapped ones, gets the
            // tight height.
            ss.setSpan(new TightLineHeightSpan(tight), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameLabel.setText(ss);
        } else {
            nameLabel.setText(title);
        }
    }

    /**
     * 将行高等比缩放到指定像素值。
     */
    private static final class TightLineHeightSpan implements LineHeightSpan {
        /**
         * Target line height in pixels, from getNameLabelTightLineHeightPx.
         */
        private final int lineHeightPx;

        TightLineHeightSpan(int lineHeightPx) {
            this.lineHeightPx = lineHeightPx;
        }

        @Override
        public void chooseHeight(@NonNull CharSequence text, int start, int end,
                                 int spanstartv, int v, @NonNull Paint.FontMetricsInt fm) {
            // Despite its name, this is the full ascent-to-descent height.
            int fontDescent = fm.descent - fm.ascent;
            // Returns early so a zero height cannot be divided by; the metrics are left unchanged.
            if (fontDescent <= 0) {
                return;
            }
            // 等比缩放 ascent/descent/top/bottom
            float ratio = (float) lineHeightPx / fontDescent;
            fm.ascent = Math.round(fm.ascent * ratio);
            fm.descent = Math.round(fm.descent * ratio);
            fm.top = Math.round(fm.top * ratio);
            fm.bottom = Math.round(fm.bottom * ratio);
        }
    }

    private void updateSize(boolean animated) {
        // Any running resize is stopped first, so two animators never write the size at once.
        cancelSizeAnimator();

        int targetWidth = getTargetWidth();
        int targetHeight = getTargetHeight();

        ViewGroup.LayoutParams currentParams = getLayoutParams();
        // With no params there is nothing to animate; the target size is applied directly.
        if (currentParams == null) {
            setLayoutParams(new LayoutParams(targetWidth, targetHeight));
            return;
        }

        if (!animated) {
            currentParams.width = targetWidth;
            currentParams.height = targetHeight;
            setLayoutParams(currentParams);
            return;
        }

        // 使用 ObjectAnimator 进行属性动画
        int startWidth = getCurrentWidth();
        int startHeight = getCurrentHeight();

        // ObjectAnimator finds the public setAnimatedWidth/setAnimatedHeight setters from these
        // names; renaming or hiding those setters stops the resize animation.
        PropertyValuesHolder widthHolder = PropertyValuesHolder.ofInt("animatedWidth", startWidth, targetWidth);
        PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt("animatedHeight", startHeight, targetHeight);

        sizeAnimator = ObjectAnimator.ofPropertyValuesHolder(this, widthHolder, heightHolder);
        // Expanding into SELECT takes 400ms to match the sub-button fade-in; other resizes take
        // 300ms.
        sizeAnimator.setDuration(currentState == IconButtonState.SELECT
            ? ANIMATION_DURATION_EXPAND_MS
            : ANIMATION_DURATION_MS);
        sizeAnimator.setInterpolator(new DecelerateInterpolator());
        sizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The identity check keeps an old animator's callback from clearing a newer
                // animator stored since.
                if (sizeAnimator == animation) {
                    sizeAnimator = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (sizeAnimator == animation) {
                    sizeAnimator = null;
                }
            }
        });
        sizeAnimator.start();
    }

    private void cancelSizeAnimator() {
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
            sizeAnimator = null;
        }
    }

    /**
     * 动画 setter：宽度
     */
    public void setAnimatedWidth(int width) {
        // Writes straight into the existing params and requests layout; with no params the call
        // does nothing.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width != width) {
            params.width = width;
            requestLayout();
        }
    }

    /**
     * 动画 setter：高度
     */
    public void setAnimatedHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            requestLayout();
        }
    }

    private int getCurrentWidth() {
        // getWidth() is 0 before the first layout; then a positive params width is used;
        // MATCH_PARENT or WRAP_CONTENT (negative) fall through to the target width.
        int measuredWidth = getWidth();
        if (measuredWidth > 0) {
            return measuredWidth;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width > 0) {
            return params.width;
        }
        return getTargetWidth();
    }

    private int getCurrentHeight() {
        // Same fallback order as getCurrentWidth, for height.
        int measuredHeight = getHeight();
        if (measuredHeight > 0) {
            return measuredHeight;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height > 0) {
            return params.height;
        }
        return getTargetHeight();
    }

    private int getTargetWidth() {
        int width;
        // E.g. ROLL_EYES in SELECT gets 151dp if it is an isChangeFrame type; any type in NORMAL
        // or START stays at 56dp.
        if (currentState == IconButtonState.SELECT && shouldChangeFrame()) {
            if (currentType == ChatInteractiveType.ROLL_EYES) {
                width = dp2px(EXPANDED_WIDTH_ROLL_EYES_DP);
            } else if (currentType == ChatInteractiveType.KISS || currentType == ChatInteractiveType.HUG) {
                width = dp2px(EXPANDED_WIDTH_KISS_HUG_DP);
            } else {
                width = dp2px(EXPANDED_WIDTH_DEFAULT_DP);
            }
        } else {
            width = dp2px(BASE_WIDTH_DP);
        }
        return width;
    }

    private int getTargetHeight() {
        int height;
        // Any state other than START, NORMAL or SELECT gets 56dp, like NORMAL.
        switch (currentState) {
            case START:
                height = dp2px(START_HEIGHT_DP);
                break;
            case NORMAL:
                height = dp2px(NORMAL_HEIGHT_DP);
                break;
            case SELECT:
                // 判断是否使用63dp高度
                height = shouldUseExpandedHeight() ? dp2px(SELECT_HEIGHT_DP) : dp2px(NORMAL_HEIGHT_DP);
                break;
            default:
                height = dp2px(NORMAL_HEIGHT_DP);
                break;
        }
        return height;
    }

    private boolean shouldChangeFrame() {
        // Controls both the expanded width and whether SELECT shows the panel's sub-buttons.
        return currentType.isChangeFrame();
    }

    private boolean shouldUseExpandedHeight() {
        // These nine types get the taller 63dp SELECT height.
        return currentType == ChatInteractiveType.GIFT
            || currentType == ChatInteractiveType.OUTFIT
            || currentType == ChatInteractiveType.PLAY_STORY
            || currentType == ChatInteractiveType.COFFEE
            || currentType == ChatInteractiveType.COCKTAIL
            || currentType == ChatInteractiveType.FOOD
            || currentType == ChatInteractiveType.ACTION
            || currentType == ChatInteractiveType.PET_OUTFIT
            || currentType == ChatInteractiveType.BABY_OUTFIT;
    }

    private void updateNewBadge() {
        // The badge shows only while isFreeTry is set.
        newBadge.setVisibility(isFreeTry ? VISIBLE : GONE);
    }

    private void updateCostDisplay() {
        // 处理花费显示
        // 规则: costLove > 0 显示爱心, costCoin > 0 且 costLove <= 0 显示金币, 否则显示爱心
        boolean showLove = costLove > 0 || costCoin <= 0;

        int iconResId = showLove ? R.drawable.chat_heart : R.drawable.icon_gold_pet;

        // 免费试用时显示0，否则显示实际花费
        String costText = isFreeTry ? "0" : String.valueOf(showLove ? costLove : costCoin);

        // Both the heart column and kiss-confirm views are updated, whichever is visible.
        heartIcon.setImageResource(iconResId);
        kissConfirmHeartIcon.setImageResource(iconResId);
        heartNumLabel.setText(costText);
        kissConfirmHeartNum.setText(costText);
    }

    private void updateEnableState() {
        // Applied to the whole button, so it multiplies with sub-button alphas: a 0.3 video button
        // in a disabled button shows at 0.09.
        float alpha = (isEnabled && isSocialEnabled) ? ENABLED_ALPHA : DISABLED_ALPHA;
        setAlpha(alpha);
    }

    private void animateButtonClick(View view) {
        // Dims the button to 0.5 for 100ms, then fades it to 1.0 over 100ms, whatever its alpha
        // was before.
        view.animate().alpha(0.5f).setDuration(100).withEndAction(() -> {
            view.animate().alpha(1.0f).setDuration(100).start();
        }).start();

        // 防抖：禁用点击
        view.setEnabled(false);
        // The button ignores clicks for one second, restored through this view's message queue.
        postDelayed(() -> view.setEnabled(true), 1000);
    }

    // ==================== 公共方法 ====================

    public void setCostLove(int cost) {
        this.costLove = cost;
        // The displayed cost refreshes immediately, in both cost views.
        updateCostDisplay();
    }

    public void setCostCoin(int cost) {
        this.costCoin = cost;
        updateCostDisplay();
    }

    public int getCostLove() {
        return costLove;
    }

    public int getCostCoin() {
        return costCoin;
    }

    /**
     * 设置是否免费试用
     */
    public void setFreeTry(boolean freeTry) {
        // Refreshes the badge and the cost text, which drops to 0 while free try is on.
        this.isFreeTry = freeTry;
        updateNewBadge();
        updateCostDisplay();
    }

    public void setButtonEnabled(boolean enabled) {
        // Recomputes the whole button's alpha together with isSocialEnabled.
        this.isEnabled = enabled;
        updateEnableState();
    }

    public void setSocialEnabled(boolean socialEnabled) {
        // Only stored; alpha picks it up at the next updateEnableState, which setButtonEnabled and
        // updateUI run.
        this.isSocialEnabled = socialEnabled;
    }

    public void setOtherAutoPilot(boolean otherAutoPilot) {
        this.otherAutoPilot = otherAutoPilot;
        // Only KISS/HUG show the video button; any running fade is cancelled so it cannot
        // overwrite the new alpha.
        if (currentType == ChatInteractiveType.KISS || currentType == ChatInteractiveType.HUG) {
            videoButton.animate().cancel();
            videoButton.setAlpha(otherAutoPilot ? DISABLED_ALPHA : ENABLED_ALPHA);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        this.isActivated = activated;
        // 仅影响背景图
        updateBackgroundImage();
    }

    /**
     * 设置当前关系线（影响背景图）
     */
    public void setRelationLine(@Nullable RelationLineEnum relationLine) {
        // Skips the image reload when the relation line is unchanged, including null to null.
        if (this.relationLine == relationLine) {
            return;
        }
        this.relationLine = relationLine;
        updateBackgroundImage();
    }

    public void setOnNormalClickListener(@Nullable OnClickListener listener) {
        // A null listener makes root clicks do nothing.
        this.onNormalClickListener = listener;
    }

    public void setOnConfirmClickListener(@Nullable OnClickListener listener) {
        // Shared by the plain confirm and kiss-confirm buttons.
        this.onConfirmClickListener = listener;
    }

    public void setOnVideoClickListener(@Nullable OnClickListener listener) {
        // A null listener makes video clicks do nothing.
        this.onVideoClickListener = listener;
    }

    public ChatInteractiveType getCurrentType() {
        return currentType;
    }

    public IconButtonState getCurrentState() {
        return currentState;
    }

    private int dp2px(float dp) {
        // Every size in this class passes through here; the int dp constants widen to float.
        return DensityUtil.dpToPx(dp);
    }
}
