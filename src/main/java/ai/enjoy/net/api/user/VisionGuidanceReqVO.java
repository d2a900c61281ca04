/*
 * Request body for getVisionGuidance. Its single nullable string shares its name with
 * generateUserRoleNow's query parameter.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class VisionGuidanceReqVO implements Serializable {
    private String vision;

    public String getVision() {
        return vision;
    }

    public void setVision(String vision) {
        this.vision = vision;
    }
}
