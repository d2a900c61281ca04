/*
 * Wraps a family push as a native-to-Flutter message of type "family" whose data holds the task
 * type.
 */
package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

public class FamilyPushEvent implements INativeToFlutterMessage {

    private final String taskType;

    public FamilyPushEvent(String taskType) {
        this.taskType = taskType;
    }

    @Override
    public String getType() {
        return "family";
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> dataMap = new HashMap<>();
        // A null task type leaves the map empty instead of sending a null entry.
        if (this.taskType != null) {
            dataMap.put("taskType", this.taskType);
        }
        return dataMap;
    }
}
