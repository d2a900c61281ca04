/*
 * Request body with two nullable switches. The isOpen accessors drop the is prefix and are named
 * getOpen/setOpen.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class UpdateUserSocialReqVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean isOpen;

    private Boolean closeSeeOtherUsers;

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    public Boolean getCloseSeeOtherUsers() {
        return closeSeeOtherUsers;
    }

    public void setCloseSeeOtherUsers(Boolean closeSeeOtherUsers) {
        this.closeSeeOtherUsers = closeSeeOtherUsers;
    }
}
