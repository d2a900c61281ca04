/*
 * Holds one row of a user-connection list: the user's id, name, avatar, family and favourite
 * flags, a status string, and where the user is. Location data appears twice, as flat fields on
 * this object and as a nested UserConnectionLocationInfoVO with the same seven fields. Nothing in
 * the class copies one set into the other, so code that fills one set must fill the other itself
 * if readers expect both.
 */
package ai.enjoy.net.api.relation;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

// 圈子用户列表单条数据
public class UserConnectionInfoVO {

    private Long userId;
    private String fullName;
    private ResourceContentOptimizeDTO avatar;
    /**
     * A Boolean wrapper, so it can be null as well as true or false. Its accessors are getFamily
     * and setFamily, so the bean-style property name is family, not isFamily.
     */
    private Boolean isFamily;
    /**
     * A free-form string. This class does not tie it to UserRelationStatusEnum, so any value the
     * sender supplies is kept as is.
     */
    private String status;

    /**
     * Flat copy of the location fields. The same fields are also held in locationInfo.
     */
    private LocationTypeEnum locationType;
    private Long userLocationId;
    private Long locationId;
    private String locationName;
    private Long roomId;
    private Long userLocationAreaId;
    private Long majorHomeId;
    /**
     * Grouped form of the location fields above. It is set and read separately from them.
     */
    private UserConnectionLocationInfoVO locationInfo;

    /**
     * Like isFamily, this may be null, and its bean property name is favor because of getFavor and
     * setFavor.
     */
    private Boolean isFavor;
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public ResourceContentOptimizeDTO getAvatar() {
        return avatar;
    }

    public void setAvatar(ResourceContentOptimizeDTO avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the wrapper as stored. Unboxing a null result into a primitive boolean throws
     * NullPointerException.
     */
    public Boolean getFamily() {
        return isFamily;
    }

    public void setFamily(Boolean family) {
        isFamily = family;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getUserLocationAreaId() {
        return userLocationAreaId;
    }

    public void setUserLocationAreaId(Long userLocationAreaId) {
        this.userLocationAreaId = userLocationAreaId;
    }

    public Long getMajorHomeId() {
        return majorHomeId;
    }

    public void setMajorHomeId(Long majorHomeId) {
        this.majorHomeId = majorHomeId;
    }

    public Boolean getFavor() {
        return isFavor;
    }

    public void setFavor(Boolean favor) {
        isFavor = favor;
    }

    public UserConnectionLocationInfoVO getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(UserConnectionLocationInfoVO locationInfo) {
        this.locationInfo = locationInfo;
    }
}
