/*
 * Carries the two identifiers for an invite-visit request, a companion id and a user location id,
 * as a plain bean with nullable Long fields and no logic.
 */
package ai.enjoy.net.api.interactivity;

public class InviteVisitByCompanionReqVO {
    private Long companionId;
    private Long userLocationId;

    public Long getCompanionId() {
        return companionId;
    }

    public void setCompanionId(Long companionId) {
        this.companionId = companionId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }
}
