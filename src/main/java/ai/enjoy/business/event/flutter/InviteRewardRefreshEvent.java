/*
 * Asks Flutter to refresh invite rewards with an "invite_reward_refresh" message that has no
 * fields.
 */
package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

public class InviteRewardRefreshEvent implements INativeToFlutterMessage {
    @Override
    public String getType() {
        return "invite_reward_refresh";
    }

    @Override
    public Map<String, Object> getData() {
        // An empty map rather than null is returned, since the event carries no fields.
        return new HashMap<>();
    }
}
