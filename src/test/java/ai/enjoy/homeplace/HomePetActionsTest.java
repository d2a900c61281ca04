package ai.enjoy.homeplace;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.HouseView;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A pet's actions in the home place from the app's start: petting, renaming, relocating
 * (refused into a full room, done into a free one), going out and coming back home, the shelter.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePetActionsTest {

    private final HomeSteps s = new HomeSteps();

    private static void click(Activity place, int buttonId) {
        place.findViewById(buttonId).findViewById(R.id.bg_btn).performClick();
    }

    /** Relocates the open pet to the room in that row of the room dialog. */
    private static void relocate(Activity place, int row) {
        click(place, R.id.relocate_btn);
        HomeSteps.inDialog(R.id.select_house_btn).performClick();
        RecyclerView rooms = (RecyclerView) HomeSteps.inDialog(R.id.relocate_room_list);
        assertTrue(idleUntil(() -> rooms.getChildCount() == 2, 5_000));
        rooms.getChildAt(row).performClick();
        HomeSteps.inDialog(R.id.relocate_room_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aPetIsPettedRenamedRelocatedTakenOutBroughtBackAndSheltered() throws Exception {
        s.startAsNewUser();
        long living = s.room(0);
        long bedroom = s.room(1);
        long pet = s.buyPet(living);
        long other = s.buyPet(bedroom);
        s.buyPet(bedroom);
        Activity place = s.openHome(null);
        HomeSteps.tapPet(place, pet);

        // petting is a long press on the pet; it answers in a bubble
        View image = place.findViewById(R.id.pet_image_view);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(idleUntil(() -> HomeSteps.shows("loves that"), 10_000));

        // rename
        place.findViewById(R.id.rename_icon).performClick();
        HomeSteps.typeInInputSheet(place, "Biscuit");
        assertTrue(idleUntil(() -> "Biscuit".equals(HomeSteps.pet(pet).get("givenName").getAsString()), 10_000));

        // the bedroom holds two pets: it is full, the pet stays where it is
        relocate(place, 1);
        assertEquals(living, HomeSteps.pet(pet).get("roomId").getAsLong());

        // going out takes the pet from the room; opening the home again brings it back
        HomeSteps.tapPet(place, pet);
        click(place, R.id.goout_btn);
        assertTrue(idleUntil(() -> HomeSteps.pet(pet).get("goOut").getAsBoolean()
                && HomeSteps.petCell(place, pet) == null, 10_000));
        place.finish();
        Activity again = s.openHome(null);
        assertTrue(idleUntil(() -> !HomeSteps.pet(pet).get("goOut").getAsBoolean()
                && HomeSteps.petCell(again, pet) != null, 20_000));

        // the shelter takes it for good
        HomeSteps.tapPet(again, pet);
        again.findViewById(R.id.send_back_control).performClick();
        HomeSteps.inDialog(R.id.positive_button).performClick();
        // and the page's rooms are laid out again without it before another room is picked
        assertTrue(idleUntil(() -> HomeSteps.pet(pet) == null && HomeSteps.petCell(again, pet) == null, 10_000));

        // with room in the living room now, a bedroom pet moves there
        ((HouseView) again.findViewById(R.id.homeplace_view)).switchRoom(bedroom);
        HomeSteps.tapPet(again, other);
        relocate(again, 0);
        assertTrue(idleUntil(() -> HomeSteps.pet(other).get("roomId").getAsLong() == living, 10_000));
    }
}
