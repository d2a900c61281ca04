package ai.enjoy.net.api.user;

public class ReceiveUserSocialReqVO {
    private Long inviteUserId;
    private Long groupId;

    public void setInviteUserId(Long inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
