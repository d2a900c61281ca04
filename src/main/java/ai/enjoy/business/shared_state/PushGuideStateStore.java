/*
 * Counts app launches that happen after the tutorial is done, storing the counter through SPUtil,
 * and turns that count into a one-time guide action: the first such launch shows the cold-start
 * guide, the second asks for the system permission, and later ones do nothing. It also stores when
 * the user last left a chat. All state sits in one eagerly built singleton holding the application
 * context.
 */
package ai.enjoy.business.shared_state;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.utils.SPUtil;

import android.content.Context;

public class PushGuideStateStore {
    private static final String KEY_LAUNCH_COUNT_AFTER_TUTORIAL = "shared_state.launch_count_after_tutorial";
    private static final String KEY_LAST_CHAT_EXIT_AT = "shared_state.last_chat_exit_at";

    private static final PushGuideStateStore INSTANCE = new PushGuideStateStore();
    private final Context appContext;

    private PushGuideStateStore() {
        // If the application instance is still null when this class loads, both methods below do
        // nothing and the resolver returns NONE.
        appContext = EnjoyApplication.getAppInstance();
    }

    public static PushGuideStateStore getInstance() {
        return INSTANCE;
    }

    public enum ColdStartGuideAction {
        NONE,
        SHOW_FIRST_COLD_START_GUIDE,
        REQUEST_SYSTEM_PERMISSION
    }

    public ColdStartGuideAction recordLaunchAndResolveAction(boolean tutorialCompleted) {
        if (appContext == null) {
            return ColdStartGuideAction.NONE;
        }

        if (!tutorialCompleted) {
            return ColdStartGuideAction.NONE;
        }

        // A missing key reads as 0, so the first counted launch stores and returns 1. Launches
        // before the tutorial is completed return earlier and are never counted.
        int launchCountAfterTutorial = SPUtil.getInt(appContext, KEY_LAUNCH_COUNT_AFTER_TUTORIAL, 0) + 1;
        SPUtil.put(appContext, KEY_LAUNCH_COUNT_AFTER_TUTORIAL, launchCountAfterTutorial);

        if (launchCountAfterTutorial == 1) {
            return ColdStartGuideAction.SHOW_FIRST_COLD_START_GUIDE;
        }
        if (launchCountAfterTutorial == 2) {
            return ColdStartGuideAction.REQUEST_SYSTEM_PERMISSION;
        }

        return ColdStartGuideAction.NONE;
    }

    public void markChatExited() {
        if (appContext == null) {
            return;
        }
        SPUtil.put(appContext, KEY_LAST_CHAT_EXIT_AT, System.currentTimeMillis());
    }
}
