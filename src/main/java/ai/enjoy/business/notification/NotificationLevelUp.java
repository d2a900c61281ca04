/*
 * Holds the payload of a level change: the previous and current level, an event type, the current
 * level's score bounds and score, amounts of love and gold coin gained, interaction and user ids,
 * a step name and a group id. Every field is boxed and mapped by @SerializedName to a same-named
 * key, so any field can be null when its key is missing. The accessors only store and return
 * values, and no relation between the fields is enforced.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

public class NotificationLevelUp extends NotificationContent {

    @SerializedName("notificationId")
    private Long notificationId;
    /**
     * currentLevel and preLevel are independent, and nothing requires currentLevel to exceed
     * preLevel. A payload with 5 and 4 is accepted, and so is one with equal values. A difference
     * such as currentLevel − preLevel needs null checks first.
     */
    @SerializedName("currentLevel")
    private Integer currentLevel;
    @SerializedName("preLevel")
    private Integer preLevel;
    /**
     * An event name that matches no EventType constant deserializes to null under Gson.
     */
    @SerializedName("eventType")
    private EventType eventType;
    /**
     * The score bounds and the current score are kept as sent. Nothing checks that min ≤ score ≤
     * max.
     */
    @SerializedName("currentLevelMinScore")
    private Integer currentLevelMinScore;
    @SerializedName("currentLevelMaxScore")
    private Integer currentLevelMaxScore;
    @SerializedName("currentLevelScore")
    private Integer currentLevelScore;
    /**
     * gainLove and goldCoin are counts taken as sent, with no sign or range check.
     */
    @SerializedName("gainLove")
    private Integer gainLove;
    @SerializedName("goldCoin")
    private Integer goldCoin ;
    /**
     * userInteractivityId is an Integer here but a Long in NotificationMakeoutData and
     * NotificationNormalData. With Gson, a value above 2147483647 fails to parse into this field,
     * and code moving ids between these classes must convert the type.
     */
    @SerializedName("userInteractivityId")
    private Integer userInteractivityId;
    @SerializedName("userId")
    private Long userId;
    @SerializedName("companionUserId")
    private Long companionUserId;
    /**
     * NotificationExpChange uses IntimacyStepEnum for its step, but the step here is a plain
     * String, so no enum matching happens on deserialization.
     */
    @SerializedName("currentStepName")
    private String currentStepName;
    @SerializedName("groupId")
    private Long groupId;

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    public Integer getPreLevel() {
        return preLevel;
    }

    public void setPreLevel(Integer preLevel) {
        this.preLevel = preLevel;
    }

    public Integer getCurrentLevelMinScore() {
        return currentLevelMinScore;
    }

    public void setCurrentLevelMinScore(Integer currentLevelMinScore) {
        this.currentLevelMinScore = currentLevelMinScore;
    }

    public Integer getCurrentLevelMaxScore() {
        return currentLevelMaxScore;
    }

    public void setCurrentLevelMaxScore(Integer currentLevelMaxScore) {
        this.currentLevelMaxScore = currentLevelMaxScore;
    }

    public Integer getCurrentLevelScore() {
        return currentLevelScore;
    }

    public void setCurrentLevelScore(Integer currentLevelScore) {
        this.currentLevelScore = currentLevelScore;
    }

    public Integer getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Integer userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Integer getGainLove() {
        return gainLove;
    }

    public void setGainLove(Integer gainLove) {
        this.gainLove = gainLove;
    }

    public Integer getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(Integer goldCoin) {
        this.goldCoin = goldCoin;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public String getCurrentStepName() {
        return currentStepName;
    }

    public void setCurrentStepName(String currentStepName) {
        this.currentStepName = currentStepName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
