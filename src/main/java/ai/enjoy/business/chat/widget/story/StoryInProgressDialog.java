/*
 * Dialog with a title, an optional sub text and three buttons whose clicks are forwarded to a
 * ButtonClickListener. Text can be set before or after the views exist: each setter stores its
 * value and applies it at once only if the view is already bound. onViewCreated then looks up the
 * views and applies whatever was stored. Null or empty text hides the matching view instead of
 * showing it blank.
 */
package ai.enjoy.business.chat.widget.story;

import ai.enjoy.R;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.dialog.EnjoyDialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StoryInProgressDialog extends EnjoyDialog {

    public interface ButtonClickListener {

        void onContinueClick(View view);

        void onQuitClick(View view);

        void onNotNowClick(View view);
    }

    /**
     * Read at click time, so it can be set or replaced after the dialog is shown; while it is
     * null, clicks do nothing.
     */
    private ButtonClickListener buttonClickListener;

    private String mainTitle;

    private CharSequence subText;

    private String continueButtonText;

    private String quitButtonText;

    private String notNowButtonText;

    private TextView mainTitleView;

    private TextView subTextView;

    private EnjoyButton continueButton;

    private EnjoyButton quitButton;

    private EnjoyButton notNowButton;

    public StoryInProgressDialog() {
        super(R.layout.layout_story_in_progress_dialog);
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Before onViewCreated the view is null, so the value is only stored and applied later.
     */
    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
        if (mainTitleView != null) {
            bindText(mainTitleView, mainTitle);
        }
    }

    public void setSubText(CharSequence subText) {
        this.subText = subText;
        if (subTextView != null) {
            bindText(subTextView, subText);
        }
    }

    public void setContinueButtonText(String continueButtonText) {
        this.continueButtonText = continueButtonText;
        if (continueButton != null) {
            bindButtonText(continueButton, continueButtonText);
        }
    }

    public void setQuitButtonText(String quitButtonText) {
        this.quitButtonText = quitButtonText;
        if (quitButton != null) {
            bindButtonText(quitButton, quitButtonText);
        }
    }

    public void setNotNowButtonText(String notNowButtonText) {
        this.notNowButtonText = notNowButtonText;
        if (notNowButton != null) {
            bindButtonText(notNowButton, notNowButtonText);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in the Dialog, not the fragment's view; without a Dialog none are
        // bound, and later setters only store their values.
        if (getDialog() == null) {
            return;
        }
        mainTitleView = getDialog().findViewById(R.id.main_title);
        subTextView = getDialog().findViewById(R.id.sub_text);
        continueButton = getDialog().findViewById(R.id.continue_button);
        quitButton = getDialog().findViewById(R.id.quit_button);
        notNowButton = getDialog().findViewById(R.id.not_now_button);
        continueButton.setOnClickListener(buttonView -> {
            if (buttonClickListener != null) {
                buttonClickListener.onContinueClick(buttonView);
            }
        });
        quitButton.setOnClickListener(buttonView -> {
            if (buttonClickListener != null) {
                buttonClickListener.onQuitClick(buttonView);
            }
        });
        notNowButton.setOnClickListener(buttonView -> {
            if (buttonClickListener != null) {
                buttonClickListener.onNotNowClick(buttonView);
            }
        });
        // Applies values from setters called before the views existed; unset fields end up hidden.
        bindText(mainTitleView, mainTitle);
        bindText(subTextView, subText);
        bindButtonText(continueButton, continueButtonText);
        bindButtonText(quitButton, quitButtonText);
        bindButtonText(notNowButton, notNowButtonText);
    }

    /**
     * Hiding rather than clearing means an unset title or sub text takes no space in the layout.
     */
    private void bindText(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as bindText: a button with no text is removed from the layout, so a caller can
     * offer fewer than three choices by leaving its text unset.
     */
    private void bindButtonText(EnjoyButton button, String text) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }
}
