/*
 * When a companion joins a venue, adds its map cell on the matching venue screen and, after one
 * second, focuses that cell and tries to open a private chat with it. If the room's companion
 * slots are full it hands the event to VenuesCompanionRefreshAndChatEventResolver instead. The
 * place info provider is held weakly, so once it is collected no event matches. The chat helper is
 * set separately; without it the cell is still focused but no chat opens.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.business.ugc.venues.VenuesView;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.UIUtil;

import java.lang.ref.WeakReference;

public class VenuesCompanionAddAndChatEventResolver extends EventResolver<VenuesCompanionAddAndChatEventResolver.VenuesCompanionAddAndChatEvent> {

    private VenuesView venuesView;
    /**
     * get() returns null once the provider is collected, and matching treats that as no match.
     */
    private WeakReference<PlaceInfoProvider> placeInfoProviderRef;
    private PlaceChatHelper placeChatHelper;

    public static void post(UserCompanionVO companion, Long locationId) {
        // With a null user location id, only the location id can make this event match.
        post(companion, null, locationId);
    }

    public static void post(UserCompanionVO companion, Long locationId, Long userLocationId) {
        post(new VenuesCompanionAddAndChatEvent(companion, locationId, userLocationId));
    }

    public VenuesCompanionAddAndChatEventResolver(VenuesView venuesView, PlaceInfoProvider placeInfoProvider) {
        this.venuesView = venuesView;
        setPlaceInfoProvider(placeInfoProvider);
    }

    public void setPlaceChatHelper(PlaceChatHelper placeChatHelper) {
        this.placeChatHelper = placeChatHelper;
    }

    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        this.placeInfoProviderRef = placeInfoProvider == null ? null : new WeakReference<>(placeInfoProvider);
    }

    @Override
    public void handleEvent(VenuesCompanionAddAndChatEvent message) {
        // Nothing happens without a view or a presenter.
        if (venuesView != null) {
            if (!matchesCurrentVenue(message)) {
                return;
            }
            if (venuesView.getPresenter() != null) {
                if (venuesView.getPresenter().isRoomCompanionFull()) {
                    //房间好友已满
                    VenuesCompanionRefreshAndChatEventResolver.post(message.getLocationId(), message.getUserLocationId(), message.getCompanion().getCompanionUserId());
                    return;
                }
                if (venuesView.getPresenter().getVenuesModel() != null) {
                    // The companion is cached before its cell is added, and only when a venue
                    // model exists.
                    venuesView.getPresenter().getVenuesModel().addCompanionToCache(message.getCompanion());
                }
                // A negative index means no cell was added, and the delayed step then does
                // nothing.
                int focusIndex = venuesView.addCompanionMapCell(message.getCompanion());
                venuesView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The venue is matched again because the provider can be replaced through
                        // setPlaceInfoProvider, or collected, during the one-second wait.
                        if (focusIndex >= 0 && matchesCurrentVenue(message)) {
                            venuesView.moveToMapCellByIndex(focusIndex);
                            MapCellView mapCellView = venuesView.findCompanionMapCellByIndex(focusIndex);
                            if (mapCellView != null && mapCellView.getData() != null) {
                                if (placeChatHelper != null) {
                                    // A chat is attempted only when the cell still carries data
                                    // and a chat helper was set.
                                    placeChatHelper.tryLaunchPrivateChat(UIUtil.getActivity(venuesView.getContext()), mapCellView, mapCellView.getData(), venuesView);
                                }
                            }
                        }
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Either id may match, and a null current id never matches. Example: with current ids (10,
     * 77), an event (10, null) matches, (11, 77) matches, and (11, null) does not.
     */
    private boolean matchesCurrentVenue(VenuesCompanionAddAndChatEvent event) {
        if (event == null) {
            return false;
        }
        PlaceInfoProvider placeInfoProvider = getPlaceInfoProvider();
        if (placeInfoProvider == null) {
            return false;
        }
        Long currentLocationId = placeInfoProvider.getLocationId();
        Long currentUserLocationId = placeInfoProvider.getUserLocationId();
        boolean locationMatched = currentLocationId != null && currentLocationId.equals(event.getLocationId());
        boolean instanceMatched = currentUserLocationId != null && currentUserLocationId.equals(event.getUserLocationId());
        return locationMatched || instanceMatched;
    }

    private PlaceInfoProvider getPlaceInfoProvider() {
        if (placeInfoProviderRef == null) {
            return null;
        }
        return placeInfoProviderRef.get();
    }


    public static class VenuesCompanionAddAndChatEvent {
        private UserCompanionVO companion;
        private Long locationId;
        private Long userLocationId;

        public VenuesCompanionAddAndChatEvent(UserCompanionVO companion, Long locationId, Long userLocationId) {
            this.companion = companion;
            this.locationId = locationId;
            this.userLocationId = userLocationId;
        }

        public UserCompanionVO getCompanion() {
            return companion;
        }

        public Long getLocationId() {
            return locationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }
    }
}
