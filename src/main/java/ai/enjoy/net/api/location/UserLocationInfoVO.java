/*
 * Extends UserLocationDetailVO with an owned place id, a MapAreaPositionVO position, the majorHome
 * flag, a resource list, and pet and companion capacities; all of these start null.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.resource.MapAreaPositionVO;

import java.util.List;

public class UserLocationInfoVO extends UserLocationDetailVO {

    /**
     * Several of these fields, including majorHome, resource, petCapacity and companionCapacity,
     * repeat names and types found in UserLocationDTO. The two classes share no parent other than
     * Object, so moving values between them means copying field by field.
     */
    private Long userLocationId;

    /**
     * The position arrives as a MapAreaPositionVO object, whereas UserLocationDTO carries a
     * deprecated Integer areaPosition instead.
     */
    private MapAreaPositionVO locationPosition;

    private Boolean majorHome;

    private List<ResourceContentOptimizeDTO> resource;

    private Integer petCapacity;

    private Integer companionCapacity;

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public MapAreaPositionVO getLocationPosition() {
        return locationPosition;
    }

    public void setLocationPosition(MapAreaPositionVO locationPosition) {
        this.locationPosition = locationPosition;
    }

    public Boolean getMajorHome() {
        return majorHome;
    }

    public void setMajorHome(Boolean majorHome) {
        this.majorHome = majorHome;
    }

    public List<ResourceContentOptimizeDTO> getResource() {
        return resource;
    }

    public void setResource(List<ResourceContentOptimizeDTO> resource) {
        this.resource = resource;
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
}
