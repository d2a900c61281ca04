package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.stubs.backend.RelationApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The long-press menu from the app's start: a new user holds a finger on a stranger in their home;
 * the menu offers Add, which makes them acquainted. Held again, the menu of an acquaintance has no
 * Add; its Ghost, once confirmed, sends the companion away from the place.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLongPressTest {

    @Test
    public void addMakesAnAcquaintanceAndGhostSendsThemAway() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        MapCellView cell = d.companion();
        long companion = cell.getData().getUserId();
        assertEquals(IntimacyStepEnum.unknown, cell.getData().getStep());

        d.longPress(cell);
        assertTrue(idleUntil(() -> ChatDriver.window("Add") != null, 10_000));
        assertTrue(ChatDriver.window("Ghost") != null);
        ChatDriver.window("Add").performClick();
        assertTrue(idleUntil(() -> IntimacyStepEnum.acquaintance.equals(cell.getData().getStep()), 10_000));
        assertEquals("acquaintance", RelationApiStub.relation(LoginManager.getInstance().getUserId(), companion)
                .get("currentStep").getAsString());

        d.longPress(cell);
        assertTrue(idleUntil(() -> ChatDriver.window("Ghost") != null, 10_000));
        assertFalse(ChatDriver.window("Add") != null);
        ChatDriver.window("Ghost").performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(idleUntil(() -> ai.enjoy.AppLauncher.find(d.root(), MapCellView.class).stream()
                .noneMatch(c -> c.getData() != null && c.isShown() && c.getData().getUserId() == companion), 10_000));
    }
}
