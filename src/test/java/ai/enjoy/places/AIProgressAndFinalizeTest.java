package ai.enjoy.places;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.R;
import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.allprogress.AIGenProgressView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.FileInfoVO;
import ai.enjoy.net.api.companion.GuidanceCreateStandReqVO;
import ai.enjoy.net.api.user.UserApiService;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/**
 * While the user's avatar is being made the progress bubble shows on the homepage; once
 * it is done the poll opens the avatar finalize dialog, where the chosen look is finalized.
 */
@RunWith(RobolectricTestRunner.class)
public class AIProgressAndFinalizeTest {

    @Test
    public void theProgressBubbleFollowsTheAvatarUntilItIsReadyToFinalize() throws Exception {
        FragmentActivity home = (FragmentActivity) PlacesTestSupport.homepage();

        // the upload page sends the photo that starts the avatar's generation, then tells the app
        FileInfoVO photo = new FileInfoVO();
        photo.setFilePath("upload/me.png");
        GuidanceCreateStandReqVO request = new GuidanceCreateStandReqVO();
        request.setReferenceImages(Collections.singletonList(photo));
        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class).createStandInGuidance(request).execute();
        PlacesTestSupport.fromDart("ai.enjoy/message_dispatcher", "postMessage",
                Map.of("type", "data_sync", "sectionName", "avatar", "moduleName", "create"));

        assertTrue(idleUntil(() -> !AppLauncher.find(home.getWindow().getDecorView(), AIGenProgressView.class).isEmpty(), 20_000));
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("FinalizeMineAvatarDialogV2") != null, 30_000));
        AIGenProgressManager.getInstance().cancelTimer();

        // the user picks the first look and confirms it: the avatar is finalized and its card shows
        View dialog = home.getSupportFragmentManager().findFragmentByTag("FinalizeMineAvatarDialogV2").getView();
        assertTrue(idleUntil(() -> dialog.findViewById(R.id.selecte_image1).isShown(), 10_000));
        dialog.findViewById(R.id.selecte_image1).performClick();
        dialog.findViewById(R.id.confirm_btn).performClick();
        // the user's own avatar ends with its ID card (the one-time tip is the companion's)
        assertTrue(idleUntil(() -> dialog.findViewById(R.id.avatar_image2).isShown(), 10_000));
        assertTrue(((ImageView) dialog.findViewById(R.id.avatar_image2)).getDrawable() != null);
        assertTrue(!dialog.findViewById(R.id.avatar_visual_tip_got_it_btn).isShown());
        dialog.findViewById(R.id.not_now_btn).performClick();
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("FinalizeMineAvatarDialogV2") == null, 10_000));
    }
}
