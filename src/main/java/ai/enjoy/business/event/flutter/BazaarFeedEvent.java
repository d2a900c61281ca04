/*
 * A Flutter message of type "bazaar_feed" whose data map holds only the feed id under "feedId",
 * built anew on each getData call.
 */
package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the open Flutter page to show this bazaar feed.
 */
public class BazaarFeedEvent implements INativeToFlutterMessage {

    private final Long feedId;

    public BazaarFeedEvent(Long feedId) {
        this.feedId = feedId;
    }

    @Override
    public String getType() {
        return "bazaar_feed";
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> dataMap = new HashMap<>();
        // A null feed id is put in as a null value rather than skipped.
        dataMap.put("feedId", this.feedId);
        return dataMap;
    }
}
