/*
 * Read-only contact row. userType is a raw String, while userSocialStatus is an enum, so the two
 * need different comparisons. There are no setters, so absent values are null.
 */
package ai.enjoy.net.api.relation;

import ai.enjoy.net.api.user.UserSocialConnectionClientStatusEnum;

/**
 * A recent contact as the contacts list shows it.
 */
public class RecentContactUserInfoVO {
    private Long userId;
    private String fullName;
    private String avatarFilePath;
    private String userType;
    /**
     * Enum from the user package, and null when the response omits it.
     */
    private UserSocialConnectionClientStatusEnum userSocialStatus;

    public Long getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAvatarFilePath() {
        return avatarFilePath;
    }

    public String getUserType() {
        return userType;
    }

    public UserSocialConnectionClientStatusEnum getUserSocialStatus() {
        return userSocialStatus;
    }
}
