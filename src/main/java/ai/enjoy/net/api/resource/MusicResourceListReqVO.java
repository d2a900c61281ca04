/*
 * Request parameters for listing music resources, turned into a query map for
 * ResourceApiService.listPlaceMusicResource.
 */
package ai.enjoy.net.api.resource;

import java.util.HashMap;
import java.util.Map;

public class MusicResourceListReqVO {

    private MusicSceneListFilterEnum scene;

    private Long featureId;

    public MusicSceneListFilterEnum getScene() {
        return scene;
    }

    public void setScene(MusicSceneListFilterEnum scene) {
        this.scene = scene;
    }

    public Long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Long featureId) {
        this.featureId = featureId;
    }

    /**
     * Builds a new map on each call. Scene must be set first, because scene.name() on a null scene
     * throws NullPointerException. FeatureId is put even when null. For example, STORY with
     * featureId 5 gives {scene=STORY, featureId=5}.
     */
    public Map<String, Object> toQueryMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("scene", scene.name());
        map.put("featureId", featureId);
        return map;
    }
}
