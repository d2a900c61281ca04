/*
 * Request body for adding or cancelling a favorite: the favored item's id, its kind and the
 * companion id. All three are nullable and unchecked, and UserItemsApiService sends this same
 * class to both the add and the cancel endpoints.
 */
package ai.enjoy.net.api.cultivation;

public class UserFavorActionDTO {

    private Long featureId;

    private UserFavorFeatureTypeEnum featureType;

    private Long companionId;

    public Long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Long featureId) {
        this.featureId = featureId;
    }

    public UserFavorFeatureTypeEnum getFeatureType() {
        return featureType;
    }

    public void setFeatureType(UserFavorFeatureTypeEnum featureType) {
        this.featureType = featureType;
    }

    public Long getCompanionId() {
        return companionId;
    }

    public void setCompanionId(Long companionId) {
        this.companionId = companionId;
    }

}
