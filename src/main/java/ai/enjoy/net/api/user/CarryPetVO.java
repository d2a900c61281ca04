/*
 * Plain data holder for a pet that a user carries: its id, the user location and area it belongs
 * to, its given name, body, avatar, the user type and its growth stage. Every field is a nullable
 * object type with a plain getter and setter, and nothing checks or links the values.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.common.UserTypeEnum;

public class CarryPetVO {

    /**
     * Ids are boxed Long, so an id the server leaves out stays null rather than 0.
     */
    private Long petId;

    private Long userLocationId;

    private Long userLocationAreaId;

    /**
     * 宠物昵称
     */
    private String givenName;

    /**
     * 形体
     */
    private String body;

    private String avatar;

    /**
     * Type and stage come from shared enums in the common package and are set as whole constants.
     */
    private UserTypeEnum userType;

    private CompanionGrowthStageEnum growthStage;

    public Long getPetId() {
        return petId;
    }

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getUserLocationAreaId() {
        return userLocationAreaId;
    }

    public void setUserLocationAreaId(Long userLocationAreaId) {
        this.userLocationAreaId = userLocationAreaId;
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

    public UserTypeEnum getUserType() {
        return userType;
    }

    public void setUserType(UserTypeEnum userType) {
        this.userType = userType;
    }

    public CompanionGrowthStageEnum getGrowthStage() {
        return growthStage;
    }

    public void setGrowthStage(CompanionGrowthStageEnum growthStage) {
        this.growthStage = growthStage;
    }



}
