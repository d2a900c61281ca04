package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer;
import ai.enjoy.business.chat.widget.chatbutton.ChatNextStageTrackPickDialog;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.stubs.backend.RelationApiStub;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The next-stage pick from the app's start: with a companion who has become a friend (level 11,
 * on the friendship line) the chat offers the stage's milestone card; a tap asks which track to
 * take, and the choice starts that milestone, paid with a heart.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNextStageTest {

    @Test
    public void aFriendsMilestoneAsksForTheTrackAndStartsTheChosenOne() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        long userId = LoginManager.getInstance().getUserId();
        // the relations have grown, as talks and interactions make them grow
        for (MapCellView cell : AppLauncher.find(d.root(), MapCellView.class)) {
            if (cell.getData() != null) {
                JsonObject relation = RelationApiStub.relation(userId, cell.getData().getUserId());
                relation.addProperty("currentStep", "friend");
                relation.addProperty("currentLevel", 11);
                relation.addProperty("relationLine", "FRIENDSHIP");
            }
        }
        // the place shows the companions anew once a chat ends; the user then taps the friend
        MapCellView cell = d.companion();
        long friend = cell.getData().getUserId();
        d.tapCompanion(cell);
        d.closeChat();
        assertTrue(idleUntil(() -> d.companion() != null
                && IntimacyStepEnum.friend.equals(d.companion().getData().getStep()), 15_000));
        d.reopen(friend);
        ChatBottomButtonContainer bar = d.bar(ChatInteractiveType.LONG_HUG);
        bar.getButton(bar.findButtonPosition(ChatInteractiveType.LONG_HUG)).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChatNextStageTrackPickDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        Thread.sleep(2_100);
        Map<String, Integer> rights = RightsApiStub.quantities(userId);
        int hearts = rights.get("LOVE");
        // the confirm button, the text's button
        View confirm = ChatDriver.window("Confirm");
        while (!confirm.hasOnClickListeners()) {
            confirm = (View) confirm.getParent();
        }
        confirm.performClick();
        assertTrue(idleUntil(() -> rights.get("LOVE") == hearts - 1, 20_000));
    }
}
