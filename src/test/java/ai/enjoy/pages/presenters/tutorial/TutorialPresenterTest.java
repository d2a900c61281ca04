package ai.enjoy.pages.presenters.tutorial;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.sheet.GuideSheetActivity;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.stubs.backend.ExperimentApiStub;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The homepage tutorial a new user meets after the guide sheets (coffee-bar variant): going on pays
 * the places' reward and opens the coffee bar. Skipping is in TutorialSkipTest (a fresh app).
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialPresenterTest {

    /** From the launcher through the guide sheets to the homepage showing its tutorial's first step. */
    static HomepageActivity openHomepageInTutorial() throws Exception {
        HomepageActivity home = (HomepageActivity) AppLauncher.start(throughTheSheets("default"));
        TutorialPresenter presenter = (TutorialPresenter) home.getTutorialPresenter();
        assertTrue(AppLauncher.idleUntil(() -> presenter.overlayView != null, 20_000));
        return home;
    }

    /** A new guest from the launcher through the guide sheets, in the tutorial variant given; what the last sheet opens. */
    public static Intent throughTheSheets(String tutorialVariant) throws Exception {
        ExperimentApiStub.VARIANTS.put("tutorial_force_cafe_map", tutorialVariant);
        Intent next = AppLauncher.awaitNextStarted(AppLauncher.startSplash(), 20_000);
        GuideSheetActivity sheets = (GuideSheetActivity) AppLauncher.start(next);
        // the story sheet registers the answers with the experiments it asks for, then the last sheet ends
        CompleteInfoReqVO answers = sheets.getSheetData();
        answers.setGivenName("Ann");
        answers.setFeatureIds(GuideConstants.getFeatureIds());
        AppLauncher.register(sheets, answers);
        Thread.sleep(700); // the sheets' throttle
        sheets.finishSheet();
        return AppLauncher.awaitNextStarted(sheets, 20_000);
    }

    @Test
    public void goingOnPaysThePlacesRewardAndOpensTheCoffeeBar() throws Exception {
        HomepageActivity home = openHomepageInTutorial();
        TutorialPresenter presenter = (TutorialPresenter) home.getTutorialPresenter();
        int coinsBefore = coins();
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

    static int coins() {
        return RightsApiStub.quantities(LoginManager.getInstance().getUserId()).get("GOLD_COIN");
    }

    /** Clicks the view showing the text, or the nearest clickable parent of it. */
    static void tap(View root, String text) {
        View view = AppLauncher.textView(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
