package ai.enjoy.places;

import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.pages.HomePlaceActivity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The team: a team's conversation opened from the Flutter team page starts a group with
 * its members in the user's home.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamConversationTest {

    @Test
    public void aTeamsConversationOpensAsAGroupInTheUsersHome() {
        Activity home = PlacesTestSupport.homepage();
        assertTrue(idleUntil(() -> PlacesTestSupport.showsText(home, "My Home"), 20_000));
        // two companions of the coffee bar make the team
        PlacesTestSupport.fromDart("ai.enjoy/team", "openTeamConversation", Map.of("memberUserIds", List.of(5900100L, 5900101L)));
        Activity place = PlacesTestSupport.next(home);
        assertTrue(place instanceof HomePlaceActivity);
        FromSourceInfo from = (FromSourceInfo) place.getIntent().getSerializableExtra(HomePlaceActivity.INTENT_PARAM_KEY_FROM_VISIT);
        assertTrue(from.getGroupId() > 0);
    }
}
