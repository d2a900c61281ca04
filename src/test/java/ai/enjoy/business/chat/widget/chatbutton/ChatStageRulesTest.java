package ai.enjoy.business.chat.widget.chatbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.net.api.common.RelationLineEnum;

import org.junit.Test;

/**
 * The rules the bottom buttons' stage gates rest on: which two tracks a milestone card offers on
 * each relation line, which side the pick starts on, and which step a locked button's magic card
 * names.
 */
public class ChatStageRulesTest {

    @Test
    public void aMilestoneOffersTheTracksOfItsLine() {
        ChatNextStageTrackResolver.Pair friendly = ChatNextStageTrackResolver.resolvePair(RelationLineEnum.FRIENDSHIP, ChatInteractiveType.LONG_HUG);
        assertEquals(ChatInteractiveType.FIRST_KISS, friendly.romanceType);
        assertEquals(ChatInteractiveType.LONG_HUG, friendly.friendshipType);
        ChatNextStageTrackResolver.Pair rival = ChatNextStageTrackResolver.resolvePair(RelationLineEnum.RIVALRY, ChatInteractiveType.FIRST_KISS);
        assertEquals(ChatInteractiveType.CROSS_LINE, rival.friendshipType);
        // a long hug is no card of the rivals' lines, nor a plain kiss a milestone at all
        assertNull(ChatNextStageTrackResolver.resolvePair(RelationLineEnum.TOXIC_ROMANCE, ChatInteractiveType.LONG_HUG));
        assertNull(ChatNextStageTrackResolver.resolvePair(RelationLineEnum.ROMANCE, ChatInteractiveType.KISS));
        // single-track stages offer the same card on both sides
        ChatNextStageTrackResolver.Pair single = ChatNextStageTrackResolver.resolvePair(RelationLineEnum.ROMANCE, ChatInteractiveType.LIVE_TOGETHER);
        assertEquals(single.romanceType, single.friendshipType);
    }

    @Test
    public void thePickStartsOnTheFriendshipSideOnlyForFriendAndRivalLines() {
        assertTrue(ChatNextStageTrackResolver.defaultFriendship(RelationLineEnum.FRIENDSHIP));
        assertTrue(ChatNextStageTrackResolver.defaultFriendship(RelationLineEnum.RIVALRY));
        assertFalse(ChatNextStageTrackResolver.defaultFriendship(RelationLineEnum.TOXIC_ROMANCE));
        assertFalse(ChatNextStageTrackResolver.defaultFriendship(null));
    }

    @Test
    public void theMagicCardNamesTheStepTheServerGaveElseTheCardsOwn() {
        assertEquals(IntimacyEnum.SITUATIONSHIP.getServerKey(),
                MagicCardStepResolver.resolveToStepName(ChatInteractiveType.KISS, IntimacyEnum.SITUATIONSHIP));
        assertEquals("flirtationship", MagicCardStepResolver.resolveToStepName(ChatInteractiveType.KISS, null));
        assertEquals("marriage", MagicCardStepResolver.resolveToStepName(ChatInteractiveType.COPARENT, null));
        assertNull(MagicCardStepResolver.resolveToStepName(null, null));
    }
}
