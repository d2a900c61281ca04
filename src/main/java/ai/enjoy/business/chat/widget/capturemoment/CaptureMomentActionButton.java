/*
 * Inflates a two-state action button that shows either a free variant with struck-through price
 * text or a paid variant labelled with the coin price and a coin icon. Clicks on either inner
 * button are forwarded to this view's own performClick, so the one listener given to
 * setOnActionClickListener handles both states. That listener briefly dims whichever variant is
 * visible and disables the whole view before calling through. setFreeMode decides which variant is
 * visible, and so which one gets dimmed.
 */
package ai.enjoy.business.chat.widget.capturemoment;

import ai.enjoy.R;
import ai.enjoy.utils.ThrottleUtils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class CaptureMomentActionButton extends FrameLayout {

    /**
     * Price shown on the paid variant; setupPaidPriceText renders it as "350 " followed by the
     * coin icon.
     */
    public static final int CAPTURE_MOMENT_COIN_PRICE = 350;

    private View paidButton;
    private View freeButton;
    private TextView paidPriceLabel;
    private TextView freeStrikethroughPrice;

    public CaptureMomentActionButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CaptureMomentActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureMomentActionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_capture_moment_action_button, this, true);

        paidButton = findViewById(R.id.paid_button);
        freeButton = findViewById(R.id.free_button);
        paidPriceLabel = findViewById(R.id.paid_price_label);
        freeStrikethroughPrice = findViewById(R.id.free_strikethrough_price);
        // OR-ing the flag keeps whatever paint flags the layout already set and only adds the
        // strikethrough.
        freeStrikethroughPrice.setPaintFlags(freeStrikethroughPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        setupPaidPriceText(context);

        // Both children call performClick so the click reaches the listener installed on this view
        // by setOnActionClickListener; before that call, this class attaches no listener to
        // itself.
        ThrottleUtils.setThrottleClick(paidButton, view -> performClick());
        ThrottleUtils.setThrottleClick(freeButton, view -> performClick());
    }

    public void setFreeMode(boolean isFree) {
        // After each call exactly one variant is visible, and the click handler reads the free
        // button's visibility to decide which one to dim.
        freeButton.setVisibility(isFree ? VISIBLE : GONE);
        paidButton.setVisibility(isFree ? GONE : VISIBLE);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        ThrottleUtils.setThrottleClick(this, view -> {
            // A null listener swallows the click without dimming or disabling anything.
            if (listener == null) {
                return;
            }

            View clickedView = freeButton.getVisibility() == VISIBLE ? freeButton : paidButton;
            clickedView.setAlpha(0.5f);
            clickedView.postDelayed(() -> clickedView.setAlpha(1f), 100);
            // The view stays disabled for 1.5 s, while the dimmed variant returns to full opacity
            // after 0.1 s.
            setEnabled(false);
            postDelayed(() -> setEnabled(true), 1500);

            listener.onClick(view);
        });
    }

    private void setupPaidPriceText(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format("%d ", CAPTURE_MOMENT_COIN_PRICE));
        int textColor = 0xFF601D08;
        builder.setSpan(new ForegroundColorSpan(textColor), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Drawable coinDrawable = ContextCompat.getDrawable(context, R.drawable.button_gold_coin);
        if (coinDrawable != null) {
            // For example, 14 dp at density 2.0 gives a 28 px square icon.
            int iconSize = dpToPx(14);
            coinDrawable.setBounds(0, 0, iconSize, iconSize);
            ImageSpan imageSpan = new ImageSpan(coinDrawable, ImageSpan.ALIGN_BASELINE);
            builder.append(" ");
            // The image span covers only the space appended above, while the exclusive colour span
            // covers just "350 ".
            builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        paidPriceLabel.setText(builder);
    }

    private int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
