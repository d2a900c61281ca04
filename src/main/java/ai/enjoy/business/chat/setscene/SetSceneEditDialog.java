/*
 * Shows an editable scene text of at most MAX_COUNT characters and hands the trimmed result to a
 * Listener, or reports a cancel. The initial content and the live draft are mirrored into the
 * arguments Bundle, so a re-created dialog restores the draft in onCreate ahead of the original
 * text. onViewCreated wires a length filter, an Enter/Done and newline-to-confirm path and the two
 * buttons, then loads the text. onResume focuses the field and raises the keyboard. A
 * window-insets listener shifts the container so it stays above the keyboard. The
 * editingProgrammatically flag keeps the text watcher from treating text the code sets itself as
 * user input.
 */
package ai.enjoy.business.chat.setscene;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.dialog.EnjoyDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class SetSceneEditDialog extends EnjoyDialog {

    /**
     * Shared by SceneLengthFilter as the hard cap and by updateCount as the denominator of the
     * counter.
     */
    public static final int MAX_COUNT = 200;

    private static final String KEY_INITIAL_CONTENT = "key_set_scene_initial_content";
    private static final String KEY_DRAFT_CONTENT = "key_set_scene_draft_content";
    /**
     * Gap kept between the container's bottom edge and the keyboard top, converted to pixels once
     * in setupImeAvoidance.
     */
    private static final int IME_CLEARANCE_DP = 16;

    /**
     * 监听场景编辑
     */
    public interface Listener {

        /**
         * 场景编辑确认
         */
        void onConfirm(String content);

        /**
         * 场景编辑取消
         */
        void onCancel();
    }

    private Listener listener;
    private String initialContent;
    private EditText editText;
    private TextView placeholderView;
    private TextView countView;
    private EnjoyButton resetButton;
    private EnjoyButton cancelButton;
    /**
     * True only while the code itself calls setText, so afterTextChanged skips newline handling,
     * counter refresh and draft saving for those changes.
     */
    private boolean editingProgrammatically;
    private View sceneContainer;

    public SetSceneEditDialog() {
        super(R.layout.layout_set_scene_edit_dialog);
    }

    public SetSceneEditDialog(String initialContent) {
        this();
        setInitialContent(initialContent);
    }

    /**
     * 设置场景内容
     */
    public void setInitialContent(String content) {
        // The field is stored before persisting so persistContentState writes the new value; when
        // the view already exists the editor is refreshed too.
        this.initialContent = content;
        persistContentState();
        if (editText != null) {
            applyInitialContent();
        }
    }

    /**
     * 设置监听对象
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 持久化场景内容
     */
    private void persistContentState() {
        // Empty values remove their key instead of storing an empty string, so restoreArguments
        // sees them as absent.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            if (isAdded()) {
                // Fragment 已添加后不能再设置参数
                return;
            } else {
                // 没有添加之前给默认参数赋值
                setArguments(args);
            }
        }
        if (TextUtils.isEmpty(initialContent)) {
            args.remove(KEY_INITIAL_CONTENT);
        } else {
            args.putString(KEY_INITIAL_CONTENT, initialContent);
        }
        // The draft is whatever the editor holds right now; before onViewCreated this is null,
        // which clears the draft key.
        String draftContent = readDraftFromEditor();
        if (TextUtils.isEmpty(draftContent)) {
            args.remove(KEY_DRAFT_CONTENT);
        } else {
            args.putString(KEY_DRAFT_CONTENT, draftContent);
        }
    }

    /**
     * Called from the text watcher on each user edit; unlike persistContentState it touches only
     * the draft key.
     */
    private void persistDraftContent(String content) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            if (isAdded()) {
                return;
            }
            setArguments(args);
        }
        if (TextUtils.isEmpty(content)) {
            args.remove(KEY_DRAFT_CONTENT);
        } else {
            args.putString(KEY_DRAFT_CONTENT, content);
        }
    }

    /**
     * Null before the view is created, which callers treat like an empty draft.
     */
    private String readDraftFromEditor() {
        if (editText != null && editText.getText() != null) {
            return editText.getText().toString();
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so getArguments reflects any Bundle restored with the
        // fragment.
        restoreArguments();
    }

    /**
     * 恢复参数
     */
    private void restoreArguments() {
        // Content set directly on this instance wins; otherwise a non-empty draft beats the stored
        // initial text, e.g. initial "beach" with draft "beach at night" yields "beach at night".
        if (!TextUtils.isEmpty(initialContent)) {
            return;
        }
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String draftContent = args.getString(KEY_DRAFT_CONTENT);
        if (!TextUtils.isEmpty(draftContent)) {
            initialContent = draftContent;
            return;
        }
        initialContent = args.getString(KEY_INITIAL_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // With decor not fitting system windows the app handles insets itself, and ADJUST_NOTHING
        // stops the window resizing, so only applyImeTranslation moves the container;
        // STATE_VISIBLE asks for the keyboard on show.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sceneContainer = view.findViewById(R.id.set_scene_container);
        // Lookup of the container comes first so insets handling is registered before content
        // loads; a missing container skips it.
        setupImeAvoidance(view, sceneContainer);
        editText = view.findViewById(R.id.set_scene_edit_text);
        placeholderView = view.findViewById(R.id.set_scene_placeholder);
        countView = view.findViewById(R.id.set_scene_count);
        resetButton = view.findViewById(R.id.set_scene_reset_button);
        cancelButton = view.findViewById(R.id.set_scene_cancel_button);

        editText.setFilters(new InputFilter[]{new SceneLengthFilter()});
        // Either the Done action or an Enter key-down confirms and consumes the event; Enter
        // key-up and other actions return false and fall through.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean imeDone = actionId == EditorInfo.IME_ACTION_DONE;
            boolean enterKey = event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (imeDone || enterKey) {
                confirm();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editingProgrammatically) {
                    return;
                }
                String text = s.toString();
                // A newline, typed or pasted, is stripped and treated as confirmation; the flag
                // around setText stops this watcher reacting to its own change, and the return
                // skips the counter and draft updates below.
                if (text.contains("\n")) {
                    editingProgrammatically = true;
                    editText.setText(text.replace("\n", ""));
                    editText.setSelection(editText.getText().length());
                    editingProgrammatically = false;
                    confirm();
                    return;
                }
                updatePlaceholder();
                updateCount();
                // Saves every user edit so a re-created dialog can reopen with the unfinished
                // text.
                persistDraftContent(text);
            }
        });
        // Submits through the same confirm path as Done and Enter.
        resetButton.setOnClickListener(v -> confirm());
        // The listener hears about the cancel before the dialog is dismissed.
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });
        // Loading runs with the watcher muted, so placeholder and counter are refreshed explicitly
        // afterwards.
        applyInitialContent();
        updatePlaceholder();
        updateCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refocuses on every resume, so returning to the dialog brings the keyboard back with the
        // cursor at the end.
        focusEditTextAtEnd();
    }

    private void setupImeAvoidance(@NonNull View root, @Nullable View container) {
        if (container == null) {
            return;
        }
        int clearance = DensityUtil.dpToPx((float) IME_CLEARANCE_DP);
        // 监听窗口 insets，底部输入法高度变化时实时调整容器位置
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            int imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            applyImeTranslation(container, imeBottom, clearance);
            return insets;
        });
        // 容器上下边界发生变化时重新申请 insets，确保位移同步
        container.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop,
                                             oldRight, oldBottom) -> {
            // The overlap depends on the container's on-screen bottom, so a move or resize needs a
            // fresh insets pass.
            boolean heightChanged = bottom != oldBottom || top != oldTop;
            if (heightChanged) {
                ViewCompat.requestApplyInsets(root);
            }
        });
        // Requests an initial pass so a keyboard that is already showing is handled without
        // waiting for a change.
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * Zero or negative IME height resets the shift.
     */
    private void applyImeTranslation(@NonNull View container, int imeBottom, int clearance) {
        if (imeBottom <= 0) {
            container.setTranslationY(0f);
            return;
        }
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        // Subtracting the current translation gives the unshifted bottom, so repeated calls do not
        // stack their shifts.
        int containerBottom = location[1] - Math.round(container.getTranslationY())
                + container.getHeight();
        int keyboardTop = container.getResources().getDisplayMetrics().heightPixels - imeBottom;
        // Example: screen height 2400 and IME 900 give keyboardTop 1500; an unshifted bottom of
        // 1700 plus clearance 48 gives overlap 248 and translationY -248, while an overlap of 0 or
        // less leaves translation at 0.
        int overlap = containerBottom - keyboardTop + clearance;
        container.setTranslationY(overlap > 0 ? -overlap : 0f);
    }

    /**
     * 设置初始场景内容
     */
    private void applyInitialContent() {
        if (editText == null) {
            return;
        }
        // Muting the watcher keeps this load from being saved as a draft or treated as
        // confirmation; non-empty text puts the cursor at the end, empty text clears the field.
        editingProgrammatically = true;
        if (!TextUtils.isEmpty(initialContent)) {
            editText.setText(initialContent);
            editText.setSelection(editText.getText().length());
        } else {
            editText.setText("");
        }
        editingProgrammatically = false;
    }

    /**
     * 刷新场景内容占位符显示逻辑
     */
    private void updatePlaceholder() {
        if (placeholderView != null && editText != null) {
            // The placeholder shows only while the field is empty and is hidden with GONE
            // otherwise.
            placeholderView.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 刷新场景内容长度显示逻辑
     */
    private void updateCount() {
        if (editText != null && countView != null) {
            int length = editText.getText().length();
            // Renders as typed length over the cap, e.g. "37/200".
            countView.setText(length + "/" + MAX_COUNT);
        }
    }

    /**
     * 输入框聚焦在末尾
     */
    private void focusEditTextAtEnd() {
        if (editText == null) {
            return;
        }
        // Posted so it runs after the view is laid out; the isAdded check drops the work if the
        // dialog was removed in between.
        editText.post(() -> {
            if (!isAdded() || editText == null) {
                return;
            }
            int length = editText.getText() != null ? editText.getText().length() : 0;
            editText.requestFocus();
            editText.setSelection(length);
            // The keyboard is requested both through InputMethodManager and the insets controller,
            // then a new insets pass updates the container shift.
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
            WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(editText);
            if (controller != null) {
                controller.show(WindowInsetsCompat.Type.ime());
            }
            View contentView = getView();
            if (contentView != null) {
                // 确保输入法弹出状态下立即更新容器位移
                ViewCompat.requestApplyInsets(contentView);
            }
        });
    }

    /**
     * 场景编辑确定
     */
    private void confirm() {
        if (editText == null) {
            return;
        }
        // Trimmed text is submitted; blank or whitespace-only input shows a toast and leaves the
        // dialog open.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            if (getActivity() != null) {
                EToast.showCustom(getActivity(), R.string.alert_fill_out_all, Toast.LENGTH_SHORT);
            }
            return;
        }
        // Dismissal happens before onConfirm, so the listener runs with the dialog already
        // closing.
        dismiss();
        if (listener != null) {
            listener.onConfirm(content);
        }
    }

    /**
     * 展示超过最大字数提示
     */
    private void showLimitReached() {
        // Skipped when the dialog is not attached to an activity.
        if (getActivity() != null) {
            EToast.showCustom(getActivity(), R.string.chat_refresh_text_limit_reached, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 字数长度过滤器
     */
    private class SceneLengthFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // remain is the room left after the replaced range is removed; e.g. 195 existing chars
            // replacing 2 give remain 7, so a 10-char insert is cut to its first 7 with a toast, a
            // 5-char insert returns null and is kept whole, and remain 0 rejects everything.
            int remain = MAX_COUNT - (dest.length() - (dend - dstart));
            if (remain <= 0) {
                showLimitReached();
                return "";
            }
            if (remain >= end - start) {
                return null;
            }
            showLimitReached();
            return source.subSequence(start, start + remain);
        }
    }

}
