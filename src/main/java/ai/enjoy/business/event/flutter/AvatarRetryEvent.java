/*
 * A Flutter message of type "avatar_retry" whose data holds only the companion user id under
 * "companionUserId"; getData builds a new map on each call.
 */
package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells Flutter that the avatar of this companion is being generated again.
 */
public class AvatarRetryEvent implements INativeToFlutterMessage {

    private final Long companionUserId;

    public AvatarRetryEvent(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    @Override
    public String getType() {
        return "avatar_retry";
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> dataMap = new HashMap<>();
        // HashMap accepts a null value, so a null id is sent under the key rather than left out.
        dataMap.put("companionUserId", this.companionUserId);
        return dataMap;
    }
}
