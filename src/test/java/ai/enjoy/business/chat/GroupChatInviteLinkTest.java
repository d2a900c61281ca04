/*
 * Another user, Ann, acts only through the backend APIs. She enters a custom venue, takes its
 * first companion, starts a group with that companion and reads the group's share URL from her
 * live group list. The test user then logs in as a guest, and the link is resolved to the app's
 * handling activity and started. The test follows the chain of started pages: scheme, then splash,
 * then home, then place. The splash step uses handedOff, which steps the main looper one task at a
 * time so the started intent is caught before later tasks run. The test ends by continuing into
 * the place and checking that the chat there is the group Ann created.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.api;
import static ai.enjoy.business.chat.ChatStartSupport.otherUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.cultivation.GroupApiService;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * From a link: another user shares her group chat's link; opened with the app closed, the
 * app starts, joins the group and opens it in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatInviteLinkTest {

    @Test
    public void theSharedLinkOpenedColdJoinsTheGroupChat() throws Exception {
        // Ann starts a group chat with a companion at a venue, as her app does
        JsonObject ann = otherUser("Ann");
        UserEntryLocationReqVO enter = new UserEntryLocationReqVO();
        enter.setLocationType(LocationTypeEnum.UserCustomize);
        // The entry response supplies both the location id and the user-location id used for
        // listing companions and starting the group.
        UserEntryLocationRepoVO venue = api(LocationApiService.class, ann).entry(enter).execute().body().getData();
        // The nulls leave the companion listing unfiltered; the first companion listed is taken.
        long companion = api(LocationApiService.class, ann).listCompanions(venue.getUserLocationId(), null, null, null)
                .execute().body().getData().get(0).getCompanionUserId();
        UserStartSocialInteractivityReqVO start = new UserStartSocialInteractivityReqVO();
        start.setLocationId(venue.getLocationId());
        start.setUserLocationId(venue.getUserLocationId());
        start.setLocationType(LocationTypeEnum.UserCustomize);
        start.setCompanionUserIds(List.of(companion));
        long groupId = api(GroupApiService.class, ann).initGroup(start).execute().body().getData().getGroupId();
        String link = api(GroupApiService.class, ann).listLiveGroup(null).execute().body().getData().get(0).getShareUrl();

        long me = OutsideServices.guestLogin();
        // The guest's user record in the backend stub gets tutorialCompleted set to true before
        // the app is started.
        BackendStub.start().users.get(me).addProperty("tutorialCompleted", true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Finds which app activity handles a browsable VIEW of the link; if none does, info is
        // null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // The intent is pinned to the resolved component so it starts that activity explicitly.
        Activity scheme = AppLauncher.start(view.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        Activity splash = AppLauncher.start(AppLauncher.awaitNextStarted(scheme, 20_000));
        // the splash joins the group and opens the homepage, which shows before the join is answered
        Activity home = AppLauncher.start(handedOff(splash));
        Activity place = AppLauncher.start(AppLauncher.awaitNextStarted(home, 20_000));
        // Both null checks run on each poll because the continue view may not be inflated yet.
        assertTrue(idleUntil(() -> place.findViewById(R.id.continue_tv) != null && place.findViewById(R.id.continue_tv).isShown(), 20_000));
        place.findViewById(R.id.continue_tv).performClick();
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper() != null
                && PlaceChatHelper.getCurrentPlaceChatHelper().isInGroupChat(), 20_000));
        assertEquals(Long.valueOf(groupId), PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider().getGroupId());
    }

    /** The page the activity starts next, taken the moment it is started: the main looper runs one task at a time. */
    private static Intent handedOff(Activity activity) throws InterruptedException {
        // The 20 s deadline is on the wall clock, not the looper's clock.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // A zero next-task time means nothing is queued, so the loop sleeps 5 ms to let other
            // threads post work.
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                // Exactly one task runs per pass, so the start check below sees the first started
                // intent right after the task that produced it.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // An activity may be started from the activity or from the application context, so
            // both queues are checked.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
        }
        // Reached only if nothing was started within 20 s.
        throw new AssertionError("nothing was started from " + activity);
    }
}
