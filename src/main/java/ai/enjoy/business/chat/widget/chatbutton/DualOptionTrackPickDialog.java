/*
 * Builds a modal picker entirely in code: a blurred card with a title, a message, one or two
 * tappable option tiles, a confirm button and an optional footer, with a close icon below the
 * card. Passing null right data switches to single-option mode, where the left tile fills the row
 * and is always drawn selected. Tile taps go through select, which stores selectedSide and
 * repaints the tiles. The confirm click reads selectedSide and that tile's valid flag to choose
 * between the confirm and invalid listeners. show applies full-screen, transparent, dimmed window
 * attributes after super.show().
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.blur.FrostedGlassView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 双选（或单选展示）Dialog。
 * - 双轨模式：展示左右两个可点击的选择选项。
 * - 单轨模式：仅展示左侧一个选项（无右侧）。
 */
public class DualOptionTrackPickDialog extends Dialog {

    /**
     * Passed to the listeners. A defaultSide other than SIDE_RIGHT, or any side in single-option
     * mode, falls back to SIDE_LEFT.
     */
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;

    /**
     * Immutable description of one tile. iconResId and the two badge backgrounds are drawable
     * resource ids, applied through setImageResource and setBackgroundResource.
     */
    public static class OptionData {
        public final String trackTitle;
        /**
         * 第二行展示文案；null 时显示为空文案。
         */
        @Nullable
        public final String priceText;
        public final String badgeActionName;
        public final int badgeBgNormalRes;
        /**
         * setSelectedState uses this only when the tile is both selected and valid; otherwise the
         * normal background is shown.
         */
        public final int badgeBgSelectedRes;
        /** 角标内的图标资源 */
        public final int iconResId;
        /**
         * false：选项无效，确认时回调 OnInvalidListener。
         */
        public final boolean valid;
        /**
         * true：角标 action 名称使用紧凑行高布局。
         */
        public final boolean compactLayout;

        /**
         * Same as the full constructor, with compactLayout set to false.
         */
        public OptionData(String trackTitle, @Nullable String priceText, int iconResId,
                          String badgeActionName, int badgeBgNormalRes, int badgeBgSelectedRes, boolean valid) {
            this(trackTitle, priceText, iconResId, badgeActionName, badgeBgNormalRes, badgeBgSelectedRes, valid, false);
        }

        public OptionData(String trackTitle, @Nullable String priceText, int iconResId,
                          String badgeActionName, int badgeBgNormalRes, int badgeBgSelectedRes,
                          boolean valid, boolean compactLayout) {
            this.trackTitle = trackTitle;
            this.priceText = priceText;
            this.iconResId = iconResId;
            this.badgeActionName = badgeActionName;
            this.badgeBgNormalRes = badgeBgNormalRes;
            this.badgeBgSelectedRes = badgeBgSelectedRes;
            this.valid = valid;
            this.compactLayout = compactLayout;
        }
    }

    public interface OnConfirmListener {
        /**
         * @param selectedSide SIDE_LEFT / SIDE_RIGHT
         * @param dialog 当前对话框实例（调用 dialog.dismiss() 即关闭）
         */
        void onConfirm(int selectedSide, Dialog dialog);
    }

    /**
     * Called instead of OnConfirmListener when the selected tile has valid set to false. The
     * dialog stays open unless dismissOnConfirm was set or the listener dismisses it.
     */
    public interface OnInvalidListener {
        void onInvalid(int selectedSide, Dialog dialog);
    }

    /**
     * Attached only when footerText is non-empty.
     */
    public interface OnFooterClickListener {
        void onFooterClick();
    }

    /**
     * Runs before the close icon dismisses the dialog.
     */
    public interface OnCloseClickListener {
        void onCloseClick(Dialog dialog);
    }

    /**
     * Rescales the line's font metrics proportionally so each line takes lineHeightPx. Example:
     * ascent -20 and descent 5 give a height of 25. With lineHeightPx 19 the scale is 0.76, so
     * ascent becomes round(-15.2) = -15 and descent becomes round(3.8) = 4.
     */
    private static final class TightLineHeightSpan implements LineHeightSpan {
        private final int lineHeightPx;

        TightLineHeightSpan(int lineHeightPx) {
            this.lineHeightPx = lineHeightPx;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
            int currentHeight = fm.descent - fm.ascent;
            // Skips metrics with no height, which would divide by zero or flip the sign of the
            // scale.
            if (currentHeight <= 0) {
                return;
            }
            float scale = lineHeightPx / (float) currentHeight;
            fm.ascent = Math.round(fm.ascent * scale);
            fm.descent = Math.round(fm.descent * scale);
            fm.top = Math.round(fm.top * scale);
            fm.bottom = Math.round(fm.bottom * scale);
        }
    }

    private final boolean singleOptionMode;
    /**
     * Changed only through select. The confirm click reads it at click time.
     */
    private int selectedSide;

    private final OptionView leftOption;
    /**
     * Null in single-option mode, so every use checks for null or is guarded by singleOptionMode.
     */
    private final OptionView rightOption;

    public DualOptionTrackPickDialog(@NonNull Context context, String title, String message,
                                     OptionData leftData, OptionData rightData,
                                     int defaultSide, String confirmText, String footerText,
                                     OnConfirmListener confirmListener, OnInvalidListener invalidListener,
                                     OnFooterClickListener footerClickListener) {
        // Same as the next constructor, with dismissOnConfirm set to false: the confirm listener
        // must dismiss the dialog itself.
        this(context, title, message, leftData, rightData, defaultSide, confirmText, footerText, false,
                confirmListener, invalidListener, footerClickListener);
    }

    public DualOptionTrackPickDialog(@NonNull Context context, String title, String message,
                                     OptionData leftData, OptionData rightData,
                                     int defaultSide, String confirmText, String footerText,
                                     boolean dismissOnConfirm,
                                     OnConfirmListener confirmListener, OnInvalidListener invalidListener,
                                     OnFooterClickListener footerClickListener) {
        // Same as the full constructor, with no close listener.
        this(context, title, message, leftData, rightData, defaultSide, confirmText, footerText, dismissOnConfirm,
                confirmListener, invalidListener, footerClickListener, null);
    }

    public DualOptionTrackPickDialog(@NonNull Context context, String title, String message,
                                     OptionData leftData, OptionData rightData,
                                     int defaultSide, String confirmText, String footerText,
                                     boolean dismissOnConfirm,
                                     OnConfirmListener confirmListener, OnInvalidListener invalidListener,
                                     OnFooterClickListener footerClickListener,
                                     OnCloseClickListener closeClickListener) {
        super(context);
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        singleOptionMode = rightData == null;
        // Right is chosen only when two options exist and SIDE_RIGHT was asked for. Example:
        // rightData null with defaultSide SIDE_RIGHT gives SIDE_LEFT.
        int initialSide = (!singleOptionMode && defaultSide == SIDE_RIGHT) ? SIDE_RIGHT : SIDE_LEFT;
        this.selectedSide = initialSide;

        // The transparent root fills the window. cardContainer is centered in it with 20dp side
        // margins and stacks the card and the close icon.
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout cardContainer = new LinearLayout(context);
        cardContainer.setOrientation(LinearLayout.VERTICAL);
        cardContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams cardContainerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        cardContainerParams.leftMargin = dp(context, CARD_HORIZONTAL_MARGIN_DP);
        cardContainerParams.rightMargin = dp(context, CARD_HORIZONTAL_MARGIN_DP);
        root.addView(cardContainer, cardContainerParams);

        FrostedGlassView card = new FrostedGlassView(context);
        card.setCornerRadius(dp(context, CARD_CORNER_RADIUS_DP));
        card.setBlurRadius(DIALOG_BACKGROUND_BLUR_RADIUS);
        card.setDownSampleFactor(2f);
        card.setOverlayColor(CARD_FROST_TINT);
        card.setBlurAlpha(1f);
        card.setBlurEnabled(true);
        cardContainer.addView(card, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(
                dp(context, CARD_CONTENT_PADDING_DP),
                dp(context, CARD_CONTENT_PADDING_DP),
                dp(context, CARD_CONTENT_PADDING_DP),
                dp(context, CARD_CONTENT_PADDING_DP));
        card.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Weight 700 makes text() use the Hind typeface. The lighter weights below use Roboto.
        TextView titleView = text(context, title, 24, BRAND_600, 700);
        titleView.setGravity(Gravity.CENTER);
        content.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView msg = text(context, message, 14, BRAND_600_ALPHA_70, 600);
        msg.setGravity(Gravity.CENTER);
        msg.setSingleLine(false);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = dp(context, 14);
        content.addView(msg, msgParams);

        LinearLayout optionRow = new LinearLayout(context);
        optionRow.setOrientation(LinearLayout.HORIZONTAL);
        // The fixed row height makes both tiles the same height whatever their content.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, OPTION_HEIGHT_DP));
        rowParams.topMargin = dp(context, 16);
        content.addView(optionRow, rowParams);

        leftOption = new OptionView(context, leftData);
        if (singleOptionMode) {
            rightOption = null;
            optionRow.addView(leftOption, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            rightOption = new OptionView(context, rightData);
            // optionLp gives each tile weight 1 and a 10dp inner margin, so the tiles split the
            // width equally with 20dp between them.
            optionRow.addView(leftOption, optionLp(context, true));
            optionRow.addView(rightOption, optionLp(context, false));
        }

        EnjoyButton okBtn = new EnjoyButton(context);
        okBtn.setText(confirmText);
        okBtn.setTextColor(Color.WHITE);
        okBtn.setVariant(0);
        okBtn.setButtonSize(1);
        okBtn.setCornerRadiusPx(dp(context, 24));
        okBtn.setShadowEnabled(false);
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
        okParams.topMargin = dp(context, 16);
        content.addView(okBtn, okParams);
        // When dismissOnConfirm is true, the dialog is dismissed before either listener runs. Both
        // listeners receive this dialog, so they can dismiss it or keep it open.
        okBtn.setOnClickListener(v -> {
            if (dismissOnConfirm) {
                dismiss();
            }
            if (isSelectedOptionValid()) {
                if (confirmListener != null) confirmListener.onConfirm(selectedSide, this);
            } else {
                if (invalidListener != null) invalidListener.onInvalid(selectedSide, this);
            }
        });

        // TextUtils.isEmpty treats null as empty, so a null footerText also leaves the footer out.
        if (!TextUtils.isEmpty(footerText)) {
            TextView footer = text(context, footerText, 12, TEXT_SECONDARY, 400);
            footer.setGravity(Gravity.CENTER);
            footer.setSingleLine(false);
            LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerParams.topMargin = dp(context, FOOTER_TOP_MARGIN_DP);
            content.addView(footer, footerParams);
            if (footerClickListener != null) {
                footer.setOnClickListener(v -> footerClickListener.onFooterClick());
            }
        }

        ImageView closeBtn = new ImageView(context);
        closeBtn.setImageResource(R.drawable.icon_alert_clouse_alpha);
        closeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The dialog always dismisses here, whether or not a close listener was given.
        closeBtn.setOnClickListener(v -> {
            if (closeClickListener != null) {
                closeClickListener.onCloseClick(this);
            }
            dismiss();
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                dp(context, CLOSE_SIZE_DP), dp(context, CLOSE_SIZE_DP));
        closeParams.topMargin = dp(context, CLOSE_TOP_MARGIN_DP);
        closeParams.gravity = Gravity.CENTER_HORIZONTAL;
        cardContainer.addView(closeBtn, closeParams);

        setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Back presses and outside touches cannot close the dialog. It closes only through the
        // close icon, dismissOnConfirm or a listener calling dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Click listeners are set only in two-option mode. A single tile ignores taps and stays
        // selected.
        if (!singleOptionMode) {
            leftOption.setOnClickListener(v -> select(SIDE_LEFT));
            if (rightOption != null) {
                rightOption.setOnClickListener(v -> select(SIDE_RIGHT));
            }
        }
        // Called last so the initial side paints the tile backgrounds, badges and checkmarks.
        // Until then the tiles carry only the unselected background and no badge background.
        select(initialSide);
    }

    private boolean isSelectedOptionValid() {
        // && binds tighter than ?:, so the right tile is checked only when it is selected and
        // exists. Every other case checks the left tile.
        return selectedSide == SIDE_RIGHT && rightOption != null ? rightOption.isValid() : leftOption.isValid();
    }

    private void select(int side) {
        selectedSide = side;
        // Single-option mode forces the left tile to show as selected whatever side is passed.
        leftOption.setSelectedState(singleOptionMode || side == SIDE_LEFT);
        if (rightOption != null) {
            rightOption.setSelectedState(side == SIDE_RIGHT);
        }
    }

    private LinearLayout.LayoutParams optionLp(Context context, boolean left) {
        // A width of 0 with weight 1 lets the row split its width equally between the tiles.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        if (left) {
            lp.rightMargin = dp(context, 10);
        } else {
            lp.leftMargin = dp(context, 10);
        }
        return lp;
    }

    /**
     * setTextSize without a unit takes sp. A weight of 700 or more uses Hind, a weight from 1 to
     * 699 uses Roboto, and 0 or less keeps the default typeface. Font padding is removed so sizes
     * and margins measure the glyphs.
     */
    private TextView text(Context context, String s, int sp, int color, int fontWeight) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.START);
        tv.setIncludeFontPadding(false);
        if (fontWeight >= 700) {
            UIUtil.applyHindTypefaceWithWeight(context, tv, fontWeight);
        } else if (fontWeight > 0) {
            UIUtil.applyRobotoTypefaceWithWeight(context, tv, fontWeight);
        }
        return tv;
    }

    /**
     * Returns a new drawable on each call. Selected tiles get the tinted fill and a 2dp orange
     * stroke; unselected tiles are plain white with no stroke.
     */
    private GradientDrawable optionBackground(boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(selected ? BRAND_15 : Color.WHITE);
        d.setCornerRadius(dp(getContext(), OPTION_CORNER_RADIUS_DP));
        if (selected) {
            d.setStroke(dp(getContext(), 2), ORANGE_600);
        }
        return d;
    }

    private int dp(Context context, int dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current attributes are copied and then overridden: the window fills the screen so
        // the root centers the card, and the dim takes effect only together with FLAG_DIM_BEHIND.
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = WINDOW_DIM_AMOUNT;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * Not static, so it shares the dialog's text, dp and optionBackground helpers. A vertical
     * column holds the badge (an icon and the action name overlaid in a fixed square), the track
     * title and the price. The checkmark sits over the tile's top-start corner.
     */
    private final class OptionView extends FrameLayout {
        private final OptionData data;
        private final FrameLayout badge;
        private final TextView actionName;
        private final ImageView checkmark;

        private OptionView(Context ctx, OptionData d) {
            super(ctx);
            this.data = d;
            setBackground(optionBackground(false));

            LinearLayout col = new LinearLayout(ctx);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setGravity(Gravity.CENTER_HORIZONTAL);
            col.setPadding(0, dp(ctx, 8), 0, 0);
            addView(col, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            badge = new FrameLayout(ctx);
            // The icon and the action name are positioned inside this square by margins and
            // gravity, not by a layout flow.
            col.addView(badge, new LinearLayout.LayoutParams(dp(ctx, INTERACTION_BADGE_SIZE_DP), dp(ctx, INTERACTION_BADGE_SIZE_DP)));

            ImageView icon = new ImageView(ctx);
            icon.setImageResource(d.iconResId);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                    dp(ctx, ICON_SIZE_DP), dp(ctx, ICON_SIZE_DP));
            iconParams.leftMargin = dp(ctx, ICON_LEFT_MARGIN_DP);
            iconParams.topMargin = dp(ctx, ICON_TOP_MARGIN_DP);
            badge.addView(icon, iconParams);

            actionName = text(ctx, d.badgeActionName, 10, Color.WHITE, 700);
            actionName.setGravity(Gravity.CENTER);
            actionName.setSingleLine(false);
            actionName.setMaxLines(2);
            // The view must have layout params before applyActionNameLayoutStyle runs, because
            // that method returns early when getLayoutParams() is null.
            badge.addView(actionName, new FrameLayout.LayoutParams(
                    dp(ctx, ACTION_NAME_WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            applyActionNameLayoutStyle();
            // The text is set after the line style, so the compact span measures the paint after
            // the view is configured.
            updateActionNameDisplayText(d.badgeActionName);

            TextView track = text(ctx, d.trackTitle, 14, BRAND_600, 500);
            track.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            trackParams.topMargin = dp(ctx, 6);
            trackParams.leftMargin = dp(ctx, 4);
            trackParams.rightMargin = dp(ctx, 4);
            col.addView(track, trackParams);

            // A null priceText becomes an empty string. The fixed-height row below keeps tile
            // layouts aligned either way.
            TextView price = text(ctx, d.priceText != null ? d.priceText : "", 12, TEXT_SECONDARY, 400);
            price.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(ctx, PRICE_TEXT_HEIGHT_DP));
            priceParams.topMargin = dp(ctx, 6);
            col.addView(price, priceParams);

            checkmark = new ImageView(ctx);
            checkmark.setImageResource(R.drawable.ugcskin_mark);
            checkmark.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Hidden until setSelectedState marks the tile selected.
            checkmark.setVisibility(GONE);
            addView(checkmark, new FrameLayout.LayoutParams(dp(ctx, CHECK_SIZE_DP), dp(ctx, CHECK_SIZE_DP), Gravity.START | Gravity.TOP));
        }

        private boolean isValid() {
            return data.valid;
        }

        /**
         * Compact tiles get a wrap-content height, a 33dp top margin and a tight line height.
         * Other tiles get a fixed 16dp height, a 35dp top margin and restored default line
         * metrics.
         */
        private void applyActionNameLayoutStyle() {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) actionName.getLayoutParams();
            if (lp == null) {
                return;
            }
            lp.width = dp(getContext(), ACTION_NAME_WIDTH_DP);
            if (data.compactLayout) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.topMargin = dp(getContext(), COMPACT_ACTION_NAME_TOP_MARGIN_DP);
                applyCompactActionNameLineStyle();
            } else {
                lp.height = dp(getContext(), ACTION_NAME_HEIGHT_DP);
                lp.topMargin = dp(getContext(), ACTION_NAME_TOP_MARGIN_DP);
                resetActionNameLineStyle();
            }
            // Reassigning the params makes the view pick up the changed size and margin.
            actionName.setLayoutParams(lp);
        }

        private void applyCompactActionNameLineStyle() {
            actionName.setIncludeFontPadding(false);
            actionName.setPadding(0, 0, 0, 0);
            int lineHeight = getActionNameTightLineHeightPx();
            actionName.setLineHeight(lineHeight);
        }

        private void resetActionNameLineStyle() {
            actionName.setIncludeFontPadding(true);
            actionName.setLineSpacing(0f, 1f);
            Paint.FontMetricsInt metrics = actionName.getPaint().getFontMetricsInt();
            // Restores the line height to the full top-to-bottom span of the current font metrics.
            actionName.setLineHeight(metrics.bottom - metrics.top);
        }

        /**
         * The visible glyph height minus 3dp. Example: ascent -24px and descent 6px at a density
         * of 3 give 30 - 9 = 21px. If the metrics have no height, the text size in px is used
         * instead.
         */
        private int getActionNameTightLineHeightPx() {
            Paint.FontMetricsInt metrics = actionName.getPaint().getFontMetricsInt();
            int visibleHeight = metrics.descent - metrics.ascent;
            if (visibleHeight > 0) {
                return visibleHeight - dp(getContext(), 3);
            }
            return Math.round(actionName.getTextSize());
        }

        private void updateActionNameDisplayText(String actionText) {
            // The span covers the whole text only in compact mode with non-empty text. Null or
            // empty text is set as is.
            if (data.compactLayout && actionText != null && !actionText.isEmpty()) {
                SpannableString spanned = new SpannableString(actionText);
                int lineHeight = getActionNameTightLineHeightPx();
                spanned.setSpan(new TightLineHeightSpan(lineHeight), 0, actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionName.setText(spanned);
            } else {
                actionName.setText(actionText);
            }
        }

        /**
         * Builds a new background on each call. A selected invalid tile still gets the stroke and
         * the checkmark but keeps the normal badge background.
         */
        private void setSelectedState(boolean selected) {
            setBackground(optionBackground(selected));
            if (selected && data.valid) {
                badge.setBackgroundResource(data.badgeBgSelectedRes);
            } else {
                badge.setBackgroundResource(data.badgeBgNormalRes);
            }
            checkmark.setVisibility(selected ? VISIBLE : GONE);
        }
    }

    private static final float DIALOG_BACKGROUND_BLUR_RADIUS = 20f;
    private static final int CARD_HORIZONTAL_MARGIN_DP = 20;
    private static final int CARD_CORNER_RADIUS_DP = 20;
    private static final int OPTION_CORNER_RADIUS_DP = 16;

    private static final int CARD_CONTENT_PADDING_DP = 24;
    private static final int OPTION_HEIGHT_DP = 115;
    private static final int OPTION_SPACING_DP = 20;
    private static final int FOOTER_TOP_MARGIN_DP = 16;
    private static final int CLOSE_SIZE_DP = 40;
    private static final int CLOSE_TOP_MARGIN_DP = 24;
    private static final int INTERACTION_BADGE_SIZE_DP = 56;
    private static final int ICON_SIZE_DP = 24;
    private static final int ICON_LEFT_MARGIN_DP = 15;
    private static final int ICON_TOP_MARGIN_DP = 9;
    private static final int ACTION_NAME_WIDTH_DP = 52;
    private static final int ACTION_NAME_HEIGHT_DP = 16;
    private static final int ACTION_NAME_TOP_MARGIN_DP = 21 + 14;
    private static final int COMPACT_ACTION_NAME_TOP_MARGIN_DP = 33;
    private static final int PRICE_TEXT_HEIGHT_DP = 14;
    private static final int CHECK_SIZE_DP = 24;

    /**
     * Fraction of dimming behind the window, from 0 (none) to 1 (opaque).
     */
    private static final float WINDOW_DIM_AMOUNT = 0.45f;
    private static final int BRAND_600 = Color.rgb(0x51, 0x2E, 0x11);
    private static final int BRAND_600_ALPHA_70 = Color.argb(179, 0x51, 0x2E, 0x11);
    private static final int TEXT_SECONDARY = Color.rgb(0x6F, 0x6F, 0x6F);
    private static final int BRAND_15 = Color.rgb(0xFF, 0xF9, 0xEE);
    private static final int ORANGE_600 = Color.rgb(0xF4, 0x87, 0x23);
    private static final int CARD_FROST_TINT = Color.argb(184, 255, 255, 255);
}
