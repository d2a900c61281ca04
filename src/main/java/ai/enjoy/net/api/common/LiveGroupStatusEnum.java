/*
 * Six status values for a live group, from INIT to END.
 */
package ai.enjoy.net.api.common;

public enum LiveGroupStatusEnum {
    INIT, ABORT, PROGRESS, FINISH, FAILED, END
}
