package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.chat.privatechat.rekindle.RekindleDialog;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButton;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.stubs.backend.RelationApiStub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * A romance ended from the chat, then rekindled, from the app's start: the chat's Break up button
 * (twice: the companion first pleads), the break-up animation, the follow-up sheet (keeping the
 * memories costs 300 coins, more than a new user has: the coins page opens), its Break &
 * Disconnect; back at home the companion waits frozen, and a tap offers to rekindle the relation,
 * which brings the chat back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBreakUpRekindleTest {

    @Test
    public void aBreakUpFromTheChatIsRekindledAtHome() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        MapCellView cell = d.companion();
        long companion = cell.getData().getUserId();
        long userId = LoginManager.getInstance().getUserId();
        RelationApiStub.relation(userId, companion).addProperty("currentStep", "situationship");
        d.tapCompanion(cell);

        showWindow(d.place);
        confirm(d, "Breakup");
        assertTrue(idleUntil(() -> d.shows("I still care about us"), 20_000));
        Thread.sleep(2_100); // the bar ignores a second interaction within 2 s (wall clock)
        confirm(d, "Breakup");
        Dialog sheet = shown("BreakUpFollowupBottomSheet");
        // keeping the memories costs 300 coins, more than a new user has: the coins page opens instead
        assertTrue(RightsManager.getInstance().getCoinNum() < 300);
        sheet.findViewById(R.id.btn_pause_retain_memory).performClick();
        Intent page = AppLauncher.awaitNextStarted(d.place, 10_000);
        assertTrue(String.valueOf(page.getExtras()).contains("/flutter/iap/gold/insufficient"));
        assertTrue(!RelationApiStub.relation(userId, companion).get("breakUp").getAsBoolean());
        Thread.sleep(700);
        sheet.findViewById(R.id.btn_break_disconnect).performClick();
        assertTrue(idleUntil(() -> RelationApiStub.relation(userId, companion).get("breakUp").getAsBoolean(), 20_000));
        assertTrue(idleUntil(() -> !d.chat().isInPrivateChat(), 20_000));

        // the place shows them again on the next visit, frozen
        Activity place = homeAgain(d.place);
        MapCellView[] frozen = new MapCellView[1];
        assertTrue(idleUntil(() -> {
            for (MapCellView c : find(place.getWindow().getDecorView(), MapCellView.class)) {
                if (c.getData() != null && c.getData().getUserId() == companion && c.isShown()) {
                    frozen[0] = c;
                }
            }
            return frozen[0] != null;
        }, 20_000));
        assertEquals(Boolean.TRUE, frozen[0].getData().isFreeze());
        ChatDriver.tap(((ViewGroup) frozen[0]).getChildAt(0));
        shown("RekindleDialog").findViewById(R.id.rekindle_confirm_button).performClick();
        assertTrue(idleUntil(() -> !RelationApiStub.relation(userId, companion).get("breakUp").getAsBoolean(), 20_000));
        assertEquals("situationship", RelationApiStub.relation(userId, companion).get("currentStep").getAsString());
        Dialog success = shown("RekindleSuccessDialog");
        assertTrue(ChatStartSupport.text(success.getWindow().getDecorView(), "You rekindled with") != null);
        success.findViewById(R.id.positive_button).performClick();
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat(), 20_000));
    }

    @Test
    public void aRekindleOfferOnARotatedScreenClosesRatherThanShowingWithoutItsCompanion() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        RekindleDialog.Companion.show(screen.get(), "Ava", false, false, new RekindleDialog.Listener() {
            @Override
            public void onRekindle() {
            }

            @Override
            public void onNotNow() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("RekindleDialog")).getDialog();
        assertEquals("Ava", ((TextView) offer.findViewById(R.id.rekindle_name)).getText().toString());

        // the screen turns while the offer shows: the restored offer knows neither name nor choice
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment restored = screen.get().getSupportFragmentManager().findFragmentByTag("RekindleDialog");
        assertTrue(restored == null || ((DialogFragment) restored).getDialog() == null
                || !((DialogFragment) restored).getDialog().isShowing());
    }

    /** The user goes home again from the given screen; the new place. */
    static Activity homeAgain(Activity from) throws java.io.IOException {
        HouseDetailVO2 home = RetrofitAPIManager.getInstance()
                .provideClientApi(HouseApiService.class).listMyHome().execute().body().getData().get(0);
        HomePlaceActivity.launch(from, home.getHouseId(), null, null, null);
        return AppLauncher.start(AppLauncher.awaitNextStarted(from, 20_000));
    }

    /** Taps the chat's bottom button with that title and its Confirm. */
    static void confirm(ChatDriver d, String title) {
        ChatBottomButton[] button = new ChatBottomButton[1];
        assertTrue(idleUntil(() -> {
            for (ChatBottomButton b : find(d.root(), ChatBottomButton.class)) {
                if (b.isShown() && find(b, TextView.class).stream().anyMatch(t -> title.contentEquals(t.getText()))) {
                    button[0] = b;
                }
            }
            return button[0] != null;
        }, 20_000));
        button[0].performClick();
        assertTrue(idleUntil(() -> ChatStartSupport.text(button[0], "Confirm") != null, 5_000));
        View confirm = ChatStartSupport.text(button[0], "Confirm");
        while (!confirm.hasOnClickListeners()) {
            confirm = (View) confirm.getParent();
        }
        confirm.performClick();
    }

    /**
     * Robolectric reports the activity's window as gone (getWindowVisibility), and a Lottie view
     * plays only once its window shows: the window is made visible, as a device's is.
     */
    static void showWindow(Activity activity) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idleUntil(() -> activity.getWindow().getDecorView().getWindowVisibility() == View.VISIBLE, 2_000);
    }

    /** The dialog of the fragment shown under the tag on the current screen. */
    static Dialog shown(String tag) {
        Dialog[] f = new Dialog[1];
        assertTrue(tag, idleUntil(() -> {
            androidx.fragment.app.Fragment found = ((androidx.fragment.app.FragmentActivity) ChatStartSupport.current())
                    .getSupportFragmentManager().findFragmentByTag(tag);
            f[0] = found instanceof DialogFragment ? ((DialogFragment) found).getDialog() : null;
            return f[0] != null && f[0].isShowing();
        }, 20_000));
        return f[0];
    }
}
