/*
 * Write-only request body holding the id of one group, without a getter.
 */
package ai.enjoy.net.api.companion;

public class UserJoinGroupReqVO {
    private Long groupId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
