/*
 * Extra state about a companion: whether a story can start, a status string, the last episode
 * completion time, linked companion user and story ids, a baby flag, a recommended story template
 * and the membership level. All fields are boxed, so an absent value is null rather than false or
 * zero.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.membership.MembershipLevelVO;

public class CompanionExtraInfoVO {
    /**
     * 是否可以开始剧情
     */
    private Boolean canStartStory;

    /**
     * Status is free text; no enum limits its values.
     */
    private String status;

    /**
     * 最近完成一集剧情的时间
     */
    private Long lastEpCompleteTime;
    private Long companionUserId;
    private Long storyId;
    private Boolean hasBaby;
    private Long recommendStoryTemplateId;
    /**
     * The category is a plain string next to the template id; nothing here ties the two together.
     */
    private String recommendStoryTemplateCategory;

    /**
     * The membership level is a separate object, stored and returned by reference.
     */
    private MembershipLevelVO membershipLevel;

    public Boolean getCanStartStory() {
        return canStartStory;
    }

    public void setCanStartStory(Boolean canStartStory) {
        this.canStartStory = canStartStory;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getLastEpCompleteTime() {
        return lastEpCompleteTime;
    }

    public void setLastEpCompleteTime(Long lastEpCompleteTime) {
        this.lastEpCompleteTime = lastEpCompleteTime;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getStoryId() {
        return storyId;
    }

    public void setStoryId(Long storyId) {
        this.storyId = storyId;
    }

    public Boolean getHasBaby() {
        return hasBaby;
    }

    public void setHasBaby(Boolean hasBaby) {
        this.hasBaby = hasBaby;
    }

    public Long getRecommendStoryTemplateId() {
        return recommendStoryTemplateId;
    }

    public void setRecommendStoryTemplateId(Long recommendStoryTemplateId) {
        this.recommendStoryTemplateId = recommendStoryTemplateId;
    }

    public String getRecommendStoryTemplateCategory() {
        return recommendStoryTemplateCategory;
    }

    public void setRecommendStoryTemplateCategory(String recommendStoryTemplateCategory) {
        this.recommendStoryTemplateCategory = recommendStoryTemplateCategory;
    }

    public MembershipLevelVO getMembershipLevel() {
        return membershipLevel;
    }

    public void setMembershipLevel(MembershipLevelVO membershipLevel) {
        this.membershipLevel = membershipLevel;
    }
}
