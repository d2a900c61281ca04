/*
 * Wraps another PlaceInfoProvider for the dating scene. Ids, companions and resources are read
 * from the wrapped provider on each call, so they track its current answers. Location type and
 * scene are constants that ignore the wrapped provider.
 */
package ai.enjoy.business.chat.privatechat.dating;

import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

import java.util.List;

/**
 * DatingPlaceInfoProvider - Location context for dating chat.
 *
 * <p>Keeps the current place id and companion roster from an existing place
 * provider, but reports a restaurant location and the dating scene.
 */
public class DatingPlaceInfoProvider implements PlaceInfoProvider {

    /**
     * Must not be null: every forwarded getter dereferences it, while the two constant getters
     * never do.
     */
    private final PlaceInfoProvider delegate;

    public DatingPlaceInfoProvider(PlaceInfoProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public Long getLocationId() {
        return delegate.getLocationId();
    }

    @Override
    public Long getUserLocationId() {
        return delegate.getUserLocationId();
    }

    @Override
    public LocationTypeEnum getLocationType() {
        // Returned no matter what the wrapped provider reports, so the place is always seen as a
        // restaurant while this wrapper is active.
        return LocationTypeEnum.Restaurant;
    }

    @Override
    public List<Long> getCompanionUserIds() {
        return delegate.getCompanionUserIds();
    }

    @Override
    public List<UserCompanionVO> getCompanionList() {
        return delegate.getCompanionList();
    }

    @Override
    public InteractivitySceneEnum getScene() {
        // Constant scene, so the date scene is reported even when the wrapped provider would give
        // another one.
        return InteractivitySceneEnum.date;
    }

    @Override
    public List<ResourceContentOptimizeDTO> getResources() {
        return delegate.getResources();
    }
}
