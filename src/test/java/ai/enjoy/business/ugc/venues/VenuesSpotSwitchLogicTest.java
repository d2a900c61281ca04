/*
 * Tests the static rules of VenuesSpotSwitchLogic on plain value objects, with no Android runtime.
 * venue and list build a ConnectedVenuesListVO whose first entry is the root. The ids are chosen
 * so that locationIds 1 to 3 and userLocationIds 11 to 13 never overlap, so each assertion shows
 * which id a rule reads.
 */
package ai.enjoy.business.ugc.venues;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ai.enjoy.net.api.location.ConnectedVenuesListVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;

import org.junit.Test;

import java.util.Arrays;

/**
 * The venue spot rules the switch bar and the spot removal rest on: the first venue is the root,
 * which can't be removed, only a manager removes spots, and removal lands on the spot before.
 */
public class VenuesSpotSwitchLogicTest {

    private static UserLocationBasicInfoVO venue(long locationId, long userLocationId) {
        UserLocationBasicInfoVO v = new UserLocationBasicInfoVO();
        v.setLocationId(locationId);
        v.setUserLocationId(userLocationId);
        return v;
    }

    private static ConnectedVenuesListVO list(boolean manager, UserLocationBasicInfoVO... venues) {
        ConnectedVenuesListVO list = new ConnectedVenuesListVO();
        list.setCanManager(manager);
        list.setLocationList(Arrays.asList(venues));
        return list;
    }

    @Test
    public void onlyAManagerRemovesASpotAndNeverTheRoot() {
        UserLocationBasicInfoVO root = venue(1, 11), a = venue(2, 12), b = venue(3, 13);
        // 3L is b's locationId, so a manager may delete b.
        assertTrue(VenuesSpotSwitchLogic.canDeleteCurrent(list(true, root, a, b), 3L));
        // 1L is the root's locationId, which is refused even for a manager.
        assertFalse(VenuesSpotSwitchLogic.canDeleteCurrent(list(true, root, a, b), 1L));
        assertFalse(VenuesSpotSwitchLogic.canDeleteCurrent(list(false, root, a, b), 3L));
        // With no current id, nothing can be deleted.
        assertFalse(VenuesSpotSwitchLogic.canDeleteCurrent(list(true, root, a, b), null));
    }

    @Test
    public void removalLandsOnTheSpotBeforeOrTheRoot() {
        UserLocationBasicInfoVO root = venue(1, 11), a = venue(2, 12), b = venue(3, 13);
        // Deleting b returns a, the venue just before it in the list.
        assertSame(a, VenuesSpotSwitchLogic.venueAfterDelete(list(true, root, a, b), 3L));
        // 99 matches no venue, so the root is returned.
        assertSame(root, VenuesSpotSwitchLogic.venueAfterDelete(list(true, root, a, b), 99L));
    }

    @Test
    public void aVenueIsSelectedByEitherId() {
        UserLocationBasicInfoVO a = venue(2, 12);
        // Argument two is checked against userLocationId (12) and argument three against
        // locationId (2); either match is enough, and a null stands for an unset id.
        assertTrue(VenuesSpotSwitchLogic.isSelected(a, 12L, null));
        assertTrue(VenuesSpotSwitchLogic.isSelected(a, null, 2L));
        // 13 and 3 belong to another venue, so neither id matches.
        assertFalse(VenuesSpotSwitchLogic.isSelected(a, 13L, 3L));
    }
}
