/*
 * Drives one long session on the homepage map of a returning user. It starts BackendStub and makes
 * a first launch, then edits that guest's record kept by the backend and starts the app again,
 * which lands on HomepageActivity. From there it taps its way through contacts, the feed, Me & My
 * Crew, My Place, the places and the house list, checking either a shown view or the next started
 * intent. The steps must run in this order because each one starts from the screen the previous
 * step left. tap, pause, shown and dialog are the shared helpers; every click waits out the
 * homepage's tap throttle.
 */
package ai.enjoy.pages;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.home.homepage.pages.HouseListActivity;
import ai.enjoy.business.home.homepage.widgets.CharacterItemCardView;
import ai.enjoy.business.home.homepage.widgets.edithome.EditHouseDialog;
import ai.enjoy.business.home.homepage.widgets.relationtree.RelationTreeView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.HomepageApiStub;
import ai.enjoy.stubs.backend.RelationApiStub;
import ai.enjoy.widgets.FloatingInputSheet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static ai.enjoy.pages.HomepageTest.findText;
import static ai.enjoy.pages.HomepageTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What opens from the homepage map of a returning user who has two homes and a finished avatar:
 * the float bar's contacts, a random adventure, the crew met and the relation tree from the user's
 * own card in Me &amp; My Crew, renaming a home from its card, a place, a featured place, and the house list with its edit dialog (setting the
 * main home).
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageMapTest {

    @Test
    public void whatOpensFromTheMap() throws Exception {
        // The backend is kept so its users map can be edited below.
        BackendStub backend = BackendStub.start();
        // The first launch creates the guest whose record is changed next. The intent it starts is
        // only waited for, not checked.
        AppLauncher.awaitNextStarted(AppLauncher.startSplash(), 20_000);
        // the guest went through onboarding (with an avatar made) and built a second home since
        long userId = LoginManager.getInstance().getUserId();
        // The properties below are set on the record the backend holds, ahead of the second start.
        JsonObject user = backend.users.get(userId);
        user.addProperty("givenName", "Ann");
        user.addProperty("tutorialCompleted", true);
        JsonObject avatarOrder = new JsonObject();
        avatarOrder.addProperty("bizId", userId);
        avatarOrder.addProperty("status", "FINISH");
        // A FINISH order for the user is what the crew check below relies on: the own-avatar card
        // is shown and the create card is hidden.
        user.add("ugcOrderInfo", avatarOrder);
        // The first home is "Ann's Home"; this second one is used again in the house list at the
        // end.
        HomepageApiStub.addHome(backend, userId, "Ann's Cabin");
        // Gives the crew section a member, so a CharacterItemCardView can appear there.
        RelationApiStub.relation(userId, 90_001); // a companion met in a chat

        HomepageActivity home = (HomepageActivity) AppLauncher.startApp();
        View root = home.getWindow().getDecorView();
        // Both the added home and the coffee bar must be on screen before the first tap.
        assertTrue(AppLauncher.idleUntil(() -> shows(root, "Ann's Cabin") && shows(root, "Cozy Coffee Bar"), 20_000));

        tap(root, home.getString(R.string.contacts));
        assertTrue(AppLauncher.idleUntil(() -> shows(root, "Recent"), 10_000));
        // The contacts label is tapped a second time before the feed is used. tap pauses first, so
        // the two taps are not merged by the throttle.
        tap(root, home.getString(R.string.contacts));

        RecyclerView feed = root.findViewById(R.id.recyclerView);
        // Scrolling to position 2 lets the list lay out the item holding random_adventure; the
        // wait polls until that view exists.
        feed.scrollToPosition(2);
        assertTrue(AppLauncher.idleUntil(() -> root.findViewById(R.id.random_adventure) != null, 10_000));
        // Direct performClick calls bypass tap, so they need their own pause.
        pause();
        root.findViewById(R.id.random_adventure).performClick();
        Intent venue = AppLauncher.awaitNextStarted(home, 10_000);
        assertEquals(VenuesActivity.class.getName(), venue.getComponent().getClassName());
        // The default of 0 is returned when the extra is missing, so a positive value shows a
        // location id was passed.
        assertTrue(venue.getLongExtra("locationId", 0) > 0);

        // Me & My Crew is at the top of the feed, so the list is scrolled back first.
        feed.scrollToPosition(0);
        assertTrue(AppLauncher.idleUntil(() -> shows(root, home.getString(R.string.me_and_my_crew)), 10_000));
        tap(root, home.getString(R.string.me_and_my_crew));
        assertTrue(AppLauncher.idleUntil(() -> shown(root.findViewById(R.id.my_own_avatar_card_view))
                && !shown(root.findViewById(R.id.createMyOwnAvatarCard))
                && AppLauncher.first(root.findViewById(R.id.myCrewSection), CharacterItemCardView.class) != null, 10_000));
        pause();
        // The tag area of the user's own card is what opens the relation tree.
        root.findViewById(R.id.my_own_avatar_card_view).findViewById(R.id.tag_area).performClick();
        assertTrue(AppLauncher.idleUntil(() -> AppLauncher.first(root, RelationTreeView.class) != null, 10_000));
        ((ViewGroup) AppLauncher.first(root, RelationTreeView.class).getParent()).removeView(AppLauncher.first(root, RelationTreeView.class));

        // The relation tree has just been removed from its parent before this tab is tapped.
        tap(root, home.getString(R.string.my_place));
        assertTrue(AppLauncher.idleUntil(() -> shows(root, "Cozy Coffee Bar"), 10_000));
        // edit home: renaming the first home from its card's edit dialog
        View homeCard = findText(root, "Ann's Home");
        // Walks up from the text view until an ancestor contains edit_home_area, since
        // findViewById searches a view and its descendants. If no ancestor has it, the cast at the
        // root fails.
        while (homeCard.findViewById(R.id.edit_home_area) == null) {
            homeCard = (View) homeCard.getParent();
        }
        pause();
        homeCard.findViewById(R.id.edit_home_area).performClick();
        assertTrue(AppLauncher.idleUntil(() -> dialog(home, EditHouseDialog.class) != null, 10_000));
        // Tapping the title opens the FloatingInputSheet for the name.
        dialog(home, EditHouseDialog.class).getView().findViewById(R.id.title_text).performClick();
        assertTrue(AppLauncher.idleUntil(() -> dialog(home, FloatingInputSheet.class) != null, 10_000));
        EditText name = AppLauncher.first(dialog(home, FloatingInputSheet.class).getView(), EditText.class);
        name.setText("Ann's Castle");
        // IME_ACTION_DONE submits the new name, and the wait then expects it on the map.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppLauncher.idleUntil(() -> shows(root, "Ann's Castle"), 10_000));
        // The edit dialog stays open after the rename, so it is dismissed before the map is tapped
        // again.
        dialog(home, EditHouseDialog.class).dismiss();

        tap(root, "Cozy Coffee Bar");
        // Only the class of the started intent is checked here; the activity itself is not
        // started.
        assertEquals(BarPlaceActivity.class.getName(), AppLauncher.awaitNextStarted(home, 10_000).getComponent().getClassName());
        tap(root, "Sunset Beach"); // featured
        assertEquals(VenuesActivity.class.getName(), AppLauncher.awaitNextStarted(home, 10_000).getComponent().getClassName());

        tap(root, home.getString(R.string.my_home));
        // Unlike the intents above, this one is started, because the house list is used next.
        HouseListActivity houses = (HouseListActivity) AppLauncher.start(AppLauncher.awaitNextStarted(home, 10_000));
        View list = houses.getWindow().getDecorView();
        assertTrue(AppLauncher.idleUntil(() -> shows(list, "Ann's Cabin"), 10_000));
        View cabin = ((View) findText(list, "Ann's Cabin").getParent());
        // Same climb as for the home card, this time to the row that holds edit_area.
        while (cabin.findViewById(R.id.edit_area) == null) {
            cabin = (View) cabin.getParent();
        }
        View cabinItem = cabin;
        cabinItem.findViewById(R.id.edit_area).performClick();
        assertTrue(AppLauncher.idleUntil(() -> dialog(houses, EditHouseDialog.class) != null, 10_000));
        dialog(houses, EditHouseDialog.class).getView().findViewById(R.id.set_main_home_button).performClick();
        // saved: the list is reloaded with the cabin as the main home
        assertTrue(AppLauncher.idleUntil(() -> {
            View item = findText(list, "Ann's Cabin");
            while (item != null && item.findViewById(R.id.main_home_tag) == null) {
                item = (View) item.getParent();
            }
            return item != null && item.findViewById(R.id.main_home_tag).getVisibility() == View.VISIBLE;
        }, 10_000));
    }

    /** Taps closer together than the homepage's 1 s throttle are dropped. */
    private static void pause() throws InterruptedException {
        // 1100 ms clears the 1 s throttle with 100 ms to spare.
        Thread.sleep(1100);
    }

    private static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the first fragment of the given type known to the support fragment manager, or null.
     * The activity must be a FragmentActivity, or the cast throws.
     */
    private static <T extends Fragment> T dialog(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Clicks the shown view with the text, or its nearest clickable parent (a tab, a card). */
    private static void tap(View root, String text) throws InterruptedException {
        pause();
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        // Stops at a view that has listeners or is clickable, or at the top of the view tree;
        // whichever it reaches is clicked.
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
