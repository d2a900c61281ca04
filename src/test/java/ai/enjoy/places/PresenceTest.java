package ai.enjoy.places;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.stubs.backend.UserPresenceApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Presence: once the start's login succeeds and Play has answered the country lookup, the
 * user enters presence with the device's territory.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    @Test
    public void theStartEntersPresenceWithTheDevicesTerritory() {
        PlacesTestSupport.launchAndLogIn();
        long userId = PlacesTestSupport.userId();
        assertTrue(idleUntil(() -> UserPresenceApiStub.PRESENT.containsKey(userId), 20_000));
        assertEquals("US", UserPresenceApiStub.PRESENT.get(userId));
    }
}
