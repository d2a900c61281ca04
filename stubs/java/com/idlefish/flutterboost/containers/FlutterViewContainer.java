// Stand-in for FlutterBoost's com.idlefish.flutterboost.containers.FlutterViewContainer
// (FlutterBoost is not served here): a page that shows one Flutter route.
package com.idlefish.flutterboost.containers;

import java.util.Map;

public interface FlutterViewContainer {
    String getUniqueId();

    String getUrl();

    Map<String, Object> getUrlParams();

    void finishContainer(Map<String, Object> result);
}
