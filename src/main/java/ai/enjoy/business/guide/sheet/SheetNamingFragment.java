/*
 * Collects the user's given name. The input gets focus and the soft keyboard once the view is
 * attached, and every edit stores the trimmed text and refreshes the next button's variant. The
 * throttled next button hides the keyboard, then checks that the name is neither blank nor
 * rejected by StringValidator, showing a toast and staying put otherwise. A valid name is trimmed,
 * written into the shared request data, sent to the activity, and SheetAgeFragment is opened.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.StringValidator;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Guide Sheet Naming (Naming Fragment)
 * 收集用户名字
 */
public class SheetNamingFragment extends BaseGuideSheetFragment {

    private SheetHeaderView headerView;
    private EditText inputEditText;
    private EnjoyButton nextButton;
    
    /**
     * The latest trimmed input, refreshed by the text watcher on every edit.
     */
    private String userName;
    
    // 按钮颜色常量
    private static final int COLOR_BUTTON_DISABLED = 0xFF2A2A2A;
    private static final int COLOR_BUTTON_START = 0xFFFF8D25;
    private static final int COLOR_BUTTON_END = 0xFFEF5400;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_naming;
    }
    

    @Override
    protected void initViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        inputEditText = view.findViewById(R.id.input_edit_text);
        nextButton = view.findViewById(R.id.next_button);
        
        setupHeader();
        setupInputField();
        setupNextButton();
    }
    
    // ==================== 初始化 ====================
    
    private void setupHeader() {
        headerView.setOnActionClickListener(() -> {
            onBackPressed();
        });
        
        headerView.setTipsVisible(false);
        headerView.setSubTitle(getString(R.string.what_should_we_call_you));
        headerView.setSubTitleVisible(true);
    }
    
    private void setupInputField() {
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that leading or trailing spaces never count as content.
                userName = s.toString().trim();
                updateButtonState();
            }
        });
        
        // 自动请求焦点并显示键盘
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });
    }
    
    private void setupNextButton() {
        updateButtonState();
        // Throttled so rapid taps cannot run validation and navigation twice.
        ThrottleUtils.setThrottleClick(nextButton, v -> {
            goToNextStep();
        });

    }


    
    private void updateButtonState() {
        // Whitespace-only text counts as empty. The button is never disabled here, so a tap still
        // reaches goToNextStep, which shows the empty-input toast.
        boolean isEnabled = inputEditText != null &&
                           inputEditText.getText() != null &&
                           inputEditText.getText().toString().trim().length() > 0;
        
        if (nextButton != null) {
            if (isEnabled) {
                nextButton.setVariant(1);
            } else {
                nextButton.setVariant(2);
            }
        }
    }
    
    private void setButtonGradientBackground(Button button, int startColor, int endColor) {
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor}
        );
        gradient.setCornerRadius(DensityUtil.dpToPx(28f));
        button.setBackground(gradient);
        button.setTextColor(0xFFFFFFFF);
    }
    
    private void setButtonSolidBackground(Button button, int color) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(DensityUtil.dpToPx(28f));
        gradient.setColor(color);
        button.setBackground(gradient);
        button.setTextColor(0x66FFFFFF);
    }
    
    // ==================== 键盘管理 ====================
    
    public void showKeyboard() {
        // Focus comes first because showSoftInput targets the focused input view.
        inputEditText.requestFocus();
        Context context = getContext();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
    
    public void hideKeyboard() {
        Context context = getContext();
        if (context == null) return;
        
        InputMethodManager imm = (InputMethodManager)
            context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the input's window token. Focus is cleared afterwards even if no input manager
            // was found.
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
        inputEditText.clearFocus();
    }

    
    // ==================== 跳转逻辑 ====================
    
    private void goToNextStep() {
        // The keyboard is hidden before validation, so it also closes when a toast is shown.
        hideKeyboard();
        
        String nameText = inputEditText.getText() == null ? "" : 
                          inputEditText.getText().toString();
        
        // 验证输入
        if (nameText.trim().isEmpty()) {
            // Blank input gets the fill-out-all message before the name format is checked.
            EToast.showCustom(this.getActivity(),
                getString(R.string.alert_fill_out_all), Toast.LENGTH_SHORT);
            return;
        }

        // Validates the trimmed text, matching the value that is stored.
        boolean isValidName = StringValidator.isValidName(nameText.trim());
        if (!isValidName) {
            EToast.showCustom(this.getActivity(),
                    getString(R.string.name_only_letters_alert), Toast.LENGTH_SHORT);
            return;
        }
        // The callback is checked only after validation, so invalid names still show their toast
        // without one.
        if (dataCallback == null) return;
        CompleteInfoReqVO requestData = dataCallback.getSheetData();
        // Stores the trimmed name, so spaces around it are dropped.
        requestData.setGivenName(nameText.trim());
        Bundle combinDataToSend = new Bundle();
        combinDataToSend.putSerializable("requestData", requestData);
        sendDataToActivity(combinDataToSend);

        // The next fragment gets an empty bundle; the name travels only in the request data.
        openNextFragment(SheetAgeFragment.class, new Bundle());
    }
    
    @Override
    protected void loadData(Bundle data) {
    }
}
