/*
 * Read-only view of a place: its location and user-location ids, its companions as ids and as
 * objects, its location type, its scene and its resources. Implementers must supply every method
 * except getResources(), whose default returns null.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

import java.util.List;

public interface PlaceInfoProvider {

    Long getLocationId();
    Long getUserLocationId();
    List<Long> getCompanionUserIds();
    List<UserCompanionVO> getCompanionList();
    LocationTypeEnum getLocationType();
    /** 互动场景；可能返回 null */
    InteractivitySceneEnum getScene();

    /** 地点相关的资源列表；默认返回 null。 */
    default List<ResourceContentOptimizeDTO> getResources() {
        return null;
    }
}
