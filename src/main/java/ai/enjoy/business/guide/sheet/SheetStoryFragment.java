/*
 * Shows an interest-based story screen in the guide sheet flow. loadData reads the selected
 * interests from the Bundle, picks one StoryConfig, and applyStoryConfig fills the header
 * subtitle, the avatar cluster, the two-colour top line, the animated percentage and the bottom
 * text. applyStoryConfig writes into the views bound in initViews, so those must be found before
 * loadData runs. The next button submits registration through dataCallback. On success the A/B
 * tutorial flow type chooses between opening the finalize step and a timed fade that opens the
 * avatar guide. A main-looper Handler carries the timed steps and is cleared in onDestroyView.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.sheet.longform3.SheetFinalizeFragment;
import ai.enjoy.business.guide.sheet.longform4.SheetAvatarGuideFragment;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.mgr.ABTestManager;
import ai.enjoy.net.api.user.RegisterCompleteInfoVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣引导 - Story Fragment
 */
public class SheetStoryFragment extends BaseGuideSheetFragment {

    private static final String TAG = "SheetStoryFragment";

    // 页面元素
    private SheetHeaderView headerView;
    /**
     * Faded to transparent during the LONG_FROM_4 transition and set back to full alpha by
     * resetForm4Views.
     */
    private View mainContentLayout;
    /**
     * Made visible once the fade ends and hidden again by resetForm4Views, so it only shows
     * between fade-out and navigation.
     */
    private View form4GenerateView;
    /**
     * Cleared and refilled by setupAvatars; children are placed by left and top margins, not by
     * gravity.
     */
    private FrameLayout avatarContainer;
    private TextView topDescriptionLabel;
    private TextView percentageNumberLabel;
    private TextView percentageDescriptionLabel;
    private TextView bottomDescriptionLabel;
    private EnjoyButton nextButton;

    /**
     * Container size in dp, used only to find its centre: 300 by 238 gives a centre at (150, 119)
     * dp for every avatar offset.
     */
    private static final int avatarContainerWidth = 300;
    private static final int avatarContainerHeight = 238;

    /**
     * Bound to the main looper so the delayed navigation and reset run on the UI thread;
     * onDestroyView removes everything still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 传递参数的key
    public static final String KEY_SELECTED_INTEREST_LIST = "selected_interest_list";

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_story;
    }

    @Override
    protected void initViews(View rootView) {
        // 查找视图
        headerView = rootView.findViewById(R.id.header_view);
        mainContentLayout = rootView.findViewById(R.id.main_content_layout);
        form4GenerateView = rootView.findViewById(R.id.form4_generate_view);
        avatarContainer = rootView.findViewById(R.id.avatar_container);
        topDescriptionLabel = rootView.findViewById(R.id.top_description_label);
        percentageNumberLabel = rootView.findViewById(R.id.percentage_number_label);
        percentageDescriptionLabel = rootView.findViewById(R.id.percentage_description_label);
        bottomDescriptionLabel = rootView.findViewById(R.id.bottom_description_label);
        nextButton = rootView.findViewById(R.id.next_button);

        setupHeader();
        setupNextButton();
    }

    /**
     * Both a null bundle and a missing or empty interest list show a toast, go back and return
     * before any view is filled.
     */
    @Override
    protected void loadData(Bundle params) {
        if (params == null) {
            EToast.showCustom(getActivity(), "params is null", Toast.LENGTH_SHORT);
            XLog.tag(TAG).e("params is null");
            onBackPressed();
            return;
        }

        // 获取选中的兴趣列表
        ArrayList<String> selectedInterestList = params.getStringArrayList(KEY_SELECTED_INTEREST_LIST);
        if (selectedInterestList == null || selectedInterestList.isEmpty()) {
            EToast.showCustom(getActivity(), "No interests selected", Toast.LENGTH_SHORT);
            onBackPressed();
            return;
        }

        // Only reached with at least one interest, which getStoryConfig relies on when it reads
        // index 0.
        StoryConfig storyConfig = getStoryConfig(selectedInterestList);
        applyStoryConfig(storyConfig);
    }

    /**
     * More than one interest always gives MULTIPLE_CHOICES, whatever the values are. A single
     * interest is compared to each InterestType name with case-sensitive equals, and no match
     * falls back to ADVENTURES; for example ["a", "b"] gives MULTIPLE_CHOICES and an unknown
     * single name gives ADVENTURES.
     */
    private StoryConfig getStoryConfig(List<String> selectedInterestList) {
        if (selectedInterestList.size() > 1) {
            return StoryConfig.MULTIPLE_CHOICES;
        }
        // Try to match each InterestType by its name
        String localizedInterest = selectedInterestList.get(0);
        for (GuideConstants.InterestType interestType : GuideConstants.InterestType.values()) {
            if (interestType.getName().equals(localizedInterest)) {
                return StoryConfig.fromInterestType(interestType);
            }
        }

        return StoryConfig.ADVENTURES;
    }

    /**
     * Each constant holds a subtitle, a top line, a percentage line, a bottom line and eight
     * drawable ids. setTopDescription colours a top line that begins with "Our players ".
     * setPercentageText animates a percentage line only when its first word is a number with a "%"
     * followed by a space.
     */
    private enum StoryConfig {
        MULTIPLE_CHOICES(
                "Fantastic Choices!",
                "Our players love how many activities there are! ",
                "91% do several together.",
                "Build your home. Design your outfits. Meet the soulmate you never had. Your personal story awaits.",
                new int[]{
                        R.drawable.login_story_avatar0,
                        R.drawable.login_story_avatar1,
                        R.drawable.login_story_home2,
                        R.drawable.login_story_avatar3,
                        R.drawable.login_story_avatar4,
                        R.drawable.login_story_home5,
                        R.drawable.login_story_ring,
                        R.drawable.login_story_avatar7
                }
        ),
        ADVENTURES(
                "Live your personal story.",
                "Our players love storytelling and adventures.",
                "78% create their own.",
                "Choose an adventure created by others or create your own storyline! Enjoy is your RP theme park.",
                new int[]{
                        R.drawable.login_story_avatar0,
                        R.drawable.login_story_avatar1,
                        R.drawable.login_story_avatar2,
                        R.drawable.login_story_avatar3,
                        R.drawable.login_story_avatar4,
                        R.drawable.login_story_avatar5,
                        R.drawable.login_story_avatar6,
                        R.drawable.login_story_avatar7
                }
        ),
        HOME_DECORATIONS(
                "Your home is your canvas.",
                "Our players love home decorations.",
                "72% are home designers.",
                "Decorate your home with your personal design and show off your taste and creativity.",
                new int[]{
                        R.drawable.login_story_home0,
                        R.drawable.login_story_avatar1,
                        R.drawable.login_story_home2,
                        R.drawable.login_story_avatar3,
                        R.drawable.login_story_avatar4,
                        R.drawable.login_story_home5,
                        R.drawable.login_story_avatar6,
                        R.drawable.login_story_avatar7
                }
        ),
        FASHION(
                "This week is fashion week.",
                "Our players are fashionistas.",
                "87% create unique looks.",
                "Design the next era-defining fashion and dress up your friends.",
                new int[]{
                        R.drawable.login_story_avatar0,
                        R.drawable.login_story_avatar1,
                        R.drawable.login_story_avatar2,
                        R.drawable.login_story_avatar3,
                        R.drawable.login_story_avatar4,
                        R.drawable.login_story_avatar5,
                        R.drawable.login_story_avatar6,
                        R.drawable.login_story_avatar7
                }
        ),
        ROMANCE(
                "Find someone special.",
                "Our players appreciate intimacy and romance.",
                "83% explore relationships.",
                "Have a fling or meet your soulmate, the world is your oyster.",
                new int[]{
                        R.drawable.login_story_avatar0,
                        R.drawable.login_story_avatar1,
                        R.drawable.login_story_avatar2,
                        R.drawable.login_story_avatar3,
                        R.drawable.login_story_avatar4,
                        R.drawable.login_story_avatar5,
                        R.drawable.login_story_avatar6,
                        R.drawable.login_story_avatar7
                }
        ),
        FRIENDSHIP(
                "Meet someone who gets it.",
                "Our players appreciate meaningful relationships.",
                "89% gain new friends.",
                "Your ultimate friend is always here for you.",
                new int[]{
                        R.drawable.login_story_avatar0,
                        R.drawable.login_story_avatar1,
                        R.drawable.login_story_avatar2,
                        R.drawable.login_story_avatar3,
                        R.drawable.login_story_avatar4,
                        R.drawable.login_story_avatar5,
                        R.drawable.login_story_avatar6,
                        R.drawable.login_story_avatar7
                }
        ),
        MEET_OTHER_PLAYERS(
                "Real vibes, real connections.",
                "Our players enjoy meeting other players.",
                "71% is here to meet you.",
                "Build community and explore the world together. Enjoy!",
                new int[]{
                        R.drawable.login_story_avatar0,
                        R.drawable.login_story_avatar1,
                        R.drawable.login_story_avatar2,
                        R.drawable.login_story_avatar3,
                        R.drawable.login_story_avatar4,
                        R.drawable.login_story_avatar5,
                        R.drawable.login_story_avatar6,
                        R.drawable.login_story_avatar7
                }
        );

        final String title;
        final String topDescription;
        final String percentageText;
        final String bottomDescription;
        /**
         * Index 0 becomes the centre avatar and indexes 1 to 7 fill the outer ring; setupAvatars
         * reads index 0 without a check, so the array must not be empty.
         */
        final int[] avatarImages;

        StoryConfig(String title, String topDescription, String percentageText, String bottomDescription, int[] avatarImages) {
            this.title = title;
            this.topDescription = topDescription;
            this.percentageText = percentageText;
            this.bottomDescription = bottomDescription;
            this.avatarImages = avatarImages;
        }

        /**
         * Maps each listed InterestType to the constant of the same name; any InterestType not
         * listed here falls back to ADVENTURES.
         */
        static StoryConfig fromInterestType(GuideConstants.InterestType type) {
            switch (type) {
                case ADVENTURES:
                    return ADVENTURES;
                case HOME_DECORATIONS:
                    return HOME_DECORATIONS;
                case FASHION:
                    return FASHION;
                case ROMANCE:
                    return ROMANCE;
                case FRIENDSHIP:
                    return FRIENDSHIP;
                case MEET_OTHER_PLAYERS:
                    return MEET_OTHER_PLAYERS;
                default:
                    return ADVENTURES;
            }
        }
    }

    /**
     * Pushes every field of the chosen config into the views; the percentage step also starts its
     * count-up animation.
     */
    private void applyStoryConfig(StoryConfig config) {
        headerView.setSubTitle(config.title);
        setupAvatars(config.avatarImages);
        setTopDescription(config.topDescription);
        setPercentageText(config.percentageText);
        bottomDescriptionLabel.setText(config.bottomDescription);
    }

    /**
     * The header action button goes back, the tips are hidden and the subtitle is shown so the
     * config title set later is visible.
     */
    private void setupHeader() {
        headerView.setOnActionClickListener(this::onBackPressed);
        headerView.setTipsVisible(false);
        headerView.setSubTitleVisible(true);
    }

    /**
     * Clicks are routed through ThrottleUtils.setThrottleClick before goToNextStep runs.
     */
    private void setupNextButton() {
        ThrottleUtils.setThrottleClick(nextButton, v -> {
            goToNextStep();
        });
    }

    /**
     * Returns silently when there is no callback or presenter. The loading state is shown first,
     * and the feature ids are written into the sheet data so they are in place when
     * submitRegistration runs.
     */
    private void goToNextStep() {
        if (dataCallback == null || dataCallback.getPresenter() == null) {
            return;
        }


        dataCallback.showLoading();

        dataCallback.getSheetData().setFeatureIds(GuideConstants.getFeatureIds());


        dataCallback.submitRegistration(new DataCallback<RegisterCompleteInfoVO>() {
            @Override
            public void onSuccess(RegisterCompleteInfoVO result) {
                // Calling equals on the constant means a null flow type from ABTestManager takes
                // the else branch without a NullPointerException.
                if (GuideConstants.TutorialFlowType.LONG_FROM_4.equals(ABTestManager.getInstance().getTutorialFlowType())) {
                    XLog.tag(TAG).d("goToNextStep: matched LONG_FROM_4");
                    showForm4TransitionAndNavigate();
                } else {
                    // The null check keeps the log call from dereferencing a missing flow type; an
                    // empty string is logged instead.
                    XLog.tag(TAG).d("goToNextStep: not matched LONG_FROM_4, tutorialFlowType=%s",
                            ABTestManager.getInstance().getTutorialFlowType() == null ? "" : ABTestManager.getInstance().getTutorialFlowType().getName());
                    openNextFragment(SheetFinalizeFragment.class, new Bundle());
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });

    }

    /**
     * Returns at once if the view is already gone. Otherwise it disables the root view and the
     * button, hides the subtitle and fades the main content over 500 ms; for example, a tap at 0
     * ms shows the generating view at 500 ms, navigates at 1500 ms and resets at 1800 ms.
     */
    private void showForm4TransitionAndNavigate() {
        if (getView() == null) {
            return;
        }

        getView().setEnabled(false);
        nextButton.setEnabled(false);
        headerView.setSubTitleVisible(false);

        mainContentLayout.animate()
                .alpha(0)
                .setDuration(500)
                .withEndAction(() -> {
                    form4GenerateView.setVisibility(View.VISIBLE);
                    // Posted through the shared handler rather than the view so onDestroyView can
                    // cancel it if the fragment's view goes away first.
                    handler.postDelayed(() -> {
                        Bundle bundle = new Bundle();
                        // The avatar guide receives step 1 under the "step" key.
                        bundle.putInt("step", 1);
                        openNextFragment(SheetAvatarGuideFragment.class, bundle);
                        // Runs 300 ms after navigation so this screen is back in its original
                        // state if the user returns to it.
                        handler.postDelayed(this::resetForm4Views, 300);
                    }, 1000);
                })
                .start();
    }

    /**
     * Each view is null-checked because this runs from a delayed post; it undoes every change made
     * by showForm4TransitionAndNavigate.
     */
    private void resetForm4Views() {
        if (mainContentLayout != null) {
            mainContentLayout.setAlpha(1f);
        }
        if (form4GenerateView != null) {
            form4GenerateView.setVisibility(View.GONE);
        }
        if (getView() != null) {
            getView().setEnabled(true);
        }
        if (nextButton != null) {
            nextButton.setEnabled(true);
        }
        if (headerView != null) {
            headerView.setSubTitleVisible(true);
        }
    }

    /**
     * Clears the container first so a repeated call replaces the avatars instead of stacking them.
     * The centre avatar is 92 dp, placed at dp(150) - dp(46) from the left and dp(119) - dp(46)
     * from the top, which centres it in the container.
     */
    private void setupAvatars(int[] avatarImages) {
        avatarContainer.removeAllViews();

        // 中心头像（92x92）
        int centerSize = 92;
        ImageView centerImageView = createAvatarView(avatarImages[0], dpToPx(centerSize), true);
        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(dpToPx(centerSize), dpToPx(centerSize));
        centerParams.leftMargin = dpToPx(avatarContainerWidth / 2) - dpToPx(centerSize / 2);
        centerParams.topMargin = dpToPx(avatarContainerHeight / 2) - dpToPx(centerSize / 2);
        avatarContainer.addView(centerImageView, centerParams);

        // 周围头像的位置：{x偏移, y偏移, 尺寸}
        int[][] positions = {
                {47, -67, 39},
                {87, -2, 60},
                {62, 67, 36},
                {4, 91, 56},
                {-69, 62, 40},
                {-85, -11, 56},
                {-33, -69, 40}
        };

        // 添加周围头像
        for (int i = 0; i < positions.length && i + 1 < avatarImages.length; i++) {
            // The loop stops after the seven positions or when avatarImages runs out, whichever
            // comes first, so extra images are ignored and a short array simply leaves places
            // empty.
            int[] pos = positions[i];
            int size = pos[2];
            ImageView imageView = createAvatarView(avatarImages[i + 1], dpToPx(size), false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(size), dpToPx(size));
            // Offsets are relative to the container centre, and half the size is subtracted to
            // centre the image there. For {47, -67, 39}: left is dp(197) - dp(19) and top is
            // dp(52) - dp(19), since 39 / 2 truncates to 19.
            params.leftMargin = dpToPx(pos[0] + avatarContainerWidth / 2) - dpToPx(size / 2);
            params.topMargin = dpToPx(pos[1] + avatarContainerHeight / 2) - dpToPx(size / 2);
            avatarContainer.addView(imageView, params);
        }
    }

    /**
     * The image is centre-cropped, then clipped to its outline so it shows as a circle.
     */
    private ImageView createAvatarView(int imageRes, int size, boolean hasWhiteBorder) {
        ImageView imageView = new ImageView(requireContext());
        imageView.setImageResource(imageRes);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 设置圆形裁剪
        imageView.setClipToOutline(true);
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval uses the view's current width and height, so the circle follows
                // whatever size its LayoutParams give it.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });

        return imageView;
    }

    /**
     * Text starting with "Our players " gets those 12 characters in orange and the rest in white
     * through two spans; any other text is set plain and the whole label is made white.
     */
    private void setTopDescription(String fullText) {
        if (fullText.startsWith("Our players ")) {
            String firstPart = "Our players ";
            SpannableString spannableString = new SpannableString(fullText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F48723")), 0, firstPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), firstPart.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            topDescriptionLabel.setText(spannableString);
        } else {
            topDescriptionLabel.setText(fullText);
            topDescriptionLabel.setTextColor(Color.WHITE);
        }
    }

    private void setPercentageText(String fullText) {
        // A limit of 2 splits only at the first space: "91% do several together." gives "91%" and
        // "do several together.".
        String[] components = fullText.split(" ", 2);
        // 如果成功提取到两个部分（百分比和描述）
        if (components.length >= 2) {
            String number = components[0];
            String text = components[1];
            percentageDescriptionLabel.setText(text);
            animatePercentageNumber(number);
        } else {
            // With no space the whole string goes into the number label unanimated, and the
            // description is cleared.
            percentageNumberLabel.setText(fullText);
            percentageDescriptionLabel.setText("");
        }
    }

    private void animatePercentageNumber(String number) {
        // The first word must be digits, with an optional "%", or parseInt throws. "78%" becomes
        // 78 and the label counts from 0% to 78% over 800 ms, slowing near the end.
        int target = Integer.parseInt(number.replace("%", ""));
        ValueAnimator animator = ValueAnimator.ofInt(0, target);
        animator.setDuration(800);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            percentageNumberLabel.setText(value + "%");
        });
        animator.start();
    }

    // dp转px
    private int dpToPx(int dp) {
        // Converts through DensityUtil.dpToPx; setupAvatars converts each term separately before
        // subtracting, so positions are built from already-converted values.
        return DensityUtil.dpToPx(dp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending fade-end steps so navigation and reset don't run against a destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
    }
}
