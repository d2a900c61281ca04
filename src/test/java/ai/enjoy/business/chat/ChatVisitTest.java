package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButton;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * A visit from the chat, from the app's start: the chat's Visit button lists the user's places;
 * picking a room of their home spends a heart and takes the user there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVisitTest {

    @Test
    public void visitListsTheUsersPlacesAndGoesToTheChosenOne() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        Map<String, Integer> rights = RightsApiStub.quantities(LoginManager.getInstance().getUserId());
        HouseDetailVO2 home = RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class)
                .listMyHome().execute().body().getData().get(0);
        d.tapCompanion(d.companion());
        int hearts = rights.get("LOVE");

        ChatBottomButton[] visit = new ChatBottomButton[1];
        assertTrue(idleUntil(() -> {
            for (ChatBottomButton b : find(d.root(), ChatBottomButton.class)) {
                if (b.isShown() && find(b, TextView.class).stream().anyMatch(t -> "Visit".contentEquals(t.getText()))) {
                    visit[0] = b;
                }
            }
            return visit[0] != null;
        }, 20_000));
        Thread.sleep(2_100); // the bar ignores an interaction within 2 s of the last (wall clock)
        visit[0].performClick();
        TextView[] place = new TextView[1];
        assertTrue(idleUntil(() -> {
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            place[0] = popup == null || !popup.isShowing() ? null : ChatStartSupport.text(popup.getContentView(), home.getName());
            return place[0] != null;
        }, 20_000));
        // the home's rooms unfold under it; the user picks its bedroom
        tapRow(place[0]);
        String bedroom = home.getRooms().get(1).getRoomName();
        assertTrue(idleUntil(() -> (place[0] = ChatStartSupport.text(Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), bedroom)) != null, 10_000));
        tapRow(place[0]);
        Intent next = AppLauncher.awaitNextStarted(d.place, 20_000);
        assertTrue(String.valueOf(next.getExtras()).contains(String.valueOf(home.getRooms().get(1).getRoomId())));
        assertEquals(hearts - 1, (int) rights.get("LOVE"));
    }

    /** A tap on the list row that holds the text, after the list's 600 ms tap throttle. */
    private static void tapRow(View text) throws InterruptedException {
        while (!text.hasOnClickListeners()) {
            text = (View) text.getParent();
        }
        Thread.sleep(700);
        text.performClick();
    }
}
