/*
 * Opens a Flutter prompt route at most once per user from each of two triggers: the first stage-up
 * dialog dismissal, and a chat page that stays resumed for a minute. Each trigger records its own
 * persisted flag through AppPreferStateManager, and either flag being set blocks the chat trigger.
 * Pending chat timers are kept per activity, so a later resume or the page's destruction can
 * cancel them.
 */
package ai.enjoy.business.review;

import ai.enjoy.business.profile.widget.steppopup.StageUpDialogView;
import ai.enjoy.pages.route.RouterNav;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;

public final class AppPreferCoordinator {
    private AppPreferCoordinator() {}

    private static final String TAG = "AppPreferCoordinator";
    private static final String PROMPT_ROUTE = "/flutter/app-prefer-prompt";
    private static final long PROMPT_DELAY_MS = 60_000L;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Pending chat tasks keyed by the activity's identity hash, at most one per activity.
     */
    private static final Map<Integer, Runnable> PENDING = new HashMap<>();

    /**
     * The count grows on every dismissal, but only the first one opens the prompt. This path sets
     * the second flag, not the first.
     */
    public static void onStageUpDialogDismissed(Activity activity, String source) {
        int showNum = AppPreferStateManager.incrementLevelUpShowNum(activity);
        if (showNum != 1) {
            return;
        }
        if (AppPreferStateManager.isAlertSourceSecond(activity)) {
            return;
        }
        if (launchPrompt(activity, source)) {
            AppPreferStateManager.setAlertSourceSecond(activity, true);
        }
    }

    public static void onChatPageResumed(Activity activity, String source) {
        scheduleChatPromptIfNeeded(activity, source);
    }

    public static void onChatPageDestroyed(Activity activity) {
        cancelPending(activity);
    }

    /**
     * Each resume cancels the earlier timer and starts a fresh 60-second one, so the prompt needs
     * an unbroken minute. The task re-checks every condition when it fires, since the flags, the
     * stage-up dialog or the keyboard may have changed meanwhile. The first flag is set only if
     * the launch succeeded.
     */
    private static void scheduleChatPromptIfNeeded(Activity activity, String source) {
        if (AppPreferStateManager.isAlertSourceFirst(activity)
                || AppPreferStateManager.isAlertSourceSecond(activity)) {
            return;
        }

        cancelPending(activity);
        int key = System.identityHashCode(activity);
        Runnable task = () -> {
            // Removed first, so a later cancelPending finds nothing to cancel for a task that has
            // already run.
            PENDING.remove(key);
            if (activity.isFinishing()
                    || activity.isDestroyed()
                    || AppPreferStateManager.isAlertSourceSecond(activity)
                    || AppPreferStateManager.isAlertSourceFirst(activity)
                    || StageUpDialogView.isShowing(activity)
                    || isKeyboardVisible(activity)) {
                return;
            }
            if (launchPrompt(activity, source)) {
                AppPreferStateManager.setAlertSourceFirst(activity, true);
            }
        };
        PENDING.put(key, task);
        MAIN_HANDLER.postDelayed(task, PROMPT_DELAY_MS);
    }

    private static void cancelPending(Activity activity) {
        int key = System.identityHashCode(activity);
        Runnable task = PENDING.remove(key);
        if (task != null) {
            MAIN_HANDLER.removeCallbacks(task);
        }
    }

    /**
     * Null root insets count as the keyboard being hidden.
     */
    private static boolean isKeyboardVisible(Activity activity) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    /**
     * Returns true only when navigation was started without throwing; callers set their flag only
     * on true, so a failed launch leaves the flag unset.
     */
    private static boolean launchPrompt(Activity activity, String source) {
        try {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("isIchat", true);
            params.put("taskId", 300);
            params.put("source", source);
            RouterNav.launchFlutterActivity(activity, PROMPT_ROUTE, params);
            return true;
        } catch (Exception exception) {
            XLog.tag(TAG).e("Failed to launch app-prefer prompt", exception);
            return false;
        }
    }
}
