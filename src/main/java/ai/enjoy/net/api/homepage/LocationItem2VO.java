package ai.enjoy.net.api.homepage;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

import java.util.List;

/**
 * A location entry on the map, used by adventure pages and, through the subclass
 * UserLocationItem2VO, by the user's own places. It holds the id and name, a list of content
 * resources, indoor and location types, flags for featured recommendation, advanced and added, one
 * supporting media entry and a daily boost count. Every field is a nullable wrapper or reference
 * with a plain getter and setter.
 */
public class LocationItem2VO {
    private Long locationId;
    private String name;
    /**
     * A list of resources, unlike supportingResource, which holds a single
     * LocationMediaResourceDTO.
     */
    private List<ResourceContentOptimizeDTO> resource;
    /**
     * Kept as free text, while locationType uses LocationTypeEnum.
     */
    private String indoorType;
    private LocationTypeEnum locationType;
    private Boolean featuredRecommend;
    private LocationMediaResourceDTO supportingResource;
    private Boolean isAdvanced;
    private Boolean added;

    private Integer dailyBoostCount;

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

    public List<ResourceContentOptimizeDTO> getResource() {
        return resource;
    }

    public void setResource(List<ResourceContentOptimizeDTO> resource) {
        this.resource = resource;
    }

    public String getIndoorType() {
        return indoorType;
    }

    public void setIndoorType(String indoorType) {
        this.indoorType = indoorType;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public Boolean getFeaturedRecommend() {
        return featuredRecommend;
    }

    public void setFeaturedRecommend(Boolean featuredRecommend) {
        this.featuredRecommend = featuredRecommend;
    }

    public LocationMediaResourceDTO getSupportingResource() {
        return supportingResource;
    }

    public void setSupportingResource(LocationMediaResourceDTO supportingResource) {
        this.supportingResource = supportingResource;
    }

    /**
     * Field isAdvanced is reached through getAdvanced/setAdvanced, so the bean property name is
     * advanced.
     */
    public Boolean getAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(Boolean advanced) {
        isAdvanced = advanced;
    }

    public Boolean getAdded() {
        return added;
    }

    public void setAdded(Boolean added) {
        this.added = added;
    }

    /**
     * Integer and not int, so a missing count reads as null instead of 0.
     */
    public Integer getDailyBoostCount() {
        return dailyBoostCount;
    }

    public void setDailyBoostCount(Integer dailyBoostCount) {
        this.dailyBoostCount = dailyBoostCount;
    }
}
