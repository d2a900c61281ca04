/*
 * Decides whether a page may show the progress overlay, based on its IPageIdentifier string. An
 * exact whitelist match or a whitelist prefix match always allows it. Otherwise the page is
 * refused if it matches the exact blacklist or starts with a blacklisted prefix. Activities
 * without an identifier, and empty identifiers, are always refused.
 */
package ai.enjoy.business.allprogress;

import ai.enjoy.SplashActivity;
import ai.enjoy.base.IPageIdentifier;
import ai.enjoy.business.guide.sheet.GuideSheetActivity;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class PageVisibleResolver {
    /**
     * Exact identifiers: the canonical class names of two activities and several route strings.
     */
    public static final HashSet<String> blackList = new HashSet<>(Arrays.asList(
            SplashActivity.class.getCanonicalName(),
            GuideSheetActivity.class.getCanonicalName(),
            "/flutter/user-index",
            "/flutter/generating-avatar-detail",
            "/flutter/things/detail",
            "/flutter/detail/character",
            "/flutter/venues/detail"
    ));
    /**
     * Because "/flutter" is a prefix, every identifier starting with it is hidden unless
     * whitelisted.
     */
    public static final HashSet<String> prefixBlackList = new HashSet<>(Arrays.asList(
            "/flutter/creation-studio",
            "/flutter"
    ));

    /**
     * Checked before the blacklists, so "/flutter/profile" is shown even though it starts with
     * "/flutter".
     */
    public static final HashSet<String> whiteList = new HashSet<>(Arrays.asList(
            "/flutter/profile"
    ));

    /**
     * Empty as declared, so it matches nothing unless entries are added at runtime.
     */
    public static final HashSet<String> prefixWhiteList = new HashSet<>();

    /**
     * Any Activity that does not implement IPageIdentifier is refused.
     */
    public static boolean canShow(Activity activity) {
        if (activity instanceof IPageIdentifier) {
            return canShow((IPageIdentifier) activity);
        }

        return false;
    }

    public static boolean canShow(IPageIdentifier target) {
        if (target == null || TextUtils.isEmpty(target.getIdentifier())) {
            return false;
        }

        String page = target.getIdentifier();
        if (whiteList.contains(page) || isMatchPrefixWhiteList(page)) {
            return true;
        }

        // Pages that appear on no list are allowed.
        return !blackList.contains(page) && !isMatchPrefixBlackList(page);
    }

    private static boolean isMatchPrefixBlackList(String page) {
        if (TextUtils.isEmpty(page)) {
            return false;
        }

        for (String prefix : prefixBlackList) {
            if (page.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isMatchPrefixWhiteList(String page) {
        if (TextUtils.isEmpty(page)) {
            return false;
        }

        for (String prefix : prefixWhiteList) {
            if (page.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }
}
