/*
 * Request body for refreshCompanions that names the place by userLocationId and carries an Integer
 * deltaStand; both fields stay null unless set.
 */
package ai.enjoy.net.api.location;

public class RefreshCompanionReqVO {

    private Long userLocationId;
    private Integer deltaStand;

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Integer getDeltaStand() {
        return deltaStand;
    }

    public void setDeltaStand(Integer deltaStand) {
        this.deltaStand = deltaStand;
    }
}
