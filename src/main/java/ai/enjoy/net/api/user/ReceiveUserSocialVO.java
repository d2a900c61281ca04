/*
 * Serializable reply to a received invite, holding a nullable success flag and a reason constant.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;

import java.io.Serializable;

public class ReceiveUserSocialVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean isSuccess;

    private UserSocialInviteReasonEnum reason;

    /**
     * Reads the isSuccess field and returns null when it is unset.
     */
    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    public UserSocialInviteReasonEnum getReason() {
        return reason;
    }

    public void setReason(UserSocialInviteReasonEnum reason) {
        this.reason = reason;
    }
}
