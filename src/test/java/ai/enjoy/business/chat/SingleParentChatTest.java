/*
 * Starts at home through ChatDriver and edits the user's backend records: stand completed, a
 * confirmed avatar order, one SINGLE_PARENT right, and a relation step of "marriage" with the
 * companion. The user then opens the chat and writes. After the coparent line shows, its continue
 * button must bring up DualOptionTrackPickDialog. Confirming must start a page whose extras name
 * the single-parent route and the companion's id.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.widget.chatbutton.DualOptionTrackPickDialog;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.RelationApiStub;
import ai.enjoy.stubs.backend.RightsApiStub;
import ai.enjoy.widgets.EnjoyButton;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The single parent from the chat: with a married companion the chat offers to raise a child;
 * the user's yes offers single parent or coparenting, and with the single-parent card owned the choice goes on
 * to the single-parent page.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleParentChatTest {

    @Test
    public void withAMarriedCompanionTheUserGoesOnAsASingleParent() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        long userId = LoginManager.getInstance().getUserId();
        // The record is changed before the companion is tapped, so the setup is in place when the
        // chat opens.
        JsonObject user = BackendStub.start().users.get(userId);
        user.addProperty("standCompleted", true);
        JsonObject avatar = new JsonObject();
        avatar.addProperty("bizId", userId);
        avatar.addProperty("status", "CONFIRM");
        user.add("ugcOrderInfo", avatar);
        // A quantity of 1 under SINGLE_PARENT is the owned card.
        RightsApiStub.quantities(userId).put("SINGLE_PARENT", 1);
        long companion = d.companion().getData().getUserId();
        // The companion used here is the same one tapped below, so the relation step applies to
        // this chat.
        RelationApiStub.relation(userId, companion).addProperty("currentStep", "marriage");
        d.tapCompanion(d.companion());

        d.send("I love our home");
        // The expected line is read from string resources, so it follows the app's current locale.
        assertTrue(idleUntil(() -> VoiceChatTest.showsLatest(d, d.place.getString(R.string.interactivity_coparent_with)), 20_000));
        // The continue button is taken through the driver's lastShown lookup.
        d.lastShown(R.id.continue_button).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DualOptionTrackPickDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        Dialog choice = ShadowDialog.getLatestDialog();
        String confirm = d.place.getString(R.string.next_stage_confirm);
        // Every button whose text equals the confirm string is clicked.
        for (EnjoyButton button : AppLauncher.find(choice.getWindow().getDecorView(), EnjoyButton.class)) {
            if (confirm.contentEquals(button.getText())) {
                button.performClick();
            }
        }
        // A null result fails at getExtras below with a NullPointerException.
        Intent page = AppLauncher.awaitNextStarted(d.place, 10_000);
        // The extras are compared in their string form, and the same string is the failure
        // message.
        assertTrue(String.valueOf(page.getExtras()), String.valueOf(page.getExtras()).contains("/flutter/single-parent"));
        // The companion's id must also appear in the extras.
        assertTrue(String.valueOf(page.getExtras()).contains(String.valueOf(companion)));
    }
}
