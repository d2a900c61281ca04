/*
 * Request body for PetApiService.usePetOutfit, naming the feature and the outfit to apply, plus a
 * scene string.
 */
package ai.enjoy.net.api.cultivation;

public class OutfitUseReqVO {

    private Long featureId;
    private Long outfitId;

    /**
     * Free-form text; no set of allowed values is defined here.
     */
    private String scene;

    public Long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Long featureId) {
        this.featureId = featureId;
    }

    public Long getOutfitId() {
        return outfitId;
    }

    public void setOutfitId(Long outfitId) {
        this.outfitId = outfitId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
