package ai.enjoy.places;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.VenuesActivity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 9 and 10: the bar and a venue, opened by a tap on their homepage cards: each enters its
 * place and puts the companions there on the map; the venue greets with its opening line first.
 */
@RunWith(RobolectricTestRunner.class)
public class BarAndVenuesTest {

    private static int companionsOnMap(Activity activity) {
        return PlacesTestSupport.find(activity.getWindow().getDecorView(), MapCellView.class).size();
    }

    @Test
    public void theCoffeeBarOpensWithItsCompanions() {
        Activity bar = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Cozy Coffee Bar");
        assertTrue(bar instanceof BarPlaceActivity);
        // the stand-in shows four of the companions who come to a place at once
        assertTrue(idleUntil(() -> companionsOnMap(bar) >= 4, 20_000));
    }

    @Test
    public void aVenueOpensWithItsOpeningLineAndCompanions() {
        Activity venue = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Sunset Beach");
        assertTrue(venue instanceof VenuesActivity);
        assertTrue(idleUntil(() -> PlacesTestSupport.showsText(venue, "Welcome to Sunset Beach!"), 20_000));
        venue.findViewById(R.id.continue_tv).performClick();
        assertTrue(idleUntil(() -> companionsOnMap(venue) >= 4, 20_000));
    }
}
