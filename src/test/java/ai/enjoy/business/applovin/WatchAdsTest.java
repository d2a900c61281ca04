package ai.enjoy.business.applovin;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.pages.route.SchemeResolveActivity;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** A watchAds link shows a rewarded ad, and closing it earns the reward from the backend. */
@RunWith(RobolectricTestRunner.class)
public class WatchAdsTest {

    @Test
    public void closingTheRewardedAdRaisesTheHearts() {
        long me = OutsideServices.startedApp();
        // The link is opened only once an ad is loaded, so the flow can show it.
        assertTrue("rewarded ad loaded", AppLauncher.idleUntil(() -> AppLovinADManager.getInstance().isRewardedReady(), 5_000));
        int heartsBefore = RightsApiStub.quantities(me).get("LOVE");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("enjoy://watchAds?type=love"));
        Robolectric.buildActivity(SchemeResolveActivity.class, link).setup();
        TextView[] close = new TextView[1];
        // Scans every dialog shown so far. Only one still showing with an "Ad" text counts, and
        // its "Close" view is kept in a one-element array because the lambda cannot assign a
        // local.
        assertTrue("ad shown", AppLauncher.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && AppLauncher.textView(dialog.getWindow().getDecorView(), "Ad") != null) {
                    close[0] = AppLauncher.textView(dialog.getWindow().getDecorView(), "Close");
                }
            }
            return close[0] != null;
        }, 2_000));
        assertTrue(AppLovinADManager.getInstance().isShowingAd());

        close[0].performClick();
        // The hearts are compared with the baseline only after this refresh message has reached
        // Flutter.
        assertTrue("tasks page refreshed", AppLauncher.idleUntil(() -> OutsideServices.lastFlutterMessage("tasks_page_refresh") != null, 5_000));
        assertTrue("hearts rose", RightsApiStub.quantities(me).get("LOVE") > heartsBefore);
    }
}
