/*
 * Opens the Flutter match3 game route from an Activity, building its parameters from a place and
 * optional companions. The launch overloads funnel into one method. For an Activity that
 * implements Match3UiHost, that method calls onMatch3WillOpen and records the Activity in a weak
 * map before routing. The host must then call onHostResumed from onResume, which removes the
 * record and calls onMatch3DidClose, so each open is paired with one close.
 */
package ai.enjoy.business.game;

import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.pages.route.RouterNav;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 启动 Flutter match3 游戏封装。
 */
public final class Match3Launcher {

    /**
     * 可选 Host：打开前/返回后回调。
     */
    public interface Match3UiHost {
        /**
         * Called before pushing the game route.
         */
        void onMatch3WillOpen();

        /**
         * Called when the host resumes after the game was opened.
         */
        void onMatch3DidClose();
    }

    private static final String PARAM_KEY_LOCATION_TYPE = "locationType";
    private static final String PARAM_KEY_USER_LOCATION_ID = "userLocationId";
    private static final String PARAM_KEY_COMPANION_USER_IDS = "companionUserIds";
    private static final String PARAM_KEY_TOP_MODE = "topMode";
    /**
     * 记录已触发 {@link Match3UiHost#onMatch3WillOpen()} 的 Activity，{@code onResume} 时配对回调。
     */
    private static final WeakHashMap<Activity, Boolean> PENDING_UI_RESTORE = new WeakHashMap<>();

    private Match3Launcher() {
    }

    public static void launch(Activity activity, PlaceInfoProvider placeInfoProvider) {
        // A null provider quietly cancels the launch rather than opening the game without a place.
        if (placeInfoProvider == null) {
            return;
        }
        launch(activity, placeInfoProvider.getUserLocationId(), placeInfoProvider.getLocationType(),
                placeInfoProvider.getCompanionUserIds());
    }

    public static void launch(Activity activity, Long userLocationId, LocationTypeEnum locationType) {
        // Passing null companions leaves companionUserIds out of the parameters.
        launch(activity, userLocationId, locationType, null);
    }

    /**
     * 启动 match3 游戏
     *
     * @param activity        当前 Activity
     * @param userLocationId  场所 ID
     * @param locationType    场所类型
     * @param companionUserIds 同行 userId 列表；为空则不向 Flutter 传 {@code companionUserIds}
     */
    public static void launch(Activity activity, Long userLocationId, LocationTypeEnum locationType,
                              List<Long> companionUserIds) {
        // Without an Activity there is nothing to route from or to restore, so the launch is
        // dropped.
        if (activity == null) {
            return;
        }
        if (activity instanceof Match3UiHost) {
            ((Match3UiHost) activity).onMatch3WillOpen();
            // Recorded after the open callback so onHostResumed can pair it; the WeakHashMap lets
            // a destroyed Activity be collected even though its entry is never cleared.
            PENDING_UI_RESTORE.put(activity, true);
        }
        RouterNav.launchFlutterActivity(activity, "/flutter/game/match3",
                buildParams(userLocationId, locationType, companionUserIds));
    }

    /**
     * 由宿主在 {@code onResume()} 中调用，对配对过的 {@link Match3UiHost} 执行 {@link Match3UiHost#onMatch3DidClose()}。
     */
    public static void onHostResumed(Activity activity) {
        if (activity == null) {
            return;
        }
        // remove both reads and clears the mark, so a second onResume after one launch does not
        // call onMatch3DidClose again.
        Boolean pending = PENDING_UI_RESTORE.remove(activity);
        // Activities that never launched, or that are not hosts, are skipped.
        if (Boolean.TRUE.equals(pending) && activity instanceof Match3UiHost) {
            ((Match3UiHost) activity).onMatch3DidClose();
        }
    }

    private static Map<String, Object> buildParams(Long userLocationId, LocationTypeEnum locationType,
                                                    List<Long> companionUserIds) {
        Map<String, Object> params = new HashMap<>();
        // Ids that are null, zero or negative are left out; for example, 0L sends no
        // userLocationId.
        if (userLocationId != null && userLocationId > 0) {
            params.put(PARAM_KEY_USER_LOCATION_ID, userLocationId);
        }
        if (locationType != null) {
            // Sent as the enum constant's name string.
            params.put(PARAM_KEY_LOCATION_TYPE, locationType.name());
        }
        if (companionUserIds != null && !companionUserIds.isEmpty()) {
            // 只保留有效的正数 userId，并以字符串形式传给 Flutter
            List<String> ids = new ArrayList<>();
            for (Long uid : companionUserIds) {
                // For example, [5, null, -1, 12] becomes ["5", "12"]; if every id is dropped, the
                // key is left out.
                if (uid != null && uid > 0) {
                    ids.add(String.valueOf(uid));
                }
            }
            if (!ids.isEmpty()) {
                params.put(PARAM_KEY_COMPANION_USER_IDS, ids);
            }
        }
        // topMode is set to true on every launch, whatever the other inputs are.
        params.put(PARAM_KEY_TOP_MODE, true);
        return params;
    }
}
