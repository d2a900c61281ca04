package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

import java.util.List;

/**
 * Describes one place in the place lists: its ids, name, type, a set of Boolean flags, rooms,
 * resources and nested sub-places. The class refers to itself through subLocation, so a place can
 * hold child places that hold further children. Code that walks this tree has to recurse and
 * handle a null or empty list at each level. All fields are null until set.
 */
public class UserLocationBasicInfoVO {

    /**
     * userLocationId and locationId are two separate ids; UserLocationDTO labels the first as the
     * owned place id and the second as the base place id.
     */
    private Long userLocationId;
    private Long locationId;

    private String name;

    private LocationTypeEnum locationType;
    /**
     * These flags are Boolean objects and can be null, so test them with Boolean.TRUE.equals
     * rather than unboxing them.
     */
    private Boolean selfCreate;
    private Boolean moreLocation;
    private Boolean isOpen;
    private Boolean isSubLocation;
    private Boolean locationWithSpots;

    /**
     * Rooms use RoomItemVO, the same element type that UpdateRoomReqVO sends.
     */
    private List<RoomItemVO> roomInfo;

    private List<ResourceContentOptimizeDTO> resources;

    /**
     * Holds child entries of this same class, and each of them can carry its own subLocation list.
     */
    private List<UserLocationBasicInfoVO> subLocation;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public Boolean getSelfCreate() {
        return selfCreate;
    }

    public void setSelfCreate(Boolean selfCreate) {
        this.selfCreate = selfCreate;
    }

    public Boolean getMoreLocation() {
        return moreLocation;
    }

    public void setMoreLocation(Boolean moreLocation) {
        this.moreLocation = moreLocation;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public Boolean getIsSubLocation() {
        return isSubLocation;
    }

    public void setIsSubLocation(Boolean isSubLocation) {
        this.isSubLocation = isSubLocation;
    }

    public Boolean getLocationWithSpots() {
        return locationWithSpots;
    }

    public void setLocationWithSpots(Boolean locationWithSpots) {
        this.locationWithSpots = locationWithSpots;
    }

    public List<RoomItemVO> getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(List<RoomItemVO> roomInfo) {
        this.roomInfo = roomInfo;
    }

    public List<ResourceContentOptimizeDTO> getResources() {
        return resources;
    }

    public void setResources(List<ResourceContentOptimizeDTO> resources) {
        this.resources = resources;
    }

    public List<UserLocationBasicInfoVO> getSubLocation() {
        return subLocation;
    }

    public void setSubLocation(List<UserLocationBasicInfoVO> subLocation) {
        this.subLocation = subLocation;
    }
}
