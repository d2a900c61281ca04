/*
 * Builds a modal card entirely in code that lets the user pick the romance or the friendship
 * version of the next stage and reports the pick. The constructor assembles a frosted-glass card
 * with a title, a subtitle, two side-by-side OptionView tiles and a confirm button, plus a close
 * icon placed below the card. selectedType and selectedFriendship hold the current pick. select()
 * is the one place that updates them and restyles both tiles, and the constructor calls it last to
 * show the initial pick. Confirm dismisses the dialog and then passes the pick to
 * OnConfirmListener, while close only dismisses. show() then makes the window full-screen,
 * transparent and dimmed.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.blur.FrostedGlassView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class ChatNextStageTrackPickDialog extends Dialog {

    /**
     * The type reported on confirm. It always equals romanceType or friendshipType, and select()
     * keeps it in step with selectedFriendship.
     */
    private ChatInteractiveType selectedType;

    public interface OnConfirmListener {
        /**
         * isOffLike is true when the friendship tile was chosen and false for romance.
         */
        void onConfirm(ChatInteractiveType type, boolean isOffLike);
    }

    private static final int BRAND_600 = 0xFF512E11;
    /**
     * The same brand colour at alpha 0xB3, which is 179/255, about 70%.
     */
    private static final int BRAND_600_ALPHA_70 = 0xB3512E11;
    private static final int BRAND_15 = 0xFFFFF9EE;
    private static final int ORANGE_600 = 0xFFF48723;
    /**
     * White at alpha 0xB8, which is 184/255, about 72%. It is laid over the blur.
     */
    private static final int CARD_FROST_TINT = 0xB8FFFFFF;

    private static final int CLOSE_SIZE_DP = 40;

    /**
     * The dim factor used behind the window in show(): 0 means no dimming and 1 means fully black.
     */
    private static final float WINDOW_DIM_AMOUNT = 0.45f;

    private static final int CARD_CONTENT_HORIZONTAL_PADDING_DP = 24;

    private static final int CARD_CORNER_RADIUS_DP = 20;

    private static final int CARD_HEIGHT_DP = 301;

    private static final int CARD_HORIZONTAL_MARGIN_DP = 20;

    private static final int INTERACTION_BADGE_SIZE_DP = 56;

    private static final int CLOSE_TOP_MARGIN_DP = 24;

    private static final int OPTION_CORNER_RADIUS_DP = 16;

    private static final int OPTION_HEIGHT_DP = 95;

    private static final int OPTION_SPACING_DP = 20;

    private final ChatInteractiveType romanceType;
    private final ChatInteractiveType friendshipType;
    /**
     * True when the friendship tile is selected. Together with selectedType, this is what the
     * listener receives.
     */
    private boolean selectedFriendship;
    /**
     * Both tiles are final so select() can restyle them. They are created in the constructor
     * before select() first runs.
     */
    private final OptionView romanceOption;
    private final OptionView friendshipOption;

    public ChatNextStageTrackPickDialog(
            @NonNull Context context,
            @NonNull ChatInteractiveType romanceType,
            @NonNull ChatInteractiveType friendshipType,
            boolean isOffLike,
            @NonNull OnConfirmListener listener) {
        super(context);
        // This must run before setContentView, so the dialog has no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.romanceType = romanceType;
        this.friendshipType = friendshipType;
        // The initial pick comes from isOffLike: true preselects friendship and false preselects
        // romance.
        this.selectedFriendship = isOffLike;
        this.selectedType = isOffLike ? friendshipType : romanceType;

        FrameLayout root = new FrameLayout(context);
        // The root is transparent, so the dimmed window shows through everywhere except the card
        // and the close icon.
        root.setBackgroundColor(0x00000000);

        FrostedGlassView card = new FrostedGlassView(context);
        card.setCornerRadius(dp(context, 20));
        card.setBlurRadius(20f);
        card.setDownSampleFactor(2f);
        card.setOverlayColor(CARD_FROST_TINT);
        card.setBlurAlpha(1f);
        card.setBlurEnabled(true);
        // The card is fixed at 301dp tall and centered in the full-screen root. The close icon's
        // offset is measured from this same center.
        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 301),
                Gravity.CENTER
        );
        cardLp.leftMargin = dp(context, 20);
        cardLp.rightMargin = dp(context, 20);
        root.addView(card, cardLp);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 18dp of top padding and none at the bottom. The title, subtitle, options row and confirm
        // button stack downward from there inside the fixed card height.
        content.setPadding(dp(context, CARD_CONTENT_HORIZONTAL_PADDING_DP), dp(context, 18), dp(context, CARD_CONTENT_HORIZONTAL_PADDING_DP), 0);
        card.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Weight 700 takes the Hind branch of text().
        TextView title = text(context, context.getString(R.string.next_stage_title), 24, BRAND_600, 700);
        title.setGravity(Gravity.CENTER);
        content.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        TextView subtitle = text(context, context.getString(R.string.next_stage_subtitle), 14, BRAND_600_ALPHA_70, 600);
        subtitle.setGravity(Gravity.CENTER);
        // Multi-line, so a long subtitle wraps instead of being cut.
        subtitle.setSingleLine(false);
        LinearLayout.LayoutParams subtitleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        subtitleLp.topMargin = dp(context, 14);
        content.addView(subtitle, subtitleLp);

        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.HORIZONTAL);
        // A fixed 95dp row; both tiles fill its height through optionLp.
        LinearLayout.LayoutParams optionsLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 95)
        );
        optionsLp.topMargin = dp(context, 16);
        content.addView(options, optionsLp);

        romanceOption = new OptionView(
                context,
                context.getString(R.string.next_stage_romance),
                romanceType,
                false
        );
        // The last argument is the tile's line, false for romance and true for friendship.
        // badgeBackgroundRes uses it to choose the badge background line.
        friendshipOption = new OptionView(
                context,
                context.getString(R.string.next_stage_friendship),
                friendshipType,
                true
        );
        // Romance goes on the left and friendship on the right, each taking half the row width.
        options.addView(romanceOption, optionLp(context, true));
        options.addView(friendshipOption, optionLp(context, false));

        EnjoyButton confirm = new EnjoyButton(context);
        confirm.setText(R.string.next_stage_confirm);
        confirm.setTextColor(0xFFFFFFFF);
        confirm.setVariant(0);
        confirm.setButtonSize(1);
        confirm.setCornerRadiusPx(dp(context, 24));
        confirm.setShadowEnabled(false);

        LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 48)
        );
        confirmLp.topMargin = dp(context, 16);
        content.addView(confirm, confirmLp);

        confirm.setOnClickListener(v -> {
            // Dismisses first, then reports the current pick, so the listener runs while the
            // dialog is already closing.
            dismiss();
            listener.onConfirm(selectedType, selectedFriendship);
        });


        ImageView close = new ImageView(context);
        close.setImageResource(R.drawable.icon_alert_clouse_alpha);
        close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Close only dismisses; the listener is not called.
        close.setOnClickListener(v -> dismiss());
        // Centered like the card, then shifted down by 150 + 20 + 24 = 194dp, since 301/2
        // truncates to 150 in integer math. The icon's top then sits 174dp below center, about
        // 23.5dp under the card's bottom edge at 150.5dp.
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
                dp(context, CLOSE_SIZE_DP),
                dp(context, CLOSE_SIZE_DP),
                Gravity.CENTER
        );
        // 关闭按钮放在卡片下方
        close.setTranslationY(dp(context, CARD_HEIGHT_DP / 2 + CLOSE_SIZE_DP / 2 + CLOSE_TOP_MARGIN_DP));
        root.addView(close, closeLp);

        setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // A touch on the dimmed area outside the card does not dismiss the dialog.
        setCanceledOnTouchOutside(false);

        romanceOption.setOnClickListener(v -> select(romanceType, false));
        friendshipOption.setOnClickListener(v -> select(friendshipType, true));
        // Applies the initial pick's visuals. Both tiles stay unselected from their constructors
        // until this call.
        select(selectedType, selectedFriendship);
    }

    /**
     * The only path that changes the pick. State and both tiles' visuals are updated together so
     * they cannot disagree. Example: select(friendshipType, true) turns romance off and friendship
     * on.
     */
    private void select(ChatInteractiveType type, boolean isOffLike) {
        selectedType = type;
        selectedFriendship = isOffLike;
        romanceOption.setSelectedState(!isOffLike);
        friendshipOption.setSelectedState(selectedFriendship);
    }


    private LinearLayout.LayoutParams optionLp(@NonNull Context context, boolean romance) {
        // Zero width with weight 1 splits the row evenly. The 10dp inner margins on each tile meet
        // to form a 20dp gap.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
        );
        if (romance) {
            lp.rightMargin = dp(context, 10);
        } else {
            lp.leftMargin = dp(context, 10);
        }
        return lp;
    }

    private TextView text(@NonNull Context context, @NonNull String value, int sp, int color, int fontWeight) {
        // sp is used directly as a scaled-pixel size, since setTextSize(float) defaults to SP.
        // Weight 700 or more uses the Hind helper, 1 to 699 the Roboto helper, and 0 or less keeps
        // the default typeface.
        TextView tv = new TextView(context);
        tv.setText(value);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.START);
        tv.setIncludeFontPadding(false);
        
        // 根据字重选择字体
        if (fontWeight >= 700) {
            // 粗体使用 Hind 字体
            UIUtil.applyHindTypefaceWithWeight(context, tv, fontWeight);
        } else if (fontWeight > 0) {
            // 其他字重使用 Roboto 字体
            UIUtil.applyRobotoTypefaceWithWeight(context, tv, fontWeight);
        }
        
        return tv;
    }

    private GradientDrawable optionBackground(boolean selected) {
        // A new drawable is made on each call, so each tile owns its background. Selected tiles
        // get the BRAND_15 fill and a 2dp ORANGE_600 border; the others are plain white with no
        // border.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(selected ? BRAND_15 : 0xFFFFFFFF);
        drawable.setCornerRadius(dp(getContext(), 16));
        if (selected) {
            drawable.setStroke(dp(getContext(), 2), ORANGE_600);
        }
        return drawable;
    }

    private int badgeBackgroundRes(ChatInteractiveType type, boolean selected, boolean offLike) {
        // Unselected tiles share one neutral badge. A selected tile asks its type for the
        // NORMAL-state background on the FRIENDSHIP or ROMANCE line that matches the tile.
        if (!selected) {
            return R.drawable.chat_btnbg_3_normal;
        }
        RelationLineEnum line = offLike ? RelationLineEnum.FRIENDSHIP : RelationLineEnum.ROMANCE;
        return type.getBgImageResId(IconButtonState.NORMAL, true, line);
    }

    private int dp(@NonNull Context context, int value) {
        // Every size in this class goes through this dp-to-pixel conversion.
        return DensityUtil.dpToPx(context, value);
    }

    @Override
    public void show() {
        // Window attributes are set after super.show(). If there is no window, the dialog keeps
        // its default styling.
        super.show();
        Window w = getWindow();
        if (w == null) {
            return;
        }

        // Replaces the default dialog background, so only the transparent root and its card are
        // visible.
        w.setBackgroundDrawable(new ColorDrawable(0x00000000));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes, so only width, height, gravity and dim change.
        lp.copyFrom(w.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = WINDOW_DIM_AMOUNT;
        // FLAG_DIM_BEHIND is what makes dimAmount take effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setAttributes(lp);
    }

    /**
     * A non-static inner class, so it can use the dialog's dp, text, optionBackground and
     * badgeBackgroundRes helpers.
     */
    private final class OptionView extends FrameLayout {
        private final ChatInteractiveType type;
        private final boolean offLike;
        private final FrameLayout badge;
        private final ImageView mark;

        private OptionView(
                @NonNull Context context,
                @NonNull String label,
                @NonNull ChatInteractiveType type,
                boolean offLike) {
            super(context);
            this.type = type;
            this.offLike = offLike;
            // Starts unselected; the dialog's select() call then sets the real state.
            setBackground(optionBackground(false));

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);
            content.setPadding(0, dp(context, 8), 0, 0);
            addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // A 56dp badge square whose background changes with selection. The icon and the type
            // title are layered inside it.
            badge = new FrameLayout(context);
            LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(
                    dp(context, INTERACTION_BADGE_SIZE_DP),
                    dp(context, INTERACTION_BADGE_SIZE_DP)
            );
            content.addView(badge, badgeLp);

            ImageView icon = new ImageView(context);
            icon.setImageResource(type.getIconResId());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(
                    dp(context, 24),
                    dp(context, 24)
            );
            iconLp.leftMargin = dp(context, 15);
            // The 24dp icon sits at offset (15, 9). The type title below it starts 33dp down, is
            // 52dp wide and wraps to at most two lines.
            iconLp.topMargin = dp(context, 9);
            badge.addView(icon, iconLp);

            TextView title = text(context, type.getTitle(context), 10, 0xFFFFFFFF, 700);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(false);
            title.setMaxLines(2);
            FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                    dp(context, 52),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL
            );
            titleLp.topMargin = dp(context, 33);
            badge.addView(title, titleLp);

            TextView labelView = text(context, label, 14, BRAND_600, 500);
            labelView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            labelLp.topMargin = dp(context, 6);
            labelLp.leftMargin = dp(context, 4);
            labelLp.rightMargin = dp(context, 4);
            content.addView(labelView, labelLp);

            // A check-mark overlay at the tile's top-start corner. It is added last so it draws
            // above the content, and stays hidden until the tile is selected.
            mark = new ImageView(context);
            mark.setImageResource(R.drawable.ugcskin_mark);
            mark.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mark.setVisibility(View.GONE);
            FrameLayout.LayoutParams markLp = new FrameLayout.LayoutParams(
                    dp(context, 24),
                    dp(context, 24),
                    Gravity.TOP | Gravity.START
            );
            addView(mark, markLp);
        }

        private void setSelectedState(boolean selected) {
            // Restyles the tile background, the badge and the mark together for one selection
            // value.
            setBackground(optionBackground(selected));
            badge.setBackgroundResource(badgeBackgroundRes(type, selected, offLike));
            mark.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
