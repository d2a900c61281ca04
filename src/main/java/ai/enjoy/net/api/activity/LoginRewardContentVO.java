/*
 * One item of a login reward: which kind of content is granted and how many units of it.
 */
package ai.enjoy.net.api.activity;

public class LoginRewardContentVO {
    private ActivityTaskRewardContentTypeEnum rewardContent;
    /**
     * Boxed Integer, so it is null when the field is absent from the JSON.
     */
    private Integer rewardCount;

    public ActivityTaskRewardContentTypeEnum getRewardContent() {
        return rewardContent;
    }

    public void setRewardContent(ActivityTaskRewardContentTypeEnum rewardContent) {
        this.rewardContent = rewardContent;
    }

    public Integer getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(Integer rewardCount) {
        this.rewardCount = rewardCount;
    }
}
