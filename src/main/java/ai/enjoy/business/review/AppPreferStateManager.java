/*
 * Persists the two prompt flags and the stage-up dismissal count in private SharedPreferences,
 * with every key suffixed by the logged-in user id so each user keeps separate state. Writes use
 * apply, so they reach disk asynchronously but later reads in the same process see them.
 */
package ai.enjoy.business.review;

import ai.enjoy.business.login.LoginManager;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferStateManager {
    private AppPreferStateManager() {}

    private static final String PREF_NAME = "app_prefer_state";
    private static final String KEY_ALERT_SOURCE_FIRST = "is_alert_sorce_first";
    private static final String KEY_ALERT_SOURCE_SECOND = "is_alert_sorce_scrond";
    private static final String KEY_LEVEL_UP_SHOW_NUM = "levelup_show_num";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null user id maps to 0, e.g. "levelup_show_num_0"; user 42 gets "levelup_show_num_42".
     */
    private static String userScopedKey(Context context, String key) {
        Long userId = LoginManager.getInstance(context).getUserId();
        return key + "_" + (userId == null ? 0L : userId);
    }

    public static boolean isAlertSourceFirst(Context context) {
        return prefs(context).getBoolean(userScopedKey(context, KEY_ALERT_SOURCE_FIRST), false);
    }

    public static void setAlertSourceFirst(Context context, boolean value) {
        prefs(context).edit().putBoolean(userScopedKey(context, KEY_ALERT_SOURCE_FIRST), value).apply();
    }

    public static boolean isAlertSourceSecond(Context context) {
        return prefs(context).getBoolean(userScopedKey(context, KEY_ALERT_SOURCE_SECOND), false);
    }

    public static void setAlertSourceSecond(Context context, boolean value) {
        prefs(context).edit().putBoolean(userScopedKey(context, KEY_ALERT_SOURCE_SECOND), value).apply();
    }

    public static int getLevelUpShowNum(Context context) {
        return prefs(context).getInt(userScopedKey(context, KEY_LEVEL_UP_SHOW_NUM), 0);
    }

    /**
     * Reads the count, adds one, writes it back and returns the new value, so the first call for a
     * user returns 1.
     */
    public static int incrementLevelUpShowNum(Context context) {
        int next = getLevelUpShowNum(context) + 1;
        prefs(context).edit().putInt(userScopedKey(context, KEY_LEVEL_UP_SHOW_NUM), next).apply();
        return next;
    }
}
