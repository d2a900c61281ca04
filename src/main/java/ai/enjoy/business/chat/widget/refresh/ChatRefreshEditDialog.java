/*
 * A full-screen dialog with no dimmed backdrop, where the user edits a text of at most 256
 * characters and submits it to a Listener along with the last suggestion the dialog was given.
 * Setters for guide text and loading state store values in fields and apply them only when the
 * views exist, and onViewCreated applies them again. Done, Enter or a typed newline calls confirm,
 * which rejects blank text unless empty submits are allowed. The close icon reports onClose before
 * dismissing. The "here" link dismisses only when the listener's onStartOverScene returns true.
 */
package ai.enjoy.business.chat.widget.refresh;

import ai.enjoy.R;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.dialog.EnjoyDialog;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class ChatRefreshEditDialog extends EnjoyDialog {

    /**
     * onStartOverScene returning true tells the dialog to dismiss itself; false keeps it open.
     */
    public interface Listener {
        void onConfirm(String text, String suggestion);
        void onClose();
        boolean onStartOverScene();
    }

    /**
     * RefreshLengthFilter enforces this limit, but updateCount writes "/256" as a literal, so both
     * must change together.
     */
    private static final int MAX_COUNT = 256;
    private TextView contentView;
    private EditText editText;
    private TextView countView;
    private View loadingView;
    private Listener listener;
    private String guideContent;
    private String aiSuggestContent;
    private boolean pendingLoading;
    /**
     * Set while the dialog writes into editText itself, so afterTextChanged ignores that write
     * instead of treating it as typing, which would strip newlines or call confirm again.
     */
    private boolean editingProgrammatically;
    /**
     * When true, confirm accepts blank text; setSuggestedContent resets it to false.
     */
    private boolean allowEmptySubmit;

    public ChatRefreshEditDialog() {
        super(R.layout.layout_chat_refresh_edit_dialog);
    }

    @Override
    public void onStart() {
        // Clears the dim flag and sets MATCH_PARENT both through setLayout and the window
        // attributes, so the dialog fills the screen; it returns early if there is no dialog or
        // window yet.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    public void setGuideContent(String guideContent) {
        this.guideContent = guideContent;
        if (contentView != null) {
            contentView.setText(guideContent);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null suggestion still resets the stored suggestion and allowEmptySubmit but leaves the
     * field unchanged; a suggestion set before the view exists is only passed back in onConfirm.
     */
    public void setSuggestedContent(String suggestion) {
        this.aiSuggestContent = suggestion;
        allowEmptySubmit = false;
        if (editText != null && suggestion != null) {
            // The guard keeps the watcher from acting on this write; a suggestion containing "\n"
            // would otherwise be submitted at once.
            editingProgrammatically = true;
            editText.setText(suggestion);
            editText.setSelection(editText.getText().length());
            editingProgrammatically = false;
            // Needed because the guarded watcher skipped its own updateCount.
            updateCount();
            focusEditText();
        }
    }

    public void showLoading() {
        // The flag is kept so that onViewCreated can apply the loading state if the views do not
        // exist yet.
        pendingLoading = true;
        updateLoadingState();
    }

    public void hideLoading() {
        pendingLoading = false;
        updateLoadingState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.chat_refresh_content);
        editText = view.findViewById(R.id.chat_refresh_edit_text);
        countView = view.findViewById(R.id.chat_refresh_count);
        loadingView = view.findViewById(R.id.chat_refresh_loading);
        IconFontView closeView = view.findViewById(R.id.chat_refresh_close);
        TextView startOverView = view.findViewById(R.id.chat_refresh_start_over);

        // Applies the guide text and loading state that were set before the view existed.
        contentView.setText(guideContent);
        closeView.setIconCodeFromResource(R.string.icon_close);
        closeView.setOnClickListener(v -> close());
        setupStartOverText(startOverView);
        setupEditText();
        updateCount();
        updateLoadingState();
    }

    public void setAllowEmptySubmit(boolean allowEmptySubmit) {
        this.allowEmptySubmit = allowEmptySubmit;
    }

    // Turns the word "here" in the start-over hint into a clickable, underlined link.
    private void setupStartOverText(TextView startOverView) {
        String text = startOverView.getContext().getString(R.string.chat_refresh_start_over);
        // If the string has no "here", the hint is shown without any link.
        int start = text.indexOf("here");
        SpannableString spannable = new SpannableString(text);
        if (start >= 0) {
            int end = start + "here".length();
            int color = ContextCompat.getColor(startOverView.getContext(), R.color.brand_600_alpha_70);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@androidx.annotation.NonNull View widget) {
                    // The dialog stays open unless the listener agrees to start over.
                    if (listener != null && listener.onStartOverScene()) {
                        dismiss();
                    }
                }

                @Override
                public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                    // Overrides ClickableSpan's default link styling so the link keeps the brand
                    // color and the underline.
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        startOverView.setText(spannable);
        startOverView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        // The transparent highlight hides the tap highlight on the link.
        startOverView.setHighlightColor(Color.TRANSPARENT);
    }

    private void setupEditText() {
        editText.setFilters(new InputFilter[]{new RefreshLengthFilter()});
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean actionDone = actionId == EditorInfo.IME_ACTION_DONE;
            // Keyboards may send either IME_ACTION_DONE or a raw Enter key; only the key-down
            // counts, so one press confirms once.
            boolean enterDown = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionDone || enterDown) {
                confirm();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (editingProgrammatically) {
                    return;
                }
                String text = s.toString();
                // A typed line break strips the newlines and submits the text.
                if (text.contains("\n")) {
                    // The text without newlines is written back under the guard, and confirm then
                    // reads it; for example "abc\n" becomes "abc" and is submitted.
                    editingProgrammatically = true;
                    editText.setText(text.replace("\n", ""));
                    editText.setSelection(editText.getText().length());
                    editingProgrammatically = false;
                    confirm();
                    return;
                }
                updateCount();
            }
        });
    }

    private void updateLoadingState() {
        if (editText == null || countView == null || loadingView == null) {
            return;
        }
        // The field and counter become INVISIBLE rather than GONE, so they keep their space in the
        // layout while the loading view shows.
        loadingView.setVisibility(pendingLoading ? View.VISIBLE : View.GONE);
        editText.setVisibility(pendingLoading ? View.INVISIBLE : View.VISIBLE);
        countView.setVisibility(pendingLoading ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateCount() {
        if (editText == null || countView == null) {
            return;
        }
        // For example, 12 characters show "12/256".
        countView.setText(editText.getText().length() + "/256");
    }

    private void focusEditText() {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void close() {
        if (listener != null) {
            listener.onClose();
        }
        dismiss();
    }

    private void confirm() {
        // Whitespace-only input trims to empty and is rejected with a toast unless
        // allowEmptySubmit is set; the listener receives the trimmed text after the dialog is
        // dismissed.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text) && !allowEmptySubmit) {
            if (getActivity() != null) {
                EToast.showCustom(getActivity(), R.string.alert_fill_out_all, Toast.LENGTH_SHORT);
            }
            return;
        }
        dismiss();
        if (listener != null) {
            listener.onConfirm(text, aiSuggestContent);
        }
    }

    private class RefreshLengthFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // remain is the free space once the replaced range is removed; for example, with 250
            // characters and 2 of them being replaced, remain is 256 - 248 = 8, so a 10-character
            // paste keeps its first 8 characters. null accepts the input unchanged and "" rejects
            // it.
            int remain = MAX_COUNT - (dest.length() - (dend - dstart));
            if (remain <= 0) {
                showLimitReached();
                return "";
            }
            int keep = Math.min(end - start, remain);
            if (keep < end - start) {
                showLimitReached();
                return source.subSequence(start, start + keep);
            }
            return null;
        }
    }

    private void showLimitReached() {
        // The toast is skipped when the dialog has no activity.
        if (getActivity() != null) {
            EToast.showCustom(getActivity(), R.string.chat_refresh_text_limit_reached, Toast.LENGTH_SHORT);
        }
    }
}
