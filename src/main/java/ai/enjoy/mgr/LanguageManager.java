/*
 * Persists a user-chosen app language in private SharedPreferences and applies it to the app's
 * resources. It either updates the application context in place or returns a reconfigured context
 * from attachBaseContext. Codes entering or leaving storage pass through
 * normalizePersistedLanguageCode, which turns input such as "zh_TW" into a canonical tag like
 * "zh-Hant-TW". The word "system" is never stored; instead it clears the saved value. When nothing
 * is saved, the readers fall back to the device's first system locale, formatted the same way.
 */
package ai.enjoy.mgr;

import ai.enjoy.utils.DeviceTerritoryUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public class LanguageManager {

    private static final String PREFERENCE_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "current_language";

    public static final String LANGUAGE_CHINESE_SIMPLIFIED = "zh-Hans-CN";

    public static final String LANGUAGE_CHINESE_TRADITIONAL = "zh-Hant-TW";

    public static final String LANGUAGE_ENGLISH = "en";

    public static final String LANGUAGE_SPANISH = "es";
    public static final String LANGUAGE_JAPANESE = "ja";
    public static final String LANGUAGE_FRENCH = "fr";
    public static final String LANGUAGE_GERMAN = "de";
    public static final String LANGUAGE_KOREAN = "ko";

    /**
     * 使用系统语言
     */
    public static final String LANGUAGE_SYSTEM = "system";

    /**
     * Does nothing when no valid language is saved, so the current configuration stays untouched.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        String language = getSavedLanguage(appContext);
        if (language != null) {
            applyLanguage(appContext, language);
        }
    }

    /**
     * Input is normalized first, so "System" or " system " also go to clearLanguage. Null, blank
     * or unparseable input returns false without touching storage. The value is written
     * synchronously with commit. The locale is applied and the territory cache reset only after
     * that write succeeds.
     */
    public static boolean setLanguage(Context context, String language) {
        Context appContext = context.getApplicationContext();
        String normalizedLanguage = normalizePersistedLanguageCode(language);
        if (LANGUAGE_SYSTEM.equals(normalizedLanguage)) {
            return clearLanguage(appContext);
        }
        if (normalizedLanguage == null) {
            return false;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(
                PREFERENCE_NAME,
                Context.MODE_PRIVATE
        );
        boolean saved = prefs.edit()
                .putString(KEY_LANGUAGE, normalizedLanguage)
                .commit();
        if (!saved) {
            return false;
        }
        applyLanguage(appContext, normalizedLanguage);
        DeviceTerritoryUtil.clearLanguageTerritoryCache();
        return true;
    }

    /**
     * Returns the normalized saved code. With nothing saved, it returns the system locale in the
     * same format; for example, a Hong Kong Chinese device yields "zh-Hant-HK".
     */
    public static String getCurrentLanguage(Context context) {
        Context appContext = context.getApplicationContext();
        String savedLanguage = getSavedLanguage(appContext);
        if (savedLanguage != null) {
            return savedLanguage;
        }
        return getSystemLanguage(appContext);
    }

    /**
     * For example, "zh-Hant-TW" becomes "zh-Hant" and "en-US" becomes "en".
     */
    public static String getCurrentLanguageShort(Context context) {
        String language = getCurrentLanguage(context);
        return toShortLanguageCode(language);
    }

    public static Locale getCurrentLocale(Context context) {
        String language = getCurrentLanguage(context);
        return parseLanguageCode(language);
    }

    /**
     * Removes the saved value synchronously. Only if that succeeds does it re-apply the system
     * locale, so the in-place configuration stops using the old choice.
     */
    public static boolean clearLanguage(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(
                PREFERENCE_NAME,
                Context.MODE_PRIVATE
        );
        boolean removed = prefs.edit()
                .remove(KEY_LANGUAGE)
                .commit();
        if (!removed) {
            return false;
        }
        applyLanguage(appContext, getSystemLanguage(appContext));
        DeviceTerritoryUtil.clearLanguageTerritoryCache();
        return true;
    }

    public static boolean hasCustomLanguage(Context context) {
        Context appContext = context.getApplicationContext();
        return getSavedLanguage(appContext) != null;
    }

    /**
     * Reads preferences from the given context itself rather than its application context. With no
     * saved language it returns the same context unchanged; otherwise it returns a new
     * configuration context whose resources use the saved locale.
     */
    public static Context attachBaseContext(Context context) {
        String language = getSavedLanguage(context);
        if (language != null) {
            return updateContextLocale(context, language);
        }
        return context;
    }

    /**
     * Copies the current configuration so other settings survive, then swaps in a single-locale
     * list. The original context's resources are left as they were; only the returned context
     * carries the locale.
     */
    private static Context updateContextLocale(Context context, String language) {
        Locale locale = parseLanguageCode(language);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        LocaleList localeList = new LocaleList(locale);
        // LocaleList.setDefault changes the process-wide default list, not just this
        // configuration.
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);

        return context.createConfigurationContext(config);
    }

    /**
     * Follows the same steps as updateContextLocale, but writes the configuration back into the
     * context's own Resources in place. Code already holding those resources therefore sees the
     * new locale.
     */
    private static void applyLanguage(Context context, String language) {
        Locale locale = parseLanguageCode(language);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);

        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Returns null when nothing is saved or the stored text does not parse to a language. A stored
     * value that normalizes differently, such as "zh_TW", is rewritten as "zh-Hant-TW"
     * asynchronously with apply, so later reads skip the rewrite.
     */
    private static String getSavedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFERENCE_NAME,
                Context.MODE_PRIVATE
        );
        String rawSavedLanguage = prefs.getString(KEY_LANGUAGE, null);
        String normalizedLanguage = normalizePersistedLanguageCode(rawSavedLanguage);
        if (normalizedLanguage == null) {
            return null;
        }
        if (!normalizedLanguage.equals(rawSavedLanguage)) {
            prefs.edit()
                    .putString(KEY_LANGUAGE, normalizedLanguage)
                    .apply();
        }
        return normalizedLanguage;
    }

    /**
     * Resources.getSystem reflects the device configuration, so this ignores any locale already
     * applied to the app's own resources.
     */
    private static String getSystemLanguage(Context context) {
        Locale systemLocale = Resources.getSystem()
                .getConfiguration()
                .getLocales()
                .get(0);
        return formatLocale(systemLocale);
    }

    /**
     * Falls back to English when the tag yields an empty language or "und", for example for an
     * empty string.
     */
    private static Locale parseLanguageCode(String language) {
        Locale locale = Locale.forLanguageTag(language);
        if (locale == null || locale.getLanguage().isEmpty() || "und".equals(locale.getLanguage())) {
            return Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Chinese always gets an explicit script and region. Hant is chosen by script Hant or by
     * region TW, HK or MO, and a missing region defaults to TW or CN. So "zh" gives "zh-Hans-CN",
     * "zh-Hant" gives "zh-Hant-TW" and "zh-MO" gives "zh-Hant-MO". Other languages keep their full
     * BCP 47 tag, such as "en-US".
     */
    private static String formatLocale(Locale locale) {
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String script = locale.getScript();
            String region = locale.getCountry();
            if ("Hant".equalsIgnoreCase(script)
                    || "TW".equalsIgnoreCase(region)
                    || "HK".equalsIgnoreCase(region)
                    || "MO".equalsIgnoreCase(region)) {
                return "zh-Hant-" + (region == null || region.isEmpty() ? "TW" : region);
            }
            return "zh-Hans-" + (region == null || region.isEmpty() ? "CN" : region);
        }

        String languageTag = locale.toLanguageTag();
        if (languageTag != null && !languageTag.isEmpty() && !"und".equals(languageTag)) {
            return languageTag;
        }
        return language;
    }

    /**
     * Blank input is returned as given, and "system" passes through. Chinese keeps its script,
     * defaulting to "zh-Hans" when there is none; other languages reduce to the bare language
     * subtag.
     */
    private static String toShortLanguageCode(String language) {
        if (language.trim().isEmpty()) {
            return language;
        }
        if (LANGUAGE_SYSTEM.equals(language)) {
            return LANGUAGE_SYSTEM;
        }

        Locale locale = parseLanguageCode(language);
        String rawLanguage = locale.getLanguage();
        String script = locale.getScript();
        if ("zh".equals(rawLanguage)) {
            if (script == null || script.isEmpty()) {
                return "zh-Hans";
            }
            return "zh-" + script;
        }
        return rawLanguage;
    }

    /**
     * Accepts underscores as separators, so "en_US" becomes "en-US", and matches "system"
     * case-insensitively. Returns null for null, blank, or text with no language subtag.
     */
    private static String normalizePersistedLanguageCode(String language) {
        if (language == null) {
            return null;
        }
        String trimmed = language.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        if (LANGUAGE_SYSTEM.equalsIgnoreCase(trimmed)) {
            return LANGUAGE_SYSTEM;
        }

        Locale locale = Locale.forLanguageTag(trimmed.replace('_', '-'));
        if (locale == null || locale.getLanguage().isEmpty() || "und".equals(locale.getLanguage())) {
            return null;
        }
        return formatLocale(locale);
    }
}
