/*
 * Request body for unbindLogin, carrying the one auth type that call targets.
 */
package ai.enjoy.net.api.login;

public class DeleteAuthReqVO {
    private UserAuthTypeEnum authType;

    public UserAuthTypeEnum getAuthType() {
        return authType;
    }

    public void setAuthType(UserAuthTypeEnum authType) {
        this.authType = authType;
    }
}
