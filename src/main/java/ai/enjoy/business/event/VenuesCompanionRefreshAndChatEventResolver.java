/*
 * Reacts to a posted event by reloading the companions of the venue now shown, redrawing their map
 * cells and then trying to open a private chat with the companion named in the event. The static
 * post builds the event and hands it to EventResolver.post. handleEvent checks the event against
 * the venue reported by the weakly held PlaceInfoProvider, then asks VenuesPresenter to load
 * companions. The same venue check runs again in the load callback. The chat helper and the info
 * provider are supplied later through setters, and until a provider is set every event is dropped.
 */
package ai.enjoy.business.event;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.business.ugc.venues.VenuesPresenter;
import ai.enjoy.business.ugc.venues.VenuesView;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.UIUtil;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

public class VenuesCompanionRefreshAndChatEventResolver extends EventResolver<VenuesCompanionRefreshAndChatEventResolver.VenuesCompanionRefreshAndChatEvent> {
    private final VenuesView venuesView;
    private final VenuesPresenter venuesPresenter;
    /**
     * Optional: when null, the companion cells are still refreshed but no chat is launched.
     */
    @Nullable
    private PlaceChatHelper placeChatHelper;
    /**
     * Held weakly so this resolver does not keep the provider alive; once it is collected,
     * getPlaceInfoProvider returns null and events are ignored.
     */
    @Nullable
    private WeakReference<PlaceInfoProvider> placeInfoProviderRef;

    public static void post(Long locationId, Long userLocationId, Long chatCompanionUserId) {
        VenuesCompanionRefreshAndChatEvent event = new VenuesCompanionRefreshAndChatEvent(locationId, userLocationId, chatCompanionUserId);
        EventResolver.post(event);
    }

    public VenuesCompanionRefreshAndChatEventResolver(VenuesView venuesView, VenuesPresenter venuesPresenter) {
        this.venuesView = venuesView;
        this.venuesPresenter = venuesPresenter;
    }

    public void setPlaceChatHelper(@Nullable PlaceChatHelper placeChatHelper) {
        this.placeChatHelper = placeChatHelper;
    }

    public void setPlaceInfoProvider(@Nullable PlaceInfoProvider placeInfoProvider) {
        // Passing null clears the reference instead of wrapping null in a WeakReference.
        this.placeInfoProviderRef = placeInfoProvider == null ? null : new WeakReference<>(placeInfoProvider);
    }

    @Override
    public void handleEvent(VenuesCompanionRefreshAndChatEvent message) {
        PlaceInfoProvider placeInfoProvider = getPlaceInfoProvider();
        // A match by either the location id or the user location id is enough; see
        // matchesCurrentVenue.
        if (venuesView == null || venuesPresenter == null || !matchesCurrentVenue(message, placeInfoProvider)) return;
        // Companions are loaded by user location id, so a venue matched only by location id that
        // has no user location id is skipped.
        if (placeInfoProvider.getUserLocationId() == null) return;
        Long userLocationId = placeInfoProvider.getUserLocationId();
        // The provider's current user location id is used here, not the one carried in the event.
        venuesPresenter.loadCompanions(userLocationId, null, null, null,
                new DataCallback<List<UserCompanionVO>>() {
                    @Override
                    public void onSuccess(List<UserCompanionVO> data) {
                        // The venue may have changed while companions were loading
                        if (venuesPresenter.getVenuesModel() == null || !matchesCurrentVenue(message, getPlaceInfoProvider()))
                            return;
                        // Old companion cells are removed first so cells from an earlier load do
                        // not remain next to the new ones.
                        venuesView.removeAllCompanionMapCells();
                        // Cells are built from the model's cached companion list rather than from
                        // the data argument of onSuccess.
                        List<UserCompanionVO> list = venuesPresenter.getVenuesModel().getCachedCompanionList();
                        venuesView.addMapCell(list);
                        if (placeChatHelper != null) {
                            // The chat target is looked up among the freshly added cells by the
                            // event's companion user id. If no cell has that id, or the cell has
                            // no data, no chat is launched.
                            MapCellView mapCell = venuesView.findCompanionMapCellByUserId(message.getChatCompanionUserId());
                            if (mapCell != null && mapCell.getData() != null) {
                                placeChatHelper.tryLaunchPrivateChat(
                                        UIUtil.getActivity(venuesView.getContext()),
                                        mapCell,
                                        mapCell.getData(),
                                        venuesView);
                            }
                        }
                    }

                    // Load failures are ignored: the map cells stay as they were and no chat
                    // opens.
                    @Override
                    public void onError(int code, String message) {
                    }
                });
    }

    /**
     * Example: an event with location 5 and user location null matches a provider with (5, 9) by
     * location. An event with (null, 9) matches a provider with (7, 9) by user location. A null id
     * in the event never matches, even when the provider's id is null too.
     */
    private boolean matchesCurrentVenue(VenuesCompanionRefreshAndChatEvent event, @Nullable PlaceInfoProvider placeInfoProvider) {
        if (event == null || placeInfoProvider == null) {
            return false;
        }
        Long currentLocationId = placeInfoProvider.getLocationId();
        Long currentUserLocationId = placeInfoProvider.getUserLocationId();
        boolean matchByLocation = event.getLocationId() != null && event.getLocationId().equals(currentLocationId);
        boolean matchByUserLocation = event.getUserLocationId() != null && event.getUserLocationId().equals(currentUserLocationId);
        return matchByLocation || matchByUserLocation;
    }

    @Nullable
    private PlaceInfoProvider getPlaceInfoProvider() {
        // Returns null both when no provider was set and when the weakly held one has been
        // collected.
        return placeInfoProviderRef == null ? null : placeInfoProviderRef.get();
    }

    /**
     * Immutable payload; any of the three ids may be null.
     */
    public static class VenuesCompanionRefreshAndChatEvent {
        private final Long locationId;
        private final Long userLocationId;
        private final Long chatCompanionUserId;

        public VenuesCompanionRefreshAndChatEvent(Long locationId, Long userLocationId, Long chatCompanionUserId) {
            this.locationId = locationId;
            this.userLocationId = userLocationId;
            this.chatCompanionUserId = chatCompanionUserId;
        }

        public Long getLocationId() {
            return locationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }

        public Long getChatCompanionUserId() {
            return chatCompanionUserId;
        }
    }
}
