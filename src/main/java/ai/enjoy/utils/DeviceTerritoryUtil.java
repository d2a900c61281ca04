package ai.enjoy.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's territory, sent to the backend as an upper-case country code: the SIM's country,
 * else the network's, else the locale's. Cached until the app language changes.
 */
public class DeviceTerritoryUtil {

    private static volatile String cachedTerritory;

    public static String getDeviceTerritory(Context context) {
        String territory = cachedTerritory;
        if (territory != null) {
            return territory;
        }
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            territory = tm.getSimCountryIso();
            if (TextUtils.isEmpty(territory)) {
                territory = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(territory)) {
            Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().getLocales().get(0);
            territory = locale.getCountry();
        }
        cachedTerritory = territory.toUpperCase(Locale.ROOT);
        return cachedTerritory;
    }

    public static void clearLanguageTerritoryCache() {
        cachedTerritory = null;
    }
}
