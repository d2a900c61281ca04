package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatPropItemView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.stubs.backend.RightsApiStub;
import ai.enjoy.widgets.giftanim.GiftAnimationHelper;
import ai.enjoy.widgets.giftanim.GiftAnimationView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The gift grid from the app's start: the chat's gift button opens the shop's gifts; giving one
 * buys it with coins and shows it in the chat. With too few coins the coins page opens instead.
 * A gift given while another still plays is shown once that one is over.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftTest {

    /** The app's activity tracking is kept across the tests' applications; each test's app starts it anew. */
    @After
    public void stopTracking() {
        ActivityLifecycleManager.getInstance().unInit(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aGiftIsBoughtWithCoinsAndWithoutCoinsTheCoinsPageOpens() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        Map<String, Integer> rights = RightsApiStub.quantities(LoginManager.getInstance().getUserId());
        d.tapCompanion(d.companion());
        ChatBottomButtonContainer[] bar = new ChatBottomButtonContainer[1];
        assertTrue(idleUntil(() -> {
            for (ChatBottomButtonContainer c : AppLauncher.find(d.root(), ChatBottomButtonContainer.class)) {
                if (c.isShown() && c.findButtonPosition(ChatInteractiveType.GIFT) >= 0) {
                    bar[0] = c;
                }
            }
            return bar[0] != null;
        }, 20_000));
        int coins = rights.get("GOLD_COIN");
        String name = giveFirstGift(d, bar[0]);
        assertTrue(idleUntil(() -> rights.get("GOLD_COIN") < coins && d.shows(name), 20_000));

        rights.put("GOLD_COIN", 0);
        giveFirstGift(d, bar[0]);
        Intent page = AppLauncher.awaitNextStarted(d.place, 10_000);
        assertTrue(String.valueOf(page.getExtras()).contains("/flutter/iap/gold/insufficient"));
        assertEquals(0, (int) rights.get("GOLD_COIN"));
    }

    @Test
    public void aGiftGivenWhileAnotherPlaysIsShownWhenItsTurnComes() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        File rose = new File(chat.getCacheDir(), "rose.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", rose);
        GiftAnimationView overlay = new GiftAnimationView(chat);
        chat.setContentView(overlay);
        // whether the overlay shows as each gift's picture comes onto it
        List<Integer> shownAs = new CopyOnWriteArrayList<>();
        overlay.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                if (child.getClass() == FrameLayout.class) {
                    shownAs.add(overlay.getVisibility());
                }
            }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });

        // the same gift given twice in a row, as the chat plays each one given
        GiftAnimationHelper gifts = new GiftAnimationHelper(chat, overlay);
        gifts.playPropAnimationWithType(ChatInteractiveType.GIFT, rose.getPath());
        gifts.playPropAnimationWithType(ChatInteractiveType.GIFT, rose.getPath());
        assertTrue(idleUntil(() -> shownAs.size() == 2, 20_000));
        assertEquals(List.of(View.VISIBLE, View.VISIBLE), shownAs);
    }

    /** Opens the gifts from the chat's gift button, picks the first and gives it; its name. */
    private static String giveFirstGift(ChatDriver d, ChatBottomButtonContainer bar) throws InterruptedException {
        Thread.sleep(700);
        bar.getButton(bar.findButtonPosition(ChatInteractiveType.GIFT)).performClick();
        assertTrue(idleUntil(() -> !AppLauncher.find(d.root(), ChatPropItemView.class).isEmpty()
                && AppLauncher.find(d.root(), ChatPropItemView.class).get(0).isShown(), 20_000));
        AppLauncher.find(d.root(), ChatPropItemView.class).get(0).performClick();
        assertTrue(idleUntil(() -> give() != null, 20_000));
        ChatPropItemView gift = give();
        gift.findViewById(R.id.action_button).performClick();
        return String.valueOf(((android.widget.TextView) gift.findViewById(R.id.name_label)).getText());
    }

    private static ChatPropItemView give() {
        for (ChatPropItemView v : AppLauncher.find(ai.enjoy.mgr.ActivityLifecycleManager.getInstance().getCurrentActivity()
                .getWindow().getDecorView(), ChatPropItemView.class)) {
            View action = v.findViewById(R.id.action_button);
            if (v.isShown() && action != null && action.isShown()) {
                return v;
            }
        }
        return null;
    }
}
