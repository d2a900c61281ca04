/*
 * Shows the gender step of the guide sheet with three options grouped in a GenderOptionGroup, each
 * tied to a GenderEnum value string. Choosing an option stores its value and, 300 ms later, moves
 * on without a button. Moving on converts the value back to GenderEnum and writes it into the
 * host's shared sheet data. It then sends the data to the activity under "requestData" and opens
 * the preference step. Loading the fragment logs an analytics entry event.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.widgets.GenderOptionGroup;
import ai.enjoy.business.guide.sheet.widgets.GenderOptionView;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.mgr.firebase.FirebaseAnalyticsManager;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.user.CompleteInfoReqVO;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 性别选择Fragment
 */
public class SheetGenderFragment extends BaseGuideSheetFragment {
    
    // UI控件
    private SheetHeaderView headerView;
    private TextView titleText;
    private GenderOptionView femaleOption;
    private GenderOptionView maleOption;
    private GenderOptionView otherOption;
    
    // 选择管理器
    private GenderOptionGroup optionGroup;
    
    // 选择的性别
    private String selectedGender;
    
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_gender;
    }
    
    @Override
    protected void initViews(View rootView) {
        // 初始化控件
        headerView = rootView.findViewById(R.id.header_view);
        titleText = rootView.findViewById(R.id.title_text);
        femaleOption = rootView.findViewById(R.id.female_option);
        maleOption = rootView.findViewById(R.id.male_option);
        otherOption = rootView.findViewById(R.id.other_option);
        
        // 设置Header
        setupHeader();
        
        // 设置选项
        setupOptions();
    }
    
    /**
     * 设置Header
     */
    private void setupHeader() {
        headerView.setOnActionClickListener(() -> {
            onBackPressed();
        });
        
        headerView.setTipsText("This helps us personalize your experience.");
        headerView.setTipsVisible(true);
    }
    
    /**
     * 设置选项
     */
    private void setupOptions() {
        // The group decides which option counts as selected; this fragment only reacts to its
        // listener.
        optionGroup = new GenderOptionGroup();
        
        // 添加选项并设置值
        optionGroup.addOption(femaleOption, GenderEnum.FEMALE.getValue());
        optionGroup.addOption(maleOption, GenderEnum.MALE.getValue());
        optionGroup.addOption(otherOption, GenderEnum.NONBINARY.getValue());
        
        // 设置选择监听器
        optionGroup.setOnOptionSelectedListener((view, value) -> {
            selectedGender = value;
            // 延迟进入下一步
            view.postDelayed(() -> {
                goToNextStep();
            }, 300);
        });
    }
    
    /**
     * 加载数据
     */
    @Override
    protected void loadData(Bundle savedInstanceState) {
        // Logs the entry event with no parameters each time loadData runs.
        FirebaseAnalyticsManager.firebaseAnalytics().logEvent("UserInfo_pronoun_entry", null);
    }
    
    /**
     * 进入下一步
     */
    private void goToNextStep() {
        // Shows a toast and stays on this step if nothing has been chosen yet.
        if (selectedGender == null) {
            Toast.makeText(getContext(), "Please select an option", Toast.LENGTH_SHORT).show();
            return;
        }

        if(dataCallback == null){
            return;
        }

        //更新数据
        CompleteInfoReqVO sheetData = dataCallback.getSheetData();
        // Turns the stored value string back into a GenderEnum through its companion lookup before
        // saving it.
        sheetData.setGender(GenderEnum.Companion.fromValue(selectedGender));

        Bundle bundleToSend = new Bundle();
        bundleToSend.putSerializable("requestData", sheetData);
        // 发送数据给 Activity
        sendDataToActivity(bundleToSend);

        openNextFragment(SheetPreferFragment.class, new Bundle());
    }

    @Override
    protected int getBackButtonId() {
        return 0;
    }
}
