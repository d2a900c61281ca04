/*
 * Launches a Flutter story page for a result under one fixed request code, and turns the returned
 * intent into a map with String keys. Callers start the page with a route constant and argument
 * map. In the activity result they filter with isChatStoryRuntimeRequest and then call
 * parseResultData. The result key constants name the entries to read from that map.
 */
package ai.enjoy.business.chat.privatechat;

import ai.enjoy.base.StartFlutterPageForResult;
import ai.enjoy.pages.route.RouterNav;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Owns the Native -> Flutter story runtime bridge route and result payload.
 */
public final class ChatStoryRuntimeRouter {

    /**
     * Request code that lets the activity result handler tell this launch apart from other
     * results.
     */
    public static final int REQUEST_CODE_CHAT_STORY_RUNTIME = 2056;

    public static final String ROUTE_START_STORY = "/iap/story/start";
    public static final String ROUTE_CONTINUE_STORY = "/iap/story/continue";
    /**
     * Keys that callers read from the map returned by parseResultData.
     */
    public static final String RESULT_KEY_LOCATION_ID = "locationId";
    public static final String RESULT_KEY_STORY_ID = "storyId";

    private ChatStoryRuntimeRouter() {
    }

    public static void launchForResult(Activity activity, String initialRoute, Map<String, Object> arguments) {
        RouterNav.launchFlutterActivityForResult(activity, initialRoute, arguments, REQUEST_CODE_CHAT_STORY_RUNTIME);
    }

    public static boolean isChatStoryRuntimeRequest(int requestCode) {
        return requestCode == REQUEST_CODE_CHAT_STORY_RUNTIME;
    }

    /**
     * Returns null when the parsed Flutter result is empty. Returns an empty map when the "data"
     * entry is absent or not a map. Otherwise it returns a new map, so {"storyId": "s", 7: "x"}
     * yields {"storyId": "s"}.
     */
    public static Map<String, Object> parseResultData(int resultCode, Intent data) {
        Map<String, Object> flutterResult = StartFlutterPageForResult.parseFlutterResult(resultCode, data);
        if (flutterResult.isEmpty()) {
            return null;
        }
        Object result = flutterResult.get("data");
        if (result instanceof Map) {
            Map<?, ?> sourceMap = (Map<?, ?>) result;
            Map<String, Object> resultMap = new HashMap<>();
            // Only String keys are carried over
            for (Map.Entry<?, ?> entry : sourceMap.entrySet()) {
                Object key = entry.getKey();
                if (key instanceof String) {
                    resultMap.put((String) key, entry.getValue());
                }
            }
            return resultMap;
        }
        return Collections.emptyMap();
    }
}
