/*
 * Builds, in code, an empty-state panel made of an image, a title and a clickable action line, and
 * forwards taps on that line to an OnBuyClickListener. It starts in a gift style with fixed
 * English text. applyHomeOwnedEmptyStyle switches it once to a home style: it resizes the image,
 * adjusts margins through the existing layout params and replaces the action text.
 * setOwnedEmptyCategorySlug applies that style before writing a category-specific title. Both
 * styles route their action text through bindActionText, whose span reads the listener at tap
 * time.
 */
package ai.enjoy.business.chat.widget.tabgrid.items;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * 空数据视图（Own tab）
 */
public class ChatOwnedEmptyView extends FrameLayout {

    /**
     * These dp sizes are used only by applyHomeOwnedEmptyStyle; the gift style uses the literal
     * values 180, 30 and -30 in initView.
     */
    private static final int HOME_EMPTY_IMAGE_SIZE_DP = 160;
    private static final int HOME_EMPTY_TOP_INSET_DP = 16;
    private static final int HOME_DESCRIPTION_OVERLAP_DP = 10;

    private ImageView emptyImageView;
    private TextView titleLabel;
    private TextView actionLabel;
    private OnBuyClickListener buyClickListener;
    /**
     * Set once and never cleared, so the home style is one-way, and repeated calls to
     * applyHomeOwnedEmptyStyle or setOwnedEmptyCategorySlug do not redo the layout changes.
     */
    private boolean homeOwnedEmptyStyleApplied;

    public interface OnBuyClickListener {
        void onBuyClick();
    }

    public ChatOwnedEmptyView(Context context) {
        this(context, null);
    }

    public ChatOwnedEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatOwnedEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The view sets its own MATCH_PARENT params so that it fills a parent even when added
        // without params; a parent that passes its own params to addView replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutParams containerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        containerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The container is pinned to the top with a 30dp margin rather than centered vertically,
        // so the panel stays near the top of tall areas.
        containerParams.topMargin = dpToPx(30);
        addView(container, containerParams);

        emptyImageView = new ImageView(getContext());
        emptyImageView.setImageResource(R.drawable.chat_gift_empty);
        emptyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int imageSize = dpToPx(180);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                imageSize,
                imageSize
        );
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(emptyImageView, imageParams);

        titleLabel = new TextView(getContext());
        titleLabel.setText("Empty here");
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleLabel.setTextColor(Color.parseColor("#666666"));
        titleLabel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The negative margin pulls the title 30dp up into the bottom of the 180dp image box,
        // which FIT_CENTER may leave partly empty.
        titleParams.topMargin = dpToPx(-30);
        container.addView(titleLabel, titleParams);

        actionLabel = new TextView(getContext());
        actionLabel.setGravity(Gravity.CENTER);
        // A TextView needs a movement method to deliver taps to its ClickableSpan; the transparent
        // highlight hides the colour normally shown while the span is pressed.
        actionLabel.setHighlightColor(Color.TRANSPARENT);
        actionLabel.setMovementMethod(SafeLinkMovementMethod.getInstance());
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        actionParams.gravity = Gravity.CENTER_HORIZONTAL;
        actionParams.topMargin = dpToPx(10);
        container.addView(actionLabel, actionParams);

        setupLegacyGiftEmptyActionText();
    }

    public void applyHomeOwnedEmptyStyle() {
        if (homeOwnedEmptyStyleApplied) {
            return;
        }
        homeOwnedEmptyStyleApplied = true;

        emptyImageView.setImageResource(R.drawable.home_empty_furniture);
        // These casts rely on the tree built in initView: the image and the labels sit in the
        // LinearLayout container, which sits directly in this FrameLayout.
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) emptyImageView.getLayoutParams();
        imageParams.width = dpToPx(HOME_EMPTY_IMAGE_SIZE_DP);
        imageParams.height = dpToPx(HOME_EMPTY_IMAGE_SIZE_DP);
        emptyImageView.setLayoutParams(imageParams);

        LinearLayout container = (LinearLayout) emptyImageView.getParent();
        LayoutParams containerParams = (LayoutParams) container.getLayoutParams();
        containerParams.topMargin = dpToPx(HOME_EMPTY_TOP_INSET_DP);
        container.setLayoutParams(containerParams);

        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_3));
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleLabel.getLayoutParams();
        titleParams.topMargin = dpToPx(-HOME_DESCRIPTION_OVERLAP_DP);
        titleLabel.setLayoutParams(titleParams);

        LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) actionLabel.getLayoutParams();
        actionParams.topMargin = dpToPx(15);
        actionLabel.setLayoutParams(actionParams);

        setupHomeOwnedEmptyActionText();
    }

    public void setOwnedEmptyCategorySlug(String categorySlug) {
        if (!homeOwnedEmptyStyleApplied) {
            applyHomeOwnedEmptyStyle();
        }
        // A null or empty slug becomes "item"; any other slug is lower-cased with Locale.US so the
        // result does not depend on the device language. For example, "Sofa" becomes "sofa" before
        // it is passed as the format argument of hp_no_items_owned.
        String normalizedSlug = TextUtils.isEmpty(categorySlug) ? "item" : categorySlug.toLowerCase(Locale.US);
        titleLabel.setText(getContext().getString(R.string.hp_no_items_owned, normalizedSlug));
    }

    private void setupLegacyGiftEmptyActionText() {
        String buyText = "Buy Something >>";
        bindActionText(buyText);
    }

    private void setupHomeOwnedEmptyActionText() {
        String actionText = getContext().getString(R.string.hp_shop_for_one) + " >>";
        bindActionText(actionText);
    }

    private void bindActionText(String actionText) {
        SpannableString spannable = new SpannableString(actionText);
        // The span covers the whole text, so any tap on the action line fires onBuyClick. The
        // listener field is read at tap time, so it may be set before or after the text is bound.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (buyClickListener != null) {
                    buyClickListener.onBuyClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#813A00"));
                // The size is converted from 16sp with this view's display metrics and overrides
                // the TextView's own text size for the spanned text.
                ds.setTextSize(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        16,
                        getResources().getDisplayMetrics()
                ));
                ds.setUnderlineText(true);
            }
        }, 0, actionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionLabel.setText(spannable);
    }

    public void setOnBuyClickListener(OnBuyClickListener listener) {
        this.buyClickListener = listener;
    }

    private int dpToPx(float dp) {
        // Converts through the application instance rather than through this view's context.
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
