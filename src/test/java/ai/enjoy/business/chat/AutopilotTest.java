package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessageListView;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteAcceptView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.user.UpdateGroupAutopilotReqVO;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The paid autopilot from the app's start, in a chat with another user who has left her side
 * to autopilot: buying rounds without the hearts opens the hearts page; with them, autopilot chats
 * a line a round and turns itself off when the balance reaches 0, asking no more.
 */
@RunWith(RobolectricTestRunner.class)
public class AutopilotTest {

    @Test
    public void paidRoundsChatUntilTheBalanceRunsOut() throws Exception {
        long me = startAsEngagedUser();
        Activity screen = current();
        JsonObject ann = otherUser("Ann");
        long groupId = inviteToTheirHome(ann).getGroupId();
        assertTrue(idleUntil(() -> first(screen, RealityInviteAcceptView.class) != null, 10_000));
        firstTappable(first(screen, RealityInviteAcceptView.class)).performClick();
        // The accept only records the place's start, so AppLauncher.start runs the recorded
        // intent.
        Activity place = AppLauncher.start(AppLauncher.awaitNextStarted(screen, 20_000));
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper() != null
                && PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat(), 20_000));
        PrivateChatInfoProvider chat = (PrivateChatInfoProvider) PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider();

        // Ann turns her autopilot on; the chat hears it on its next presence poll
        UpdateGroupAutopilotReqVO on = new UpdateGroupAutopilotReqVO();
        on.setGroupId(groupId);
        on.setOpen(true);
        // execute() sends the request synchronously, as Ann and not through the screens.
        api(UserSocialApiService.class, ann).updateGroupAutopilot(on).execute();
        // Our own autopilot must still be off, so any later change comes from the purchases below.
        assertTrue(idleUntil(() -> chat.getOtherAutopilot() && !chat.getOwnAutopilot(), 25_000));
        place.findViewById(R.id.social_toggle_iv).performClick();

        Map<String, Integer> rights = RightsApiStub.quantities(me);
        int hearts = rights.get("LOVE");
        rights.put("LOVE", 0);
        place.findViewById(R.id.social_offline_btn).performClick();
        confirm(place, "chat_autopilot_pay_dialog");
        Intent page = AppLauncher.awaitNextStarted(place, 10_000);
        // The route of the insufficient-hearts page appears in the opened page's extras.
        assertTrue(String.valueOf(page.getExtras()).contains("/flutter/iap/heart/insufficient"));
        assertFalse(chat.getOwnAutopilot());

        rights.put("LOVE", hearts);
        RecyclerView list = find(shown(place, ChatMessageListView.class), RecyclerView.class).get(0);
        // The baseline line count, before any autopilot line.
        int lines = list.getAdapter().getItemCount();
        Thread.sleep(700);
        place.findViewById(R.id.social_offline_btn).performClick();
        confirm(place, "chat_autopilot_pay_dialog");
        assertTrue(idleUntil(chat::getOwnPaidAutopilot, 10_000));
        // The purchase charges 12 hearts: with 100 hearts, 88 would remain.
        assertEquals(hearts - 12, (int) rights.get("LOVE"));
        // Autopilot turns itself off once its paid balance reaches 0.
        assertTrue(idleUntil(() -> !chat.getOwnAutopilot(), 60_000));
        // ten rounds bought: nine lines shown, the answer that leaves none is dropped, and no more are asked
        assertEquals(lines + 9, list.getAdapter().getItemCount());
        assertFalse(chat.getOwnPaidAutopilot());
        // The condition is never true, so this only runs the looper for the full 12 s, giving any
        // further line time to appear.
        idleUntil(() -> false, 12_000);
        assertEquals(lines + 9, list.getAdapter().getItemCount());
        // The backend's remaining limit, read through the app's own client, is 0.
        assertEquals(0, (int) RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class)
                .getAutopilotLimit().execute().body().getData().getLimitAmount());
    }

    /**
     * Returns the first view of the type under the decor view that is shown (it and all its
     * ancestors are visible), or null if there is none.
     */
    private static <T extends View> T shown(Activity activity, Class<T> type) {
        for (T view : find(activity.getWindow().getDecorView(), type)) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static void confirm(Activity place, String tag) {
        FragmentManager fm = ((FragmentActivity) place).getSupportFragmentManager();
        // Waits for both the fragment and its dialog, because the dialog is created after the
        // fragment is added; then the dialog's positive button is pressed.
        assertTrue(idleUntil(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null, 10_000));
        ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().findViewById(R.id.positive_button).performClick();
    }
}
