/*
 * Request body carrying one nullable switch, read and written as open.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class UpdateSeeOtherUsersReqVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean isOpen;

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }
}
