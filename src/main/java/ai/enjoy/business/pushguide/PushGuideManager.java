/*
 * Shows an in-app dialog asking for the notification permission, or a toast instead when the
 * permission is already held or the user has already been asked. Each public entry point goes
 * through runOnTopActivity, which waits for a usable non-splash activity. It then either shows the
 * guide through showPermissionDialog or asks the system directly through
 * requestNotificationPermission. The singleton keeps session state in plain fields: whether the
 * cold-start guide ran, whether the user denied the system request, whether a guide dialog is on
 * screen, and whether the generation flow already asked. A denial recorded by the permission
 * callback turns later dialogs into open-settings dialogs.
 */
package ai.enjoy.business.pushguide;

import ai.enjoy.R;
import ai.enjoy.SplashActivity;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushGuideManager {

    private static final String TAG = "PushGuideManager";
    /**
     * Keys read from the params map passed to handleGenerationSubmitted; the two disabled-toast
     * keys only matter once the generation dialog has been shown.
     */
    private static final String KEY_ITEM_NAME = "itemName";
    private static final String KEY_NATIVE_TYPE = "nativeType";
    private static final String KEY_PUSH_ENABLED_TOAST = "pushEnabledToast";
    private static final String KEY_SHOW_PUSH_DISABLED_TOAST_AFTER_SHOWN = "showPushDisabledToastAfterShown";
    private static final String KEY_PUSH_DISABLED_TOAST_AFTER_SHOWN = "pushDisabledToastAfterShown";
    private static final String KEY_NATIVE_DISABLED_TOAST_TYPE = "nativeDisabledToastType";

    private static final PushGuideManager INSTANCE = new PushGuideManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the cold-start guide runs and never cleared here, so that guide is attempted at
     * most once per instance.
     */
    private boolean hasShownColdStartFirstGuideInSession;
    /**
     * Set by either denial callback; it makes the positive button open app settings and picks the
     * "has system" dialog text.
     */
    private boolean notificationDeniedInSession;
    /**
     * Prevents stacked dialogs: it is set just before show and cleared only by the dismiss
     * listener.
     */
    private boolean isGuideDialogShowing;
    /**
     * Set the first time the generation flow gets past the permission check, and nothing here
     * clears it, so later submissions without the permission only toast.
     */
    private boolean isRequestPush;

    private PushGuideManager() {
    }

    public static PushGuideManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null map is ignored; otherwise the work is deferred until a usable top activity exists.
     */
    public void handleGenerationSubmitted(Map<String, Object> params) {
        if (params == null) {
            return;
        }
        runOnTopActivity(activity -> handleGenerationSubmitted(activity, params));
    }

    public void showColdStartFirstGuideWhenReady() {
        runOnTopActivity(activity -> {
            // Skips if the guide already ran or the permission is held. The flag is set before
            // showPermissionDialog checks isGuideDialogShowing, so a call made while another guide
            // dialog is open uses up the one cold-start chance without showing anything.
            if (hasShownColdStartFirstGuideInSession
                    || PermissionHelper.hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                return;
            }
            hasShownColdStartFirstGuideInSession = true;
            showPermissionDialog(
                    activity,
                    activity.getString(R.string.allow_notifications),
                    activity.getString(R.string.enable_push),
                    notificationDeniedInSession,
                    this::requestNotificationPermission);
        });
    }

    public void requestColdStartSystemPermissionWhenReady() {
        // Goes straight to the system request without the in-app dialog.
        runOnTopActivity(this::requestNotificationPermission);
    }

    /**
     * Shows the guide whether or not the permission is held, and ignores the once-per-session
     * flag.
     */
    public void showDebugPermissionDialogWhenReady() {
        runOnTopActivity(activity -> showPermissionDialog(
                activity,
                activity.getString(R.string.allow_notifications),
                activity.getString(R.string.enable_push),
                notificationDeniedInSession,
                this::requestNotificationPermission));
    }

    /**
     * Picks one of three outcomes. If the permission is held, it shows the enabled toast. If an
     * earlier request was made, it shows the disabled toast unless the params turn it off (the
     * default is on). Otherwise it shows the dialog once. The display name comes from nativeType
     * when that type is known, else from itemName, and with neither nothing happens.
     */
    private void handleGenerationSubmitted(Activity activity, Map<String, Object> params) {
        String nativeType = CommonUtil.obtainString(params, KEY_NATIVE_TYPE);
        String itemName = displayNameForNativeType(nativeType, CommonUtil.obtainString(params, KEY_ITEM_NAME));
        if (TextUtils.isEmpty(itemName)) {
            XLog.tag(TAG).w("handleGenerationSubmitted: missing itemName");
            return;
        }

        // A missing or empty custom text falls back to the notification_generate string.
        String enabledToast = CommonUtil.obtainString(params, KEY_PUSH_ENABLED_TOAST);
        if (TextUtils.isEmpty(enabledToast)) {
            enabledToast = activity.getString(R.string.notification_generate);
        }
        if (PermissionHelper.hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            EToast.showSystem(enabledToast, Toast.LENGTH_SHORT);
            return;
        }

        if (isRequestPush) {
            if (CommonUtil.obtainBoolean(params, KEY_SHOW_PUSH_DISABLED_TOAST_AFTER_SHOWN, true)) {
                EToast.showSystem(disabledToastAfterShown(activity, params, nativeType, itemName), Toast.LENGTH_SHORT);
            }
            return;
        }

        isRequestPush = true;
        // The name goes to the format string twice, as is and with its first letter lowered, e.g.
        // "Live photo" and "live photo".
        String lowerCaseItemName = lowercasedFirstLetter(itemName);
        showPermissionDialog(
                activity,
                activity.getString(R.string.request_successful),
                activity.getString(
                        notificationDeniedInSession
                                ? R.string.push_not_allow_has_system
                                : R.string.push_not_allow_without_system,
                        itemName,
                        lowerCaseItemName),
                notificationDeniedInSession,
                this::requestNotificationPermission);
    }

    /**
     * Resolves the text in this order: an explicit custom toast first. Next, the name for
     * nativeDisabledToastType, with a null fallback so an unknown type yields nothing. Last, the
     * name for nativeType, falling back to the item name. For example, nativeDisabledToastType
     * "outfit" gives "Outfit" and "outfit" as the two format arguments.
     */
    private String disabledToastAfterShown(
            Activity activity,
            Map<String, Object> params,
            String nativeType,
            String fallbackItemName
    ) {
        String customToast = CommonUtil.obtainString(params, KEY_PUSH_DISABLED_TOAST_AFTER_SHOWN);
        if (!TextUtils.isEmpty(customToast)) {
            return customToast;
        }
        String itemName = displayNameForNativeType(
                CommonUtil.obtainString(params, KEY_NATIVE_DISABLED_TOAST_TYPE),
                null);
        if (TextUtils.isEmpty(itemName)) {
            itemName = displayNameForNativeType(nativeType, fallbackItemName);
        }
        String lowerCaseItemName = lowercasedFirstLetter(itemName);
        return activity.getString(R.string.push_not_allow_has_active_toast, itemName, lowerCaseItemName);
    }

    /**
     * Builds and shows the guide on the main thread, and does nothing if the activity is finishing
     * or destroyed or another guide dialog is up. When denied is true, the positive button opens
     * the app settings page instead of running positiveAction; the negative button only dismisses.
     */
    private void showPermissionDialog(
            Activity activity,
            String title,
            String content,
            boolean denied,
            ActivityAction positiveAction
    ) {
        runOnMain(() -> {
            if (!isActivityUsable(activity) || isGuideDialogShowing) {
                return;
            }
            Dialog dialog = new Dialog(activity, R.style.DialogFullScreen);
            dialog.setContentView(R.layout.layout_text_dialog);
            // Back and outside touches cannot close it, so only the two buttons dismiss it and so
            // reset isGuideDialogShowing through the dismiss listener.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView mainTitle = dialog.findViewById(R.id.main_title);
            TextView subText = dialog.findViewById(R.id.sub_text);
            EnjoyButton positiveButton = dialog.findViewById(R.id.positive_button);
            EnjoyButton negativeButton = dialog.findViewById(R.id.negative_button);

            mainTitle.setText(title);
            mainTitle.setVisibility(android.view.View.VISIBLE);
            subText.setText(content);
            subText.setVisibility(android.view.View.VISIBLE);
            positiveButton.setText(denied ? activity.getString(R.string.goto_setting) : activity.getString(R.string.allow));
            positiveButton.setVisibility(android.view.View.VISIBLE);
            negativeButton.setText(activity.getString(R.string.not_yet));
            negativeButton.setVisibility(android.view.View.VISIBLE);

            positiveButton.setOnClickListener(v -> {
                // Dismissing first clears isGuideDialogShowing before settings or the system
                // request opens.
                dialog.dismiss();
                if (denied) {
                    PermissionHelper.openAppSettings(activity);
                } else {
                    positiveAction.run(activity);
                }
            });
            negativeButton.setOnClickListener(v -> dialog.dismiss());
            dialog.setOnDismissListener(dialogInterface -> isGuideDialogShowing = false);

            isGuideDialogShowing = true;
            dialog.show();
            // Window attributes are set after show: full width, content height, centered, with a
            // transparent background.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
            }
        });
    }

    /**
     * A grant needs no action; both kinds of denial mark the session as denied, which changes the
     * button and text of any later guide dialog.
     */
    private void requestNotificationPermission(Activity activity) {
        if (!isActivityUsable(activity)) {
            return;
        }
        PermissionHelper.requestPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                    }

                    @Override
                    public void onPermissionDenied() {
                        notificationDeniedInSession = true;
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        notificationDeniedInSession = true;
                    }
                });
    }

    /**
     * Runs the action at once with the current usable activity unless it is missing or a
     * SplashActivity. Otherwise it waits for the next resumed usable non-splash activity, with a
     * one-second fallback that retries the top activity. The AtomicBoolean lets only the first of
     * the listener and the timer run the action and unregister the listener. If the fallback still
     * finds no activity, the action is dropped.
     */
    private void runOnTopActivity(ActivityAction action) {
        runOnMain(() -> {
            Activity activity = topUsableActivity();
            if (activity != null && !(activity instanceof SplashActivity)) {
                action.run(activity);
                return;
            }

            AtomicBoolean handled = new AtomicBoolean(false);
            ActivityLifecycleManager.ActivityLifecycleListener listener =
                    new ActivityLifecycleManager.ActivityLifecycleListener() {
                        @Override
                        public void onActivityResumed(Activity activity) {
                            if (!isActivityUsable(activity) || activity instanceof SplashActivity) {
                                return;
                            }
                            if (handled.compareAndSet(false, true)) {
                                ActivityLifecycleManager.getInstance().unregisterListener(this);
                                action.run(activity);
                            }
                        }
                    };

            ActivityLifecycleManager.getInstance().registerListener(listener);
            mainHandler.postDelayed(() -> {
                if (handled.compareAndSet(false, true)) {
                    ActivityLifecycleManager.getInstance().unregisterListener(listener);
                    Activity latest = topUsableActivity();
                    if (latest != null && !(latest instanceof SplashActivity)) {
                        action.run(latest);
                    }
                }
            }, 1000L);
        });
    }

    /**
     * Prefers the current activity, then the top activity; returns null if neither is usable.
     */
    private Activity topUsableActivity() {
        Activity current = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (isActivityUsable(current)) {
            return current;
        }
        Activity top = ActivityLifecycleManager.getInstance().getTopActivity();
        return isActivityUsable(top) ? top : null;
    }

    private boolean isActivityUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread it runs synchronously, so main-thread callers see the effect before
        // returning.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Lowers only the first character, using Locale.US; null or empty input is returned unchanged.
     */
    private String lowercasedFirstLetter(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value.substring(0, 1).toLowerCase(Locale.US) + value.substring(1);
    }

    /**
     * Maps a known native type to a fixed English label, e.g. "things_treat" to "Treat"; an empty
     * or unknown type returns fallback, which may be null.
     */
    private String displayNameForNativeType(String nativeType, String fallback) {
        if (TextUtils.isEmpty(nativeType)) {
            return fallback;
        }
        switch (nativeType) {
            case "fusion":
                return "Fusion";
            case "things_treat":
                return "Treat";
            case "live_photo":
                return "Live photo";
            case "things_gift":
                return "Gift";
            case "create_avatar":
                return "Avatar";
            case "advanced_photo_push":
                return "Advanced photo";
            case "story_clip":
                return "Story Clip";
            case "things_clothing":
                return "Clothing";
            case "kiss_hug_video":
                return "Hug/Kiss video";
            case "outfit":
                return "Outfit";
            case "things_pet":
                return "Pet";
            case "interaction_video":
                return "Custom Video";
            case "public_photo":
                return "Public Photos";
            case "pet_outfit":
                return "Pet outfit";
            case "home_photo":
                return "Home photo";
            case "buy_clothing":
                return "Clothing outfit";
            case "venue":
                return "Venues";
            case "things_furniture":
                return "Furniture";
            case "create_baby":
                return "Baby";
            case "capture_moment":
                return "Moment";
            case "custom_photo":
                return "Custom Photos";
            case "creat_companion":
                return "Character";
            case "custom_media":
                return "Custom video";
            case "create_music":
                return "Music";
            default:
                return fallback;
        }
    }

    /**
     * Receives the resolved activity, which lets methods such as requestNotificationPermission be
     * passed as method references.
     */
    private interface ActivityAction {
        void run(Activity activity);
    }
}
