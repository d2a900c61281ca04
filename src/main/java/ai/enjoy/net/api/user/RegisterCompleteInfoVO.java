package ai.enjoy.net.api.user;

import ai.enjoy.net.api.login.UserInfoVO;
import java.util.Map;

/**
 * What finishing the tutorial's registration returns: the user and the experiments they are in.
 */
public class RegisterCompleteInfoVO {
    private UserInfoVO userInfoVO;
    private Map<String,String> experiment;

    public UserInfoVO getUserInfoVO() {
        return userInfoVO;
    }

    public Map<String,String> getExperiment() {
        return experiment;
    }
}
