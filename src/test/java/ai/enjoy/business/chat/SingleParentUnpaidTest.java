package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The single parent's purchase rule: without the magic card, choosing single parent goes to a Play
 * purchase, which is unpaid here, so the single-parent page does not open, no card is had, and
 * closing the choice ends the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleParentUnpaidTest {

    @Test
    public void unpaidThereIsNoSingleParent() {
        long userId = SingleParentTest.startWithAvatar();
        Dialog choice = SingleParentTest.chooseSingleParent();
        Activity popup = ChatStartSupport.current();
        idleUntil(() -> false, 3_000);
        assertNull(Shadows.shadowOf(popup).getNextStartedActivity());
        AppLauncher.find(choice.getWindow().getDecorView(), ImageView.class).stream()
                .filter(ImageView::hasOnClickListeners).reduce((a, b) -> b).get().performClick();
        assertTrue(popup.isFinishing());
        // Play's purchase screen was backed out of: the purchase ends as cancelled
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5_000);
        assertEquals("purchase canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(RightsApiStub.quantities(userId).containsKey("SINGLE_PARENT"));
    }
}
