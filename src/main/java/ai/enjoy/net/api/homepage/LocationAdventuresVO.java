/*
 * Body of listAdventures: one page of LocationItem2VO entries wrapped in PageCursorResult.
 */
package ai.enjoy.net.api.homepage;

import ai.enjoy.net.api.common.PageCursorResult;

public class LocationAdventuresVO {
    private PageCursorResult<LocationItem2VO> locations;

    public PageCursorResult<LocationItem2VO> getLocations() {
        return locations;
    }

    public void setLocations(PageCursorResult<LocationItem2VO> locations) {
        this.locations = locations;
    }
}
