/*
 * Connects FlutterBoost navigation to native Android screens. pushNativeRoute maps a Flutter page
 * name to a native activity or dialog launcher. pushFlutterRoute opens a Flutter container through
 * RouterNav, and popRoute closes the container matching the route's unique id and passes it a
 * result map. Some routes take the host activity from FlutterBoost and others from
 * ActivityLifecycleManager. Each route method ends by logging the page name and arguments as JSON,
 * and any failure in that logging is swallowed.
 */
package ai.enjoy.pages.route;

import ai.enjoy.business.home.homepage.pages.RelationTreeActivity;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.PopupTransparentActivity;
import ai.enjoy.pages.VenuesActivity;
import ai.enjoy.pages.WebViewActivity;

import android.app.Activity;
import android.content.Intent;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterContainerManager;
import com.idlefish.flutterboost.containers.FlutterViewContainer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnjoyFlutterBoostDelegate implements FlutterBoostDelegate {

    private static final String TAG = "EnjoyFlutterBoostDelegate";
    public static final String FLUTTER_PARAMS_KEY = "params_from_flutter";
    /**
     * Gson from the shared Retrofit manager, used here only to serialize route arguments for the
     * logs.
     */
    private Gson gson = RetrofitAPIManager.getInstance().createGson();

    @Override
    public void pushNativeRoute(FlutterBoostRouteOptions options) {
        if (options == null) return;

        // Page names must match exactly; an unlisted name hits the default branch, so nothing
        // opens and only the log line runs.
        switch (options.pageName()) {
            case "/place/home":
                HomePlaceActivity.launch(FlutterBoost.instance().currentActivity(), options);
                break;
            case "/place/bar":
                BarPlaceActivity.launch(FlutterBoost.instance().currentActivity(), options);
                break;
            case "/homepage":
                HomepageActivity.launch(FlutterBoost.instance().currentActivity());
                break;
            case "/ugc/finalizeMyAvatar":
                PopupTransparentActivity.launchMyAvatarFinalize(FlutterBoost.instance().currentActivity(), options);
                break;
            case "/relation/singleParentDialog":
                // These dialog routes, and the pet outfit route, use ActivityLifecycleManager's
                // current activity instead of FlutterBoost's.
                PopupTransparentActivity.launchSingleParentDialog(ActivityLifecycleManager.getInstance().getCurrentActivity(), options);
                break;
            case "/relation/stagePopup":
                PopupTransparentActivity.launchStepPopup(ActivityLifecycleManager.getInstance().getCurrentActivity(), options);
                break;
            case "/home/brief":
                PopupTransparentActivity.launchHomeBriefDialog(ActivityLifecycleManager.getInstance().getCurrentActivity(), options);
                break;
            case "/pet/adopt":
                PopupTransparentActivity.launchAdoptDialog(ActivityLifecycleManager.getInstance().getCurrentActivity(), options);
                break;
            case "/pet/babyBringHome":
                PopupTransparentActivity.launchBabyBringHomeDialog(ActivityLifecycleManager.getInstance().getCurrentActivity(), options);
                break;
            case "/home/pet/outfit":
                HomePlaceActivity.launch(ActivityLifecycleManager.getInstance().getCurrentActivity(), options);
                break;
            case "/user/socialAlert":
                PopupTransparentActivity.launchUserSocialAlertDialog(ActivityLifecycleManager.getInstance().getCurrentActivity(), options);
                break;
            case "zoomable":
                // The target class is looked up by name at run time, so a build without it only
                // logs a warning.
                launchDebugExampleActivity(FlutterBoost.instance().currentActivity(), "ai.enjoy.pages.ExampleActivity", options);
                break;
            case "/page/h5":
                launchWebView(options);
                break;
            case "/home/relationtree":
                RelationTreeActivity.launch(FlutterBoost.instance().currentActivity(), options);
                break;
            case "/place/venues":
                VenuesActivity.launch(FlutterBoost.instance().currentActivity(), options);
                break;
            default:
                break;
        }

        try {
            XLog.tag(TAG).i("pushNativeRoute: pageName=%s | arguments=%s", options.pageName(), gson.toJson(options.arguments()));
        } catch (Exception e) {

        }
    }

    /**
     * Starts the activity for result with the route's request code and hands it the route
     * arguments under FLUTTER_PARAMS_KEY.
     */
    private void launchDebugExampleActivity(Activity activity, String className, FlutterBoostRouteOptions options) {
        if (activity == null || options == null) return;
        try {
            Class<?> activityClass = Class.forName(className);
            Intent intent = new Intent(activity, activityClass);
            intent.putExtra(FLUTTER_PARAMS_KEY, (Serializable) options.arguments());
            activity.startActivityForResult(intent, options.requestCode());
        } catch (ClassNotFoundException e) {
            XLog.tag(TAG).w("Debug example activity not available: %s", className);
        }
    }

    private void launchWebView(FlutterBoostRouteOptions options) {
        // Falls back to ActivityLifecycleManager when FlutterBoost has no current activity.
        Activity activity = FlutterBoost.instance().currentActivity();
        if (activity == null) {
            activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        }
        if (activity == null || options == null || options.arguments() == null) {
            XLog.tag(TAG).w("launchWebView: missing activity or route arguments");
            return;
        }

        // Expects arguments shaped like {data: {url, title or extra_title}}; a non-map data value,
        // or a url that is missing, not a string or empty, aborts with a warning.
        Object data = options.arguments().get("data");
        if (!(data instanceof Map)) {
            XLog.tag(TAG).w("launchWebView: invalid data=%s", data);
            return;
        }

        Map<?, ?> dataMap = (Map<?, ?>) data;
        Object url = dataMap.get("url");
        String webUrl = url instanceof String ? (String) url : null;
        if (webUrl == null || webUrl.isEmpty()) {
            XLog.tag(TAG).w("launchWebView: empty url");
            return;
        }

        Object title = dataMap.get("title");
        // Example: {url: a page string, extra_title: "Help"} with no title key opens with the
        // title "Help"; a String title always wins, and when neither key holds a string the title
        // is null.
        if (!(title instanceof String)) {
            title = dataMap.get("extra_title");
        }
        String webTitle = title instanceof String ? (String) title : null;
        WebViewActivity.start(activity, webUrl, webTitle);
    }

    @Override
    public void pushFlutterRoute(FlutterBoostRouteOptions options) {
        // Opens the Flutter page on FlutterBoost's current activity, passing the route's page
        // name, unique id and arguments.
        RouterNav.launchFlutterActivity(
                FlutterBoost.instance().currentActivity(),
                options.pageName(),
                options.uniqueId(),
                options.arguments(),
                true);

        try {
            XLog.tag(TAG).i("pushFlutterRoute: pageName=%s | arguments=%s", options.pageName(), gson.toJson(options.arguments()));
        } catch (Exception e) {

        }
    }

    @Override
    public boolean popRoute(FlutterBoostRouteOptions options) {
        String uniqueId = options.uniqueId();
        // popRoute requires a unique id; a null id throws instead of returning false.
        if (uniqueId == null) {
            throw new RuntimeException("Oops!! The unique id is null!");
        }
        FlutterViewContainer container = FlutterContainerManager.instance().findContainerById(uniqueId);
        // With no container for the id nothing is closed, but the route is still logged and
        // reported as handled.
        if (container != null) {
            // The caller's arguments map is reused when present, so PAGE_NAME is written into it;
            // for example, popping /place/venues with {k: v} hands the container {k: v, PAGE_NAME:
            // /place/venues}.
            Map<String, Object> result = ( options.arguments() == null ? new HashMap<>() : options.arguments());
            result.put("PAGE_NAME", options.pageName());
            container.finishContainer(result);
        }
        try {
            XLog.tag(TAG).i("popRoute: pageName=%s | arguments=%s", options.pageName(), gson.toJson(options.arguments()));
        } catch (Exception e) {

        }
        // Returns true whether or not a container was found.
        return true;
    }
}
