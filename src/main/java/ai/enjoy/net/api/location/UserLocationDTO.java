/*
 * Full record of a user's place, returned by getOpenLocation. It covers who holds the place, which
 * map and base place it belongs to, its name and type, its images, its capacities for pets and
 * companions, its creator, and whether and when it was added. Every field is an object type that
 * defaults to null, so a missing value reads back as null, not 0 or false. The class only stores
 * and returns values, and no method checks or derives anything.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

import java.util.List;

public class UserLocationDTO {

    //拥有地点ID
    private Long userLocationId;

    /**
     * userId and locationCreatorId are separate fields, so the user holding this place and the
     * place's creator can be different values.
     */
    private Long userId;

    private Integer mapId;

    //基础地点ID
    private Long locationId;

    private String name;

    /**
     * locationType is a LocationTypeEnum, while locationCategory further down is a plain String;
     * the class keeps both without relating them.
     */
    private LocationTypeEnum locationType;

    //是否是主场
    private Boolean majorHome;

    //区域ID
    @Deprecated
    private Integer areaPosition;

    /**
     * Three image-related fields sit side by side: resourceId, a list of
     * ResourceContentOptimizeDTO in resource, and insideResourceId. Each is set and read on its
     * own, and the class keeps no link between them.
     */
    private Long resourceId;

    private List<ResourceContentOptimizeDTO> resource;

    private Long insideResourceId;

    /**
     * The capacities are Integer and can be null, so check for null before any arithmetic or
     * comparison, because unboxing null throws NullPointerException.
     */
    private Integer petCapacity;

    private Integer companionCapacity;

    private String description;

    private Integer mapVersion;

    //地点类型
    private String locationCategory;

    //地点创作者ID
    private Long locationCreatorId;

    /**
     * added and addTime are stored independently, and addTime is a Long with no unit or format
     * defined in this class.
     */
    private Boolean added;

    private Long addTime;


    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getMapId() {
        return mapId;
    }

    public void setMapId(Integer mapId) {
        this.mapId = mapId;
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

    public Boolean getMajorHome() {
        return majorHome;
    }

    public void setMajorHome(Boolean majorHome) {
        this.majorHome = majorHome;
    }

    public Integer getAreaPosition() {
        return areaPosition;
    }

    public void setAreaPosition(Integer areaPosition) {
        this.areaPosition = areaPosition;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public List<ResourceContentOptimizeDTO> getResource() {
        return resource;
    }

    public void setResource(List<ResourceContentOptimizeDTO> resource) {
        this.resource = resource;
    }

    public Long getInsideResourceId() {
        return insideResourceId;
    }

    public void setInsideResourceId(Long insideResourceId) {
        this.insideResourceId = insideResourceId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getMapVersion() {
        return mapVersion;
    }

    public void setMapVersion(Integer mapVersion) {
        this.mapVersion = mapVersion;
    }

    public String getLocationCategory() {
        return locationCategory;
    }

    public void setLocationCategory(String locationCategory) {
        this.locationCategory = locationCategory;
    }

    public Long getLocationCreatorId() {
        return locationCreatorId;
    }

    public void setLocationCreatorId(Long locationCreatorId) {
        this.locationCreatorId = locationCreatorId;
    }

    public Boolean getAdded() {
        return added;
    }

    public void setAdded(Boolean added) {
        this.added = added;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }
}
