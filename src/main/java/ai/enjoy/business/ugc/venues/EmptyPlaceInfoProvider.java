/*
 * Supplies a PlaceInfoProvider with no place behind it: both location ids come back as 0L, both
 * companion lists as empty immutable lists, and the location type and scene as null. instance()
 * builds a new object on every call rather than sharing one, and getResources() keeps the
 * interface default of null.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

import java.util.Collections;
import java.util.List;

public class EmptyPlaceInfoProvider implements PlaceInfoProvider {

    public static PlaceInfoProvider instance() {
        return new EmptyPlaceInfoProvider();
    }

    @Override
    public Long getLocationId() {
        return 0L;
    }

    @Override
    public Long getUserLocationId() {
        return 0L;
    }

    @Override
    public List<Long> getCompanionUserIds() {
        return Collections.emptyList();
    }

    @Override
    public List<UserCompanionVO> getCompanionList() {
        return Collections.emptyList();
    }

    @Override
    public LocationTypeEnum getLocationType() {
        return null;
    }

    @Override
    public InteractivitySceneEnum getScene() {
        return null;
    }
}
