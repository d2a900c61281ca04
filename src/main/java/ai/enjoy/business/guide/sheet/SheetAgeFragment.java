/*
 * Shows the age step of the guide sheet: a slider picks an age, a large label shows it, and a card
 * describes it. The slider's 0–36 progress becomes an age of 16–52. Values below 18 are stored as
 * 17 and values above 50 as 51, and the label shows them as "<18" and ">50". The first change of
 * the slider fades and scales the card in. Next stores the age and its group into the shared sheet
 * data and sends it to the activity. It then shows a generating tip for 1200 ms, opens the
 * interest step, and restores the main content 300 ms later.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.widgets.AgeCardView;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 年龄选择Fragment
 * 包含滑动选择年龄和详细的年龄说明卡片
 */
public class SheetAgeFragment extends BaseGuideSheetFragment {

    // UI控件
    private SheetHeaderView headerView;
    private TextView ageDisplayLabel;
    private TextView yrsLabel;
    private SeekBar ageSlider;
    private TextView leftAgeLabel;
    private TextView rightAgeLabel;
    private AgeCardView ageCardView;
    private EnjoyButton nextButton;
    private View mainContentLayout;      // 主要内容容器
    private View generateTipsLayout;     // 生成提示容器

    /**
     * Bound to the main looper, so the delayed navigation and reset runnables run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 年龄数据
    private int currentAge = 29;
    /**
     * Together with maxAge, bounds the ages shown as numbers. Anything outside them is stored as
     * the 17 or 51 marker.
     */
    private final int minAge = 18;
    private final int maxAge = 50;

    // 是否已显示过年龄卡片
    private boolean hasShownCard = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_age;
    }

    @Override
    protected void initViews(View rootView) {
        // 初始化控件
        headerView = rootView.findViewById(R.id.header_view);
        ageDisplayLabel = rootView.findViewById(R.id.age_display_label);
        yrsLabel = rootView.findViewById(R.id.yrs_label);
        ageSlider = rootView.findViewById(R.id.age_slider);
        leftAgeLabel = rootView.findViewById(R.id.left_age_label);
        rightAgeLabel = rootView.findViewById(R.id.right_age_label);
        ageCardView = rootView.findViewById(R.id.age_card_view);
        nextButton = rootView.findViewById(R.id.next_button);
        mainContentLayout = rootView.findViewById(R.id.main_content_layout);
        generateTipsLayout = rootView.findViewById(R.id.generate_tips_layout);

        // 设置Header
        setupHeader();

        // 设置年龄滑动控件
        setupAgeSlider();

        // 设置初始显示
        updateAgeDisplay();

        // 设置Next按钮点击事件
        setupNextButton();
    }

    /**
     * 设置Header
     */
    private void setupHeader() {
        headerView.setOnActionClickListener(() -> {
            onBackPressed();
        });

        headerView.setTipsVisible(false);
        headerView.setSubTitle(getString(R.string.what_is_your_age));
        headerView.setSubTitleVisible(true);
    }

    /**
     * 设置下一步按钮
     */
    private void setupNextButton() {
        // Routes the click through ThrottleUtils, which keeps quick repeated taps from running
        // goToNextStep again.
        ThrottleUtils.setThrottleClick(nextButton, v -> goToNextStep());
    }

    /**
     * 设置年龄滑动控件
     */
    private void setupAgeSlider() {
        // 设置滑动条范围（0-36对应16-52，两端分别显示为<18和>50）
        ageSlider.setMax(36);
        // This runs before the listener is attached, so no progress callback fires here, and the
        // card stays hidden until the slider first changes.
        ageSlider.setProgress(13); // 对应29岁

        ageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // fromUser is ignored, so any later programmatic setProgress would also update the
            // label and reveal the card.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 将progress转换为实际年龄
                int actualAge = progress + 16;

                // 限制年龄在合理范围内，超出部分显示为极端值
                if (actualAge < minAge) {
                    // Progress 0 and 1, ages 16 and 17, both collapse to 17. Progress 35 and 36,
                    // ages 51 and 52, collapse to 51 in the branch below.
                    currentAge = 17; // 显示为<18
                } else if (actualAge > maxAge) {
                    currentAge = 51; // 显示为>50
                } else {
                    currentAge = actualAge;
                }

                updateAgeDisplay();
                updateAgeCard();

                // 首次拖动滑块时显示年龄卡片
                if (!hasShownCard) {
                    showAgeCardWithAnimation();
                    hasShownCard = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始滑动
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 结束滑动
            }
        });
    }

    /**
     * 更新年龄显示
     */
    private void updateAgeDisplay() {
        String ageText;
        if (currentAge < minAge) {
            ageText = "<18";
        } else if (currentAge > maxAge) {
            ageText = ">50";
        } else {
            ageText = String.valueOf(currentAge);
        }
        ageDisplayLabel.setText(ageText);
        yrsLabel.setText("YRS");
    }

    /**
     * 根据当前年龄更新卡片内容
     */
    private void updateAgeCard() {
        if (ageCardView != null) {
            ageCardView.updateContent(currentAge);
        }
    }

    /**
     * 带动画效果显示年龄卡片
     */
    private void showAgeCardWithAnimation() {
        ageCardView.setVisibility(View.VISIBLE);

        // 创建放大动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ageCardView, "alpha", 0f, 1f);
        // All three animators last 600 ms and start together, so the fade and the growth finish at
        // the same moment.
        alphaAnimator.setDuration(600);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ageCardView, "scaleX", 0.3f, 1f);
        scaleXAnimator.setDuration(600);
        // A tension of 2 makes the scale pass beyond 1 and then settle back.
        scaleXAnimator.setInterpolator(new OvershootInterpolator(2f));

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ageCardView, "scaleY", 0.3f, 1f);
        scaleYAnimator.setDuration(600);
        scaleYAnimator.setInterpolator(new OvershootInterpolator(2f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);

        // 设置初始状态
        ageCardView.setAlpha(0f);
        ageCardView.setScaleX(0.3f);
        ageCardView.setScaleY(0.3f);

        animatorSet.start();
    }

    /**
     * 进入下一步
     */
    private void goToNextStep() {
        // With no host callback there is no sheet data to fill in, so the step neither saves data
        // nor navigates.
        if (dataCallback == null){
            return;
        }

        //更新数据
        CompleteInfoReqVO sheetData = dataCallback.getSheetData();
        // The stored value is the clamped one, so "<18" is sent as 17 and ">50" as 51.
        sheetData.setAge(getCurrentAge());
        sheetData.setAgeGroup(getAgeType().getName());

        Bundle bundleToSend = new Bundle();
        // The key "requestData" is the one the activity side reads back from the bundle.
        bundleToSend.putSerializable("requestData", sheetData);
        // 发送数据给 Activity
        sendDataToActivity(bundleToSend);

        // 切换到生成中提示
        switchToGenerateTips();
        // 延迟跳转到下一页面，让用户看到提示
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextFragment(SheetInterestFragment.class, new Bundle());

                // 延迟300ms后重置状态到主内容，实现无缝切换
                handler.postDelayed(() -> {
                    resetToMainContent();
                }, 300);
            }
        }, 1200);
    }

    /**
     * 切换到生成中提示内容
     */
    private void switchToGenerateTips() {
        // 先隐藏主内容，然后显示生成中提示
        mainContentLayout.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> {
                    // INVISIBLE, not GONE, keeps the layout's space, so the tip can overlay it
                    // without the screen shifting.
                    mainContentLayout.setVisibility(View.INVISIBLE);
                })
                .start();

        generateTipsLayout.setVisibility(View.VISIBLE);
        // Setting alpha to 0 before the fade makes the tip start fully transparent, even though it
        // is already VISIBLE.
        generateTipsLayout.setAlpha(0f);
        generateTipsLayout.animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(200)
                .start();
    }

    /**
     * 重置到主内容状态
     */
    private void resetToMainContent() {
        // 取消所有动画并立即重置状态
        mainContentLayout.animate().cancel();
        // Cancelling first keeps any running fade from overwriting the visibility and alpha set
        // just below.
        generateTipsLayout.animate().cancel();

        // 立即显示主内容
        mainContentLayout.setVisibility(View.VISIBLE);
        mainContentLayout.setAlpha(1f);

        // 立即隐藏生成中提示
        generateTipsLayout.setVisibility(View.GONE);
        generateTipsLayout.setAlpha(0f);
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData(Bundle savedInstanceState) {
    }

    public int getCurrentAge() {
        return currentAge;
    }

    /**
     * 获取年龄类型
     * @return 年龄类型：少年、青壮年、中老年
     */
    public GuideConstants.AgeGroup getAgeType(){
        // Only the 17 marker falls here. For example, 34 is YONG_ADULT, while 35 and the 51 marker
        // are MIDDLE_AGED.
        if(currentAge < 18){
            return GuideConstants.AgeGroup.TEENAGER;
        } else if(currentAge <= 34){
            return GuideConstants.AgeGroup.YONG_ADULT;
        } else {
            return GuideConstants.AgeGroup.MIDDLE_AGED;
        }
    }
}
