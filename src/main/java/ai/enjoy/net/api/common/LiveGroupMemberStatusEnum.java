/*
 * Lists live group member states; activeList returns all of them except END.
 */
package ai.enjoy.net.api.common;

import java.util.List;

public enum LiveGroupMemberStatusEnum {
    INIT, PROGRESS, FINISH, TEMP_LEAVE, END;

    public static List<LiveGroupMemberStatusEnum> activeList() {
        return List.of(INIT, PROGRESS, FINISH, TEMP_LEAVE);
    }
}
