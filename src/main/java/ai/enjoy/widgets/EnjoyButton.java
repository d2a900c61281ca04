/*
 * A pill-shaped button made of an inflated card that holds a label. The host FrameLayout takes
 * touches and draws a ripple foreground, the CardView gives corners and shadow, and the label's
 * background drawable gives the fill. Variant, size and enabled state live in fields. Each setter
 * re-runs the matching apply step (radius, size spec, background, text color, shadow) so the views
 * keep matching those fields. Clicks pass through one internal listener on the host, which checks
 * the enabled flags before calling the app's listener. Once a custom corner radius or text size is
 * set, the size presets stop overriding it.
 */
package ai.enjoy.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EnjoyButton extends FrameLayout {

    /* -------------------- Variant & Size constants -------------------- */
    public static final int VARIANT_BRAND = 0;
    public static final int VARIANT_ORANGE = 1;
    public static final int VARIANT_GRAY = 2;

    public static final int SIZE_LARGE = 0;    // 56dp
    public static final int SIZE_MEDIUM = 1;   // 48dp
    public static final int SIZE_SMALL = 2;    // 40dp

    /* -------------------- Ripple color -------------------- */
    private static final int RIPPLE_COLOR = 0x33FFFFFF;
    /**
     * XML namespace used to read the raw enabled attribute straight from the layout attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonVariant {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonSize {}

    /* -------------------- State -------------------- */
    private int variant = VARIANT_BRAND;
    /**
     * Defaults match the attribute fallbacks in init, so a button with no attributes is a medium
     * brand button.
     */
    private int buttonSize = SIZE_MEDIUM;
    private boolean buttonEnabled = true;
    /**
     * When true, the host view stays enabled and clicks still reach the listener even while the
     * button looks disabled.
     */
    private boolean allowClickWhenDisabled = false;
    private boolean shadowEnabled = false;

    /* -------------------- Views -------------------- */
    private CardView cardView;
    private TextView labelView;
    /**
     * Label colors used while enabled, taken after the attributes or text appearance are applied;
     * restored whenever the button becomes enabled.
     */
    private ColorStateList normalTextColors;
    /**
     * Label colors used while disabled; when null, the gray_600 color resource is used instead.
     */
    private ColorStateList disabledTextColors;
    /**
     * The app's listener, kept apart from the real host listener so that dispatchClick can gate
     * every call.
     */
    private OnClickListener userClickListener;
    /**
     * Once true, size changes no longer recompute cornerRadiusPx; only setCornerRadiusPx or a
     * cornerRadius attribute set it.
     */
    private boolean hasCustomCornerRadius;
    /**
     * Once true, applySizeSpec keeps the label's current size instead of the preset sp size.
     */
    private boolean hasCustomTextSize;
    private float cornerRadiusPx;
    /**
     * Kept even while the shadow is off, so turning it back on restores the same elevation;
     * defaults to 4dp.
     */
    private float shadowElevationPx;

    public EnjoyButton(@NonNull Context context) {
        this(context, null);
    }

    public EnjoyButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnjoyButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /* -------------------- Init -------------------- */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Attaches the layout directly to this FrameLayout, so the card and label are children of
        // the host.
        LayoutInflater.from(context).inflate(R.layout.widget_enjoy_button, this, true);

        cardView = findViewById(R.id.button_card);
        labelView = findViewById(R.id.button_label);

        float defaultElevationPx = DensityUtil.dp2px(context, 4f);
        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.EnjoyButton, defStyleAttr, 0);
        try {
            variant = ta.getInt(R.styleable.EnjoyButton_buttonVariant, VARIANT_BRAND);
            buttonSize = ta.getInt(R.styleable.EnjoyButton_sizePreset, SIZE_MEDIUM);

            // A text appearance is applied after the text, and an explicit textColor after the
            // appearance, so the explicit color wins over the appearance's color.
            CharSequence text = ta.getText(R.styleable.EnjoyButton_buttonText);
            if (text != null) labelView.setText(text);

            int appearance = ta.getResourceId(R.styleable.EnjoyButton_textAppearance, 0);
            if (appearance != 0) {
                TextViewCompat.setTextAppearance(labelView, appearance);
            }
            if (ta.hasValue(R.styleable.EnjoyButton_textColor)) {
                labelView.setTextColor(ta.getColorStateList(R.styleable.EnjoyButton_textColor));
            }
            if (ta.hasValue(R.styleable.EnjoyButton_disabledTextColor)) {
                disabledTextColors = ta.getColorStateList(R.styleable.EnjoyButton_disabledTextColor);
            }
            if (ta.hasValue(R.styleable.EnjoyButton_textSize)) {
                hasCustomTextSize = true;
                // getDimension returns pixels, so the size is set in PX units to avoid scaling it
                // twice.
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.EnjoyButton_textSize, labelView.getTextSize()));
            }
            if (ta.hasValue(R.styleable.EnjoyButton_cornerRadius)) {
                hasCustomCornerRadius = true;
                cornerRadiusPx = ta.getDimension(R.styleable.EnjoyButton_cornerRadius, 0f);
            } else {
                hasCustomCornerRadius = false;
                // With no custom radius, the corners are half the preset height, giving a pill: a
                // medium 48dp button gets a 24dp radius.
                cornerRadiusPx = getPillCornerRadiusPx(context, buttonSize);
            }
            shadowElevationPx = ta.getDimension(R.styleable.EnjoyButton_shadowElevation, defaultElevationPx);
            shadowEnabled = ta.getBoolean(R.styleable.EnjoyButton_shadowEnabled, false);
            allowClickWhenDisabled = ta.getBoolean(R.styleable.EnjoyButton_allowClickWhenDisabled, false);
        } finally {
            ta.recycle();
        }
        // Read only after all attributes are applied, so it holds the final enabled-state colors,
        // whether from the layout default, the appearance or textColor.
        normalTextColors = labelView.getTextColors();

        if (attrs != null) {
            // Reads only the literal android:enabled attribute from the layout, not a value
            // resolved from a style; a missing attribute means enabled.
            buttonEnabled = attrs.getAttributeBooleanValue(ANDROID_NS, "enabled", true);
        }

        cardView.setRadius(cornerRadiusPx);
        applyShadowState();
        // The card does not consume touches, so they fall through to the host, which owns clicks,
        // focus and the ripple.
        cardView.setClickable(false);
        cardView.setFocusable(false);

        setClickable(true);
        setFocusable(true);
        applyRippleForeground();

        // The size spec runs before the background so the text size and typeface are set before
        // the text color is applied.
        applySizeSpec();
        refreshBackground();
        // The host listener is registered last, through super, because this class's
        // setOnClickListener only stores the app's listener.
        syncSuperEnabledState();
        wireClickDelegate();
    }

    /* -------------------- Click delegate -------------------- */
    private void wireClickDelegate() {
        // This is the only listener the host View ever holds; the lambda goes through super to
        // bypass the override below.
        super.setOnClickListener(v -> dispatchClick());
    }

    private void dispatchClick() {
        // This is a second guard: when disabled and not allowed, syncSuperEnabledState has already
        // disabled the host, so clicks normally don't arrive.
        if (!buttonEnabled && !allowClickWhenDisabled) return;
        if (userClickListener != null) {
            // The listener always receives the host button, never the inner card or label.
            userClickListener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Stores the listener without replacing the internal delegate, so the enabled checks stay
        // in force; null just silences clicks.
        this.userClickListener = l;
    }

    @Override
    public void setAllowClickWhenDisabled(boolean allowed) {
        if (allowClickWhenDisabled == allowed) return;
        allowClickWhenDisabled = allowed;
        // Turning this on re-enables the host View so that it receives clicks even while
        // buttonEnabled is false.
        syncSuperEnabledState();
    }

    public boolean isAllowClickWhenDisabled() {
        return allowClickWhenDisabled;
    }

    /* -------------------- Enabled state -------------------- */
    public void setButtonEnabled(boolean enabled) {
        if (this.buttonEnabled == enabled) return;
        this.buttonEnabled = enabled;
        // The background runs first because it also re-applies the muted or normal text color for
        // the new state.
        refreshBackground();
        syncSuperEnabledState();
    }

    public boolean isButtonEnabled() {
        return buttonEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Routed through setButtonEnabled so that the framework enabled state is only ever set by
        // syncSuperEnabledState.
        setButtonEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        // Reports the visual enabled state, which can be false while the host View is enabled
        // because clicks are allowed when disabled.
        return buttonEnabled;
    }

    /** Synchronize the host {@link View#setEnabled(boolean)} value. */
    private void syncSuperEnabledState() {
        // The host is enabled if either flag allows interaction. Example: buttonEnabled false with
        // allowClickWhenDisabled true leaves the View enabled.
        super.setEnabled(buttonEnabled || allowClickWhenDisabled);
    }

    /* -------------------- Variant -------------------- */
    public void setVariant(int variant) {
        // The value is not checked; any value other than VARIANT_ORANGE or VARIANT_GRAY is drawn
        // as brand.
        if (this.variant == variant) return;
        this.variant = variant;
        refreshBackground();
    }

    public int getVariant() {
        return variant;
    }

    /* -------------------- Size -------------------- */
    public void setButtonSize(int buttonSize) {
        if (this.buttonSize == buttonSize) return;
        this.buttonSize = buttonSize;
        // A custom radius is kept across size changes; otherwise the pill radius and the ripple
        // mask are rebuilt together so the ripple matches the new corners.
        if (!hasCustomCornerRadius) {
            cornerRadiusPx = getPillCornerRadiusPx(getContext(), buttonSize);
            cardView.setRadius(cornerRadiusPx);
            applyRippleForeground();
        }
        applySizeSpec();
        refreshBackground();
    }

    public int getButtonSize() {
        return buttonSize;
    }

    /* -------------------- Text -------------------- */
    public void setText(CharSequence text) {
        labelView.setText(text);
    }

    public void setText(@StringRes int resId) {
        labelView.setText(resId);
    }

    @NonNull
    public CharSequence getText() {
        return labelView.getText();
    }

    @NonNull
    public TextView getLabelView() {
        return labelView;
    }

    public void setTextAppearance(@StyleRes int resId) {
        TextViewCompat.setTextAppearance(labelView, resId);
        // The appearance may have replaced the label color, so the enabled colors are re-read and
        // then the disabled color is applied again if needed.
        normalTextColors = labelView.getTextColors();
        applyTextColorForState();
    }

    public void setTextColor(int color) {
        normalTextColors = ColorStateList.valueOf(color);
        applyTextColorForState();
    }

    public void setTextColor(@NonNull ColorStateList colors) {
        normalTextColors = colors;
        applyTextColorForState();
    }

    public void setDisabledTextColor(int color) {
        disabledTextColors = ColorStateList.valueOf(color);
        applyTextColorForState();
    }

    public void setDisabledTextColor(@NonNull ColorStateList colors) {
        disabledTextColors = colors;
        applyTextColorForState();
    }

    public void setTextSize(float sizeSp) {
        // Marks the size as custom so that later size-preset changes do not reset it.
        hasCustomTextSize = true;
        labelView.setTextSize(sizeSp);
    }

    public void setTextSize(int unit, float size) {
        hasCustomTextSize = true;
        labelView.setTextSize(unit, size);
    }

    public float getTextSize() {
        return labelView.getTextSize();
    }

    public void setCornerRadiusPx(float radiusPx) {
        // This stays custom for the rest of the view's life; setButtonSize will no longer replace
        // this radius.
        hasCustomCornerRadius = true;
        cornerRadiusPx = radiusPx;
        cardView.setRadius(cornerRadiusPx);
        // The ripple is rebuilt so its mask follows the new corner radius.
        applyRippleForeground();
    }

    public float getCornerRadiusPx() {
        return cornerRadiusPx;
    }

    public void setShadowElevationPx(float elevationPx) {
        shadowElevationPx = elevationPx;
        applyShadowState();
    }

    public float getShadowElevationPx() {
        return shadowElevationPx;
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        applyShadowState();
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    private void applyShadowState() {
        if (shadowEnabled) {
            cardView.setCardElevation(shadowElevationPx);
            // Compat padding adds room around the card for the shadow, so turning the shadow on
            // shrinks the card inside the same bounds.
            cardView.setUseCompatPadding(true);
        } else {
            cardView.setCardElevation(0f);
            cardView.setUseCompatPadding(false);
        }
    }

    /* -------------------- Background / Text color -------------------- */
    /**
     * Apply the label background and text color based on
     * {@link #buttonEnabled}, {@link #variant} and {@link #buttonSize}.
     */
    private void refreshBackground() {
        // A disabled button always uses the gray drawables, whatever its variant; the size only
        // picks which gray drawable is used.
        if (!buttonEnabled || variant == VARIANT_GRAY) {
            switch (buttonSize) {
                case SIZE_LARGE:
                    labelView.setBackgroundResource(R.drawable.button_bg_gray_large_wrapper);
                    break;
                case SIZE_SMALL:
                    labelView.setBackgroundResource(R.drawable.button_bg_gray_small_wrapper);
                    break;
                case SIZE_MEDIUM:
                // An unknown size falls back to the medium drawable, the same as
                // getHeightDpForSize's 48dp default.
                default:
                    labelView.setBackgroundResource(R.drawable.button_bg_gray_medium_wrapper);
                    break;
            }
        } else if (variant == VARIANT_ORANGE) {
            switch (buttonSize) {
                case SIZE_LARGE:
                    labelView.setBackgroundResource(R.drawable.button_bg_orange_large_wrapper);
                    break;
                case SIZE_SMALL:
                    labelView.setBackgroundResource(R.drawable.button_bg_orange_small_wrapper);
                    break;
                case SIZE_MEDIUM:
                default:
                    labelView.setBackgroundResource(R.drawable.button_bg_orange_medium_wrapper);
                    break;
            }
        } else { // VARIANT_BRAND
            switch (buttonSize) {
                case SIZE_LARGE:
                    labelView.setBackgroundResource(R.drawable.button_bg_brand_large_wrapper);
                    break;
                case SIZE_SMALL:
                    labelView.setBackgroundResource(R.drawable.button_bg_brand_small_wrapper);
                    break;
                case SIZE_MEDIUM:
                default:
                    labelView.setBackgroundResource(R.drawable.button_bg_brand_medium_wrapper);
                    break;
            }
        }
        applyTextColorForState();
    }

    private boolean shouldUseMutedText() {
        // An enabled gray-variant button keeps its normal text colors; only the disabled state
        // mutes the text.
        return !buttonEnabled;
    }

    private void applyTextColorForState() {
        if (shouldUseMutedText()) {
            if (disabledTextColors != null) {
                labelView.setTextColor(disabledTextColors);
            } else {
                labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_600));
            }
            return;
        }
        // With no stored colors the label keeps whatever color it already has.
        if (normalTextColors != null) {
            labelView.setTextColor(normalTextColors);
        }
    }

    private void applySizeSpec() {
        // Example: SIZE_LARGE gives 56dp converted to pixels, and an unknown size gives 48dp.
        int heightPx = DensityUtil.dp2px(getContext(), getHeightDpForSize(buttonSize));

        ViewGroup.LayoutParams lp = getLayoutParams();
        // When no layout params exist yet, only the minimum height is set; later size changes also
        // rewrite an existing layout height.
        if (lp != null && lp.height != heightPx) {
            lp.height = heightPx;
            setLayoutParams(lp);
        }
        setMinimumHeight(heightPx);

        if (!hasCustomTextSize) {
            // Preset text sizes are 20sp for large and 16sp otherwise, and apply only until a
            // custom size is set.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getDefaultTextSpForSize(buttonSize));
        }
        applyHindTypefaceForSize(buttonSize);
    }

    /**
     * Font family is loaded lazily and cached; it stays null if the font resource cannot be
     * loaded.
     */
    private Typeface hindTypefaceFamily;

    private void applyHindTypefaceForSize(int size) {
        if (hindTypefaceFamily == null) {
            hindTypefaceFamily = ResourcesCompat.getFont(
                    getContext(), R.font.hind_family);
        }
        // If the font is missing, the label keeps its current typeface.
        if (hindTypefaceFamily == null) return;
        // The weight is chosen from the family (700 for large and medium, 400 otherwise), without
        // italics.
        Typeface typeface = Typeface.create(hindTypefaceFamily, getFontWeightForSize(size), false);
        labelView.setTypeface(typeface);
    }

    private float getPillCornerRadiusPx(Context context, int size) {
        return DensityUtil.dp2px(context, getHeightDpForSize(size) / 2f);
    }

    private void applyRippleForeground() {
        setForeground(createRippleDrawable(cornerRadiusPx));
    }

    private RippleDrawable createRippleDrawable(float radiusPx) {
        // This rounded rectangle is the ripple's mask, not its content, so the ripple is clipped
        // to the button's corners.
        GradientDrawable content = new GradientDrawable();
        content.setShape(GradientDrawable.RECTANGLE);
        content.setColor(Color.WHITE);
        content.setCornerRadius(radiusPx);
        // The content layer is null, so nothing is drawn at rest and only the pressed ripple shows
        // over the card.
        return new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), null, content);
    }

    private int getDefaultTextSpForSize(int size) {
        switch (size) {
            case SIZE_LARGE:
                return 20;
            case SIZE_MEDIUM:
            case SIZE_SMALL:
            default:
                return 16;
        }
    }

    /** Returns a font weight (400 regular, 700 bold) for the given size preset. */
    private int getFontWeightForSize(int size) {
        // An unknown size gets weight 400 even though its height and text size follow the medium
        // preset.
        return size == SIZE_LARGE || size == SIZE_MEDIUM ? 700 : 400;
    }

    private int getHeightDpForSize(int size) {
        switch (size) {
            case SIZE_LARGE:
                return 56;
            case SIZE_SMALL:
                return 40;
            case SIZE_MEDIUM:
            default:
                return 48;
        }
    }
}
