/*
 * Holds one place's userLocationId together with two lists of basic user info, companions and
 * pets, and each list starts out empty.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.user.UserBasicInfo2VO;

import java.util.ArrayList;
import java.util.List;

public class MapPlaceAvatarVO {

    private Long userLocationId;
    /**
     * The getters return these stored lists themselves, so adding to a returned list changes this
     * object, and a setter can replace either list with null.
     */
    private List<UserBasicInfo2VO> companions = new ArrayList<>();
    private List<UserBasicInfo2VO> pets = new ArrayList<>();

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public List<UserBasicInfo2VO> getCompanions() {
        return companions;
    }

    public void setCompanions(List<UserBasicInfo2VO> companions) {
        this.companions = companions;
    }

    public List<UserBasicInfo2VO> getPets() {
        return pets;
    }

    public void setPets(List<UserBasicInfo2VO> pets) {
        this.pets = pets;
    }
}
