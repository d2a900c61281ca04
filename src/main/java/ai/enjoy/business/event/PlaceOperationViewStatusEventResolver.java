/*
 * Hides or shows the add-my-place control of a place operation view when a venue's added status
 * changes for the location that screen shows. The static post builds and broadcasts the event, and
 * each resolver instance filters it by its provider's location id. That provider has to be set
 * through setPlaceInfoProvider after construction.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.ugc.place.PlaceOperationView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;

import android.view.View;

public class PlaceOperationViewStatusEventResolver extends EventResolver<PlaceOperationViewStatusEventResolver.PlaceOperationViewStatusEvent> {
    private final PlaceOperationView placeOperationView;
    private PlaceInfoProvider placeInfoProvider;

    /**
     * Example: postVenueAddedStatus(5L, true) hides the control on every screen whose provider
     * reports location id 5, and false shows it there again.
     */
    public static void postVenueAddedStatus(Long locationId, boolean isVenueAdded) {
        PlaceOperationViewStatusEvent event = new PlaceOperationViewStatusEvent(PlaceOperationViewStatusEvent.TYPE_VENUE_ADDED_STATUS, locationId);
        event.setVenueAdded(isVenueAdded);
        post(event);
    }


    public PlaceOperationViewStatusEventResolver(PlaceOperationView placeOperationView) {
        this.placeOperationView = placeOperationView;
    }

    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
    }

    @Override
    public void handleEvent(PlaceOperationViewStatusEvent event) {
        // Events are ignored until a provider is set. A provider or an event with a null location
        // id never matches.
        if (placeInfoProvider != null && event.getLocationId() != null && event.getLocationId().equals(placeInfoProvider.getLocationId())) {
            //判断状态
            if (event.getType() == PlaceOperationViewStatusEvent.TYPE_VENUE_ADDED_STATUS) {
                // An added venue no longer needs the entry, so it becomes GONE; an unadded one is
                // VISIBLE.
                placeOperationView.addMyPlaceVisibility(event.isVenueAdded() ? View.GONE : View.VISIBLE);
            }
        }
    }

    public static class PlaceOperationViewStatusEvent {
        //场馆已添加my place状态
        public static final int TYPE_VENUE_ADDED_STATUS = 1;
        private final int type;
        private final Long locationId;
        /**
         * Stays false unless setVenueAdded is called, as postVenueAddedStatus does.
         */
        private boolean isVenueAdded;


        public PlaceOperationViewStatusEvent(int type, Long locationId) {
            this.type = type;
            this.locationId = locationId;
        }

        public int getType() {
            return type;
        }

        public Long getLocationId() {
            return locationId;
        }

        public boolean isVenueAdded() {
            return isVenueAdded;
        }

        public void setVenueAdded(boolean venueAdded) {
            isVenueAdded = venueAdded;
        }
    }
}
