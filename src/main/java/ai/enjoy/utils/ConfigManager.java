package ai.enjoy.utils;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.login.LoginManager;

/**
 * App-wide values that Flutter reads from the native side.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The sign that Flutter puts on its own API requests: the session token the net layer sends
     * as enjoy-token, read from the login cache without waiting; empty while logged out.
     */
    public String getEnjoyApiSignSync() {
        LoginManager loginManager = LoginManager.getInstance(EnjoyApplication.getAppInstance());
        return loginManager.isLoggedIn() ? loginManager.getToken() : "";
    }
}
