/*
 * Maps a relation line and an interactive card type to a pair of card types, one per track, so
 * that either card of a linked pair yields the same pair. resolvePair sends romance and friendship
 * lines to one table and toxic romance and rivalry lines to another. The two tables differ only in
 * what FIRST_KISS is paired with. Null input, any other line or any unlisted type yields null.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.net.api.common.RelationLineEnum;

import androidx.annotation.Nullable;

/**
 * 根据关系线与推进卡类型解析双路线轨道；不支持则返回 null。
 */
public final class ChatNextStageTrackResolver {

    private ChatNextStageTrackResolver() {
    }

    @Nullable
    public static Pair resolvePair(RelationLineEnum rle, ChatInteractiveType type) {
        // Needed before the switch, because switching on a null enum throws NullPointerException.
        // Example: RIVALRY with CROSS_LINE gives Pair(FIRST_KISS, CROSS_LINE).
        if (rle == null || type == null) {
            return null;
        }
        switch (rle) {
            case ROMANCE:
            case FRIENDSHIP:
                return pairForRomanceOrFriendship(type);
            case TOXIC_ROMANCE:
            case RIVALRY:
                return pairForToxicOrRival(type);
            default:
                return null;
        }
    }

    /**
     * 友情/宿敌线返回 true。
     */
    public static boolean defaultFriendship(RelationLineEnum rle) {
        // Calling equals on the constant means a null rle returns false rather than throwing.
        return RelationLineEnum.FRIENDSHIP.equals(rle) || RelationLineEnum.RIVALRY.equals(rle);
    }

    @Nullable
    private static Pair pairForRomanceOrFriendship(ChatInteractiveType t) {
        // Each linked pair maps both of its members to the same Pair. LIVE_TOGETHER and
        // FOREVER_SHIP have no partner, so the same type fills both sides.
        switch (t) {
            case FIRST_KISS:
            case LONG_HUG:
                return new Pair(ChatInteractiveType.FIRST_KISS, ChatInteractiveType.LONG_HUG);
            case CONFESSION:
            case PINKY_PACT:
                return new Pair(ChatInteractiveType.CONFESSION, ChatInteractiveType.PINKY_PACT);
            case MARRY:
            case TAKE_VOW:
                return new Pair(ChatInteractiveType.MARRY, ChatInteractiveType.TAKE_VOW);
            case LIVE_TOGETHER:
                return new Pair(ChatInteractiveType.LIVE_TOGETHER, ChatInteractiveType.LIVE_TOGETHER);
            case FOREVER_SHIP:
                return new Pair(ChatInteractiveType.FOREVER_SHIP, ChatInteractiveType.FOREVER_SHIP);
            default:
                return null;
        }
    }

    @Nullable
    private static Pair pairForToxicOrRival(ChatInteractiveType t) {
        // Same as the romance table, except that FIRST_KISS is paired with CROSS_LINE instead of
        // LONG_HUG.
        switch (t) {
            case FIRST_KISS:
            case CROSS_LINE:
                return new Pair(ChatInteractiveType.FIRST_KISS, ChatInteractiveType.CROSS_LINE);
            case CONFESSION:
            case PINKY_PACT:
                return new Pair(ChatInteractiveType.CONFESSION, ChatInteractiveType.PINKY_PACT);
            case MARRY:
            case TAKE_VOW:
                return new Pair(ChatInteractiveType.MARRY, ChatInteractiveType.TAKE_VOW);
            case LIVE_TOGETHER:
                return new Pair(ChatInteractiveType.LIVE_TOGETHER, ChatInteractiveType.LIVE_TOGETHER);
            case FOREVER_SHIP:
                return new Pair(ChatInteractiveType.FOREVER_SHIP, ChatInteractiveType.FOREVER_SHIP);
            default:
                return null;
        }
    }

    /**
     * Holds one type per track: romanceType is the first constructor argument and friendshipType
     * the second. The private constructor means only the resolver creates instances.
     */
    public static class Pair {
        public final ChatInteractiveType romanceType;
        public final ChatInteractiveType friendshipType;

        private Pair(ChatInteractiveType romanceType, ChatInteractiveType friendshipType) {
            this.romanceType = romanceType;
            this.friendshipType = friendshipType;
        }
    }
}
