/*
 * Carries the request body for redeemFromHomeLink in InviteApiService: a home id, a companion user
 * id and a share user id, all nullable Long fields with no logic.
 */
package ai.enjoy.net.api.invite;

public class UserRedeemHomeReqVO {
    // 分享出去得到的分享页id
    private Long homeId;
    private Long companionUserId;
    private Long shareUserId;

    public Long getHomeId() {
        return homeId;
    }

    public void setHomeId(Long homeId) {
        this.homeId = homeId;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(Long shareUserId) {
        this.shareUserId = shareUserId;
    }
}
