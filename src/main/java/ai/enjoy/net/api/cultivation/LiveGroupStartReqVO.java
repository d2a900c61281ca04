/*
 * Java-serializable request carrying one user interaction id.
 */
package ai.enjoy.net.api.cultivation;

import java.io.Serializable;

public class LiveGroupStartReqVO implements Serializable {

    /**
     * Pinned to 1 so the stream version does not follow the computed class shape.
     */
    private static final long serialVersionUID = 1L;

    private Long userInteractivityId;

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }
}
