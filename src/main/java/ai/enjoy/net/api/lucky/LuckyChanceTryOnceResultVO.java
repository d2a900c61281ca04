/*
 * Event details nested in LuckyChanceTryOnceVO.result: display strings plus optional location and
 * companion user IDs, all nullable since every field is a reference type.
 */
package ai.enjoy.net.api.lucky;

public class LuckyChanceTryOnceResultVO {
    /**
     * 好事发生 or 坏事发生
     */
    private String eventCopy;

    /**
     * 权益说明
     */
    private String rewardValue;

    /**
     * 权益数值
     */
    private String rights;

    /**
     * 事件对应的酒馆名称、地址ID
     */
    private Long locationId;

    /**
     * 对举手卡片的用户摸手卡，可能存在
     */
    private Long companionUserId;

    public String getEventCopy() {
        return eventCopy;
    }

    public void setEventCopy(String eventCopy) {
        this.eventCopy = eventCopy;
    }

    public String getRewardValue() {
        return rewardValue;
    }

    public void setRewardValue(String rewardValue) {
        this.rewardValue = rewardValue;
    }

    /**
     * Returns a String, so any numeric value must be parsed by the caller.
     */
    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    /**
     * Null when the payload carries no location ID; check before unboxing.
     */
    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    /**
     * Null when the event has no companion ID; check before unboxing to long.
     */
    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }
}
