/*
 * Data holder pairing one auth type with whether it is authenticated; UserInfoVO carries a list of
 * these in authList.
 */
package ai.enjoy.net.api.login;

public class UserAuthDTO {

    /**
     * 登录类型
     */
    private UserAuthTypeEnum userAuthType;
    /**
     * 是否授权
     */
    private Boolean authenticated;

    public UserAuthTypeEnum getUserAuthType() {
        return userAuthType;
    }

    public void setUserAuthType(UserAuthTypeEnum userAuthType) {
        this.userAuthType = userAuthType;
    }

    /**
     * Boxed Boolean, so this can return null when the flag is absent; check before unboxing.
     */
    public Boolean getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(Boolean authenticated) {
        this.authenticated = authenticated;
    }
}
