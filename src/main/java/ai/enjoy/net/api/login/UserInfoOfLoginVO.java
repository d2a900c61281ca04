/*
 * User info returned by login and token refresh, extended with a token name, a token value and a
 * tutorial flow string. build assembles one from an existing UserInfoVO plus the two token fields.
 */
package ai.enjoy.net.api.login;

import ai.enjoy.net.RetrofitAPIManager;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

public class UserInfoOfLoginVO extends UserInfoVO {

    private String tokenName;
    private String tokenValue;
    private String tutorialFlow;

    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    public String getTutorialFlow() {
        return tutorialFlow;
    }

    public void setTutorialFlow(String tutorialFlow) {
        this.tutorialFlow = tutorialFlow;
    }

    public static UserInfoOfLoginVO build(String tokenName, String tokenValue, UserInfoVO userInfo) {
        UserInfoOfLoginVO loginUser = null;
        try {
            Gson gson = RetrofitAPIManager.getInstance().createGson();
            // Copies the fields by a JSON round trip through the manager's Gson, since a base
            // object can't be cast to this subclass; the token setters then overwrite those two
            // fields.
            loginUser = gson.fromJson(gson.toJson(userInfo), UserInfoOfLoginVO.class);
            loginUser.setTokenName(tokenName);
            loginUser.setTokenValue(tokenValue);
        } catch (Exception exception) {
            XLog.tag("UserInfoOfLoginVO")
                    .e("build: ", exception);
        }
        return loginUser;
    }
}
