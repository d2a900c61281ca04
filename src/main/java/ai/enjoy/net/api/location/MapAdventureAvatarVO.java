package ai.enjoy.net.api.location;

import ai.enjoy.net.api.user.UserBasicInfo2VO;
import java.util.List;

/**
 * Who is in an adventure place on the map.
 */
public class MapAdventureAvatarVO {
    private Long locationId;
    private List<UserBasicInfo2VO> companions;

    public Long getLocationId() {
        return locationId;
    }

    public List<UserBasicInfo2VO> getCompanions() {
        return companions;
    }
}
