/*
 * Response of listMyLocationBaseInfo2, which splits the caller's places into three lists named
 * system, creator and other.
 */
package ai.enjoy.net.api.location;

import java.util.ArrayList;
import java.util.List;

public class UserLocationBasicInfoMapVO {

    /**
     * Each list starts empty when the object is created with new, so it is not null unless a
     * setter passes null. The getters hand back the stored list, not a copy.
     */
    private List<UserLocationBasicInfoVO> system = new ArrayList<>();
    private List<UserLocationBasicInfoVO> creator = new ArrayList<>();
    private List<UserLocationBasicInfoVO> other = new ArrayList<>();

    public List<UserLocationBasicInfoVO> getSystem() {
        return system;
    }

    public void setSystem(List<UserLocationBasicInfoVO> system) {
        this.system = system;
    }

    public List<UserLocationBasicInfoVO> getCreator() {
        return creator;
    }

    public void setCreator(List<UserLocationBasicInfoVO> creator) {
        this.creator = creator;
    }

    public List<UserLocationBasicInfoVO> getOther() {
        return other;
    }

    public void setOther(List<UserLocationBasicInfoVO> other) {
        this.other = other;
    }
}
