package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.UserTypeEnum;

import java.io.Serializable;
import java.util.Objects;

/**
 * Name and avatar of a user.
 */
public class UserBasicInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long userId;
    private String givenName;
    private String fullName;
    private String avatar;
    private GenderEnum gender;
    private UserTypeEnum userType;

    public Long getUserId() {
        return userId;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public UserTypeEnum getUserType() {
        return userType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserBasicInfoVO that = (UserBasicInfoVO) o;
        return Objects.equals(userId, that.userId) && Objects.equals(givenName, that.givenName)
                && Objects.equals(fullName, that.fullName) && Objects.equals(avatar, that.avatar)
                && gender == that.gender && userType == that.userType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, givenName, fullName, avatar, gender, userType);
    }
}
