/*
 * Shows one step of a three-step avatar introduction, with its image, title and subtitle chosen by
 * the step number that loadData reads from the arguments Bundle. Each press of Next opens a fresh
 * instance of this fragment with the step increased by one. After the third step it opens
 * SheetUploadFragment instead. updateUI writes into the views found in initViews, so initViews
 * must have run before loadData.
 */
package ai.enjoy.business.guide.sheet.longform4;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.BaseGuideSheetFragment;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EnjoyButton;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 长流程4 avatar 引导，共3步：各步 avatar 图、标题、副标题；第1步隐藏返回按钮
 */
public class SheetAvatarGuideFragment extends BaseGuideSheetFragment {

    /** Bundle 键：当前步骤 1..3 */
    public static final String KEY_STEP = "step";

    /**
     * Bounds both the index check in updateUI and the step at which goToNextStep leaves for the
     * upload screen, so titles, subtitles and avatarImages each need this many entries.
     */
    private static final int TOTAL_STEPS = 3;

    private static final int COLOR_BUTTON_START = 0xFFFF8D25;
    private static final int COLOR_BUTTON_END = 0xFFEF5400;
    private SheetHeaderView headerView;
    private ImageView avatarImage;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private EnjoyButton nextButton;
    /**
     * 1-based step; stays 1 when the Bundle is null or has no KEY_STEP.
     */
    private int step = 1;

    /**
     * titles, subtitles and avatarImages are parallel arrays indexed by step - 1.
     */
    private final String[] titles = {"Build Avatar", "Customize Outfits", "Create Media Content"};
    private final String[] subtitles = {
            "Recreate anyone - including yourself.",
            "Avatars can wear unlimited outfits.",
            "Create moments, photos and videos."
    };
    private final int[] avatarImages = {
            R.drawable.longform4_avatar1,
            R.drawable.longform4_avatar2,
            R.drawable.longform4_avatar3
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_avatar_guide;
    }

    @Override
    protected void initViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        avatarImage = view.findViewById(R.id.avatar_image);
        titleLabel = view.findViewById(R.id.title_label);
        subtitleLabel = view.findViewById(R.id.subtitle_label);
        nextButton = view.findViewById(R.id.next_button);

        setupHeader();
        setupNextButton();
    }

    private void setupHeader() {
        headerView.setOnActionClickListener(new SheetHeaderView.OnActionClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        headerView.setTipsVisible(false);
        // A fixed progress value; the display and tags screens that follow set 97 and 98.
        headerView.setProgress(96);
    }

    private void setupNextButton() {
        // The click goes through ThrottleUtils rather than a plain OnClickListener.
        ThrottleUtils.setThrottleClick(nextButton, v -> goToNextStep());
    }

    /**
     * Example: on step 2 a new instance is opened with step 3; on step 3 the upload screen is
     * opened with an empty Bundle.
     */
    private void goToNextStep() {
        if (step < TOTAL_STEPS) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_STEP, step + 1);
            openNextFragment(SheetAvatarGuideFragment.class, bundle);
        } else {
            // 最后一步：进入上传页
            openNextFragment(SheetUploadFragment.class, new Bundle());
        }
    }

    @Override
    protected void loadData(Bundle data) {
        if (data != null) {
            step = data.getInt(KEY_STEP, 1);
        }
        updateUI();
    }

    private void updateUI() {
        // Converts the step to an array index; a step such as 0 or 4 returns early and leaves the
        // views and the back button as the layout set them.
        int i = step - 1;
        if (i < 0 || i >= TOTAL_STEPS) return;
        avatarImage.setImageResource(avatarImages[i]);
        titleLabel.setText(titles[i]);
        subtitleLabel.setText(subtitles[i]);

        // Only the first step hides the back button.
        headerView.setBackVisible(step != 1);

        updateAvatarLayout();
    }


    /**
     * Paints a left-to-right gradient from startColor to endColor with 28dp corners and sets white
     * text.
     */
    private void setButtonGradientBackground(Button button, int startColor, int endColor) {
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gradient.setCornerRadius(dpToPx(28));
        button.setBackground(gradient);
        button.setTextColor(Color.WHITE);
    }

    /** 根据步骤更新 avatar 图片左右内边距 */
    private void updateAvatarLayout() {
        int paddingDp;
        // Step 2 uses 39dp and step 3 uses 40dp; any other step, including 1, uses 85dp on both
        // sides, which shrinks the first image the most.
        switch (step) {
            case 2:
                paddingDp = 39;
                break;
            case 3:
                paddingDp = 40;
                break;
            default:
                paddingDp = 85;
                break;
        }
        int paddingPx = dpToPx(paddingDp);
        avatarImage.setPadding(paddingPx, 0, paddingPx, 0);
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
