/*
 * Serializable request for the experiment list; all feature ids travel in one string field.
 */
package ai.enjoy.net.api.companion;

import java.io.Serializable;

public class ExperimentListReqVO implements Serializable {

    /**
     * 实验id 逗号分隔
     */
    private String featureIds;

    public String getFeatureIds() {
        return featureIds;
    }

    public void setFeatureIds(String featureIds) {
        this.featureIds = featureIds;
    }
}
