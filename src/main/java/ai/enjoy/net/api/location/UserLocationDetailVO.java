/*
 * Serializable base view shared by all place kinds: id, house id, name and LocationTypeEnum. name
 * is the only field with a setter, so it is the only one client code can change after the response
 * arrives.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.LocationTypeEnum;
import java.io.Serializable;

/**
 * What every kind of user place has.
 */
public class UserLocationDetailVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long locationId;
    private Long houseId;
    private String name;
    private LocationTypeEnum locationType;

    public Long getLocationId() {
        return locationId;
    }

    public Long getHouseId() {
        return houseId;
    }

    public String getName() {
        return name;
    }

    /**
     * The only mutator in this class.
     */
    public void setName(String name) {
        this.name = name;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }
}
