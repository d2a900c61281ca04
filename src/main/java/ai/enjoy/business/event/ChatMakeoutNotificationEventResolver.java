/*
 * Forwards each non-null makeout notification payload to the listener, with no conversation or
 * user filtering. A null listener drops everything.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.notification.NotificationMakeoutData;

public class ChatMakeoutNotificationEventResolver extends EventResolver<NotificationMakeoutData> {
    private final Listener listener;

    public ChatMakeoutNotificationEventResolver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void handleEvent(NotificationMakeoutData message) {
        if (listener != null && message != null) {
            listener.onMakeoutNotification(message);
        }
    }

    public interface Listener {
        void onMakeoutNotification(NotificationMakeoutData message);
    }
}
