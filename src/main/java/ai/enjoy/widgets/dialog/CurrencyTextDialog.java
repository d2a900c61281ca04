/*
 * Shows a text dialog whose positive button can carry a price: a currency icon, an amount and a
 * label, in a row nested inside that button. Setters store values in fields and apply them
 * directly only once onViewCreated has bound the views. onViewCreated wires the buttons, applies
 * the stored texts and ends with refreshCurrencyButtonLayout. The currency setters pick one of
 * three currencies and an amount; with none picked, the button shows its label as plain text.
 * applyPositiveButtonText decides whether the label goes on the button itself or on the row's left
 * text.
 */
package ai.enjoy.widgets.dialog;

import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CurrencyTextDialog extends EnjoyDialog {
    /**
     * Selects which currency the positive button shows; only one is active at a time, and NONE
     * means the plain text button.
     */
    private enum ActiveCurrency {
        NONE, // 默认样式，文字
        HEART, // 心
        COIN, // 币
        ORE // 矿
    }

    private TextView mainTitleView;
    private TextView subTextView;
    private EnjoyButton positiveBtn;
    private EnjoyButton negativeBtn;
    private LinearLayout currencyButtonRow;
    private TextView currencyLeftText;
    private TextView currencyAmountText;
    private ImageView currencyIconView;

    private String mainText;
    private CharSequence subText;
    private String positiveBtnText;
    private String negativeBtnText;
    /**
     * Shown as is through String.valueOf, so 0 prints "0" and a negative value keeps its sign.
     */
    private int currencyAmount;
    /**
     * NONE until a currency setter is called; nothing in the class sets it back to NONE once a
     * currency is chosen.
     */
    private ActiveCurrency activeCurrency = ActiveCurrency.NONE;

    private OnButtonClickListener buttonClickListener;
    private boolean isAutoClose = true;

    public CurrencyTextDialog() {
        super(R.layout.layout_currency_text_dialog);
    }

    public void setButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setAutoClose(boolean isAutoClose) {
        this.isAutoClose = isAutoClose;
    }

    public void setMainTitle(String text) {
        this.mainText = text;
        if (mainTitleView == null) {
            return;
        }

        mainTitleView.setText(text);
        mainTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setSubText(String text) {
        setSubText((CharSequence) text);
    }

    public void setSubText(@Nullable CharSequence text) {
        this.subText = text;
        if (subTextView == null) {
            return;
        }

        subTextView.setText(text);
        subTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        subTextView.setHighlightColor(Color.TRANSPARENT);
        subTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setPositiveButtonText(String text) {
        this.positiveBtnText = text;
        if (positiveBtn == null) {
            return;
        }

        // The label goes through applyPositiveButtonText so that it lands on the row's left text
        // when a currency is active.
        applyPositiveButtonText();
        positiveBtn.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setNegativeButtonText(String text) {
        this.negativeBtnText = text;
        if (negativeBtn == null) {
            return;
        }

        negativeBtn.setText(text);
        negativeBtn.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Each currency setter overwrites both the mode and the amount, so the last call wins:
     * setCoinNum(30) followed by setHeartNum(5) shows the heart icon with 5. Before the views
     * exist the refresh returns early, and onViewCreated repeats it.
     */
    public void setHeartNum(int num) {
        activeCurrency = ActiveCurrency.HEART;
        currencyAmount = num;
        refreshCurrencyButtonLayout();
    }

    public void setCoinNum(int num) {
        activeCurrency = ActiveCurrency.COIN;
        currencyAmount = num;
        refreshCurrencyButtonLayout();
    }

    public void setOreNum(int num) {
        activeCurrency = ActiveCurrency.ORE;
        currencyAmount = num;
        refreshCurrencyButtonLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has lost its texts and listener, which are plain fields and not
        // saved. It closes itself instead of showing without buttons.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() == null) {
            return;
        }

        positiveBtn = getDialog().findViewById(R.id.positive_button);
        negativeBtn = getDialog().findViewById(R.id.negative_button);
        mainTitleView = getDialog().findViewById(R.id.main_title);
        subTextView = getDialog().findViewById(R.id.sub_text);
        // These views are searched inside the positive button, not the whole dialog, so they must
        // be part of that button's layout. If the row is not found, refreshCurrencyButtonLayout
        // returns early and does nothing.
        currencyButtonRow = positiveBtn.findViewById(R.id.currency_button_row);
        currencyLeftText = positiveBtn.findViewById(R.id.currency_positive_left);
        currencyAmountText = positiveBtn.findViewById(R.id.currency_amount);
        currencyIconView = positiveBtn.findViewById(R.id.currency_icon);

        positiveBtn.setOnClickListener(v -> {
            if (isAutoClose) {
                dismiss();
            }
            if (buttonClickListener != null) {
                buttonClickListener.onPositiveClick(v);
            }
        });

        negativeBtn.setOnClickListener(v -> {
            if (isAutoClose) {
                dismiss();
            }
            if (buttonClickListener != null) {
                buttonClickListener.onNegativeClick(v);
            }
        });

        if (TextUtils.isEmpty(mainText)) {
            mainTitleView.setVisibility(View.GONE);
        } else {
            mainTitleView.setText(mainText);
            mainTitleView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(subText)) {
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setText(subText);
            subTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());
            subTextView.setHighlightColor(Color.TRANSPARENT);
            subTextView.setVisibility(View.VISIBLE);
        }

        // An empty positive label hides the whole button, price row included, even when a currency
        // amount was set.
        if (TextUtils.isEmpty(positiveBtnText)) {
            positiveBtn.setVisibility(View.GONE);
        } else {
            applyPositiveButtonText();
            positiveBtn.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(negativeBtnText)) {
            negativeBtn.setVisibility(View.GONE);
        } else {
            negativeBtn.setText(negativeBtnText);
            negativeBtn.setVisibility(View.VISIBLE);
        }

        // Runs last so the row reflects a currency chosen before the views existed; it also
        // applies the label again to the right view.
        refreshCurrencyButtonLayout();
    }

    /**
     * With NONE the label goes on the button itself; otherwise it goes on the row's left text
     * beside the icon and the amount. A null label is written as an empty string.
     */
    private void applyPositiveButtonText() {
        if (positiveBtn == null) {
            return;
        }
        String safeText = positiveBtnText == null ? "" : positiveBtnText;
        if (activeCurrency == ActiveCurrency.NONE) {
            positiveBtn.setText(safeText);
            return;
        }
        if (currencyLeftText != null) {
            currencyLeftText.setText(safeText);
        }
    }

    private void refreshCurrencyButtonLayout() {
        if (positiveBtn == null || currencyButtonRow == null) {
            return;
        }
        // Plain mode hides the row and puts the label back on the button itself.
        if (activeCurrency == ActiveCurrency.NONE) {
            currencyButtonRow.setVisibility(View.GONE);
            positiveBtn.setText(positiveBtnText == null ? "" : positiveBtnText);
            return;
        }

        // For setOreNum(120) with the label "Buy", the row is shown, the icon becomes
        // icon_ore_coin, the amount reads "120" and "Buy" is written to the left text.
        currencyButtonRow.setVisibility(View.VISIBLE);
        int iconRes;
        switch (activeCurrency) {
            case HEART:
                iconRes = R.drawable.icon_heart;
                break;
            case COIN:
                iconRes = R.drawable.icon_coin;
                break;
            case ORE:
                iconRes = R.drawable.icon_ore_coin;
                break;
            default:
                iconRes = R.drawable.icon_heart;
                break;
        }
        currencyIconView.setImageResource(iconRes);
        currencyAmountText.setText(String.valueOf(currencyAmount));
        applyPositiveButtonText();
    }
}
