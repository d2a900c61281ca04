/*
 * Carries the data for a companion's growth-stage change: the new stage as an enum, the companion
 * user id, a traits string, and the minimum, maximum and current score of the current level. Each
 * field maps through @SerializedName to the same JSON key, and the accessors pass values through
 * unchanged.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.common.CompanionGrowthStageEnum;

import com.google.gson.annotations.SerializedName;

public class NotificationGrowthStageUp extends NotificationContent {

    /**
     * Gson turns a stage name that matches no enum constant into null, so callers must handle a
     * null stage.
     */
    @SerializedName("newGrowthStage")
    private CompanionGrowthStageEnum newGrowthStage;
    @SerializedName("companionUserId")
    private Long companionUserId;
    @SerializedName("traits")
    private String traits;
    /**
     * All three score fields are boxed and unchecked. Any of them may be null, and nothing keeps
     * currentLevelScore within the range from currentLevelMinScore to currentLevelMaxScore.
     */
    @SerializedName("currentLevelMinScore")
    private Integer currentLevelMinScore;
    @SerializedName("currentLevelMaxScore")
    private Integer currentLevelMaxScore;
    @SerializedName("currentLevelScore")
    private Integer currentLevelScore;

    public CompanionGrowthStageEnum getNewGrowthStage() {
        return newGrowthStage;
    }

    public void setNewGrowthStage(CompanionGrowthStageEnum newGrowthStage) {
        this.newGrowthStage = newGrowthStage;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    /**
     * traits is one free-form String, and any structure inside it is not parsed here.
     */
    public String getTraits() {
        return traits;
    }

    public void setTraits(String traits) {
        this.traits = traits;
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
}
