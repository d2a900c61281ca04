/*
 * Builds the query parameters for a photo-processing request. Callers set the feature type, id and
 * sub-type as needed, and toQueryMap turns the fields that hold values into a map, leaving out the
 * others.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.AiGeneraterSubFeatureTypeEnum;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PhotoProcessingActionVO {

    /**
     * Defaults to cleanState, so a new instance sends that action unless changed; setting it to
     * null or an empty string drops the action key from the map.
     */
    private String action = "cleanState";

    private AiGeneraterFeatureTypeEnum featureType;

    private Long featureId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public AiGeneraterFeatureTypeEnum getFeatureType() {
        return featureType;
    }

    public void setFeatureType(AiGeneraterFeatureTypeEnum featureType) {
        this.featureType = featureType;
    }

    public Long getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Long featureId) {
        this.featureId = featureId;
    }

    private AiGeneraterSubFeatureTypeEnum subFeatureType;

    public AiGeneraterSubFeatureTypeEnum getSubFeatureType() {
        return subFeatureType;
    }

    public void setSubFeatureType(AiGeneraterSubFeatureTypeEnum subFeatureType) {
        this.subFeatureType = subFeatureType;
    }

    /**
     * Builds a new HashMap on each call, so editing the returned map does not touch this object.
     */
    public Map<String, Object> toQueryMap() {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(action))
            map.put("action", action);
        // The feature type is sent as its constant's name() text.
        if (null != featureType)
            map.put("featureType", featureType.name());
        if (null != featureId)
            map.put("featureId", featureId);
        // The sub-type is sent by its getCode() value rather than its name, unlike featureType
        // above.
        if (null != subFeatureType)
            map.put("subFeatureType", subFeatureType.getCode());
        return map;
    }
}
