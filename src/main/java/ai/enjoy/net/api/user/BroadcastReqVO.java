package ai.enjoy.net.api.user;

import ai.enjoy.net.api.notification.NotificationChannelEnum;
import java.util.Map;

/**
 * A notification the user sends to the other members of a group.
 */
public class BroadcastReqVO {
    private Long groupId;
    private String notificationType;
    private NotificationChannelEnum channel;
    private Map<String,Object> params;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setChannel(NotificationChannelEnum channel) {
        this.channel = channel;
    }

    public void setParams(Map<String,Object> params) {
        this.params = params;
    }
}
