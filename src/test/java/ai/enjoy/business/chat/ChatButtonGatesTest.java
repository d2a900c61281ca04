package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's bottom buttons from the app's start, as a new user (a stranger to the companion, not
 * subscribed): a kiss is locked until a flirtationship and its tip links to the magic card; a hug
 * is open and its video button starts the hug video's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatButtonGatesTest {

    @Test
    public void aLockedKissLinksToTheMagicCardAndAnOpenHugMakesAVideo() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        d.tapCompanion(d.companion());
        ChatBottomButtonContainer bar = d.bar(ChatInteractiveType.KISS);

        tapButton(bar, ChatInteractiveType.KISS);
        String magicCard = String.valueOf(d.followLink(tip -> tip.endsWith("Magic access")).getExtras());
        assertTrue(magicCard, magicCard.contains("/flutter/magic-card") && magicCard.contains("flirtationship"));

        // the user has made and finalized their avatar (the avatar pages), as a video needs
        com.google.gson.JsonObject user = ai.enjoy.stubs.backend.BackendStub.start().users
                .get(ai.enjoy.business.login.LoginManager.getInstance().getUserId());
        com.google.gson.JsonObject order = new com.google.gson.JsonObject();
        order.add("bizId", user.get("userId"));
        order.addProperty("status", "CONFIRM");
        user.add("ugcOrderInfo", order);
        user.addProperty("standCompleted", true);
        tapButton(bar, ChatInteractiveType.HUG);
        assertTrue(idleUntil(() -> ChatDriver.window("Video") != null, 10_000));
        ((View) ChatDriver.window("Video").getParent()).performClick();
        Intent video = AppLauncher.awaitNextStarted(d.place, 20_000);
        assertTrue(String.valueOf(video.getExtras()).contains("/flutter/create-hug-video"));
    }

    private static void tapButton(ChatBottomButtonContainer bar, ChatInteractiveType type) throws InterruptedException {
        Thread.sleep(700);
        bar.getButton(bar.findButtonPosition(type)).performClick();
    }
}
