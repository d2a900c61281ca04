/*
 * Result of a social-mode update: a success flag plus a UserSocialInviteReasonEnum status. Both
 * fields are nullable, so callers must check isSuccess for null before unboxing it.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;

import java.io.Serializable;

public class UpdateUserSocialVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean isSuccess;

    private UserSocialInviteReasonEnum status;

    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    public UserSocialInviteReasonEnum getStatus() {
        return status;
    }

    public void setStatus(UserSocialInviteReasonEnum status) {
        this.status = status;
    }
}
