/*
 * Holds one pet's display data: identity and room, name and looks, head messages, category, gender
 * and owner, growth stage and level score bounds, plus a one-off bubble text. Every field is an
 * object or boxed type, so each starts null, and only a null check tells an unset value from a
 * real one. Getters and setters do no checking or copying, so a list passed in is the very list
 * held.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.resource.CategoryLevel1NodeEnum;
import ai.enjoy.net.api.user.CompanionTypeEnum;

import java.util.List;

public class PetVO {

    /**
     * Id of the pet itself; roomId places it and ownerUserId links it to its owner.
     */
    private Long petId;

    private Long roomId;

    private String givenName;

    private String body;

    private String avatar;

    /** 消息列表 */
    private List<PetHeadMessageVO> messageList;

    private String welcomeSpeech;

    /**
     * Holds a CategoryLevel1NodeEnum value, while categoryLevel3Name is free text, so only this
     * level is limited to the enum's constants.
     */
    private CategoryLevel1NodeEnum categoryLevel2Name;

    private String categoryLevel3Name;

    private Integer daysOfBliss;

    private GenderEnum gender;

    private UserTypeEnum userType;

    private CompanionTypeEnum companionType;

    private Long ownerUserId;

    /**
     * Boolean, so it has three states: true, false and null when no value was set.
     */
    private Boolean goOut;

    /**
     * The accessors are getNewBorn and setNewBorn, so JavaBeans tools see this as a property named
     * newBorn, not isNewBorn.
     */
    private Boolean isNewBorn;

    private CompanionGrowthStageEnum babyLifeStage;

    /**
     * Kept alongside currentLevelMinScore and currentLevelMaxScore; nothing in this class checks
     * that the score lies between them.
     */
    private Integer currentLevelScore;

    private Integer currentLevelMaxScore;

    private Integer currentLevelMinScore;

    /**
     * Free text for a temporary bubble; this class gives it no lifetime, so clearing it is up to
     * whoever set it.
     */
    private String tempBubbleMessage;

    public Long getPetId() {
        return petId;
    }

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it show up in this object.
     */
    public List<PetHeadMessageVO> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<PetHeadMessageVO> messageList) {
        this.messageList = messageList;
    }

    public String getWelcomeSpeech() {
        return welcomeSpeech;
    }

    public void setWelcomeSpeech(String welcomeSpeech) {
        this.welcomeSpeech = welcomeSpeech;
    }

    public CategoryLevel1NodeEnum getCategoryLevel2Name() {
        return categoryLevel2Name;
    }

    public void setCategoryLevel2Name(CategoryLevel1NodeEnum categoryLevel2Name) {
        this.categoryLevel2Name = categoryLevel2Name;
    }

    public String getCategoryLevel3Name() {
        return categoryLevel3Name;
    }

    public void setCategoryLevel3Name(String categoryLevel3Name) {
        this.categoryLevel3Name = categoryLevel3Name;
    }

    public Integer getDaysOfBliss() {
        return daysOfBliss;
    }

    public void setDaysOfBliss(Integer daysOfBliss) {
        this.daysOfBliss = daysOfBliss;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

    public UserTypeEnum getUserType() {
        return userType;
    }

    public void setUserType(UserTypeEnum userType) {
        this.userType = userType;
    }

    public CompanionTypeEnum getCompanionType() {
        return companionType;
    }

    public void setCompanionType(CompanionTypeEnum companionType) {
        this.companionType = companionType;
    }

    public Long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(Long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public Boolean getGoOut() {
        return goOut;
    }

    public void setGoOut(Boolean goOut) {
        this.goOut = goOut;
    }

    /**
     * Reads the isNewBorn field and may return null, so unboxing the result straight into a
     * boolean would throw.
     */
    public Boolean getNewBorn() {
        return isNewBorn;
    }

    public void setNewBorn(Boolean newBorn) {
        isNewBorn = newBorn;
    }

    public CompanionGrowthStageEnum getBabyLifeStage() {
        return babyLifeStage;
    }

    public void setBabyLifeStage(CompanionGrowthStageEnum babyLifeStage) {
        this.babyLifeStage = babyLifeStage;
    }

    public Integer getCurrentLevelScore() {
        return currentLevelScore;
    }

    public void setCurrentLevelScore(Integer currentLevelScore) {
        this.currentLevelScore = currentLevelScore;
    }

    public Integer getCurrentLevelMaxScore() {
        return currentLevelMaxScore;
    }

    public void setCurrentLevelMaxScore(Integer currentLevelMaxScore) {
        this.currentLevelMaxScore = currentLevelMaxScore;
    }

    public Integer getCurrentLevelMinScore() {
        return currentLevelMinScore;
    }

    public void setCurrentLevelMinScore(Integer currentLevelMinScore) {
        this.currentLevelMinScore = currentLevelMinScore;
    }

    public String getTempBubbleMessage() {
        return tempBubbleMessage;
    }

    public void setTempBubbleMessage(String tempBubbleMessage) {
        this.tempBubbleMessage = tempBubbleMessage;
    }
}
