// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoostDelegate (FlutterBoost is not
// served here): what the host app does when Dart opens or closes a page.
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);

    default boolean popRoute(FlutterBoostRouteOptions options) {
        return false;
    }
}
