package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.UserTypeEnum;

/**
 * A user of the relation tree.
 */
public class UserRelationShipTreeVO {
    private Long userId;
    private UserTypeEnum userType;
    private String avatar;

    public Long getUserId() {
        return userId;
    }

    public UserTypeEnum getUserType() {
        return userType;
    }

    public String getAvatar() {
        return avatar;
    }
}
