/*
 * Builds login bodies through two static factories. forGoogle sets authType to GOOGLE and the ID
 * token, and forEmail fills email and password. setAuthType and setOverwrite then adjust the rest.
 * password has no getter and is only set through forEmail.
 */
package ai.enjoy.net.api.login;

/**
 * Body of /login/auth and /login/add/auth: the login method and its credentials.
 */
public class LoginRequest {
    private UserAuthTypeEnum authType;
    private String idToken;
    private String email;
    private String password;
    /**
     * Boxed, so it stays null unless setOverwrite is called.
     */
    private Boolean overwrite;

    public void setAuthType(UserAuthTypeEnum authType) {
        this.authType = authType;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public void setOverwrite(Boolean overwrite) {
        this.overwrite = overwrite;
    }

    /** Google sign-in with the ID token from Credential Manager. */
    public static LoginRequest forGoogle(String idToken) {
        LoginRequest request = new LoginRequest();
        request.authType = UserAuthTypeEnum.GOOGLE;
        request.idToken = idToken;
        return request;
    }

    /**
     * Fills only the email and password fields; idToken and overwrite stay null.
     */
    public static LoginRequest forEmail(String email, String password) {
        LoginRequest request = new LoginRequest();
        request.email = email;
        request.password = password;
        return request;
    }
}
