/*
 * Stores and resolves a backend address override in shared preferences under two keys, and works
 * only when the build is not the official flavor. applyBackend writes a normalized type, plus a
 * normalized URL for the custom type. clearBackendOverride removes both keys. resolveServerUrl
 * reads the stored type back and turns it into a fixed address, the stored custom URL, or the
 * caller's default. Every method that reads or writes storage checks isOverrideEnabled first, so
 * on the official flavor nothing is written and resolveServerUrl returns the default.
 */
package ai.enjoy.debug;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.utils.CommonSPUtil;
import ai.enjoy.utils.EnjoyBuildConfig;

import android.text.TextUtils;

/**
 * The backend override of debug builds (keys debug_backend_*), reached by DebugNetworkConfigBridge.
 */
public final class DebugNetworkConfig {

    private DebugNetworkConfig() {
    }

    /**
     * These are the only four accepted type values; normalizeType turns any other input into
     * TYPE_CUSTOM.
     */
    public static final String TYPE_RELEASE = "release";
    public static final String TYPE_PRERELEASE = "prerelease";
    public static final String TYPE_TEST = "test";
    public static final String TYPE_CUSTOM = "custom";

    private static final String KEY_BACKEND_TYPE = "debug_backend_type";
    private static final String KEY_BACKEND_CUSTOM_URL = "debug_backend_custom_url";

    /**
     * Every storage access below returns early, returns "", or falls back to the default when this
     * is false.
     */
    public static boolean isOverrideEnabled() {
        return !EnjoyBuildConfig.isOfficialFlavor();
    }

    public static void applyBackend(String type, String customUrl) {
        if (!isOverrideEnabled()) {
            return;
        }
        String normalizedType = normalizeType(type);
        CommonSPUtil.put(EnjoyApplication.getAppInstance(), KEY_BACKEND_TYPE, normalizedType);
        // Only the custom type keeps a URL; any other type removes the URL, so getStoredCustomUrl
        // then reports "".
        if (TYPE_CUSTOM.equals(normalizedType)) {
            CommonSPUtil.put(EnjoyApplication.getAppInstance(), KEY_BACKEND_CUSTOM_URL, normalizeUrl(customUrl));
        } else {
            CommonSPUtil.remove(EnjoyApplication.getAppInstance(), KEY_BACKEND_CUSTOM_URL);
        }
    }

    public static void clearBackendOverride() {
        if (!isOverrideEnabled()) {
            return;
        }
        CommonSPUtil.remove(EnjoyApplication.getAppInstance(), KEY_BACKEND_TYPE);
        CommonSPUtil.remove(EnjoyApplication.getAppInstance(), KEY_BACKEND_CUSTOM_URL);
    }

    public static String getStoredType() {
        if (!isOverrideEnabled()) {
            return "";
        }
        // Yields "" when no type was ever applied or it was cleared, which resolveServerUrl treats
        // as no override.
        return CommonSPUtil.getString(EnjoyApplication.getAppInstance(), KEY_BACKEND_TYPE, "");
    }

    public static String getStoredCustomUrl() {
        if (!isOverrideEnabled()) {
            return "";
        }
        return CommonSPUtil.getString(EnjoyApplication.getAppInstance(), KEY_BACKEND_CUSTOM_URL, "");
    }

    public static String resolveServerUrl(String defaultUrl) {
        if (!isOverrideEnabled()) {
            return defaultUrl;
        }
        String storedType = getStoredType();
        if (TextUtils.isEmpty(storedType)) {
            return defaultUrl;
        }
        // A stored custom URL with surrounding spaces and no trailing slash comes back trimmed
        // with "/" appended, and a blank one falls back to defaultUrl. Types stored by other means
        // reach the default branch.
        switch (storedType) {
            case TYPE_PRERELEASE:
                return "https://staging.example";
            case TYPE_TEST:
                return "http://203.0.113.26:30015/";
            case TYPE_CUSTOM:
                String customUrl = normalizeUrl(getStoredCustomUrl());
                return TextUtils.isEmpty(customUrl) ? defaultUrl : customUrl;
            case TYPE_RELEASE:
                return "https://api.example/";
            default:
                return defaultUrl;
        }
    }

    /**
     * True while an override is in force, that is while resolveServerUrl does not hand back the
     * default it is given.
     */
    public static boolean isServerUrlChangedFromDefault() {
        String defaultUrl = "";
        return !defaultUrl.equals(resolveServerUrl(defaultUrl));
    }

    /**
     * Matching is exact: null, "" or "Test" all become "custom".
     */
    public static String normalizeType(String type) {
        if (TYPE_RELEASE.equals(type) || TYPE_PRERELEASE.equals(type)
                || TYPE_TEST.equals(type) || TYPE_CUSTOM.equals(type)) {
            return type;
        }
        return TYPE_CUSTOM;
    }

    /**
     * Null or blank input gives "". For example, "  abc " becomes "abc/", while "abc/" is returned
     * as is.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        if (!trimmed.endsWith("/")) {
            trimmed += "/";
        }
        return trimmed;
    }
}
