/*
 * Shows a dialog fragment with an avatar image, a title, a sub text and up to two buttons. Each
 * setter stores its value in a field and, once onViewCreated has bound the views, also applies it
 * at once, so callers may configure the dialog before or after showing it. onViewCreated binds the
 * views, wires both buttons and pushes every stored value into them. Null or empty text hides its
 * view. A click dismisses the dialog first when auto close is on and then reports to the listener.
 */
package ai.enjoy.widgets.dialog;

import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

public class AvatarDialog extends EnjoyDialog {
    /**
     * View references stay null until onViewCreated finds them; the setters treat that null as
     * meaning the layout is not there yet, and only store the value.
     */
    private TextView mainTitleView;
    private TextView subTextView;
    private EnjoyButton positiveBtn;
    private EnjoyButton negativeBtn;
    private ImageView avatarImageView;

    private String mainText;
    private CharSequence subText;
    private String positiveBtnText;
    private String negativeBtnText;
    private String avatarUrl;

    private OnButtonClickListener buttonClickListener;
    /**
     * When true, either button closes the dialog before the listener runs; when false the dialog
     * stays open and the listener has to close it.
     */
    private boolean isAutoClose = true;

    public AvatarDialog() {
        super(R.layout.layout_avatar_dialog);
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
        // TextUtils.isEmpty is true for both null and "", so either value hides the title instead
        // of leaving an empty line.
        mainTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setSubText(String text) {
        setSubText((CharSequence) text);
    }

    /**
     * A CharSequence keeps any spans in the text; the String overload above only casts and
     * delegates here.
     */
    public void setSubText(@Nullable CharSequence text) {
        this.subText = text;
        if (subTextView == null) {
            return;
        }

        subTextView.setText(text);
        subTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        // A transparent highlight color stops a tapped span from being tinted.
        subTextView.setHighlightColor(Color.TRANSPARENT);
        subTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setPositiveButtonText(String text) {
        this.positiveBtnText = text;
        if (positiveBtn == null) {
            return;
        }

        positiveBtn.setText(text);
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
     * The file name is passed through ResourceConfig.getFullResourceUrl and the result is loaded
     * by Glide into the image view. Without a view or a context only the field is set, and
     * onViewCreated loads it later.
     */
    public void setAvatarUrl(String fileName) {
        this.avatarUrl = fileName;
        if (avatarImageView == null || getContext() == null) {
            return;
        }

        Glide.with(getContext())
                .load(ResourceConfig.getInstance().getFullResourceUrl(fileName))
                .into(avatarImageView);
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
        // With no dialog, no view is bound, the fields stay null and later setters keep only
        // storing values.
        if (getDialog() == null) {
            return;
        }

        positiveBtn = getDialog().findViewById(R.id.positive_button);
        negativeBtn = getDialog().findViewById(R.id.negative_button);
        mainTitleView = getDialog().findViewById(R.id.main_title);
        subTextView = getDialog().findViewById(R.id.sub_text);
        avatarImageView = getDialog().findViewById(R.id.avatar_view);

        // Dismiss runs before the callback, so the listener is called while the dialog is already
        // closing.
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

        // Values set before the views existed reach the screen only through this block.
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

        if (TextUtils.isEmpty(positiveBtnText)) {
            positiveBtn.setVisibility(View.GONE);
        } else {
            positiveBtn.setText(positiveBtnText);
            positiveBtn.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(negativeBtnText)) {
            negativeBtn.setVisibility(View.GONE);
        } else {
            negativeBtn.setText(negativeBtnText);
            negativeBtn.setVisibility(View.VISIBLE);
        }

        // An empty URL clears any drawable the image view holds; a non-empty one is loaded only
        // when a context exists.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarImageView.setImageDrawable(null);
        } else {
            if (getContext() != null) {
                Glide.with(getContext())
                        .load(ResourceConfig.getInstance().getFullResourceUrl(avatarUrl))
                        .into(avatarImageView);
            }
        }
    }
}
