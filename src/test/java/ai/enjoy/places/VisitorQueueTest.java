/*
 * Checks that VISIT_HOME pushes queue up while the user is in the coffee bar. The test enters the
 * bar and registers the user's own coffee-shop location through the location API to get a
 * userLocationId. It then pushes two visits for that location through the backend's notifyUser,
 * waits for the visitMeet dialog to name the first sender, declines it, and waits for the second
 * sender. Each wait polls knocking, which yields null until a tagged, built and showing dialog
 * exists.
 */
package ai.enjoy.places;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.stubs.backend.BackendStub;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The visitor queue: visits pushed while the user is in the bar knock one at a time, in the order
 * they came; declining one lets the next in.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorQueueTest {

    /**
     * Builds the push in the shape the app reads: notificationType and channel at the top, with
     * params holding the event type, the sender's id and given name, and the userLocationId that
     * ties the visit to this bar. notifyUser then adds the notification id and status.
     */
    private static void visit(long userLocationId, long companionUserId, String name) {
        JsonObject sender = new JsonObject();
        sender.addProperty("userId", companionUserId);
        sender.addProperty("givenName", name);
        JsonObject params = new JsonObject();
        params.addProperty("eventType", "VISIT_HOME");
        params.add("sender", sender);
        params.addProperty("userLocationId", userLocationId);
        JsonObject push = new JsonObject();
        push.addProperty("notificationType", "VISIT_HOME");
        push.addProperty("channel", "CONVERSATION");
        push.add("params", params);
        BackendStub.start().notifyUser(PlacesTestSupport.userId(), push);
    }

    /** The sub text of the visit dialog on screen, or null. */
    private static String knocking(FragmentActivity bar) {
        // The three checks cover a fragment not yet added, one added before its Dialog is built,
        // and one whose dialog has been dismissed while the fragment is still attached.
        DialogFragment dialog = (DialogFragment) bar.getSupportFragmentManager().findFragmentByTag("visitMeet");
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            return null;
        }
        return String.valueOf(((TextView) dialog.getDialog().findViewById(R.id.sub_text)).getText());
    }

    @Test
    public void visitsKnockOneAtATimeInTheOrderTheyCame() throws Exception {
        FragmentActivity bar = (FragmentActivity) PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Cozy Coffee Bar");
        assertTrue(idleUntil(() -> !AppLauncher.find(bar.getWindow().getDecorView(), MapCellView.class).isEmpty(), 20_000));
        UserEntryLocationReqVO mine = new UserEntryLocationReqVO();
        mine.setLocationType(LocationTypeEnum.CoffeeShop);
        // The entry call runs synchronously on the test thread through execute(). A response
        // without a body would throw here and end the test.
        long userLocationId = RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .entry(mine).execute().body().getData().getUserLocationId();

        // Ada is pushed before Bo, so the ordering check rests on Ada knocking first while Bo
        // waits behind her.
        visit(userLocationId, 7001L, "Ada");
        visit(userLocationId, 7002L, "Bo");
        assertTrue(idleUntil(() -> knocking(bar) != null && knocking(bar).contains("Ada"), 20_000));
        DialogFragment first = (DialogFragment) bar.getSupportFragmentManager().findFragmentByTag("visitMeet");
        // Declining through the negative button is what must let the next visit in. The following
        // wait reads the text only, so it passes whether the tagged fragment is reused or
        // replaced.
        first.getDialog().findViewById(R.id.negative_button).performClick();
        assertTrue(idleUntil(() -> knocking(bar) != null && knocking(bar).contains("Bo"), 20_000));
    }
}
