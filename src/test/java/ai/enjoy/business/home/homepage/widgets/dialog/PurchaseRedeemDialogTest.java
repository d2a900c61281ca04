package ai.enjoy.business.home.homepage.widgets.dialog;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.stubs.backend.BackendStub;
import ai.enjoy.stubs.backend.PurchaseApiStub;
import ai.enjoy.business.login.LoginManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The redeem dialog the homepage opens for a redeem link: an empty or unknown code keeps it open in
 * its error state, a code already used keeps it open, and a good code closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRedeemDialogTest {

    @Test
    public void onlyAValidUnusedCodeClosesTheDialog() throws Exception {
        BackendStub.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = AppLauncher.start(launch);
        assertNotNull(AppLauncher.awaitNextStarted(splash, 20_000));
        assertNotNull(LoginManager.getInstance().getUserId());
        PurchaseApiStub.issueCode("GIFT-ANN", "coins_100");

        HomepageActivity home = open(splash, "NOPE");
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("purchaseRedeem");
        EditText input = dialog.getView().findViewById(R.id.redeem_code_input);
        input.setText("");
        dialog.getView().findViewById(R.id.redeem_confirm_button).performClick();
        assertEquals(R.drawable.bg_purchase_redeem_input_error, shadowOf(input.getBackground()).getCreatedFromResId());

        input.setText("NOPE");
        Thread.sleep(600);
        dialog.getView().findViewById(R.id.redeem_confirm_button).performClick();
        assertTrue(AppLauncher.idleUntil(() -> shadowOf(input.getBackground()).getCreatedFromResId()
                == R.drawable.bg_purchase_redeem_input_error, 20_000));
        assertTrue(dialog.isAdded());

        input.setText("GIFT-ANN");
        Thread.sleep(600);
        dialog.getView().findViewById(R.id.redeem_confirm_button).performClick();
        assertTrue(AppLauncher.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("purchaseRedeem") == null, 20_000));

        HomepageActivity again = open(home, "GIFT-ANN");
        Fragment second = again.getSupportFragmentManager().findFragmentByTag("purchaseRedeem");
        second.getView().findViewById(R.id.redeem_confirm_button).performClick();
        AppLauncher.idleUntil(() -> false, 2_000);
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("purchaseRedeem"));
    }

    /** A redeem link opens the homepage with the code (AdjustManager hands it on this way). */
    private static HomepageActivity open(Activity from, String code) {
        HomepageActivity.launchPurchaseRedeem(from, code);
        HomepageActivity home = (HomepageActivity) AppLauncher.start(AppLauncher.awaitNextStarted(from, 20_000));
        assertTrue(AppLauncher.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("purchaseRedeem") != null
                && home.getSupportFragmentManager().findFragmentByTag("purchaseRedeem").getView() != null, 20_000));
        return home;
    }
}
