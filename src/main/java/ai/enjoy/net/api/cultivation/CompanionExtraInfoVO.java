/*
 * Describes a companion's story state. It holds whether a story can start, the current story id
 * and status string, when the last episode finished, a recommended story template and the user's
 * membership level. Two helpers compare canStartStory and status against the status constants. One
 * decides whether a scene "continue" button shows, and the other whether several stories are
 * ongoing.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.membership.MembershipLevelVO;

public class CompanionExtraInfoVO {

    // 是否可开始故事
    private Boolean canStartStory;

    private Long companionUserId;

    private String status;
    private Long storyId;

    // 上一集完结时间
    private Long lastEpCompleteTime;

    private Long recommendStoryTemplateId;

    /*
     * 故事模板分类
     */
    private String recommendStoryTemplateCategory;

    // 会员等级信息
    private MembershipLevelVO membershipLevel;  // 用户的会员等级信息

    // Getters and Setters
    public Boolean getCanStartStory() {
        return canStartStory;
    }

    public void setCanStartStory(Boolean canStartStory) {
        this.canStartStory = canStartStory;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getLastEpCompleteTime() { return lastEpCompleteTime; }

    public void setLastEpCompleteTime(Long lastEpCompleteTime) {
        this.lastEpCompleteTime = lastEpCompleteTime;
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

    /**
     * 状态常量
     */
    public static final String STORY_STATUS_EXIST_MULTIPLE_STORY = "EXIST_MULTIPLE_STORY";

    // 场景按钮展示相关常量
    public static final String STORY_STATUS_IN_PROGRESS_CAN_CONTINUE = "IN_PROGRESS_CAN_CONTINUE";

    /**
     * This status never makes shouldShowSceneContinueButton return true; only the other two
     * constants do. For example, canStartStory true with IN_PROGRESS_WITH_COUNTDOWN returns false,
     * while canStartStory true with EXIST_MULTIPLE_STORY returns true.
     */
    public static final String STORY_STATUS_IN_PROGRESS_WITH_COUNTDOWN = "IN_PROGRESS_WITH_COUNTDOWN";

    /**
     * 判断是否应该展示场景模式继续按钮
     */
    public boolean shouldShowSceneContinueButton() {
        // A null canStartStory counts as false, because Boolean.TRUE.equals(null) is false. The
        // button therefore stays hidden until the flag is explicitly true, whatever the status is.
        if (!Boolean.TRUE.equals(canStartStory)) {
            return false;
        }

        // 有进行中的故事，场景按钮显示为"继续"
        return STORY_STATUS_IN_PROGRESS_CAN_CONTINUE.equals(status) ||
                STORY_STATUS_EXIST_MULTIPLE_STORY.equals(status);
    }

    /**
     * 判断是否有多个进行中的故事
     */
    public boolean hasMultipleOngoingStories() {
        // Calling equals on the constant means a null status returns false instead of throwing.
        // Any status string other than EXIST_MULTIPLE_STORY also returns false.
        return STORY_STATUS_EXIST_MULTIPLE_STORY.equals(status);
    }

}
