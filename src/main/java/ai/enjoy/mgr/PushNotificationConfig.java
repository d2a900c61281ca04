/*
 * Holds the small icon, large icon and accent colour used when showing push notifications, and
 * creates the app's default notification channel. ensureDefaultChannel reads the channel id and
 * display name from string resources and returns early when the notification service is
 * unavailable or a channel with that id already exists, so repeated calls leave an existing
 * channel and its user settings untouched.
 */
package ai.enjoy.mgr;

import ai.enjoy.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Android 推送展示参数集中配置。
 */
public final class PushNotificationConfig {

    public static final int SMALL_ICON = R.drawable.ic_push_notification_small;
    public static final int LARGE_ICON = R.mipmap.ic_launcher;

    public static int accentColor(Context context) {
        return context.getColor(R.color.push_notification_accent);
    }

    public static void ensureDefaultChannel(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) {
            return;
        }
        String id = context.getString(R.string.push_notification_default_channel_id);
        if (nm.getNotificationChannel(id) != null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                id,
                context.getString(R.string.push_notification_default_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // Reached only when no channel with this id exists yet; it is created with default
        // importance.
        nm.createNotificationChannel(channel);
    }

    private PushNotificationConfig() {
    }
}
