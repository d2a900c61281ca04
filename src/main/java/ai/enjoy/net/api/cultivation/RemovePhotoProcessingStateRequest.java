/*
 * Request body naming the generator plan whose processing state is to be removed; the plan id is
 * held as a String.
 */
package ai.enjoy.net.api.cultivation;

public class RemovePhotoProcessingStateRequest {

    private String generatorPlanId;

    public String getGeneratorPlanId() {
        return generatorPlanId;
    }

    public void setGeneratorPlanId(String generatorPlanId) {
        this.generatorPlanId = generatorPlanId;
    }
}
