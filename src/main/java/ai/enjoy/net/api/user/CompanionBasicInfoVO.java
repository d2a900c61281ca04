package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import java.util.List;
import java.io.Serializable;

/**
 * Who a companion is, as a card shows it.
 */
public class CompanionBasicInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long userId;
    private UserTypeEnum userType;
    private String avatar;
    private String givenName;
    private Integer age;
    private GenderEnum gender;
    private List<String> bizTag;
    private boolean realPerson;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public UserTypeEnum getUserType() {
        return userType;
    }

    public void setUserType(UserTypeEnum userType) {
        this.userType = userType;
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

    public Integer getAge() {
        return age;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public List<String> getBizTag() {
        return bizTag;
    }

    public boolean isRealPerson() {
        return realPerson;
    }
}
