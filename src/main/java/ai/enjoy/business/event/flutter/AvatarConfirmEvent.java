package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells Flutter that the user confirmed the finalized avatar, which became the user with this id.
 */
public class AvatarConfirmEvent implements INativeToFlutterMessage {

    private final Long userId;

    public AvatarConfirmEvent(Long userId) {
        this.userId = userId;
    }

    @Override
    public String getType() {
        return "avatar_confirm";
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("userId", this.userId);
        return dataMap;
    }
}
