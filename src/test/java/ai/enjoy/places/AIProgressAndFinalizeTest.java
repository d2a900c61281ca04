package ai.enjoy.places;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.allprogress.AIGenProgressView;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.FileInfoVO;
import ai.enjoy.net.api.companion.GuidanceCreateStandReqVO;
import ai.enjoy.net.api.user.UserApiService;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/**
 * Job 17: while the user's avatar is being made the progress bubble shows on the homepage, and
 * once it is done the poll opens the avatar finalize dialog.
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

        assertTrue(idleUntil(() -> !PlacesTestSupport.find(home.getWindow().getDecorView(), AIGenProgressView.class).isEmpty(), 20_000));
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("FinalizeMineAvatarDialogV2") != null, 30_000));
        AIGenProgressManager.getInstance().cancelTimer();
    }
}
