/*
 * Six status values for a companion moment, PROGRESS to OFFLINE.
 */
package ai.enjoy.net.api.companion;

public enum CompanionMomentStatusEnum {
    PROGRESS, WAITING_CONFIRM, FINISH, FAILED, REJECTED, OFFLINE;
}
