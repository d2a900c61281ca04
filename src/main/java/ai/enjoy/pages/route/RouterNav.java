/*
 * Builds and starts navigation either to Flutter pages hosted in FlutterBaseActivity through a
 * FlutterBoost cached engine, or to native place activities. Each Flutter launch goes through the
 * same steps: a debounce check for the subscription route, intent assembly, transition setup in
 * intent extras, the start call, then overridePendingTransition. The debounce state is held in two
 * static fields shared by every launch in the process. Place launches first offer the request to
 * the current activity when it is an IChatLauncher, and only then dispatch on the place type.
 */
package ai.enjoy.pages.route;

import ai.enjoy.R;
import ai.enjoy.base.FlutterBaseActivity;
import ai.enjoy.base.PageTransitionAnimEnum;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.IChatLauncher;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.VenuesActivity;
import ai.enjoy.widgets.EToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.safedk.android.utils.Logger;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterNav {
    private static final String TAG = "RouterNav";
    /**
     *  flutter route param key
     * */
    public static final String FLUTTER_ROUTE_KEY_DATA = "data";

    /**
     * flutter result key
     * */
    public static final String FLUTTER_RESULT_KEY_DATA = "data";
    /**
     * Key of a nested map in urlParams whose "transition" entry can override the entering
     * animation; it is read only when withQueryParameters is true.
     */
    public static final String FLUTTER_RESULT_KEY_OPTIONS = "options";
    public static final String FLUTTER_RESULT_OPTIONS_KEY_TRANSITION = "transition";


    /**
     * Window in which a repeat launch of "/flutter/subscription" is dropped.
     */
    private static final long SUBSCRIPTION_LAUNCH_DEBOUNCE_MS = 1000L;
    /**
     * Starts empty, so the first subscription launch never matches and is never skipped.
     */
    private static String sLastSubscriptionLaunchKey = "";
    private static long sLastSubscriptionLaunchTime = 0L;

    /**
     * A null urlParams becomes an empty map. With withQueryParameters the map is passed as the
     * route params unchanged; otherwise it is wrapped under "data", e.g. {id=5} becomes
     * {data={id=5}}. The engine outlives the activity and the background is transparent.
     */
    public static Intent assembleFlutterActivityIntent(
            Context context,
            String url,
            String uniqueId, Map<String, Object> urlParams, boolean withQueryParameters){
        Map<String, Object> params = (urlParams == null) ? new HashMap<>() : urlParams;
        Map<String, Object> flutterRouteParam = withQueryParameters ? params : Map.of(FLUTTER_ROUTE_KEY_DATA, params);
        Intent _intent = new FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBaseActivity.class)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .destroyEngineWithActivity(false)
                .uniqueId(uniqueId)
                .url(url)
                .urlParams(flutterRouteParam)
                .build(context);
        return _intent;
    }

    /**
     * Uses a null uniqueId and wraps urlParams under "data".
     */
    public static void launchFlutterActivity(Activity context,
                                             String url,
                                             Map<String, Object> urlParams){
        launchFlutterActivity(context, url, null, urlParams, false);
    }

    /**
     * Passes no params, so the route receives an empty map, and the options-based transition
     * override cannot apply.
     */
    public static void launchFlutterActivityWithQueryParameters(Activity context,
                                             String url){
        launchFlutterActivity(context, url, null, null, true);
    }

    /**
     * overridePendingTransition runs right after the start call so it applies to this launch. The
     * entering animation comes from configureFlutterActivityIntent and the exit is always
     * fade_out.
     */
    public static void launchFlutterActivity(Activity context,
                                             String url,
                                             String uniqueId,Map<String, Object> urlParams,boolean withQueryParameters){
        XLog.tag(TAG).d("launchFlutterActivity: url=%s", url);
        // A skipped launch returns before any intent is built or started.
        if (shouldSkipDuplicateSubscriptionLaunch(url)) {
            XLog.tag(TAG).d("skip duplicate subscription launch: url=%s", url);
            return;
        }
        Intent _intent = assembleFlutterActivityIntent(context, url, uniqueId, urlParams, withQueryParameters);
        int transitionInAnimResId = configureFlutterActivityIntent(url, _intent, urlParams, withQueryParameters);
        safeDkStartActivity(context, _intent);
        context.overridePendingTransition(transitionInAnimResId, R.anim.fade_out);
    }

    public static void launchFlutterActivityForResult(Activity context, String url, Map<String, Object> urlParams, int requestCode){
        launchFlutterActivityForResult(context, url, null, urlParams, false, requestCode);
    }

    /**
     * Same steps as launchFlutterActivity, but starts for a result. When the debounce skips the
     * launch, no activity starts, so this call yields no result for requestCode.
     */
    public static void launchFlutterActivityForResult(Activity context,
                                                      String url,
                                                      String uniqueId, Map<String, Object> urlParams, boolean withQueryParameters, int requestCode){
        XLog.tag(TAG).d("launchFlutterActivityForResult: url=%s, requestCode=%s", url, requestCode);
        if (shouldSkipDuplicateSubscriptionLaunch(url)) {
            XLog.tag(TAG).d("skip duplicate subscription launch: url=%s", url);
            return;
        }
        Intent _intent = assembleFlutterActivityIntent(context, url, uniqueId, urlParams, withQueryParameters);
        int transitionInAnimResId = configureFlutterActivityIntent(url, _intent, urlParams, withQueryParameters);
        safeDkStartActivityForResult(context, _intent, requestCode);
        context.overridePendingTransition(transitionInAnimResId, R.anim.fade_out);
    }

    /**
     * Returns the entering animation resource and records the matching PageTransitionAnimEnum name
     * in the "transition_in_anim" extra. It starts from the default slide_in_bottom, then applies
     * the per-URL mapping, and finally applies an explicit options.transition override.
     */
    private static int configureFlutterActivityIntent(String url,
                                                      Intent intent,
                                                      Map<String, Object> urlParams,
                                                      boolean withQueryParameters) {
        int transitionInAnimResId = R.anim.slide_in_bottom;
        PageTransitionAnimEnum nativeTransitionParam = PageTransitionAnimEnum.getFlutterTransitionInAnim(url);
        // When the URL has no mapped animation, the extra still names SLIDE_IN_BOTTOM, keeping it
        // consistent with the default resource id.
        if (!PageTransitionAnimEnum.NONE.equals(nativeTransitionParam)) {
            transitionInAnimResId = nativeTransitionParam.getAnimResId();
            intent.putExtra("transition_in_anim", nativeTransitionParam.name());
        } else {
            intent.putExtra("transition_in_anim", PageTransitionAnimEnum.SLIDE_IN_BOTTOM.name());
        }

        // Only inspected in query-parameter mode, where urlParams is passed unwrapped. For example
        // {options={transition="x"}} resolves "x" through fromFlutterName. A non-map options value
        // or a non-string transition leaves the earlier choice in place.
        if (withQueryParameters && urlParams != null && urlParams.containsKey(FLUTTER_RESULT_KEY_OPTIONS)) {
            Object options = urlParams.get(FLUTTER_RESULT_KEY_OPTIONS);
            if (options instanceof Map && ((Map<?, ?>) options).containsKey(FLUTTER_RESULT_OPTIONS_KEY_TRANSITION)) {
                Object transition = ((Map<?, ?>) options).get(FLUTTER_RESULT_OPTIONS_KEY_TRANSITION);
                if (transition instanceof String) {
                    PageTransitionAnimEnum param = PageTransitionAnimEnum.fromFlutterName((String) transition);
                    if (PageTransitionAnimEnum.NONE.equals(param)) {
                        intent.putExtra("transition_in_anim", PageTransitionAnimEnum.NONE.name());
                        // Resource id 0 tells overridePendingTransition to play no entering
                        // animation.
                        transitionInAnimResId = 0;
                    } else {
                        transitionInAnimResId = param.getAnimResId();
                        intent.putExtra("transition_in_anim", param.name());
                    }
                }
            }
        }

        // The route URL is also stored as the page name extra.
        intent.putExtra("page_name_identifier", url);
        return transitionInAnimResId;
    }

    /**
     * Every other URL returns false at once. Time and key are updated even when a launch is
     * skipped, so rapid repeats keep extending the window. For example, calls at 0, 600 and 1500
     * ms: the first launches, 600 is skipped (600 < 1000), and 1500 is also skipped (1500 − 600 =
     * 900 < 1000).
     */
    private static boolean shouldSkipDuplicateSubscriptionLaunch(String url) {
        if (!"/flutter/subscription".equals(url)) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean skip = url.equals(sLastSubscriptionLaunchKey)
                && now - sLastSubscriptionLaunchTime < SUBSCRIPTION_LAUNCH_DEBOUNCE_MS;
        sLastSubscriptionLaunchTime = now;
        sLastSubscriptionLaunchKey = url;
        return skip;
    }

    /**
     * Launches the place page with a venue id of 0 and no source info.
     */
    public static void launchPlaceActivity(Activity context,
                                           PlaceTypeEnum placeType,
                                           Long homeId,
                                           Long barId,
                                           List<Long> hotSortOrder,
                                           List<Long> followingPlaceIds,
                                           View root) {
        launchPlaceActivity(context, placeType, homeId, barId, 0L, hotSortOrder, followingPlaceIds, null, root);
    }

    /**
     * The root place id is the first element of originList if that list is non-empty, else the
     * first of hotSortOrder, else null. The flag records which list supplied it and is passed on
     * to tryTrackingCompanion.
     */
    public static void launchPlaceActivity(Activity context,
                                           PlaceTypeEnum placeType,
                                           Long homeId,
                                           Long barId,
                                           Long venueId,
                                           List<Long> hotSortOrder,
                                           List<Long> originList,
                                           FromSourceInfo fromSourceInfo,
                                           View root) {
        Long rootPlaceId;
        boolean rootPlaceIdInOrigin;

        if (originList != null && !originList.isEmpty()){
            rootPlaceId = originList.get(0);
            rootPlaceIdInOrigin = true;
        } else if (hotSortOrder != null && !hotSortOrder.isEmpty()) {
            rootPlaceId = hotSortOrder.get(0);
            rootPlaceIdInOrigin = false;
        } else {
            rootPlaceId = null;
            rootPlaceIdInOrigin = false;
        }

        // A null or non-positive root id skips the chat launcher step entirely.
        if (rootPlaceId != null && rootPlaceId > 0L) {

            Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();

            // The activity is taken from ActivityLifecycleManager, not from the context argument.
            // A false return from tryTrackingCompanion falls through to normal navigation.
            if (currentActivity instanceof IChatLauncher) {
                if (((IChatLauncher) currentActivity).tryTrackingCompanion(homeId,
                        barId,
                        venueId,
                        hotSortOrder,
                        rootPlaceId,
                        rootPlaceIdInOrigin,
                        fromSourceInfo)) {
                    // the current chat launcher has handled it
                    XLog.tag(TAG).d("launchPlaceActivity: current activity is the matched IChatLauncher");
                    return;
                }
            }

        }

        // These checks come after the chat launcher step, so that step can still handle the
        // request when placeType or context is null.
        if (placeType == null || context == null)
            return;

        switch (placeType) {

            case BAZAAR:
                // The bazaar route ignores every id, list and source argument.
                launchFlutterActivity(context, "/flutter/bazaar", null);
                break;

            case SHOPPING_MALL:
                // stores are not supported here, fall back to the bar place page
                XLog.tag(TAG).e("launchPlaceActivity: PlaceTypeEnum is store!!!, not supported, replace to bar place");
                // Ids, server type, source info and root are passed as null; only the two lists
                // are kept.
                BarPlaceActivity.launch(context, null, null,null, hotSortOrder, originList, null, null);
                break;

            case COFFEE_BAR:
            case NIGHT_BAR:
                // Both bar types share BarPlaceActivity and are told apart by the converted server
                // type.
                BarPlaceActivity.launch(context, homeId, barId, PlaceTypeEnum.toServerType(placeType), hotSortOrder, originList, fromSourceInfo, root);
                break;

            case HOME:
                // HOME passes barId and venueId; homeId is not forwarded.
                HomePlaceActivity.launch(context, barId, venueId, null, hotSortOrder, originList, fromSourceInfo, root);
                break;

            case VENUES:
                // VENUES passes homeId but not barId or venueId.
                VenuesActivity.launch(context, homeId, null, hotSortOrder, originList, fromSourceInfo, false, root);
                break;

            default:
                EToast.showCustom(context, R.string.unknown_place_type, Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Returns whatever RouteResolver.handleSchemeUrl reports.
     */
    public static boolean navWithUrl(Context context, String url){
        return RouteResolver.handleSchemeUrl(context, url);
    }

    // Logs the call, then starts the activity for a result; a null intent is ignored.
    public static void safeDkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The log line is written before the null check, so it also appears for a null intent.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void safeDkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
