/*
 * Keeps one process-wide MockConfig in sync with key-value storage through CommonSPUtil. The
 * constructor loads every stored value into the config once; afterwards each setter and path
 * method updates the in-memory config first and then writes the same value back under its key.
 * MockInterceptor reads the config through getInstance, so changes made here take effect on the
 * next request without a reload.
 */
package ai.enjoy.net.mock;

import ai.enjoy.utils.CommonSPUtil;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class MockConfigManager {
    private static final String KEY_MOCK_BASE_URL = "mock_config_base_url";
    private static final String KEY_MOCK_ENABLED = "mock_config_enabled";
    private static final String KEY_HOST_OVERRIDE_BASE_URL = "mock_config_host_override_base_url";
    private static final String KEY_HOST_OVERRIDE_ENABLED = "mock_config_host_override_enabled";
    private static final String KEY_MOCK_PATHS = "mock_config_paths";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile MockConfigManager instance;
    private final Context context;
    private final Gson gson;
    private final MockConfig config;

    private MockConfigManager(Context context) {
        // Keeps the application context so the singleton does not hold an Activity passed in by a
        // caller.
        this.context = context.getApplicationContext();
        this.gson = new Gson();
        this.config = new MockConfig();
        // Runs before the instance is returned, so the first reader already sees stored values.
        loadFromStorage();
    }

    /**
     * Only the context of the first call is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static MockConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MockConfigManager.class) {
                if (instance == null) {
                    instance = new MockConfigManager(context);
                }
            }
        }
        return instance;
    }

    public MockConfig getConfig() {
        return config;
    }

    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        CommonSPUtil.put(context, KEY_MOCK_ENABLED, enabled);
    }

    public void setMockBaseUrl(String mockBaseUrl) {
        config.setMockBaseUrl(mockBaseUrl);
        // Stores "" for null so storage and the normalised config field agree.
        CommonSPUtil.put(context, KEY_MOCK_BASE_URL, mockBaseUrl != null ? mockBaseUrl : "");
    }

    public void setHostOverrideEnabled(boolean enabled) {
        config.setHostOverrideEnabled(enabled);
        CommonSPUtil.put(context, KEY_HOST_OVERRIDE_ENABLED, enabled);
    }

    public void setHostOverrideBaseUrl(String url) {
        config.setHostOverrideBaseUrl(url);
        CommonSPUtil.put(context, KEY_HOST_OVERRIDE_BASE_URL, url != null ? url : "");
    }

    public void addMockPath(String path) {
        // Null or empty paths are dropped, as an empty path could never equal a request path.
        if (path == null || path.isEmpty()) return;
        config.getMockPaths().add(path);
        // The whole set is rewritten as JSON on every change, not just the added entry.
        persistPaths();
    }

    public void removeMockPath(String path) {
        // Removing a path that is absent still rewrites storage unchanged.
        config.getMockPaths().remove(path);
        persistPaths();
    }

    public void clearAllMockPaths() {
        config.getMockPaths().clear();
        persistPaths();
    }

    private void loadFromStorage() {
        String mockBaseUrl = CommonSPUtil.getString(context, KEY_MOCK_BASE_URL, "");
        boolean mockEnabled = CommonSPUtil.getBoolean(context, KEY_MOCK_ENABLED, false);
        config.setMockBaseUrl(mockBaseUrl);
        config.setEnabled(mockEnabled);

        String hostOverrideUrl = CommonSPUtil.getString(context, KEY_HOST_OVERRIDE_BASE_URL, "");
        boolean hostOverrideEnabled = CommonSPUtil.getBoolean(context, KEY_HOST_OVERRIDE_ENABLED, false);
        config.setHostOverrideBaseUrl(hostOverrideUrl);
        config.setHostOverrideEnabled(hostOverrideEnabled);

        String pathsJson = CommonSPUtil.getString(context, KEY_MOCK_PATHS, "");
        // An empty stored value means no paths were saved, leaving the default empty set.
        if (pathsJson != null && !pathsJson.isEmpty()) {
            try {
                // TypeToken keeps the HashSet<String> generic type, which Gson needs to build a
                // typed set.
                Type type = new TypeToken<HashSet<String>>() {}.getType();
                Set<String> paths = gson.fromJson(pathsJson, type);
                if (paths != null) {
                    config.setMockPaths(paths);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void persistPaths() {
        // Serialises the live set as a JSON array, the form loadFromStorage parses back into a
        // HashSet.
        String json = gson.toJson(config.getMockPaths());
        CommonSPUtil.put(context, KEY_MOCK_PATHS, json);
    }
}
