/*
 * Drives the app's Flutter host from the native side under Robolectric. Each test reaches the
 * engine's binary messenger through FlutterBoost, calls a channel method as Dart would with call,
 * and reads the outcome from a Reply. Page launches are checked by draining the application's
 * queue of started intents with started. Flutter routes are built with route and handed to
 * FlutterBoost's popRoute or pushNativeRoute. The tests share process-wide singletons such as
 * FlutterBoost, LoginManager, GlobalLoadingHelper and the stub event lists, so each one reads
 * state right after the call it tests, and some read only the last list entry.
 */
package ai.enjoy.pages.route;

import ai.enjoy.AppLauncher;
import ai.enjoy.ReturningUser;
import ai.enjoy.base.FlutterBaseActivity;
import ai.enjoy.base.StartFlutterPageForResult;
import ai.enjoy.business.event.flutter.InviteRewardRefreshEvent;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.WebViewActivity;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.stubs.backend.ContactUsApiStub;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Flutter pages opened from native code, native pages opened from Flutter, the method
 * channels the app registers on the engine, and the message dispatcher both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostTest {

    /** What a Dart caller gets back from a channel. */
    static class Reply implements MethodChannel.Result {
        /**
         * Holds the value passed to success. It stays null when the channel answers with error or
         * notImplemented, so a null value alone does not tell a null success from another kind of
         * answer.
         */
        Object value;
        /**
         * Only the error code is kept and the message and details are dropped, so assertions
         * compare codes such as INVALID_ARGUMENT or FORBIDDEN.
         */
        String error;
        /**
         * Set when the channel answers that it has no handler for the method name, as the
         * noSuchMethod call checks.
         */
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    /**
     * Looked up on each use rather than cached, so it follows whichever engine FlutterBoost holds
     * when the call is made.
     */
    static BinaryMessenger messenger() {
        return FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Sends one MethodCall into the named channel as if from Dart. The tests read the Reply
     * straight after this returns, so they rely on handlers that answer within the call.
     */
    static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger().callFromDart(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** The next page started in the app whose class is the given one, or null. */
    static Intent started(Class<?> page) {
        // Each getNextStartedActivity call removes the intent it returns, so intents for other
        // classes passed over here are consumed. A later started call cannot find them.
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are skipped. Matching is by
            // fully qualified class name.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(page.getName())) {
                return next;
            }
        }
        // Null once the queue is empty, which flutterOpensNativePages uses to show that a page was
        // not started.
        return null;
    }

    /**
     * uniqueId may be null, as for native routes pushed from Flutter. The arguments map is passed
     * to the builder as given.
     */
    static FlutterBoostRouteOptions route(String pageName, String uniqueId, Map<String, Object> arguments) {
        return new FlutterBoostRouteOptions.Builder().pageName(pageName).uniqueId(uniqueId).arguments(arguments).build();
    }

    @Test
    public void channelsAreRegisteredAtStartAndAnswerDart() {
        // containsAll only checks that the listed channels are present, so extra registered
        // channels do not fail the test.
        assertTrue(messenger().channels().containsAll(List.of("ai.enjoy/login", "ai.enjoy/loading",
                "ai.enjoy/system_config", "ai.enjoy/locale", "ai.enjoy/share", "ai.enjoy/log", "ai.enjoy/team",
                "ai.enjoy/contact_us", "ai.enjoy/home_float_bar", "ai.enjoy/native_fonts",
                "ai.enjoy/background_music", "ai.enjoy/story_voice_trial", "ai.enjoy/applovin",
                "ai.enjoy/message_dispatcher")));
        // getDeviceType answers a fixed string. The next line shows that an unknown method name on
        // the same channel comes back as notImplemented, not as an error.
        assertEquals("Android", call("ai.enjoy/system_config", "getDeviceType", null).value);
        assertTrue(call("ai.enjoy/system_config", "noSuchMethod", null).notImplemented);
        // The test expects exactly six font paths, and the last must name a non-empty file.
        // File.length returns 0 for a missing file, so this also proves the file exists.
        List<?> fonts = (List<?>) call("ai.enjoy/native_fonts", "getRobotoFontPaths", null).value;
        assertEquals(6, fonts.size());
        assertTrue(new File((String) fonts.get(5)).length() > 0);
        // the release build refuses to switch backends
        assertEquals("FORBIDDEN", call("ai.enjoy/system_config", "setBackend", Map.of("type", "test")).error);
    }

    @Test
    public void contactUsSendsTheLocalLogsToSupport() {
        // guestLogin returns the new user's id, which is used below as the userId that
        // reportLocalLog requires.
        long me = OutsideServices.guestLogin();
        // Flutter signs its own requests with the session of the native login
        assertEquals(LoginManager.getInstance().getToken(), call("ai.enjoy/system_config", "getApiSign", null).value);
        // An argument map without userId is refused with INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", call("ai.enjoy/contact_us", "reportLocalLog", Map.of()).error);
        // The success value is a map whose traceId and fileUrl must match the last event the
        // contact-us stub recorded.
        Map<?, ?> sent = (Map<?, ?>) OutsideServices.call("ai.enjoy/contact_us", "reportLocalLog",
                Map.of("userId", String.valueOf(me))).value;
        // The event is taken from the end of the list, so entries left by earlier calls do not
        // matter.
        JsonObject event = ContactUsApiStub.EVENTS.get(ContactUsApiStub.EVENTS.size() - 1);
        assertEquals(sent.get("traceId"), event.get("traceId").getAsString());
        assertEquals(sent.get("fileUrl"), event.getAsJsonObject("params").get("url").getAsString());
        // The value the stub recorded for the uploaded URL must mention a .zip file.
        assertTrue(ContactUsApiStub.FILES.get(sent.get("fileUrl")).contains(".zip"));
    }

    @Test
    public void messageDispatcherCarriesMessagesBothWays() {
        // postMessage takes a map with a type and fields for that type. An e_toast message answers
        // true and shows its content as a toast.
        Reply posted = call("ai.enjoy/message_dispatcher", "postMessage",
                Map.of("type", "e_toast", "content", "Saved", "toastType", "normal", "toastOnClose", true));
        assertEquals(true, posted.value);
        // The toast appears asynchronously, so the test waits up to 5000 ms with idleUntil for the
        // latest toast text to match.
        assertTrue(AppLauncher.idleUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A null argument is refused with INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", call("ai.enjoy/message_dispatcher", "postMessage", null).error);

        // Checks the other direction: a native event posted for Flutter must reach Dart as an
        // onNativeMessage call on the same channel, with the event's type string as its type
        // argument.
        MessageDispatcher.getInstance().postFlutterMessage(new InviteRewardRefreshEvent());
        List<MethodCall> sent = messenger().sentToDart("ai.enjoy/message_dispatcher");
        // Only the last call sent to Dart is checked, so earlier traffic on the channel does not
        // matter.
        MethodCall last = sent.get(sent.size() - 1);
        assertEquals("onNativeMessage", last.method);
        assertEquals("invite_reward_refresh", last.argument("type"));
    }

    @Test
    public void flutterRouteOpensItsContainerAndClosesWithDartsResult() {
        // launchFlutterActivity only queues the intent. The next line takes that intent from the
        // queue and builds the FlutterBaseActivity with Robolectric.
        Activity first = ReturningUser.startApp();
        RouterNav.launchFlutterActivity(first, "/flutter/profile", Map.of("characterId", 7L));
        FlutterBaseActivity page = Robolectric.buildActivity(FlutterBaseActivity.class, started(FlutterBaseActivity.class)).setup().get();
        assertEquals("/flutter/profile", page.getUrl());
        // The container wraps the caller's arguments under a data key, so the params are {data:
        // {characterId: 7}}.
        assertEquals(Map.of("data", Map.of("characterId", 7L)), page.getUrlParams());
        ViewGroup content = page.findViewById(android.R.id.content);
        // The first child of the content view's first child is a TextView that displays the route
        // name.
        TextView shown = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(shown.getText().toString().contains("/flutter/profile"));
        assertFalse(page.isFinishing());
        // showLoading answers without an error, and the global loading must show right after it.
        // hideLoading then clears it.
        assertNull(call("ai.enjoy/loading", "showLoading", null).error);
        assertTrue(GlobalLoadingHelper.isShowing());
        call("ai.enjoy/loading", "hideLoading", null);
        assertFalse(GlobalLoadingHelper.isShowing());

        // Wrapped in a HashMap so the result is mutable. The parsed result below comes back with
        // PAGE_NAME added next to picked.
        Map<String, Object> result = new HashMap<>(Map.of("picked", 3));
        // Popping with the container's own unique id closes that container: it starts finishing
        // and carries the map back as its activity result.
        assertTrue(FlutterBoost.instance().popRoute(route("/flutter/profile", page.getUniqueId(), result)));
        assertTrue(page.isFinishing());
        // parseFlutterResult turns the finished page's result code and intent back into a map,
        // here {picked: 3, PAGE_NAME: /flutter/profile}.
        Map<String, Object> back = StartFlutterPageForResult.parseFlutterResult(
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(3, back.get("picked"));
        assertEquals("/flutter/profile", back.get("PAGE_NAME"));
    }

    @Test
    public void flutterOpensNativePages() {
        AppLauncher.startSplash();
        // Native routes carry their fields under data. For /page/h5, url and title arrive as the
        // extra_url and extra_title extras of WebViewActivity.
        FlutterBoost.instance().pushNativeRoute(route("/page/h5", null,
                Map.of("data", Map.of("url", "https://help.app.example/faq", "title", "Help"))));
        Intent web = started(WebViewActivity.class);
        assertEquals("https://help.app.example/faq", web.getStringExtra("extra_url"));
        assertEquals("Help", web.getStringExtra("extra_title"));

        // /homepage opens the homepage alone, not the avatar popup after it
        FlutterBoost.instance().pushNativeRoute(route("/homepage", null, Map.of("data", Map.of("bizId", 5))));
        // started drains the queue up to and including the homepage intent, so the null on the
        // next line shows that no popup page was started after it.
        assertTrue(started(HomepageActivity.class) != null);
        assertNull(started(ai.enjoy.pages.PopupTransparentActivity.class));
    }

    @Test
    public void pickingTheCurrentLanguageLeavesNoLoadingShown() {
        // Resetting the lifecycle manager gives this test fresh activity tracking before the app
        // starts.
        ActivityLifecycleManager.getInstance().unInit(RuntimeEnvironment.getApplication());
        ActivityLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        ReturningUser.startApp();
        Object current = call("ai.enjoy/locale", "getLocale", null).value;
        // Passing the current locale to updateLocale must answer that same locale.
        assertEquals(current, call("ai.enjoy/locale", "updateLocale", current).value);
        // The condition never holds, so this call only lets 2000 ms pass, giving any delayed
        // loading time to show before the check.
        AppLauncher.idleUntil(() -> false, 2_000);
        assertFalse(GlobalLoadingHelper.isShowing());
    }
}
