package ai.enjoy.net.api.user;

import java.io.Serializable;

/**
 * Result of changing whether the user sees other users.
 */
public class UpdateSeeOtherUsersVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean isSuccess;

    public Boolean getSuccess() {
        return isSuccess;
    }
}
