/*
 * A plain data bean that ChatRestoreHandler fills, serializes to JSON with Gson, and reads back
 * for a launcher cold-start restore. Id fields are boxed Long, so values absent from the JSON stay
 * null and the validator can reject them. saveTime is a primitive and defaults to 0 when missing.
 */
package ai.enjoy.splash.chatrestore;

/**
 * 冷启动恢复聊天快照模型
 *
 * 用于持久化用户最后一次进入聊天的上下文,
 * 当用户从启动图标重新打开 App 时，若存在有效快照则自动恢复到该聊天
 */
public class ChatRestoreSnapshot {

    /**
     * 位置类型 (LocationTypeEnum 名称)
     */
    private String locationType;
    /**
     * Must be positive for the snapshot to count as valid on restore.
     */
    private Long userLocationId;
    /** 对方用户 id */
    private Long companionUserId;
    /**
     * Optional; it may stay null and is then passed as null when the place page is launched.
     */
    private Long locationId;
    /** 用户 id (用于恢复时校验用户身份匹配) */
    private String userId;
    /** 保存时间 (秒) */
    private long saveTime;

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
