package ai.enjoy.places;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.allprogress.AIGenProgressView;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.FileInfoVO;
import ai.enjoy.net.api.companion.GuidanceCreateStandReqVO;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.pages.route.RouterNav;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * AI generation progress: while the user's avatar is being made the progress bubble shows on the
 * page, and once it is done the poll opens the avatar finalize dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AIProgressAndFinalizeTest {

    @Test
    public void theProgressBubbleFollowsTheAvatarUntilItIsReadyToFinalize() throws Exception {
        Activity splash = PlacesTestSupport.launchAndLogIn();
        RouterNav.launchPlaceActivity(splash, PlaceTypeEnum.COFFEE_BAR, null, null, null, null, null);
        FragmentActivity bar = (FragmentActivity) PlacesTestSupport.next(splash);

        // the photo the tutorial's upload sheet sends starts the avatar's generation
        FileInfoVO photo = new FileInfoVO();
        photo.setFilePath("upload/me.png");
        GuidanceCreateStandReqVO request = new GuidanceCreateStandReqVO();
        request.setReferenceImages(Collections.singletonList(photo));
        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class).createStandInGuidance(request).execute();

        AIGenProgressManager.getInstance().beginTimer();
        assertTrue(idleUntil(() -> !PlacesTestSupport.find(bar.getWindow().getDecorView(), AIGenProgressView.class).isEmpty(), 20_000));
        assertTrue(idleUntil(() -> bar.getSupportFragmentManager().findFragmentByTag("FinalizeMineAvatarDialogV2") != null, 30_000));
        AIGenProgressManager.getInstance().cancelTimer();
    }
}
