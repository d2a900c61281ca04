/*
 * Builds, entirely in code, a rounded invite card with a location image, an inviter avatar with an
 * online badge, a name and an invite line, and up to three action buttons on the right. The
 * constructor creates every child view once through initView. applyModel then fills those views
 * from a RealityInviteMessageModel and switches between a chat-scene arrangement and a default one
 * by toggling visibility and swapping layout params. Text templates live in mutable fields that
 * setTexts replaces, so setTexts must run before applyModel to take effect. Button taps go to a
 * single OnInviteButtonClickListener, and Glide image loads are cleared when the view is detached.
 */
package ai.enjoy.business.chat.widget.reality.invite;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

/**
 * Reality invite popup card view.
 * Shows the location image, the inviter's avatar with an online state icon,
 * the inviter's name with the invite text, and the accept / close / autopilot buttons.
 *
 * Texts default to English and can be replaced via
 * {@link #setTexts(String, String, String, String, String, String, String, String)}.
 */
public class RealityInviteAcceptView extends FrameLayout {

    /**
     * These dp sizes are public so the host can place and size the popup; TOTAL_HEIGHT_DP equals
     * CARD_HEIGHT_DP plus AVATAR_OVERFLOW_DP (80 + 5 = 85), so keep the three in step if one
     * changes.
     */
    public static final int TOTAL_HEIGHT_DP = 85;
    public static final int CARD_HEIGHT_DP = 80;
    public static final int AVATAR_OVERFLOW_DP = 5;
    public static final int HORIZONTAL_MARGIN_DP = 12;
    /**
     * Only topOffsetBelowStatusBarPx converts this to pixels; this view never applies the offset
     * to itself.
     */
    public static final int TOP_MARGIN_BELOW_STATUS_BAR_DP = 70;

    /**
     * Corner radius of the location image outline only; the card and button backgrounds each set
     * their own 20dp radius.
     */
    private static final int LOCATION_CORNER_RADIUS_DP = 18;

    // All text can be override via setTexts();
    // here put English default values as "fallback"
    private String textInvitingToChatAt = "is inviting you to chat at %1$s";
    /**
     * Both "At" templates go to String.format with the location name as the only argument, so a
     * replacement should use %1$s or %s. Any other specifier that needs an argument makes format
     * throw, and a template with no specifier simply drops the name.
     */
    private String textInvitingToGroupAt = "is inviting you to a group chat at %1$s";
    /**
     * Used for every chat-scene invite, and outside the chat scene when the location name is null
     * or empty.
     */
    private String textInvitingToChat = "is inviting you to chat";
    private String textInvitingToGroup = "is inviting you to a group chat";
    private String textSendToAutopilot = "Send to Autopilot";
    private String textIgnore = "Ignore";
    /**
     * Accept-button labels appear only in the chat scene: Join for live groups, Add to otherwise.
     */
    private String textAddTo = "Add to";
    private String textJoin = "Join";

    // ==================== View References ====================
    private FrameLayout cardContainer;
    /**
     * The avatar and online badge are children of this outer frame, not the card, so their bottom
     * margins are measured from the outer view's bottom edge.
     */
    private ImageView avatarImageView;
    private ImageView locationImageView;
    private TextView nameLabel;
    private TextView contentLabel;
    /**
     * Hidden for live groups and shown for one-to-one invites.
     */
    private ImageView onlineStateImageView;

    // Accept button: icon by default, text in the chat scene
    private FrameLayout acceptButton;
    /**
     * The accept button holds both an icon child and a text child; applyModel makes exactly one of
     * them visible.
     */
    private IconFontView acceptButtonIcon;
    private TextView acceptButtonText;

    /**
     * By default the close and autopilot buttons share the same right margin and so the same slot;
     * outside the chat scene applyModel shows exactly one of them.
     */
    private IconFontView closeButton;
    private FrameLayout autopilotButton;
    private TextView autopilotButtonText;

    /**
     * Read at tap time, so it may be set or replaced at any point; while it is null, taps do
     * nothing.
     */
    private OnInviteButtonClickListener clickListener;
    /**
     * The last model passed to applyModel; null until the first call.
     */
    private RealityInviteMessageModel inviteModel;

    public interface OnInviteButtonClickListener {
        void onAcceptClick();
        void onCloseClick();
        void onAutopilotClick();
    }

    public RealityInviteAcceptView(@NonNull Context context) {
        this(context, null);
    }

    public RealityInviteAcceptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initView runs once per instance and all child views exist
     * before any public method can be called.
     */
    public RealityInviteAcceptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnInviteButtonClickListener(OnInviteButtonClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces the English default texts.
     *
     * @param atChatTemplate       private invite text with the location name as %1$s
     * @param atGroupTemplate      group invite text with the location name as %1$s
     * @param chatNoLocation       private invite text without location
     * @param groupNoLocation      group invite text without location
     * @param sendToAutopilot      "Send to Autopilot"
     * @param ignore               "Ignore"
     * @param addTo                "Add to" (accept button text in the chat scene)
     * @param join                 "Join"    (accept button text for live groups in the chat scene)
     */
    public void setTexts(@NonNull String atChatTemplate,
                         @NonNull String atGroupTemplate,
                         @NonNull String chatNoLocation,
                         @NonNull String groupNoLocation,
                         @NonNull String sendToAutopilot,
                         @NonNull String ignore,
                         @NonNull String addTo,
                         @NonNull String join) {
        // Only the fields change here; text already on screen stays until the next applyModel call
        // reads them.
        this.textInvitingToChatAt = atChatTemplate;
        this.textInvitingToGroupAt = atGroupTemplate;
        this.textInvitingToChat = chatNoLocation;
        this.textInvitingToGroup = groupNoLocation;
        this.textSendToAutopilot = sendToAutopilot;
        this.textIgnore = ignore;
        this.textAddTo = addTo;
        this.textJoin = join;
    }

    /**
     * Fill the model data to the view. Empty image URLs clear the image.
     *
     * @param model the invite message to show
     * @param sendToAutopilot in the chat scene, whether the autopilot button shows "Send to Autopilot" (true) or "Ignore" (false)
     */
    public void applyModel(@NonNull RealityInviteMessageModel model, boolean sendToAutopilot) {
        this.inviteModel = model;

        // A null or empty URL clears the previous image instead of leaving a stale one, which
        // matters when the same view is reused for another invite.
        loadImage(locationImageView, model.getLocationUrl());
        loadAvatar(avatarImageView, model.getAvatarUrl());
        nameLabel.setText(model.getDisplayName());

        final boolean isGroup = model.isLiveGroup();
        // Visibility is set on every call because the previous model may have been of the other
        // kind.
        onlineStateImageView.setVisibility(isGroup ? GONE : VISIBLE);

        String contentText;
        // The chat scene is a private or group chat page. In this branch the location name is not
        // used, the accept button shows text, the autopilot button is visible and the close button
        // is hidden.
        if (model.isInChatScene()) {
            contentText = isGroup ? textInvitingToGroup : textInvitingToChat;
            autopilotButton.setVisibility(VISIBLE);
            closeButton.setVisibility(GONE);
            acceptButtonIcon.setVisibility(GONE);
            acceptButtonText.setVisibility(VISIBLE);
            // With the default texts, a live-group invite shows Join with "is inviting you to a
            // group chat", and a private invite shows Add to with "is inviting you to chat".
            acceptButtonText.setText(isGroup ? textJoin : textAddTo);
            // Each call builds a fresh drawable; both branches set the same orange rounded
            // background.
            acceptButton.setBackground(buildAcceptTextButtonBackground());
            // The caller decides whether this button sends to autopilot or ignores
            autopilotButtonText.setText(sendToAutopilot ? textSendToAutopilot : textIgnore);
            // Swaps in the 60dp text accept button and the shifted autopilot button; the close
            // button keeps its old params because it is hidden in this scene.
            applyChatSceneLayout();
        } else {
            final String locationName = model.getLocationName();
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the text
            // without a location.
            if (TextUtils.isEmpty(locationName)) {
                contentText = isGroup ? textInvitingToGroup : textInvitingToChat;
            } else {
                // Example: a one-to-one invite whose location name is Cafe gives, with the default
                // texts, "is inviting you to chat at Cafe".
                contentText = isGroup
                        ? String.format(textInvitingToGroupAt, locationName)
                        : String.format(textInvitingToChatAt, locationName);
            }
            // The autopilot button replaces the close button only when the inviter's autopilot
            // flag is exactly true; null or false shows the close button.
            if (model.isInviterAutopilotOn()) {
                autopilotButton.setVisibility(VISIBLE);
                closeButton.setVisibility(GONE);
            } else {
                autopilotButton.setVisibility(GONE);
                closeButton.setVisibility(VISIBLE);
            }
            acceptButtonIcon.setVisibility(VISIBLE);
            acceptButtonText.setVisibility(GONE);
            // Outside the chat scene the autopilot button always shows "Send to Autopilot"
            acceptButton.setBackground(buildAcceptTextButtonBackground());
            autopilotButtonText.setText(textSendToAutopilot);
            // Restores default params on all three buttons, which undoes a chat-scene layout left
            // over from an earlier model.
            applyDefaultLayout();
        }
        // Set last, after the branch above has chosen the text.
        contentLabel.setText(contentText);
    }

    @Nullable
    public RealityInviteMessageModel getInviteModel() {
        return inviteModel;
    }

    /**
     * Child clipping is turned off on this view and on the card, so children that reach past a
     * parent's bounds are still drawn.
     */
    private void initView() {
        setClipChildren(false);
        setClipToPadding(false);

        cardContainer = new FrameLayout(getContext());
        cardContainer.setClipChildren(false);
        cardContainer.setClipToPadding(false);
        cardContainer.setBackground(buildCardBackground());
        // The card is a fixed 80dp tall and pinned to the top, so any extra height the host gives
        // this outer view lies below the card.
        LayoutParams cardParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, dp(CARD_HEIGHT_DP));
        cardParams.gravity = Gravity.START | Gravity.TOP;
        addView(cardContainer, cardParams);

        // Location image (64x64 with rounded corners, vertically centered on the left)
        locationImageView = new ImageView(getContext());
        locationImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This solid fill shows behind the image while it loads, or alone when the URL is empty.
        locationImageView.setBackgroundColor(Color.parseColor("#512E11"));
        // The outline is recomputed from the view's current size, so the rounding follows whatever
        // size layout gives; setClipToOutline below is what actually clips the image pixels to it.
        locationImageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dp(LOCATION_CORNER_RADIUS_DP));
            }
        });
        locationImageView.setClipToOutline(true);
        // Added before the text block and the buttons; in a FrameLayout, later children draw on
        // top.
        cardContainer.addView(locationImageView, locationLayoutParams());

        // Avatar (48x48, anchored to the bottom left)
        avatarImageView = new ImageView(getContext());
        avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This oval fill sits behind the circle-cropped avatar and shows alone when there is no
        // avatar URL.
        avatarImageView.setBackground(buildAvatarPlaceholder());
        // Added after the card, so the avatar draws over the card and its location image.
        addView(avatarImageView, avatarLayoutParams());

        // Online status small icon (16x16, bottom right of avatar)
        onlineStateImageView = new ImageView(getContext());
        onlineStateImageView.setImageResource(R.drawable.icon_user_online);
        // Added after the avatar, so the badge draws over the avatar's corner.
        addView(onlineStateImageView, onlineLayoutParams());

        // Right text block
        FrameLayout textBlock = new FrameLayout(getContext());

        // Text sizes given as plain numbers are in sp.
        nameLabel = new TextView(getContext());
        nameLabel.setTextSize(14);
        nameLabel.setTextColor(Color.parseColor("#000000"));
        nameLabel.setMaxLines(1);
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        nameLabel.setIncludeFontPadding(false);

        contentLabel = new TextView(getContext());
        contentLabel.setTextSize(12);
        contentLabel.setTextColor(Color.parseColor("#66000000"));
        // Up to two lines; longer invite text is cut off with an ellipsis.
        contentLabel.setMaxLines(2);
        contentLabel.setEllipsize(TextUtils.TruncateAt.END);
        contentLabel.setIncludeFontPadding(false);

        LayoutParams nameParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameParams.gravity = Gravity.START | Gravity.TOP;
        textBlock.addView(nameLabel, nameParams);

        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.START | Gravity.TOP;
        contentParams.topMargin = dp(20);
        textBlock.addView(contentLabel, contentParams);

        LayoutParams textBlockParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, dp(50));
        textBlockParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // The 86dp left margin clears the location image, which ends at 8 + 64 = 72dp, and leaves
        // a 14dp gap. The 155dp right margin clears every button; the furthest reach is the
        // chat-scene autopilot button at 82 + 70 = 152dp.
        textBlockParams.leftMargin = dp(86);
        textBlockParams.rightMargin = dp(155);
        cardContainer.addView(textBlock, textBlockParams);

        // ----- Right-side accept button: default IconFont (R.string.icon_big_hook, color white) -----
        // In the chat scene, shows "Add to" / "Join" text instead of the icon (see applyModel)
        acceptButton = new FrameLayout(getContext());
        acceptButtonIcon = new IconFontView(getContext());
        acceptButtonIcon.setIconCodeFromResource(R.string.icon_big_hook);
        acceptButtonIcon.setTextSize(30);
        acceptButtonIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        acceptButtonIcon.setGravity(Gravity.CENTER);
        LayoutParams iconLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconLp.gravity = Gravity.CENTER;
        acceptButton.addView(acceptButtonIcon, iconLp);

        acceptButtonText = new TextView(getContext());
        acceptButtonText.setTextSize(12);
        acceptButtonText.setTextColor(Color.WHITE);
        acceptButtonText.setIncludeFontPadding(false);
        LayoutParams textLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.gravity = Gravity.CENTER;
        acceptButton.addView(acceptButtonText, textLp);

        // Each click lambda checks the listener for null at tap time.
        acceptButton.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onAcceptClick();
        });
        // Starts with the default params; applyModel replaces them for each scene.
        cardContainer.addView(acceptButton, defaultAcceptLayoutParams());

        // ----- Close button: IconFont (R.string.icon_close, color white) -----
        closeButton = new IconFontView(getContext());
        closeButton.setIconCodeFromResource(R.string.icon_close);
        closeButton.setTextSize(30);
        closeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // The oval translucent background comes from a drawable resource, unlike the code-built
        // backgrounds of the other buttons.
        closeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_black_t20_oval));
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onCloseClick();
        });
        cardContainer.addView(closeButton, defaultCloseLayoutParams());

        // ----- Autopilot button (shown instead of the close button) -----
        // Translucent black background with up to 2 rows of white text; the text is set in applyModel
        autopilotButton = new FrameLayout(getContext());
        autopilotButton.setBackground(buildAutopilotButtonBackground());

        autopilotButtonText = new TextView(getContext());
        autopilotButtonText.setTextSize(10);
        autopilotButtonText.setTextColor(Color.WHITE);
        autopilotButtonText.setIncludeFontPadding(false);
        // Two lines let longer labels such as "Send to Autopilot" wrap inside the 70dp button,
        // which leaves 56dp for text after the 7dp side margins.
        autopilotButtonText.setMaxLines(2);
        autopilotButtonText.setGravity(Gravity.CENTER);

        LayoutParams autopilotTextLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        autopilotTextLp.gravity = Gravity.CENTER;
        autopilotTextLp.leftMargin = dp(7);
        autopilotTextLp.rightMargin = dp(7);
        autopilotButton.addView(autopilotButtonText, autopilotTextLp);

        // Hidden until applyModel decides, so a new view shows the close button.
        autopilotButton.setVisibility(GONE);
        autopilotButton.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onAutopilotClick();
        });
        cardContainer.addView(autopilotButton, defaultAutopilotLayoutParams());
    }

    // ==================== Layout Parameters ====================

    private LayoutParams locationLayoutParams() {
        // A 64dp square, vertically centred at the card's left with an 8dp inset; in the 80dp card
        // it spans 8dp to 72dp from the top.
        LayoutParams lp = new LayoutParams(dp(64), dp(64));
        lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        lp.leftMargin = dp(8);
        return lp;
    }

    private LayoutParams avatarLayoutParams() {
        LayoutParams lp = new LayoutParams(dp(48), dp(48));
        // If the host makes this view TOTAL_HEIGHT_DP (85dp) tall, the 13dp bottom margin puts the
        // 48dp avatar 24dp to 72dp from the top. At 30dp to 78dp across, it overlaps the lower
        // right of the location image.
        lp.gravity = Gravity.START | Gravity.BOTTOM;
        lp.leftMargin = dp(30);
        lp.bottomMargin = dp(13);
        return lp;
    }

    private LayoutParams onlineLayoutParams() {
        LayoutParams lp = new LayoutParams(dp(16), dp(16));
        lp.gravity = Gravity.START | Gravity.BOTTOM;
        // Since 62 + 16 = 78 = 30 + 48 and both use a 13dp bottom margin, the badge's bottom-right
        // corner lines up with the avatar's.
        lp.leftMargin = dp(62);
        lp.bottomMargin = dp(13);
        return lp;
    }

    /**
     * The default accept button is a 40dp square that spans 18dp to 58dp from the card's right
     * edge.
     */
    private LayoutParams defaultAcceptLayoutParams() {
        LayoutParams lp = new LayoutParams(dp(40), dp(40));
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        lp.rightMargin = dp(18);
        return lp;
    }

    private LayoutParams chatSceneAcceptLayoutParams() {
        // In the chat scene it is widened to 60dp to fit the Add to or Join label and moved to
        // 12dp from the right, so it spans 12dp to 72dp.
        LayoutParams lp = new LayoutParams(dp(60), dp(40));
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        lp.rightMargin = dp(12);
        return lp;
    }

    private LayoutParams defaultCloseLayoutParams() {
        LayoutParams lp = new LayoutParams(dp(40), dp(40));
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // Spans 68dp to 108dp from the right, which leaves a 10dp gap beside the default accept
        // button.
        lp.rightMargin = dp(68);
        return lp;
    }

    private LayoutParams defaultAutopilotLayoutParams() {
        LayoutParams lp = new LayoutParams(dp(70), dp(40));
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // Uses the same right margin as the close button so the two share a slot; it spans 68dp to
        // 138dp.
        lp.rightMargin = dp(68);
        return lp;
    }

    private LayoutParams chatSceneAutopilotLayoutParams() {
        LayoutParams lp = new LayoutParams(dp(70), dp(40));
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // Moved out to 82dp so it clears the wider chat-scene accept button (12 + 60 = 72dp),
        // again with a 10dp gap.
        lp.rightMargin = dp(82);
        return lp;
    }

    private void applyDefaultLayout() {
        // setLayoutParams requests a new layout, so calling this again for the same scene does no
        // harm.
        acceptButton.setLayoutParams(defaultAcceptLayoutParams());
        closeButton.setLayoutParams(defaultCloseLayoutParams());
        autopilotButton.setLayoutParams(defaultAutopilotLayoutParams());
    }

    private void applyChatSceneLayout() {
        acceptButton.setLayoutParams(chatSceneAcceptLayoutParams());
        autopilotButton.setLayoutParams(chatSceneAutopilotLayoutParams());
    }

    // ==================== Styling / Resource Helpers ====================

    private GradientDrawable buildCardBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(dp(20));
        // Filled from a colour resource, with a 1dp white stroke and 20dp corners.
        gd.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_90));
        gd.setStroke(dp(1),  Color.WHITE);
        return gd;
    }

    private GradientDrawable buildAvatarPlaceholder() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.parseColor("#512E11"));
        return gd;
    }

    private GradientDrawable buildAcceptTextButtonBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(dp(20));
        gd.setColor(Color.parseColor("#FC9700")); // Accept button
        return gd;
    }

    private GradientDrawable buildAutopilotButtonBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(dp(20));
        // Translucent black, so the card colour shows through the autopilot button.
        gd.setColor(Color.parseColor("#40000000"));
        return gd;
    }

    private void loadImage(@NonNull ImageView target, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            // Clearing the drawable leaves the view's background fill visible.
            target.setImageDrawable(null);
            return;
        }
        // Loading into a target that Glide already loads into replaces that earlier request, so
        // quick successive applyModel calls cannot leave an older image on top.
        Glide.with(target)
                .load(url)
                .into(target);
    }

    private void loadAvatar(@NonNull ImageView target, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            target.setImageDrawable(null);
            return;
        }
        Glide.with(target)
                .load(url)
                .circleCrop()
                .into(target);
    }

    private int safeDrawable(String name) {
        // getIdentifier returns 0 when no drawable with that name exists in the app package.
        return getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }

    private int dp(int value) {
        // Every layout size in this class goes through this helper, so all dimensions scale with
        // screen density.
        return DensityUtil.dpToPx(value);
    }

    /**
     * Clears the Glide requests of the image views when the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        // After super runs, clearing cancels pending loads and releases the images Glide holds for
        // the two image views.
        super.onDetachedFromWindow();
        try {
            if (locationImageView != null) {
                Glide.with(locationImageView).clear(locationImageView);
            }
            if (avatarImageView != null) {
                Glide.with(avatarImageView).clear(avatarImageView);
            }
        } catch (Exception ignored) {
            // Failures while clearing are ignored.
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    /**
     * With this false, a fade through setAlpha applies the alpha to each child on its own, so
     * overlapping children such as the avatar over the location image can show through each other
     * while they are translucent.
     */
    @Override
    public boolean hasOverlappingRendering() {
        // No offscreen buffer is used for alpha changes
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    // ==================== Static Size Helpers ====================

    public static int totalHeightPx(@NonNull Context context) {
        // Each static helper converts its dp constant through the float overload of
        // DensityUtil.dpToPx.
        return DensityUtil.dpToPx((float) TOTAL_HEIGHT_DP);
    }

    public static int horizontalMarginPx(@NonNull Context context) {
        return DensityUtil.dpToPx((float) HORIZONTAL_MARGIN_DP);
    }

    public static int topOffsetBelowStatusBarPx(@NonNull Context context) {
        return DensityUtil.dpToPx((float) TOP_MARGIN_BELOW_STATUS_BAR_DP);
    }

    /**
     * Returns only the 80dp card, without the avatar and badge that are children of the outer
     * view.
     */
    public View getCardContainer() {
        return cardContainer;
    }
}
