/*
 * Singleton that keeps A/B experiment values as a map from feature id to string value, in three
 * layers: a JSON copy in SharedPreferences via SPUtil, an in-memory map loaded from it lazily, and
 * typed enum fields decoded from that map. checkAB loads the stored map and fetches from the
 * server only when some requested id has no non-empty value. Network results and
 * applyExperimentMap both merge new values over the stored map, save it, replace the memory map
 * and re-decode the typed fields. Typed getters stay at null or false until a load, apply or fetch
 * has set them.
 */
package ai.enjoy.mgr;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.companion.ExperimentApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.SPUtil;

import android.content.Context;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A/B 实验管理器（内存缓存 + Gson(SP) 持久化）。
 *
 * <pre>
 * ABTestManager.getInstance().checkAB("tutorial_flow,chat_keyboard_mode");
 * boolean hit = ABTestManager.getInstance().isExperimentCacheComplete("tutorial_flow");
 * GuideConstants.TutorialFlowType flowType = ABTestManager.getInstance().getTutorialFlowType();
 * </pre>
 */
public class ABTestManager {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final ABTestManager INSTANCE = new ABTestManager();
    }

    public static ABTestManager getInstance() {
        return Holder.INSTANCE;
    }

    private final Gson gson = RetrofitAPIManager.getInstance().createGson();

    private static final String TAG = "ABTestManager";

    private static final String SP_KEY_AB_TEST_INFO = "ab_test_info";

    /**
     * The TypeToken keeps the generic Map<String, String> type so Gson decodes into string values
     * rather than a raw map.
     */
    private static final Type EXPERIMENT_MAP_TYPE =
            new TypeToken<Map<String, String>>() {}.getType();

    /**
     * Null until the first load, apply or fetch; getExperimentMap hands out this same reference.
     */
    private Map<String, String> experimentMapInMemory;

    /**
     * Makes the disk read happen at most once; set by load, apply and fetch, cleared only by
     * clearExperimentCache.
     */
    private boolean experimentMemoryLoaded = false;

    /**
     * Each typed field is recomputed from the whole map whenever it changes.
     */
    private GuideConstants.TutorialFlowType tutorialFlowType;

    private GuideConstants.TutorialFreeTrialType tutorialFreeTrialType;

    private GuideConstants.ChatTextDisplayMode chatTextDisplayMode;

    private GuideConstants.ChatAutoReplyEnum chatAutoReplyEnum;

    private GuideConstants.ChatKeyboardEnum chatKeyboardEnum;

    private GuideConstants.TutorialForceCafeMapEnum tutorialForceCafeMapEnum;

    private boolean coldStartEntryChat;

    /**
     * Example: for "tutorial_flow,chat_keyboard_mode" with a stored map holding only
     * tutorial_flow, the second id is missing, so a request is sent with the same string. The
     * fetch is asynchronous and has no callback, so typed getters keep their old values until the
     * response arrives.
     */
    public void checkAB(String featureIds) {
        String target = TextUtils.isEmpty(featureIds)
                ? GuideConstants.getAllExperimentFeatureIds()
                : featureIds;
        loadExperimentFromDiskToMemory();
        if (isCacheValidForFeatureIds(target, experimentMapInMemory)) {
            XLog.tag(TAG).d("checkAB: cache hit for featureIds=%s", target);
            return;
        }
        XLog.tag(TAG).i("checkAB: cache miss, refresh from list, featureIds=%s", target);
        refreshExperimentFromList(target, null);
    }

    public void checkAB() {
        checkAB(GuideConstants.getAllExperimentFeatureIds());
    }

    /**
     * Same check as checkAB but with no network call; the first call still loads the disk map and
     * fills the typed fields.
     */
    public boolean isExperimentCacheComplete(String featureIds) {
        String target = TextUtils.isEmpty(featureIds)
                ? GuideConstants.getAllExperimentFeatureIds()
                : featureIds;
        loadExperimentFromDiskToMemory();
        return isCacheValidForFeatureIds(target, experimentMapInMemory);
    }

    public void applyExperimentMap(Map<String, String> map) {
        // A null or empty map is ignored, so it cannot clear stored values.
        if (map == null || map.isEmpty()) {
            return;
        }
        // Merges over the disk copy, not the memory map; new values override old ones per key.
        Map<String, String> merged = mergeExperimentMaps(loadExperimentFromDisk(), map);
        saveExperimentToDisk(merged);
        experimentMapInMemory = merged;
        experimentMemoryLoaded = true;
        parseTypedFieldsFromMap(merged);
        XLog.tag(TAG).d("applyExperimentMap: keys=%s", merged.keySet());
    }

    public void parseExperimentMap(Map<String, String> map) {
        applyExperimentMap(map);
    }

    /**
     * Returns the live internal map, not a copy, so changes made through it skip persistence.
     */
    public Map<String, String> getExperimentMap() {
        return experimentMapInMemory;
    }

    public boolean isColdStartEntryChat() {
        return coldStartEntryChat;
    }

    public GuideConstants.TutorialFlowType getTutorialFlowType() {
        return tutorialFlowType;
    }

    public GuideConstants.TutorialFreeTrialType getTutorialFreeTrialType() {
        return tutorialFreeTrialType;
    }

    public GuideConstants.ChatTextDisplayMode getChatTextDisplayMode() {
        return chatTextDisplayMode;
    }

    public GuideConstants.ChatAutoReplyEnum getChatAutoReplyEnum() {
        return chatAutoReplyEnum;
    }

    public GuideConstants.ChatKeyboardEnum getChatKeyboardEnum() {
        return chatKeyboardEnum;
    }

    public GuideConstants.TutorialForceCafeMapEnum getTutorialForceCafeMapEnum() {
        return tutorialForceCafeMapEnum;
    }

    /**
     * On success the response data is merged over the disk map; a null data merges to the stored
     * map unchanged. onComplete runs on both success and failure, and on failure every cache layer
     * is left as it was.
     */
    public void refreshExperimentFromList(String featureIds, Runnable onComplete) {
        ExperimentApiService api = RetrofitAPIManager.getInstance()
                .provideClientApi(ExperimentApiService.class);
        api.listExperiment(featureIds).enqueue(
                new CommonCallback<BaseResponse<Map<String, String>>, Map<String, String>>(null) {
                    @Override
                    public void onResponseDo(
                            Call<BaseResponse<Map<String, String>>> call,
                            Response<BaseResponse<Map<String, String>>> response,
                            Map<String, String> data) {
                        Map<String, String> merged = mergeExperimentMaps(
                                loadExperimentFromDisk(), data);
                        saveExperimentToDisk(merged);
                        experimentMapInMemory = merged;
                        experimentMemoryLoaded = true;
                        parseTypedFieldsFromMap(merged);
                        XLog.tag(TAG).i("refreshExperimentFromList: success, keys=%s",
                                merged.keySet());
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<Map<String, String>>> call, Throwable t) {
                        // Keeps CommonCallback's own failure handling before the local logging.
                        super.onFailure(call, t);
                        XLog.tag(TAG).e("refreshExperimentFromList: failed", t);
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                });
    }

    public void clearExperimentCache() {
        experimentMapInMemory = null;
        experimentMemoryLoaded = false;
        resetTypedExperimentFields();
        // With the key removed, the next load reads an empty map, so any later checkAB will fetch.
        SPUtil.remove(getContext(), SP_KEY_AB_TEST_INFO);
    }

    private void loadExperimentFromDiskToMemory() {
        // Once loaded, later changes to the stored string are not re-read.
        if (experimentMemoryLoaded) {
            return;
        }
        Map<String, String> fromDisk = loadExperimentFromDisk();
        experimentMapInMemory = fromDisk;
        experimentMemoryLoaded = true;
        // Runs even for an empty map, so the typed fields are reset to their defaults.
        parseTypedFieldsFromMap(fromDisk);
        XLog.tag(TAG).d("loadExperimentFromDiskToMemory: keys=%s", fromDisk.keySet());
    }

    private Map<String, String> loadExperimentFromDisk() {
        String json = SPUtil.getString(getContext(), SP_KEY_AB_TEST_INFO, "");
        if (TextUtils.isEmpty(json)) {
            // A missing key yields the "" default, which lands here.
            return new HashMap<>();
        }
        try {
            Map<String, String> map = gson.fromJson(json, EXPERIMENT_MAP_TYPE);
            // Gson returns null for a JSON null literal; this and malformed JSON both yield a new
            // empty map, so callers never get null.
            return map != null ? map : new HashMap<>();
        } catch (Exception e) {
            XLog.tag(TAG).e("loadExperimentFromDisk: decode failed", e);
            return new HashMap<>();
        }
    }

    private void saveExperimentToDisk(Map<String, String> map) {
        // A null map deletes the stored entry; an encode failure is only logged and leaves the
        // previous stored string in place.
        if (map == null) {
            SPUtil.remove(getContext(), SP_KEY_AB_TEST_INFO);
            return;
        }
        try {
            SPUtil.put(getContext(), SP_KEY_AB_TEST_INFO, gson.toJson(map));
        } catch (Exception e) {
            XLog.tag(TAG).e("saveExperimentToDisk: encode failed", e);
        }
    }

    private boolean isCacheValidForFeatureIds(String featureIds,
            Map<String, String> experimentMap) {
        // An empty map is never valid, so a first launch with nothing stored always fetches.
        if (TextUtils.isEmpty(featureIds) || experimentMap == null || experimentMap.isEmpty()) {
            return false;
        }
        // Each entry is trimmed before lookup and blank entries are skipped; "tutorial_flow,
        // ,chat_auto_reply" checks two keys, and a value of "" counts as missing.
        String[] ids = featureIds.split(",");
        for (String id : ids) {
            if (id == null) {
                continue;
            }
            String trimmed = id.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (TextUtils.isEmpty(experimentMap.get(trimmed))) {
                return false;
            }
        }
        return true;
    }

    private Map<String, String> mergeExperimentMaps(Map<String, String> base,
            Map<String, String> updates) {
        // Keys are only added or overwritten, never removed: base {a=1, b=2} with updates {b=3}
        // gives {a=1, b=3}.
        Map<String, String> merged = new HashMap<>();
        if (base != null) {
            merged.putAll(base);
        }
        if (updates != null) {
            merged.putAll(updates);
        }
        return merged;
    }

    private void parseTypedFieldsFromMap(Map<String, String> experimentMap) {
        // Resetting first means a null or empty map leaves every field at null or false instead of
        // keeping earlier values.
        resetTypedExperimentFields();
        if (experimentMap == null || experimentMap.isEmpty()) {
            return;
        }
        tutorialFlowType = GuideConstants.TutorialFlowType.fromName(
                experimentMap.get("tutorial_flow"));
        tutorialFreeTrialType = GuideConstants.TutorialFreeTrialType.fromName(
                experimentMap.get("tutorial_free_trial"));
        chatTextDisplayMode = GuideConstants.ChatTextDisplayMode.fromName(
                experimentMap.get("chat_text_display_mode"));
        chatAutoReplyEnum = GuideConstants.ChatAutoReplyEnum.fromName(
                experimentMap.get("chat_auto_reply"));
        chatKeyboardEnum = GuideConstants.ChatKeyboardEnum.fromName(
                experimentMap.get("chat_keyboard_mode"));
        tutorialForceCafeMapEnum = GuideConstants.TutorialForceCafeMapEnum.fromName(
                experimentMap.get("tutorial_force_cafe_map"));
        // Only the exact string "true" turns this on; "True" or "1" leave it false.
        coldStartEntryChat = "true".equals(
                experimentMap.get("cold_start_entry_chat"));
    }

    private void resetTypedExperimentFields() {
        tutorialFlowType = null;
        tutorialFreeTrialType = null;
        chatTextDisplayMode = null;
        chatAutoReplyEnum = null;
        chatKeyboardEnum = null;
        tutorialForceCafeMapEnum = null;
        coldStartEntryChat = false;
    }

    private Context getContext() {
        // The application instance serves as the Context for every SPUtil read, write and remove.
        return EnjoyApplication.getAppInstance();
    }
}
