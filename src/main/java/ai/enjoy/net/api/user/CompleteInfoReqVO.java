/*
 * Extends the user update request with one feature id string, which is sent along with the
 * inherited fields.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class CompleteInfoReqVO extends UserUpdateReqVO implements Serializable {
    private String featureIds;

    public String getFeatureIds() {
        return featureIds;
    }

    public void setFeatureIds(String featureIds) {
        this.featureIds = featureIds;
    }
}
