/*
 * Carries a connected user's location as one unit, for nesting under UserConnectionInfoVO. It
 * holds the type, the ids at several levels and a name, and the getters and setters only read and
 * write fields.
 */
package ai.enjoy.net.api.relation;

import ai.enjoy.net.api.common.LocationTypeEnum;

// 圈子用户所在位置信息
public class UserConnectionLocationInfoVO {

    /**
     * An enum here, the same type used by the flat field on UserConnectionInfoVO.
     */
    private LocationTypeEnum locationType;
    private Long locationId;

    /**
     * A separate id from locationId. The class stores both and does not derive one from the other.
     */
    private Long userLocationId;

    private Long userLocationAreaId;

    /**
     * All ids are Long wrappers, so null means the value was not supplied.
     */
    private Long roomId;

    private Long majorHomeId;

    // 位置名称
    private String locationName;

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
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

    public Long getUserLocationAreaId() {
        return userLocationAreaId;
    }

    public void setUserLocationAreaId(Long userLocationAreaId) {
        this.userLocationAreaId = userLocationAreaId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getMajorHomeId() {
        return majorHomeId;
    }

    public void setMajorHomeId(Long majorHomeId) {
        this.majorHomeId = majorHomeId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
