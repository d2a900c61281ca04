/*
 * Drives a venue page from the homepage to check its operation bar. After the continue tap and the
 * map cells appear, three checks follow: the card's add button must hide once tapped, its share
 * button must start a chooser whose text carries a link, and the social area must open a dialog
 * holding the invite list. Buttons on the card are found by their exact visible text, which comes
 * from string resources, so the test follows the current localized labels.
 */
package ai.enjoy.places;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.R;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.VenuesDisplayCardView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The operation bar in a venue the user has not added: its card adds it to My Places and
 * shares it; the social button opens the invite sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueOperationBarTest {

    /**
     * Returns the first TextView under the card whose text equals the given text exactly.
     * contentEquals compares against the CharSequence as shown, and a miss fails the test with the
     * sought text instead of returning null.
     */
    private static TextView button(View card, String text) {
        for (TextView tv : AppLauncher.find(card, TextView.class)) {
            if (text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void aVenueIsAddedToMyPlacesSharedAndOpensTheInviteSheet() {
        Activity venue = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Sunset Beach");
        assertTrue(idleUntil(() -> venue.findViewById(R.id.continue_tv).isShown(), 20_000));
        venue.findViewById(R.id.continue_tv).performClick();
        // The card lookup below takes get(0), which throws on an empty list, so the map cells are
        // awaited first as the sign that the place has loaded.
        assertTrue(idleUntil(() -> !AppLauncher.find(venue.getWindow().getDecorView(), MapCellView.class).isEmpty(), 20_000));

        // a venue shows its card with the add and share buttons
        View card = AppLauncher.find(venue.getWindow().getDecorView(), VenuesDisplayCardView.class).get(0);
        // The add label is "+ " followed by the localized My Places string, so a change to either
        // the prefix or the resource breaks this lookup.
        TextView add = button(card, "+ " + venue.getString(R.string.my_places));
        assertTrue(add.isShown());
        add.performClick();
        assertTrue(idleUntil(() -> !add.isShown(), 10_000));

        button(card, venue.getString(R.string.share_icon)).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a lambda may only
        // capture effectively final locals. getNextStartedActivity consumes each intent it
        // returns, so polling moves past any earlier non-chooser intent.
        Intent[] chooser = new Intent[1];
        assertTrue(idleUntil(() -> (chooser[0] = shadowOf(venue).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()), 10_000));
        // The shared text sits in EXTRA_TEXT of the intent wrapped inside the chooser's
        // EXTRA_INTENT. The link doubles as the assertion message, so a failure shows it.
        String link = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains("/50005"));

        venue.findViewById(R.id.social_area).performClick();
        // getLatestDialog may return an older dialog, so the sheet counts only when it is showing
        // and contains place_invite_list.
        assertTrue(idleUntil(() -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            return sheet != null && sheet.isShowing() && sheet.findViewById(R.id.place_invite_list) != null;
        }, 10_000));
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }
}
