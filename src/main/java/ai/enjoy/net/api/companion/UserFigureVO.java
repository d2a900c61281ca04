/*
 * Holds a user's figure images as four String fields with plain accessors. None of the fields is
 * initialized, so each is null until set.
 */
package ai.enjoy.net.api.companion;

public class UserFigureVO {
    /**
     * 头像
     */
    @Deprecated
    private String avatar;


    private String headshot;

    /**
     * 全身照
     */
    private String body;
    private String bodyBg;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHeadshot() {
        return headshot;
    }

    public void setHeadshot(String headshot) {
        this.headshot = headshot;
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
