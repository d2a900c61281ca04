/*
 * Checks how links reach their pages. The first test delivers a link before the app has started:
 * it passes through the scheme activity and the splash, opens its page, and afterwards an
 * unhandled link falls back to the homepage. The second calls RouteResolver.handleSchemeUrl
 * directly on many links, checking the returned boolean and the intent or extras each link starts.
 */
package ai.enjoy.pages.route;

import ai.enjoy.AppLauncher;
import ai.enjoy.base.FlutterBaseActivity;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.WebViewActivity;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links the system hands the app, through SchemeResolveActivity and RouteResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * The url parameter is percent-encoded; handling it yields the decoded address as extra_url.
     */
    static final String WEB_LINK = "enjoy://webview?url=https%3A%2F%2Fhelp.app.example%2Ffaq";

    /** The intent the system delivers for a link: resolved through the manifest's filters. */
    static Intent view(String link) {
        // ACTION_VIEW with BROWSABLE matches what a browser delivers, and resolveActivity picks
        // the activity from the manifest's filters. A link that no filter matches gives null info,
        // and the next line fails.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test
    public void linkOpenedBeforeTheStartOpensItsPageAfterTheSplash() {
        long me = OutsideServices.guestLogin();
        // The guest is marked as having finished the tutorial before the splash runs.
        BackendStub.start().users.get(me).addProperty("tutorialCompleted", true);
        Activity scheme = AppLauncher.start(view(WEB_LINK));
        Intent splash = AppLauncher.awaitNextStarted(scheme, 20_000);
        // The splash receives the link unchanged, to be handled once it has finished.
        assertEquals(WEB_LINK, splash.getStringExtra("nav_url"));
        Intent web = AppLauncher.awaitNextStarted(AppLauncher.start(splash), 20_000);
        assertEquals("https://help.app.example/faq", web.getStringExtra("extra_url"));
        AppLauncher.start(web);

        // once started, a link nothing handles falls back to the homepage
        AppLauncher.start(view("enjoy://nothing/here"));
        assertNotNull(FlutterHostTest.started(HomepageActivity.class));
    }

    @Test
    public void routingRules() {
        Activity first = AppLauncher.startSplash();
        // The splash activity only serves as the context for the resolver calls below.
        assertTrue(RouteResolver.handleSchemeUrl(first, WEB_LINK));
        assertEquals("https://help.app.example/faq", FlutterHostTest.started(WebViewActivity.class).getStringExtra("extra_url"));
        assertTrue(RouteResolver.handleSchemeUrl(first, "enjoy://h5/privacy"));
        assertEquals("https://help.app.example/privacy", FlutterHostTest.started(WebViewActivity.class).getStringExtra("extra_url"));
        assertTrue(RouteResolver.handleSchemeUrl(first, "enjoy://user/share?destination=inviteFriends"));
        assertEquals("/flutter/share-to-earn/invite", FlutterHostTest.started(FlutterBaseActivity.class).getStringExtra("url"));
        assertTrue(RouteResolver.handleSchemeUrl(first, "enjoy://web_payment_callback?success=false&orderId=8"));
        // A non-numeric userId makes the resolver return false.
        assertFalse("chat/album needs a numeric userId", RouteResolver.handleSchemeUrl(first, "enjoy://chat/album?userId=x"));
        assertTrue(RouteResolver.handleSchemeUrl(first, "https://elsewhere.example/page"));
        // An outside https address returns true and starts a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // a web link to an outside address goes to the browser, not to the in-app page
        assertTrue(RouteResolver.handleSchemeUrl(first, "enjoy://webview?url=https%3A%2F%2Felsewhere.example%2Fpage"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://elsewhere.example/page", opened.getDataString());
        // Called directly, an unhandled link returns false; the homepage fallback belongs to the
        // scheme activity path in the first test.
        assertFalse(RouteResolver.handleSchemeUrl(first, "enjoy://nothing/here"));
        // ARouter's /page/* paths, then a custom link
        assertTrue(RouteResolver.handleSchemeUrl(first, "enjoy://coffeebar?userLocationId=12"));
        // The query value is passed through as a string extra, not parsed as a number.
        assertEquals("12", FlutterHostTest.started(BarPlaceActivity.class).getStringExtra("userLocationId"));
        assertTrue(RouteResolver.handleSchemeUrl(first, "enjoy://home/detail?id=5"));
        assertEquals("5", FlutterHostTest.started(HomePlaceActivity.class).getStringExtra("id"));
        assertTrue(RouteResolver.handleSchemeUrl(first, "enjoy://babyNoInteraction?houseId=3&userId=4"));
        assertNotNull(FlutterHostTest.started(HomePlaceActivity.class));
    }
}
