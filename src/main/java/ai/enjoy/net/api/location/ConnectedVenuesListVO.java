/*
 * Holds a list of basic location entries together with two permission flags that apply to the list
 * as a whole.
 */
package ai.enjoy.net.api.location;

import java.util.List;

public class ConnectedVenuesListVO {
    private List<UserLocationBasicInfoVO> locationList;
    /**
     * Both flags are Boolean objects, so unboxing a missing value throws; compare with
     * Boolean.TRUE instead.
     */
    private Boolean canManager;
    private Boolean canCreateSubLocation;

    public List<UserLocationBasicInfoVO> getLocationList() {
        return locationList;
    }

    public void setLocationList(List<UserLocationBasicInfoVO> locationList) {
        this.locationList = locationList;
    }

    public Boolean getCanManager() {
        return canManager;
    }

    public void setCanManager(Boolean canManager) {
        this.canManager = canManager;
    }

    public Boolean getCanCreateSubLocation() {
        return canCreateSubLocation;
    }

    public void setCanCreateSubLocation(Boolean canCreateSubLocation) {
        this.canCreateSubLocation = canCreateSubLocation;
    }
}
