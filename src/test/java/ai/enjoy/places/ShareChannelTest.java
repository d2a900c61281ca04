/*
 * Calls the share channel's shareUrl as Dart would and checks both outcomes. With a url, the
 * launcher page starts an ACTION_CHOOSER intent whose wrapped intent carries the link in
 * EXTRA_TEXT. With no arguments, the reply must be anything but success. call records the kind of
 * reply in the one-element reply array, so the lambda passed to idleUntil can read it.
 */
package ai.enjoy.places;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Share from a Flutter page: the ai.enjoy/share channel's shareUrl opens the system chooser with
 * the link, and a call without a link is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChannelTest {

    /**
     * A one-element array so the anonymous Result can store into it. It holds "success", the error
     * code or "notImplemented", and stays null until an answer arrives.
     */
    private final Object[] reply = new Object[1];

    private void call(String method, Map<String, Object> args) {
        FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger().callFromDart("ai.enjoy/share",
                new MethodCall(method, args), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = "success";
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply[0] = errorCode;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
    }

    @Test
    public void shareUrlOpensTheChooserWithTheLink() {
        Activity page = PlacesTestSupport.launchAndLogIn();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "https://static.app.example/share/place/1");
        args.put("title", "My place");
        call("shareUrl", args);
        // The lambda stores the intent it finds here, so the assertions after the wait can inspect
        // it.
        Intent[] chooser = new Intent[1];
        assertTrue(idleUntil(() -> (chooser[0] = shadowOf(page).getNextStartedActivity()) != null, 10_000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // A chooser's EXTRA_INTENT holds the intent it offers to share.
        Intent shared = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(shared);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("https://static.app.example/share/place/1"));

        // reply[0] is not cleared between calls, so the wait ends only once a non-success answer
        // to this call without a url overwrites it.
        call("shareUrl", new HashMap<>());
        assertTrue(idleUntil(() -> reply[0] != null && !"success".equals(reply[0]), 5_000));
    }
}
