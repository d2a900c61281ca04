/*
 * A guide step where the user picks a vision from scrolling chips or types one, then asks the
 * presenter to generate a role and fetch guidance before opening SheetPromptFragment. initViews
 * wires the header, chips, input field and next button. Typing or tapping a chip updates
 * selectedVision and the button state. The next button calls generateUserRoleNow and then
 * handleVisionGuideToNextStep, which swaps the form for a pulsing tips layout while
 * getVisionGuidance runs. The isAnimating flag, currentAnimationPhase and the main-looper
 * animationHandler are shared by the fade loop, the delayed navigation and the teardown in
 * onDestroyView.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.sheet.widgets.AutoScrollView;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.net.api.user.GenerateUserRoleNowResVO;
import ai.enjoy.net.api.user.VisionGuidanceResDTO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class SheetVisionFragment extends BaseGuideSheetFragment {
    // 愿景选项颜色
    private static final int[] VISION_COLORS = {
            0xFF0F4C81,
            0xFF88C40C,
            0xFFFEA809,
            0xFF0078D7,
            0xFFD94F70,
    };
    private static final int COLOR_BUTTON_START = 0xFFFF8D25;
    private static final int COLOR_BUTTON_END = 0xFFEF5400;
    private static final int COLOR_BUTTON_DISABLED = 0xFF2A2A2A;

    private SheetHeaderView headerView;
    private AutoScrollView autoScrollView;
    private EditText inputEditText;
    private EnjoyButton nextButton;

    private View mainContentLayout;
    private View generateTipsLayout;

    /**
     * Trimmed text of the input, rewritten on every edit; this is what goToNextStep sends, so a
     * chip tap reaches it only through setText firing the TextWatcher.
     */
    private String selectedVision;

    /**
     * Gate read by animateLoop and by each fade's end listener; once false, no further phase is
     * started.
     */
    private boolean isAnimating = false;
    private Runnable animationRunnable;
    /**
     * Bound to the main looper so every delayed runnable below touches views on the UI thread.
     */
    private Handler animationHandler = new Handler(Looper.getMainLooper());
    /**
     * Length of one half of the pulse, so a full fade-in plus fade-out cycle takes 2000 ms.
     */
    private static final long ANIMATION_DURATION = 1000L;
    private AnimationPhase currentAnimationPhase = AnimationPhase.FADE_IN;

    /**
     * Tells animateLoop which direction the next fade runs; each fade's end listener flips it.
     */
    private enum AnimationPhase {
        FADE_IN,
        FADE_OUT
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_vision;
    }

    @Override
    protected void initViews(View rootView) {
        headerView = rootView.findViewById(R.id.header_view);
        autoScrollView = rootView.findViewById(R.id.auto_scroll_view);
        inputEditText = rootView.findViewById(R.id.input_edit_text);
        nextButton = rootView.findViewById(R.id.next_button);

        mainContentLayout = rootView.findViewById(R.id.main_content_layout);
        generateTipsLayout = rootView.findViewById(R.id.generate_tips_layout);

        // Runs after every findViewById because each setup method dereferences these fields, e.g.
        // setupNextButton reads inputEditText through updateButtonState.
        setupHeader();
        setupOptions();
        setupInputField();
        setupNextButton();
    }

    /**
     * 设置头部
     */
    private void setupHeader() {
        headerView.setOnActionClickListener(new SheetHeaderView.OnActionClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
            @Override
            public void onSkipClick() {
                // Skipping hides the keyboard and goes straight to guidance with a null vision and
                // null role, bypassing generateUserRoleNow, so the bundle later carries nulls for
                // "vision" and "user_role".
                hideKeyboard();
                handleVisionGuideToNextStep(null,null);
            }
        });
        headerView.setTipsText("You'll begin small and grow into this role.");
        headerView.setTipsVisible(true);
        headerView.setSubTitle("Pick a vision.");
        headerView.setSubTitleVisible(true);
        headerView.setSkipVisible(true);
    }

    /**
     * 设置愿景选项
     */
    private void setupOptions() {

        // One chip per entry of the string array; an empty array yields no chips.
        String[] visionItemArray = getResources().getStringArray(R.array.visions_array);

        List<AutoScrollView.ScrollItem> visionItems = new ArrayList<>();
        for (int i = 0; i < visionItemArray.length; i++) {
            // Colors cycle by position modulo the palette size: with five colors, item 5 gets
            // color 0 and item 7 gets color 2.
            visionItems.add(new AutoScrollView.ScrollItem(
                    visionItemArray[i],
                    VISION_COLORS[i % VISION_COLORS.length]
            ));
        }

        // 配置AutoScrollView
        autoScrollView.setItemCornerRadius(30);
        autoScrollView.setItemPadding(16, 8);
        autoScrollView.setItemMargin(14);
        autoScrollView.setTextSize(18);
        autoScrollView.setTextColor(Color.WHITE);

        // 设置数据
        autoScrollView.setItems(visionItems);

        // 设置点击监听
        autoScrollView.setOnItemClickListener(new AutoScrollView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AutoScrollView.ScrollItem item) {
                String visionText = item.getText();
                if (inputEditText != null) {
                    // setText fires afterTextChanged, which updates selectedVision and the button;
                    // setSelection then puts the cursor at the end, e.g. at 12 for a 12-character
                    // vision.
                    inputEditText.setText(visionText);
                    inputEditText.setSelection(visionText.length());
                }
            }
        });
    }


    /**
     * 设置输入框
     */
    private void setupInputField() {
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means "  grow  " is sent as "grow", and whitespace-only input becomes
                // empty and disables the button.
                selectedVision = s.toString().trim();
                updateButtonState();
            }
        });
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the input field's window token, then clears focus so the field no longer holds
            // the cursor.
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
        inputEditText.clearFocus();
    }

    /**
     * 设置下一步按钮
     */
    private void setupNextButton() {
        // Called once before any edit so the button matches whatever text the field starts with.
        updateButtonState();
        ThrottleUtils.setThrottleClick(nextButton, view -> goToNextStep());
    }

    /**
     * 更新按钮状态
     */
    private void updateButtonState() {
        // Enabled only when the trimmed text is non-empty; variant 1 is applied when enabled and
        // variant 2 otherwise.
        boolean isEnabled = inputEditText != null
                && inputEditText.getText() != null
                && inputEditText.getText().toString().trim().length() > 0;

        if (nextButton != null) {
            nextButton.setEnabled(isEnabled);
            if (isEnabled) nextButton.setVariant(1);
            else nextButton.setVariant(2);
        }
    }

    /**
     * 设置按钮渐变背景
     */
    private void setButtonGradientBackground(Button button, int startColor, int endColor) {
        // Builds a left-to-right two-color gradient with 28 dp corners converted to pixels and
        // sets white text.
        int[] colors = {startColor, endColor};
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colors
        );
        gradientDrawable.setCornerRadius(DensityUtil.dpToPx(28f));
        button.setBackground(gradientDrawable);
        button.setTextColor(Color.WHITE);
    }

    /**
     * 设置按钮纯色背景
     */
    private void setButtonSolidBackground(Button button, int color) {
        // Same 28 dp rounded rectangle but one fill color, with translucent white text.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtil.dpToPx(28f));
        gradientDrawable.setColor(color);
        button.setBackground(gradientDrawable);
        button.setTextColor(0x66FFFFFF);
    }

    /**
     * 进入下一步
     */
    private void goToNextStep() {
        // Without a callback or presenter the tap does nothing and no loading indicator is shown.
        if (dataCallback == null || dataCallback.getPresenter() == null) return;

        dataCallback.showLoading();

        // On success the loading indicator is hidden and the vision plus the generated role go on
        // to guidance; on error the form stays visible and only a toast shows the message.
        dataCallback.getPresenter().generateUserRoleNow(selectedVision, new DataCallback<GenerateUserRoleNowResVO>() {
            @Override
            public void onSuccess(GenerateUserRoleNowResVO data) {
                dataCallback.hideLoading();
                handleVisionGuideToNextStep(selectedVision,data.getUserRoleNow());
            }

            @Override
            public void onError(int code,String message) {
                if (dataCallback == null) return;
                dataCallback.hideLoading();
                dataCallback.showToast(message);
            }
        });
    }

    /**
     * 进入下一步
     */
    private void handleVisionGuideToNextStep(String finalSelectedVision,String requiredUserRole) {

        // Started before the request so the tips fade in while getVisionGuidance is in flight.
        switchToGenerateTips();

        // 网络请求
        dataCallback.getPresenter().getVisionGuidance(finalSelectedVision, new DataCallback<VisionGuidanceResDTO>() {
            @Override
            public void onSuccess(VisionGuidanceResDTO data) {
                // If the view is already destroyed, nothing is scheduled and no navigation
                // happens.
                if (getView() == null) return;
                // 等待动画完成
                animationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The vision, the guidance content and the generated role reach
                        // SheetPromptFragment under these three keys.
                        Bundle bundle = new Bundle();
                        // 当前填写中的愿景Content
                        bundle.putString("vision", finalSelectedVision);
                        // 愿景Content的提示词
                        bundle.putString("prompt", data.getContent());
                        // 从愿景生成的期望用户角色
                        bundle.putString("user_role", requiredUserRole);
                        openNextFragment(SheetPromptFragment.class, bundle);

                        // Reset 300 ms after opening the next screen, so this form is back in its
                        // input state if the user returns.
                        animationHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetToInitialState();
                            }
                        }, 300);

                    }
                }, 3 * 1000);
            }

            @Override
            public void onError(int code,String message) {
                if (getView() == null) return;

                // 即使出错也延迟
                animationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        resetToInitialState();

                        if (dataCallback != null) {
                            dataCallback.showToast(message);
                        }

                    }
                }, 3 * 1000);

            }
        });

    }


    /**
     * 切换到生成提示界面
     */
    public void switchToGenerateTips() {
        if (mainContentLayout == null || generateTipsLayout == null) return;

        // The main content fades to alpha 0 over 500 ms but stays VISIBLE; resetToInitialState
        // later restores alpha 1.
        mainContentLayout.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The tips become visible at their current alpha, then startAnimation runs
                        // 1000 ms later and restarts them from alpha 0.
                        generateTipsLayout.setVisibility(View.VISIBLE);
                        animationHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startAnimation();
                            }
                        }, 1000);
                    }
                })
                .start();
    }

    /**
     * 恢复界面
     */
    public void resetToInitialState() {

        // stopAnimation clears isAnimating before cancelling, so an end callback from the
        // cancelled fade sees false and does not start the next phase.
        stopAnimation();

        // 恢复显示主内容
        if (mainContentLayout != null) {
            mainContentLayout.setVisibility(View.VISIBLE);
            mainContentLayout.setAlpha(1f);
        }

        // 隐藏生成提示
        if (generateTipsLayout != null) {
            // GONE plus alpha 0 leaves the tips ready for the next switchToGenerateTips, which
            // reveals them and fades from 0.
            generateTipsLayout.setVisibility(View.GONE);
            generateTipsLayout.setAlpha(0f);
        }

        isAnimating = false;

        currentAnimationPhase = AnimationPhase.FADE_IN;

    }


    /**
     * 开始动画
     */
    private void startAnimation() {
        if (generateTipsLayout == null) return;

        // Forces alpha 0 so the first FADE_IN always animates from fully transparent.
        generateTipsLayout.setVisibility(View.VISIBLE);
        generateTipsLayout.setAlpha(0f);

        isAnimating = true;
        currentAnimationPhase = AnimationPhase.FADE_IN;

        // 开始动画循环
        animateLoop();
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        isAnimating = false;
        // Only animationRunnable is removed here; the delayed navigation and reset runnables stay
        // scheduled, and onDestroyView clears them with removeCallbacksAndMessages(null).
        if (animationHandler != null && animationRunnable != null) {
            animationHandler.removeCallbacks(animationRunnable);
        }
        if (generateTipsLayout != null) {
            generateTipsLayout.animate().cancel();
        }
    }

    /**
     * 动画循环
     */
    private void animateLoop() {
        // Each call starts one fade, and its end listener flips the phase and calls again, so
        // alpha alternates 0 to 1 to 0 every 1000 ms until isAnimating goes false.
        if (!isAnimating || generateTipsLayout == null) return;

        switch (currentAnimationPhase) {
            case FADE_IN:
                // 淡入
                generateTipsLayout.animate()
                        .alpha(1f)
                        .setDuration(ANIMATION_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isAnimating) {
                                    currentAnimationPhase = AnimationPhase.FADE_OUT;
                                    animateLoop();
                                }
                            }
                        })
                        .start();
                break;

            case FADE_OUT:
                // 淡出
                generateTipsLayout.animate()
                        .alpha(0f)
                        .setDuration(ANIMATION_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isAnimating) {
                                    currentAnimationPhase = AnimationPhase.FADE_IN;
                                    animateLoop();
                                }
                            }
                        })
                        .start();
                break;
        }
    }

    @Override
    protected void loadData(Bundle arguments) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pulse and drops every pending runnable on the handler, so no delayed
        // navigation or reset runs against a destroyed view.
        stopAnimation();
        if (animationHandler != null) {
            animationHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chip scrolling resumes when the fragment returns to the foreground and is paused in
        // onPause.
        if (autoScrollView != null) autoScrollView.resumeAutoScroll();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (autoScrollView != null) autoScrollView.pauseAutoScroll();
    }

}
