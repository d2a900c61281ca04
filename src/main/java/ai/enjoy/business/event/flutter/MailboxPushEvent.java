/*
 * Forwards a mailbox push to Flutter as a "mailBox" message holding the message type and a map of
 * extra fields.
 */
package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

public class MailboxPushEvent implements INativeToFlutterMessage {

    private final String messageType;
    /**
     * Kept by reference as given, so later changes to the caller's map show up in what getData
     * returns.
     */
    private final Map<String, Object> extend;

    public MailboxPushEvent(String messageType, Map<String, Object> extend) {
        this.messageType = messageType;
        this.extend = extend;
    }

    @Override
    public String getType() {
        return "mailBox";
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> dataMap = new HashMap<>();
        // Null fields are left out, so an event with both fields null sends an empty map.
        if (this.messageType != null) {
            dataMap.put("messageType", this.messageType);
        }
        if (this.extend != null) {
            dataMap.put("extend", this.extend);
        }
        return dataMap;
    }
}
