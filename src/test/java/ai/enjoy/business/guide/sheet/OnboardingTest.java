package ai.enjoy.business.guide.sheet;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Onboarding as a new guest meets it: the start hands a guest who has not done the tutorial to the
 * guide sheets, whose answers complete the profile on the backend, and the last sheet opens the
 * homepage with its tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void newGuestAnswersTheSheetsAndReachesTheHomepageTutorial() throws Exception {
        BackendStub backend = BackendStub.start();
        Activity splash = AppLauncher.startSplash();
        Intent next = AppLauncher.awaitNextStarted(splash, 20_000);
        assertEquals(GuideSheetActivity.class.getName(), next.getComponent().getClassName());

        GuideSheetActivity sheets = (GuideSheetActivity) AppLauncher.start(next);
        assertTrue(sheets.getCurrentFragment() instanceof SheetStartFragment);
        Thread.sleep(700); // taps closer together than the sheets' throttle are dropped
        sheets.findViewById(R.id.start_button).performClick();
        assertTrue(sheets.getCurrentFragment() instanceof SheetGenderFragment);

        // the answers the sheets gather reach the activity the way each sheet hands them on
        CompleteInfoReqVO answers = sheets.getSheetData();
        answers.setGivenName("Ann");
        answers.setAge(25);
        AppLauncher.register(sheets, answers);
        assertEquals("Ann", LoginManager.getInstance().getUsername());
        assertEquals("Ann", backend.users.get(LoginManager.getInstance().getUserId()).get("givenName").getAsString());

        Thread.sleep(700);
        sheets.finishSheet();
        Intent homepage = AppLauncher.awaitNextStarted(sheets, 20_000);
        assertEquals(HomepageActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals("default", homepage.getStringExtra("tutorial_type"));
        assertEquals(GuideStepEnum.TUTORIAL_HOMEPAGE, GuideManager.getInstance().getGuideStep());
    }
}
