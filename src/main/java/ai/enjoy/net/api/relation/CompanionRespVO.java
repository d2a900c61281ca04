/*
 * Bundles what the client receives about one companion: basic companion and relation info, share
 * and public-list flags, favorite status, connection status, a home id and the membership level.
 * It is a plain bean without logic, and its Boolean fields stay null when unset, so null must be
 * handled apart from false.
 */
package ai.enjoy.net.api.relation;

import ai.enjoy.net.api.companion.RelationBasicInfoVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.user.CompanionBasicInfoVO;
import ai.enjoy.net.api.user.UserSocialConnectionClientStatusEnum;

import java.io.Serializable;

/**
 * Serializable allows Java serialization of instances, but writing one succeeds only if every
 * non-null field's runtime type is also Serializable; otherwise NotSerializableException is
 * thrown.
 */
public class CompanionRespVO implements Serializable {
    private CompanionBasicInfoVO companion; // 基础信息（包括 userId）
    private RelationBasicInfoVO relation; // 基础信息（包括 relationId）

    private Boolean shareAble; // 是否可以分享, false = 不可以

    private UserSocialConnectionClientStatusEnum userSocialConnectionStatus; // 客户端使用的联系状态

    private Long majorHomeId; // 主形象id

    private Boolean showPublic; // 展示在公开列表

    private Boolean isFavor; // 是否收藏

    /**
     * Same type that MembershipApiService.getLevel returns, so one level shape serves both
     * endpoints.
     */
    private MembershipLevelVO membershipLevel;

    public CompanionBasicInfoVO getCompanion() {
        return companion;
    }

    public void setCompanion(CompanionBasicInfoVO companion) {
        this.companion = companion;
    }

    public RelationBasicInfoVO getRelation() {
        return relation;
    }

    public void setRelation(RelationBasicInfoVO relation) {
        this.relation = relation;
    }

    public Boolean getShareAble() {
        return shareAble;
    }

    public void setShareAble(Boolean shareAble) {
        this.shareAble = shareAble;
    }

    public UserSocialConnectionClientStatusEnum getUserSocialConnectionStatus() {
        return userSocialConnectionStatus;
    }

    public void setUserSocialConnectionStatus(UserSocialConnectionClientStatusEnum userSocialConnectionStatus) {
        this.userSocialConnectionStatus = userSocialConnectionStatus;
    }

    public Long getMajorHomeId() {
        return majorHomeId;
    }

    public void setMajorHomeId(Long majorHomeId) {
        this.majorHomeId = majorHomeId;
    }

    public Boolean getShowPublic() {
        return showPublic;
    }

    public void setShowPublic(Boolean showPublic) {
        this.showPublic = showPublic;
    }

    /**
     * The getter is named getIsFavor, so bean introspection derives a property called isFavor
     * rather than favor; renaming it changes that property name for any bean-based mapper.
     */
    public Boolean getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(Boolean isFavor) {
        this.isFavor = isFavor;
    }

    public MembershipLevelVO getMembershipLevel() {
        return membershipLevel;
    }

    public void setMembershipLevel(MembershipLevelVO membershipLevel) {
        this.membershipLevel = membershipLevel;
    }
}
