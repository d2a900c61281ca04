package ai.enjoy.net.api.location;

/**
 * An operation on one of the user's places.
 */
public class ManagerLocationReqVO {
    private Long locationId;
    private String operate;

    public ManagerLocationReqVO(Long locationId, String operate) {
        this.locationId = locationId;
        this.operate = operate;
    }

    public Long getLocationId() {
        return locationId;
    }
}
