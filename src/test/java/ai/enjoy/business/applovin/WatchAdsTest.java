package ai.enjoy.business.applovin;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.pages.route.SchemeResolveActivity;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 23: the SDK sends no ad request with the placeholder SDK key, so no ad is ready, none is shown and no reward is asked for. */
@RunWith(RobolectricTestRunner.class)
public class WatchAdsTest {

    @Test
    public void theRewardIsOnlyAskedForAfterAShownAd() {
        long me = OutsideServices.startedApp();
        Integer heartsBefore = RightsApiStub.quantities(me).get("LOVE");
        assertEquals(false, OutsideServices.call(AppLovinMethodCallHandler.CHANNEL_NAME, "isRewardedReady", null).value);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("enjoy://watchAds?type=love"));
        Robolectric.buildActivity(SchemeResolveActivity.class, link).setup();
        AppLauncher.idleUntil(() -> false, 2_000);
        assertEquals(false, AppLovinADManager.getInstance().isShowingAd());
        assertEquals(heartsBefore, RightsApiStub.quantities(me).get("LOVE"));
    }
}
