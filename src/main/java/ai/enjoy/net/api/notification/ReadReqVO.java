/*
 * Write-only request body carrying a list of notification ids.
 */
package ai.enjoy.net.api.notification;

import java.util.List;

public class ReadReqVO {
    private List<Long> notificationIds;

    public void setNotificationIds(List<Long> notificationIds) {
        this.notificationIds = notificationIds;
    }
}
