/*
 * Builds, entirely in code, a chat input bar that sits above the soft keyboard: a frosted
 * backdrop, a horizontal row of suggested replies, and a rounded text box with back, action and
 * send buttons. Each text change runs checkActionMode, which turns on action mode while the text
 * holds a bracketed pair and swaps the action button for a heart-cost badge on the send button.
 * Keyboard height comes from IME insets or from the visible window frame and drives an animated
 * bottom padding. After that, updateBottomBgViewHeight resizes the backdrop and reports the
 * height. Sends, back taps, keyboard changes and height changes go out through an optional
 * InputViewDelegate, while suggestions arrive from a ChatRecommendWordsModel listener and may be
 * relabelled by a QuickInputPolicy. The view starts hidden, and show() reveals it and opens the
 * keyboard.
 */
package ai.enjoy.business.chat.widget.input;

import ai.enjoy.R;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天输入视图组件
 * - 底部背景视图（磨砂效果）
 * - 输入框及返回/发送按钮视图，在背景视图上方
 * - 多行文本（最多 5 行）
 * - 切换为动作模式
 * - 推荐话术
 * - 键盘高度变化事件，用于视口调整
 */
public class ChatRealInputView extends FrameLayout {

    // 最大文本长度
    private static final int MAX_TEXT_LENGTH = 300;

    // 正则表达式：匹配括号内的内容
    private static final Pattern ACTION_PATTERN = Pattern.compile("[（(]([^）)]*)[）)]");

    // 动作按钮的尺寸和样式
    private static final int ACTION_BUTTON_CORNER_DP = 8;

    /**
     * The radius is half of the text box's 44dp minimum height, so a one-line box has fully
     * rounded ends.
     */
    private static final int INPUT_BACKGROUND_CORNER_DP = 22;

    // 推荐按钮的尺寸和样式
    private static final int RECOMMEND_BUTTON_HEIGHT_DP = 36;
    /**
     * Horizontal padding inside each suggestion chip; the 12dp margin below goes only before chips
     * after the first.
     */
    private static final int RECOMMEND_BUTTON_PADDING_DP = 8;
    private static final int RECOMMEND_BUTTON_MARGIN_DP = 12;

    // UI 组件
    private FrameLayout bottomBgView;
    /**
     * Suggestion row, 56dp tall and pinned to the top; recommendContainer holds one chip per item
     * and is rebuilt from scratch by updateRecommendWords.
     */
    private HorizontalScrollView recommendScrollView;
    private LinearLayout recommendContainer;
    /**
     * Holds the back button and the rounded text box; its 56dp top margin keeps it under the
     * suggestion row.
     */
    private FrameLayout belowArea;
    /**
     * Every change to this field, typed or set in code, runs checkActionMode and schedules a
     * height report.
     */
    private EditText textView;
    private IconFontView backButton;
    /**
     * actionButton is visible only outside action mode, and sendButtonHeartView only inside it;
     * updateActionModeUI keeps the two opposite.
     */
    private View actionButton;
    private View sendButton;
    private FrameLayout sendButtonHeartView;

    // 输入框背景
    private FrameLayout textBgView;

    // 动作按钮内容
    private TextView actionButtonBrackets;
    private TextView actionButtonLabel;

    // 发送按钮内容（图标和心形数量）
    private IconFontView sendButtonIcon;
    private TextView sendButtonHeartCount;

    // 状态变量
    private List<String> recommendWords = new ArrayList<>();
    /**
     * Only used to pick the hint text; setCompanionName keeps it non-null, and empty means the
     * default hint.
     */
    private String companionName = "";
    /**
     * Cached result of matching ACTION_PATTERN on the current text; checkActionMode touches the UI
     * only when this flips.
     */
    private boolean isActionMode = false;
    /**
     * Heart cost of one action message; it may be set to null, in which case getActionLoveCount
     * falls back to 1.
     */
    private Integer actionLoveCount = 1;

    // 键盘和位置状态变量
    private boolean isKeyboardVisible = false;
    /**
     * Last IME height in pixels that was accepted as a shown keyboard, and 0 while hidden.
     */
    private int keyboardHeight = 0;
    /**
     * Bottom padding from before the keyboard lift; 0 means not yet captured, so it is captured
     * when the keyboard appears and cleared when the reset animation ends.
     */
    private int originalBottomPadding = 0;
    /**
     * One animator shared by adjustPositionForKeyboard and resetPosition; each cancels a running
     * one before starting its own, so only one padding animation runs at a time.
     */
    private ValueAnimator paddingAnimator;

    // 模型
    private ChatRecommendWordsModel recommendWordsModel;
    /**
     * When set, and no suggestion contains brackets, this decides how many chips appear, their
     * labels, which are actions and their heart cost.
     */
    private ChatQuickInputView.QuickInputPolicy quickInputPolicy;

    // 委托接口 - 输入视图的所有事件
    public interface InputViewDelegate {
        /**
         * text is the trimmed input or a chip's sentence; isAction marks an action message;
         * isQuickAction is false from the input box and true from a chip.
         */
        void onSendText(String text, boolean isAction, boolean isQuickAction);

        void onBackClick();

        /**
         * Fired when the keyboard first passes the 15% screen threshold, when its height changes,
         * and once when it drops back below; a hidden keyboard reports 0.
         */
        void onKeyboardStateChanged(boolean isVisible, int keyboardHeight);

        // 语音按钮点击事件
        void onVoiceClick();

        /**
         * viewHeight is this view's height minus its bottom padding, so it excludes the keyboard
         * lift.
         */
        void onViewHeightChanged(int viewHeight);
    }

    /**
     * May be null; every call site checks it before calling.
     */
    private InputViewDelegate delegate;

    // 推荐模型监听器
    private final ChatRecommendWordsModel.OnDataChangedListener modelListener = new ChatRecommendWordsModel.OnDataChangedListener() {
        @Override
        public void onRecommendWordsLoading() {
            // While new suggestions load, the chips are cleared by passing null, which becomes an
            // empty list.
            setRecommendWords(null);
        }

        @Override
        public void onRecommendWordsChanged(List<String> words) {
            setRecommendWords(words);
        }
    };

    public ChatRealInputView(Context context) {
        this(context, null);
    }

    public ChatRealInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the whole view tree is built and hidden at once, so setters and
     * show() can be called right after construction.
     */
    public ChatRealInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 背景视图和自身默认隐藏，进入输入模式时再显示
        bottomBgView = createBottomBgView();
        // Add order sets drawing order, so the backdrop is added first and drawn behind the
        // suggestion row and the input area.
        addView(bottomBgView);

        recommendScrollView = createRecommendScrollView();
        addView(recommendScrollView);

        belowArea = createBelowArea();
        addView(belowArea);

        textBgView = createTextBgView();
        belowArea.addView(textBgView);

        textView = createTextView();
        textBgView.addView(textView);

        backButton = createBackButton();
        belowArea.addView(backButton);

        sendButton = createSendButton();
        textBgView.addView(sendButton);

        actionButton = createActionButton();
        textBgView.addView(actionButton);

        // The backdrop stays GONE until updateBottomBgViewHeight has a measured height for it, so
        // it never shows at its WRAP_CONTENT size.
        bottomBgView.setVisibility(GONE);
        setVisibility(GONE);
        // Keyboard tracking is installed once here and stays for the life of the view.
        setupKeyboardListener();
    }

    /**
     * Also assigns recommendContainer as a side effect, which updateRecommendWords relies on.
     */
    private HorizontalScrollView createRecommendScrollView() {
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);

        recommendContainer = new LinearLayout(getContext());
        recommendContainer.setOrientation(LinearLayout.HORIZONTAL);
        recommendContainer.setPadding(
                dp2px(24),
                dp2px(8),
                dp2px(24),
                dp2px(8)
        );
        scrollView.addView(recommendContainer);

        // 定位到顶部
        FrameLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(56)
        );
        params.gravity = Gravity.TOP;
        scrollView.setLayoutParams(params);

        return scrollView;
    }

    /**
     * 创建底部背景视图（磨砂效果）
     */
    private FrameLayout createBottomBgView() {
        FrameLayout bgView = new FrameLayout(getContext());

        // 基础透明背景
        bgView.setBackgroundColor(Color.TRANSPARENT);

        // 第一层：半透明白色背景（磨砂玻璃效果）
        View bgLayer1 = new View(getContext());
        bgLayer1.setBackgroundColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        bgView.addView(bgLayer1);
        bgLayer1.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 第二层：遮罩覆盖
        View bgLayer2 = new View(getContext());
        // Both layers fill bgView, so the cover image or the fallback colour sits on the
        // half-white base layer.
        try {
            // 尝试加载自定义背景图
            bgLayer2.setBackgroundResource(R.drawable.icon_input_bg_cover);
        } catch (Exception e) {
            // 如果图片不存在，使用半透明白色
            bgLayer2.setBackgroundColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        }
        bgView.addView(bgLayer2);
        bgLayer2.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 设置初始 LayoutParams
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.TOP;
        // Height is WRAP_CONTENT only until updateBottomBgViewHeight sets it to the view's height
        // minus its bottom padding, so the backdrop covers the bar but not the keyboard gap under
        // it.
        params.topMargin = 0;
        bgView.setLayoutParams(params);

        return bgView;
    }

    /**
     * 创建底部区域（输入框和返回按钮的容器）
     */
    private FrameLayout createBelowArea() {
        FrameLayout below = new FrameLayout(getContext());
        below.setBackgroundColor(Color.TRANSPARENT);

        // 设置 LayoutParams: 底部居左
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.START | Gravity.BOTTOM;
        // The top margin equals the 56dp suggestion row height, so the input area starts right
        // below the chips.
        params.topMargin = dp2px(56);// 56dp
        params.bottomMargin = dp2px(12);
        below.setLayoutParams(params);

        return below;
    }

    /**
     * 创建输入框背景视图
     */
    private FrameLayout createTextBgView() {
        FrameLayout bgView = new FrameLayout(getContext());

        // 设置圆角背景
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.chat_input_bg));
        bgDrawable.setCornerRadius(dp2px(INPUT_BACKGROUND_CORNER_DP));
        bgView.setBackground(bgDrawable);

        // 设置 LayoutParams: 底部居左
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.START | Gravity.BOTTOM;
        // The 53dp left margin clears the 44dp back button, which sits at the left edge of
        // belowArea.
        params.leftMargin = dp2px(53);
        params.rightMargin = dp2px(20);
        // A 44dp minimum keeps a one-line box as tall as the back button.
        bgView.setMinimumHeight(dp2px(44));
        bgView.setLayoutParams(params);

        return bgView;
    }

    private EditText createTextView() {
        EditText textView = new EditText(getContext());

        // 清除所有默认背景，避免底部下划线
        textView.setBackground(null);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_input_text));
        textView.setTextSize(16);

        // 从资源文件获取占位符文本
        textView.setHint(R.string.chat_message);
        textView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.chat_input_text));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

        // 设置内边距（右侧为动作和发送按钮留出空间）
        textView.setPadding(dp2px(14), dp2px(8), dp2px(85), dp2px(8));
        textView.setSingleLine(false);
        // Together with the 88dp maximum height set below, this caps how far the box grows; past
        // that the text scrolls inside the field.
        textView.setMaxLines(5); // 最多5行
        textView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        textView.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // 设置最大文本长度（300个字符）
        InputFilter[] filters = new InputFilter[]{
                new InputFilter.LengthFilter(MAX_TEXT_LENGTH)
        };
        // LengthFilter cuts typed or pasted text at 300 characters; insertActionBracketsIfAllowed
        // checks the same limit so inserted brackets are never cut off.
        textView.setFilters(filters);

        // 应用字体粗细
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), textView, 400);

        // 添加文本变化监听
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also runs for setText calls, so clearing the box or inserting brackets updates
                // action mode here; the height report is posted so it runs after relayout.
                checkActionMode(s.toString());
                post(() -> notifyHeightChanged());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 添加编辑器动作监听
        textView.setOnEditorActionListener((v, actionId, event) -> {
            // Sends on the IME send action or on an Enter key-down event; returning true marks the
            // event as handled.
            if (actionId == EditorInfo.IME_ACTION_SEND ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                            event.getAction() == KeyEvent.ACTION_DOWN)) {
                handleSendClick();
                return true;
            }
            return false;
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Bounds the field between 24dp and 88dp; the 44dp minimum of textBgView keeps the box
        // itself from shrinking below one button height.
        textView.setMaxHeight(dp2px(88));
        textView.setMinHeight(dp2px(24));
        textView.setLayoutParams(params);

        return textView;
    }

    private IconFontView createBackButton() {
        IconFontView backButton = new IconFontView(getContext());

        // 设置返回箭头图标
        backButton.setIconCodeFromResource(R.string.back_arrow_icon);
        backButton.setTextSize(30);
        backButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        backButton.setGravity(Gravity.CENTER);

        // Back hides the keyboard first and then lets the delegate react; it does not hide this
        // view itself.
        ThrottleUtils.setThrottleClick(backButton, v -> {
            hideKeyboard();
            if (delegate != null) {
                delegate.onBackClick();
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                dp2px(44), dp2px(44)
        );
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.leftMargin = 0;
        backButton.setLayoutParams(params);

        return backButton;
    }

    private View createSendButton() {
        FrameLayout sendBtn = new FrameLayout(getContext());

        // 设置圆角背景
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.orange_600));
        // The radius is half of the 36dp button height, so the button is a circle when only the
        // icon shows and a pill when the heart badge widens it.
        bgDrawable.setCornerRadius(dp2px(18));
        sendBtn.setBackground(bgDrawable);

        // 添加点击事件
        ThrottleUtils.setThrottleClick(sendBtn, v -> handleSendClick());

        // 普通内容视图（图标）
        sendButtonIcon = new IconFontView(getContext());

        sendButtonIcon.setIconCodeFromResource(R.string.icon_chat_send);
        sendButtonIcon.setTextColor(Color.WHITE);
        sendButtonIcon.setTextSize(20);
        sendButtonIcon.setGravity(Gravity.CENTER);
        sendBtn.addView(sendButtonIcon);

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                dp2px(24), dp2px(24)
        );
        // The icon takes 24dp plus 6dp margins on each side, which makes the idle button 36dp
        // wide; updateActionModeUI switches this gravity between END and CENTER.
        iconParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        iconParams.setMargins(dp2px(6), dp2px(6), dp2px(6), dp2px(6));
        sendButtonIcon.setLayoutParams(iconParams);

        // 心形按钮容器
        sendButtonHeartView = new FrameLayout(getContext());
        // Hidden until action mode; once visible, its 36dp right margin keeps it left of the icon
        // slot, which widens the wrap-content button.
        sendButtonHeartView.setVisibility(GONE);
        sendBtn.addView(sendButtonHeartView);

        FrameLayout.LayoutParams heartParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        heartParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        heartParams.leftMargin = dp2px(6);
        heartParams.rightMargin = dp2px(36);
        sendButtonHeartView.setLayoutParams(heartParams);

        // 心形图标
        IconFontView heartIcon = new IconFontView(getContext());
        heartIcon.setIconCodeFromResource(R.string.icon_heart);
        heartIcon.setTextColor(Color.WHITE);
        heartIcon.setTextSize(10);
        heartIcon.setGravity(Gravity.CENTER);
        sendButtonHeartView.addView(heartIcon);

        FrameLayout.LayoutParams heartIconParams = new FrameLayout.LayoutParams(
                dp2px(10), dp2px(10)
        );
        heartIconParams.gravity = Gravity.START | Gravity.TOP;
        heartIconParams.topMargin = dp2px(8);
        heartIconParams.rightMargin = dp2px(6);
        heartIcon.setLayoutParams(heartIconParams);

        // 心形数量标签
        sendButtonHeartCount = new TextView(getContext());
        // Goes through the getter, so a null count would still show 1.
        sendButtonHeartCount.setText(String.valueOf(getActionLoveCount()));
        sendButtonHeartCount.setTextColor(Color.WHITE);
        sendButtonHeartCount.setTextSize(12);
        sendButtonHeartCount.setGravity(Gravity.CENTER);
        sendButtonHeartView.addView(sendButtonHeartCount);

        FrameLayout.LayoutParams heartCountParams = new FrameLayout.LayoutParams(
                dp2px(10), ViewGroup.LayoutParams.MATCH_PARENT
        );
        heartCountParams.gravity = Gravity.START | Gravity.BOTTOM;
        heartCountParams.topMargin = dp2px(13);
        sendButtonHeartCount.setLayoutParams(heartCountParams);

        // 分隔线
        View divider = new View(getContext());
        // A faint 1dp divider at the badge's end separates the cost from the send icon.
        divider.setBackgroundColor(Color.argb(0x33, 0xFF, 0xFF, 0xFF));
        sendButtonHeartView.addView(divider);

        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(
                dp2px(1), ViewGroup.LayoutParams.MATCH_PARENT
        );
        dividerParams.gravity = Gravity.END;
        dividerParams.topMargin = dp2px(6);
        dividerParams.bottomMargin = dp2px(6);
        divider.setLayoutParams(dividerParams);

        // 设置 LayoutParams: 底部居右
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp2px(36)
        );
        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.rightMargin = dp2px(4);
        params.bottomMargin = dp2px(4);
        sendBtn.setLayoutParams(params);

        return sendBtn;
    }

    private View createActionButton() {
        FrameLayout actionBtn = new FrameLayout(getContext());

        // 设置圆角描边
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.argb(8, 255, 255, 255));
        bgDrawable.setCornerRadius(dp2px(ACTION_BUTTON_CORNER_DP));
        bgDrawable.setStroke(dp2px(1), Color.WHITE);
        actionBtn.setBackground(bgDrawable);

        // 添加点击事件
        ThrottleUtils.setThrottleClick(actionBtn, v -> handleActionClick());

        // 圆括号标签
        actionButtonBrackets = new TextView(getContext());
        // Only a visual cue; a tap inserts "()" at the caret through handleActionClick.
        actionButtonBrackets.setText("( )");
        actionButtonBrackets.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_600));
        actionButtonBrackets.setTextSize(16);
        actionButtonBrackets.setTypeface(null, Typeface.BOLD);
        actionButtonBrackets.setGravity(Gravity.CENTER);
        actionBtn.addView(actionButtonBrackets);

        FrameLayout.LayoutParams bracketsParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp2px(18)
        );
        bracketsParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        bracketsParams.topMargin = dp2px(4);
        actionButtonBrackets.setLayoutParams(bracketsParams);

        // 动作标签
        actionButtonLabel = new TextView(getContext());
        actionButtonLabel.setText(R.string.chat_action);
        actionButtonLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_600));
        actionButtonLabel.setTextSize(10);
        actionButtonLabel.setGravity(Gravity.CENTER);
        actionBtn.addView(actionButtonLabel);

        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        labelParams.leftMargin = dp2px(5);
        labelParams.rightMargin = dp2px(5);
        labelParams.bottomMargin = dp2px(0);
        actionButtonLabel.setLayoutParams(labelParams);

        // 设置 LayoutParams: 底部居右，位于发送按钮左侧
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp2px(36)
        );
        params.gravity = Gravity.END | Gravity.BOTTOM;
        // The 48dp right margin places it left of the 36dp send button and its 4dp margin, leaving
        // an 8dp gap between the two.
        params.rightMargin = dp2px(48);
        params.bottomMargin = dp2px(4);
        actionBtn.setLayoutParams(params);

        return actionBtn;
    }

    private void setupKeyboardListener() {
        // On API 30 and later the IME height comes straight from the window insets; earlier
        // versions infer it from the visible frame on each layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setOnApplyWindowInsetsListener((v, insets) -> {
                if (insets != null) {
                    int keyboardHeight = insets.getInsets(WindowInsets.Type.ime()).bottom;
                    handleKeyboardHeightChange(keyboardHeight);
                }
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        } else {
            // Global layout fires often, so handleKeyboardHeightChange ignores readings that match
            // the current state.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int keyboardHeight = getKeyboardHeightByVisibleFrame();
                    handleKeyboardHeightChange(keyboardHeight);
                }
            });
        }
    }

    private int getKeyboardHeightByVisibleFrame() {
        View rootView = getRootView();
        if (rootView == null) {
            return 0;
        }

        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);

        // Example: root 2400px tall and visible frame bottom at 1500 gives 900px covered below the
        // visible area.
        int heightWithoutStatusBar = rootView.getHeight() - visibleFrame.bottom;

        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform dimen is not found, which leaves the status
        // bar height at 0.
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        }

        // When the visible frame starts lower than the status bar, the extra offset is removed;
        // with top 120 and a status bar of 80, the 900 above becomes 860.
        if (visibleFrame.top > statusBarHeight) {
            heightWithoutStatusBar = heightWithoutStatusBar - (visibleFrame.top - statusBarHeight);
        }

        // Clamps negative results, for example a root shorter than the frame bottom, to 0.
        return Math.max(0, heightWithoutStatusBar);
    }

    private void handleKeyboardHeightChange(int newKeyboardHeight) {
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Readings up to 15% of screen height count as no keyboard; on a 2400px screen anything at
        // or below 360px is treated as hidden.
        int minKeyboardHeight = (int) (screenHeight * 0.15);

        if (newKeyboardHeight > minKeyboardHeight) {
            // Acts only on first appearance or a height change, so repeated layouts at the same
            // height do nothing.
            if (!isKeyboardVisible || (this.keyboardHeight != newKeyboardHeight)) {
                isKeyboardVisible = true;
                this.keyboardHeight = newKeyboardHeight;
                adjustPositionForKeyboard();
                if (delegate != null) {
                    delegate.onKeyboardStateChanged(true, this.keyboardHeight);
                }
            }
        } else {
            // Hiding is handled once; later small readings are ignored until the keyboard returns.
            if (isKeyboardVisible) {
                isKeyboardVisible = false;
                this.keyboardHeight = 0;
                resetPosition();
                if (delegate != null) {
                    delegate.onKeyboardStateChanged(false, 0);
                }
            }
        }
    }

    private void adjustPositionForKeyboard() {
        if (keyboardHeight <= 0) {
            return;
        }

        // Zero means not yet captured, so the resting padding is saved before the first lift for
        // resetPosition to return to.
        if (originalBottomPadding == 0) {
            originalBottomPadding = getPaddingBottom();
        }

        // Bottom padding equals the keyboard height, which lifts the bottom-aligned input area by
        // exactly that much.
        final int targetPadding = keyboardHeight;

        if (paddingAnimator != null && paddingAnimator.isRunning()) {
            paddingAnimator.cancel();
        }

        // Starts from the current padding, so a keyboard resize during an animation continues from
        // where the padding is now.
        paddingAnimator = ValueAnimator.ofInt(getPaddingBottom(), targetPadding);
        paddingAnimator.setDuration(300);
        paddingAnimator.setInterpolator(new DecelerateInterpolator());
        paddingAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
        });
        paddingAnimator.start();
    }

    private void resetPosition() {
        if (paddingAnimator != null && paddingAnimator.isRunning()) {
            paddingAnimator.cancel();
        }

        paddingAnimator = ValueAnimator.ofInt(getPaddingBottom(), originalBottomPadding);
        paddingAnimator.setDuration(300);
        paddingAnimator.setInterpolator(new DecelerateInterpolator());
        paddingAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
        });
        // Clearing the saved value at the end makes the next adjustPositionForKeyboard capture the
        // resting padding again.
        paddingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                originalBottomPadding = 0;
            }
        });
        paddingAnimator.start();
    }

    private void checkActionMode(String text) {
        Matcher matcher = ACTION_PATTERN.matcher(text);
        // find() matches a bracket pair anywhere, such as "hi (wave)" or the mixed "（wave)", and
        // also an empty "()".
        boolean containsParentheses = matcher.find();

        // Only a change of mode touches the UI, so typing within one mode does no layout work.
        if (isActionMode != containsParentheses) {
            isActionMode = containsParentheses;
            updateActionModeUI();
        }
    }

    private void updateActionModeUI() {
        if (isActionMode) {
            sendButtonHeartView.setVisibility(VISIBLE);
            actionButton.setVisibility(GONE);

            // In action mode the icon moves to the end so the heart badge fits to its left;
            // otherwise it is centred in the 36dp button.
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) sendButtonIcon.getLayoutParams();
            iconParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            sendButtonIcon.setLayoutParams(iconParams);
        } else {
            sendButtonHeartView.setVisibility(GONE);
            actionButton.setVisibility(VISIBLE);

            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) sendButtonIcon.getLayoutParams();
            iconParams.gravity = Gravity.CENTER;
            sendButtonIcon.setLayoutParams(iconParams);
        }
    }

    private void handleActionClick() {
        String text = textView.getText().toString();
        // A caret of -1 makes insertActionBracketsIfAllowed return null, so the text is left
        // unchanged.
        int cursorPosition = textView.getSelectionStart();

        String newText = insertActionBracketsIfAllowed(text, cursorPosition);
        if (newText == null) {
            return;
        }

        // Example: "hi" with the caret at 1 becomes "h()i" and the caret moves to 2, between the
        // brackets; unlike beginActionMode, this inserts even when brackets already exist.
        textView.setText(newText);
        textView.setSelection(cursorPosition + 1); // 新光标位置在 () 之间
        checkActionMode(newText);
    }

    /**
     * 在输入框光标位置插入动作括号 ()
     * 若当前有光标位置，从光标处插入；否则追加到末尾。
     */
    public void beginActionMode() {
        String text = textView.getText().toString();

        // Skips when the text already holds a bracket pair, so this path starts at most one
        // action.
        if (ACTION_PATTERN.matcher(text).find()) {
            return; // 已包含动作，跳过
        }

        int cursorPosition = textView.getSelectionStart();
        // With no caret, the brackets are appended at the end.
        if (cursorPosition < 0) {
            cursorPosition = text.length();
        }
        String newText = insertActionBracketsIfAllowed(text, cursorPosition);
        if (newText == null) {
            return;
        }
        textView.setText(newText);
        textView.setSelection(cursorPosition + 1); // 光标置于 () 中间
    }

    /**
     * 在指定位置插入 () 不允许超过最大长度时返回 null
     */
    @Nullable
    static String insertActionBracketsIfAllowed(String text, int cursorPosition) {
        // Rejects carets outside 0..length; a caret equal to length appends.
        if (cursorPosition < 0 || cursorPosition > text.length()) {
            return null;
        }

        int hearCount = 2; // "()"
        // Example: 299 characters + 2 = 301 > 300 returns null, while 298 characters give exactly
        // 300 and are allowed, so LengthFilter never cuts the brackets.
        if (text.length() + hearCount > MAX_TEXT_LENGTH) {
            return null;
        }

        return text.substring(0, cursorPosition) + "()" + text.substring(cursorPosition);
    }

    private void handleSendClick() {
        // The trimmed text is used both for the emptiness check and for what gets sent.
        String text = textView.getText().toString().trim();

        if (text.isEmpty()) {
            Toast.makeText(getContext(), R.string.chat_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the first bracket pair is checked: "()" or "( )" alone shows the empty-input toast,
        // while "(wave) hi" passes.
        if (isActionMode) {
            Matcher matcher = ACTION_PATTERN.matcher(text);
            if (matcher.find()) {
                String actionContent = matcher.group(1);
                if (actionContent == null || actionContent.trim().isEmpty()) {
                    Toast.makeText(getContext(), R.string.chat_input_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // 动作消息需消耗心心，心心不足时跳转到充值页
        if (isActionMode && getActionLoveCount() > RightsManager.getInstance().getHeartNum()) {
            // Example: a cost of 3 with 2 hearts opens the top-up route, sends nothing and leaves
            // the input intact; without an Activity in the context chain it just returns.
            Activity activity = getActivity();
            if (activity != null) {
                RouterNav.launchFlutterActivity(activity,
                        "/flutter/iap/heart/insufficient",
                        null);
            }
            return;
        }

        // The delegate gets the text before the box is cleared; the clearing below runs even when
        // no delegate is set.
        if (delegate != null) {
            delegate.onSendText(text, isActionMode, false);
        }

        // 清除文本并重置动作模式
        textView.setText("");
        checkActionMode("");
        // Hiding the keyboard later makes the keyboard listener animate the padding back.
        hideKeyboard();

        // 通知高度变化（视图现在变短）
        post(this::notifyHeightChanged);
    }

    /**
     * Adds a second post, so callers that already post (the text watcher, handleSendClick and
     * clearInput) reach updateBottomBgViewHeight two queue turns later, after relayout.
     */
    private void notifyHeightChanged() {
        // 延迟通知以确保视图已测量
        post(this::updateBottomBgViewHeight);
    }

    private void updateBottomBgViewHeight() {
        // Does nothing while hidden or before layout gives a positive height; example: 1100px tall
        // with 900px keyboard padding gives a 200px backdrop and report.
        if (getVisibility() == VISIBLE) {
            // 计算视图高度（自身高度减去底部 padding）
            int viewHeight = getHeight() - getPaddingBottom();

            if (viewHeight > 0) {
                // 更新 bottomBgView 高度
                ViewGroup.LayoutParams bgParams = bottomBgView.getLayoutParams();
                // Layout params are reassigned only when the height differs, which avoids an extra
                // relayout.
                if (bgParams != null && bgParams.height != viewHeight) {
                    bgParams.height = viewHeight;
                    bottomBgView.setLayoutParams(bgParams);
                }
                if (bottomBgView.getVisibility() != VISIBLE) {
                    bottomBgView.setVisibility(VISIBLE);
                }
                // 通知高度变化
                if (delegate != null) {
                    delegate.onViewHeightChanged(viewHeight);
                }
            }
        }
    }

    private void updateRecommendWords() {
        // The row is always cleared first, so a null or empty list leaves it empty.
        recommendContainer.removeAllViews();

        if (recommendWords == null || recommendWords.isEmpty()) {
            return;
        }

        // A single bracketed word anywhere in the list turns the quick policy off for the whole
        // list, and all words are then shown as they are.
        boolean useQuickView = quickInputPolicy != null && !containsActionPattern(recommendWords);
        // 不使用快捷策略时，直接展示全部推荐内容
        int itemCount = useQuickView
                ? quickInputPolicy.getItemCount(recommendWords.size(), Integer.MAX_VALUE)
                : recommendWords.size();

        // 创建推荐按钮
        for (int i = 0; i < itemCount; i++) {
            // If the policy asks for more items than there are words, the extra chips get an empty
            // sentence and only the policy's label.
            String word = "";
            if (i < recommendWords.size()) {
                // 如果有推荐词汇，使用对应的内容
                word = recommendWords.get(i);
            }
            // sentence keeps the real text to send, while word may be replaced by a display label
            // below.
            String sentence = word;
            if (useQuickView) {
                // 快捷菜单显示自己的文案，而非实际发送的句子
                word = quickInputPolicy.getItemText(word, i, itemCount);
            }

            // An item counts as an action when the policy marks its index, or when its displayed
            // label holds a bracket pair.
            boolean isAction = (useQuickView&&quickInputPolicy.isActionItem(i, itemCount)) ||
                    containsActionPattern(word);
            int actionLoveCount = useQuickView ? quickInputPolicy.getActionHeartCost() : getActionLoveCount();

            RecommendItem item = new RecommendItem(word, isAction, actionLoveCount);
            // Overrides the constructor default, which copies the label, so a tap sends the
            // original sentence.
            item.sendText = sentence;
            View button = createRecommendButton(item, i);
            recommendContainer.addView(button);
        }
    }

    private View createRecommendButton(RecommendItem item, int index) {
        LinearLayout button = new LinearLayout(getContext());
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(Gravity.CENTER);
        button.setPadding(
                dp2px(RECOMMEND_BUTTON_PADDING_DP),
                0,
                dp2px(RECOMMEND_BUTTON_PADDING_DP),
                0
        );

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.argb(0x40, 0, 0, 0));
        bgDrawable.setCornerRadius(dp2px(12));
        bgDrawable.setStroke(dp2px(1), Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        button.setBackground(bgDrawable);

        TextView label = new TextView(getContext());
        label.setText(item.text);
        label.setTextColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), label, 700);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        button.addView(label, labelParams);

        // Action chips get a heart badge with the item's cost to the right of the label.
        if (item.action) {
            LinearLayout actionHeartView = createRecommendActionCostView(item.heartCost);
            LinearLayout.LayoutParams actionHeartParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            actionHeartParams.leftMargin = dp2px(6);
            button.addView(actionHeartView, actionHeartParams);
        }

        // 添加点击事件
        ThrottleUtils.setThrottleClick(button, v -> {
            if (delegate != null) {
                // A tap sends the item's sentence, flagged as a quick action.
                delegate.onSendText(item.sendText, item.action, true);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp2px(RECOMMEND_BUTTON_HEIGHT_DP)
        );
        // The first chip has no left margin; the container's 24dp padding gives the edge spacing.
        if (index > 0) {
            params.leftMargin = dp2px(RECOMMEND_BUTTON_MARGIN_DP);
        }
        button.setLayoutParams(params);

        return button;
    }

    private LinearLayout createRecommendActionCostView(int heartCost) {
        LinearLayout actionHeartView = new LinearLayout(getContext());
        actionHeartView.setOrientation(LinearLayout.VERTICAL);
        actionHeartView.setGravity(Gravity.CENTER);
        // Not clickable, so taps on the badge fall through to the chip's click listener.
        actionHeartView.setClickable(false);

        IconFontView heartIcon = new IconFontView(getContext());
        heartIcon.setIconCodeFromResource(R.string.icon_heart);
        heartIcon.setTextColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
        heartIcon.setTextSize(8);
        heartIcon.setGravity(Gravity.CENTER);
        actionHeartView.addView(heartIcon, new LinearLayout.LayoutParams(dp2px(8), dp2px(9)));

        TextView heartCountView = new TextView(getContext());
        heartCountView.setText(String.valueOf(heartCost));
        heartCountView.setTextColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
        heartCountView.setTextSize(10);
        heartCountView.setGravity(Gravity.CENTER);
        actionHeartView.addView(heartCountView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp2px(13)
        ));
        return actionHeartView;
    }

    /**
     * Becomes visible first so a layout pass happens; the posted update then reads the measured
     * height and reveals the backdrop.
     */
    public void show() {
        setVisibility(VISIBLE);
        // 布局完成后更新背景高度并显示背景
        post(this::updateBottomBgViewHeight);
        textView.requestFocus();
        showKeyboard();
    }

    /**
     * The keyboard is hidden before the view goes GONE.
     */
    public void hide() {
        hideKeyboard();
        setVisibility(GONE);
    }

    /**
     * Restores the default hint, clears the chips and empties the input without reporting a
     * height.
     */
    public void reset() {
        setCompanionName("");
        setRecommendWords(null);
        clearInput(false);
    }


    /**
     * Focus comes first, since showSoftInput acts on the focused view.
     */
    public void showKeyboard() {
        textView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
        // Focus is cleared after hiding so the field stops taking key input.
        textView.clearFocus();
    }

    /**
     * Takes screen coordinates; the edges count as inside, so with left 0 and width 1080, x=1080
     * is inside and 1081 is outside.
     */
    public boolean isClickOutside(float x, float y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + getWidth();
        int bottom = top + getHeight();
        return x < left || x > right || y < top || y > bottom;
    }

    // 公共设置器
    public void setRecommendWordsModel(ChatRecommendWordsModel model) {
        // The previous model is unregistered first with the same modelListener instance, so only
        // the current model updates the chips.
        if (recommendWordsModel != null) {
            recommendWordsModel.removeOnDataChangedListener(modelListener);
        }
        recommendWordsModel = model;
        if (recommendWordsModel != null) {
            recommendWordsModel.addOnDataChangedListener(modelListener);
            // Cached words are shown at once; a null or empty cache leaves the current chips in
            // place.
            List<String> cached = recommendWordsModel.getData();
            if (cached != null && !cached.isEmpty()) {
                setRecommendWords(cached);
            }
        }
    }

    public void setRecommendWords(@Nullable List<String> words) {
        // Copies into a new list, so later changes to the caller's list do not affect the chips;
        // null becomes an empty list.
        this.recommendWords = words != null ? new ArrayList<>(words) : new ArrayList<>();
        updateRecommendWords();
    }

    public void setQuickInputPolicy(@Nullable ChatQuickInputView.QuickInputPolicy quickInputPolicy) {
        this.quickInputPolicy = quickInputPolicy;
        // Rebuilds the chips so a policy change takes effect at once.
        updateRecommendWords();
    }

    public void setCompanionName(@Nullable String name) {
        this.companionName = name != null ? name : "";
        if (!this.companionName.isEmpty()) {
            // The hint shows the name through a format string; an empty name restores the default
            // hint.
            textView.setHint(getContext().getString(R.string.chat_message_with_name, companionName));
        } else {
            textView.setHint(R.string.chat_message);
        }
    }

    public void setActionLoveCount(@Nullable Integer count) {
        this.actionLoveCount = count;
        // Updates the send-button badge at once; chips built earlier keep the cost they had until
        // the list is rebuilt.
        if (sendButtonHeartCount != null) {
            sendButtonHeartCount.setText(String.valueOf(getActionLoveCount()));
        }
    }

    public int getActionLoveCount() {
        // A null count falls back to 1, so callers always get a number.
        return this.actionLoveCount == null ? 1 : this.actionLoveCount;
    }

    private static boolean containsActionPattern(@Nullable String text) {
        return text != null && ACTION_PATTERN.matcher(text).find();
    }

    /**
     * True when any word holds a bracket pair; null entries are treated as non-matching by the
     * single-string overload.
     */
    private static boolean containsActionPattern(List<String> words) {
        for (String word : words) {
            if (containsActionPattern(word)) {
                return true;
            }
        }
        return false;
    }

    // 委托设置器
    public void setDelegate(InputViewDelegate delegate) {
        this.delegate = delegate;
    }

    // 公共获取器
    public String getInputText() {
        return textView.getText().toString();
    }

    public void clearInput(boolean notifyHeight) {
        // Clearing also resets action mode; the height report is optional for callers that
        // relayout by other means.
        textView.setText("");
        checkActionMode("");
        if (notifyHeight) {
            post(this::notifyHeightChanged);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling and dropping the listeners stops any callback from changing padding after
        // detach; the field is nulled so the next keyboard event builds a fresh animator.
        if (paddingAnimator != null) {
            paddingAnimator.cancel();
            paddingAnimator.removeAllUpdateListeners();
            paddingAnimator.removeAllListeners();
            paddingAnimator = null;
        }
    }

    // 辅助方法
    private int dp2px(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

    @Nullable
    private Activity getActivity() {
        Context context = getContext();
        // Walks the wrapper chain to the first Activity and returns null when the chain ends
        // without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * text is the chip label and sendText the sentence a tap sends; action and heartCost decide
     * whether a heart badge appears and what it shows.
     */
    private static class RecommendItem {
        final String text;
        final boolean action;
        final int heartCost;
        String sendText;

        RecommendItem(@Nullable String text, boolean action, int heartCost) {
            this.text = text;
            this.sendText = text;
            this.action = action;
            this.heartCost = heartCost;
        }
    }
}
