/*
 * Fills the new user's home with companions up to its capacity through the same invite call the
 * app makes, then opens a chat with one more companion and taps Move in, expecting the buy-a-home
 * dialog. RelationApiStub's relation store is the shared state: each relation's step is set before
 * use, and the chat companion's step is read back at the end.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.LiveTogetherEnum;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.InviteCompanionToHomeReqVO;
import ai.enjoy.stubs.backend.RelationApiStub;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The full-house rule: with as many companions living in the user's home as it has room for, Move
 * in from the chat finds no home and offers to buy a new one instead; nobody moves in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFullHouseTest {

    @Test
    public void aFullHouseTakesNobodyAndOffersANewOne() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        MapCellView cell = d.companion();
        long companion = cell.getData().getUserId();
        long userId = LoginManager.getInstance().getUserId();
        // The chat companion starts at the same step as the fillers, so the last assertion can
        // show the refusal left it unchanged.
        RelationApiStub.relation(userId, companion).addProperty("currentStep", "situationship");
        HouseDetailVO2 home = RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class)
                .listMyHome().execute().body().getData().get(0);
        // earlier romances fill the home, each moved in as the app asks
        for (int i = 1; i <= home.getCompanionCapacity(); i++) {
            // Filler ids run from companion + 1 to companion + capacity; with a capacity of 2 they
            // are companion + 1 and companion + 2, never the chat companion itself.
            RelationApiStub.relation(userId, companion + i).addProperty("currentStep", "situationship");
            InviteCompanionToHomeReqVO moveIn = new InviteCompanionToHomeReqVO();
            moveIn.setCompanionUserId(companion + i);
            moveIn.setUserLocationId(home.getHouseId());
            moveIn.setType(LiveTogetherEnum.MOVE_IN);
            // Each invite must answer true, so the test stops here if any move-in is refused
            // before the home is full.
            assertTrue(RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                    .inviteLiveTogether(moveIn).execute().body().getData());
        }
        d.tapCompanion(cell);

        ChatLiveTogetherTest.tapMoveIn(d);
        // shown waits up to 20 s for a showing dialog fragment with this tag on the current
        // activity.
        Dialog refusal = ChatBreakUpRekindleTest.shown("chat_buy_house");
        assertEquals("You need more living space", ((TextView) refusal.findViewById(R.id.main_title)).getText().toString());
        // The step is unchanged because no move-in took place.
        assertEquals("situationship", RelationApiStub.relation(userId, companion).get("currentStep").getAsString());
    }
}
