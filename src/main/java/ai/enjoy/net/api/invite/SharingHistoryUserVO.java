/*
 * Describes one user in the sharing history: an invite id, the invited user's avatar and given
 * name, the registration time, the gold coin and love earned, and the gender. It is a plain bean
 * with no logic, and each field reads back null until set.
 */
package ai.enjoy.net.api.invite;

import ai.enjoy.net.api.common.GenderEnum;

public class SharingHistoryUserVO {
    // 用户邀请id
    private Long userInviteId;
    // 注册用户头像
    private String avatar;
    // 被邀请用户的昵称
    private String givenName;
    // 被邀用户的注册时间
    private Long registerTime;
    // 分享获取到的金币
    private Integer earnedGoldCoin;
    // 分享获取到的爱意值
    private Integer earnedLove;
    // 性别
    private GenderEnum gender;

    public Long getUserInviteId() {
        return userInviteId;
    }

    public void setUserInviteId(Long userInviteId) {
        this.userInviteId = userInviteId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    /**
     * registerTime is a Long with no unit stated here, so the sender and the reader must agree on
     * it; it passes through unchanged.
     */
    public Long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Long registerTime) {
        this.registerTime = registerTime;
    }

    public Integer getEarnedGoldCoin() {
        return earnedGoldCoin;
    }

    public void setEarnedGoldCoin(Integer earnedGoldCoin) {
        this.earnedGoldCoin = earnedGoldCoin;
    }

    public Integer getEarnedLove() {
        return earnedLove;
    }

    public void setEarnedLove(Integer earnedLove) {
        this.earnedLove = earnedLove;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }
}
