/*
 * Plain data holder that places one user at a location: it pairs the user id with a user-location
 * id, an area id within it, and the location's type, id and name, all exposed through getter and
 * setter pairs with no logic.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.LocationTypeEnum;

public class CompanionInPositionVO {
    /**
     * Every field is a wrapper type with no default, so any of them is null until set and must be
     * checked before unboxing or comparing.
     */
    private Long userId;
    private Long userLocationId;
    private Long userLocationAreaId;
    private LocationTypeEnum locationType;
    private Long locationId;
    private String locationName;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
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

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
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
}
