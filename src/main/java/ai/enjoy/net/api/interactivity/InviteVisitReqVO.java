/*
 * Carries a relation id and a user location id for an invite-visit request; it implements
 * Serializable, and both Long fields stay null until their setters run.
 */
package ai.enjoy.net.api.interactivity;

import java.io.Serializable;

public class InviteVisitReqVO implements Serializable {
    private Long relationId;
    private Long userLocationId;

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }
}
