/*
 * Body of editHomeInfo. It names a user location by userLocationId and gives it a new name and a
 * main-home flag. The Boolean mainHome can be null as well as true or false.
 */
package ai.enjoy.net.api.homepage;

public class HomeInfoEditDTO {
    private Long userLocationId;
    private String name;
    private Boolean mainHome;

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getMainHome() {
        return mainHome;
    }

    public void setMainHome(Boolean mainHome) {
        this.mainHome = mainHome;
    }
}
