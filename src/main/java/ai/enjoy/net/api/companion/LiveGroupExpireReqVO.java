/*
 * Write-only request body carrying a single group id, with no getter.
 */
package ai.enjoy.net.api.companion;

public class LiveGroupExpireReqVO {
    private Long groupId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
