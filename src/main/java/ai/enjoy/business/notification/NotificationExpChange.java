/*
 * Holds the payload of a score-change notification for a companion: the new score, level and step,
 * the score bounds of the current level, a sentiment value, a mood string, a group id and a flag
 * for the daily score limit. Each field carries @SerializedName with its own name, so JSON keys
 * match the field names and renaming a Java field leaves the wire format unchanged. The class
 * holds no logic. Every getter returns the field as stored, and every setter overwrites it without
 * checks.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.common.IntimacyStepEnum;

import com.google.gson.annotations.SerializedName;

public class NotificationExpChange extends NotificationContent {

    @SerializedName("notificationId")
    private Long notificationId;
    @SerializedName("companionUserId")
    private Long companionUserId;
    @SerializedName("newScore")
    private Integer newScore;
    /**
     * The fields around it are boxed, but newLevel is a primitive int. A payload without the key,
     * or with null, leaves it at 0, so a caller cannot tell an absent level from level 0.
     */
    @SerializedName("newLevel")
    private int newLevel;
    /**
     * With Gson, a JSON string that names no constant of the enum deserializes to null rather than
     * failing. So newStep, and sentiment below, may be null even when the key is present.
     */
    @SerializedName("newStep")
    private IntimacyStepEnum newStep;
    /**
     * currentLevelMinScore and currentLevelMaxScore are stored as given. Nothing here checks that
     * min ≤ max or that newScore lies between them. Code that turns them into a fraction, such as
     * (150 − 100) / (200 − 100) = 0.5, must guard against null values and a zero span.
     */
    @SerializedName("currentLevelMinScore")
    private Integer currentLevelMinScore;
    @SerializedName("currentLevelMaxScore")
    private Integer currentLevelMaxScore;
    @SerializedName("sentiment")
    private MessageLevelSentiType sentiment;
    @SerializedName("companionMood")
    private String companionMood;

    @SerializedName("groupId")
    private Long groupId;
    @SerializedName("dailyScoreLimitReached")
    private boolean dailyScoreLimitReached;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    /**
     * Returns the boxed value. Unboxing it to int when the key was absent throws
     * NullPointerException.
     */
    public Integer getNewScore() {
        return newScore;
    }

    public void setNewScore(Integer newScore) {
        this.newScore = newScore;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public void setNewLevel(int newLevel) {
        this.newLevel = newLevel;
    }

    public IntimacyStepEnum getNewStep() {
        return newStep;
    }

    public void setNewStep(IntimacyStepEnum newStep) {
        this.newStep = newStep;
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

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public MessageLevelSentiType getSentiment() {
        return sentiment;
    }

    public void setSentiment(MessageLevelSentiType sentiment) {
        this.sentiment = sentiment;
    }

    public String getCompanionMood() {
        return companionMood;
    }

    public void setCompanionMood(String companionMood) {
        this.companionMood = companionMood;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public boolean isDailyScoreLimitReached() {
        return dailyScoreLimitReached;
    }

    public void setDailyScoreLimitReached(boolean dailyScoreLimitReached) {
        this.dailyScoreLimitReached = dailyScoreLimitReached;
    }
}
