package ai.enjoy.pages.presenters.tutorial;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The homepage tutorial a new user meets after the guide sheets: both its ends (going on to the
 * coffee bar, or skipping) pay the places' reward once and move the guide on.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialPresenterTest {

    private BackendStub backend;
    private HomepageActivity home;
    private TutorialPresenter presenter;
    private int coinsBefore;

    private void openHomepageInTutorial() {
        backend = BackendStub.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = AppLauncher.start(launch);
        assertNotNull(AppLauncher.awaitNextStarted(splash, 20_000)); // the guest is in; the sheets open
        GuideManager.getInstance().setGuideStep(GuideStepEnum.TUTORIAL_HOMEPAGE);
        coinsBefore = RightsApiStub.quantities(LoginManager.getInstance().getUserId()).get("GOLD_COIN");
        home = (HomepageActivity) AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class)
                .putExtra(TutorialPresenter.INTENT_KEY_TUTORIAL_TYPE, "default"));
        presenter = (TutorialPresenter) home.getTutorialPresenter();
        assertTrue(AppLauncher.idleUntil(() -> presenter.overlayView != null, 20_000));
    }

    @Test
    public void goingOnPaysThePlacesRewardAndOpensTheCoffeeBar() throws Exception {
        openHomepageInTutorial();
        View step1 = presenter.overlayView;
        tap(step1, home.getString(R.string.not_now_set));
        assertTrue(AppLauncher.idleUntil(() -> presenter.overlayView != step1 && presenter.overlayView != null, 20_000));
        assertEquals(coinsBefore + 100, coins());

        Thread.sleep(700);
        tap(presenter.overlayView, home.getString(R.string.next));
        Intent bar = AppLauncher.awaitNextStarted(home, 20_000);
        assertEquals("ai.enjoy.pages.BarPlaceActivity", bar.getComponent().getClassName());
        assertEquals(GuideStepEnum.TUTORIAL_DEFAULT, GuideManager.getInstance().getGuideStep());
    }

    @Test
    public void skippingPaysTheRewardOnceAndEndsTheGuide() throws Exception {
        openHomepageInTutorial();
        tap(presenter.overlayView, home.getString(R.string.skip_tutorial));
        assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 20_000));
        Dialog skip = ShadowDialog.getLatestDialog();
        skip.findViewById(R.id.ok_button).performClick();
        assertTrue(AppLauncher.idleUntil(() -> GuideManager.getInstance().isFinished(), 20_000));
        assertTrue(backend.users.get(LoginManager.getInstance().getUserId()).get("tutorialCompleted").getAsBoolean());
        assertEquals(coinsBefore + 100, coins());
        // the reward for these places is paid once
        presenter.batchClaimTutorialReward(null);
        AppLauncher.idleUntil(() -> false, 1_000);
        assertEquals(coinsBefore + 100, coins());
    }

    private int coins() {
        return RightsApiStub.quantities(LoginManager.getInstance().getUserId()).get("GOLD_COIN");
    }

    /** Clicks the view showing the text, or the nearest clickable parent of it. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
