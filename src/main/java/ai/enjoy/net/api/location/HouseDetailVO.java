/*
 * Extends the base location detail with what a house view needs: its rooms, visit count, a
 * day-or-night flag, whether the caller owns it and owner details, capacities for pets and
 * companions, the pets and their excreta, a decoration style and a default category id. It only
 * stores values; every accessor reads or writes one field without checks.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetExcretaVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.user.UserBasicInfoVO;

import java.util.List;

public class HouseDetailVO extends UserLocationDetailVO {
    /**
     * areaList holds the rooms of this house; like every list here it may be null rather than
     * empty when absent.
     */
    private List<HouseRoomVO> areaList;
    // 访问量
    private Integer visits;
    // 是否白天
    private Boolean isDayTime;
    // 调用者是否拥有者
    private Boolean isOwner;
    // 房屋拥有者的名字
    private String ownerName;
    // 是否主房屋
    private Boolean majorHome;

    /**
     * canPetRelocate and canMeetOwner are nullable Boolean flags, so unboxing them directly throws
     * when the value is absent.
     */
    private Boolean canPetRelocate;
    private Boolean canMeetOwner;
    private MembershipLevelVO ownerMembershipLevel;
    /**
     * petCapacity and companionCapacity are nullable Integers, and this class never compares them
     * with the sizes of pets or cohabitants.
     */
    private Integer petCapacity;
    private Integer companionCapacity;

    /**
     * The deprecation only causes compiler warnings at use sites; the accessors still read and
     * write this list normally.
     */
    @Deprecated
    private List<UserCompanionVO> cohabitants;
    private List<PetVO> pets;
    private List<PetExcretaVO> petExcreta;
    private String decorateStyle;
    private Long defaultCategoryId;
    private Boolean adoptStrayDog;
    /**
     * ownerUserInfo and ownerName are separate fields, and nothing here keeps the name in step
     * with the user info.
     */
    private UserBasicInfoVO ownerUserInfo;

    public Boolean getMajorHome() {
        return majorHome;
    }

    public void setMajorHome(Boolean majorHome) {
        this.majorHome = majorHome;
    }

    public Integer getPetCapacity() {
        return petCapacity;
    }

    public void setPetCapacity(Integer petCapacity) {
        this.petCapacity = petCapacity;
    }

    public Integer getCompanionCapacity() {
        return companionCapacity;
    }

    public void setCompanionCapacity(Integer companionCapacity) {
        this.companionCapacity = companionCapacity;
    }

    public List<UserCompanionVO> getCohabitants() {
        return cohabitants;
    }

    public void setCohabitants(List<UserCompanionVO> cohabitants) {
        this.cohabitants = cohabitants;
    }

    public List<PetVO> getPets() {
        return pets;
    }

    public void setPets(List<PetVO> pets) {
        this.pets = pets;
    }

    public List<PetExcretaVO> getPetExcreta() {
        return petExcreta;
    }

    public void setPetExcreta(List<PetExcretaVO> petExcreta) {
        this.petExcreta = petExcreta;
    }

    public List<HouseRoomVO> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<HouseRoomVO> areaList) {
        this.areaList = areaList;
    }

    public String getDecorateStyle() {
        return decorateStyle;
    }

    public void setDecorateStyle(String decorateStyle) {
        this.decorateStyle = decorateStyle;
    }

    public Long getDefaultCategoryId() {
        return defaultCategoryId;
    }

    public void setDefaultCategoryId(Long defaultCategoryId) {
        this.defaultCategoryId = defaultCategoryId;
    }

    public Boolean getAdoptStrayDog() {
        return adoptStrayDog;
    }

    public void setAdoptStrayDog(Boolean adoptStrayDog) {
        this.adoptStrayDog = adoptStrayDog;
    }

    /**
     * The is-prefixed fields isDayTime and isOwner are exposed as getDayTime/setDayTime and
     * getOwner/setOwner, so code and any accessor-based mapping see the property names dayTime and
     * owner.
     */
    public Boolean getDayTime() {
        return isDayTime;
    }

    public void setDayTime(Boolean dayTime) {
        isDayTime = dayTime;
    }

    public Integer getVisits() {
        return visits;
    }

    public void setVisits(Integer visits) {
        this.visits = visits;
    }

    public Boolean getOwner() {
        return isOwner;
    }

    public void setOwner(Boolean owner) {
        isOwner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public UserBasicInfoVO getOwnerUserInfo() {
        return ownerUserInfo;
    }

    public void setOwnerUserInfo(UserBasicInfoVO ownerUserInfo) {
        this.ownerUserInfo = ownerUserInfo;
    }

    public MembershipLevelVO getOwnerMembershipLevel() {
        return ownerMembershipLevel;
    }

    public void setOwnerMembershipLevel(MembershipLevelVO ownerMembershipLevel) {
        this.ownerMembershipLevel = ownerMembershipLevel;
    }

    public Boolean getCanPetRelocate() {
        return canPetRelocate;
    }

    public void setCanPetRelocate(Boolean canPetRelocate) {
        this.canPetRelocate = canPetRelocate;
    }

    public Boolean getCanMeetOwner() {
        return canMeetOwner;
    }

    public void setCanMeetOwner(Boolean canMeetOwner) {
        this.canMeetOwner = canMeetOwner;
    }
}
