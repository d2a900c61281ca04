/*
 * Shows recommended reply words as a blurred panel of tappable rows above a bottom bar with back,
 * text-entry and voice controls. A ChatRecommendWordsModel passed to setModel sends loading and
 * data events to a private listener. That listener switches the content area between a shimmering
 * skeleton and freshly built item rows, which share one frame and are shown one at a time. An
 * optional QuickInputPolicy decides row count, text and which rows are paid actions, unless any
 * word contains a parenthesized segment, in which case built-in defaults apply. Row and bottom-bar
 * clicks go to a single OnQuickInputActionListener.
 */
package ai.enjoy.business.chat.widget.input;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.blur.BlurConfig;
import ai.enjoy.widgets.blur.BlurView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 聊天快捷输入区域。
 * <p>
 * 负责只读列表展示、骨架屏切换和底部输入动作区域管理；是否请求推荐词由外部决定。
 */
public class ChatQuickInputView extends BlurView {

    /**
     * Layout sizes in dp, converted with dp2px. Item rows and skeleton rows use the same height,
     * spacing and margins, so switching between them does not shift the layout.
     */
    private static final int ITEM_HEIGHT_DP = 48;
    private static final int ITEM_SPACING_DP = 12;
    private static final int ITEM_MARGIN_TOP_DP = 24;
    private static final int ITEM_MARGIN_BOTTOM_DP = 26;
    private static final int ITEM_HORIZONTAL_MARGIN_DP = 24;
    private static final int BOTTOM_BAR_HEIGHT_DP = 50;
    /**
     * Caps how many rows are built and sets how many skeleton rows are drawn.
     * setMaxDisplayItemCount changes it.
     */
    private static final int DEFAULT_MAX_DISPLAY_ITEM_COUNT = 4;
    /**
     * Heart cost shown on action rows when no custom policy is in effect.
     */
    private static final int DEFAULT_ACTION_HEART_COST = 1;
    /**
     * Matches a pair of ASCII or full-width parentheses with no closing parenthesis inside, such
     * as "(wave)" or "（wave）". A match marks a row as an action and disables the custom policy for
     * the whole list.
     */
    private static final Pattern ACTION_PATTERN = Pattern.compile("[（(]([^）)]*)[）)]");

    /**
     * 推荐词快捷输入项点击回调。
     */
    public interface OnQuickInputActionListener {
        /**
         * text is the string as displayed, after the policy's getItemText. position is the row
         * index, and action is the same flag that decided whether the heart cost is shown.
         */
        void onItemClick(String text, int position, boolean action);

        void onBackClick();

        void onVoiceClick();

        void onWriteClick();
    }

    /**
     * 控制推荐词列表的数量和展示形式，不决定输入区显隐。
     */
    public interface QuickInputPolicy {
        /**
         * May return more than dataSize. showItems then fills the extra rows with an empty string
         * as rawText.
         */
        default int getItemCount(int dataSize, int maxDisplayItemCount) {
            return Math.min(dataSize, maxDisplayItemCount);
        }

        default String getItemText(String text, int position, int itemCount) {
            return text;
        }

        /**
         * Only consulted when the policy is in effect. Its result is OR'ed with the parenthesis
         * check, so it can add action rows but cannot clear one found by the pattern.
         */
        boolean isActionItem(int position, int itemCount);

        /**
         * Read again for every action row built under the policy.
         */
        int getActionHeartCost();
    }

    private IconFontView backButton;
    private IconFontView voiceSwitchButton;
    private View writeButton;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayout itemContainer;
    private LinearLayout shimmerItemContainer;
    private int maxDisplayItemCount = DEFAULT_MAX_DISPLAY_ITEM_COUNT;

    private OnQuickInputActionListener actionListener;
    private ChatRecommendWordsModel model;
    private QuickInputPolicy quickInputPolicy;
    /**
     * Starts true because the write and voice buttons are created visible.
     */
    private boolean bottomInputActionsVisible = true;

    private static boolean containsActionPattern(String text) {
        return text != null && ACTION_PATTERN.matcher(text).find();
    }

    /**
     * Returns true as soon as any single item matches. An empty list returns false.
     */
    private static boolean containsActionPattern(List<String> dataList) {
        for (String item : dataList) {
            if (containsActionPattern(item)) {
                return true;
            }
        }
        return false;
    }

    public ChatQuickInputView(Context context) {
        this(context, null);
    }

    public ChatQuickInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatQuickInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The 10dp bottom padding sits below the bottom bar's own 12dp bottom margin.
        setPadding(0, 0, 0, dp2px(10));
        setClipToOutline(true);
        setClickable(true);
        // Blur settings apply to this view itself. The corner radius is converted with the
        // application context, not the view's context.
        new BlurConfig.Builder()
                .blurRadius(16)
                .cornerRadius(DensityUtil.dp2px(EnjoyApplication.getAppInstance().getApplicationContext(), 12))
                .overlayColor(Color.parseColor("#99472E2E"))
                .blurIterations(3)
                .build()
                .applyTo(this);

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rootLayout, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));

        // Weight 1 with zero height makes the content frame take all vertical space left after the
        // bottom bar is measured.
        FrameLayout contentFrame = new FrameLayout(getContext());
        rootLayout.addView(contentFrame, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0,
                1
        ));

        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        containerParams.topMargin = dp2px(ITEM_MARGIN_TOP_DP);
        containerParams.bottomMargin = dp2px(ITEM_MARGIN_BOTTOM_DP);
        containerParams.leftMargin = dp2px(ITEM_HORIZONTAL_MARGIN_DP);
        containerParams.rightMargin = dp2px(ITEM_HORIZONTAL_MARGIN_DP);
        contentFrame.addView(itemContainer, containerParams);

        // The skeleton sits in the same frame as itemContainer with identical margins, so it
        // occupies the same place. It starts GONE until showSkeleton runs.
        shimmerLayout = new ShimmerFrameLayout(getContext());
        shimmerItemContainer = new LinearLayout(getContext());
        shimmerItemContainer.setOrientation(LinearLayout.VERTICAL);
        shimmerLayout.addView(shimmerItemContainer, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        FrameLayout.LayoutParams shimmerParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        shimmerParams.topMargin = dp2px(ITEM_MARGIN_TOP_DP);
        shimmerParams.bottomMargin = dp2px(ITEM_MARGIN_BOTTOM_DP);
        shimmerParams.leftMargin = dp2px(ITEM_HORIZONTAL_MARGIN_DP);
        shimmerParams.rightMargin = dp2px(ITEM_HORIZONTAL_MARGIN_DP);
        shimmerLayout.setVisibility(GONE);
        contentFrame.addView(shimmerLayout, shimmerParams);

        createBottomBar(rootLayout);
    }

    /**
     * Buttons are placed in a FrameLayout: back at the start and voice at the end, each 52dp
     * square. The write pill spans between them using side margins of 50dp and 56dp.
     */
    private void createBottomBar(@NonNull LinearLayout rootLayout) {
        FrameLayout bottomBar = new FrameLayout(getContext());
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        bottomParams.bottomMargin = dp2px(12);
        rootLayout.addView(bottomBar, bottomParams);

        backButton = new IconFontView(getContext());
        backButton.setIconCodeFromResource(R.string.back_arrow_icon);
        backButton.setTextSize(30);
        backButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        backButton.setGravity(Gravity.CENTER);
        // Each bottom-bar click is forwarded only when a listener is set; otherwise it does
        // nothing.
        ThrottleUtils.setThrottleClick(backButton, view -> {
            if (actionListener != null) {
                actionListener.onBackClick();
            }
        });
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                dp2px(52),
                dp2px(52)
        );
        backParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        bottomBar.addView(backButton, backParams);

        writeButton = createWriteButton();
        FrameLayout.LayoutParams writeParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                dp2px(BOTTOM_BAR_HEIGHT_DP)
        );
        writeParams.gravity = Gravity.CENTER_VERTICAL;
        writeParams.leftMargin = dp2px(50);
        writeParams.rightMargin = dp2px(56);
        bottomBar.addView(writeButton, writeParams);

        voiceSwitchButton = new IconFontView(getContext());
        voiceSwitchButton.setIconCodeFromResource(R.string.voice_icon);
        voiceSwitchButton.setTextSize(30);
        voiceSwitchButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        voiceSwitchButton.setGravity(Gravity.CENTER);
        ThrottleUtils.setThrottleClick(voiceSwitchButton, view -> {
            if (actionListener != null) {
                actionListener.onVoiceClick();
            }
        });
        FrameLayout.LayoutParams voiceParams = new FrameLayout.LayoutParams(
                dp2px(52),
                dp2px(52)
        );
        voiceParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        bottomBar.addView(voiceSwitchButton, voiceParams);
    }

    @NonNull
    private View createWriteButton() {
        TextView writeView = new TextView(getContext());
        writeView.setText(R.string.quick_input);
        writeView.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_input_text));
        writeView.setTextSize(16);
        writeView.setGravity(Gravity.CENTER_VERTICAL);
        writeView.setPadding(dp2px(20), 0, 0, 0);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.chat_input_bg));
        drawable.setCornerRadius(dp2px(25));
        writeView.setBackground(drawable);
        ThrottleUtils.setThrottleClick(writeView, view -> {
            if (actionListener != null) {
                actionListener.onWriteClick();
            }
        });
        return writeView;
    }

    /**
     * Detaches from the previous model first so it no longer redraws this view. Existing non-empty
     * data is drawn at once. With null or empty data the current display is left unchanged until
     * the model notifies.
     */
    public void setModel(ChatRecommendWordsModel model) {
        if (this.model != null) {
            this.model.removeOnDataChangedListener(modelListener);
        }
        this.model = model;
        if (this.model != null) {
            this.model.addOnDataChangedListener(modelListener);
            List<String> dataList = this.model.getData();
            if (dataList != null && !dataList.isEmpty()) {
                showItems(dataList);
            }
        }
    }

    private final ChatRecommendWordsModel.OnDataChangedListener modelListener =
            new ChatRecommendWordsModel.OnDataChangedListener() {
                @Override
                public void onRecommendWordsLoading() {
                    showSkeleton();
                }

                @Override
                public void onRecommendWordsChanged(List<String> dataList) {
                    // An empty or null result is drawn as the skeleton rather than as zero rows.
                    if (dataList == null || dataList.isEmpty()) {
                        showSkeleton();
                    } else {
                        showItems(dataList);
                    }
                }
            };

    /**
     * Stops and hides the skeleton, then rebuilds every row from scratch. Any row dimmed by a
     * click is therefore replaced at full opacity.
     */
    private void showItems(@NonNull List<String> dataList) {
        shimmerLayout.setVisibility(GONE);
        shimmerLayout.stopShimmer();
        itemContainer.setVisibility(VISIBLE);
        itemContainer.removeAllViews();

        // For example, ["Hi", "(wave) hello"] with a policy set gives customPolicy false.
        // itemCount is then min(2, 4) = 2. Row 1 becomes an action with cost 1 through the
        // pattern, and row 0 is a plain row.
        boolean customPolicy = quickInputPolicy != null && !containsActionPattern(dataList);
        int itemCount = customPolicy
                ? quickInputPolicy.getItemCount(dataList.size(), maxDisplayItemCount)
                : Math.min(dataList.size(), maxDisplayItemCount);
        for (int i = 0; i < itemCount; i++) {
            // Pads with an empty string when the policy's count exceeds the data size. This keeps
            // dataList.get in range.
            String rawText = i < dataList.size() ? dataList.get(i) : "";
            String itemText = customPolicy ? quickInputPolicy.getItemText(rawText, i, itemCount) : rawText;
            boolean action = (customPolicy && quickInputPolicy.isActionItem(i, itemCount))
                    || containsActionPattern(itemText);
            int heartCost = customPolicy ? quickInputPolicy.getActionHeartCost() : DEFAULT_ACTION_HEART_COST;
            View itemView = createItemView(new QuickInputItem(itemText, action, heartCost), i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dp2px(ITEM_HEIGHT_DP)
            );
            // Spacing is applied as top margin on every row but the first, so there is no gap
            // above row 0.
            if (i > 0) {
                params.topMargin = dp2px(ITEM_SPACING_DP);
            }
            itemContainer.addView(itemView, params);
        }
    }

    /**
     * Always builds maxDisplayItemCount placeholder rows, regardless of the policy or previous
     * data size. Shimmer starts only after the rows are added.
     */
    private void showSkeleton() {
        itemContainer.setVisibility(GONE);
        shimmerLayout.setVisibility(VISIBLE);
        shimmerItemContainer.removeAllViews();
        for (int i = 0; i < maxDisplayItemCount; i++) {
            View itemView = createSkeletonItemView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dp2px(ITEM_HEIGHT_DP)
            );
            if (i > 0) {
                params.topMargin = dp2px(ITEM_SPACING_DP);
            }
            shimmerItemContainer.addView(itemView, params);
        }
        shimmerLayout.startShimmer();
    }

    private void removeSkeleton() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(GONE);
        shimmerItemContainer.removeAllViews();
    }

    /**
     * Each row is a bordered rounded box with a scrolling single-line label. A 48dp send icon sits
     * at the right edge, and action rows also get a heart-cost column and a divider just left of
     * the icon.
     */
    private View createItemView(final QuickInputItem item, final int index) {
        FrameLayout itemLayout = new FrameLayout(getContext());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_10));
        drawable.setCornerRadius(dp2px(12));
        drawable.setStroke(dp2px(1), ContextCompat.getColor(getContext(), R.color.white_alpha_50));
        itemLayout.setBackground(drawable);

        TextView textView = new TextView(getContext());
        textView.setText(item.text);
        textView.setTextColor(Color.argb(204, 255, 255, 255));
        textView.setTextSize(14);
        textView.setSingleLine(true);
        // Marquee scrolling needs setSelected(true). A repeat limit of -1 repeats it without end.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), textView, 500);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.leftMargin = dp2px(20);
        // The 80dp margin clears the 48dp send icon plus the 28dp cost column (76dp) on action
        // rows. The 48dp margin clears only the icon.
        textParams.rightMargin = dp2px(item.action ? 80 : 48);
        itemLayout.addView(textView, textParams);

        if (item.action) {
            LinearLayout costLayout = new LinearLayout(getContext());
            costLayout.setOrientation(LinearLayout.VERTICAL);
            costLayout.setGravity(Gravity.CENTER);
            IconFontView heartIcon = new IconFontView(getContext());
            heartIcon.setIconCodeFromResource(R.string.icon_heart);
            heartIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha_80));
            heartIcon.setTextSize(8);
            heartIcon.setGravity(Gravity.CENTER);
            costLayout.addView(heartIcon, new LinearLayout.LayoutParams(dp2px(8), dp2px(9)));

            TextView heartCostText = new TextView(getContext());
            heartCostText.setText(String.valueOf(item.heartCost));
            heartCostText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha_80));
            heartCostText.setTextSize(12);
            heartCostText.setGravity(Gravity.CENTER);
            costLayout.addView(heartCostText, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    dp2px(14)
            ));

            FrameLayout.LayoutParams costParams = new FrameLayout.LayoutParams(dp2px(28), dp2px(48));
            costParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // The 28dp column spans 48dp to 76dp from the right edge. The 1dp divider at the same
            // 48dp margin lies between the column and the send icon.
            costParams.rightMargin = dp2px(48);
            itemLayout.addView(costLayout, costParams);

            View divider = new View(getContext());
            divider.setBackgroundColor(Color.argb(51, 255, 255, 255));
            FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(dp2px(1), dp2px(24));
            dividerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            dividerParams.rightMargin = dp2px(48);
            itemLayout.addView(divider, dividerParams);
        }

        IconFontView sendIcon = new IconFontView(getContext());
        sendIcon.setIconCodeFromResource(R.string.icon_chat_send);
        sendIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha_60));
        sendIcon.setTextSize(24);
        sendIcon.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams sendParams = new FrameLayout.LayoutParams(dp2px(48), dp2px(48));
        sendParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        itemLayout.addView(sendIcon, sendParams);

        // The row is dimmed to half opacity on click as feedback. Opacity is not restored here.
        ThrottleUtils.setThrottleClick(itemLayout, view -> {
            view.setAlpha(0.5f);
            if (actionListener != null) {
                actionListener.onItemClick(item.text, index, item.action);
            }
        });
        return itemLayout;
    }

    /**
     * A placeholder row with the same box and send icon as a real row. A fixed 160dp bar stands in
     * for the label.
     */
    private View createSkeletonItemView() {
        FrameLayout itemLayout = new FrameLayout(getContext());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_10));
        drawable.setCornerRadius(dp2px(12));
        drawable.setStroke(dp2px(1), ContextCompat.getColor(getContext(), R.color.white_alpha_50));
        itemLayout.setBackground(drawable);

        View textSkeleton = new View(getContext());
        GradientDrawable skeletonDrawable = new GradientDrawable();
        skeletonDrawable.setColor(Color.argb(30, 219, 219, 219));
        skeletonDrawable.setCornerRadius(dp2px(4));
        textSkeleton.setBackground(skeletonDrawable);

        FrameLayout.LayoutParams skeletonParams = new FrameLayout.LayoutParams(
                dp2px(160),
                dp2px(14)
        );
        skeletonParams.gravity = Gravity.CENTER_VERTICAL;
        skeletonParams.leftMargin = dp2px(20);
        itemLayout.addView(textSkeleton, skeletonParams);

        IconFontView sendIcon = new IconFontView(getContext());
        sendIcon.setIconCodeFromResource(R.string.icon_chat_send);
        sendIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha_60));
        sendIcon.setTextSize(24);
        sendIcon.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams sendParams = new FrameLayout.LayoutParams(dp2px(48), dp2px(48));
        sendParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        itemLayout.addView(sendIcon, sendParams);
        return itemLayout;
    }

    public void setActionListener(OnQuickInputActionListener listener) {
        actionListener = listener;
    }

    public void setQuickInputPolicy(QuickInputPolicy policy) {
        quickInputPolicy = policy;
    }

    /**
     * Ignores zero, negative and unchanged values. Otherwise it redraws at once with the new cap.
     */
    public void setMaxDisplayItemCount(int count) {
        if (count <= 0 || maxDisplayItemCount == count) {
            return;
        }
        maxDisplayItemCount = count;
        refreshDisplay();
    }

    public int getMaxDisplayItemCount() {
        return maxDisplayItemCount;
    }

    /**
     * Only the write and voice controls are toggled; the back button stays visible.
     */
    public void setBottomInputActionsVisible(boolean visible) {
        if (bottomInputActionsVisible == visible) {
            return;
        }
        bottomInputActionsVisible = visible;
        applyBottomInputActionsVisibility();
    }

    public boolean isBottomInputActionsVisible() {
        return bottomInputActionsVisible;
    }

    /**
     * Clears both the skeleton and the item rows. It does not change itemContainer's visibility.
     */
    public void reset() {
        removeSkeleton();
        itemContainer.removeAllViews();
    }

    /**
     * With data present, the rows are rebuilt. With no data, the skeleton is rebuilt at the new
     * count only if it is already showing; otherwise nothing changes.
     */
    private void refreshDisplay() {
        if (model == null) {
            return;
        }
        List<String> dataList = model.getData();
        if (dataList != null && !dataList.isEmpty()) {
            showItems(dataList);
        } else if (shimmerLayout.getVisibility() == VISIBLE) {
            showSkeleton();
        }
    }

    private void applyBottomInputActionsVisibility() {
        int visibility = bottomInputActionsVisible ? VISIBLE : GONE;
        if (writeButton != null) {
            writeButton.setVisibility(visibility);
        }
        if (voiceSwitchButton != null) {
            voiceSwitchButton.setVisibility(visibility);
        }
    }

    private int dp2px(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

    /**
     * Immutable per-row values that are captured by the row's click handler.
     */
    private static class QuickInputItem {
        final String text;
        final boolean action;
        final int heartCost;

        QuickInputItem(String text, boolean action, int heartCost) {
            this.text = text;
            this.action = action;
            this.heartCost = heartCost;
        }
    }
}
