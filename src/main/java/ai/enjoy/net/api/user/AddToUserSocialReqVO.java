/*
 * Holds an optional group id and inviter user id, and turns them into a query map that carries
 * only the values that are set.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AddToUserSocialReqVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long groupId;

    private Long inviterUserId;

    public Long getInviterUserId() {
        return inviterUserId;
    }

    public void setInviterUserId(Long inviterUserId) {
        this.inviterUserId = inviterUserId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * 非空字段组成的查询参数
     */
    public Map<String, Object> toQueryMap() {
        // A new HashMap is built on each call, so callers may add to it, and its key order is not
        // fixed.
        Map<String, Object> map = new HashMap<>();
        // Null ids are left out, so with both null the map is empty; for example groupId 5 with no
        // inviter gives {groupId=5}.
        if (groupId != null) {
            map.put("groupId", groupId);
        }
        if (inviterUserId != null) {
            map.put("inviterUserId", inviterUserId);
        }
        return map;
    }
}
