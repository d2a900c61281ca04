package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer;
import ai.enjoy.business.chat.widget.outfit.ChatSocialOutfitChangeAnimationView;
import ai.enjoy.business.chat.widget.tabgrid.items.OutfitItemView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.stubs.backend.MomentApiStub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The outfit grid from the app's start, with an outfit another user made for the companion: a
 * user without a high subscription is refused it with a link to the subscription; its Change
 * button offers the free tries left and a try puts it on; with the free tries spent, Change opens
 * the subscription. When the changed outfit's picture fails to load, the change's card goes away
 * as a shown one does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOutfitTest {

    /** The app's activity tracking is kept across the tests' applications; each test's app starts it anew. */
    @After
    public void stopTracking() {
        ActivityLifecycleManager.getInstance().unInit(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anotherUsersOutfitNeedsASubscriptionOrAFreeTry() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        long userId = LoginManager.getInstance().getUserId();
        long companion = d.companion().getData().getUserId();
        // another user made an outfit for the companion in the outfit creator and shared it
        JsonObject outfit = new JsonObject();
        outfit.addProperty("outfitId", 8_001);
        outfit.addProperty("featureId", companion);
        outfit.addProperty("createUserId", ChatStartSupport.otherUser("Mia").get("userId").getAsLong());
        outfit.addProperty("genStatus", "FINISH");
        outfit.addProperty("publicVisible", true);
        MomentApiStub.OUTFITS.put(companion, new java.util.concurrent.CopyOnWriteArrayList<>(List.of(outfit)));
        d.tapCompanion(d.companion());

        OutfitItemView item = openOutfits(d);

        // the first tap picks the outfit, a second one on it asks to wear it
        item.performClick();
        Thread.sleep(700);
        item.performClick();
        assertTrue(String.valueOf(d.followLink(tip -> tip.contains("Subscriber")).getExtras()).contains("/flutter/subscription"));

        Thread.sleep(700);
        item.findViewById(R.id.action_button).performClick();
        assertTrue(idleUntil(() -> ChatDriver.window("3 free tries left, or Subscribe") != null, 10_000));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(idleUntil(() -> MomentApiStub.OTHER_OUTFITS_USED.getOrDefault(userId, 0) == 1, 20_000));

        MomentApiStub.OTHER_OUTFITS_USED.put(userId, 3);
        openOutfits(d).findViewById(R.id.action_button).performClick();
        Intent page = AppLauncher.awaitNextStarted(d.place, 10_000);
        assertTrue(String.valueOf(page.getExtras()).contains("/flutter/subscription"));
        assertEquals(3, (int) MomentApiStub.OTHER_OUTFITS_USED.get(userId));
    }

    @Test
    public void anOutfitChangeWhosePictureFailsToLoadLeavesNoCardBehind() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        File before = new File(chat.getCacheDir(), "outfit-before.png");
        ImageIO.write(new BufferedImage(64, 128, BufferedImage.TYPE_INT_RGB), "png", before);
        // the changed outfit's picture is not there
        File after = new File(chat.getCacheDir(), "outfit-after.png");

        // as the chat shows an outfit change: the card over the window, from the old picture to the new
        ChatSocialOutfitChangeAnimationView card = new ChatSocialOutfitChangeAnimationView(chat);
        List<View> finished = new CopyOnWriteArrayList<>();
        card.setOnFinishedListener(finished::add);
        ((ViewGroup) chat.getWindow().getDecorView()).addView(card);
        card.beginAnimation(before.getPath(), after.getPath(), 0);

        assertTrue(idleUntil(() -> !finished.isEmpty(), 10_000));
        assertNull(card.getParent());
    }

    /** Opens the outfits from the chat's outfit button; the first one shown. */
    private static OutfitItemView openOutfits(ChatDriver d) throws InterruptedException {
        ChatBottomButtonContainer bar = d.bar(ChatInteractiveType.OUTFIT);
        Thread.sleep(700);
        bar.getButton(bar.findButtonPosition(ChatInteractiveType.OUTFIT)).performClick();
        assertTrue(idleUntil(() -> !AppLauncher.find(d.root(), OutfitItemView.class).isEmpty()
                && AppLauncher.find(d.root(), OutfitItemView.class).get(0).isShown(), 20_000));
        return AppLauncher.find(d.root(), OutfitItemView.class).get(0);
    }
}
