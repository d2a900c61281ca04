package ai.enjoy.business.chat.reality.invite.enums;

/**
 * Autopilot invite cases for invite message
 */
public enum RealityInviteAutoCase {
    /**
     * The action handler sends one autopilot broadcast, whichever case is given.
     */
    SEND_TO_AUTOPILOT,
    REJECT_AS_AUTO_OFF,
}
