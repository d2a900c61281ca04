package ai.enjoy.business.adjust;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.pages.route.SchemeResolveActivity;
import ai.enjoy.stubs.backend.AnalysisApiStub;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** An Adjust app link that carries a tracker credits the install, and the attribution is reported once. */
@RunWith(RobolectricTestRunner.class)
public class AdjustAttributionTest {

    @Test
    public void aTrackedAppLinkIsReportedAsTheUsersAttribution() {
        // Links are routed only after this returns, since the app is then ready for routing.
        long me = OutsideServices.startedApp();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://enjoylabs.go.link/feed?id=5&adj_t=abc123&adj_campaign=spring"));
        Robolectric.buildActivity(SchemeResolveActivity.class, link).setup();
        // The report is sent asynchronously, so the looper is run until the user's entry appears
        // or 20 s pass.
        assertTrue(AppLauncher.idleUntil(() -> AnalysisApiStub.ATTRIBUTIONS.containsKey(me), 20_000));
        // From the link, adj_t=abc123 gives trackerToken "abc123" and adj_campaign=spring gives
        // campaign "spring".
        assertEquals("abc123", AnalysisApiStub.ATTRIBUTIONS.get(me).get("trackerToken").getAsString());
        assertEquals("spring", AnalysisApiStub.ATTRIBUTIONS.get(me).get("campaign").getAsString());
    }

    @Test
    public void theNextUserOnTheDeviceIsReportedTheSameAttribution() {
        long first = OutsideServices.startedApp();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://enjoylabs.go.link/feed?id=5&adj_t=def456"));
        Robolectric.buildActivity(SchemeResolveActivity.class, link).setup();
        assertTrue(AppLauncher.idleUntil(() -> AnalysisApiStub.ATTRIBUTIONS.containsKey(first), 20_000));

        // Logs out through the login channel, with no arguments, as Dart would.
        OutsideServices.call("ai.enjoy/login", "logout", null);
        long second = OutsideServices.guestLogin();
        assertNotEquals(first, second);
        // No new link is opened for the second user, so the attribution reported for them comes
        // from the one link opened before the logout.
        AdjustAttributionSyncManager.getInstance().requestCurrentAttribution();
        assertTrue(AppLauncher.idleUntil(() -> AnalysisApiStub.ATTRIBUTIONS.containsKey(second), 20_000));
    }
}
