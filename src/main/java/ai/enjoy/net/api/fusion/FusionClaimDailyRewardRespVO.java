/*
 * Reply to claiming the fusion item daily reward: the reward as text and its amount as an Integer,
 * both null until set.
 */
package ai.enjoy.net.api.fusion;

public class FusionClaimDailyRewardRespVO {
    private String dailyReward;
    private Integer rewardAmount;

    public String getDailyReward() {
        return dailyReward;
    }

    public void setDailyReward(String dailyReward) {
        this.dailyReward = dailyReward;
    }

    public Integer getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(Integer rewardAmount) {
        this.rewardAmount = rewardAmount;
    }
}
