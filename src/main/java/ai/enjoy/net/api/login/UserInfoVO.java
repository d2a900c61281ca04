/*
 * Profile of the current user as decoded from the server, returned by getUserInfo and extended by
 * UserInfoOfLoginVO for login and refresh. Every field is a boxed or reference type, so any key
 * missing from the JSON leaves null rather than a default. Apart from getFullName, which joins the
 * two name parts, each method just reads or writes one field.
 */
package ai.enjoy.net.api.login;

import ai.enjoy.net.api.user.AppUsageStageEnum;
import ai.enjoy.net.api.user.CarryPetVO;
import ai.enjoy.net.api.user.UserChatStyleEnum;

import java.util.List;

public class UserInfoVO {
    /**
     * Boxed Long, like the other numeric IDs here; unboxing a null one into long throws
     * NullPointerException, so check first.
     */
    private Long resourceId;
    private String resourceScene;
    private Long userId;
    private Long userViewId;
    private String givenName;
    private String familyName;
    private String avatar;
    private String body;
    private String bodyBg;
    private String gender;
    /**
     * Boxed Boolean, so each flag has three states: true, false, or null when the server omits it;
     * treat null explicitly.
     */
    private Boolean hasVipLogo;
    private Boolean hasPaid;
    private Boolean autopilot;
    private Boolean standCompleted;
    private String experimentModel;
    /**
     * 职业
     */
    private String profession;
    /**
     * 自白
     */
    private String vision;
    /**
     * 是否开启Social
     */
    private Boolean userSocial;
    /**
     * Deprecated, yet still reachable through getUserSocialMode and setUserSocialMode; it is a
     * separate field from userSocial and nothing in this class keeps the two in step.
     */
    @Deprecated
    private Boolean userSocialMode;
    /**
     * One auth type on its own, whereas authList below can hold several entries, each pairing a
     * type with an authenticated flag.
     */
    private UserAuthTypeEnum authType;
    private Boolean music;
    private Boolean tutorialCompleted;
    private Boolean seeOtherUsers;
    private Boolean teamBattlesIsOpen;
    /**
     * 标签
     */
    private List<String> preferTags;


    /**
     * 开始陪伴日期
     */
    private Long joinDateUtc;
    /**
     * The field keeps the is prefix while its accessors are getDayTime and setDayTime; with Gson's
     * default field naming the JSON key follows the field, so renaming this field changes the key
     * it reads.
     */
    private Boolean isDayTime;
    /**
     * Deprecated but still has live accessors, so decoded payloads can still fill it.
     */
    @Deprecated
    private Boolean teenMode;
    private List<UserAuthDTO> authList;
    /**
     * Enum-typed like appUsageStage below: the payload string must match a constant, and how a
     * mismatch is handled depends on the converter's configuration.
     */
    private UserChatStyleEnum chatStyle;
    private AppUsageStageEnum appUsageStage;
    private String backgroundImage;
    private CarryPetVO carryPet;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserViewId() {
        return userViewId;
    }

    public void setUserViewId(Long userViewId) {
        this.userViewId = userViewId;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * Joins givenName and familyName with one space when both are non-null, e.g. "A" and "B" give
     * "A B"; with only one set it returns that one, and it never returns null. Empty strings count
     * as set, so "" and "B" give " B".
     */
    public String getFullName() {
        if (givenName != null && familyName != null) {
            return givenName + " " + familyName;
        } else {
            if (givenName != null) {
                return givenName;
            }
            if (familyName != null) {
                return familyName;
            }
        }
        // Reached only when both name parts are null.
        return "";
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBodyBg() {
        return bodyBg;
    }

    public void setBodyBg(String bodyBg) {
        this.bodyBg = bodyBg;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Boolean getHasVipLogo() {
        return hasVipLogo;
    }

    public void setHasVipLogo(Boolean hasVip) {
        this.hasVipLogo = hasVip;
    }

    public UserAuthTypeEnum getAuthType() {
        return authType;
    }

    public void setAuthType(UserAuthTypeEnum authType) {
        this.authType = authType;
    }

    public Boolean getMusic() {
        return music;
    }

    public void setMusic(Boolean music) {
        this.music = music;
    }

    public Boolean getTutorialCompleted() {
        return tutorialCompleted;
    }

    public void setTutorialCompleted(Boolean tutorialCompleted) {
        this.tutorialCompleted = tutorialCompleted;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceScene() {
        return resourceScene;
    }

    public void setResourceScene(String resourceScene) {
        this.resourceScene = resourceScene;
    }

    public String getVision() {
        return vision;
    }

    public void setVision(String vision) {
        this.vision = vision;
    }

    public Boolean getUserSocial() {
        return userSocial;
    }

    public void setUserSocial(Boolean userSocial) {
        this.userSocial = userSocial;
    }

    public Boolean getSeeOtherUsers() {
        return seeOtherUsers;
    }

    public void setSeeOtherUsers(Boolean seeOtherUsers) {
        this.seeOtherUsers = seeOtherUsers;
    }

    public Boolean getAutopilot() {
        return autopilot;
    }

    public void setAutopilot(Boolean autopilot) {
        this.autopilot = autopilot;
    }

    public Boolean getStandCompleted() {
        return standCompleted;
    }

    public void setStandCompleted(Boolean standCompleted) {
        this.standCompleted = standCompleted;
    }

    public Boolean getTeamBattlesIsOpen() {
        return teamBattlesIsOpen;
    }

    public void setTeamBattlesIsOpen(Boolean teamBattlesIsOpen) {
        this.teamBattlesIsOpen = teamBattlesIsOpen;
    }

    public String getExperimentModel() {
        return experimentModel;
    }

    public void setExperimentModel(String experimentModel) {
        this.experimentModel = experimentModel;
    }

    /**
     * May be null rather than empty when the payload has no tags, so null-check before iterating.
     */
    public List<String> getPreferTags() {
        return preferTags;
    }

    public void setPreferTags(List<String> preferTags) {
        this.preferTags = preferTags;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Returned raw; no time zone or unit conversion happens here, so any date math is up to the
     * caller.
     */
    public Long getJoinDateUtc() {
        return joinDateUtc;
    }

    public void setJoinDateUtc(Long joinDateUtc) {
        this.joinDateUtc = joinDateUtc;
    }

    /**
     * Named without the is prefix, so bean-style tools see a property called dayTime.
     */
    public Boolean getDayTime() {
        return isDayTime;
    }

    public void setDayTime(Boolean dayTime) {
        isDayTime = dayTime;
    }

    public Boolean getTeenMode() {
        return teenMode;
    }

    public void setTeenMode(Boolean teenMode) {
        this.teenMode = teenMode;
    }

    public List<UserAuthDTO> getAuthList() {
        return authList;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getAuthList.
     */
    public void setAuthList(List<UserAuthDTO> authList) {
        this.authList = authList;
    }

    public UserChatStyleEnum getChatStyle() {
        return chatStyle;
    }

    public void setChatStyle(UserChatStyleEnum chatStyle) {
        this.chatStyle = chatStyle;
    }

    public AppUsageStageEnum getAppUsageStage() {
        return appUsageStage;
    }

    public void setAppUsageStage(AppUsageStageEnum appUsageStage) {
        this.appUsageStage = appUsageStage;
    }

    public Boolean getUserSocialMode() {
        return userSocialMode;
    }

    public void setUserSocialMode(Boolean userSocialMode) {
        this.userSocialMode = userSocialMode;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public Boolean getHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(Boolean hasPaid) {
        this.hasPaid = hasPaid;
    }

    /**
     * Nested object; null when the payload lacks it.
     */
    public CarryPetVO getCarryPet() {
        return carryPet;
    }

    public void setCarryPet(CarryPetVO carryPet) {
        this.carryPet = carryPet;
    }
}
