/*
 * Serializable result of an invite: whether it succeeded, a reason constant, an autopilot flag and
 * a group id, all nullable.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;

import java.io.Serializable;

public class InviteUserSocialVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean isSuccess;

    private UserSocialInviteReasonEnum reason;

    /**
     * The autopilot flag is stored apart from the success flag and may be null on its own.
     */
    private Boolean autopilot;

    private Long groupId;

    /**
     * Returns a boxed Boolean that may be null, so unboxing it straight into a boolean throws.
     */
    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public UserSocialInviteReasonEnum getReason() {
        return reason;
    }

    public void setReason(UserSocialInviteReasonEnum reason) {
        this.reason = reason;
    }

    public Boolean getAutopilot() {
        return autopilot;
    }

    public void setAutopilot(Boolean autopilot) {
        this.autopilot = autopilot;
    }
}
