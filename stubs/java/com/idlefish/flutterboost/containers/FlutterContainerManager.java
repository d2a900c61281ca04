// Stand-in for FlutterBoost's com.idlefish.flutterboost.containers.FlutterContainerManager
// (FlutterBoost is not served here): the open containers by unique id.
package com.idlefish.flutterboost.containers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterContainerManager {
    private static final FlutterContainerManager INSTANCE = new FlutterContainerManager();
    private final Map<String, FlutterViewContainer> containers = new ConcurrentHashMap<>();

    public static FlutterContainerManager instance() {
        return INSTANCE;
    }

    public FlutterViewContainer findContainerById(String uniqueId) {
        return uniqueId == null ? null : containers.get(uniqueId);
    }

    void add(FlutterViewContainer container) {
        containers.put(container.getUniqueId(), container);
    }

    void remove(FlutterViewContainer container) {
        containers.remove(container.getUniqueId(), container);
    }
}
