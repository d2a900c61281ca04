/*
 * Read-only summary of an unfinished place: a Long id, a name and a LocationTypeEnum. It has no
 * setters, so missing values are null.
 */
package ai.enjoy.net.api.homepage;

import ai.enjoy.net.api.common.LocationTypeEnum;

/**
 * A place the user is still making.
 */
public class ProgressLocationItemVO {
    private Long locationId;
    private String name;
    private LocationTypeEnum locationType;

    public Long getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }
}
