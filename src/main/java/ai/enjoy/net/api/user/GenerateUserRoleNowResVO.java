/*
 * Serializable response carrying a single user role string, which is null until it is set.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class GenerateUserRoleNowResVO implements Serializable {
    private String userRoleNow;

    public String getUserRoleNow() {
        return userRoleNow;
    }

    public void setUserRoleNow(String userRoleNow) {
        this.userRoleNow = userRoleNow;
    }
}
