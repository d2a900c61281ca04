package ai.enjoy.places;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.VenuesActivity;
import ai.enjoy.pages.route.RouterNav;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bar and a venue, opened as the map opens them: each enters its place and puts the
 * companions there on the map; the venue greets with its opening line.
 */
@RunWith(RobolectricTestRunner.class)
public class BarAndVenuesTest {

    private static int companionsOnMap(Activity activity) {
        return PlacesTestSupport.find(activity.getWindow().getDecorView(), MapCellView.class).size();
    }

    @Test
    public void theCoffeeBarOpensWithItsCompanions() {
        Activity splash = PlacesTestSupport.launchAndLogIn();
        RouterNav.launchPlaceActivity(splash, PlaceTypeEnum.COFFEE_BAR, null, null, null, null, null);
        Activity bar = PlacesTestSupport.next(splash);
        assertTrue(bar instanceof BarPlaceActivity);
        // the stand-in shows four of the companions who come to a place at once
        assertTrue(idleUntil(() -> companionsOnMap(bar) >= 4, 20_000));
    }

    @Test
    public void aVenueOpensWithItsOpeningLineAndCompanions() {
        Activity splash = PlacesTestSupport.launchAndLogIn();
        // 50005: the town's fifth place, Sunset Beach, a venue
        VenuesActivity.launch(splash, 50005L, null, null, null);
        Activity venue = PlacesTestSupport.next(splash);
        assertTrue(venue instanceof VenuesActivity);
        assertTrue(idleUntil(() -> PlacesTestSupport.showsText(venue, "Welcome to Sunset Beach!"), 20_000));
        assertTrue(idleUntil(() -> companionsOnMap(venue) >= 4, 20_000));
    }
}
