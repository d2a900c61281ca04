/*
 * Two error states that UpdateOnlineInfoVO can report.
 */
package ai.enjoy.net.api.user;

public enum UserChattingErrorStatusEnum {

    USER_SOCIAL_MODE_OFF,

    CHATTING_WITHOUT_AUTOPILOT
}
