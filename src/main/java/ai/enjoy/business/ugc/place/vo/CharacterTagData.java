/*
 * Holds the inputs for one round character marker, which CharacterTagView.bindData reads on each
 * bind. The caller fills it through the setters. Every field may stay unset: objects stay null and
 * booleans stay false. The view treats a null relation or a null user type as "don't show that
 * badge".
 */
package ai.enjoy.business.ugc.place.vo;

import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.user.UserSocialConnectionClientStatusEnum;

/**
 * 圆形角色标签视图依赖的数据模型。
 */
public class CharacterTagData {

    /**
     * When this is null, or its step is null or UNKNOWN, CharacterTagView hides the center
     * relation badge, and the social status moves from the right slot to the center.
     */
    private RelationTagData relationTagData;
    /**
     * The team badge is shown only when the relation badge is visible. There it takes the right
     * slot ahead of the social status.
     */
    private boolean isTeamMember;
    /**
     * The family badge goes in the left slot whether or not the relation badge is visible.
     */
    private boolean isFamily;
    /** 与对方社交连接状态 */
    private UserSocialConnectionClientStatusEnum connectionStatus;
    /** 用于决定社交状态角标是否需要展示（非 NORMAL 即隐藏） */
    private UserTypeEnum userType;

    public RelationTagData getRelationTagData() {
        return relationTagData;
    }

    public void setRelationTagData(RelationTagData relationTagData) {
        this.relationTagData = relationTagData;
    }

    public boolean isTeamMember() {
        return isTeamMember;
    }

    public void setTeamMember(boolean teamMember) {
        isTeamMember = teamMember;
    }

    public boolean isFamily() {
        return isFamily;
    }

    public void setFamily(boolean family) {
        isFamily = family;
    }

    public UserSocialConnectionClientStatusEnum getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(UserSocialConnectionClientStatusEnum connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public UserTypeEnum getUserType() {
        return userType;
    }

    public void setUserType(UserTypeEnum userType) {
        this.userType = userType;
    }
}
