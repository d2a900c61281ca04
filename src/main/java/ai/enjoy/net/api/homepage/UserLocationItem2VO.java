package ai.enjoy.net.api.homepage;

/**
 * A location entry tied to the user. It inherits every LocationItem2VO field and adds
 * userLocationId along with the Boolean flags majorHome and recentAdd, each of which can also be
 * null.
 */
public class UserLocationItem2VO extends LocationItem2VO{
    private Long userLocationId;
    private Boolean majorHome;

    private Boolean recentAdd;

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Boolean getMajorHome() {
        return majorHome;
    }

    public void setMajorHome(Boolean majorHome) {
        this.majorHome = majorHome;
    }

    public Boolean getRecentAdd() {
        return recentAdd;
    }

    public void setRecentAdd(Boolean recentAdd) {
        this.recentAdd = recentAdd;
    }
}
