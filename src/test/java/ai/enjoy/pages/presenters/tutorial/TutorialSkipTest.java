/*
 * Reaches the homepage tutorial through TutorialPresenterTest's helper, taps skip and confirms the
 * dialog. It then checks that the guide is finished, the backend's user record has
 * tutorialCompleted set and the coins rose by 100. A second, direct claim must leave the coins
 * unchanged.
 */
package ai.enjoy.pages.presenters.tutorial;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static ai.enjoy.pages.presenters.tutorial.TutorialPresenterTest.coins;
import static ai.enjoy.pages.presenters.tutorial.TutorialPresenterTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Skipping the homepage tutorial pays the places' reward once and ends the guide. */
@RunWith(RobolectricTestRunner.class)
public class TutorialSkipTest {

    @Test
    public void skippingPaysTheRewardOnceAndEndsTheGuide() throws Exception {
        HomepageActivity home = TutorialPresenterTest.openHomepageInTutorial();
        TutorialPresenter presenter = (TutorialPresenter) home.getTutorialPresenter();
        // Read while the first tutorial step is shown and before anything is skipped.
        int coinsBefore = coins();
        tap(presenter.overlayView, home.getString(R.string.skip_tutorial));
        assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 20_000));
        Dialog skip = ShadowDialog.getLatestDialog();
        skip.findViewById(R.id.ok_button).performClick();
        assertTrue(AppLauncher.idleUntil(() -> GuideManager.getInstance().isFinished(), 20_000));
        // The test holds no backend reference, so the user record is reached through
        // BackendStub.start().
        assertTrue(BackendStub.start().users.get(LoginManager.getInstance().getUserId()).get("tutorialCompleted").getAsBoolean());
        assertEquals(coinsBefore + 100, coins());
        // the reward for these places is paid once
        presenter.batchClaimTutorialReward(null);
        // The condition is never true, so this only lets 1 000 ms of work run for the second
        // claim; its result is not checked.
        AppLauncher.idleUntil(() -> false, 1_000);
        assertEquals(coinsBefore + 100, coins());
    }
}
