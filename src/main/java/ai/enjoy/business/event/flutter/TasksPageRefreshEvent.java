package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the Flutter tasks page to reload; the type alone carries this message.
 */
public class TasksPageRefreshEvent implements INativeToFlutterMessage {
    @Override
    public String getType() {
        return "tasks_page_refresh";
    }

    @Override
    public Map<String, Object> getData() {
        return new HashMap<>();
    }
}
