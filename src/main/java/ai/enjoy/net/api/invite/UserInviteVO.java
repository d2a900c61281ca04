/*
 * Holds a user's invite status for display: the referral code, share counts against a maximum,
 * earned and redeemable gold coin and love, a redeem flag with an hours value, a remaining invite
 * count, share text and links, and the history of invited users. It only stores values, and no
 * field is derived from another. For example, canRedeem is not computed from enableGoldCoin or
 * canRedeemHours, so whoever fills the object must set it.
 */
package ai.enjoy.net.api.invite;

import java.util.List;

public class UserInviteVO {
    // 邀请码
    private String referralCode;
    // 当前分享次数
    private Integer currentShareCount;
    private Integer maxShareCount;
    private Integer earnedGoldCoin;
    private Integer earnedLove;
    private Integer canRedeemHours;
    private Boolean canRedeem;
    // 可兑换的金魔晶数量
    private Integer enableGoldCoin;
    // 可兑换的爱意值
    private Integer enableLove;
    private Integer inviteRemain;
    // 分享文字内容
    private String shareDesc;
    private List<UserInviteShareLinksVO> shareLinks;
    // 分享用户信息列表
    private List<SharingHistoryUserVO> sharingHistoryUserList;

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    /**
     * Returns a boxed Boolean that is null until setCanRedeem runs, so unboxing it in a condition
     * can throw.
     */
    public Boolean getCanRedeem() {
        return canRedeem;
    }

    public void setCanRedeem(Boolean canRedeem) {
        this.canRedeem = canRedeem;
    }

    /**
     * currentShareCount and maxShareCount are stored separately; nothing here caps the first at
     * the second.
     */
    public Integer getCurrentShareCount() {
        return currentShareCount;
    }

    public void setCurrentShareCount(Integer currentShareCount) {
        this.currentShareCount = currentShareCount;
    }

    public Integer getMaxShareCount() {
        return maxShareCount;
    }

    public void setMaxShareCount(Integer maxShareCount) {
        this.maxShareCount = maxShareCount;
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

    /**
     * Returns the stored list by reference, so changes made through it alter this object; it is
     * null if never set.
     */
    public List<SharingHistoryUserVO> getSharingHistoryUserList() {
        return sharingHistoryUserList;
    }

    public void setSharingHistoryUserList(List<SharingHistoryUserVO> sharingHistoryUserList) {
        this.sharingHistoryUserList = sharingHistoryUserList;
    }

    public Integer getCanRedeemHours() {
        return canRedeemHours;
    }

    public void setCanRedeemHours(Integer canRedeemHours) {
        this.canRedeemHours = canRedeemHours;
    }

    public Integer getEnableGoldCoin() {
        return enableGoldCoin;
    }

    public void setEnableGoldCoin(Integer enableGoldCoin) {
        this.enableGoldCoin = enableGoldCoin;
    }

    public Integer getEnableLove() {
        return enableLove;
    }

    public void setEnableLove(Integer enableLove) {
        this.enableLove = enableLove;
    }

    public Integer getInviteRemain() {
        return inviteRemain;
    }

    public void setInviteRemain(Integer inviteRemain) {
        this.inviteRemain = inviteRemain;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    /**
     * The links list is shared the same way as the history list: it is handed out directly, not
     * copied.
     */
    public List<UserInviteShareLinksVO> getShareLinks() {
        return shareLinks;
    }

    public void setShareLinks(List<UserInviteShareLinksVO> shareLinks) {
        this.shareLinks = shareLinks;
    }
}
