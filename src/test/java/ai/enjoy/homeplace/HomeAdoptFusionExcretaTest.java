/*
 * Runs one user's session from the app's start. Furniture and a fed pet are set up through the
 * Retrofit client APIs, and the home page is reached by handling a scheme URL from the activity on
 * top. Each feature is then used by clicking views and polling RightsApiStub and PetApiStub until
 * their state changes. The coin count read before the first tap is shared by the later steps, and
 * each expected balance is derived from it, so the blocks must run in this order.
 */
package ai.enjoy.homeplace;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatPropItemView;
import ai.enjoy.business.home.homeplace.widgets.FurnitureCellView;
import ai.enjoy.business.home.homeplace.widgets.PetPoopCellView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.cultivation.PetFeedReq2VO;
import ai.enjoy.net.api.location.BuyFurnitureReqVO;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.ReplaceFurnitureReqVO;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.route.RouteResolver;
import ai.enjoy.stubs.backend.PetApiStub;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/**
 * From the app's start: the home opened by its /page/home/detail route (enjoy://home/detail);
 * a rare piece's daily fusion reward, once a day; a common piece bought again from its menu; a
 * poop cleaned for ore; a pet adopted from the adopt sheet and named.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAdoptFusionExcretaTest {

    /**
     * Holds the splash activity and the home that startAsNewUser fills in; room, buyPet and s.home
     * all depend on that call having run first.
     */
    private final HomeSteps s = new HomeSteps();

    /**
     * Reads the current user's quantities fresh on each call, so polling lambdas see new values;
     * Map.get gives null for a key never set, which is why ORE below uses getOrDefault.
     */
    private static Map<String, Integer> rights() {
        return RightsApiStub.quantities(LoginManager.getInstance().getUserId());
    }

    @Test
    public void theRoutedHomeGivesItsFusionRewardOnceCleansForOreAndAdopts() throws Exception {
        s.startAsNewUser();
        long living = s.room(0);
        // a rare ceiling light (its daily reward is coins) and a plain sofa in the living room, and a fed pet's poop
        HouseApiService house = RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class);
        BuyFurnitureReqVO buy = new BuyFurnitureReqVO();
        buy.setRoomId(living);
        buy.setItemsGoodsId(8042L);
        buy.setQuantity(1);
        house.buyFurniture(buy).execute();
        // Buying alone does not place a piece; replaceFurniture puts the bought item at a numbered
        // position in the room.
        ReplaceFurnitureReqVO place = new ReplaceFurnitureReqVO();
        place.setRoomId(living);
        place.setItemsId(9042L);
        place.setPosition(5);
        house.replaceFurniture(place).execute();
        // The same request object is reused for the second purchase, and only the goods id
        // changes, so the room and quantity carry over.
        buy.setItemsGoodsId(8020L);
        house.buyFurniture(buy).execute();
        place.setItemsId(9020L);
        place.setPosition(1);
        house.replaceFurniture(place).execute();
        // buyPet returns the new pet's id, and feedPet needs that id together with the house and
        // room.
        long pet = s.buyPet(living);
        PetFeedReq2VO feed = new PetFeedReq2VO();
        feed.setPetId(pet);
        feed.setHouseId(s.home.getHouseId());
        feed.setRoomId(living);
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class).feedPet(feed).execute();

        Activity top = ActivityLifecycleManager.getInstance().getCurrentActivity();
        // handleSchemeUrl must report the URL as handled; the intent it starts is then captured
        // and launched by hand through AppLauncher.
        assertTrue(RouteResolver.handleSchemeUrl(top, "enjoy://home/detail?id=" + s.home.getHouseId()));
        Intent routed = AppLauncher.awaitNextStarted(top, 10_000);
        assertEquals(HomePlaceActivity.class.getName(), routed.getComponent().getClassName());
        Activity home = AppLauncher.start(routed);

        // the fusion reward: coins on the first tap of the day, the cooldown after
        assertTrue(idleUntil(() -> AppLauncher.find(home.getWindow().getDecorView(), FurnitureCellView.class)
                .stream().anyMatch(FurnitureCellView::isRareItem), 20_000));
        // The cells are searched again after the wait, because the list the lambda built is not
        // kept.
        FurnitureCellView rare = AppLauncher.find(home.getWindow().getDecorView(), FurnitureCellView.class)
                .stream().filter(FurnitureCellView::isRareItem).findFirst().get();
        int coins = rights().get("GOLD_COIN");
        rare.performClick();
        // Worked numbers: if the balance was 100 before the tap, the first tap must bring it to
        // 105.
        assertTrue(idleUntil(() -> rights().get("GOLD_COIN") == coins + 5, 10_000));
        // Six seconds of main-looper time are run between the two taps, so the second tap comes
        // well after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        rare.performClick();
        assertTrue(idleUntil(() -> HomeSteps.shows(home.getString(R.string.fusion_daily_reward_claim_cooldown)), 10_000));
        // The balance must still be coins + 5, which shows that the tap during the cooldown
        // granted nothing.
        assertEquals(coins + 5, (int) rights().get("GOLD_COIN"));

        // tapping a common piece offers to buy another one for the inventory
        FurnitureCellView sofa = AppLauncher.find(home.getWindow().getDecorView(), FurnitureCellView.class).stream()
                .filter(c -> c.getItemData() != null && c.getItemData().getItemsId() == 9020L).findFirst().get();
        sofa.performClick();
        // The expected row text is built from the buy string resource plus an opening parenthesis,
        // so it follows the app's locale.
        String buyRow = home.getString(R.string.list_item_buy) + "(";
        assertTrue(idleUntil(() -> HomeSteps.shows(buyRow), 10_000));
        HomeSteps.text(buyRow).performClick();
        // Expected balance: plus 5 from the reward and minus 10 for the second sofa, so a start of
        // 100 ends at 95.
        assertTrue(idleUntil(() -> rights().get("GOLD_COIN") == coins + 5 - 10, 10_000));

        // the poop is cleaned for ore
        int ore = rights().getOrDefault("ORE", 0);
        // Waits for the poop cell to render before clicking it, so get(0) below has an element.
        assertTrue(idleUntil(() -> !AppLauncher.find(home.getWindow().getDecorView(), PetPoopCellView.class).isEmpty(), 10_000));
        AppLauncher.find(home.getWindow().getDecorView(), PetPoopCellView.class).get(0).performClick();
        // Both conditions must hold together: the ore rises by one and the pet's excreta array is
        // empty.
        assertTrue(idleUntil(() -> rights().getOrDefault("ORE", 0) == ore + 1
                && HomeSteps.pet(pet).getAsJsonArray("excreta").isEmpty(), 10_000));

        // adopt from the sheet, then name the new pet
        int pets = PetApiStub.pets(LoginManager.getInstance().getUserId()).size();
        // The sheet's items arrive after the click, hence the wait for ChatPropItemView children
        // before taking the first one.
        home.findViewById(R.id.adopt_area).performClick();
        View sheet = home.findViewById(R.id.pet_adopt_area);
        assertTrue(idleUntil(() -> !AppLauncher.find(sheet, ChatPropItemView.class).isEmpty(), 20_000));
        ChatPropItemView item = AppLauncher.find(sheet, ChatPropItemView.class).get(0);
        // The item is selected first, and only then is its own action button pressed.
        item.performClick();
        item.findViewById(R.id.action_button).performClick();
        assertTrue(idleUntil(() -> PetApiStub.pets(LoginManager.getInstance().getUserId()).size() == pets + 1, 10_000));
        // the adoption is paid, and the coins the app shows follow
        assertTrue(idleUntil(() -> rights().get("GOLD_COIN") < coins + 5 - 10
                && RightsManager.getInstance().getCoinNum() == rights().get("GOLD_COIN"), 10_000));
        // nameNewPet waits for the naming card, opens its field, types the name and sends it.
        HomeSteps.nameNewPet(home, "Pepper");
        assertTrue(idleUntil(() -> PetApiStub.pets(LoginManager.getInstance().getUserId()).values().stream()
                .anyMatch(p -> "Pepper".equals(p.get("givenName").getAsString())), 10_000));
    }
}
