/*
 * Request for a live group, carrying the companions and normal users involved, a midway flag, text
 * to share, an interactivity id and the user type in the group. All fields are plain properties,
 * boxed or lists, with no validation or defaults, so unset values arrive as null.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.user.UserTypeGroupEnum;

import java.util.List;

public class LiveGroupReqVO {
    /**
     * Companions may come as a list here or as a single id in companionUserId; nothing in this
     * class reconciles the two.
     */
    private List<Long> companionUserIds;

    private Long companionUserId;

    /**
     * Normal users to force into the group are kept in a list separate from normalUserIds, and
     * overlap between the two is not checked here.
     */
    private List<Long> forceJoinNormalUserIds;

    private List<Long> normalUserIds;

    private Boolean midway;

    private String shareContent;

    /**
     * 兴趣支线id
     */
    private Long userInteractivityId;

    /**
     * 群中用户类型
     */
    private UserTypeGroupEnum userType;

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public UserTypeGroupEnum getUserType() {
        return userType;
    }

    public void setUserType(UserTypeGroupEnum userType) {
        this.userType = userType;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public List<Long> getCompanionUserIds() {
        return companionUserIds;
    }

    public void setCompanionUserIds(List<Long> companionUserIds) {
        this.companionUserIds = companionUserIds;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public List<Long> getForceJoinNormalUserIds() {
        return forceJoinNormalUserIds;
    }

    public void setForceJoinNormalUserIds(List<Long> forceJoinNormalUserIds) {
        this.forceJoinNormalUserIds = forceJoinNormalUserIds;
    }

    public List<Long> getNormalUserIds() {
        return normalUserIds;
    }

    public void setNormalUserIds(List<Long> normalUserIds) {
        this.normalUserIds = normalUserIds;
    }

    public Boolean getMidway() {
        return midway;
    }

    public void setMidway(Boolean midway) {
        this.midway = midway;
    }
}
