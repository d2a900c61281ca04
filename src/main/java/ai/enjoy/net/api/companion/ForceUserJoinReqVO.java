/*
 * Request naming a user to force into a group by two ids, forceUserId and groupId, both boxed and
 * nullable.
 */
package ai.enjoy.net.api.companion;

public class ForceUserJoinReqVO {
    private Long forceUserId;
    private Long groupId;

    public Long getForceUserId() {
        return forceUserId;
    }

    public void setForceUserId(Long forceUserId) {
        this.forceUserId = forceUserId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
