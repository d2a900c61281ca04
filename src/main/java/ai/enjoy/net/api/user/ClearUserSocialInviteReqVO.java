package ai.enjoy.net.api.user;

public class ClearUserSocialInviteReqVO {
    private Long groupId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
