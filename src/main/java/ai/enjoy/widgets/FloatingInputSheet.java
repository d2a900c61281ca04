/*
 * A bottom sheet that asks for one line of text and reports it through OnInputListener. The static
 * show methods set the hint, default text, length limit and optional English pet-name mode on a
 * new sheet before showing it. onCreateView builds the bar in code, onViewCreated focuses the
 * field and opens the keyboard, and onCreateDialog makes the sheet open fully expanded. Done on
 * the keyboard validates and confirms, while the back icon, back press or swipe-away reports a
 * cancel. In pet-name mode each edit is sanitized as it is typed, and the length is capped at 14.
 */
package ai.enjoy.widgets;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.StringValidator;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.elvishew.xlog.XLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with a 62dp bar holding a back {@link IconFontView} and a
 * 52dp single-line {@link EditText}.
 */
public class FloatingInputSheet extends BottomSheetDialogFragment {

    private static final String TAG = "FloatingInputSheet";

    public interface OnInputListener {
        void onConfirm(@NonNull String text);
        void onCancel();
    }

    private EditText inputEditText;
    private IconFontView backButton;

    private String hint = "";
    private String defaultText = "";
    /**
     * Passed to a LengthFilter when the view is built, so it must be set before the sheet is
     * shown.
     */
    private int maxLength = 50;
    /**
     * In this mode input is sanitized while typing, suggestions are off, the length is capped at
     * 14 and the name is checked on confirm.
     */
    private boolean englishPetNameOnly = false;
    /**
     * May be null; every callback checks it first.
     */
    private OnInputListener listener;

    public static void show(Activity activity, String hint, String defaultText, int maxLength, OnInputListener listener) {
        show(activity, hint, defaultText, maxLength, false, listener);
    }

    public static void show(Activity activity, String hint, String defaultText, int maxLength,
                            boolean englishPetNameOnly, OnInputListener listener) {
        FloatingInputSheet sheet = new FloatingInputSheet();
        sheet.hint = hint;
        sheet.englishPetNameOnly = englishPetNameOnly;
        if (englishPetNameOnly) {
            // The cap never raises a smaller limit: 50 becomes 14, while 10 stays 10.
            sheet.maxLength = Math.min(maxLength, 14);
            // The default text is sanitized with the same rule as typed input, so the field never
            // starts with characters the watcher would strip.
            sheet.defaultText = StringValidator.sanitizeEnglishPetName(defaultText);
        } else {
            sheet.maxLength = maxLength;
            sheet.defaultText = defaultText;
        }
        sheet.listener = listener;

        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            sheet.show(fragmentActivity.getSupportFragmentManager(), TAG);
        } else {
            // Nothing is shown here and the listener is never called, so the caller gets no
            // callback at all.
            XLog.tag(TAG).e("show: activity is not a FragmentActivity");
        }
    }

    /** Shows the sheet with a max length of 50. */
    public static void show(Activity activity, String hint, String defaultText, OnInputListener listener) {
        show(activity, hint, defaultText, 50, listener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(62)
        ));
        // Fixed light gray color for the input bar, given as an opaque ARGB value.
        root.setBackgroundColor(0xffecedef);

        backButton = new IconFontView(requireContext());
        backButton.setIconCodeFromResource(R.string.back_arrow_icon);
        backButton.setTextSize(30f);
        backButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_500));
        backButton.setGravity(Gravity.CENTER);
        backButton.setClickable(true);
        backButton.setFocusable(true);
        backButton.setOnClickListener(v -> onBackClick());

        // The back icon is 18x36dp, 10dp from the left and centered in the 62dp bar.
        FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(dpToPx(18), dpToPx(36));
        backLp.leftMargin = dpToPx(10);
        backLp.gravity = Gravity.CENTER_VERTICAL;
        root.addView(backButton, backLp);

        inputEditText = new EditText(requireContext());
        inputEditText.setHint(hint);
        inputEditText.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.chat_input_text));
        inputEditText.setText(defaultText);
        inputEditText.setTextColor(0xff000000);
        inputEditText.setTextSize(16f);
        inputEditText.setBackgroundResource(R.drawable.bg_white_round_26);
        inputEditText.setPadding(dpToPx(15), 0, dpToPx(15), 0);
        inputEditText.setSingleLine(true);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (englishPetNameOnly) {
            inputEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                    | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        // The filter replaces any earlier filters and trims pasted text to maxLength characters.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (englishPetNameOnly) {
            applyEnglishPetNameTextWatcher();
        }
        // Only the Done action confirms; returning true keeps the editor from also handling it.
        inputEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onConfirmClick();
                return true;
            }
            return false;
        });

        FrameLayout.LayoutParams inputLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(52)
        );
        // The field starts at 53dp, right of the icon that ends at 10+18=28dp. Its 5dp top margin
        // centers the 52dp field in the 62dp bar, since (62-52)/2=5.
        inputLp.leftMargin = dpToPx(53);
        inputLp.rightMargin = dpToPx(10);
        inputLp.topMargin = dpToPx(5);
        root.addView(inputEditText, inputLp);

        return root;
    }

    private void applyEnglishPetNameTextWatcher() {
        inputEditText.addTextChangedListener(new TextWatcher() {
            // Set while the watcher writes its own replacement, because replace() fires
            // afterTextChanged again.
            private boolean internalChange;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (internalChange) {
                    return;
                }
                String sanitized = StringValidator.sanitizeEnglishPetName(editable.toString());
                // Text that is already valid is left alone; this check plus the flag keeps the
                // watcher from looping.
                if (sanitized.contentEquals(editable)) {
                    return;
                }
                internalChange = true;
                // The whole text is replaced at once, so the cursor ends up wherever the replace
                // leaves it, not where the user typed.
                editable.replace(0, editable.length(), sanitized);
                internalChange = false;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so focus, cursor and keyboard are set after the view is attached and laid out;
        // the cursor is put at the end of the default text.
        view.post(() -> {
            if (inputEditText != null) {
                inputEditText.requestFocus();
                inputEditText.setSelection(inputEditText.getText().length());
                showKeyboard();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The window resizes for the keyboard, so the sheet rides above it instead of being
            // covered.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.setOnShowListener(d -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(
                    com.google.android.material.R.id.design_bottom_sheet
            );
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // Opens fully expanded, and skipping the collapsed state means a downward drag
                // hides the sheet instead of leaving it half open.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setHideable(true);
            }
        });
        return dialog;
    }

    private void onBackClick() {
        // The keyboard is hidden before dismissing, while the field's window token is still valid.
        hideKeyboard();
        dismiss();
        // dismiss() does not trigger the dialog cancel callback, so onCancel is reported exactly
        // once on this path.
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onConfirmClick() {
        String content = inputEditText.getText().toString().trim();
        // An empty or all-space entry never confirms; only pet-name mode shows a toast, other
        // modes just ignore the Done press.
        if (content.isEmpty()) {
            if (englishPetNameOnly) {
                EToast.showCustom(requireContext(), getString(R.string.alert_fill_out_all), Toast.LENGTH_SHORT);
            }
            return;
        }

        // The trimmed text is checked; a failure keeps the sheet open with the text unchanged.
        if (englishPetNameOnly && !StringValidator.isValidEnglishPetName(content)) {
            EToast.showCustom(requireContext(), getString(R.string.name_only_letters_alert), Toast.LENGTH_SHORT);
            return;
        }

        hideKeyboard();
        dismiss();
        if (listener != null) {
            // The listener gets the trimmed text, called after the sheet is dismissed.
            listener.onConfirm(content);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void showKeyboard() {
        // Guards against calls after the fragment is detached or before the view exists.
        if (inputEditText == null || getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks the system for the keyboard without forcing it, so the system may
            // decline.
            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        if (inputEditText == null || getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
