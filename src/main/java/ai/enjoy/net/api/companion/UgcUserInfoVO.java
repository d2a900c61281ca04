/*
 * Holds the extended profile of a user-created character, on top of the fields it inherits from
 * UserBasicInfoVO. It is a mutable bean with one getter and one setter per private field. No
 * method validates, copies or derives anything: each setter stores its argument as given, nulls
 * included, and each getter returns the stored value. No field has an initializer, so every field
 * here is null until set, and readers must treat each one as optional.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.SexualOrientationEnum;
import ai.enjoy.net.api.user.UserBasicInfoVO;

import java.util.List;

public class UgcUserInfoVO extends UserBasicInfoVO {

    private String headshot;
    /**
     * photos is held as a single String, not as a list like traits, so it carries no element
     * structure of its own.
     */
    private String photos;
    private String race;
    /**
     * The list is kept by reference. getTraits returns the same instance that setTraits received,
     * so changes made through either side show up in this object.
     */
    private List<String> traits;
    /**
     * A boxed Long, so an unset birth date is null rather than zero. This class does not fix the
     * unit of the number.
     */
    private Long birthDate;
    private String profession;
    private String relationship;
    private String charmingFlaw;
    /**
     * The enum value and the free-text description below it are stored independently. Setting one
     * never updates or clears the other.
     */
    private SexualOrientationEnum sexualOrientation;
    private String sexualOrientationDesc;
    private String communicationStyle;
    private String openingLine;
    private String purelyHandwritten;
    private String openingAction;
    private String bodySize;
    private String clothes;
    private String additionalDetails;
    private String conversationStyle;

    private String voiceId;

    private String backstory;

    private String fullVersionBackstory;

    /**
     * A Boolean wrapper, so it has three states: true, false, and null when never set.
     */
    private Boolean isFamily;

    /**
     * Handled by reference like traits, and a null list stays distinct from an empty one.
     */
    private List<AdvancedTraitsVO> advancedTraits;

    public String getHeadshot() {
        return headshot;
    }

    public void setHeadshot(String headshot) {
        this.headshot = headshot;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public List<String> getTraits() {
        return traits;
    }

    public void setTraits(List<String> traits) {
        this.traits = traits;
    }

    public Long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Long birthDate) {
        this.birthDate = birthDate;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getCharmingFlaw() {
        return charmingFlaw;
    }

    public void setCharmingFlaw(String charmingFlaw) {
        this.charmingFlaw = charmingFlaw;
    }

    public SexualOrientationEnum getSexualOrientation() {
        return sexualOrientation;
    }

    public void setSexualOrientation(SexualOrientationEnum sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }

    public String getSexualOrientationDesc() {
        return sexualOrientationDesc;
    }

    public void setSexualOrientationDesc(String sexualOrientationDesc) {
        this.sexualOrientationDesc = sexualOrientationDesc;
    }

    public String getCommunicationStyle() {
        return communicationStyle;
    }

    public void setCommunicationStyle(String communicationStyle) {
        this.communicationStyle = communicationStyle;
    }

    public String getOpeningLine() {
        return openingLine;
    }

    public void setOpeningLine(String openingLine) {
        this.openingLine = openingLine;
    }

    public String getPurelyHandwritten() {
        return purelyHandwritten;
    }

    public void setPurelyHandwritten(String purelyHandwritten) {
        this.purelyHandwritten = purelyHandwritten;
    }

    public String getOpeningAction() {
        return openingAction;
    }

    public void setOpeningAction(String openingAction) {
        this.openingAction = openingAction;
    }

    public String getBodySize() {
        return bodySize;
    }

    public void setBodySize(String bodySize) {
        this.bodySize = bodySize;
    }

    public String getClothes() {
        return clothes;
    }

    public void setClothes(String clothes) {
        this.clothes = clothes;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public String getConversationStyle() {
        return conversationStyle;
    }

    public void setConversationStyle(String conversationStyle) {
        this.conversationStyle = conversationStyle;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getBackstory() {
        return backstory;
    }

    public void setBackstory(String backstory) {
        this.backstory = backstory;
    }

    public String getFullVersionBackstory() {
        return fullVersionBackstory;
    }

    public void setFullVersionBackstory(String fullVersionBackstory) {
        this.fullVersionBackstory = fullVersionBackstory;
    }

    /**
     * The accessors are named getFamily and setFamily rather than after the field isFamily. Tools
     * that derive property names from JavaBeans accessors therefore see a property called family.
     */
    public Boolean getFamily() {
        return isFamily;
    }

    public void setFamily(Boolean family) {
        isFamily = family;
    }

    public List<AdvancedTraitsVO> getAdvancedTraits() {
        return advancedTraits;
    }

    public void setAdvancedTraits(List<AdvancedTraitsVO> advancedTraits) {
        this.advancedTraits = advancedTraits;
    }
}
