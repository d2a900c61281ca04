/*
 * Describes one home-visit notification and derives what a push needs from it. Fields come either
 * from one of two constructors or from Gson through @SerializedName keys. isExpired compares
 * dueTime with the clock, and shouldOpenConversation and isDialogMsg split messages on whether
 * openCompanionIdTalk has text. getNotificationTitle and getNotificationImageUrl prefer the
 * explicit title and imageUrl and fall back to the sender. equals and hashCode cover the same
 * fourteen declared fields, and toString also reports the current expiry state.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.user.UserBasicInfoVO;

import com.google.gson.annotations.SerializedName;

public class NotificationVisitHome extends NotificationContent {
    
    @SerializedName("relationId")
    private Long relationId;
    
    @SerializedName("eventType")
    private String eventType;
    
    @SerializedName("sender")
    private UserBasicInfoVO sender;
    
    /**
     * Its presence alone decides the message kind: a non-empty string makes shouldOpenConversation
     * true, while null or "" makes isDialogMsg true.
     */
    @SerializedName("openCompanionIdTalk")
    private String openCompanionIdTalk;
    
    @SerializedName("userInteractionId")
    private Long userInteractionId;
    
    /**
     * Compared directly against System.currentTimeMillis in isExpired, so it must be in epoch
     * milliseconds. A value in seconds, such as 1,700,000,000, is far below any current
     * millisecond clock and would always read as expired.
     */
    @SerializedName("dueTime")
    private Long dueTime;
    
    @SerializedName("title")
    private String title;
    
    @SerializedName("subTitle")
    private String subTitle;
    
    @SerializedName("imageUrl")
    private String imageUrl;
    
    @SerializedName("url")
    private String url;
    
    @SerializedName("threadId")
    private String threadId;    
    
    @SerializedName("collapseId")
    private String collapseId;
    
    @SerializedName("currentVersion")
    private String currentVersion;
    
    @SerializedName("userLocationId")
    private Long userLocationId;
    
    // 构造函数（仅基础字段）
    public NotificationVisitHome(Long relationId, String eventType, UserBasicInfoVO sender, 
                               String openCompanionIdTalk, Long userInteractionId, Long dueTime) {
        // Leaves title, subTitle, imageUrl, url, threadId, collapseId, currentVersion and
        // userLocationId null. For objects built this way, getNotificationTitle and
        // getNotificationImageUrl therefore always fall back to sender.
        this.relationId = relationId;
        this.eventType = eventType;
        this.sender = sender;
        this.openCompanionIdTalk = openCompanionIdTalk;
        this.userInteractionId = userInteractionId;
        this.dueTime = dueTime;
    }
    
    // 构造函数（所有字段）
    public NotificationVisitHome(Long relationId, String eventType, UserBasicInfoVO sender, 
                               String openCompanionIdTalk, Long userInteractionId, Long dueTime,
                               String title, String subTitle, String imageUrl, String url, 
                               String threadId, String collapseId, String currentVersion, 
                               Long userLocationId) {
        // Assigns every field one-to-one in parameter order, and the first six parameters match
        // the shorter constructor. Many neighbouring parameters share the type String, so swapping
        // two of them, for example title and subTitle, still compiles.
        this.relationId = relationId;
        this.eventType = eventType;
        this.sender = sender;
        this.openCompanionIdTalk = openCompanionIdTalk;
        this.userInteractionId = userInteractionId;
        this.dueTime = dueTime;
        this.title = title;
        this.subTitle = subTitle;
        this.imageUrl = imageUrl;
        this.url = url;
        this.threadId = threadId;
        this.collapseId = collapseId;
        this.currentVersion = currentVersion;
        this.userLocationId = userLocationId;
    }
    
    // getter和setter方法
    public Long getRelationId() {
        return relationId;
    }
    
    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }
    
    public String getEventType() {
        return eventType;
    }
    
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
    
    public UserBasicInfoVO getSender() {
        return sender;
    }
    
    public void setSender(UserBasicInfoVO sender) {
        this.sender = sender;
    }
    
    public String getOpenCompanionIdTalk() {
        return openCompanionIdTalk;
    }
    
    public void setOpenCompanionIdTalk(String openCompanionIdTalk) {
        this.openCompanionIdTalk = openCompanionIdTalk;
    }
    
    public Long getUserInteractionId() {
        return userInteractionId;
    }
    
    public void setUserInteractionId(Long userInteractionId) {
        this.userInteractionId = userInteractionId;
    }
    
    public Long getDueTime() {
        return dueTime;
    }
    
    public void setDueTime(Long dueTime) {
        this.dueTime = dueTime;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getSubTitle() {
        return subTitle;
    }
    
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getThreadId() {
        return threadId;
    }
    
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }
    
    public String getCollapseId() {
        return collapseId;
    }
    
    public void setCollapseId(String collapseId) {
        this.collapseId = collapseId;
    }
    
    public String getCurrentVersion() {
        return currentVersion;
    }
    
    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
    
    public Long getUserLocationId() {
        return userLocationId;
    }
    
    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }
    
    /**
     * 判断消息是否过期
     * @return true=已过期，false=未过期
     */
    public boolean isExpired() {
        // A null dueTime means the message never expires, so toString and callers see false.
        if (dueTime == null) {
            return false; // 没有过期时间，认为未过期
        }
        
        // Strict less-than: with dueTime 5000 and a clock of 5000 the message is still live, and
        // at 5001 it is expired. The answer changes with time, so two calls on the same object can
        // disagree.
        long currentTimeMillis = System.currentTimeMillis();
        return dueTime < currentTimeMillis;
    }
    
    /**
     * 判断是否应该打开会话
     * @return true=openCompanionIdTalk 有值（非空字符串）
     */
    public boolean shouldOpenConversation() {
        // Exact complement of isDialogMsg for every value of openCompanionIdTalk; a
        // whitespace-only string counts as present, because only isEmpty is checked.
        return openCompanionIdTalk != null && !openCompanionIdTalk.isEmpty();
    }
    
    /**
     * 判断是否为dialog消息
     * @return true=openCompanionIdTalk 无值（null 或空字符串）
     */
    public boolean isDialogMsg() {
        // Always the negation of shouldOpenConversation, so a message is exactly one of the two
        // kinds.
        return openCompanionIdTalk == null || openCompanionIdTalk.isEmpty();
    }
    
    /**
     * 获取推送通知标题
     * 有title就使用title，无title就使用sender.fullName
     * @return 通知标题
     */
    public String getNotificationTitle() {
        // 如果有title，优先使用title
        if (title != null && !title.isEmpty()) {
            return title;
        }
        // 如果没有title，使用sender.fullName
        if (sender != null) {
            // sender.getFullName() is returned as is, with none of the null or empty checks
            // applied to title above. The "" fallback is reached only when title is missing and
            // sender is null.
            return sender.getFullName();
        }
        // 如果都没有，返回空字符串
        return "";
    }
    
    /**
     * 获取推送通知图片地址
     * 有imageUrl就使用imageUrl，无imageUrl就使用sender.avatar
     * @return 通知图片地址
     */
    public String getNotificationImageUrl() {
        // 如果有imageUrl，优先使用imageUrl
        if (imageUrl != null && !imageUrl.isEmpty()) {
            return imageUrl;
        }
        // 如果没有imageUrl，使用sender.avatar
        if (sender != null) {
            // sender.getAvatar() is passed through unchecked. When both imageUrl and sender are
            // missing, this method returns null, whereas getNotificationTitle returns "" in the
            // same case.
            return sender.getAvatar();
        }
        // 如果都没有，返回null
        return null;
    }
    
    @Override
    public String toString() {
        // Calls isExpired, so the printed text depends on the clock at the moment of the call.
        // sender is rendered through its own toString.
        return "VisitorMessageParams{" +
                "relationId=" + relationId +
                ", eventType='" + eventType + '\'' +
                ", sender=" + sender +
                ", openCompanionIdTalk='" + openCompanionIdTalk + '\'' +
                ", userInteractionId=" + userInteractionId +
                ", dueTime=" + dueTime +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", url='" + url + '\'' +
                ", threadId='" + threadId + '\'' +
                ", collapseId='" + collapseId + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", userLocationId=" + userLocationId +
                ", isExpired=" + isExpired() +
                '}';
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of any subclass never
        // equals an instance of this class, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        
        NotificationVisitHome that = (NotificationVisitHome) o;
        
        // Each of the fourteen declared fields is compared null-safely: two nulls count as equal,
        // a null against a value does not. sender relies on UserBasicInfoVO.equals, and fields
        // inherited from NotificationContent take no part.
        if (relationId != null ? !relationId.equals(that.relationId) : that.relationId != null)
            return false;
        if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null)
            return false;
        if (sender != null ? !sender.equals(that.sender) : that.sender != null)
            return false;
        if (openCompanionIdTalk != null ? !openCompanionIdTalk.equals(that.openCompanionIdTalk) : that.openCompanionIdTalk != null)
            return false;
        if (userInteractionId != null ? !userInteractionId.equals(that.userInteractionId) : that.userInteractionId != null)
            return false;
        if (dueTime != null ? !dueTime.equals(that.dueTime) : that.dueTime != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        if (subTitle != null ? !subTitle.equals(that.subTitle) : that.subTitle != null)
            return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        if (threadId != null ? !threadId.equals(that.threadId) : that.threadId != null)
            return false;
        if (collapseId != null ? !collapseId.equals(that.collapseId) : that.collapseId != null)
            return false;
        if (currentVersion != null ? !currentVersion.equals(that.currentVersion) : that.currentVersion != null)
            return false;

        // The last field's comparison becomes the return value, so reaching here means the
        // thirteen earlier fields matched.
        return userLocationId != null ? userLocationId.equals(that.userLocationId) : that.userLocationId == null;
    }
    
    @Override
    public int hashCode() {
        // Combines the same fourteen fields in the same order as equals, adding 0 for a null.
        // Example: relationId 2 with eventType null gives 2, then 31*2+0 = 62, and so on, with int
        // overflow simply wrapping. Every field has a setter, so changing one after using the
        // object as a hash key changes its hash.
        int result = relationId != null ? relationId.hashCode() : 0;
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        result = 31 * result + (openCompanionIdTalk != null ? openCompanionIdTalk.hashCode() : 0);
        result = 31 * result + (userInteractionId != null ? userInteractionId.hashCode() : 0);
        result = 31 * result + (dueTime != null ? dueTime.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subTitle != null ? subTitle.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (threadId != null ? threadId.hashCode() : 0);
        result = 31 * result + (collapseId != null ? collapseId.hashCode() : 0);
        result = 31 * result + (currentVersion != null ? currentVersion.hashCode() : 0);
        result = 31 * result + (userLocationId != null ? userLocationId.hashCode() : 0);
        return result;
    }
}
