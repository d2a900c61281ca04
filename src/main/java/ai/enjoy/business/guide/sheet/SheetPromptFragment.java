/*
 * Shows a prompt and a "begin journey as" line built from the fragment arguments. On a Next tap it
 * cross-fades to a generating-tips panel, opens SheetNamingFragment 1200 ms later, and restores
 * the main content 300 ms after that, so the original screen is shown again if the user comes
 * back. One main-looper Handler schedules both delayed steps, and onDestroyView drops anything
 * still pending.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

public class SheetPromptFragment extends BaseGuideSheetFragment {
    private static final String TAG = "SheetPromptFragment";
    public static final String KEY_PROMPT = "prompt";
    public static final String KEY_USER_ROLE = "user_role";
    public static final String KEY_VISION = "vision";

    private SheetHeaderView headerView;
    private TextView promptTextView;
    private TextView visionTextView;
    private EnjoyButton nextButton;
    private View mainContentLayout;
    private View generateTipsLayout;

    /**
     * Holds both delayed steps of the Next transition, so clearing it in onDestroyView cancels
     * navigation and reset together.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_prompt;
    }

    @Override
    protected void initViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        promptTextView = view.findViewById(R.id.prompt_text_view);
        visionTextView = view.findViewById(R.id.vision_text_view);
        nextButton = view.findViewById(R.id.next_button);
        mainContentLayout = view.findViewById(R.id.main_content_layout);
        generateTipsLayout = view.findViewById(R.id.generate_tips_layout);

        setupHeader();
        setupNextButton();
    }

    private void setupHeader() {
        headerView.setOnActionClickListener(() -> onBackPressed());
        headerView.setTipsText("Your adventures are what you make of them.");
        headerView.setTipsVisible(true);
    }

    private void setupNextButton() {
        // Timeline from the tap: the fade starts at 0 ms, navigation runs at 1200 ms, and the
        // reset runs at 1500 ms.
        ThrottleUtils.setThrottleClick(nextButton, v -> {
            switchToGenerateTips();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextFragment(SheetNamingFragment.class, new Bundle());
                    // The reset runs after the new fragment is opened, so the swap back is not
                    // seen during the transition.
                    handler.postDelayed(() -> resetToMainContent(), 300);
                }
            }, 1200);
        });
    }

    @Override
    protected void loadData(Bundle arguments) {
        // With no arguments the user gets a toast, the error is logged, and the screen goes back
        // before any view is touched.
        if (arguments == null) {
            EToast.showCustom(getActivity(), "params is null", Toast.LENGTH_SHORT);
            XLog.tag(TAG).e("params is null");
            onBackPressed();
            return;
        }

        String prompt = arguments.getString(KEY_PROMPT);
        String vision = arguments.getString(KEY_VISION);
        // The a_new_visitor text is used when the key is absent or holds null.
        String userRole = arguments.getString(KEY_USER_ROLE, getString(R.string.a_new_visitor));

        // An empty or missing prompt leaves the layout's own text in place.
        if (promptTextView != null && !TextUtils.isEmpty(prompt)) {
            promptTextView.setText(prompt);
        }

        if (visionTextView != null) {
            String visionDisplayText = getString(R.string.begin_journey_as, userRole);
            visionTextView.setText(visionDisplayText);
        }
    }

    private void switchToGenerateTips() {
        // The view ends INVISIBLE rather than GONE, so it keeps its space and the layout does not
        // jump.
        mainContentLayout.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> mainContentLayout.setVisibility(View.INVISIBLE))
                .start();

        // Alpha is set to 0 before the fade-in so the panel does not flash at full opacity. The
        // 200 ms start delay makes it overlap the last 100 ms of the 300 ms fade-out.
        generateTipsLayout.setVisibility(View.VISIBLE);
        generateTipsLayout.setAlpha(0f);
        generateTipsLayout.animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(200)
                .start();
    }

    private void resetToMainContent() {
        // Cancelling first stops a pending withEndAction from setting the main content INVISIBLE
        // after it has been restored, because cancelled animations skip their end actions.
        mainContentLayout.animate().cancel();
        generateTipsLayout.animate().cancel();

        mainContentLayout.setVisibility(View.VISIBLE);
        mainContentLayout.setAlpha(1f);
        generateTipsLayout.setVisibility(View.GONE);
        generateTipsLayout.setAlpha(0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // A null token removes every pending post, so openNextFragment cannot run after the
            // view is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
