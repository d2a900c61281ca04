/*
 * Recognizes family-request and family-accept pushes and reacts to them in one of two ways. While
 * the app runs, it posts events and opens the my-family Flutter route; for a data-only payload, it
 * builds a system notification. Both tryHandleFamilyPush overloads read notificationType and
 * taskType, check them with isFamilyPush, and pass a match to handleFamilyPush, which moves the
 * work onto the main thread. showFamilyDataOnlyNotification applies the same check, copies the
 * payload into a launch intent, and picks the id, title and body through the firstNonEmpty
 * fallbacks. Every member is static and no state is kept between calls.
 */
package ai.enjoy.business.notification.handler;

import ai.enjoy.R;
import ai.enjoy.base.FlutterBaseActivity;
import ai.enjoy.business.event.FamilyRedPointRefreshEventResolver;
import ai.enjoy.business.event.flutter.FamilyPushEvent;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.PushNotificationConfig;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.splash.SplashLaunchSource;
import ai.enjoy.splash.SplashLaunchSourceHandler;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.elvishew.xlog.XLog;

import java.util.Map;

public final class FamilyPushCoordinator {

    private static final String TAG = "FamilyPushCoordinator";
    private static final String KEY_NOTIFICATION_TYPE = "notificationType";
    private static final String KEY_TASK_TYPE = "taskType";
    private static final String KEY_TEMPLATE = "template";
    private static final String KEY_NOTIFICATION_ID = "notificationId";
    private static final String KEY_MESSAGE_ID = "messageId";
    /**
     * Second choice for the notification id, after notificationId and before messageId.
     */
    private static final String KEY_GOOGLE_MESSAGE_ID = "google.message_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";

    /**
     * These two taskType values are the only ones isFamilyPush accepts.
     */
    public static final String TASK_TYPE_FAMILY_REQUEST = "family_request";
    public static final String TASK_TYPE_ACCEPT_FAMILY = "accept_family";

    private FamilyPushCoordinator() {
    }

    /**
     * equals is called on the expected values, so a null argument simply fails the match instead
     * of being dereferenced.
     */
    public static boolean isFamilyPush(@Nullable String notificationType, @Nullable String taskType) {
        return NotificationType.CUSTOM_PUSH.getValue().equals(notificationType)
                && (TASK_TYPE_FAMILY_REQUEST.equals(taskType) || TASK_TYPE_ACCEPT_FAMILY.equals(taskType));
    }

    /**
     * Returns true only when the push matched and its handling was scheduled; a null bundle or any
     * other push gives false.
     */
    public static boolean tryHandleFamilyPush(@Nullable Activity sourceActivity, @Nullable Bundle extras) {
        if (extras == null) {
            return false;
        }
        // getString turns non-String extras into text before the match.
        String notificationType = getString(extras, KEY_NOTIFICATION_TYPE);
        String taskType = getString(extras, KEY_TASK_TYPE);
        if (!isFamilyPush(notificationType, taskType)) {
            return false;
        }
        handleFamilyPush(sourceActivity, taskType);
        return true;
    }

    public static boolean tryHandleFamilyPush(@Nullable Activity sourceActivity, @Nullable Map<String, String> data) {
        if (data == null) {
            return false;
        }
        String notificationType = data.get(KEY_NOTIFICATION_TYPE);
        String taskType = data.get(KEY_TASK_TYPE);
        if (!isFamilyPush(notificationType, taskType)) {
            return false;
        }
        handleFamilyPush(sourceActivity, taskType);
        return true;
    }

    /**
     * Does no isFamilyPush check of its own, so callers must have verified the push. Off the main
     * thread the work is posted, so this returns before it runs.
     */
    public static void handleFamilyPush(@Nullable Activity sourceActivity, @Nullable String taskType) {
        runOnMainThread(() -> handleFamilyPushOnMainThread(sourceActivity, taskType));
    }

    public static void showFamilyDataOnlyNotification(@NonNull Context context, @NonNull Map<String, String> data) {
        String taskType = data.get(KEY_TASK_TYPE);
        String notificationType = data.get(KEY_NOTIFICATION_TYPE);
        if (!isFamilyPush(notificationType, taskType)) {
            return;
        }

        // The channel used by the builder below must exist before notify, or the system drops the
        // notification.
        PushNotificationConfig.ensureDefaultChannel(context);

        Intent launchIntent = SplashLaunchSourceHandler.createLaunchIntent(context, SplashLaunchSource.UNKNOWN);
        // NEW_TASK is required to start an activity from a non-activity context.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras then carry notificationType and taskType, which is what the Bundle overload
        // of tryHandleFamilyPush reads.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                launchIntent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // The id comes from notificationId, then google.message_id, then messageId, then taskType.
        // For example, if only taskType "accept_family" is present, every such push gets the same
        // id, so a newer one replaces the older notification.
        int notificationId = stableId(firstNonEmpty(
                data.get(KEY_NOTIFICATION_ID),
                data.get(KEY_GOOGLE_MESSAGE_ID),
                data.get(KEY_MESSAGE_ID),
                taskType
        ));
        // The id also serves as the request code, so distinct ids get distinct PendingIntents.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                notificationId,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        String title = firstNonEmpty(data.get(KEY_TITLE), context.getString(R.string.app_name));
        // The body is taken from body, then template, then fixed text chosen by taskType.
        String body = firstNonEmpty(
                data.get(KEY_BODY),
                data.get(KEY_TEMPLATE),
                fallbackBody(taskType)
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                context.getString(R.string.push_notification_default_channel_id)
        )
                .setSmallIcon(PushNotificationConfig.SMALL_ICON)
                .setColor(PushNotificationConfig.accentColor(context))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // When no NotificationManager is available, the method logs and shows nothing.
        if (notificationManager == null) {
            XLog.tag(TAG).w("showFamilyDataOnlyNotification: NotificationManager unavailable");
            return;
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * The Flutter event and the red-point refresh are posted before any navigation check, so they
     * go out even when no screen is opened.
     */
    private static void handleFamilyPushOnMainThread(@Nullable Activity sourceActivity, @Nullable String taskType) {
        MessageDispatcher.getInstance().postFlutterMessage(new FamilyPushEvent(taskType));
        FamilyRedPointRefreshEventResolver.post();

        Activity currentActivity = sourceActivity != null ? sourceActivity : ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (currentActivity instanceof FlutterBaseActivity) {
            return; // Already on a Flutter page; the posted event is enough.
        }
        // Navigation is skipped when the chosen activity is gone or finishing.
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            XLog.tag(TAG).w("handleFamilyPush: current activity unavailable");
            return;
        }

        // Failures are logged and not rethrown, so the events already posted still stand.
        try {
            RouterNav.launchFlutterActivity(currentActivity, "/flutter/my-family", null);
        } catch (Exception e) {
            XLog.tag(TAG).e("handleFamilyPush: failed to launch my family route", e);
        }
    }

    /**
     * Bundle.get returns any type; for example, an int extra 3 becomes "3", and a missing key
     * stays null.
     */
    private static String getString(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    private static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Masking the sign bit keeps ids non-negative; for example, a hash of -5 becomes 2147483643.
     * An empty value uses the low 31 bits of the current time instead.
     */
    private static int stableId(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return (int) (System.currentTimeMillis() & 0x7FFFFFFF);
        }
        return value.hashCode() & 0x7FFFFFFF;
    }

    /**
     * Any taskType other than accept_family, including family_request, gets the request text.
     */
    private static String fallbackBody(@Nullable String taskType) {
        if (TASK_TYPE_ACCEPT_FAMILY.equals(taskType)) {
            return "Family request accepted";
        }
        return "You have a family request";
    }

    /**
     * Never returns null: an empty first gives second, or "" when second is null.
     */
    private static String firstNonEmpty(@Nullable String first, @Nullable String second) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        return second != null ? second : "";
    }

    /**
     * The last candidate is returned unchecked, even if it is null or empty.
     */
    private static String firstNonEmpty(@Nullable String first, @Nullable String second, @Nullable String third, @Nullable String fourth) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        if (!TextUtils.isEmpty(second)) {
            return second;
        }
        if (!TextUtils.isEmpty(third)) {
            return third;
        }
        return fourth;
    }

    private static String firstNonEmpty(@Nullable String first, @Nullable String second, @Nullable String third) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        if (!TextUtils.isEmpty(second)) {
            return second;
        }
        return third;
    }
}
