package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells Flutter that the user turned one of the social switches on or off.
 */
public class UserSocialChangedEvent implements INativeToFlutterMessage {

    private final boolean checked;
    /**
     * Which switch changed: userSocial or seeOtherUsers.
     */
    private final String switchType;

    public UserSocialChangedEvent(boolean checked, String switchType) {
        this.checked = checked;
        this.switchType = switchType;
    }

    @Override
    public String getType() {
        return "user_social_changed";
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("checked", this.checked);
        dataMap.put("switchType", this.switchType);
        return dataMap;
    }
}
