package ai.enjoy.net.api.user;

import ai.enjoy.net.api.companion.UgcOrderInfoVO;
import ai.enjoy.net.api.login.UserInfoVO;

/**
 * The user with their latest AI generation order.
 */
public class UserInfoOfUgcVO {
    private UserInfoVO userInfo;
    private UgcOrderInfoVO ugcOrderInfo;

    public UserInfoVO getUserInfo() {
        return userInfo;
    }

    public UgcOrderInfoVO getUgcOrderInfo() {
        return ugcOrderInfo;
    }
}
