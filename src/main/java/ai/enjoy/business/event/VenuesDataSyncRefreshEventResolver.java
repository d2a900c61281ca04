/*
 * Forwards data-sync refresh requests for a venue to a Listener given at construction, without
 * checking the ids itself. postRefresh wraps a location id and a user location id in an event and
 * posts it through EventResolver, and handleEvent passes each event on to the listener.
 */
package ai.enjoy.business.event;

public class VenuesDataSyncRefreshEventResolver extends EventResolver<VenuesDataSyncRefreshEventResolver.VenuesDataSyncRefreshEvent> {
    private final Listener listener;

    public static void postRefresh(Long locationId, Long userLocationId) {
        VenuesDataSyncRefreshEvent event = new VenuesDataSyncRefreshEvent(locationId, userLocationId);
        EventResolver.post(event);
    }

    public VenuesDataSyncRefreshEventResolver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void handleEvent(VenuesDataSyncRefreshEvent message) {
        // A null event or a missing listener drops the request silently.
        if (message != null && listener != null) {
            listener.onVenueDataSyncRefreshRequested(message);
        }
    }

    public interface Listener {
        void onVenueDataSyncRefreshRequested(VenuesDataSyncRefreshEvent event);
    }

    /**
     * Immutable payload; neither id is checked for null before it reaches the listener.
     */
    public static class VenuesDataSyncRefreshEvent {
        private final Long locationId;
        private final Long userLocationId;

        public VenuesDataSyncRefreshEvent(Long locationId, Long userLocationId) {
            this.locationId = locationId;
            this.userLocationId = userLocationId;
        }

        public Long getLocationId() {
            return locationId;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }
    }
}
