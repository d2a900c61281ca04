package ai.enjoy.homeplace;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.RoomTabBar;
import ai.enjoy.business.home.homeplace.widgets.PetPoopCellView;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.PetBuyReqVO;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The home place, from the app's start: a new user's home opens with its rooms; a pet in
 * it is fed for coins and its poop shows; with too few coins the feed opens the gold-insufficient
 * page instead.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePlaceTest {

    private Activity splash;
    private HouseDetailVO2 home;

    private void startAsNewUserWithAPet() throws Exception {
        splash = AppLauncher.startAsNewGuest();
        home = AppLauncher.myHome();
        PetBuyReqVO buy = new PetBuyReqVO();
        buy.setItemsGoodsId(601L);
        buy.setHouseId(home.getHouseId());
        buy.setRoomId(home.getRooms().get(0).getRoomId());
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class).buyPet(buy).execute();
    }

    private Activity openHome() {
        return AppLauncher.openHomePlace(splash, home.getHouseId(), 0L);
    }


    /** Taps the first pet in the room and confirms its feed button (a two-step button). */
    private static void feedFirstPet(Activity place) {
        PetCellView pet = find(place.getWindow().getDecorView(), PetCellView.class).get(0);
        for (ImageView image : find(pet, ImageView.class)) {
            if (image.hasOnClickListeners()) {
                image.performClick();
                break;
            }
        }
        View feed = place.findViewById(R.id.feed_btn);
        assertTrue(idleUntil(feed::isShown, 5_000));
        feed.findViewById(R.id.bg_btn).performClick();
        feed.findViewById(R.id.confirm_button).performClick();
    }

    private long coins() {
        return RightsApiStub.quantities(LoginManager.getInstance().getUserId()).get("GOLD_COIN");
    }

    /**
     * One app start for the whole job: the activity manager keeps the first start's activities in
     * its static stack, so a second start in the same process would open the page from them.
     */
    @Test
    public void theHomeOpensWithItsRoomsAndPetWhichIsFedForCoinsUntilTheyRunOut() throws Exception {
        startAsNewUserWithAPet();
        long before = coins();
        Activity place = openHome();
        assertTrue(place instanceof HomePlaceActivity);
        // the stand-in's new home has a living room and a bedroom, the pet lives in the first
        RoomTabBar tabs = place.findViewById(R.id.room_tab_bar);
        assertTrue(idleUntil(() -> tabs.getChildCount() > 0
                && find(place.getWindow().getDecorView(), PetCellView.class).size() == 1, 20_000));

        feedFirstPet(place);
        assertTrue(idleUntil(() -> coins() == before - 4, 20_000));
        // the poop it makes shows in the room as the push comes, without reopening the home
        assertTrue(idleUntil(() -> !find(place.getWindow().getDecorView(), PetPoopCellView.class).isEmpty(), 10_000));

        // too few coins: the gold-insufficient page opens and nothing is fed
        RightsApiStub.quantities(LoginManager.getInstance().getUserId()).put("GOLD_COIN", 0);
        RightsManager.getInstance().refreshCoin(null);
        idleUntil(() -> RightsManager.getInstance().getCoinNum() == 0, 10_000);
        View feed = place.findViewById(R.id.feed_btn);
        feed.findViewById(R.id.confirm_button).performClick();
        Intent gold = AppLauncher.awaitNextStarted(place, 20_000);
        assertTrue(String.valueOf(gold).contains("iap/gold/insufficient")
                || String.valueOf(gold.getExtras()).contains("iap/gold/insufficient"));
        assertEquals(0, coins());
    }
}
