package ai.enjoy.business.chat.reality.invite.enums;

/**
 * Current in chat type
 */
public enum SocialInChatType {
    /**
     * NONE is also the result when an activity can't report its chat state.
     */
    NONE,
    PRIVATE_CHAT,
    GROUP_CHAT,
}
