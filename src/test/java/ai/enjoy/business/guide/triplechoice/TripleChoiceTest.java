package ai.enjoy.business.guide.triplechoice;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.presenters.tutorial.TutorialPresenterTest;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Onboarding in the triple-choice variant: after the guide sheets the new guest picks one of three
 * companions, passes the one-time offer page and meets the one picked in the coffee bar.
 */
@RunWith(RobolectricTestRunner.class)
public class TripleChoiceTest {

    @Test
    public void aNewGuestPicksOneOfThreeAndMeetsThemInTheCoffeeBar() throws Exception {
        Intent next = TutorialPresenterTest.throughTheSheets("triple_choice");
        assertEquals(TripleChoiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GuideStepEnum.TUTORIAL_TRIPLE_CHOICE, GuideManager.getInstance().getGuideStep());

        ActivityController<TripleChoiceActivity> controller = Robolectric.buildActivity(TripleChoiceActivity.class, next).setup();
        TripleChoiceActivity pick = controller.get();
        MapCellView second = pick.findViewById(R.id.iv_companion_b);
        TextView traits = pick.findViewById(R.id.tv_tag_b);
        assertTrue(AppLauncher.idleUntil(() -> traits.getText().length() > 0 && figure(second) != null, 20_000));
        Thread.sleep(700); // the map cell's tap throttle
        tap(figure(second));
        AppLauncher.idleUntil(() -> false, 1_000); // a single tap is confirmed after the double-tap time
        pick.findViewById(R.id.btn_confirm).performClick();

        Intent offer = AppLauncher.awaitNextStarted(pick, 20_000);
        assertNotNull(offer);
        assertTrue(String.valueOf(offer.getExtras()).contains("one-time-offer"));
        // back from the offer page, the coffee bar opens with the one picked
        controller.pause().resume();
        Intent bar = AppLauncher.awaitNextStarted(pick, 20_000);
        assertEquals(BarPlaceActivity.class.getName(), bar.getComponent().getClassName());
        assertEquals(1, bar.getLongArrayExtra("companionUserIds").length);
    }

    /** The companion's figure once its picture has arrived from the media host. */
    private static View figure(MapCellView cell) {
        for (int i = 0; i < cell.getChildCount(); i++) {
            View child = cell.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null && child.isShown() && child.getWidth() > 0) {
                return child;
            }
        }
        return null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
