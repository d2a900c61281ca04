/*
 * Reaches the single-parent choice the way Flutter does. chooseSingleParent pushes
 * /relation/singleParentDialog through FlutterBoost, starts the activity it produces, waits for
 * DualOptionTrackPickDialog and clicks confirm. startWithAvatar starts a new user and marks their
 * stand and avatar order as done. The test gives one SINGLE_PARENT right and expects the next
 * started intent to carry the single-parent route. Both helpers are package-visible statics that
 * SingleParentUnpaidTest calls.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.chat.widget.chatbutton.DualOptionTrackPickDialog;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.RightsApiStub;
import ai.enjoy.widgets.EnjoyButton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The single parent from the app's start, as the baby flow's Flutter page opens it
 * (/relation/singleParentDialog): with the magic card owned, the choice goes on to the
 * single-parent page. (SingleParentUnpaidTest: without it.)
 */
@RunWith(RobolectricTestRunner.class)
public class SingleParentTest {

    /**
     * Needs a user already started, since the pushed route is awaited from the current activity.
     */
    static Dialog chooseSingleParent() {
        Activity from = ChatStartSupport.current();
        // The route gets an empty data map as its only argument.
        FlutterBoost.instance().pushNativeRoute(new FlutterBoostRouteOptions.Builder()
                .pageName("/relation/singleParentDialog").arguments(Map.of("data", Map.of())).build());
        // The push surfaces as an intent from the current activity. Starting it is what lets the
        // dialog appear.
        Activity popup = AppLauncher.start(AppLauncher.awaitNextStarted(from, 10_000));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DualOptionTrackPickDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String confirm = popup.getString(ai.enjoy.R.string.next_stage_confirm);
        // Every button whose text matches the confirm string is clicked.
        for (EnjoyButton button : AppLauncher.find(dialog.getWindow().getDecorView(), EnjoyButton.class)) {
            if (confirm.contentEquals(button.getText())) {
                button.performClick();
            }
        }
        // Returned so callers can go on to close or inspect the dialog.
        return dialog;
    }

    /** A new user who has made their avatar, which the single-parent page needs; returns their id. */
    static long startWithAvatar() {
        ChatStartSupport.startAsNewUser();
        long userId = LoginManager.getInstance().getUserId();
        // The record is edited right after start, before the dialog is opened.
        JsonObject user = BackendStub.start().users.get(userId);
        user.addProperty("standCompleted", true);
        JsonObject avatar = new JsonObject();
        avatar.addProperty("bizId", userId);
        avatar.addProperty("status", "CONFIRM");
        user.add("ugcOrderInfo", avatar);
        return userId;
    }

    @Test
    public void withTheMagicCardOwnedTheUserGoesOnToTheSingleParentPage() {
        // The right is granted after start but before the choice is made.
        RightsApiStub.quantities(startWithAvatar()).put("SINGLE_PARENT", 1);
        chooseSingleParent();
        // Read from the activity current after the confirm, which is the one that started the next
        // page.
        Intent page = AppLauncher.awaitNextStarted(ChatStartSupport.current(), 10_000);
        assertTrue(String.valueOf(page.getExtras()), String.valueOf(page.getExtras()).contains("/flutter/single-parent"));
    }
}
