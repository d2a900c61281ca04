/*
 * Drives the app from its start into a companion's chat through ChatDriver, after marking their
 * relation in the backend stub as a situationship. It then polls with idleUntil for the Move in
 * button and for the Choose text in a LiveTogetherWidget, and clicks the nearest view that takes
 * clicks. The results are read back from two sources: the stub's relation step and the first
 * home's companion count, fetched through the app's own house API.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButton;
import ai.enjoy.business.chat.widget.choosehouse.LiveTogetherWidget;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.stubs.backend.RelationApiStub;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Living together from the app's start: in the chat with a companion the user is in a
 * situationship with, Move in offers the user's home; choosing it moves the companion in and the
 * relation on to cohabitation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLiveTogetherTest {

    @Test
    public void moveInBringsTheCompanionIntoTheChosenHome() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        MapCellView cell = d.companion();
        long companion = cell.getData().getUserId();
        long userId = LoginManager.getInstance().getUserId();
        // Set before tapCompanion, so the chat that the tap opens meets a situationship relation.
        RelationApiStub.relation(userId, companion).addProperty("currentStep", "situationship");
        d.tapCompanion(cell);

        tapMoveIn(d);
        // A one-element array lets the polling lambda, which can only capture effectively final
        // locals, hand the found view out.
        View[] choose = new View[1];
        assertTrue(idleUntil(() -> {
            for (LiveTogetherWidget w : find(d.root(), LiveTogetherWidget.class)) {
                // This keeps the last widget's match; while no widget holds the text it stays null
                // and idleUntil polls again.
                choose[0] = ChatStartSupport.text(w, "Choose");
            }
            return choose[0] != null;
        }, 20_000));
        // The Choose text view may not take clicks itself, so this climbs its parents to the first
        // one with a listener.
        while (!choose[0].hasOnClickListeners()) {
            choose[0] = (View) choose[0].getParent();
        }
        choose[0].performClick();
        // The relation step comes from the stub, which holds currentStep since it was set above.
        assertTrue(idleUntil(() -> "cohabitation".equals(RelationApiStub.relation(userId, companion).get("currentStep").getAsString()), 20_000));
        // A synchronous call to the house API: the first home should count the one companion who
        // just moved in.
        assertEquals(1, (int) RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class)
                .listMyHome().execute().body().getData().get(0).getCompanionQuantity());
    }

    /** Taps the chat's Move in button. */
    static void tapMoveIn(ChatDriver d) {
        ChatBottomButton[] button = new ChatBottomButton[1];
        assertTrue(idleUntil(() -> {
            for (ChatBottomButton b : find(d.root(), ChatBottomButton.class)) {
                // A button matches only if it is shown and one of its TextViews reads exactly
                // "Movein"; contentEquals compares against getText's CharSequence directly.
                if (b.isShown() && find(b, TextView.class).stream().anyMatch(t -> "Movein".contentEquals(t.getText()))) {
                    button[0] = b;
                }
            }
            return button[0] != null;
        }, 20_000));
        button[0].performClick();
    }
}
