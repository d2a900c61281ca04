/*
 * Cases that decide how accepting an invite is routed: a plain invite, an invite received inside a
 * chat, or a live-group invite.
 */
package ai.enjoy.business.chat.reality.invite.enums;

public enum RealityInviteAcceptCase {
    NORMAL,
    LIVE_GROUP_FROM_OUTSIDE_CHAT,
    IN_PRIVATE_CHAT,
    LIVE_GROUP_FROM_PRIVATE_CHAT,
    IN_GROUP_CHAT,
    LIVE_GROUP_FROM_GROUP_CHAT,

}
