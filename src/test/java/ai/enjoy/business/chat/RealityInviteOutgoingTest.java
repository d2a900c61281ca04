/*
 * A returning user taps the "Sunset Beach" card at home, enters the venue, and waits while another
 * user's presence update puts her cell on the venue map. Tapping the image in her cell is expected
 * to open a private chat behind RealityChatBottomCoverView. Her acceptance through the social API,
 * sent with that chat's group id, must hide the cover while the private chat stays open. cellOf
 * finds a user's visible map cell by id, and tapCard climbs from a label to its first clickable
 * ancestor.
 */
package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static ai.enjoy.business.chat.ChatStartSupport.*;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.R;
import ai.enjoy.ReturningUser;
import ai.enjoy.business.chat.widget.reality.RealityChatBottomCoverView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.user.ReceiveUserSocialReqVO;
import ai.enjoy.net.api.user.UpdateOnlineInfoReqVO;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An outgoing reality invite from the app's start: in a venue, another user who is there
 * shows on the map; a tap on her invites her and opens the chat behind a waiting cover, which lifts
 * when she accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class RealityInviteOutgoingTest {

    @Test
    public void aTapOnAnotherUserInvitesHerAndTheChatOpensWhenSheAccepts() throws Exception {
        Activity home = ReturningUser.startApp();
        // The card is looked for through the whole decor view and only tapped once its label has
        // appeared.
        assertTrue(idleUntil(() -> text(home.getWindow().getDecorView(), "Sunset Beach") != null, 20_000));
        tapCard(text(home.getWindow().getDecorView(), "Sunset Beach"));
        // The venue intent is captured from home, then started explicitly.
        Activity venue = AppLauncher.start(AppLauncher.awaitNextStarted(home, 20_000));
        // The continue button must exist and be visible before it is clicked, so the click follows
        // what a user could see.
        assertTrue(idleUntil(() -> venue.findViewById(R.id.continue_tv) != null && venue.findViewById(R.id.continue_tv).isShown(), 20_000));
        venue.findViewById(R.id.continue_tv).performClick();

        // Ann is at the venue too: the user's next presence poll puts her on the map
        JsonObject ann = otherUser("Ann");
        long annId = ann.get("userId").getAsLong();
        UpdateOnlineInfoReqVO here = new UpdateOnlineInfoReqVO();
        // Ann reports the location id of the place chat now open, which is what ties her to this
        // venue.
        here.setLocationId(PlaceChatHelper.getCurrentPlaceChatHelper().getPlaceInfoProvider().getLocationId());
        here.setUserLocationId(1L);
        here.setLocationType(LocationTypeEnum.UserCustomize);
        // api() gives a client acting as Ann, and execute() is synchronous. Its response goes
        // unchecked; the map wait below is the check.
        api(UserSocialApiService.class, ann).updateOnlineInfo(here).execute();
        // Longer than the other waits because her cell only comes with the user's next presence
        // poll.
        assertTrue(idleUntil(() -> cellOf(venue, annId) != null, 30_000));

        // Only a visible ImageView whose direct parent is Ann's cell is tapped, and the loop stops
        // after the first. Images nested deeper are skipped. cellOf runs again on each check, so a
        // rebuilt cell is still found.
        for (ImageView image : find(cellOf(venue, annId), ImageView.class)) {
            if (image.isShown() && image.getParent() == cellOf(venue, annId)) {
                tap(image);
                break;
            }
        }
        // A private chat with the cover shown is the state of an invite that is sent but not yet
        // accepted.
        assertTrue(idleUntil(() -> PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat()
                && first(venue, RealityChatBottomCoverView.class) != null && first(venue, RealityChatBottomCoverView.class).isShown(), 20_000));
        // Ann's acceptance must name this chat's group for the cover to be tied to it.
        Long groupId = PlaceChatHelper.getCurrentPlaceChatHelper().getChatInfoProvider().getGroupId();

        ReceiveUserSocialReqVO accept = new ReceiveUserSocialReqVO();
        accept.setInviteUserId(annId);
        accept.setGroupId(groupId);
        // Ann's acceptance must report success. A missing body or data throws and fails the test.
        assertTrue(api(UserSocialApiService.class, ann).receiveUserSocial(accept).execute().body().getData().getSuccess());
        // The cover is expected to stay in the tree but no longer be shown.
        assertTrue(idleUntil(() -> !first(venue, RealityChatBottomCoverView.class).isShown(), 20_000));
        // Lifting the cover must not end the private chat.
        assertTrue(PlaceChatHelper.getCurrentPlaceChatHelper().isInPrivateChat());
    }

    /**
     * Returns the first shown cell whose data carries the user id, or null when there is none.
     * Long.valueOf(userId).equals also copes with a null id in the data.
     */
    private static MapCellView cellOf(Activity place, long userId) {
        for (MapCellView cell : find(place.getWindow().getDecorView(), MapCellView.class)) {
            if (cell.isShown() && cell.getData() != null && Long.valueOf(userId).equals(cell.getData().getUserId())) {
                return cell;
            }
        }
        return null;
    }

    /** Taps the card the text stands on. */
    private static void tapCard(TextView label) {
        // Starts at the label and climbs until a view has click listeners.
        View v = label;
        // The climb stops at the root when no ancestor is clickable.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // The view reached is clicked even if the climb ended at a root with no listener.
        v.performClick();
    }
}
