/*
 * Request body for addLocationToMyPlace, which posts to the useLocationV3 path. It holds the base
 * locationId and a list of companion user ids, plus a deprecated userInteractivityId.
 */
package ai.enjoy.net.api.location;

import java.util.List;

public class UseLocationReqVO {
    private List<Long> companionUserIds;
    private Long locationId;

    @Deprecated
    private Long userInteractivityId;

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    @Deprecated
    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public List<Long> getCompanionUserIds() {
        return companionUserIds;
    }

    public void setCompanionUserIds(List<Long> companionUserIds) {
        this.companionUserIds = companionUserIds;
    }
}
