/*
 * Lists the stages of app usage as seven plain constants with no extra data.
 */
package ai.enjoy.net.api.user;

public enum AppUsageStageEnum {
    NEW,
    ONBOARDED,
    ACTIVE,
    ENGAGED,
    ADVANCED,
    DORMANT,
    CHURNED
    ;
}
