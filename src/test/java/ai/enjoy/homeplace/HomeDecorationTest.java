/*
 * Works through the decoration panel of a new user's home. The first item is bought, the second
 * replaces it, the piece is put away from the owned tab, and the wallpaper is switched through the
 * presenter and a dialog. Each result is checked against the backend rather than the screen:
 * placed() reads the first area's items from houseDetail, and wallpaperInUse scans listWallpaper.
 * Those calls can throw while state settles, so each polling lambda turns an exception into false
 * and idleUntil keeps waiting.
 */
package ai.enjoy.homeplace;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatPropItemView;
import ai.enjoy.business.home.homeplace.decoration.DecorationOptView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.LocationAreaItems2VO;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.WallpaperVO;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Decorating the home from the app's start: a piece bought from the decoration panel is
 * placed in the focused slot for its coins, another replaces it, the placed one is put away, and the room's wallpaper changes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDecorationTest {

    private final HomeSteps s = new HomeSteps();

    /**
     * Only the first area's items are counted, so a piece placed in any other area would not be
     * seen here.
     */
    private List<LocationAreaItems2VO> placed() throws Exception {
        return RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .houseDetail(s.home.getHouseId()).execute().body().getData().getAreaList().get(0).getAreaItemsInfo();
    }

    private static int coins() {
        return RightsApiStub.quantities(LoginManager.getInstance().getUserId()).get("GOLD_COIN");
    }

    /**
     * The first DecorationOptView is looked up again on each call, so the result follows the
     * panel's current items after tab changes.
     */
    private static List<ChatPropItemView> items(Activity place) {
        DecorationOptView panel = AppLauncher.find(place.getWindow().getDecorView(), DecorationOptView.class).get(0);
        return AppLauncher.find(panel, ChatPropItemView.class);
    }

    /** The first shown item whose button reads that text. */
    private static View button(Activity place, String text) {
        // Items are scanned in list order and hidden buttons are skipped, so the first visible
        // match wins; null means that none matched.
        for (ChatPropItemView item : items(place)) {
            TextView button = item.findViewById(R.id.action_button);
            if (button.isShown() && text.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    /**
     * The room type is fixed to LivingRoom, and Boolean.TRUE.equals treats a null in-use flag as
     * false; returns null when no entry is marked in use.
     */
    private Long wallpaperInUse(long roomId) throws Exception {
        for (WallpaperVO w : RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class)
                .listWallpaper("LivingRoom", roomId).execute().body().getData()) {
            if (Boolean.TRUE.equals(w.getInUse())) {
                return w.getResourceId();
            }
        }
        return null;
    }

    @Test
    public void aPieceIsBoughtPlacedReplacedPutAwayAndTheWallpaperSwitched() throws Exception {
        s.startAsNewUser();
        Activity place = s.openHome(null);
        place.findViewById(R.id.decorate_area).performClick();
        // At least two visible items are needed: the first is bought and the second replaces it.
        assertTrue(idleUntil(() -> items(place).size() >= 2 && items(place).get(0).isShown(), 20_000));

        int before = coins();
        items(place).get(0).findViewById(R.id.action_button).performClick();
        assertTrue(idleUntil(() -> {
            try {
                return placed().size() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10_000));
        // Only a drop in coins is checked, not an exact price.
        assertTrue(coins() < before);
        // Kept so the replacement can be recognised by a different item id in the same single
        // slot.
        long first = placed().get(0).getItemsId();

        items(place).get(1).findViewById(R.id.action_button).performClick();
        assertTrue(idleUntil(() -> {
            try {
                // The count stays at one while the id changes, which shows that replacing swaps
                // the piece rather than adding a second one.
                return placed().size() == 1 && placed().get(0).getItemsId() != first;
            } catch (Exception e) {
                return false;
            }
        }, 10_000));

        // the owned tab lists the placed piece first; putting it away empties the slot
        AppLauncher.find(place.getWindow().getDecorView(), DecorationOptView.class).get(0).getTabGridView()
                .selectPrimaryTab(GridTabType.PRIMARY_DECORATE_OWNED);
        String putAway = place.getString(R.string.list_item_put_away);
        // The owned tab loads after the switch, so the test waits until some visible action button
        // reads exactly the put-away text.
        assertTrue(idleUntil(() -> button(place, putAway) != null, 10_000));
        button(place, putAway).performClick();
        assertTrue(idleUntil(() -> {
            try {
                return placed().isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 10_000));

        long room = s.room(0);
        Long wallpaper = wallpaperInUse(room);
        AppLauncher.find(place.getWindow().getDecorView(), DecorationOptView.class).get(0)
                .getPresenter().onWallpaperEntryClick();
        // inDialog waits until the latest dialog shows and holds the select button, so the grid is
        // searched only once the dialog is open.
        View select = HomeSteps.inDialog(R.id.wallpaper_select_btn);
        // One second of looper time lets the dialog's grid lay out its cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first RecyclerView in the dialog's window with more than one child is taken, so
        // index 1 below exists.
        RecyclerView grid = AppLauncher.find(select.getRootView(), RecyclerView.class).stream()
                .filter(r -> r.getChildCount() > 1).findFirst().get();
        // The second cell is tapped and then confirmed; the in-use wallpaper id for the room must
        // then differ from the one read before.
        grid.getChildAt(1).performClick();
        select.performClick();
        assertTrue(idleUntil(() -> {
            try {
                return !wallpaper.equals(wallpaperInUse(room));
            } catch (Exception e) {
                return false;
            }
        }, 10_000));
        assertNotEquals(wallpaper, wallpaperInUse(room));
    }
}
