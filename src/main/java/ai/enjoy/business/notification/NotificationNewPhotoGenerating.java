/*
 * Carries one generatorPlanId string with a pass-through getter and setter. With no
 * @SerializedName, its JSON key under Gson's default naming is the field name.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

public class NotificationNewPhotoGenerating extends NotificationContent {
    /**
     * generatorPlanId : String
     */
    private String generatorPlanId;

    public String getGeneratorPlanId() {
        return generatorPlanId;
    }

    public void setGeneratorPlanId(String generatorPlanId) {
        this.generatorPlanId = generatorPlanId;
    }
}
