package ai.enjoy.net.api.homepage;

import java.util.List;

/**
 * Body of listMyPlace. It groups the user's locations into adventure and home lists, single
 * cafe-bar and shops entries and a progress list, plus a day-time flag and the time of the next
 * switch.
 */
public class LocationMyPlace2VO {
    private List<UserLocationItem2VO> adventures;
    private List<UserLocationItem2VO> homes;
    /**
     * cafeBar and shops each hold one entry, unlike adventures and homes, which are lists.
     */
    private UserLocationItem2VO cafeBar;
    private UserLocationItem2VO shops;
    /**
     * The field is named progress, but its accessors are
     * getProgressLocations/setProgressLocations, so bean-property tools see progressLocations
     * while field-based mapping uses progress.
     */
    private List<ProgressLocationItemVO> progress;
    private Boolean isDayTime;
    private Long nextSwitchTime;

    public UserLocationItem2VO getShops() {
        return shops;
    }

    public void setShops(UserLocationItem2VO shops) {
        this.shops = shops;
    }

    public UserLocationItem2VO getCafeBar() {
        return cafeBar;
    }

    public void setCafeBar(UserLocationItem2VO cafeBar) {
        this.cafeBar = cafeBar;
    }

    public List<UserLocationItem2VO> getAdventures() {
        return adventures;
    }

    public void setAdventures(List<UserLocationItem2VO> adventures) {
        this.adventures = adventures;
    }

    public List<UserLocationItem2VO> getHomes() {
        return homes;
    }

    public void setHomes(List<UserLocationItem2VO> homes) {
        this.homes = homes;
    }

    public List<ProgressLocationItemVO> getProgressLocations() {
        return progress;
    }

    public void setProgressLocations(List<ProgressLocationItemVO> progress) {
        this.progress = progress;
    }

    /**
     * Field isDayTime is reached through getDayTime/setDayTime, giving the bean property name
     * dayTime.
     */
    public Boolean getDayTime() {
        return isDayTime;
    }

    public void setDayTime(Boolean dayTime) {
        isDayTime = dayTime;
    }

    public Long getNextSwitchTime() {
        return nextSwitchTime;
    }

    public void setNextSwitchTime(Long nextSwitchTime) {
        this.nextSwitchTime = nextSwitchTime;
    }
}
