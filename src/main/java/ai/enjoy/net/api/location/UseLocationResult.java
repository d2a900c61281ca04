/*
 * Result of addLocationToMyPlace: the resulting userLocationId, a use status, and two flags about
 * other places.
 */
package ai.enjoy.net.api.location;

public class UseLocationResult {

    private Long userLocationId;

    /**
     * This is a boxed flag, so null means the value was never set, which is different from false.
     */
    private Boolean useStatus;

    private Boolean canUseOtherLocation;

    private Boolean canGoOtherLocation;

    /**
     * The only constructor needs the id and the status, so the class has no no-argument
     * constructor. canUseOtherLocation and canGoOtherLocation stay null until their setters run.
     */
    public UseLocationResult(Long userLocationId, Boolean useStatus) {
        this.userLocationId = userLocationId;
        this.useStatus = useStatus;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Boolean getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(Boolean useStatus) {
        this.useStatus = useStatus;
    }

    public Boolean getCanUseOtherLocation() {
        return canUseOtherLocation;
    }

    public void setCanUseOtherLocation(Boolean canUseOtherLocation) {
        this.canUseOtherLocation = canUseOtherLocation;
    }

    public Boolean getCanGoOtherLocation() {
        return canGoOtherLocation;
    }

    public void setCanGoOtherLocation(Boolean canGoOtherLocation) {
        this.canGoOtherLocation = canGoOtherLocation;
    }
}
