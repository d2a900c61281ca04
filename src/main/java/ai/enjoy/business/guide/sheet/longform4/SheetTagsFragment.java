/*
 * Lets the user pick one race from six rows built in code, or skip, and then sends the avatar
 * creation request. selectedIndex records the single selection and decides which of two enter
 * buttons is shown. Both the enter button and the header's skip call createAvatar. createAvatar
 * pairs the optional race with the file details received from the display screen and sends them
 * through the callback's presenter. On success the content fades out, the generate view appears,
 * and a post on the shared handler closes the sheet a second later; onDestroyView clears that
 * handler.
 */
package ai.enjoy.business.guide.sheet.longform4;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.sheet.BaseGuideSheetFragment;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.net.api.common.FileInfoVO;
import ai.enjoy.net.api.companion.GuidanceCreateStandReqVO;
import ai.enjoy.net.api.companion.UgcTaskResultVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.IconFontView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 选种族：选中后显示可点击的 enter 按钮；点 skip 则不传 race。
 */
public class SheetTagsFragment extends BaseGuideSheetFragment {

    private static final int COLOR_BUTTON_START = 0xFFFF8D25;
    private static final int COLOR_BUTTON_END = 0xFFEF5400;
    private static final int COLOR_BUTTON_DISABLED = 0xFF2A2A2A;
    private SheetHeaderView headerView;
    private LinearLayout racesContent;
    private LinearLayout optionsContainer;
    private EnjoyButton enterDisableButton;
    private EnjoyButton enterButton;
    private View generateView;
    /**
     * Main-looper handler that carries the delayed finishSheet call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means nothing is selected. Only onOptionClicked changes it, and never back to -1, so a
     * selection cannot be cleared.
     */
    private int selectedIndex = -1;
    private final String[] options = {"Latino", "White", "East Asian", "South Asian", "Black", "Mixed Ancestry"};
    /**
     * Holds only the option rows and not the spacers, so position i matches options[i], while
     * optionsContainer's children alternate rows and spacers.
     */
    private List<View> optionViews = new ArrayList<>();

    private String filePath;
    private String fileUrl;
    private String fileName;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_tags;
    }

    @Override
    protected void initViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        racesContent = view.findViewById(R.id.races_content);
        optionsContainer = view.findViewById(R.id.options_container);
        enterDisableButton = view.findViewById(R.id.enter_disable_button);
        enterButton = view.findViewById(R.id.enter_button);
        generateView = view.findViewById(R.id.generate_view);

        setupHeader();
        setupOptions();
        setupButtons();
    }

    private void setupHeader() {
        headerView.setOnActionClickListener(new SheetHeaderView.OnActionClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onSkipClick() {
                // Skip sends the request without a race, whatever row is selected.
                createAvatar(true);
            }
        });
        headerView.setTipsVisible(false);
        headerView.setSkipVisible(true);
        headerView.setProgress(98);
    }

    private void setupOptions() {
        // Clears both the container and the list before building, so running this again does not
        // duplicate rows.
        optionsContainer.removeAllViews();
        optionViews.clear();
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            View optionView = createOptionView(options[i], index);
            optionViews.add(optionView);
            optionsContainer.addView(optionView);
            // A 12dp spacer goes between rows and none after the last; six options give five
            // spacers and eleven children.
            if (i < options.length - 1) {
                View space = new View(requireContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx(12.0F));
                optionsContainer.addView(space, params);
            }
        }
    }

    private View createOptionView(String title, int index) {
        LinearLayout container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(DensityUtil.dpToPx(20.0F), 0, DensityUtil.dpToPx(20.0F), 0);
        // The index is stored as a tag, but the click listener uses the captured index instead.
        container.setTag(Integer.valueOf(index));
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(72.0F));
        container.setLayoutParams(containerParams);
        container.setBackground(createOptionBackground(false));
        container.setClickable(true);
        container.setFocusable(true);

        IconFontView icon = new IconFontView(requireContext());
        icon.setIconCodeFromResource(R.string.icon_fat_star);
        icon.setTextSize(28);
        icon.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        icon.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(28.0F),
                DensityUtil.dpToPx(28.0F));
        icon.setLayoutParams(iconParams);
        container.addView(icon);

        TextView label = new TextView(requireContext());
        label.setText(title);
        label.setTextColor(Color.WHITE);
        label.setTextSize(18);
        UIUtil.applyHindTypefaceWithWeight(getContext(), label, 500);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMarginStart(DensityUtil.dpToPx(16.0F));
        label.setLayoutParams(labelParams);
        container.addView(label);

        container.setOnClickListener(v -> onOptionClicked(index));
        return container;
    }

    /**
     * Returns a new drawable on each call: orange_600 when selected, white_alpha_10 otherwise,
     * both with 12dp corners.
     */
    private Drawable createOptionBackground(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dpToPx(12.0F));
        if (selected) {
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.orange_600));
        } else {
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.white_alpha_10));
        }
        return drawable;
    }

    private void onOptionClicked(int index) {
        // Tapping the selected row again does nothing.
        if (selectedIndex == index) return;
        selectedIndex = index;
        updateAllOptionsAppearance();
        updateButtonState();
    }

    private void updateAllOptionsAppearance() {
        // Every row is repainted so the previously selected row loses its highlight.
        for (int i = 0; i < optionViews.size(); i++) {
            boolean isSelected = (i == selectedIndex);
            optionViews.get(i).setBackground(createOptionBackground(isSelected));
        }
    }

    private void updateButtonState() {
        // The enabled state is shown by swapping which of the two buttons is visible, not by
        // toggling setEnabled on one button.
        if (selectedIndex >= 0) {
            enterButton.setVisibility(View.VISIBLE);
            enterDisableButton.setVisibility(View.GONE);
        } else {
            enterButton.setVisibility(View.GONE);
            enterDisableButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupButtons() {
        // Only enterButton gets a click handler; the disabled one never acts.
        enterDisableButton.setEnabled(false);
        ThrottleUtils.setThrottleClick(enterButton, v -> createAvatar(false));
    }

    private void createAvatar(boolean isSkip) {
        // Without a callback or presenter it returns silently, before any loading indicator is
        // shown.
        if (dataCallback == null || dataCallback.getPresenter() == null) return;
        GuidanceCreateStandReqVO vo = new GuidanceCreateStandReqVO();
        // The range check keeps options[selectedIndex] from being read with -1.
        if (!isSkip && selectedIndex >= 0 && selectedIndex < options.length) {
            vo.setRace(options[selectedIndex]);
        }
        List<FileInfoVO> referenceImages = new ArrayList<>();
        // Always one reference image, built from the Bundle values, which may be null.
        FileInfoVO fileInfo = new FileInfoVO(fileName, fileUrl);
        fileInfo.setFilePath(filePath);
        referenceImages.add(fileInfo);
        vo.setReferenceImages(referenceImages);
        // Both result callbacks hide the loading indicator.
        dataCallback.showLoading();
        dataCallback.getPresenter().createStandInGuidance(vo, new DataCallback<UgcTaskResultVO>() {
            @Override
            public void onSuccess(UgcTaskResultVO result) {
                dataCallback.hideLoading();
                showGenerateViewAndNavigate();
            }

            @Override
            public void onError(int code, String message) {
                dataCallback.hideLoading();
                // This one code gets a fixed message; all other errors show the message returned
                // with the error.
                if (code == 500011) {
                    dataCallback.showToast("Too many retries.");
                } else {
                    dataCallback.showToast(message);
                }
            }
        });
    }

    private void showGenerateViewAndNavigate() {
        // The view may already be gone when the request completes.
        if (getView() == null) return;
        getView().setEnabled(false);
        // Fades the content over 500ms, then shows generateView and closes the sheet 1000ms later,
        // about 1.5s in total.
        ObjectAnimator anim = ObjectAnimator.ofFloat(racesContent, "alpha", 1f, 0f);
        anim.setDuration(500);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                generateView.setVisibility(View.VISIBLE);
                handler.postDelayed(() -> {
                    // dataCallback is checked again because it is read a second after the post.
                    if (dataCallback != null) {
                        dataCallback.finishSheet();
                    }
                }, 1000);
            }
        });
        anim.start();
    }

    @Override
    protected void loadData(Bundle data) {
        if (data == null) return;
        filePath = data.getString("file_path");
        fileUrl = data.getString("file_url");
        fileName = data.getString("file_name");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending finishSheet, so a view destroyed during the one-second wait does not
        // close the sheet afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Paints a left-to-right gradient from startColor to endColor with 28dp corners and sets white
     * text.
     */
    private void setButtonGradientBackground(Button button, int startColor, int endColor) {
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gradient.setCornerRadius(DensityUtil.dpToPx(28.0F));
        button.setBackground(gradient);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Fills the button with color and 28dp corners; the text colour is fixed to 0x66FFFFFF,
     * whatever colour is passed in.
     */
    private void setButtonSolidBackground(Button button, int color) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(DensityUtil.dpToPx(28.0F));
        gradient.setColor(color);
        button.setBackground(gradient);
        int disabledTextColor = 0x66FFFFFF;
        button.setTextColor(disabledTextColor);
    }
}
