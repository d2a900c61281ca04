/*
 * Watches notification contents and calls the Listener's single refresh callback when the type is
 * location customize finish, sub-location creation or sub-location unlink. Any other type, a null
 * message or a missing listener is ignored.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.base.NotificationType;

public class VenuesRelatedLocationsRefreshEventResolver extends EventResolver<NotificationContent> {
    private final Listener listener;

    public VenuesRelatedLocationsRefreshEventResolver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void handleEvent(NotificationContent message) {
        if (message != null) {
            NotificationType notificationType = message.getNotificationType();
            // The callback takes no arguments, so neither the notification nor its ids reach the
            // listener.
            if ((NotificationType.LOCATION_CUSTOMIZE_FINISH.equals(notificationType)
                    || NotificationType.CREATE_SUB_LOCATION.equals(notificationType)
                    || NotificationType.UNLINK_SUB_LOCATION.equals(notificationType))
                    && listener != null) {
                listener.onRelatedLocationsRefreshRequested();
            }
        }
    }

    public interface Listener {
        void onRelatedLocationsRefreshRequested();
    }
}
