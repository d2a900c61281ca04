package ai.enjoy.business.home.homepage.widgets.dialog;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.route.SchemeResolveActivity;
import ai.enjoy.stubs.backend.PurchaseApiStub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The redeem code, from a redeem link of the started app (AdjustManager's purchase_redeem
 * route opens the homepage with the code): an empty or unknown code keeps the dialog open in its
 * error state, a good code closes it, and the same code a second time keeps it open.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRedeemDialogTest {
    private static final String TAG = "purchaseRedeem";

    @Test
    public void onlyAValidUnusedCodeClosesTheDialog() {
        OutsideServices.startedApp();
        PurchaseApiStub.issueCode("GIFT-ANN", "coins_100");

        HomepageActivity home = open("NOPE");
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(TAG);
        EditText input = dialog.getView().findViewById(R.id.redeem_code_input);
        assertEquals("NOPE", input.getText().toString());
        input.setText("");
        confirm(dialog);
        assertEquals(R.drawable.bg_purchase_redeem_input_error, shadowOf(input.getBackground()).getCreatedFromResId());

        input.setText("NOPE");
        confirm(dialog);
        assertTrue(AppLauncher.idleUntil(() -> shadowOf(input.getBackground()).getCreatedFromResId()
                == R.drawable.bg_purchase_redeem_input_error, 20_000));
        assertTrue(dialog.isAdded());

        input.setText("GIFT-ANN");
        confirm(dialog);
        assertTrue(AppLauncher.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(TAG) == null, 20_000));

        HomepageActivity again = open("GIFT-ANN");
        confirm(again.getSupportFragmentManager().findFragmentByTag(TAG));
        AppLauncher.idleUntil(() -> false, 2_000);
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    /** The confirm button, once its half-second pause after the last tap is over. */
    private static void confirm(Fragment dialog) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        dialog.getView().findViewById(R.id.redeem_confirm_button).performClick();
    }

    /** The redeem link as it reaches the app, and the homepage it opens with the dialog. */
    private static HomepageActivity open(String code) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://enjoylabs.go.link/purchase_redeem?code=" + code));
        Activity resolver = Robolectric.buildActivity(SchemeResolveActivity.class, link).setup().get();
        Intent next = AppLauncher.awaitNextStarted(resolver, 20_000);
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        HomepageActivity home = (HomepageActivity) AppLauncher.start(next);
        assertTrue(AppLauncher.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(TAG) != null
                && home.getSupportFragmentManager().findFragmentByTag(TAG).getView() != null, 20_000));
        return home;
    }
}
