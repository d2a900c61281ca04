/*
 * Request body for updateUserInfo, covering profile, preferences, push settings and flags. Every
 * field is a nullable reference, so an unset value goes out as null rather than 0 or false. The
 * class declares no serialVersionUID, so Java serialization computes one from the class shape, and
 * adding or removing a field changes it.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.SexualOrientationEnum;

import java.io.Serializable;
import java.util.List;

public class UserUpdateReqVO implements Serializable {

    private String givenName;

    private String familyName;

    private Long resourceId;

    private GenderEnum gender;

    private SexualOrientationEnum sexualOrientation;

    /**
     * Both this Integer and the ageGroup string below exist, and nothing here keeps the two
     * consistent.
     */
    private Integer age;

    private String race;

    private Boolean music;

    private String deviceToken;

    /**
     * UserChatStyleEnum.getEnumByName turns a string into this value and returns null for unknown
     * names, which leaves this field null.
     */
    private UserChatStyleEnum chatStyle;

    /**
     * The setter stores the given list itself, so later changes to the caller's list change this
     * request.
     */
    private List<String> preferTags;

    private String ageGroup;

    /**
     * Kept as a free-form String with no validation here, like capchatAppPush below.
     */
    private String enjoyAppPush;

    private String capchatAppPush;

    private Boolean firstCompleteInfo;

    private String experimentModel;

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

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

    public SexualOrientationEnum getSexualOrientation() {
        return sexualOrientation;
    }

    public void setSexualOrientation(SexualOrientationEnum sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public Boolean getMusic() {
        return music;
    }

    public void setMusic(Boolean music) {
        this.music = music;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


    public UserChatStyleEnum getChatStyle() {
        return chatStyle;
    }

    public void setChatStyle(UserChatStyleEnum chatStyle) {
        this.chatStyle = chatStyle;
    }

    public List<String> getPreferTags() {
        return preferTags;
    }

    public void setPreferTags(List<String> preferTags) {
        this.preferTags = preferTags;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getEnjoyAppPush() {
        return enjoyAppPush;
    }

    public void setEnjoyAppPush(String enjoyAppPush) {
        this.enjoyAppPush = enjoyAppPush;
    }

    public String getCapchatAppPush() {
        return capchatAppPush;
    }

    public void setCapchatAppPush(String capchatAppPush) {
        this.capchatAppPush = capchatAppPush;
    }

    public Boolean getFirstCompleteInfo() {
        return firstCompleteInfo;
    }

    public void setFirstCompleteInfo(Boolean firstCompleteInfo) {
        this.firstCompleteInfo = firstCompleteInfo;
    }

    public String getExperimentModel() {
        return experimentModel;
    }

    public void setExperimentModel(String experimentModel) {
        this.experimentModel = experimentModel;
    }
}
