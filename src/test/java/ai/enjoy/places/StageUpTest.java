/*
 * Enters the coffee bar from the homepage, waits for companion cells on its map, and sends a
 * RELATION_STEP_UPGRADE push naming the first companion found. Both tests wait for a
 * StageUpDialogView in the bar's window. The first then clicks the popup's first EnjoyButton and
 * drains the bar's started intents until one carries the app-prefer-prompt route in its extras.
 * The second sends an unknown current step and expects the popup all the same.
 */
package ai.enjoy.places;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.business.profile.widget.steppopup.StageUpDialogView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.widgets.EnjoyButton;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A RELATION_STEP_UPGRADE push about a companion in the bar shows the stage-up popup over
 * the place; its first dismissal asks for the app review.
 */
@RunWith(RobolectricTestRunner.class)
public class StageUpTest {

    @Test
    public void aStageUpPushShowsThePopupAndItsDismissalAsksForAReview() {
        Activity bar = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Cozy Coffee Bar");
        // A generic array cannot be created with a type argument, so a raw List array is used. It
        // lets the lambda keep its last lookup for use after the wait.
        List<MapCellView>[] cells = new List[1];
        assertTrue(idleUntil(() -> !(cells[0] = AppLauncher.find(bar.getWindow().getDecorView(), MapCellView.class)).isEmpty(), 20_000));

        JsonObject params = new JsonObject();
        // The push must name a companion who is on this map.
        params.addProperty("companionUserId", cells[0].get(0).getData().getCompanionUserId());
        params.addProperty("prevStepName", "acquaintance");
        params.addProperty("currentStepName", "friend");
        // nextStepName is sent here but left out of the second test.
        params.addProperty("nextStepName", "flirtationship");
        PlacesTestSupport.notifyStageUp(params);

        List<StageUpDialogView>[] popup = new List[1];
        assertTrue(idleUntil(() -> !(popup[0] = AppLauncher.find(bar.getWindow().getDecorView(), StageUpDialogView.class)).isEmpty(), 20_000));
        // The popup's first EnjoyButton is clicked, and the test expects this dismissal, the first
        // one, to start the review prompt.
        AppLauncher.find(popup[0].get(0), EnjoyButton.class).get(0).performClick();
        // Intents are drained one per pass until one carrying the prompt route appears, within 10
        // seconds.
        assertTrue(idleUntil(() -> {
            Intent next = shadowOf(bar).getNextStartedActivity();
            return next != null && String.valueOf(next.getExtras()).contains("/flutter/app-prefer-prompt");
        }, 10_000));
    }

    @Test
    public void aStageUpPushWithAStepTheAppDoesNotKnowStillShowsThePopupInTheBar() {
        Activity bar = PlacesTestSupport.tapPlace(PlacesTestSupport.homepage(), "Cozy Coffee Bar");
        List<MapCellView>[] cells = new List[1];
        assertTrue(idleUntil(() -> !(cells[0] = AppLauncher.find(bar.getWindow().getDecorView(), MapCellView.class)).isEmpty(), 20_000));

        // a step the server added after this build
        JsonObject params = new JsonObject();
        params.addProperty("companionUserId", cells[0].get(0).getData().getCompanionUserId());
        // currentStepName is a step name the app does not know, and nextStepName is left out.
        params.addProperty("prevStepName", "friend");
        params.addProperty("currentStepName", "soulmate");
        PlacesTestSupport.notifyStageUp(params);

        assertTrue(idleUntil(() -> !AppLauncher.find(bar.getWindow().getDecorView(), StageUpDialogView.class).isEmpty(), 20_000));
    }
}
