/*
 * Registers the four activity routes of the page group into the router's shared map, keyed by
 * path, so that navigation by path can resolve to an activity class. Each entry records the route
 * type, the target class, the path, the group name and, for three of the routes, a map from extra
 * parameter name to a type code.
 */
package com.alibaba.android.arouter.routes;

import ai.enjoy.SplashActivity;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.WebViewActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$page implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path string is both the map key and the stored path. A later put with the same path
    // would replace this entry.
    atlas.put("/page/coffeebar", RouteMeta.build(RouteType.ACTIVITY, BarPlaceActivity.class, "/page/coffeebar", "page", new java.util.HashMap<String, Integer>(){{put("userLocationId", 8); put("locationType", 8); put("playGame", 8); put("_from_arouter", 0); put("companionId", 8); put("companionStatus", 8); }}, -1, Integer.MIN_VALUE));
    // A null parameter map means the web view route declares no typed extras.
    atlas.put("/page/h5", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/page/h5", "page", null, -1, Integer.MIN_VALUE));
    atlas.put("/page/home/detail", RouteMeta.build(RouteType.ACTIVITY, HomePlaceActivity.class, "/page/home/detail", "page", new java.util.HashMap<String, Integer>(){{put("id", 8); put("playGame", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/page/splash", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/page/splash", "page", new java.util.HashMap<String, Integer>(){{put("nav_url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
