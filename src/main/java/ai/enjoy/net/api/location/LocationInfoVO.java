/*
 * Adds a list of DecorateItemVO entries to the fields inherited from UserLocationDetailVO; the
 * list is null until set.
 */
package ai.enjoy.net.api.location;

import java.util.List;

public class LocationInfoVO extends UserLocationDetailVO {

    private List<DecorateItemVO> locationDecorateList;

    public List<DecorateItemVO> getLocationDecorateList() {
        return locationDecorateList;
    }

    public void setLocationDecorateList(List<DecorateItemVO> locationDecorateList) {
        this.locationDecorateList = locationDecorateList;
    }
}
