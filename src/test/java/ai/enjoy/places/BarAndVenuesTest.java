/*
 * Opens places from the homepage, either by tapping a named card or through a coffeeBarChat scheme
 * link. Each test then waits with idleUntil until MapCellView companions appear in the page's view
 * tree, counted by companionsOnMap. In a venue the greeting text must show and continue_tv must be
 * tapped before any cells are counted. The last two tests act on the VenuesView itself: one swaps
 * a companion for a newcomer and checks that no two cells share a position id, and the other sends
 * a stage-up push with an unknown step and waits for StageUpDialogView.
 */
package ai.enjoy.places;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.R;
import ai.enjoy.business.profile.widget.steppopup.StageUpDialogView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.VenuesView;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.VenuesActivity;
import ai.enjoy.pages.route.RouteResolver;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bar and a venue, opened by a tap on their homepage cards: each enters its
 * place and puts the companions there on the map (the bar's relax button then starts Match3); the
 * venue greets with its opening line first.
 */
@RunWith(RobolectricTestRunner.class)
public class BarAndVenuesTest {

    /**
     * Counts the cells found under the window's decor view. Visibility is not checked here.
     */
    private static int companionsOnMap(Activity activity) {
        return AppLauncher.find(activity.getWindow().getDecorView(), MapCellView.class).size();
    }

    @Test
    public void theCoffeeBarOpensWithItsCompanions() {
        // tapPlace fails the test if no homepage card shows that exact name within 20 seconds.
        Activity bar = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Cozy Coffee Bar");
        assertTrue(bar instanceof BarPlaceActivity);
        // the stand-in shows four of the companions who come to a place at once
        assertTrue(idleUntil(() -> companionsOnMap(bar) >= 4, 20_000));

        // the relax button launches the Match3 game page
        bar.findViewById(R.id.relax_area).performClick();
        // Started intents are drained one per pass. The route name is searched for in the string
        // form of the extras, so any intent that carries it passes.
        assertTrue(idleUntil(() -> {
            Intent next = shadowOf(bar).getNextStartedActivity();
            return next != null && String.valueOf(next.getExtras()).contains("/flutter/game/match3");
        }, 10_000));
    }

    @Test
    public void aVenueOpensWithItsOpeningLineAndCompanions() {
        Activity venue = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Sunset Beach");
        assertTrue(venue instanceof VenuesActivity);
        // The greeting must show before continue_tv is tapped, and companions are counted only
        // after the tap.
        assertTrue(idleUntil(() -> PlacesTestSupport.showsText(venue, "Welcome to Sunset Beach!"), 20_000));
        venue.findViewById(R.id.continue_tv).performClick();
        assertTrue(idleUntil(() -> companionsOnMap(venue) >= 4, 20_000));
    }

    @Test
    public void theCoffeeBarLinkOpensTheBarWithItsCompanion() {
        Activity home = PlacesTestSupport.homepage();
        // the /page/coffeebar route, as a chat link opens it
        assertTrue(RouteResolver.handleSchemeUrl(home, "enjoy://coffeeBarChat?companionId=5900105"));
        Activity bar = PlacesTestSupport.next(home);
        assertTrue(bar instanceof BarPlaceActivity);
        // A cell's data may be null, so it is checked before the id is compared.
        // Long.valueOf(...).equals also handles a null id.
        assertTrue(idleUntil(() -> AppLauncher.find(bar.getWindow().getDecorView(), MapCellView.class).stream()
                .anyMatch(cell -> cell.getData() != null && Long.valueOf(5900105L).equals(cell.getData().getCompanionUserId())), 20_000));
    }

    @Test
    public void aCompanionWhoComesAfterOneLeftTakesAFreeSpot() {
        Activity venue = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Sunset Beach");
        assertTrue(idleUntil(() -> PlacesTestSupport.showsText(venue, "Welcome to Sunset Beach!"), 20_000));
        venue.findViewById(R.id.continue_tv).performClick();
        assertTrue(idleUntil(() -> companionsOnMap(venue) >= 4, 20_000));
        VenuesView map = AppLauncher.first(venue.getWindow().getDecorView(), VenuesView.class);
        // The cell with the lowest position id leaves, so its spot is the one freed.
        MapCellView leaving = Collections.min(AppLauncher.find(map, MapCellView.class), Comparator.comparingInt(MapCellView::getPositionId));
        // Removal is by companion user id, taken from the leaving cell's data.
        map.removeCompanionMapCell(leaving.getData().getCompanionUserId());
        // The newcomer only needs ids and a given name. userId and companionUserId are set to the
        // same value.
        UserCompanionVO newcomer = new UserCompanionVO();
        newcomer.setUserId(7003L);
        newcomer.setCompanionUserId(7003L);
        newcomer.setGivenName("Di");
        // A negative return means the newcomer was not placed, which fails the test.
        assertTrue(map.addCompanionMapCell(newcomer) >= 0);

        List<MapCellView> cells = AppLauncher.find(map, MapCellView.class);
        // If the newcomer took a spot still in use, the count of distinct position ids falls below
        // the cell count and the test fails.
        assertEquals(cells.size(), cells.stream().map(MapCellView::getPositionId).distinct().count());
    }

    @Test
    public void aStageUpPushWithAStepTheAppDoesNotKnowStillShowsItsPopupInTheVenue() {
        Activity venue = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Sunset Beach");
        assertTrue(idleUntil(() -> PlacesTestSupport.showsText(venue, "Welcome to Sunset Beach!"), 20_000));
        venue.findViewById(R.id.continue_tv).performClick();
        assertTrue(idleUntil(() -> companionsOnMap(venue) >= 4, 20_000));
        VenuesView map = AppLauncher.first(venue.getWindow().getDecorView(), VenuesView.class);
        // Any companion on the map will do. The first cell found supplies the id the push names.
        Long companionId = AppLauncher.find(map, MapCellView.class).get(0).getData().getCompanionUserId();

        // a step the server added after this build
        JsonObject params = new JsonObject();
        params.addProperty("companionUserId", companionId);
        // prevStepName is a known step and currentStepName is not, yet the popup must still
        // appear.
        params.addProperty("prevStepName", "friend");
        params.addProperty("currentStepName", "soulmate");
        // notifyStageUp wraps these params in a RELATION_STEP_UPGRADE push on the CONVERSATION
        // channel and sends it to the logged-in user.
        PlacesTestSupport.notifyStageUp(params);

        // the venue takes the push on to its stage-up popup
        assertTrue(idleUntil(() -> !AppLauncher.find(venue.getWindow().getDecorView(), StageUpDialogView.class).isEmpty(), 20_000));
    }
}
