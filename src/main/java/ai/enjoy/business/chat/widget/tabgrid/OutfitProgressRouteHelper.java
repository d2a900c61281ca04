/*
 * Builds the argument maps for two moment routes and launches one of them for an outfit grid item:
 * items whose generation status is "PROGRESS" go to the progress-detail route, and all others go
 * to the detail route. The progress path copies fields from the item and its server data into
 * nested maps, leaves out null values and formats times as ISO-8601 text. The detail path converts
 * the first resource of the server data to a plain map through a Gson round trip. All methods are
 * static and keep no state.
 */
package ai.enjoy.business.chat.widget.tabgrid;

import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.net.api.common.AiGeneratorProgressVO;
import ai.enjoy.net.api.cultivation.OutfitItemVO;
import ai.enjoy.pages.route.RouterNav;

import android.app.Activity;

import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public final class OutfitProgressRouteHelper {
    private static final String MOMENT_FEATURE_TYPE_OUTFIT = "OUTFIT";
    private static final String MOMENT_FROM_USER_PROFILE = "userProfile";

    private OutfitProgressRouteHelper() {
    }

    /**
     * Does nothing when either argument is null; otherwise exactly one of the two routes is
     * launched.
     */
    public static void openOutfitDetailOrProgress(Activity activity, ChatOutfitItemData item) {
        if (activity == null || item == null) return;
        if (isProgressOutfit(item)) {
            RouterNav.launchFlutterActivity(activity, "/flutter/moments/progress-detail", buildProgressDetailParams(item));
            return;
        }
        RouterNav.launchFlutterActivity(activity, "/flutter/moments/detail", buildOutfitDetailParams(item));
    }

    public static boolean isProgressOutfit(ChatOutfitItemData item) {
        // The match is exact and case-sensitive, so "progress" or a null status opens the detail
        // route instead.
        return item != null && "PROGRESS".equals(item.getGenStatus());
    }

    public static Map<String, Object> buildProgressDetailParams(ChatOutfitItemData item) {
        Map<String, Object> params = new HashMap<>();
        params.put("progress", buildProgressItemParams(item));
        return params;
    }

    public static Map<String, Object> buildOutfitDetailParams(ChatOutfitItemData item) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", MOMENT_FROM_USER_PROFILE);

        Map<String, Object> moment = new HashMap<>();
        OutfitItemVO vo = item != null ? item.getServerData() : null;
        // Only the first resource is sent. With no server data or an empty list, the moment map is
        // still added, just without a "resource" key.
        if (vo != null && vo.getResource() != null && !vo.getResource().isEmpty()) {
            Gson gson = new Gson();
            // Serializing to JSON and reading it back as a Map turns the object into plain maps,
            // lists, strings, booleans and Doubles (Gson reads every JSON number as a Double), so
            // the route receives no custom object types.
            Map<String, Object> resource = gson.fromJson(gson.toJson(vo.getResource().get(0)), Map.class);
            moment.put("resource", resource);
        }
        params.put("moment", moment);
        return params;
    }

    private static Map<String, Object> buildProgressItemParams(ChatOutfitItemData item) {
        Map<String, Object> params = new HashMap<>();
        OutfitItemVO vo = item != null ? item.getServerData() : null;

        putIfNotNull(params, "momentId", vo != null ? vo.getMomentId() : null);
        putIfNotNull(params, "gmtCreated", formatTimestamp(vo != null ? vo.getGmtCreated() : null));
        putIfNotNull(params, "progress", item != null ? item.getProgress() : null);
        putIfNotNull(params, "aiTaskProgress", buildAiTaskProgressParams(vo != null ? vo.getAiTaskProgress() : null));
        putIfNotNull(params, "genStatus", item != null ? item.getGenStatus() : null);
        // featureType is the only key set unconditionally; every other key is absent, rather than
        // null, when its source is missing.
        params.put("featureType", MOMENT_FEATURE_TYPE_OUTFIT);
        putIfNotNull(params, "subFeatureType", vo != null ? vo.getSubFeatureType() : null);
        putIfNotNull(params, "companion", buildCompanionParams(vo));
        return params;
    }

    private static Map<String, Object> buildAiTaskProgressParams(AiGeneratorProgressVO vo) {
        if (vo == null) return null;

        Map<String, Object> params = new HashMap<>();
        putIfNotNull(params, "ratio", vo.getRatio());
        putIfNotNull(params, "queueCount", vo.getQueueCount());
        putIfNotNull(params, "progressTime", formatEpochMillis(vo.getProgressTime()));
        putIfNotNull(params, "finish", vo.getFinish());
        putIfNotNull(params, "generatorPlanId", vo.getGeneratorPlanId());
        return params;
    }

    /**
     * Returns an empty map, not null, when the server data exists but all three fields are null,
     * so "companion" is then present but empty.
     */
    private static Map<String, Object> buildCompanionParams(OutfitItemVO vo) {
        if (vo == null) return null;

        Map<String, Object> params = new HashMap<>();
        putIfNotNull(params, "userId", vo.getFeatureId());
        putIfNotNull(params, "givenName", vo.getFeatureName());
        putIfNotNull(params, "userType", vo.getUserType() != null ? vo.getUserType().name() : null);
        return params;
    }

    private static String formatTimestamp(Timestamp timestamp) {
        return timestamp != null ? formatEpochMillis(timestamp.getTime()) : null;
    }

    /**
     * Timestamp.toInstant().toString() renders ISO-8601 text in UTC ending in Z, whatever the
     * device time zone.
     */
    private static String formatEpochMillis(Long epochMillis) {
        return epochMillis != null ? new Timestamp(epochMillis).toInstant().toString() : null;
    }

    private static void putIfNotNull(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
