package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.widget.input.ChatRealInputView;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.BabyBringHomeReqVO;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.pages.HomePlaceActivity;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 13, the baby chat from the app's start: a baby brought home lives in the home place; a tap
 * on it opens its chat, where a message gets the baby's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyChatTest {

    @Test
    public void aTapOnTheBabyOpensItsChatWhereAMessageGetsAReply() throws Exception {
        Activity screen = startAsNewUser();
        HouseDetailVO2 home = RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class)
                .listMyHome().execute().body().getData().get(0);
        BabyBringHomeReqVO bring = new BabyBringHomeReqVO();
        bring.setCompanionUserId(900_101L);
        bring.setHouseId(home.getHouseId());
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class).bringHome(bring).execute();

        HomePlaceActivity.launch(screen, home.getHouseId(), null, null, null);
        Activity place = AppLauncher.start(AppLauncher.awaitNextStarted(screen, 20_000));
        assertTrue(idleUntil(() -> first(place, PetCellView.class) != null, 20_000));
        for (ImageView image : find(first(place, PetCellView.class), ImageView.class)) {
            if (image.hasOnClickListeners()) {
                image.performClick();
                break;
            }
        }
        View area = place.findViewById(R.id.baby_chat_area);
        assertTrue(idleUntil(() -> area.isShown() && text(area, "Baby Max") != null, 20_000));

        EditText input = find(find(area, ChatRealInputView.class).get(0), EditText.class).get(0);
        input.setText("I love the park");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(idleUntil(() -> text(area, "I love the park") != null
                && text(area, "Tell me more about park") != null, 20_000));
    }
}
