/*
 * Builds the capture-moment card entirely in code. A rounded BlurView holds a horizontal row with
 * three parts. The row starts with a 44dp image view. Next comes message text that starts with an
 * inline icon. Last is a pill-shaped action button showing a price with a coin icon and a right
 * arrow. The only behaviour after construction is setOnActionClickListener, which wraps button
 * taps with brief visual feedback and a temporary disable before calling the given listener. The
 * inline icons are drawn through spans, one of them a nested span class that controls the coin's
 * width and vertical placement.
 */
package ai.enjoy.business.chat.privatechat.makeout;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.capturemoment.CaptureMomentImageView;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.blur.BlurView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

class MakeoutCaptureMomentView extends FrameLayout {

    private final FrameLayout premiumButton;
    private final TextView premiumLabel;

    MakeoutCaptureMomentView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // The 68dp minimum height is set on this view, the blur and the content row alike, so the
        // card keeps its height when the message fits on one short line.
        setMinimumHeight(dpToPx(68));

        BlurView blurView = new BlurView(context);
        blurView.setMinimumHeight(dpToPx(68));
        blurView.setBlurRadius(25f);
        blurView.setCornerRadius(dpToPx(24));
        blurView.setOverlayColor(0x80512E11);
        // The blur is the only direct child and the content row is added inside it, so the blurred
        // rounded background always sits behind the text and button.
        addView(blurView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setMinimumHeight(dpToPx(68));
        content.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        blurView.addView(content, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        CaptureMomentImageView imageView = new CaptureMomentImageView(context);
        content.addView(imageView, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));

        TextView messageView = new TextView(context);
        messageView.setText(buildMessageText(context));
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(16f);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        messageView.setSingleLine(false);
        messageView.setIncludeFontPadding(true);
        // Width 0 with weight 1 gives the message whatever is left after the 44dp image and the
        // 86dp button. Together with setSingleLine(false), this lets long text wrap instead of
        // pushing the button off.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1f);
        messageParams.leftMargin = dpToPx(12);
        messageParams.rightMargin = dpToPx(20);
        content.addView(messageView, messageParams);

        premiumButton = new FrameLayout(context);
        premiumButton.setBackgroundResource(R.drawable.bg_white_t40_round_20);
        premiumButton.setClickable(true);
        premiumButton.setFocusable(true);
        content.addView(premiumButton, new LinearLayout.LayoutParams(
                dpToPx(86), dpToPx(40)));

        premiumLabel = new TextView(context);
        premiumLabel.setText(buildPremiumText(context));
        premiumLabel.setTextColor(Color.rgb(96, 29, 8));
        premiumLabel.setTextSize(18f);
        premiumLabel.setGravity(Gravity.CENTER);
        premiumLabel.setSingleLine(true);
        premiumLabel.setIncludeFontPadding(false);
        UIUtil.applyHindTypefaceWithWeight(context, premiumLabel, 700);
        // Inside the 86dp button, the label spans the width minus 16dp on the left and 26dp on the
        // right. That leaves room at the end for the 4dp-wide arrow, which sits 14dp in from the
        // right edge.
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPx(24),
                Gravity.CENTER_VERTICAL);
        labelParams.leftMargin = dpToPx(16);
        labelParams.rightMargin = dpToPx(26);
        premiumButton.addView(premiumLabel, labelParams);

        IconFontView arrowView = new IconFontView(context);
        arrowView.setText(R.string.icon_arrow_right);
        arrowView.setTextColor(Color.rgb(96, 29, 8));
        arrowView.setTextSize(8f);
        arrowView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(
                dpToPx(4),
                dpToPx(8),
                Gravity.END | Gravity.CENTER_VERTICAL);
        arrowParams.rightMargin = dpToPx(14);
        premiumButton.addView(arrowView, arrowParams);
    }

    void setOnActionClickListener(View.OnClickListener listener) {
        // Each tap dims the button to half alpha for 100 ms and disables it for 1500 ms, then
        // calls the listener. A null listener still gets the visual feedback.
        ThrottleUtils.setThrottleClick(premiumButton, v -> {
            premiumButton.setAlpha(0.5f);
            premiumButton.postDelayed(() -> premiumButton.setAlpha(1f), 100);
            premiumButton.setEnabled(false);
            premiumButton.postDelayed(() -> premiumButton.setEnabled(true), 1500);
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    private SpannableStringBuilder buildMessageText(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.capture_moment);
        if (iconDrawable != null) {
            int iconSize = dpToPx(19);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
            // The single space is a placeholder that the ImageSpan replaces with the icon. The
            // span covers only that last character (length-1 to length). The second space then
            // separates the icon from the text. If the drawable is missing, only the plain string
            // is shown.
            builder.append(" ");
            builder.setSpan(new ImageSpan(iconDrawable, DynamicDrawableSpan.ALIGN_BASELINE),
                    builder.length() - 1,
                    builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
        }
        builder.append(context.getString(R.string.capture_moment));
        return builder;
    }

    private SpannableStringBuilder buildPremiumText(Context context) {
        // The label is a fixed leading string followed by one placeholder character that carries
        // the coin span. If the coin drawable is missing, only the leading string is shown.
        SpannableStringBuilder builder = new SpannableStringBuilder("350 ");
        Drawable coinDrawable = ContextCompat.getDrawable(context, R.drawable.button_gold_coin);
        if (coinDrawable != null) {
            int coinSize = dpToPx(14);
            int horizontalOffset = dpToPx(4);
            coinDrawable.setBounds(0, 0, coinSize, coinSize);
            builder.append(" ");
            builder.setSpan(new PriceCoinSpan(coinDrawable, horizontalOffset),
                    builder.length() - 1,
                    builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * ImageSpan that reserves extra space before the coin and centers it in the line box instead
     * of sitting it on the baseline.
     */
    private static class PriceCoinSpan extends ImageSpan {

        private final int horizontalOffsetPx;

        PriceCoinSpan(Drawable drawable, int horizontalOffsetPx) {
            super(drawable, ImageSpan.ALIGN_BASELINE);
            this.horizontalOffsetPx = horizontalOffsetPx;
        }

        @Override
        public int getSize(Paint paint,
                           CharSequence text,
                           int start,
                           int end,
                           Paint.FontMetricsInt fontMetricsInt) {
            Drawable drawable = getDrawable();
            // Width is offset plus drawable width, for example 4dp + 14dp = 18dp. fontMetricsInt
            // is left untouched, so the line height comes from the text alone.
            return horizontalOffsetPx + drawable.getBounds().width();
        }

        @Override
        public void draw(Canvas canvas,
                         CharSequence text,
                         int start,
                         int end,
                         float x,
                         int top,
                         int y,
                         int bottom,
                         Paint paint) {
            Drawable drawable = getDrawable();
            // Saving and restoring the canvas keeps the translation from shifting whatever is
            // drawn after the coin.
            canvas.save();
            // Center the coin vertically within the line
            int transY = top + (bottom - top - drawable.getBounds().height()) / 2;
            // Adding the offset to x draws the coin after the gap that getSize reserved, so the
            // gap appears between the price text and the coin.
            canvas.translate(x + horizontalOffsetPx, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
