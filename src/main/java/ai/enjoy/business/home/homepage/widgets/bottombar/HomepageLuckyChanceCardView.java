/*
 * Builds a rounded result card in code: a white rounded base, an inset gradient layer whose colors
 * follow the result's category, and on top a title, an optional reward row and up to two bottom
 * buttons. After construction the caller sets a listener and calls bind. bind stores the model,
 * resets every child to a layout with a single centered close button, and then applies one
 * event-specific layout. The go button reads the stored model again at tap time, so its action
 * follows the most recently bound result. The close button fades the card out and detaches it from
 * a FrameLayout parent.
 */
package ai.enjoy.business.home.homepage.widgets.bottombar;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.charactercard.PercentStopsGradientDrawable;
import ai.enjoy.net.api.lucky.LuckyChanceTryOnceResultVO;
import ai.enjoy.net.api.lucky.LuckyChanceTryOnceVO;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 幸运卡片：白色底板 / 中间渐变框 / 顶层文案与按钮。
 */
public class HomepageLuckyChanceCardView extends FrameLayout {

    /**
     * Callbacks for the go button only. handleGoClick picks at most one of these per tap, based on
     * the stored event type, and none when a required id is missing. The close button never
     * reaches this listener, because it only calls dismiss.
     */
    public interface OnActionListener {
        void onTryAgain(HomepageLuckyChanceCardView view);

        void onVisit(HomepageLuckyChanceCardView view, Long locationId);

        void onJoinTeam(HomepageLuckyChanceCardView view, LuckyChanceTryOnceVO model);

        void onMeet(HomepageLuckyChanceCardView view, Long companionUserId);

        void onOpenInventory(HomepageLuckyChanceCardView view);
    }

    /**
     * Event type strings, compared case-sensitively with the model's event type. Any other value,
     * including null, gets the nothing layout in bind and no action in handleGoClick.
     */
    private static final String EVENT_CURRENCY = "currency";
    private static final String EVENT_NOTHING = "nothing";
    private static final String EVENT_TRY_AGAIN = "tryAgain";
    private static final String EVENT_VISIT = "visit";
    private static final String EVENT_JOIN_TEAM = "joinTeam";
    private static final String EVENT_MEET = "meet";
    private static final String EVENT_GIFT = "gift";
    private static final String EVENT_FURNITURE = "furniture";
    private static final String EVENT_MAGIC_CARD = "magicCard";

    /**
     * Inset layer that receives the category gradient on every bind. Its 8dp margins leave the
     * white base visible as a frame around it.
     */
    private final View gradientView;
    private final TextView titleView;
    /**
     * Amount-and-icon row. resetViews hides it on every bind, and only configureCurrency shows it.
     */
    private final LinearLayout rewardView;
    private final TextView rewardValueView;
    private final ImageView rewardIconView;
    /**
     * Neither button's size or position comes from the constructor. setBottomButton lays both out
     * again on every bind, depending on the event type.
     */
    private final TextView closeButton;
    private final TextView goButton;

    /**
     * Most recently bound result. It is null until the first bind call, and handleGoClick ignores
     * taps while it is null.
     */
    private LuckyChanceTryOnceVO model;
    private OnActionListener actionListener;

    /**
     * Builds the whole view hierarchy once. bind later changes only text, visibility, background
     * and layout params of these views.
     */
    public HomepageLuckyChanceCardView(@NonNull Context context) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setElevation(DensityUtil.dpToPx(12));

        FrameLayout baseCardView = new FrameLayout(context);
        baseCardView.setClipChildren(false);
        baseCardView.setClipToPadding(false);
        // Every visible child is added to this inner layout rather than to the card itself, so the
        // white rounded background sits behind all of them.
        addView(baseCardView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(Color.WHITE);
        cardBg.setCornerRadius(DensityUtil.dpToPx(40));
        baseCardView.setBackground(cardBg);

        gradientView = new View(context);
        LayoutParams gradientParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = DensityUtil.dpToPx(8);
        gradientParams.setMargins(margin, margin, margin, margin);
        baseCardView.addView(gradientView, gradientParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        titleView.setMaxLines(2);
        titleView.setMinHeight(DensityUtil.dpToPx(40));
        titleView.setMinEms(1);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = DensityUtil.dpToPx(24);
        titleParams.rightMargin = DensityUtil.dpToPx(24);
        titleParams.topMargin = DensityUtil.dpToPx(32);
        baseCardView.addView(titleView, titleParams);

        rewardView = new LinearLayout(context);
        rewardView.setGravity(Gravity.CENTER);
        rewardView.setOrientation(LinearLayout.HORIZONTAL);

        rewardValueView = new TextView(context);
        rewardValueView.setTextColor(Color.WHITE);
        rewardValueView.setTextSize(24);
        rewardValueView.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD);
        rewardValueView.setIncludeFontPadding(false);

        rewardIconView = new ImageView(context);

        rewardView.addView(rewardValueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(24), DensityUtil.dpToPx(24));
        iconParams.leftMargin = DensityUtil.dpToPx(4);
        rewardView.addView(rewardIconView, iconParams);

        LayoutParams rewardLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rewardLayoutParams.gravity = Gravity.CENTER;
        baseCardView.addView(rewardView, rewardLayoutParams);

        // Both buttons start out identical. The close button only dismisses the card, while the go
        // button works out its action at tap time from the bound model.
        closeButton = createActionButton(context);
        goButton = createActionButton(context);
        closeButton.setOnClickListener(v -> dismiss());
        goButton.setOnClickListener(v -> handleGoClick());
        // Added with default wrap-content params. resetViews and the configure methods replace
        // these with the real size and gravity on each bind.
        baseCardView.addView(closeButton);
        baseCardView.addView(goButton);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Order matters. resetViews restores the defaults and then exactly one configure method
     * overrides them, so no visibility, label or button position carries over from a previously
     * bound event.
     */
    public void bind(@NonNull LuckyChanceTryOnceVO model) {
        this.model = model;
        gradientView.setBackground(createCategoryGradient(model.getCategoryType()));

        LuckyChanceTryOnceResultVO result = model.getResult();
        // A missing result or missing copy shows an empty title rather than failing.
        String copy = result == null ? null : result.getEventCopy();
        titleView.setText(copy == null ? "" : copy);

        String eventType = model.getEventType();
        resetViews();

        if (equalsEvent(eventType, EVENT_CURRENCY)) {
            configureCurrency(result);
        } else if (equalsEvent(eventType, EVENT_NOTHING)) {
            configureNothing();
        } else if (equalsEvent(eventType, EVENT_TRY_AGAIN)) {
            configureTryAgain();
        } else if (equalsEvent(eventType, EVENT_VISIT)) {
            // Visit, join team and meet share the same two-button layout and differ only in the go
            // button's label.
            configureTwoActions(R.string.homepage_lucky_no_close, R.string.homepage_lucky_go);
        } else if (equalsEvent(eventType, EVENT_JOIN_TEAM)) {
            configureTwoActions(R.string.homepage_lucky_no_close, R.string.homepage_lucky_yes);
        } else if (equalsEvent(eventType, EVENT_MEET)) {
            configureTwoActions(R.string.homepage_lucky_no_close, R.string.homepage_lucky_meet);
        } else if (equalsEvent(eventType, EVENT_GIFT)
                || equalsEvent(eventType, EVENT_FURNITURE)
                || equalsEvent(eventType, EVENT_MAGIC_CARD)) {
            configureInventory();
        } else {
            configureNothing();
        }
    }

    /**
     * Fades the card out over 250 ms and then removes it from its parent. If the parent is not a
     * FrameLayout, the card stays attached at zero alpha.
     */
    public void dismiss() {
        animate().alpha(0f).setDuration(250).withEndAction(() -> {
            if (getParent() instanceof FrameLayout) {
                ((FrameLayout) getParent()).removeView(this);
            }
        }).start();
    }

    /**
     * Default state: the reward row is hidden and only the close button shows, with its
     * close-arrow label, 90dp wide and centered 12dp above the bottom. The title sits 32dp from
     * the top.
     */
    private void resetViews() {
        rewardView.setVisibility(GONE);
        closeButton.setVisibility(VISIBLE);
        goButton.setVisibility(GONE);
        closeButton.setText(R.string.homepage_lucky_close_arrow);
        goButton.setText(R.string.homepage_lucky_go);
        titleView.setGravity(Gravity.CENTER);
        setTitleTopMargin(32);
        setBottomButton(closeButton, 90, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 12);
    }

    /**
     * Moves the title up to 12dp to leave room for the centered reward row. A null result gives
     * empty amount text and the default coin icon.
     */
    private void configureCurrency(LuckyChanceTryOnceResultVO result) {
        setTitleTopMargin(12);
        rewardView.setVisibility(VISIBLE);
        rewardValueView.setText(result == null ? "" : result.getRewardValue());
        rewardIconView.setImageResource(resolveRightsIcon(result == null ? null : result.getRights()));
        setBottomButton(closeButton, 90, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 12);
    }

    /**
     * Produces the same layout that resetViews already leaves behind.
     */
    private void configureNothing() {
        setTitleTopMargin(32);
        setBottomButton(closeButton, 90, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 12);
    }

    /**
     * Replaces the close button with a single 140dp go button, so this layout shows no close
     * button.
     */
    private void configureTryAgain() {
        setTitleTopMargin(32);
        closeButton.setVisibility(GONE);
        goButton.setVisibility(VISIBLE);
        goButton.setText(R.string.homepage_lucky_try_again);
        setBottomButton(goButton, 140, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 12);
    }

    /**
     * Places two 90dp buttons side by side. Both are centered horizontally and then shifted by
     * -58dp and +58dp. Their centers end up 116dp apart, leaving a gap of 116 - 90 = 26dp between
     * them.
     */
    private void configureTwoActions(int closeTextRes, int goTextRes) {
        setTitleTopMargin(32);
        closeButton.setText(closeTextRes);
        goButton.setText(goTextRes);
        goButton.setVisibility(VISIBLE);
        setBottomButton(closeButton, 90, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -58, 0, 12);
        setBottomButton(goButton, 90, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 58, 0, 12);
    }

    /**
     * Uses edge gravities instead of centering, so setBottomButton applies margins rather than
     * translation. The 150dp go button sits 51dp from the left edge, and the 100dp close button
     * sits 24dp from the right edge, both 12dp above the bottom.
     */
    private void configureInventory() {
        setTitleTopMargin(32);
        closeButton.setText(R.string.homepage_lucky_close_arrow);
        goButton.setText(R.string.homepage_lucky_go_to_inventory);
        goButton.setVisibility(VISIBLE);
        setBottomButton(goButton, 150, Gravity.BOTTOM | Gravity.LEFT, 51, 0, 12);
        setBottomButton(closeButton, 100, Gravity.BOTTOM | Gravity.RIGHT, 0, 24, 12);
    }

    /**
     * Visit and meet also need their id on the result; if the id is null, the tap is ignored.
     * Currency, nothing and unknown types have no branch here, and their layouts keep the go
     * button hidden.
     */
    private void handleGoClick() {
        // Taps that arrive before bind, or before a listener is set, are dropped.
        if (model == null || actionListener == null) {
            return;
        }
        LuckyChanceTryOnceResultVO result = model.getResult();
        String eventType = model.getEventType();
        if (equalsEvent(eventType, EVENT_TRY_AGAIN)) {
            actionListener.onTryAgain(this);
        } else if (equalsEvent(eventType, EVENT_VISIT) && result != null && result.getLocationId() != null) {
            actionListener.onVisit(this, result.getLocationId());
        } else if (equalsEvent(eventType, EVENT_JOIN_TEAM)) {
            actionListener.onJoinTeam(this, model);
        } else if (equalsEvent(eventType, EVENT_MEET) && result != null && result.getCompanionUserId() != null) {
            actionListener.onMeet(this, result.getCompanionUserId());
        } else if (equalsEvent(eventType, EVENT_GIFT)
                || equalsEvent(eventType, EVENT_FURNITURE)
                || equalsEvent(eventType, EVENT_MAGIC_CARD)) {
            actionListener.onOpenInventory(this);
        }
    }

    /**
     * Changes the title's existing params in place and then reassigns them, so a new layout pass
     * picks up the new margin.
     */
    private void setTitleTopMargin(int topDp) {
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.topMargin = DensityUtil.dpToPx(topDp);
        titleView.setLayoutParams(params);
    }

    /** 水平居中时按偏移平移，否则使用左右外边距。 */
    private void setBottomButton(TextView button, int widthDp, int gravity, int leftPaddingDp, int rightPaddingDp, int bottomDp) {
        // Height is fixed at 34dp. With centered gravity, leftPaddingDp acts as a signed
        // horizontal shift and rightPaddingDp is ignored. With any other gravity, both values
        // become margins, e.g. BOTTOM|LEFT with 51 gives a 51dp left margin.
        LayoutParams params = new LayoutParams(DensityUtil.dpToPx(widthDp), DensityUtil.dpToPx(34));
        params.gravity = gravity;
        // Masking keeps only the horizontal gravity bits, so BOTTOM|CENTER_HORIZONTAL still counts
        // as centered.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            button.setTranslationX(DensityUtil.dpToPx(leftPaddingDp));
        } else {
            // Clears any shift left over from an earlier centered layout, such as the ±58dp from
            // configureTwoActions, before edge margins are applied.
            button.setTranslationX(0);
            params.leftMargin = DensityUtil.dpToPx(leftPaddingDp);
            params.rightMargin = DensityUtil.dpToPx(rightPaddingDp);
        }
        params.bottomMargin = DensityUtil.dpToPx(bottomDp);
        button.setLayoutParams(params);
    }

    /**
     * Creates a transparent button with bold, white, 16sp text. Its initial close-arrow label is
     * overwritten as needed by resetViews and the configure methods.
     */
    private TextView createActionButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD);
        button.setIncludeFontPadding(false);
        button.setText(R.string.homepage_lucky_close_arrow);
        button.setClickable(true);
        button.setFocusable(true);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    /**
     * Picks a two-color gradient by category, ignoring case. Uncommon, rare and mythic start their
     * first color at a 0.02 stop; any other value, including null, gets the default pair starting
     * at 0. Every variant uses the same 40dp radius as the white base.
     */
    private PercentStopsGradientDrawable createCategoryGradient(String categoryType) {
        if ("uncommon".equalsIgnoreCase(categoryType)) {
            return new PercentStopsGradientDrawable(
                    new int[]{0xFFFF4DBE, 0xFFFFC068},
                    new float[]{0.02f, 1f},
                    DensityUtil.dpToPx(40));
        }
        if ("rare".equalsIgnoreCase(categoryType)) {
            return new PercentStopsGradientDrawable(
                    new int[]{0xFFF85469, 0xFFFF9E17},
                    new float[]{0.02f, 1f},
                    DensityUtil.dpToPx(40));
        }
        if ("mythic".equalsIgnoreCase(categoryType)) {
            return new PercentStopsGradientDrawable(
                    new int[]{0xFFF21BD5, 0xFFFF6417},
                    new float[]{0.02f, 1f},
                    DensityUtil.dpToPx(40));
        }
        return new PercentStopsGradientDrawable(
                new int[]{0xFFFFDE85, 0xFFFB841B},
                new float[]{0f, 1f},
                DensityUtil.dpToPx(40));
    }

    /**
     * Maps the rights string, ignoring case, to the heart, ore-coin or coin drawable. Null and
     * unknown values get the coin icon.
     */
    private int resolveRightsIcon(String rights) {
        if ("LOVE".equalsIgnoreCase(rights) || "love".equalsIgnoreCase(rights)) {
            return R.drawable.icon_heart;
        } else if ("ORE".equalsIgnoreCase(rights) || "ore".equalsIgnoreCase(rights)) {
            return R.drawable.icon_ore_coin;
        } else {
            return R.drawable.icon_coin;
        }
    }

    /**
     * Calls equals on the constant, so a null event type yields false instead of throwing.
     */
    private boolean equalsEvent(String eventType, String expected) {
        return expected.equals(eventType);
    }
}
