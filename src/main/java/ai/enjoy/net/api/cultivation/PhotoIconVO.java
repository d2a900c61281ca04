/*
 * Album icon state: news is a primitive boolean, so it defaults to false when never set, while
 * notificationId stays null until set.
 */
package ai.enjoy.net.api.cultivation;

public class PhotoIconVO {

    private boolean news;
    /** 通知编号 */
    private Long notificationId;

    public boolean isNews() {
        return news;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }
}
