/*
 * Plain holder for an avatar string, body and body-background strings and a companion user id,
 * with a pass-through getter and setter per field.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

public class NotificationGrowthImageFinish extends NotificationContent {
    private String avatar;
    private String body;
    private String bodyBg;
    private Long companionUserId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBodyBg() {
        return bodyBg;
    }

    public void setBodyBg(String bodyBg) {
        this.bodyBg = bodyBg;
    }
}
