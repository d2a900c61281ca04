package ai.enjoy.homeplace;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.pages.PopupTransparentActivity;
import ai.enjoy.stubs.backend.PetApiStub;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The baby from the app's start: brought home through the house sheet Flutter opens, it
 * shows in the home and is named on its card; its long-press menu renames it, and feeding it
 * costs the baby's price.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBabyTest {

    private final HomeSteps s = new HomeSteps();

    private static int coins() {
        return RightsApiStub.quantities(LoginManager.getInstance().getUserId()).get("GOLD_COIN");
    }

    @Test
    public void aBabyBroughtHomeIsNamedRenamedFromItsMenuAndFedAtTheBabysPrice() throws Exception {
        s.startAsNewUser();
        // Flutter's /pet/babyBringHome opens the house sheet over the page on top; the baby comes
        // home to the house picked
        Activity top = s.openHome(null);
        PopupTransparentActivity.launchBabyBringHomeDialog(top, 1L, 7001L);
        Activity popup = AppLauncher.start(AppLauncher.awaitNextStarted(top, 10_000));
        RecyclerView houses = (RecyclerView) HomeSteps.inDialog(R.id.house_select_list);
        assertTrue(idleUntil(() -> houses.getChildCount() == 1, 10_000));
        houses.getChildAt(0).performClick();
        HomeSteps.inDialog(R.id.select_house_btn).performClick();
        Activity place = AppLauncher.start(AppLauncher.awaitNextStarted(popup, 10_000));
        long baby = PetApiStub.pets(LoginManager.getInstance().getUserId()).keySet().iterator().next();
        assertTrue(idleUntil(() -> HomeSteps.petCell(place, baby) != null, 20_000));

        // the new baby is named on its card
        HomeSteps.nameNewPet(place, "Bean");
        assertTrue(idleUntil(() -> "Bean".equals(HomeSteps.pet(baby).get("givenName").getAsString()), 10_000));

        // a long press opens the baby's menu; Edit name renames it
        View image = AppLauncher.find(HomeSteps.petCell(place, baby), ImageView.class).stream()
                .filter(View::hasOnClickListeners).findFirst().get();
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        String editName = place.getString(R.string.list_item_edit_name);
        assertTrue(idleUntil(() -> HomeSteps.shows(editName), 5_000));
        HomeSteps.text(editName).performClick();
        HomeSteps.typeInInputSheet(place, "Mochi");
        assertTrue(idleUntil(() -> "Mochi".equals(HomeSteps.pet(baby).get("givenName").getAsString()), 10_000));

        // a baby's meal costs 14 coins
        int before = coins();
        HomeSteps.tapPet(place, baby);
        View feed = place.findViewById(R.id.feed_btn);
        feed.findViewById(R.id.bg_btn).performClick();
        feed.findViewById(R.id.confirm_button).performClick();
        assertTrue(idleUntil(() -> coins() == before - 14, 10_000));
    }
}
