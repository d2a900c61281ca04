/*
 * Asks whom the user wants to meet, using three GenderOptionView choices grouped by
 * GenderOptionGroup, each bound to a SexualOrientationEnum value. Choosing one stores that value
 * and, 200 ms later, converts it back to the enum, writes it into the shared request data and
 * sends it to the activity. It then fades in the generate-tips layout, opens SheetVisionFragment
 * after 1200 ms, and restores the main content 300 ms later. loadData picks the option images from
 * the gender already in the request data. onDestroyView drops any callbacks still pending on the
 * handler.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.widgets.GenderOptionGroup;
import ai.enjoy.business.guide.sheet.widgets.GenderOptionView;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.SexualOrientationEnum;
import ai.enjoy.net.api.user.CompleteInfoReqVO;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Guide Sheet Prefer (Prefer Fragment)
 * 偏好选择
 */
public class SheetPreferFragment extends BaseGuideSheetFragment {
    
    private SheetHeaderView headerView;
    private TextView titleText;
    private GenderOptionView femaleOption;
    private GenderOptionView maleOption;
    private GenderOptionView otherOption;


    private View generateTipsLayout;
    private View mainContentLayout;

    /**
     * Carries the 1200 ms navigation and the 300 ms reset; both are cleared in onDestroyView.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    private GenderOptionGroup optionGroup;
    /**
     * The selected option's string value; null until an option is chosen.
     */
    private String selectedGender;
    
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_prefer;
    }
    
    @Override
    protected int getBackButtonId() {
        return 0;  // Header View 的返回按钮由 SheetHeaderView 管理
    }
    
    @Override
    protected void initViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        titleText = view.findViewById(R.id.title_text);
        femaleOption = view.findViewById(R.id.prefer_female_option);
        maleOption = view.findViewById(R.id.prefer_male_option);
        otherOption = view.findViewById(R.id.prefer_other_option);

        mainContentLayout = view.findViewById(R.id.main_content_layout);
        generateTipsLayout = view.findViewById(R.id.generate_tips_layout);
        
        setupHeader();
        setupOptions();
    }
    
    private void setupHeader() {
        headerView.setOnActionClickListener(() -> {
            onBackPressed();
        });

        headerView.setTipsText("This determines who you will meet.");
        headerView.setTipsVisible(true);


    }
    
    private void setupOptions() {
        optionGroup = new GenderOptionGroup();
        
        // Each option carries the enum's string value, which goToNextStep turns back into the enum
        // with fromValue.
        optionGroup.addOption(femaleOption, SexualOrientationEnum.WOMAN.getValue());
        optionGroup.addOption(maleOption, SexualOrientationEnum.MAN.getValue());
        optionGroup.addOption(otherOption, SexualOrientationEnum.OPEN.getValue());
        
        optionGroup.setOnOptionSelectedListener((option, value) -> {
            selectedGender = value;
            
            // 选择后自动进入下一页
            option.postDelayed(() -> {
                goToNextStep();
            }, 200);
        });
    }

    @Override
    protected void loadData(Bundle data) {

        if (dataCallback != null) {
            CompleteInfoReqVO requestData = dataCallback.getSheetData();

            // Only MALE uses the male-perspective images; any other gender, including null, uses
            // the female set.
            if (GenderEnum.MALE.equals(requestData.getGender())){
                maleOption.setImage(R.drawable.form3_maletomen);
                femaleOption.setImage(R.drawable.form3_maletowomen);
                otherOption.setImage(R.drawable.form3_maletoeveryone);
            }else {
                maleOption.setImage(R.drawable.form3_femaletomen);
                femaleOption.setImage(R.drawable.form3_femaletowomen);
                otherOption.setImage(R.drawable.form3_femaletoeveryone);
            }
        }
    }

    private void goToNextStep() {

        // A toast is shown and nothing else happens if no option was chosen.
        if (selectedGender == null) {
            Toast.makeText(getContext(), "Please select an option", Toast.LENGTH_SHORT).show();
            return;
        }
        if (dataCallback == null) return;
        CompleteInfoReqVO requestData = dataCallback.getSheetData();
        // Maps the stored string back to the enum value that was registered for the chosen option.
        SexualOrientationEnum value = SexualOrientationEnum.Companion.fromValue(selectedGender);
        requestData.setSexualOrientation(value);
        Bundle combinDataToSend = new Bundle();
        combinDataToSend.putSerializable("requestData", requestData);
        sendDataToActivity(combinDataToSend);


        // 切换到生成提示页面
        switchToGenerateTips();
        
        // 延迟跳转
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Navigation runs 1200 ms after the tips start fading in.
                openNextFragment(SheetVisionFragment.class, new Bundle());
                
                // Resets 300 ms after navigating so this screen shows its options again when
                // revisited.
                handler.postDelayed(() -> resetToMainContent(), 300);
            }
        }, 1200);

    }

    // ==================== 生成提示动画 ====================
    
    private void switchToGenerateTips() {
        // 1. 淡出主内容
        mainContentLayout.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> mainContentLayout.setVisibility(View.INVISIBLE))
                .start();
        
        // 2. 淡入生成提示（延迟200ms）
        generateTipsLayout.setVisibility(View.VISIBLE);
        // Alpha is zeroed as the layout becomes visible so the 200 ms fade, delayed 200 ms, starts
        // from transparent.
        generateTipsLayout.setAlpha(0f);
        generateTipsLayout.animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(200)
                .start();
    }
    
    private void resetToMainContent() {
        // Cancels running fades; a cancelled fade does not run its withEndAction, so the main
        // content is not hidden again after being restored.
        mainContentLayout.animate().cancel();
        generateTipsLayout.animate().cancel();
        mainContentLayout.setVisibility(View.VISIBLE);
        mainContentLayout.setAlpha(1f);
        generateTipsLayout.setVisibility(View.GONE);
        generateTipsLayout.setAlpha(0f);
    }

    // ==================== 生命周期 ====================

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Removes every pending callback, so leaving within the 1200 ms window cancels both
            // the navigation and the reset.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
